package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.helper.DateFormatHelper;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.e;

import java.util.ArrayList;

/**
 * 漫画作品 adapter
 */

public class OwnWorkAdapter extends BaseQuickAdapter<WorkEntity, e> {

    public OwnWorkAdapter() {
        super(R.layout.item_home, new ArrayList<>());
    }

    @Override
    protected void a(e holder, WorkEntity entity) {

        // 隐藏「关注」
        holder.d(R.id.btnFollow, false);

        ImageView imgThumb = holder.a(R.id.imgThumb);
        PicLoad.e(x, entity.getThumb(), imgThumb);

        // The subtitle fills tvAuthor, and tvReadNum carries the publish date after a fixed
        // prefix.
        holder.a(R.id.tvTitle, entity.getTitle())
                .a(R.id.tvAuthor, entity.getSubTitle())
                .a(R.id.tvReadNum, "发布时间：" + DateFormatHelper.a().a(entity.getCreateDate()));
    }
}
