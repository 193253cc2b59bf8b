/*
 * Binds each DocumentFile to an adapter_file_transfer_item row, showing only its name. The name
 * passes through l10n, so it follows the user's traditional-character setting.
 */
package com.telvivia.bizhi1.pub.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists DocumentFile entries by name. checkedArr starts empty and this class only creates it, so
 * callers keep the selection there.
 */
public class HUAN_PubFileTransferListAdapter extends BaseQuickAdapter<DocumentFile, BaseViewHolder> {

    public List checkedArr;

    public HUAN_PubFileTransferListAdapter(@Nullable List<DocumentFile> data) {
        super(R.layout.adapter_file_transfer_item,data);
        checkedArr = new ArrayList();
    }

    @Override
    protected void convert(BaseViewHolder helper, DocumentFile item) {
        TextView title = (TextView)  helper.getView(R.id.huan2_tv_title);
        String titleStr = item.getName();
        // A DocumentFile may have no name. l10n then returns null, and the TextView shows an empty
        // row title.
        title.setText(HUAN_AbStrUtil.l10n(titleStr));
    }
}
