/*
 * Lists search keywords: each string is passed through HUAN_AbStrUtil.l10n and shown in the row's
 * tv_hotkey text view, in list order.
 */
package com.telvivia.bizhi1.pub.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HUAN_PubHotkeyListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public HUAN_PubHotkeyListAdapter(@Nullable List<String> data) {
        super(R.layout.search_hotkey_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView hotkey = (TextView) helper.getView(R.id.tv_hotkey);
        hotkey.setText(HUAN_AbStrUtil.l10n(item));
    }
}
