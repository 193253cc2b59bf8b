package com.garvotec.eggplant.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.model.entity.UserEntity;
import com.garvotec.eggplant.util.CommonUtils;
import com.garvotec.eggplant.util.PicLoad;
import com.garvotec.eggplant.util.SPUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One layout serves two modes chosen in the constructor. TYPE_REPLY rows show the nickname and
 * thumb read once at construction instead of per-item author data.
 */
public class ArticleCommentAdapter extends BaseQuickAdapter<CircleMsgEntity.CommentBean, com.chad.library.adapter.base.e> {

    public static final int TYPE_COMMENT = 11;
    public static final int TYPE_REPLY = 12;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private final int viewType;

    private String userNickname;
    private String userThumb;

    public ArticleCommentAdapter(int type) {
        super(R.layout.item_comment);
        viewType = type;
        // Only TYPE_REPLY needs the stored user. When SPUtil.c() returns null, the nickname and
        // thumb stay null and are bound as null.
        if (type == TYPE_COMMENT) return;
        UserEntity userEntity = SPUtil.c();
        if (userEntity != null){
            userNickname = userEntity.getNickname();
            userThumb = userEntity.getThumb();
        }
    }

    @Override
    protected void a(com.chad.library.adapter.base.e helper, CircleMsgEntity.CommentBean item) {
        if (viewType == TYPE_COMMENT) {
            helper.a(R.id.tvTime, item.getCreattime())
                    .a(R.id.tvComment, item.getTextX());
            // At most two replies are previewed, and three or more also reveal the total-count
            // link. getReply_list() must not be null here.
            helper.c(R.id.llReply, false).c(R.id.llReplyOne, false).c(R.id.tvReplyTotal, false);
            if (item.getReply_list().size() != 0) {
                helper.a(R.id.llReply).setVisibility(View.VISIBLE);
                helper.a(R.id.tvReplyName, item.getReply_list().get(0).getUsername() + ":")
                        .a(R.id.tvReplyContent, CommonUtils.f(item.getReply_list().get(0).getContent()));
            }
            if (item.getReply_list().size() >= 2) {
                helper.a(R.id.llReplyOne).setVisibility(View.VISIBLE);
                helper.a(R.id.tvReplyNameOne, item.getReply_list().get(1).getUsername() + ":")
                        .a(R.id.tvReplyContentOne, CommonUtils.f(item.getReply_list().get(1).getContent()));
            }
            if (item.getReply_list().size() > 2) {
                helper.a(R.id.tvReplyTotal).setVisibility(View.VISIBLE);
            }
            PicLoad.c(x, item.getUserface(), (ImageView) helper.a(R.id.imgHead));
            helper.c(R.id.imgGood, item.getLikeStatus() == 1 ? R.drawable.ic_comment_up_selected : R.drawable.ic_comment_up)
                    .a(R.id.tvName, item.getNickname())
                    .a(R.id.num, String.valueOf(item.getLikenumX()))
                    .a(new int[]{R.id.imgGood}).a(new int[]{R.id.llReply}).a(new int[]{R.id.llReplyOne})
                    .a(new int[]{R.id.tvReplyTotal}).a(new int[]{R.id.imgHead});

            // This relies on the visibility set above, so the count text is written only when
            // there are more than two replies. For example, getReply_num() of 5 gives "共有5条回复>".
            TextView tvReplyTotal = (TextView) helper.a(R.id.tvReplyTotal);
            if (tvReplyTotal.getVisibility() == View.VISIBLE)
                tvReplyTotal.setText("共有" + item.getReply_num() + "条回复>");
        } else if (viewType == TYPE_REPLY) {
            helper.a(R.id.tvTime, item.getCreattime())
                    .a(R.id.tvComment, CommonUtils.f(item.getTextX()));
            PicLoad.c(x, userThumb, (ImageView) helper.a(R.id.imgHead));
            // Reply rows hide the like count and like icon and expose only the delete button.
            helper.a(R.id.tvName, userNickname)
                    .c(R.id.num, false)
                    .c(R.id.imgGood, false)
                    .d(R.id.btnDelete, true)
                    .a(new int[]{R.id.btnDelete});

        }
    }

}
