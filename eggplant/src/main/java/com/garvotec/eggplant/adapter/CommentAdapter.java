package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.CommentEntity;
import com.garvotec.eggplant.util.CommonUtils;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.e;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CommentAdapter extends BaseQuickAdapter<CommentEntity, e> {
    /**
     * Times are formatted in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CommentAdapter() {
        super(R.layout.item_comment, new ArrayList<>());
    }

    @Override
    protected void a(e holder, CommentEntity entity) {
        // createDate is in seconds. The 1000L factor makes it milliseconds as a long:
        // 1,700,000,000 s becomes 1,700,000,000,000 ms, which is beyond int range.
        holder.a(R.id.tvName, entity.getNickname())
                .a(R.id.tvTime, dateFormat.format(entity.getCreateDate() * 1000L))
                .a(R.id.tvComment, CommonUtils.f(entity.getContent()))
                .a(R.id.num, String.valueOf(entity.getNum()));

        ImageView imgHead = holder.a(R.id.imgHead);
        PicLoad.c(x, entity.getThumb(), imgHead);

        // An isPraise of 1 shows the selected icon. Any other value shows the plain one.
        int imgResId = entity.getIsPraise() == 1 ?
                R.drawable.ic_comment_up_selected : R.drawable.ic_comment_up;
        holder.c(R.id.imgGood, imgResId);
        holder.a(new int[]{R.id.imgGood});
    }
}
