/*
 * Lists purchasable products as selectable tiles. The final position is always a fixed coming-soon
 * tile that does not show its own item's data.
 */
package com.garvotec.eggplant.adapter;

import android.view.View;
import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.PayProductEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class WalletAdapter extends BaseQuickAdapter<PayProductEntity, BaseViewHolder> {

    public boolean selectable = false;

    public WalletAdapter() {
        super(R.layout.item_wallet);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayProductEntity item) {
        // With 4 products, positions 0 to 2 show a title, a price and a checked or normal border
        // from isSelected. Position 3 shows the static image and the text 更多优惠敬请期待 instead.
        if (getData().size() - 1 == helper.getLayoutPosition()) {
            ImageView icon = helper.getView(R.id.iv_icon);
            icon.setImageResource(R.mipmap.img_vip_tu_4);
            helper.setText(R.id.tv_price, "更多优惠敬请期待");
            helper.getView(R.id.tv_state).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_state).setVisibility(View.GONE);
            helper.getView(R.id.tv_state).setBackgroundResource( R.drawable.shape_coin_border_normal);
        } else {
            // Each branch sets the visibility of both tv_state and ll_state, so a recycled row
            // never keeps the other branch's state.
            helper.getView(R.id.tv_state).setVisibility(View.GONE);
            helper.getView(R.id.ll_state).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_state).setBackgroundResource(item.isSelected() ? R.drawable.shape_coin_border_checked : R.drawable.shape_coin_border_normal);
            helper.setText(R.id.tv_title, item.getTitle());
            helper.setText(R.id.tv_price, String.format("¥%s", item.getAmount()));
            PicLoad.loadCenterCrop(mContext, item.getIcon(), helper.getView( R.id.iv_icon));
        }
    }
}
