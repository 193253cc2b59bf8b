package com.garvotec.eggplant.adapter;

import android.view.View;
import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.PayProductEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Product list for the wallet screen; the final row is a fixed teaser tile instead of a product.
 */
public class WalletAdapter extends BaseQuickAdapter<PayProductEntity, com.chad.library.adapter.base.e> {

    public boolean selectable = false;

    public WalletAdapter() {
        super(R.layout.item_wallet);
    }

    @Override
    protected void a(com.chad.library.adapter.base.e helper, PayProductEntity item) {
        // The item at the last position is never shown. Its row gets the fixed icon and text. Both
        // branches set tv_state and ll_state visibility because rows are recycled.
        if (d().size() - 1 == helper.getLayoutPosition()) {
            ImageView icon = (ImageView) helper.a(R.id.iv_icon);
            icon.setImageResource(R.mipmap.img_vip_tu_4);
            helper.a(R.id.tv_price, "更多优惠敬请期待");
            helper.a(R.id.tv_state).setVisibility(View.VISIBLE);
            helper.a(R.id.ll_state).setVisibility(View.GONE);
            helper.a(R.id.tv_state).setBackgroundResource( R.drawable.shape_coin_border_normal);
        } else {
            helper.a(R.id.tv_state).setVisibility(View.GONE);
            helper.a(R.id.ll_state).setVisibility(View.VISIBLE);
            helper.a(R.id.ll_state).setBackgroundResource(item.isSelected() ? R.drawable.shape_coin_border_checked : R.drawable.shape_coin_border_normal);
            helper.a(R.id.tv_title, item.getTitle());
            helper.a(R.id.tv_price, String.format("¥%s", item.getAmount()));
            PicLoad.e(x, item.getIcon(), (ImageView) helper.a( R.id.iv_icon));
        }
    }
}
