/*
 * Lets the user turn a stored unlock pattern on or off and change it. The value from
 * HUAN_PatternHelper.getFromStorage decides the screen: with none stored, the first button reads
 * "turn on password setting" and the change button is blue and unclickable; with one stored, the
 * first reads "turn off" and the change button is black and clickable. onCreate and onResume both
 * apply this, so the labels follow any change made in the pattern screens that onClick opens.
 */
package com.telvivia.bizhi1.pub.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.passwordset.HUAN_DefaultPatternCheckingActivity;
import com.telvivia.bizhi1.passwordset.HUAN_DefaultPatternSettingActivity;
import com.telvivia.bizhi1.passwordset.HUAN_PatternHelper;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.example.guard.HUAN_D;

public class HUAN_PasswordSetActivity extends HUAN_PublicActivity implements View.OnClickListener {

    public static final String TAG = "HUAN_PasswordSetActivity";
    private View passwordset_view;
    private Button btn_open_password;
    private Button btn_change_password;
    private HUAN_PatternHelper patternHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patternHelper = new HUAN_PatternHelper();
        titleBtn.setText(HUAN_AbStrUtil.l10n("密码设置"));
        passwordset_view = View.inflate(this, R.layout.public_activity_passwordset, null);
        this.selfview.addView(this.passwordset_view, HUAN_D.FRAME(0,
                HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR,
                HUAN_D.WIDTH_SCREEN(),
                HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)
                ));

        this.btn_open_password = (Button) passwordset_view.findViewById(R.id.btn_open_password);
        // Listeners are set before the clickable state below: setOnClickListener makes a view
        // clickable, so calling it afterwards would re-enable the change button even with no
        // pattern stored.
        this.btn_open_password.setOnClickListener(this);
        this.btn_change_password = (Button) passwordset_view.findViewById(R.id.btn_change_password);
        this.btn_change_password.setOnClickListener(this);

        String password = patternHelper.getFromStorage();
        if (HUAN_AbStrUtil.isEmpty(password)) {
            btn_open_password.setText(HUAN_AbStrUtil.l10n("打开密码设置"));
            btn_change_password.setTextColor(getResources().getColor(R.color.DoderBlue));
            btn_change_password.setClickable(false);
        } else {
            btn_open_password.setText(HUAN_AbStrUtil.l10n("关闭密码设置"));
            btn_change_password.setTextColor(Color.BLACK);
            btn_change_password.setClickable(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on return from the setting or checking screen, so a pattern just saved or
        // cleared updates both buttons; keep this block the same as the one in onCreate.
        String password = patternHelper.getFromStorage();
        if (HUAN_AbStrUtil.isEmpty(password)) {
            btn_open_password.setText(HUAN_AbStrUtil.l10n("打开密码设置"));
            btn_change_password.setTextColor(getResources().getColor(R.color.DoderBlue));
            btn_change_password.setClickable(false);
        } else {
            btn_open_password.setText(HUAN_AbStrUtil.l10n("关闭密码设置"));
            btn_change_password.setTextColor(Color.BLACK);
            btn_change_password.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_open_password) {
            String password = patternHelper.getFromStorage();
            // The TYPE extra tells the next screen which flow it is in: 1 opens the setting screen
            // when no pattern exists, 2 opens the checking screen when one does, and 3 opens the
            // checking screen from the change button.
            if (HUAN_AbStrUtil.isEmpty(password)) {
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 1);
                HUAN_DefaultPatternSettingActivity.startAction(this, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 2);
                HUAN_DefaultPatternCheckingActivity.startAction(this, bundle);
            }
        } else if (v.getId() == R.id.btn_change_password) {
            Bundle bundle = new Bundle();
            bundle.putInt("TYPE", 3);
            HUAN_DefaultPatternCheckingActivity.startAction(this, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
