package com.garvotec.eggplant.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.CommentDetailEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.e;

/**
 * Reply row. The layout is set up without an initial list.
 */
public class CommentDetailAdapter extends BaseQuickAdapter<CommentDetailEntity, e> {

    public CommentDetailAdapter() {
        super(R.layout.item_comment_detail);
    }

    @Override
    protected void a(e holder, CommentDetailEntity entity) {

        ImageView head = holder.a(R.id.roundImage);

        PicLoad.c(x, entity.getUserface(),head );

        holder.a(R.id.tvName, entity.getUsername())
                .a(R.id.tvContent, entity.getContent())
                .a(R.id.tvTime, entity.getCreateTime())
                .a(R.id.num, String.valueOf(entity.getLikenum()));

        // A likeStatus of 1 picks the selected icon. Every other value picks the plain one.
        int imgResId = entity.getLikeStatus() == 1 ?
                R.drawable.ic_comment_up_selected : R.drawable.ic_comment_up;
        holder.c(R.id.imgGood, imgResId)
                .a(new int[]{R.id.imgGood})
                .a(new int[]{R.id.tvRemind})
                .a(new int[]{R.id.roundImage});


        // Only the first reply target is named, between "@" and a full-width colon.
        // getToUserinfo() must not be null. Without a target the label is hidden, as a recycled
        // row may still show one.
        holder.c(R.id.tvRemind, false);
        if (entity.getToUserinfo().size() != 0) {
            TextView tvRemind = holder.a(R.id.tvRemind);
            tvRemind.setVisibility(View.VISIBLE);
            tvRemind.setText("@" + entity.getToUserinfo().get(0).getUsername() + "：");
        }

    }
}
