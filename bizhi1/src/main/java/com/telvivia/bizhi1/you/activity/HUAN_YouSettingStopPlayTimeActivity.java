/*
 * Builds a timed-stop screen: a transparent save button in the navigation bar and two wheels, one
 * for hours and one for minutes. On opening, HUAN_Config.stopPlayTime, held in seconds, is split
 * into the two wheel positions. On save, the positions are turned back into seconds and written to
 * that field, stopPlayChapter is cleared first when the total is above zero, and the screen
 * finishes. Both directions of the conversion must use the same factors, 3600 and 60, or a saved
 * time will reopen at different positions.
 */
package com.telvivia.bizhi1.you.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_Config;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.example.guard.HUAN_D;

import java.util.ArrayList;
import java.util.List;

/*********************************************************
 **定时停止功能
 **********************************************************/
public class HUAN_YouSettingStopPlayTimeActivity extends HUAN_PublicActivity {

    /**
     * Picks hours and minutes after which playback stops, stored in stopPlayTime as seconds.
     * Saving a time above zero clears stopPlayChapter.
     */
    private Button saveBtn;
    private WheelView hourWheelView;
    private WheelView minuteWheelView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBtn.setText(HUAN_AbStrUtil.l10n("开启定时停止"));
        /*navi view*/
        saveBtn = new Button(this);
        saveBtn.setBackgroundColor(0x00000000);
        saveBtn.setText(HUAN_AbStrUtil.l10n("保存"));
        saveBtn.setTextColor(getResources().getColor(R.color.DoderBlue));
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int stopPlayTime = 0;
                int hourValue = hourWheelView.getCurrentItem();
                // Wheel indexes equal the shown numbers. For example, 1 hour 30 minutes gives 3600
                // + 1800 = 5400 seconds.
                int hourSeconds = hourValue * 60 * 60;
                int minuteValue = minuteWheelView.getCurrentItem();
                int minuteSeconds = minuteValue * 60;
                // The largest total the wheels allow is 24 × 3600 + 60 × 60 = 90000 seconds, well
                // within int range.
                stopPlayTime = hourSeconds + minuteSeconds;
                //当stopPlayTime > 0，同一时间只能存在一个stopPlay的属性
                if (stopPlayTime > 0) {
                    // Skipped for 0 h 0 min. In that case stopPlayChapter keeps its value and
                    // stopPlayTime becomes 0.
                    HUAN_Config config = HUAN_Config.createConfig(HUAN_YouSettingStopPlayTimeActivity.this);
                    config.stopPlayChapter = 0;
                }
                HUAN_Config config = HUAN_Config.createConfig(HUAN_YouSettingStopPlayTimeActivity.this);
                config.stopPlayTime = stopPlayTime;
                finish();
            }
        });
        // Same placement as on the chapter screen: right edge minus 60 + 10, centred in the bar.
        // For example, a bar 64 high gives y (64 - 44) / 2 = 10.
        naviView.addView(saveBtn, HUAN_D.FRAME(HUAN_D.WIDTH(naviView) - 60 - 10, (HUAN_D.HEIGHT(naviView) - 44) / 2, 60, 44));
        ViewGroup layout = (ViewGroup) View.inflate(this, R.layout.public_activity_you_settings_play_stop_time, null);
        selfview.addView(layout, HUAN_D.FRAME(0, HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR, HUAN_D.WIDTH_SCREEN(),
                HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)));
        /*binding, must at 「setContentView」after*/
        if (mUnBinder == null) {
            // Binds only once, because the inherited mUnBinder is checked for null first. The
            // wheels are still fetched from the layout by id.
            mUnBinder = ButterKnife.bind(this);
        }
        hourWheelView = layout.findViewById(R.id.hour);
        hourWheelView.setLabel(HUAN_AbStrUtil.l10n("小时"));
        List<String> hourData = new ArrayList();
        // 25 entries, 0 to 24 inclusive.
        for (int i = 0; i <= 24; i++) {
            hourData.add(i + "");
        }
        hourWheelView.setAdapter(new ArrayWheelAdapter(hourData));
        // Neither wheel reacts to a change. Their values are read only when save is tapped.
        hourWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
            }
        });
        minuteWheelView = layout.findViewById(R.id.minute);
        minuteWheelView.setLabel(HUAN_AbStrUtil.l10n("分钟"));
        List<String> minuteData = new ArrayList();
        // 61 entries, 0 to 60. Picking 0 h 60 min stores 3600, which reopens as 1 h 0 min.
        for (int i = 0; i <= 60; i++) {
            minuteData.add(i + "");
        }
        minuteWheelView.setAdapter(new ArrayWheelAdapter(minuteData));
        minuteWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
            }
        });
        // split the stored seconds into hours and minutes
        HUAN_Config config = HUAN_Config.createConfig(this);
        int selectedTime = config.stopPlayTime;
        // Splits the stored seconds back into wheel positions. For example, 5400 gives 5400/3600 =
        // 1 hour and 5400 % 3600 / 60 = 30 minutes.
        int hourValue = selectedTime / 60 / 60;
        int minuteValue = selectedTime % (60 * 60) / 60;
        // The hour can go past the wheel's last item. Storing 24 h 60 min = 90000 seconds reopens
        // as 90000 / 3600 = 25 hours, one beyond the last index, 24.
        hourWheelView.setCurrentItem(hourValue);
        minuteWheelView.setCurrentItem(minuteValue);
    }

    @Override
    protected void onResume() {
        // This and finish only call the superclass and add no behaviour of their own.
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
