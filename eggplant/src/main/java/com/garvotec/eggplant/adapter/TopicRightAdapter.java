package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.TopicEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.e;

public class TopicRightAdapter extends BaseQuickAdapter<TopicEntity.ListBean, e> {

    public TopicRightAdapter() {
        super(R.layout.item_topic_right);
    }

    @Override
    protected void a(e holder, final TopicEntity.ListBean bean) {
        // topicNum is joined with a fixed post-count suffix.
        holder.a(R.id.title, bean.getTopicTitle())
                .a(R.id.num, bean.getTopicNum() + "个帖子");

        ImageView iv = holder.a(R.id.thumb);
        PicLoad.e(x, bean.getTopicThumb(), iv);
    }
}
