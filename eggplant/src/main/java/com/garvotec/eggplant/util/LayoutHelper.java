package com.garvotec.eggplant.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garvotec.eggplant.R;
import com.garvotec.eggplant.base.App;

/**
 * The image a list shows when it has no rows. Every caller passes 0 (or true) as the third value,
 * which changes nothing here.
 */
public class LayoutHelper {

    public static void setEmptyView(BaseQuickAdapter adapter, int imageRes, int unused) {
        setEmptyView(adapter, imageRes, unused, null);
    }

    public static void setEmptyView(BaseQuickAdapter adapter, int imageRes, boolean unused) {
        setEmptyView(adapter, imageRes, 0, null);
    }

    /**
     * A tap on the empty image goes to listener.
     */
    public static void setEmptyView(BaseQuickAdapter adapter, int imageRes, int unused, View.OnClickListener listener) {
        ImageView empty = (ImageView) LayoutInflater.from(App.getContext()).inflate(R.layout.layout_empty, null);
        empty.setImageResource(imageRes);
        if (listener != null) {
            empty.setOnClickListener(listener);
        }
        adapter.setEmptyView(empty);
    }
}
