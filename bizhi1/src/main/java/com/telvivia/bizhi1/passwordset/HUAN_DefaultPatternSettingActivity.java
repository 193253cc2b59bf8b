/*
 * Runs a two-step confirmation on the pattern grid. The first long-enough drawing is kept in
 * firstPattern. The next drawing either saves it or starts the process over. The hint line tells
 * the user which step they are on. Storage is written only after both drawings match.
 */
package com.telvivia.bizhi1.passwordset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.example.guard.HUAN_D;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;

/**
 * Sets a new lock pattern: it is drawn twice, and stored when both drawings match.
 */
public class HUAN_DefaultPatternSettingActivity extends HUAN_PublicActivity implements HUAN_PatternLockView.OnPatternListener {

    private TextView hintView;
    private HUAN_PatternLockView patternView;
    /** The first drawing, held until the second confirms it. */
    private String firstPattern;

    public static void startAction(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, HUAN_DefaultPatternSettingActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBtn.setText(HUAN_AbStrUtil.l10n("设置手势密码"));
        int top = HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR;
        hintView = new TextView(this);
        hintView.setGravity(Gravity.CENTER);
        hintView.setText(HUAN_AbStrUtil.l10n("请绘制手势密码"));
        selfview.addView(hintView, HUAN_D.FRAME(0, top + 20, HUAN_D.WIDTH_SCREEN(), 40));
        patternView = new HUAN_PatternLockView(this);
        patternView.setOnPatternListener(this);
        selfview.addView(patternView, HUAN_D.FRAME(0, top + 80, HUAN_D.WIDTH_SCREEN(), HUAN_D.WIDTH_SCREEN()));
    }

    @Override
    public void onPatternDetected(String pattern) {
        patternView.clear();
        // Each joined cell adds one digit, so the length is the cell count. For example, "012" is
        // refused. A short drawing at the second step keeps firstPattern, so the user is still
        // confirming.
        if (pattern.length() < HUAN_PatternHelper.MIN_CELLS) {
            hintView.setText(HUAN_AbStrUtil.l10n("至少连接" + HUAN_PatternHelper.MIN_CELLS + "个点，请重新绘制"));
        } else if (firstPattern == null) {
            firstPattern = pattern;
            hintView.setText(HUAN_AbStrUtil.l10n("请再次绘制手势密码"));
        } else if (firstPattern.equals(pattern)) {
            // Overwrites any earlier pattern. The "0124" then "0124" case ends here and closes the
            // screen.
            new HUAN_PatternHelper().saveToStorage(pattern);
            Toast.makeText(this, HUAN_AbStrUtil.l10n("手势密码设置成功"), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A mismatch such as "0124" then "0125" drops both drawings. The next drawing becomes
            // a new first one rather than being compared with the old one again.
            firstPattern = null;
            hintView.setText(HUAN_AbStrUtil.l10n("两次绘制不一致，请重新绘制"));
        }
    }
}
