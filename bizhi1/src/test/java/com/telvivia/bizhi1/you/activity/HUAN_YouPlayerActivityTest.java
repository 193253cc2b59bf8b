/*
 * Plays 西游记 from the launcher through the detail screen into the player, then checks the player
 * and the music service together. It covers playback, pause, progress, the notification,
 * auto-advance, the chapter and seek bounds, the speed cycle, volume, bookmarks, the auto-play
 * setting, and media-button and headset broadcasts with their settings. Each test starts with
 * play(), which sets player and music for the helpers.
 */
package com.telvivia.bizhi1.you.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.utils.HUAN_BookMark;
import com.telvivia.bizhi1.pub.utils.HUAN_Config;
import com.telvivia.bizhi1.you.YouCase;
import com.telvivia.bizhi1.you.utils.HUAN_MusicService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.host.Services;

public class HUAN_YouPlayerActivityTest extends YouCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private HUAN_YouPlayerActivity player;
    private HUAN_MusicService music;

    /** From the launcher to 西游记's first chapter playing. */
    private void play() {
        launch().step("tap:有声");
        phone.step("tap:西游记");
        HUAN_YouBookDetailActivity detail = top(HUAN_YouBookDetailActivity.class);
        until(() -> ((BaseQuickAdapter) detail.rv_chapter.getAdapter()).getData().size() == 3);
        press("第1集");
        player = top(HUAN_YouPlayerActivity.class);
        // The assignment inside the wait keeps the latest service in music; it stays null until
        // the service is registered.
        until(() -> (music = Services.get(HUAN_MusicService.class)) != null && music.isPlaying());
    }

    private String shown(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** The switch in the settings row with this title, as the settings screen shows it. */
    private Switch settingSwitch(String title) {
        // The title's TextView and its Switch share a parent row; the first Switch child is
        // returned, and a row without one fails the test.
        ViewGroup row = (ViewGroup) phone.find(title).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Switch) {
                return (Switch) row.getChildAt(i);
            }
        }
        throw new AssertionError("no switch in " + title);
    }

    @Test
    public void theChapterPlaysPausesShowsItsProgressAndNotificationAndTheNextFollows() {
        play();
        assertEquals("第1集", shown(R.id.tv_chapter_title));
        assertTrue(HUAN_F.getStr(HUAN_F.read("FILE_ChapterArr_a01/FILE_Chapter_c1_Dic.json"), "chapterSrcArr").contains("/you/audio/a01/c1.mp3"));
        // The foreground notification's title joins book and chapter with two spaces.
        String title = shadowOf(music).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
        assertTrue(title, title.contains("西游记  第1集"));

        press("tv_start");
        assertFalse(music.isPlaying());
        press("tv_start");
        assertTrue(music.isPlaying());

        // A total of 00:01 means the served clip lasts about a second and soon ends: the book is
        // then listed first in the read history, and chapter 2 starts by itself.
        until(() -> "00:01".equals(shown(R.id.tv_total_progress)));
        until(() -> "a01".equals(HUAN_F.getStr(HUAN_F.getMap(HUAN_F.getList(HUAN_F.read("FILE_XIAO_readedArrDic.json"), "bookArr"), 0), "ID")));
        until(() -> "第2集".equals(shown(R.id.tv_chapter_title)) && music.isPlaying());
        assertTrue(HUAN_F.getStr(HUAN_F.read("FILE_ChapterArr_a01/FILE_Chapter_c2_Dic.json"), "chapterSrcArr").contains("/you/audio/a01/c2.mp3"));
    }

    @Test
    public void theControlsKeepToTheirBoundsAndTheSpeedGoesRound() {
        play();
        // On the first chapter, previous only toasts 第一章 and stays where it is.
        press("tv_pre");
        assertEquals("第一章", ShadowToast.getTextOfLatestToast());
        assertEquals("第1集", shown(R.id.tv_chapter_title));

        phone.settle(200);
        press("tv_rewind");
        // After about 200 ms of play, rewinding lands under 100 ms, back near the start.
        assertTrue(music.getCurrentPosition() < 100);
        // From the normal speed of 1, each press steps to 1.5, 2, 0.5 and back to 1.
        float[] ring = {1.5f, 2f, 0.5f, 1f};
        for (float speed : ring) {
            press("tv_speed");
            assertEquals(speed, music.getSpeed(), 0f);
        }
        // Fast-forwarding runs past the end of the short clip, which moves on to chapter 2.
        press("tv_fastforward");
        until(() -> "第2集".equals(shown(R.id.tv_chapter_title)));

        press("tv_next");
        until(() -> "第3集".equals(shown(R.id.tv_chapter_title)));
        // Cleared so that the toast read next comes from this press.
        ShadowToast.reset();
        press("tv_next");
        assertEquals("最后一章", ShadowToast.getTextOfLatestToast());
        assertEquals("第3集", shown(R.id.tv_chapter_title));

        SeekBar progress = player.findViewById(R.id.sb_progress);
        // A maximum above 1000 shows the duration has loaded, so the drag has a range to map onto.
        until(() -> progress.getMax() > 1000);
        long t = SystemClock.uptimeMillis();
        float y = progress.getHeight() / 2f;
        // A drag from a quarter to three quarters of the width must leave progress past half, and
        // the service must then sit within 100 of it.
        progress.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, progress.getWidth() / 4f, y, 0));
        progress.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, progress.getWidth() * 3 / 4f, y, 0));
        progress.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, progress.getWidth() * 3 / 4f, y, 0));
        int dragged = progress.getProgress();
        assertTrue(dragged > progress.getMax() / 2);
        phone.settle(20);
        assertEquals(dragged, music.getCurrentPosition(), 100);

        press("tv_volume");
        assertEquals(View.VISIBLE, player.findViewById(R.id.sb_container).getVisibility());
        ((SeekBar) player.findViewById(R.id.sb_volume)).setProgress(3);
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aBookmarkIsKeptPerChapterAndTheBookListedOnce() {
        play();
        press("tv_bookmark");
        // A second press on the same chapter still toasts the added message, yet the stored marks
        // below show just one per chapter.
        press("tv_bookmark");
        assertEquals("已添加至我的书签", ShadowToast.getTextOfLatestToast());
        press("tv_next");
        until(() -> "第2集".equals(shown(R.id.tv_chapter_title)));
        press("tv_bookmark");

        // The book is listed once in the bookmark file, without its parts; its marks sit in the
        // bookMark preferences under the title, newest first: c2, then c1.
        List books = HUAN_F.getList(HUAN_F.read("FILE_XIAO_markArrDic.json"), "bookArr");
        assertEquals(1, books.size());
        assertEquals("a01", HUAN_F.getStr(books.get(0), "ID"));
        assertFalse(((Map) books.get(0)).containsKey("partArr"));
        List<HUAN_BookMark> marks = new Gson().fromJson(app.getSharedPreferences("bookMark", Context.MODE_PRIVATE).getString("西游记", null),
                new TypeToken<List<HUAN_BookMark>>() {}.getType());
        assertEquals(2, marks.size());
        assertEquals("c2", marks.get(0).getChapterID());
        assertEquals("c1", marks.get(1).getChapterID());
    }

    @Test
    public void withAutoPlayOffAFinishedChapterStays() {
        play();
        press("tv_start");
        press("tv_setting");
        top(HUAN_YouSettingActivity.class);
        until(() -> phone.find("自动连续播放") != null);
        // Turning the switch off stores false for auto-play in HUAN_Config.
        settingSwitch("自动连续播放").performClick();
        assertFalse(HUAN_Config.createConfig(app).getAutoPlayChapter());
        phone.step("back");

        top(HUAN_YouPlayerActivity.class);
        press("tv_start");
        until(() -> !music.isPlaying());
        // After the clip ends, 1.5 s more shows it neither restarts nor moves on.
        phone.settle(1500);
        assertFalse(music.isPlaying());
        assertEquals("第1集", shown(R.id.tv_chapter_title));
    }

    @Test
    public void mediaButtonsAndUnpluggingFollowTheirSettings() {
        play();
        Intent next = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        // A headset broadcast whose state is 0 is an unplug.
        Intent unplugged = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
        app.sendBroadcast(next);
        until(() -> "第2集".equals(shown(R.id.tv_chapter_title)) && music.isPlaying());
        app.sendBroadcast(unplugged);
        // With the default settings, media-next advances and unplugging pauses with the 耳机未连接
        // toast.
        until(() -> !music.isPlaying());
        assertEquals("耳机未连接", ShadowToast.getTextOfLatestToast());

        // With both settings off, the same broadcasts change nothing: playback goes on at chapter
        // 2.
        HUAN_Config.createConfig(app).setAllowRemoteControl(false);
        HUAN_Config.createConfig(app).setStopPlayOnHeadsetPullOut(false);
        press("tv_start");
        app.sendBroadcast(next);
        app.sendBroadcast(unplugged);
        phone.settle(200);
        assertTrue(music.isPlaying());
        assertEquals("第2集", shown(R.id.tv_chapter_title));
    }
}
