/*
 * Keeps a list of options and the index of the chosen one. setData resets the choice to the first
 * option. A tap opens a single-choice dialog, and picking a different option updates the label and
 * tells the listener. The label is the chosen option's name, or searchKey when there are no
 * options, followed by a down-pointing mark.
 */
package com.telvivia.bizhi1.pub.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter drop-down: shows its chosen option, and a tap lists the options to choose from.
 * searchKey is the filter's name and getText the chosen option's name, the first option until
 * another is chosen.
 */
public class HUAN_DropdownButton extends FrameLayout implements View.OnClickListener {

    public interface OnDropItemSelectListener {
        void onDropItemSelect(int position);

        void onDropItemSelect(HUAN_DropdownButton dropdownButton, int position);
    }

    private final TextView textView;
    private String searchKey;
    private List<HUAN_DropBean> data = new ArrayList<>();
    private int selected;
    private OnDropItemSelectListener listener;

    public HUAN_DropdownButton(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setTagIndex(int tagIndex) {
        // The index is kept as the view's tag.
        setTag(tagIndex);
    }

    public void setData(List<HUAN_DropBean> data) {
        // The caller's list itself is kept, not a copy.
        this.data = data;
        // Resetting to the first option does not notify the listener.
        select(0);
    }

    public String getText() {
        // Empty data gives null, which select replaces with searchKey.
        return data.isEmpty() ? null : data.get(selected).getName();
    }

    public void setOnDropItemSelectListener(OnDropItemSelectListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        selected = position;
        textView.setText(HUAN_AbStrUtil.l10n(getText() == null ? searchKey : getText()) + " ▾");
    }

    @Override
    public void onClick(View v) {
        // With no options there is nothing to choose, so no dialog opens.
        if (data.isEmpty()) {
            return;
        }
        String[] names = new String[data.size()];
        for (int i = 0; i < names.length; i++) {
            // Names are converted on every tap, so a change of the character setting shows the
            // next time the dialog opens.
            names[i] = HUAN_AbStrUtil.l10n(data.get(i).getName());
        }
        new AlertDialog.Builder(getContext())
                .setTitle(HUAN_AbStrUtil.l10n(searchKey))
                .setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Picking the option already chosen only closes the dialog; the label and
                        // listener are left alone.
                        if (which != selected) {
                            select(which);
                            if (listener != null) {
                                listener.onDropItemSelect(HUAN_DropdownButton.this, which);
                            }
                        }
                    }
                })
                .show();
    }
}
