/*
 * Connects a HUAN_YouBookListFragment to its inflated layout using Butterknife. The constructor
 * looks up twenty views under source by resource id, casts each to the declared widget type and
 * stores it in the fragment's matching field. unbind later sets every one of those fields back to
 * null. The constructor needs the layout already inflated, and unbind works once per binding; the
 * held target reference is what tells a live binding from a cleared one.
 */
package com.telvivia.bizhi1.you.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class HUAN_YouBookListFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which reads it to decide whether the bindings are
   * still live.
   */
  private HUAN_YouBookListFragment target;

  @UiThread
  public HUAN_YouBookListFragment_ViewBinding(HUAN_YouBookListFragment target, View source) {
    this.target = target;

    // Each required lookup throws an exception naming the quoted field if the id is absent under
    // source or the view is not of the given class, so every id listed here has to exist in the
    // layout the fragment inflates.
    target.content_container = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'content_container'", FrameLayout.class);
    target.reload_btn = Utils.findRequiredViewAsType(source, R.id.reload_btn, "field 'reload_btn'", Button.class);
    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", ProgressBar.class);
    target.subcategory_container = Utils.findRequiredViewAsType(source, R.id.subcategory_container, "field 'subcategory_container'", LinearLayout.class);
    target.subcategory_title_container = Utils.findRequiredViewAsType(source, R.id.subcategory_title_container, "field 'subcategory_title_container'", LinearLayout.class);
    target.server_text = Utils.findRequiredViewAsType(source, R.id.server_text, "field 'server_text'", TextView.class);
    target.category_text = Utils.findRequiredViewAsType(source, R.id.category_text, "field 'category_text'", TextView.class);
    target.color_text = Utils.findRequiredViewAsType(source, R.id.color_text, "field 'color_text'", TextView.class);
    target.server_text_bg = Utils.findRequiredViewAsType(source, R.id.server_text_bg, "field 'server_text_bg'", RelativeLayout.class);
    target.category_text_bg = Utils.findRequiredViewAsType(source, R.id.category_text_bg, "field 'category_text_bg'", RelativeLayout.class);
    target.color_text_bg = Utils.findRequiredViewAsType(source, R.id.color_text_bg, "field 'color_text_bg'", RelativeLayout.class);
    target.category_list_container = Utils.findRequiredViewAsType(source, R.id.category_list_container, "field 'category_list_container'", FrameLayout.class);
    target.server_category_list_container = Utils.findRequiredViewAsType(source, R.id.server_category_list_container, "field 'server_category_list_container'", LinearLayout.class);
    target.server_list = Utils.findRequiredViewAsType(source, R.id.server_list, "field 'server_list'", ListView.class);
    target.category_list = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'category_list'", ListView.class);
    target.color_list = Utils.findRequiredViewAsType(source, R.id.color_list, "field 'color_list'", ListView.class);
    target.book_content_container = Utils.findRequiredViewAsType(source, R.id.book_content_container, "field 'book_content_container'", LinearLayout.class);
    target.reload_list_btn = Utils.findRequiredViewAsType(source, R.id.reload_list_btn, "field 'reload_list_btn'", Button.class);
    // RefreshLayout is an interface type, so the view under R.id.refresh must be a widget that
    // implements it, not merely any view carrying that id.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and cleared before the views are touched, so a second unbind
    // meets the null check and throws instead of repeating the work.
    HUAN_YouBookListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view hierarchy; after unbind,
    // code that still reads these fields sees null rather than detached views.
    target.content_container = null;
    target.reload_btn = null;
    target.loading_progress = null;
    target.subcategory_container = null;
    target.subcategory_title_container = null;
    target.server_text = null;
    target.category_text = null;
    target.color_text = null;
    target.server_text_bg = null;
    target.category_text_bg = null;
    target.color_text_bg = null;
    target.category_list_container = null;
    target.server_category_list_container = null;
    target.server_list = null;
    target.category_list = null;
    target.color_list = null;
    target.book_content_container = null;
    target.reload_list_btn = null;
    target.rv = null;
    target.refresh = null;
  }
}
