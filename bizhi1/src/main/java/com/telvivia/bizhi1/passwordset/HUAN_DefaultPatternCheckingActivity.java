/*
 * Shows a hint line and a pattern grid under the navigation bar, and checks each finished drawing
 * against the pattern that HUAN_PatternHelper stored. A wrong drawing only changes the hint, so
 * the user can draw again. A right one runs the action for TYPE, then closes this screen. For
 * TYPE_CHANGE, that action opens the setting screen.
 */
package com.telvivia.bizhi1.passwordset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.example.guard.HUAN_D;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;

/**
 * Asks for the stored pattern. TYPE says what the right one does: 2 turns the password off, 3
 * goes on to set a new one, 4 (coming back to the app) unlocks it. A wrong pattern is refused.
 * While locked (TYPE 4) there is no way back past this screen.
 */
public class HUAN_DefaultPatternCheckingActivity extends HUAN_PublicActivity implements HUAN_PatternLockView.OnPatternListener {

    public static final int TYPE_CLOSE = 2;
    public static final int TYPE_CHANGE = 3;
    public static final int TYPE_UNLOCK = 4;

    private TextView hintView;
    private HUAN_PatternLockView patternView;
    private int type;

    public static void startAction(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, HUAN_DefaultPatternCheckingActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no TYPE extra the screen acts as the unlock screen, the strictest case.
        type = getIntent().getIntExtra("TYPE", TYPE_UNLOCK);
        titleBtn.setText(HUAN_AbStrUtil.l10n("验证手势密码"));
        if (type == TYPE_UNLOCK) {
            backBtn.setVisibility(View.GONE);
        }
        int top = HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR;
        hintView = new TextView(this);
        hintView.setGravity(Gravity.CENTER);
        hintView.setText(HUAN_AbStrUtil.l10n("请绘制手势密码"));
        // The hint sits 20 below the navigation bar and is 40 high; the grid starts 80 below it,
        // clear of the hint.
        selfview.addView(hintView, HUAN_D.FRAME(0, top + 20, HUAN_D.WIDTH_SCREEN(), 40));
        patternView = new HUAN_PatternLockView(this);
        patternView.setOnPatternListener(this);
        // The grid is square: the screen width serves as both its width and its height.
        selfview.addView(patternView, HUAN_D.FRAME(0, top + 80, HUAN_D.WIDTH_SCREEN(), HUAN_D.WIDTH_SCREEN()));
    }

    @Override
    public void onPatternDetected(String pattern) {
        // The grid is emptied before the check, so it is blank for the next attempt whether or not
        // the drawing was right.
        patternView.clear();
        HUAN_PatternHelper patternHelper = new HUAN_PatternHelper();
        // The lock view never reports an empty drawing, so when no pattern is stored (empty value)
        // every drawing is refused.
        if (!pattern.equals(patternHelper.getFromStorage())) {
            hintView.setText(HUAN_AbStrUtil.l10n("密码错误，请重新绘制"));
            return;
        }
        if (type == TYPE_CLOSE) {
            // Removing the key makes getFromStorage return the empty default, which means no
            // password.
            patternHelper.clearStorage();
            Toast.makeText(this, HUAN_AbStrUtil.l10n("密码已关闭"), Toast.LENGTH_SHORT).show();
        } else if (type == TYPE_CHANGE) {
            Bundle bundle = new Bundle();
            bundle.putInt("TYPE", TYPE_CHANGE);
            HUAN_DefaultPatternSettingActivity.startAction(this, bundle);
        }
        // Reached only on a match. For TYPE_UNLOCK there is no other step: finishing uncovers the
        // screen underneath.
        finish();
    }

    @Override
    public void onBackPressed() {
        if (type == TYPE_UNLOCK) {
            // Moves the whole task to the background instead of finishing, so this screen is still
            // on top when the app comes back.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
