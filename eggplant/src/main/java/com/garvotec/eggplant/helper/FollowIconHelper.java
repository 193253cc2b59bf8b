package com.garvotec.eggplant.helper;

import android.widget.TextView;

import com.garvotec.eggplant.R;

/**
 * The follow button's look: 已关注 (selected, grey) when followed, 关注 (yellow) when not. Every
 * caller passes false as the third flag, which changes nothing here.
 */
public class FollowIconHelper {

    public static void showFollowState(TextView button, boolean followed, boolean unused) {
        button.setText(followed ? R.string.followed : R.string.follow);
        button.setSelected(followed);
    }
}
