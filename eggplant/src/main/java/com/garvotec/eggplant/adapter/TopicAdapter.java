package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.TopicDetailEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.e;

public class TopicAdapter extends BaseQuickAdapter<TopicDetailEntity, e> {

    public TopicAdapter() {
        super(R.layout.item_followed_topic);
    }

    @Override
    protected void a(e holder, TopicDetailEntity entity) {
        // Every row's button shows the followed label. No follow state is read from the entity
        // here.
        holder.a(R.id.tvTitle, entity.getTitle())
                .a(R.id.btnFollow, x.getString(R.string.followed))
                .a(new int[]{R.id.btnFollow});

        ImageView imgThumb = holder.a(R.id.imgThumb);
        PicLoad.e(x, entity.getThumb(), imgThumb);
    }
}
