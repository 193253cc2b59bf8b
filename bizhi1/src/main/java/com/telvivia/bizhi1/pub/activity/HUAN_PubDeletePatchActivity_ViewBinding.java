/*
 * Wires the delete-batch screen's chapter list, toolbar and five buttons to the activity's fields
 * by resource id, and clears those fields on unbind. The constructor that takes only the activity
 * searches that activity window's decor view, so the layout must already be attached when binding
 * runs.
 */
package com.telvivia.bizhi1.pub.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class HUAN_PubDeletePatchActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private HUAN_PubDeletePatchActivity target;

  @UiThread
  public HUAN_PubDeletePatchActivity_ViewBinding(HUAN_PubDeletePatchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HUAN_PubDeletePatchActivity_ViewBinding(HUAN_PubDeletePatchActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view is of another type, so the
    // layout must hold all seven views.
    target.rv_chapter = Utils.findRequiredViewAsType(source, R.id.rv_chapter, "field 'rv_chapter'", RecyclerView.class);
    target.ll_toolbar = Utils.findRequiredViewAsType(source, R.id.ll_toolbar, "field 'll_toolbar'", LinearLayout.class);
    target.btn_cancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
    target.btn_revert = Utils.findRequiredViewAsType(source, R.id.btn_revert, "field 'btn_revert'", Button.class);
    target.btn_deselect = Utils.findRequiredViewAsType(source, R.id.btn_deselect, "field 'btn_deselect'", Button.class);
    target.btn_select_all = Utils.findRequiredViewAsType(source, R.id.btn_select_all, "field 'btn_select_all'", Button.class);
    target.btn_download_selected = Utils.findRequiredViewAsType(source, R.id.btn_download_selected, "field 'btn_download_selected'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HUAN_PubDeletePatchActivity target = this.target;
    // A second unbind finds target null and throws, so a binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_chapter = null;
    target.ll_toolbar = null;
    target.btn_cancel = null;
    target.btn_revert = null;
    target.btn_deselect = null;
    target.btn_select_all = null;
    target.btn_download_selected = null;
  }
}
