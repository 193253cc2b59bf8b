/*
 * ButterKnife binding for HUAN_PubMineListFragment: the constructor finds five views in the source
 * view by id and stores them in the fragment's fields, and Utils.findRequiredViewAsType fails with
 * an exception if a view is missing or of another type. unbind nulls those fields so the fragment
 * drops its references to the destroyed view.
 */
package com.telvivia.bizhi1.pub.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class HUAN_PubMineListFragment_ViewBinding implements Unbinder {
  private HUAN_PubMineListFragment target;

  @UiThread
  public HUAN_PubMineListFragment_ViewBinding(HUAN_PubMineListFragment target, View source) {
    this.target = target;

    target.iv_upload_file_guide = Utils.findRequiredViewAsType(source, R.id.iv_upload_file_guide, "field 'iv_upload_file_guide'", ImageView.class);
    target.tv_upload_file_guide = Utils.findRequiredViewAsType(source, R.id.tv_upload_file_guide, "field 'tv_upload_file_guide'", TextView.class);
    target.tv_upload_file_status = Utils.findRequiredViewAsType(source, R.id.tv_upload_file_status, "field 'tv_upload_file_status'", TextView.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HUAN_PubMineListFragment target = this.target;
    // The target is cleared on the first unbind, so a second call throws instead of silently
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_upload_file_guide = null;
    target.tv_upload_file_guide = null;
    target.tv_upload_file_status = null;
    target.rv = null;
    target.loading_progress = null;
  }
}
