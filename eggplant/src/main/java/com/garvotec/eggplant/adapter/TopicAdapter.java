package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.TopicDetailEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Binds topic rows with a title and a center-cropped cover, plus a follow button whose taps go to
 * the adapter's child-click listener.
 */
public class TopicAdapter extends BaseQuickAdapter<TopicDetailEntity, BaseViewHolder> {

    public TopicAdapter() {
        super(R.layout.item_followed_topic);
    }

    /**
     * The label is constant, so if the button's text is changed elsewhere, the next bind resets it
     * to the followed string.
     */
    @Override
    protected void convert(BaseViewHolder holder, TopicDetailEntity entity) {
        // Every row's button shows the followed label. No follow state is read from the entity
        // here.
        holder.setText(R.id.tvTitle, entity.getTitle())
                .setText(R.id.btnFollow, mContext.getString(R.string.followed))
                .addOnClickListener(R.id.btnFollow);

        ImageView imgThumb = holder.getView(R.id.imgThumb);
        PicLoad.loadCenterCrop(mContext, entity.getThumb(), imgThumb);
    }
}
