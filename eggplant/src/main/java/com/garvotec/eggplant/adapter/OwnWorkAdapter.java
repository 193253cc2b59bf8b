/*
 * Shows the user's own works in the shared item_home layout. Each row hides the follow button,
 * loads the cover center-cropped, and fills its texts from the title, the subtitle and the
 * formatted creation date.
 */
package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.helper.DateFormatHelper;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * 漫画作品 adapter
 */

public class OwnWorkAdapter extends BaseQuickAdapter<WorkEntity, BaseViewHolder> {

    public OwnWorkAdapter() {
        super(R.layout.item_home, new ArrayList<>());
    }

    /**
     * Every bind sets the thumbnail and all three texts, so a recycled row keeps nothing from its
     * previous work. setVisible(false) makes btnFollow invisible, so the button still takes up its
     * space in the row.
     */
    @Override
    protected void convert(BaseViewHolder holder, WorkEntity entity) {

        // 隐藏「关注」
        holder.setVisible(R.id.btnFollow, false);

        ImageView imgThumb = holder.getView(R.id.imgThumb);
        PicLoad.loadCenterCrop(mContext, entity.getThumb(), imgThumb);

        // The subtitle fills tvAuthor, and tvReadNum carries the publish date after a fixed
        // prefix.
        holder.setText(R.id.tvTitle, entity.getTitle())
                .setText(R.id.tvAuthor, entity.getSubTitle())
                .setText(R.id.tvReadNum, "发布时间：" + DateFormatHelper.getInstance().formatDateTime(entity.getCreateDate()));
    }
}
