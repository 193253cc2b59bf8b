/*
 * Binds a mixed list of topic title rows and topic content rows, and each entity's item type
 * selects layout 1 or 2.
 */
package com.garvotec.eggplant.adapter;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.HomeTopicEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HomeTopicAdapter extends BaseMultiItemQuickAdapter<HomeTopicEntity, BaseViewHolder> {


    public HomeTopicAdapter(List<HomeTopicEntity> data) {
        super(data);
        addItemType(1, R.layout.item_home_topic_title);
        addItemType(2, R.layout.item_home_topic_content);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeTopicEntity item) {
        helper.setText(R.id.tvTitle  , item.getTitle());
        // tvTitle is set for every type, but only type 2 rows load the large image.
        if ( helper.getItemViewType() == 2)
            PicLoad.loadCenterCrop(mContext, item.getThumb(), helper.getView(R.id.imgBig));
    }
}
