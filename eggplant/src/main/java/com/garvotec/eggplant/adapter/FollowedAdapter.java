/*
 * Binds each followed work to an item_home row by loading the cover center-cropped, setting the
 * title text and drawing the follow button through FollowIconHelper from the isFollow flag.
 */
package com.garvotec.eggplant.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.helper.FollowIconHelper;
import com.garvotec.eggplant.model.entity.AttentionCollectEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 收藏 adapter.
 */

public class FollowedAdapter extends BaseQuickAdapter<AttentionCollectEntity, BaseViewHolder> {

    /**
     * Shares the item_home layout with OwnWorkAdapter.
     */
    public FollowedAdapter() {
        super(R.layout.item_home);
    }

    @Override
    protected void convert(BaseViewHolder holder, AttentionCollectEntity entity) {
        ImageView imgThumb = holder.getView(R.id.imgThumb);
        PicLoad.loadCenterCrop(mContext, entity.getThumb(), imgThumb);

        holder.setText(R.id.tvTitle, entity.getTitle())
                .setText(R.id.tvReadNum, entity.getTitle());

        TextView tvFollow = holder.getView(R.id.btnFollow);
        // An isFollow of 1 counts as followed. Any other value, including 0, counts as not
        // followed.
        boolean isFollowed = entity.getIsFollow() == 1;
        FollowIconHelper.showFollowState(tvFollow, isFollowed, false);
        // A tap on the button goes to the adapter's child-click listener. Because isFollow is read
        // on bind, a new follow state appears only after the entity changes and the row is
        // rebound.
        holder.addOnClickListener(R.id.btnFollow);
    }
}
