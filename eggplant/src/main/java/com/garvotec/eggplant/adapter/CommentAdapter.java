/*
 * Binds comment entities into rows with name, time, text, like count, avatar and a like icon, and
 * registers the like icon as a child click so the host screen can handle the tap.
 */
package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.CommentEntity;
import com.garvotec.eggplant.util.CommonUtils;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CommentAdapter extends BaseQuickAdapter<CommentEntity, BaseViewHolder> {
    /**
     * The pattern uses the device's default locale and time zone; one formatter is kept per
     * adapter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CommentAdapter() {
        super(R.layout.item_comment, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder holder, CommentEntity entity) {
        holder.setText(R.id.tvName, entity.getNickname())
                .setText(R.id.tvTime, dateFormat.format(entity.getCreateDate() * 1000L))
                .setText(R.id.tvComment, CommonUtils.nullToEmpty(entity.getContent()))
                .setText(R.id.num, String.valueOf(entity.getNum()));

        ImageView imgHead = holder.getView(R.id.imgHead);
        PicLoad.loadAvatar(mContext, entity.getThumb(), imgHead);

        // Only isPraise 1 selects the filled icon; any other value shows the plain one.
        int imgResId = entity.getIsPraise() == 1 ?
                R.drawable.ic_comment_up_selected : R.drawable.ic_comment_up;
        holder.setImageResource(R.id.imgGood, imgResId);
        holder.addOnClickListener(R.id.imgGood);
    }
}
