/*
 * Looks up the download-batch screen's chapter list and five buttons under source by resource id
 * and stores them in the activity's fields. unbind nulls those fields and drops its own reference
 * to the activity. The one-argument constructor searches the activity window's decor view, so the
 * layout must be attached before binding.
 */
package com.telvivia.bizhi1.pub.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class HUAN_PubDownloadPatchActivity_ViewBinding implements Unbinder {
  private HUAN_PubDownloadPatchActivity target;

  @UiThread
  public HUAN_PubDownloadPatchActivity_ViewBinding(HUAN_PubDownloadPatchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HUAN_PubDownloadPatchActivity_ViewBinding(HUAN_PubDownloadPatchActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type.
    target.rv_chapter = Utils.findRequiredViewAsType(source, R.id.rv_chapter, "field 'rv_chapter'", RecyclerView.class);
    target.btn_select_sequence = Utils.findRequiredViewAsType(source, R.id.btn_select_sequence, "field 'btn_select_sequence'", Button.class);
    target.btn_revert = Utils.findRequiredViewAsType(source, R.id.btn_revert, "field 'btn_revert'", Button.class);
    target.btn_deselect = Utils.findRequiredViewAsType(source, R.id.btn_deselect, "field 'btn_deselect'", Button.class);
    target.btn_select_all = Utils.findRequiredViewAsType(source, R.id.btn_select_all, "field 'btn_select_all'", Button.class);
    target.btn_download_selected = Utils.findRequiredViewAsType(source, R.id.btn_download_selected, "field 'btn_download_selected'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HUAN_PubDownloadPatchActivity target = this.target;
    // Clearing twice throws, since the first unbind sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_chapter = null;
    target.btn_select_sequence = null;
    target.btn_revert = null;
    target.btn_deselect = null;
    target.btn_select_all = null;
    target.btn_download_selected = null;
  }
}
