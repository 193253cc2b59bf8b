package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.HomeTopicEntity;
import com.garvotec.eggplant.util.PicLoad;

import java.util.List;

public class HomeTopicAdapter extends com.chad.library.adapter.base.b_2<HomeTopicEntity, com.chad.library.adapter.base.e> {


    /**
     * Type 1 rows use the title layout and type 2 rows use the content layout.
     */
    public HomeTopicAdapter(List<HomeTopicEntity> data) {
        super(data);
        b(1, R.layout.item_home_topic_title);
        b(2, R.layout.item_home_topic_content);
    }

    @Override
    protected void a(com.chad.library.adapter.base.e helper, HomeTopicEntity item) {
        helper.a(R.id.tvTitle  , item.getTitle());
        // Both layouts must contain tvTitle. Only type 2 rows load a thumbnail into imgBig.
        if ( helper.getItemViewType() == 2)
            PicLoad.e(x, item.getThumb(), (ImageView) helper.a(R.id.imgBig));
    }
}
