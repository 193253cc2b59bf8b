/*
 * Fills a topic list with one row per ListBean, showing the topic title, a post count built from
 * topicNum and a center-cropped thumbnail.
 */
package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.TopicEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class TopicRightAdapter extends BaseQuickAdapter<TopicEntity.ListBean, BaseViewHolder> {

    public TopicRightAdapter() {
        super(R.layout.item_topic_right);
    }

    /**
     * Each bind sets all three views from the bean, so a recycled row keeps none of its former
     * topic. For example, a topicNum of 12 reads as 12个帖子.
     */
    @Override
    protected void convert(BaseViewHolder holder, final TopicEntity.ListBean bean) {
        // topicNum is joined with a fixed post-count suffix.
        holder.setText(R.id.title, bean.getTopicTitle())
                .setText(R.id.num, bean.getTopicNum() + "个帖子");

        ImageView iv = holder.getView(R.id.thumb);
        PicLoad.loadCenterCrop(mContext, bean.getTopicThumb(), iv);
    }
}
