/*
 * Shows a reply dialog for one reply on a comment page and sends it through
 * CommentDetailActivity's presenter. Release rejects empty text with a toast; otherwise it sends
 * the reply, refreshes and closes the dialog. Cancel only closes it.
 */
package com.garvotec.eggplant.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.popupwindow.ReportPopup;
import com.garvotec.eggplant.util.ToastUtil;

class CommentReplyDialogListener implements ReportPopup.SecondCommentCallback{

    final CommentDetailActivity activity;
    /**
     * Index into activity.adapter, read when Release is tapped rather than when this listener is
     * created.
     */
    final int position;

    CommentReplyDialogListener(CommentDetailActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void showReplyDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_secondcomment);
        final EditText etSecondComment = dialog.findViewById(R.id.etSecondComment);
        final Button btRelease = dialog.findViewById(R.id.btRelease);
        final Button btCancel = dialog.findViewById(R.id.btCancel);
        btRelease.setOnClickListener(view -> {
            if(TextUtils.isEmpty(etSecondComment.getText())){
                ToastUtil.getInstance().show("请输入回复内容");
                return;
            }
            // Arguments are the replied-to user, the page's comment id (activity.commentId parsed
            // as an int, which throws on non-numeric text), the typed text and the replied-to
            // item's id as a string.
            activity.presenter.replyComment(activity.adapter.getItem(position).getFromUid(), Integer.parseInt(activity.commentId),
                    etSecondComment.getText().toString(), String.valueOf(activity.adapter.getItem(position).getId()));
            // A refresh starts right after the reply request is issued, and the dialog closes
            // afterwards; the presenter refreshes again once the server has the reply.
            activity.onRefresh();

            dialog.dismiss();
        });
        btCancel.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }
}
