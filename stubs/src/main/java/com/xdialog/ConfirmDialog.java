// Stand-in for com.xdialog.ConfirmDialog, a confirm dialog library no registry here serves: a message
// with 取消 and 确定; 确定 calls the confirm listener, which dismisses the dialog itself.
package com.xdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm(ConfirmDialog dialog);
    }

    private final TextView message;
    private OnConfirmListener confirmListener;

    public ConfirmDialog(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        message = new TextView(context);
        message.setPadding(0, 0, 0, pad);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onConfirm(this);
            } else {
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);
    }

    public ConfirmDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public ConfirmDialog setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
        return this;
    }
}
