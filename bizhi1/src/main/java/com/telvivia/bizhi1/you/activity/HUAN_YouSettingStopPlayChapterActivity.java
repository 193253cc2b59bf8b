/*
 * Builds a chapter-count stop screen: a transparent save button in the navigation bar, a wheel of
 * counts, and a description line that follows the wheel. On opening, the wheel is set from
 * HUAN_Config.stopPlayChapter. Tapping save writes the wheel index back to that field, first
 * clearing stopPlayTime when the index is above zero, and then finishes.
 */
package com.telvivia.bizhi1.you.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
 **定集停止功能
 **********************************************************/
public class HUAN_YouSettingStopPlayChapterActivity extends HUAN_PublicActivity {

    /**
     * Picks a chapter count from 0 to 9 after which playback stops. Saving a count above zero
     * clears stopPlayTime, so only one stop mode is active at a time.
     */
    private Button saveBtn;
    private TextView tv_desc;
    private WheelView chapterWheelView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBtn.setText(HUAN_AbStrUtil.l10n("开启定集停止"));
        /*navi view*/
        saveBtn = new Button(this);
        saveBtn.setBackgroundColor(0x00000000);
        saveBtn.setText(HUAN_AbStrUtil.l10n("保存"));
        saveBtn.setTextColor(getResources().getColor(R.color.DoderBlue));
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wheel index equals the chapter count, because item i shows the text i.
                int stopPlayChapter = chapterWheelView.getCurrentItem();
                //当stopPlayChapter > 0，同一时间只能存在一个stopPlay的属性
                if (stopPlayChapter > 0) {
                    // Runs only for a count above zero. Choosing 0 leaves stopPlayTime as it was
                    // and just sets the chapter count to 0, without touching the timed setting.
                    HUAN_Config config = HUAN_Config.createConfig(HUAN_YouSettingStopPlayChapterActivity.this);
                    config.stopPlayTime = 0;
                }
                HUAN_Config config = HUAN_Config.createConfig(HUAN_YouSettingStopPlayChapterActivity.this);
                config.stopPlayChapter = stopPlayChapter;
                finish();
            }
        });
        // Puts the button against the right edge of the navigation bar with a gap of 10 and
        // centres it vertically. For example, a bar 360 wide and 64 high gives x 360 - 70 = 290, y
        // (64 - 44) / 2 = 10, size 60 by 44.
        naviView.addView(saveBtn, HUAN_D.FRAME(HUAN_D.WIDTH(naviView) - 60 - 10, (HUAN_D.HEIGHT(naviView) - 44) / 2, 60, 44));
        ViewGroup layout = (ViewGroup) View.inflate(this, R.layout.public_activity_you_settings_play_stop_chapter, null);
        selfview.addView(layout, HUAN_D.FRAME(0, HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR, HUAN_D.WIDTH_SCREEN(),
                HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)));
        /*binding, must at 「setContentView」after*/
        if (mUnBinder == null) {
            // Binds only once, because the inherited mUnBinder is checked for null first. The
            // views used below are still looked up directly on the inflated layout.
            mUnBinder = ButterKnife.bind(this);
        }
        tv_desc = layout.findViewById(R.id.tv_desc);
        chapterWheelView = layout.findViewById(R.id.chapter_wheel);
        chapterWheelView.setLabel(HUAN_AbStrUtil.l10n("集"));
        List<String> dataList = new ArrayList();
        // Ten entries, 0 to 9. A stored value of 10 or more has no matching item.
        for (int i = 0; i < 10; i++) {
            dataList.add(i + "");
        }
        chapterWheelView.setAdapter(new ArrayWheelAdapter(dataList));
        chapterWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Runs on every wheel change, so the description always names the count that save
                // would store.
                tv_desc.setText("设置播放" + index + "集之后停止播放");
            }
        });
        // Preselects the saved value so that reopening shows the current setting.
        HUAN_Config config = HUAN_Config.createConfig(this);
        int chapterIndex = config.stopPlayChapter;
        chapterWheelView.setCurrentItem(chapterIndex);
        // Reads the count back from the wheel rather than using chapterIndex, so the text matches
        // the position the wheel actually reports.
        tv_desc.setText("设置播放" + chapterWheelView.getCurrentItem() + "集之后停止播放");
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
