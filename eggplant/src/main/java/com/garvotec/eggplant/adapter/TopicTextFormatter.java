/*
 * Binds circle post rows, with the layout picked by viewType: 9 for browsing history, and any
 * other value for the standard message layout. Each row shows pictures or a video, text, up to
 * three topics, like and comment counts and purchase state, and ads swap the counts and topics for
 * ad buttons. viewType 6 adds a delete button and review status. viewType 9 slides each row
 * sideways while the public inEditMode flag is on, so a change to that flag takes effect only as
 * rows are rebound.
 */
package com.garvotec.eggplant.adapter;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.util.LogUtil;
import com.garvotec.eggplant.util.PicLoad;
import com.garvotec.eggplant.util.ScreenUtils;
import com.garvotec.eggplant.widget.MessagePicturesLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Title: TopicTextFormatter
 */
public class TopicTextFormatter extends BaseQuickAdapter<CircleMsgEntity, BaseViewHolder> {

    /**
     * Handed to every row's pictures layout together with that row's adapter position.
     */
    MessagePicturesLayout.PictureCallback pictureCallback;
    private int viewType;
    private static final String TOPIC_FORMAT = "#%s";
    public boolean inEditMode = false;

    /**
     * Prefixes a hash to a topic, so cats becomes #cats, and a null topic gives #null through
     * String.format.
     */
    public static String formatTopic(String topic) {
        return String.format(TOPIC_FORMAT, topic);
    }

    /**
     * The row offset used in edit mode: 64dp converted to pixels once in the constructor.
     */
    private float translationDistance;

    public TopicTextFormatter(MessagePicturesLayout.PictureCallback callback, int viewType) {
        super(viewType == 9 ? R.layout.item_history_circle : R.layout.item_circle_message);
        pictureCallback = callback;
        this.viewType = viewType;
        translationDistance = ScreenUtils.dp2pxFloat(App.getContext(), 64.0F);
    }

