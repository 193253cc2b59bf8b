/*
 * Connects a HUAN_YouSearchHotkeyFragment to its layout: the constructor finds rv and refresh
 * under source by id and stores them in the fragment's fields, and unbind nulls both. A second
 * unbind throws because target is already cleared.
 */
package com.telvivia.bizhi1.you.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class HUAN_YouSearchHotkeyFragment_ViewBinding implements Unbinder {
  private HUAN_YouSearchHotkeyFragment target;

  @UiThread
  public HUAN_YouSearchHotkeyFragment_ViewBinding(HUAN_YouSearchHotkeyFragment target,
      View source) {
    this.target = target;

    // If either id is missing from the layout or has the wrong type, the lookup throws and names
    // the field.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HUAN_YouSearchHotkeyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.refresh = null;
  }
}
