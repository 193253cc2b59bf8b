/*
 * Connects the book-detail screen's fields to views in its layout and later clears them again.
 * Construction looks up each required id under a source view, checks its class and stores it in
 * the matching field of the target activity. unbind releases the target and nulls those same
 * fields, so it only makes sense after construction, and a second call throws.
 */
package com.telvivia.bizhi1.you.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.view.HUAN_ImgLoadView;

public class HUAN_YouBookDetailActivity_ViewBinding implements Unbinder {
  private HUAN_YouBookDetailActivity target;

  @UiThread
  public HUAN_YouBookDetailActivity_ViewBinding(HUAN_YouBookDetailActivity target) {
    // Uses the activity's window decor view as the search root, so the content must already be on
    // the window when this runs; otherwise the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HUAN_YouBookDetailActivity_ViewBinding(HUAN_YouBookDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different class; the quoted field
    // name only appears in that error message.
    target.huan2_iv_book_cover = Utils.findRequiredViewAsType(source, R.id.huan2_iv_book_cover, "field 'huan2_iv_book_cover'", HUAN_ImgLoadView.class);
    target.huan2_tv_title = Utils.findRequiredViewAsType(source, R.id.huan2_tv_title, "field 'huan2_tv_title'", TextView.class);
    target.tv_author = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tv_author'", TextView.class);
    target.tv_category = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tv_category'", TextView.class);
    target.btn_chapter = Utils.findRequiredViewAsType(source, R.id.btn_chapter, "field 'btn_chapter'", Button.class);
    target.btn_brief = Utils.findRequiredViewAsType(source, R.id.btn_brief, "field 'btn_brief'", Button.class);
    target.btn_othersource = Utils.findRequiredViewAsType(source, R.id.btn_othersource, "field 'btn_othersource'", Button.class);
    target.btn_download_all = Utils.findRequiredViewAsType(source, R.id.btn_download_all, "field 'btn_download_all'", Button.class);
    target.btn_favorite = Utils.findRequiredViewAsType(source, R.id.btn_favorite, "field 'btn_favorite'", Button.class);
    target.btn_revert = Utils.findRequiredViewAsType(source, R.id.btn_revert, "field 'btn_revert'", Button.class);
    target.rv_chapter = Utils.findRequiredViewAsType(source, R.id.rv_chapter, "field 'rv_chapter'", RecyclerView.class);
    target.tv_brief = Utils.findRequiredViewAsType(source, R.id.tv_brief, "field 'tv_brief'", TextView.class);
    target.rv_othersource = Utils.findRequiredViewAsType(source, R.id.rv_othersource, "field 'rv_othersource'", RecyclerView.class);
    target.reload_chapter_btn = Utils.findRequiredViewAsType(source, R.id.reload_chapter_btn, "field 'reload_chapter_btn'", Button.class);
    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HUAN_YouBookDetailActivity target = this.target;
    // A repeated unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference before nulling the activity's fields, which is what lets
    // the check above catch a second call.
    this.target = null;

    target.huan2_iv_book_cover = null;
    target.huan2_tv_title = null;
    target.tv_author = null;
    target.tv_category = null;
    target.btn_chapter = null;
    target.btn_brief = null;
    target.btn_othersource = null;
    target.btn_download_all = null;
    target.btn_favorite = null;
    target.btn_revert = null;
    target.rv_chapter = null;
    target.tv_brief = null;
    target.rv_othersource = null;
    target.reload_chapter_btn = null;
    target.loading_progress = null;
  }
}
