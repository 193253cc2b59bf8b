/*
 * Binds recharge records into rows showing the order number, order state, time and amount, each
 * read straight from the entity.
 */
package com.garvotec.eggplant.adapter;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.RechangeRecordEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class RechangeRecordListAdapter extends BaseQuickAdapter<RechangeRecordEntity, BaseViewHolder> {

    public RechangeRecordListAdapter() {
        super(R.layout.item_rechange_record, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder holder, RechangeRecordEntity entity) {
        // The order number is placed into the order_number_format resource through String.format,
        // which uses the default locale.
        holder.setText(R.id.tv_number, String.format(mContext.getString(R.string.order_number_format), entity.getOrderNumber()));
        holder.setText(R.id.tv_state, entity.getOrderState());
        holder.setText(R.id.tv_time, entity.getOrderAddTime());
        holder.setText(R.id.tv_cash, entity.getOrderCash());
    }
}
