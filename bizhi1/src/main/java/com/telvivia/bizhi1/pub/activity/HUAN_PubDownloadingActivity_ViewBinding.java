/*
 * Connects HUAN_PubDownloadingActivity's rv_chapter field to the RecyclerView with id rv_chapter
 * and clears it again on unbind. The one-argument constructor searches the window's decor view, so
 * that layout must already be attached when binding.
 */
package com.telvivia.bizhi1.pub.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class HUAN_PubDownloadingActivity_ViewBinding implements Unbinder {
  private HUAN_PubDownloadingActivity target;

  @UiThread
  public HUAN_PubDownloadingActivity_ViewBinding(HUAN_PubDownloadingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HUAN_PubDownloadingActivity_ViewBinding(HUAN_PubDownloadingActivity target, View source) {
    this.target = target;

    target.rv_chapter = Utils.findRequiredViewAsType(source, R.id.rv_chapter, "field 'rv_chapter'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HUAN_PubDownloadingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the field, so a second unbind fails at the check above instead of
    // repeating the work.
    this.target = null;

    target.rv_chapter = null;
  }
}
