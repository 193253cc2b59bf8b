// Stand-in for BaseRecyclerViewAdapterHelper 2.x as compiled into an obfuscated build: `b_2` is its
// BaseMultiItemQuickAdapter, whose rows take the layout registered for their item type.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class b_2<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public b_2(List<T> data) {
        super(0, data);
    }

    /** addItemType */
    protected void b(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }
}
