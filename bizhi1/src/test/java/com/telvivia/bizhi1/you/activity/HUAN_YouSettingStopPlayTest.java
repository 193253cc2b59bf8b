/*
 * Exercises the stop-after-chapters and stop-after-time settings, reached from the 更多 tab and from
 * the player's setting button. The play helper opens a book, waits for its chapter list, presses a
 * chapter and stores the running music service in the music field, so play must run before
 * anything reads music. Each test ends on the dialog text held in ASKED, or on its absence when
 * both settings are saved as zero.
 */
package com.telvivia.bizhi1.you.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.fragment.HUAN_PubMoreFragment;
import com.telvivia.bizhi1.you.YouCase;
import com.telvivia.bizhi1.you.utils.HUAN_MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.host.Services;

/** Stop after N chapters and after a time, set from 更多 and from the player's setting button. */
public class HUAN_YouSettingStopPlayTest extends YouCase {
    /**
     * The dialog's question; finding it on screen is how the tests know a stop has fired.
     */
    private static final String ASKED = "您设置的播放时间已到,是否继续播放?";
    /**
     * Null until play has run.
     */
    private HUAN_MusicService music;

    /** Picks on the wheel with this id, then saves. */
    private void save(int wheel, int value) {
        ((NumberPicker) phone.top().findViewById(wheel)).setValue(value);
        phone.step("tap:保存");
    }

    /**
     * chapters must be the book's exact chapter count, since the wait and the scroll both use it;
     * a wrong count never satisfies the wait.
     */
    private HUAN_YouPlayerActivity play(String book, String chapter, int chapters) {
        phone.step("tap:" + book);
        HUAN_YouBookDetailActivity detail = top(HUAN_YouBookDetailActivity.class);
        until(() -> ((BaseQuickAdapter) detail.rv_chapter.getAdapter()).getData().size() == chapters);
        // Scrolling to the last row lays out every row before the chapter is pressed.
        detail.rv_chapter.scrollToPosition(chapters - 1);
        phone.settle(100);
        press(chapter);
        HUAN_YouPlayerActivity player = top(HUAN_YouPlayerActivity.class);
        // The assignment inside the condition keeps music set once the service exists, and the
        // wait ends only when it is also playing.
        until(() -> (music = Services.get(HUAN_MusicService.class)) != null && music.isPlaying());
        return player;
    }

    private static String chapter(HUAN_YouPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.tv_chapter_title)).getText().toString();
    }

    @Test
    public void theSettingScreenHoldsOneListAfterItIsRecreated() {
        // recreate destroys and rebuilds the screen with its saved fragments; the check is that
        // the rebuilt screen does not add a second list next to the restored one.
        ActivityController<HUAN_YouSettingActivity> screen = Robolectric.buildActivity(HUAN_YouSettingActivity.class).setup();
        screen.recreate();
        List<HUAN_PubMoreFragment> lists = new ArrayList<>();
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HUAN_PubMoreFragment) {
                lists.add((HUAN_PubMoreFragment) f);
            }
        }
        // The lists are collected first, so the asserts need nothing from the screen after it is
        // torn down.
        screen.pause().stop().destroy();
        assertEquals(1, lists.size());
        assertTrue(lists.get(0).isYouSetting);
    }

    @Test
    public void afterOneChapterPlaybackStopsAndTheDialogOffersTheNext() {
        launch().step("tap:更多");
        phone.step("tap:开启定集停止");
        HUAN_YouSettingStopPlayChapterActivity stop = top(HUAN_YouSettingStopPlayChapterActivity.class);
        // Before any save, the description reads 0 chapters.
        assertEquals("设置播放0集之后停止播放", ((TextView) stop.findViewById(R.id.tv_desc)).getText().toString());
        save(R.id.chapter_wheel, 1);
        phone.step("tap:有声");
        // The 有声 tab now shows the saved limit of one chapter.
        assertTrue(phone.find("播放1集之后停止播放") != null);

        // With a limit of one, 第1集 ends at the dialog and does not advance.
        HUAN_YouPlayerActivity player = play("西游记", "第1集", 3);
        until(() -> phone.find(ASKED) != null);
        assertFalse(music.isPlaying());
        assertEquals("第1集", chapter(player));
        // Confirming moves on to 第2集 and resumes playing.
        press("确定");
        until(() -> "第2集".equals(chapter(player)) && music.isPlaying());
    }

    @Test
    public void savedZeroesAreOffAndPlaybackGoesOn() {
        launch().step("tap:有声");
        HUAN_YouPlayerActivity player = play("西游记", "第1集", 3);
        press("tv_start");
        press("tv_setting");
        phone.step("tap:开启定时停止");
        // Zero minutes and zero chapters are both saved; the end of the test shows that zero means
        // off, because playback reaches 第2集 with no dialog.
        save(R.id.minute, 0);
        phone.step("tap:开启定集停止");
        save(R.id.chapter_wheel, 0);
        phone.step("back");
        top(HUAN_YouPlayerActivity.class);

        press("tv_start");
        until(() -> "第2集".equals(chapter(player)) && music.isPlaying());
        assertNull(phone.find(ASKED));
    }

    @Test
    public void afterTheSetTimePlaybackPausesAndTheDialogResumesIt() {
        launch().step("tap:有声");
        phone.step("tap:category_text");
        phone.step("tap:评书");
        // 童林传 is a 评书 book with four chapters; the last one is played, and after resuming it is
        // still the chapter shown.
        HUAN_YouPlayerActivity player = play("童林传", "第4集", 4);
        press("tv_setting");
        phone.step("tap:开启定时停止");
        // One minute: the wait below is given 90 and the elapsed check needs over 55000 ms, so the
        // timer runs on the real clock.
        save(R.id.minute, 1);
        phone.step("back");
        top(HUAN_YouPlayerActivity.class);
        long start = System.currentTimeMillis();

        until(() -> phone.find(ASKED) != null, 90);
        assertTrue(System.currentTimeMillis() - start > 55000);
        assertFalse(music.isPlaying());
        // Tapping 确定 resumes at once, on the same chapter.
        phone.step("tap:确定");
        assertTrue(music.isPlaying());
        assertEquals("第4集", chapter(player));
    }
}
