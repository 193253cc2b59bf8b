package com.garvotec.eggplant.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.garvotec.eggplant.R;

/**
 * The choices for someone else's comment, at the bottom of the screen: reply (the listener shows
 * its reply dialog) or cancel.
 */
public class ReportPopup extends Dialog {

    public interface SecondCommentCallback {
        void showReplyDialog();
    }

    private SecondCommentCallback listener;

    public ReportPopup(Context context) {
        super(context);
        setContentView(R.layout.popup_report);
        findViewById(R.id.tvReply).setOnClickListener(v -> {
            dismiss();
            listener.showReplyDialog();
        });
        findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
    }

    public void setListener(SecondCommentCallback listener) {
        this.listener = listener;
    }

    public void showPopup() {
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }
}
