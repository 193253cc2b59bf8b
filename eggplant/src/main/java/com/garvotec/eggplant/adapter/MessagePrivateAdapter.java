/*
 * Sets up message rows from the item_message layout but binds no entity data, so each row shows
 * only what the layout holds.
 */
package com.garvotec.eggplant.adapter;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.MessageEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MessagePrivateAdapter extends BaseQuickAdapter<MessageEntity, BaseViewHolder> {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Starts from an empty ArrayList rather than no list.
     */
    public MessagePrivateAdapter() {
        super(R.layout.item_message, new ArrayList<>());
    }

    /**
     * The holder is left untouched, so a recycled row is not reset from the new entity.
     */
    @Override
    protected void convert(BaseViewHolder holder, MessageEntity entity) {

    }
}
