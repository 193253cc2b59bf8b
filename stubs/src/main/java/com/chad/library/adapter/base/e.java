// Stand-in for BaseRecyclerViewAdapterHelper 2.x as compiled into an obfuscated build: `e` is its
// BaseViewHolder, with the short names the eggplant code calls beside the real ones.
package com.chad.library.adapter.base;

import android.view.View;

public class e extends BaseViewHolder {

    public e(View view) {
        super(view);
    }

    /** getView */
    public <T extends View> T a(int viewId) {
        return getView(viewId);
    }

    /** setText */
    public e a(int viewId, CharSequence value) {
        setText(viewId, value);
        return this;
    }

    /** addOnClickListener */
    public e a(int... viewIds) {
        addOnClickListener(viewIds);
        return this;
    }

    /** setBackgroundColor */
    public e a(int viewId, int color) {
        setBackgroundColor(viewId, color);
        return this;
    }

    /** setChecked */
    public e a(int viewId, boolean checked) {
        setChecked(viewId, checked);
        return this;
    }

    /** setImageResource */
    public e c(int viewId, int imageResId) {
        setImageResource(viewId, imageResId);
        return this;
    }

    /** setGone */
    public e c(int viewId, boolean visible) {
        setGone(viewId, visible);
        return this;
    }

    /** setVisible */
    public e d(int viewId, boolean visible) {
        setVisible(viewId, visible);
        return this;
    }

    /** setTextColor */
    public e g(int viewId, int textColor) {
        setTextColor(viewId, textColor);
        return this;
    }
}
