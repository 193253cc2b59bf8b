/*
 * Lists payment methods, each row showing the method's icon and a check mark drawn from the
 * entity's isChecked flag. The selection is held in those flags, so changing the choice means
 * updating them and rebinding the affected rows.
 */
package com.garvotec.eggplant.adapter;

import android.view.View;
import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.PayProductEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class PayWayListAdapter extends BaseQuickAdapter<PayProductEntity.PayTypeEntity, BaseViewHolder> {

    public PayWayListAdapter() {
        super(R.layout.item_pay_way, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder holder, PayProductEntity.PayTypeEntity entity) {
        ImageView imgPay = holder.getView(R.id.iv_pay);

        PicLoad.load(mContext, entity.getIcon(), imgPay);

        View iv_checked = holder.getView(R.id.iv_checked);
        // Both states set a background, so a recycled row never keeps the previous item's check
        // mark.
        iv_checked.setBackgroundResource(entity.isChecked() ? R.mipmap.ic_pay_selected : R.mipmap.ic_pay_default);

    }
}
