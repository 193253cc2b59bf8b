/*
 * Binds the category screen's refresh layout, book list and reload button into the activity's
 * fields, and clears them again on unbind. Lookups use the activity's decor view unless a source
 * view is given, and unbinding twice throws because the target reference is already gone.
 */
package com.telvivia.bizhi1.you.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class HUAN_YouCategoryDetailActivity_ViewBinding implements Unbinder {
  private HUAN_YouCategoryDetailActivity target;

  @UiThread
  public HUAN_YouCategoryDetailActivity_ViewBinding(HUAN_YouCategoryDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HUAN_YouCategoryDetailActivity_ViewBinding(HUAN_YouCategoryDetailActivity target,
      View source) {
    this.target = target;

    // The view with id sm_refresh must be an instance of RefreshLayout, or this lookup throws.
    target.refresh = Utils.findRequiredViewAsType(source, R.id.sm_refresh, "field 'refresh'", RefreshLayout.class);
    target.rvBookList = Utils.findRequiredViewAsType(source, R.id.rv_book_list, "field 'rvBookList'", RecyclerView.class);
    target.reload_list_btn = Utils.findRequiredViewAsType(source, R.id.reload_list_btn, "field 'reload_list_btn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HUAN_YouCategoryDetailActivity target = this.target;
    // A second unbind sees the cleared target and throws rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh = null;
    target.rvBookList = null;
    target.reload_list_btn = null;
  }
}