    @Override
    protected void convert(BaseViewHolder helper, CircleMsgEntity item) {
        MessagePicturesLayout messagePicturesLayout = helper.getView(R.id.messagePictures);
        // Images take precedence, so a video is shown only when getImg is null. With neither, the
        // pictures area is removed from the layout.
        if (item.getImg() != null) {
            LogUtil.debug("*********************** name = " + item.getNickname());
            messagePicturesLayout.setVisibility(View.VISIBLE);
            messagePicturesLayout.set(item.getImg());
        } else if ( item.getVideo() != null){
            messagePicturesLayout.setVisibility(View.VISIBLE);
            messagePicturesLayout.set(item.getVideo(), item.getPlaynum());
        }else
            messagePicturesLayout.setVisibility(View.GONE);

        messagePicturesLayout.setCallback(pictureCallback, helper.getAdapterPosition());
        // setGone with false sets GONE, so tvContent takes no space when the text is null or
        // empty.
        helper.setText(R.id.tvNickname, item.getNickname())
                .setGone(R.id.tvContent, !TextUtils.isEmpty(item.getText()))
                .setText(R.id.tvContent, item.getText());
                // The first topic is set whenever the list is non-empty. The second and third
                // appear only if present, non-null and non-empty. A topic is clickable only when
                // its id is not 0. The second and third are hidden first, as a recycled row may
                // still show them.
                helper.setGone(R.id.topicOne, false).setGone(R.id.topicTwo, false);
                if ( item.getTopics() != null && !item.getTopics().isEmpty()){
                    helper.setText(R.id.topic, formatTopic(item.getTopics().get(0).getTopic()));
                    if (item.getTopics().get(0).getId() != 0)
                        helper.addOnClickListener(R.id.topic);
                    if (item.getTopics().size() > 1 && item.getTopics().get(1) != null && !item.getTopics().get(1).getTopic().isEmpty()){
                        helper.getView(R.id.topicOne).setVisibility(View.VISIBLE);
                        helper.setText(R.id.topicOne, formatTopic(item.getTopics().get(1).getTopic()));
                        if (item.getTopics().get(1).getId() != 0)
                            helper.addOnClickListener(R.id.topicOne);
                        if (item.getTopics().size() > 2 && item.getTopics().get(2) != null && !item.getTopics().get(2).getTopic().isEmpty())
                        {
                            helper.getView(R.id.topicTwo).setVisibility(View.VISIBLE);
                            helper.setText(R.id.topicTwo,formatTopic(item.getTopics().get(2).getTopic()));
                            if (item.getTopics().get(2).getId() != 0)
                                helper.addOnClickListener(R.id.topicTwo);
                        }
                    }
                }
                // With a buySum of 12 the watch count reads 12人. btnDelete is laid out only for
                // viewType 6, and needBuy shows for status 1. imgPaid2 shows for status 2 and is
                // otherwise invisible but still takes space.
                helper.setText(R.id.msgNum, String.valueOf(item.getCommemtNum()))
                .setText(R.id.goodNum, String.valueOf(item.getLikenum()))
                .setText(R.id.btnMyFollow, "关注")
                .addOnClickListener(R.id.tvContent).addOnClickListener(R.id.goodNum).addOnClickListener(R.id.msgNum)
                .addOnClickListener(R.id.imgHead).addOnClickListener(R.id.tvNickname).addOnClickListener(R.id.btnUserHome)
                .setGone(R.id.btnDelete, viewType == 6)
                .setGone(R.id.needBuy, item.getStatus() == 1) // 需要购买 购买之后状态为 2
                .setVisible(R.id.imgPaid2,item.getStatus() == 2)
                .setText(R.id.watchNum, String.format("%s人",item.getBuySum())) ;
        ((TextView) helper.getView(R.id.goodNum)).setCompoundDrawablesWithIntrinsicBounds(
                item.getLikeStatus() == 1 ? R.drawable.ic_comment_up_selected : R.drawable.ic_comment_up,
                0, 0, 0);
        // The buy click is registered only while the post still needs purchase.
        if (item.getStatus() == 1){
            helper.addOnClickListener(R.id.needBuy);
        }
        if (viewType == 6) { // 6我的发帖页
            helper.addOnClickListener(R.id.btnDelete);
            helper.setVisible(R.id.layoutCheck, true);
            // A check status of 0 shows the checking icon, 1 shows the agreed icon, and any other
            // value shows the refused icon.
            helper.setImageResource(R.id.imgCheckStatus,
                    item.getCheckStatus() == 0 ? R.drawable.ic_post_status_checking :
                            item.getCheckStatus() == 1 ? R.drawable.ic_post_status_agree :
                                    R.drawable.ic_post_status_refuse);
        }

        PicLoad.loadAvatar(mContext, item.getUserface(), helper.getView(R.id.imgHead));
        // Both branches set every ad-related view explicitly because a recycled row may switch
        // between an ad and a post. Ad rows also hide the first topic even if it was set above.
        if (item.isAd()) {
            helper.setGone(R.id.topic, false)
                    .setGone(R.id.msgNum, false)
                    .setGone(R.id.goodNum, false)
                    .setGone(R.id.btnRemoveAd, true)
                    .setGone(R.id.btnAd, true)
                    .setGone(R.id.tvAd, true)
                    .addOnClickListener(R.id.btnAd)
                    .addOnClickListener(R.id.btnRemoveAd);
        } else {
            helper.setGone(R.id.topic, true)
                    .setGone(R.id.msgNum, true)
                    .setGone(R.id.goodNum, true)
                    .setGone(R.id.btnRemoveAd, false)
                    .setGone(R.id.tvAd, false)
                    .setGone(R.id.btnAd, false);
        }


        // History rows animate their root over 300 ms: to translationDistance when entering edit
        // mode and back to 0 when leaving it.
        if (viewType == 9) {
            View root = helper.getView(R.id.itemRoot);

            helper.setVisible(R.id.historyBtn, inEditMode);
            if (inEditMode) {
                helper.addOnClickListener(R.id.historyBtn);
                helper.setChecked(R.id.radio, item.isChecked());

                // Returns early when the row already sits at the edit offset, so rebinding does
                // not restart the animation. This is the last step of convert, so nothing else is
                // skipped.
                if (root.getTranslationX() == translationDistance) return;
                ObjectAnimator translationX = ObjectAnimator.ofFloat(root, View.TRANSLATION_X, translationDistance);
                translationX.setInterpolator(new DecelerateInterpolator());
                translationX.setDuration(300).start();
            } else {
                // In the same way, this skips the return animation when the row is already at 0 or
                // to the left of it.
                if (!(root.getTranslationX() > 0)) return;
                ObjectAnimator translationX = ObjectAnimator.ofFloat(root, View.TRANSLATION_X, 0);
                translationX.setInterpolator(new DecelerateInterpolator());
                translationX.setDuration(300).start();
            }
        }
    }

}
