/*
 * Binds the replies of a comment detail into rows with avatar, name, content, time and like count,
 * plus an optional "@name：" label for the reply target. The like icon, the label and the avatar
 * are each registered as child clicks. The hosting screen's child click listener tells them apart
 * by view id.
 */
package com.garvotec.eggplant.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.CommentDetailEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class CommentDetailAdapter extends BaseQuickAdapter<CommentDetailEntity, BaseViewHolder> {

    public CommentDetailAdapter() {
        super(R.layout.item_comment_detail);
    }

    @Override
    protected void convert(BaseViewHolder holder, CommentDetailEntity entity) {

        ImageView head = holder.getView(R.id.roundImage);

        PicLoad.loadAvatar(mContext, entity.getUserface(),head );

        holder.setText(R.id.tvName, entity.getUsername())
                .setText(R.id.tvContent, entity.getContent())
                .setText(R.id.tvTime, entity.getCreateTime())
                .setText(R.id.num, String.valueOf(entity.getLikenum()));

        // Only likeStatus 1 selects the filled thumb; any other value shows the plain one.
        int imgResId = entity.getLikeStatus() == 1 ?
                R.drawable.ic_comment_up_selected : R.drawable.ic_comment_up;
        holder.setImageResource(R.id.imgGood, imgResId)
                .addOnClickListener(R.id.imgGood)
                .addOnClickListener(R.id.tvRemind)
                .addOnClickListener(R.id.roundImage);


        // Only the first reply target is named, between "@" and a full-width colon.
        // getToUserinfo() must not be null. Without a target the label is hidden, as a recycled
        // row may still show one.
        holder.setGone(R.id.tvRemind, false);
        if (entity.getToUserinfo().size() != 0) {
            TextView tvRemind = holder.getView(R.id.tvRemind);
            tvRemind.setVisibility(View.VISIBLE);
            tvRemind.setText("@" + entity.getToUserinfo().get(0).getUsername() + "：");
        }

    }
}
