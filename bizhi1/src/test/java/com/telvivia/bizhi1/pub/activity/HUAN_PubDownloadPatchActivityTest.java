/*
 * Builds HUAN_PubDownloadPatchActivity directly with Robolectric and passes the book ID as the
 * "ID" extra. The book and its finished chapters come from JSON written through HUAN_F under that
 * ID before setup. rows and tapRow first idle the main looper for 100 ms so the RecyclerView has
 * bound its rows before they are read or clicked. The first test walks the selection buttons in a
 * fixed order, where each step depends on the checks left by the one before. The last two tests
 * check that progress reloads happen on the main looper and that downloadProgressTimer is cleared
 * when the chapter screens are destroyed.
 */
package com.telvivia.bizhi1.pub.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.fragment.HUAN_PubMineFragmentTest;
import com.telvivia.bizhi1.you.utils.HUAN_YouDownloadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The batch download screen's selection: 连选, 反选 and 全选 leave out chapters already downloaded; 反序 keeps the checks. */
@RunWith(RobolectricTestRunner.class)
public class HUAN_PubDownloadPatchActivityTest {

    /** The chapter titles in the order shown, with "+" after a checked one. */
    static List<String> rows(HUAN_PubDownloadPatchActivity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < screen.rv_chapter.getChildCount(); i++) {
            View row = screen.rv_chapter.getChildAt(i);
            ImageView box = row.findViewById(R.id.iv_checkbox);
            // Both tests are needed: a row counts as checked only when its box is visible and
            // drawn from xiao_checked, so a visible box with another drawable reads as unchecked.
            boolean checked = box.getVisibility() == View.VISIBLE
                    && shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.xiao_checked;
            rows.add(((TextView) row.findViewById(R.id.huan2_tv_title)).getText() + (checked ? "+" : ""));
        }
        return rows;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that has not been laid out, so
     * only rows already on screen can be tapped.
     */
    static void tapRow(HUAN_PubDownloadPatchActivity screen, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen.rv_chapter.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void selectionRulesSkipDownloadedChapters() {
        HUAN_PubMineFragmentTest.freshInstall();
        List<Map> chapters = new ArrayList<>();
        // Five chapters, c1 to c5 titled 第1集 to 第5集, in a single part; c2 is marked finished
        // below, which makes 第2集 the downloaded chapter every selection must skip.
        for (int i = 1; i <= 5; i++) {
            Map chapter = new HashMap();
            chapter.put("chapterID", "c" + i);
            chapter.put("chapterTitle", "第" + i + "集");
            chapters.add(chapter);
        }
        Map book = new HashMap();
        book.put("ID", "s01");
        book.put("title", "书");
        book.put("partArr", List.of(Map.of("chapterArr", chapters)));
        HUAN_F.write("FILE_s01_bookDic.json", book);
        HUAN_F.write("FILE_s01_finishedDic.json", Map.of("c2", 1));
        HUAN_PubDownloadPatchActivity screen = Robolectric.buildActivity(HUAN_PubDownloadPatchActivity.class,
                new Intent().putExtra("ID", "s01")).setup().get();

        // Tapping rows 0 and 3 checks 第1集 and 第4集; 连选 then fills the span between them but skips
        // the downloaded 第2集, leaving 1, 3 and 4 checked.
        tapRow(screen, 0);
        tapRow(screen, 3);
        screen.btn_select_sequence.performClick();
        assertEquals(List.of("第1集+", "第2集", "第3集+", "第4集+", "第5集"), rows(screen));
        // 反选 flips every selectable row: 1, 3 and 4 go off and 5 comes on, while 第2集 stays
        // unchecked.
        screen.btn_deselect.performClick();
        assertEquals(List.of("第1集", "第2集", "第3集", "第4集", "第5集+"), rows(screen));
        // With a single check there is no span to fill, and 连选 shows a dialog titled 温馨提示 instead.
        screen.btn_select_sequence.performClick();
        assertEquals("温馨提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // 全选 checks every row except the downloaded 第2集.
        screen.btn_select_all.performClick();
        assertEquals(List.of("第1集+", "第2集", "第3集+", "第4集+", "第5集+"), rows(screen));
        // 反序 reverses the order, and each check moves with its chapter rather than staying at its
        // position.
        screen.btn_revert.performClick();
        assertEquals(List.of("第5集+", "第4集+", "第3集+", "第2集", "第1集+"), rows(screen));
        // The queued entry lists the checked IDs in chapter order c1, c3, c4, c5, even though the
        // screen shows them reversed.
        screen.btn_download_selected.performClick();
        Map queued = HUAN_F.getMap(HUAN_YouDownloadRequest.shared().willLoadBookMArr, 0);
        assertEquals(List.of("c1", "c3", "c4", "c5"), queued.get(HUAN_D.KEY_CHECKED_CHAPTER));
    }

    /** A book s02 with one chapter c1, as a detail screen saves it. */
    static void oneChapterBook() {
        HUAN_PubMineFragmentTest.freshInstall();
        Map book = new HashMap();
        book.put("ID", "s02");
        book.put("title", "书");
        book.put("partArr", List.of(Map.of("chapterArr", List.of(Map.of("chapterID", "c1", "chapterTitle", "第1集")))));
        HUAN_F.write("FILE_s02_bookDic.json", book);
    }

    @Test
    public void progressIsReloadedOnTheMainThreadThatReadsTheChecks() throws InterruptedException {
        oneChapterBook();
        ActivityController<HUAN_PubDownloadPatchActivity> screen = Robolectric.buildActivity(HUAN_PubDownloadPatchActivity.class,
                new Intent().putExtra("ID", "s02")).setup();
        // Holds the activity's own finishedMDic instance, so changes the activity makes to it
        // later can be seen here.
        Map finished = ReflectionHelpers.getField(screen.get(), "finishedMDic");
        // Written after setup, so c1 can appear in the map only through a later reload.
        HUAN_F.write("FILE_s02_finishedDic.json", Map.of("c1", 1));
        // After 1.5 s of real time any timer tick has run, yet the map must still be empty; only
        // idling the main looper runs the posted reload and fills it with c1 -> 1.0.
        Thread.sleep(1500);
        assertEquals("the timer thread left the map alone", Map.of(), finished);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("c1", 1.0), finished);
        // Destroys the activity so its timer does not keep running into later tests.
        screen.pause().stop().destroy();
    }

    @Test
    public void theChapterScreensTimersStopWhenTheyAreDestroyedWithoutFinish() {
        oneChapterBook();
        HUAN_F.write("FILE_s02_finishedDic.json", Map.of("c1", 1));
        List<String> running = new ArrayList<>();
        for (Class<? extends Activity> type : List.of(HUAN_PubDownloadPatchActivity.class, HUAN_PubDownloadingActivity.class,
                HUAN_PubDeletePatchActivity.class)) {
            // Each screen is paused, stopped and destroyed without finish(); any whose
            // downloadProgressTimer is still set is named in the list, so one assertion reports
            // all three.
            Activity screen = Robolectric.buildActivity(type, new Intent().putExtra("ID", "s02")).setup().pause().stop().destroy().get();
            if (ReflectionHelpers.getField(screen, "downloadProgressTimer") != null) {
                running.add(type.getSimpleName());
            }
        }
        assertEquals(List.of(), running);
    }
}
