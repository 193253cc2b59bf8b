/*
 * Connects HUAN_PubMoveActivity's rv_chapter field to the RecyclerView with id rv_chapter found
 * under the given source, which defaults to the window's decor view, and clears it on unbind.
 */
package com.telvivia.bizhi1.pub.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class HUAN_PubMoveActivity_ViewBinding implements Unbinder {
  private HUAN_PubMoveActivity target;

  @UiThread
  public HUAN_PubMoveActivity_ViewBinding(HUAN_PubMoveActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HUAN_PubMoveActivity_ViewBinding(HUAN_PubMoveActivity target, View source) {
    this.target = target;

    // The view must exist under source with id rv_chapter and be a RecyclerView, or this required
    // lookup fails.
    target.rv_chapter = Utils.findRequiredViewAsType(source, R.id.rv_chapter, "field 'rv_chapter'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HUAN_PubMoveActivity target = this.target;
    // A second unbind throws here because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_chapter = null;
  }
}
