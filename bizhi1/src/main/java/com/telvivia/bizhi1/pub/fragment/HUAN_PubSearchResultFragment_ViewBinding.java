/*
 * ButterKnife binding for HUAN_PubSearchResultFragment: the constructor finds the list and refresh
 * layout by id and stores them in the fragment, failing if either is missing or of another type.
 * unbind nulls both fields and throws if it is called a second time.
 */
package com.telvivia.bizhi1.pub.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class HUAN_PubSearchResultFragment_ViewBinding implements Unbinder {
  private HUAN_PubSearchResultFragment target;

  @UiThread
  public HUAN_PubSearchResultFragment_ViewBinding(HUAN_PubSearchResultFragment target,
      View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HUAN_PubSearchResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.refresh = null;
  }
}
