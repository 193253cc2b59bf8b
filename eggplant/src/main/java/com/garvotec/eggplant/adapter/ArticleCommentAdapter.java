/*
 * Binds comment rows for an article in one of two modes fixed at construction. TYPE_COMMENT rows
 * show the commenter's avatar, name, like state and count, plus previews of up to two replies and
 * a reply total when there are more than two. TYPE_REPLY rows show the current user's nickname and
 * avatar, read once in the constructor, hide the like controls and expose a delete button. Clicks
 * on the registered child views are handled through the adapter's item-child click listener.
 */
package com.garvotec.eggplant.adapter;

import android.view.View;
import android.widget.TextView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.model.entity.UserEntity;
import com.garvotec.eggplant.util.CommonUtils;
import com.garvotec.eggplant.util.PicLoad;
import com.garvotec.eggplant.util.SPUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ArticleCommentAdapter extends BaseQuickAdapter<CircleMsgEntity.CommentBean, BaseViewHolder> {

    public static final int TYPE_COMMENT = 11;
    public static final int TYPE_REPLY = 12;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private final int viewType;

    private String userNickname;
    private String userThumb;

    /**
     * For TYPE_COMMENT the constructor returns early, so userNickname and userThumb stay null. For
     * other types they are filled only when SPUtil.c() yields a non-null UserEntity, and otherwise
     * they also stay null.
     */
    public ArticleCommentAdapter(int type) {
        super(R.layout.item_comment);
        viewType = type;
        if (type == TYPE_COMMENT) return;
        UserEntity userEntity = SPUtil.c();
        if (userEntity != null){
            userNickname = userEntity.getNickname();
            userThumb = userEntity.getThumb();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, CircleMsgEntity.CommentBean item) {
        if (viewType == TYPE_COMMENT) {
            helper.setText(R.id.tvTime, item.getCreattime())
                    .setText(R.id.tvComment, item.getTextX());
            // All three reply views are hidden first because rows are recycled, and the size
            // checks below re-show only what this comment needs. With 1 reply only llReply shows,
            // with 2 both previews show, and with 3 or more the total line shows as well.
            helper.setGone(R.id.llReply, false).setGone(R.id.llReplyOne, false).setGone(R.id.tvReplyTotal, false);
            if (item.getReply_list().size() != 0) {
                helper.getView(R.id.llReply).setVisibility(View.VISIBLE);
                helper.setText(R.id.tvReplyName, item.getReply_list().get(0).getUsername() + ":")
                        .setText(R.id.tvReplyContent, CommonUtils.nullToEmpty(item.getReply_list().get(0).getContent()));
            }
            if (item.getReply_list().size() >= 2) {
                helper.getView(R.id.llReplyOne).setVisibility(View.VISIBLE);
                helper.setText(R.id.tvReplyNameOne, item.getReply_list().get(1).getUsername() + ":")
                        .setText(R.id.tvReplyContentOne, CommonUtils.nullToEmpty(item.getReply_list().get(1).getContent()));
            }
            if (item.getReply_list().size() > 2) {
                helper.getView(R.id.tvReplyTotal).setVisibility(View.VISIBLE);
            }
            PicLoad.loadAvatar(mContext, item.getUserface(), helper.getView(R.id.imgHead));
            helper.setImageResource(R.id.imgGood, item.getLikeStatus() == 1 ? R.drawable.ic_comment_up_selected : R.drawable.ic_comment_up)
                    .setText(R.id.tvName, item.getNickname())
                    .setText(R.id.num, String.valueOf(item.getLikenumX()))
                    .addOnClickListener(R.id.imgGood).addOnClickListener(R.id.llReply).addOnClickListener(R.id.llReplyOne)
                    .addOnClickListener(R.id.tvReplyTotal).addOnClickListener(R.id.imgHead);

            // The total text is written only when the view was made visible above, which means
            // more than two replies. It uses getReply_num rather than the list size, so a list of
            // 3 with a count of 7 reads 共有7条回复>.
            TextView tvReplyTotal = helper.getView(R.id.tvReplyTotal);
            if (tvReplyTotal.getVisibility() == View.VISIBLE)
                tvReplyTotal.setText("共有" + item.getReply_num() + "条回复>");
        } else if (viewType == TYPE_REPLY) {
            helper.setText(R.id.tvTime, item.getCreattime())
                    .setText(R.id.tvComment, CommonUtils.nullToEmpty(item.getTextX()));
            PicLoad.loadAvatar(mContext, userThumb, helper.getView(R.id.imgHead));
            helper.setText(R.id.tvName, userNickname)
                    .setGone(R.id.num, false)
                    .setGone(R.id.imgGood, false)
                    .setVisible(R.id.btnDelete, true)
                    .addOnClickListener(R.id.btnDelete);

        }
    }

}
