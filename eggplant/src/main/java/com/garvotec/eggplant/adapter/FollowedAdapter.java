package com.garvotec.eggplant.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.helper.FollowIconHelper;
import com.garvotec.eggplant.model.entity.AttentionCollectEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.e;

/**
 * 收藏 adapter.
 */

public class FollowedAdapter extends BaseQuickAdapter<AttentionCollectEntity, e> {

    /**
     * Shares the item_home layout with OwnWorkAdapter.
     */
    public FollowedAdapter() {
        super(R.layout.item_home);
    }

    @Override
    protected void a(e holder, AttentionCollectEntity entity) {
        ImageView imgThumb = holder.a(R.id.imgThumb);
        PicLoad.e(x, entity.getThumb(), imgThumb);

        holder.a(R.id.tvTitle, entity.getTitle())
                .a(R.id.tvReadNum, entity.getTitle());

        TextView tvFollow = holder.a(R.id.btnFollow);
        // An isFollow of 1 counts as followed. Any other value, including 0, counts as not
        // followed.
        boolean isFollowed = entity.getIsFollow() == 1;
        FollowIconHelper.a(tvFollow, isFollowed, false);
        holder.a(new int[]{R.id.btnFollow});
    }
}
