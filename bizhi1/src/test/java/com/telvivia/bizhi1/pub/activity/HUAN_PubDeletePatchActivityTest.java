/*
 * Drives the app through a Phone from the tab screen to the downloaded-book screen of 西游记, then
 * removes chapters and checks both the chapter list on screen and the two stored maps that
 * finished and downloadedBooks read back. downloadedBook does the shared setup. It queues the
 * whole book with 全部下载 and waits until the queue is empty and three chapters are recorded. Then it
 * opens the book from 下载完成. rows reads the adapter's data rather than drawn views, so the
 * assertions do not depend on layout. Each test starts from freshInstall, so files left by an
 * earlier test cannot change the counts.
 */
package com.telvivia.bizhi1.pub.activity;

import static com.telvivia.bizhi1.pub.fragment.HUAN_PubMineFragmentTest.tapBook;
import static com.telvivia.bizhi1.pub.fragment.HUAN_PubMineFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_F;
import com.telvivia.bizhi1.StandIn;
import com.telvivia.bizhi1.pub.fragment.HUAN_PubMineFragmentTest;
import com.telvivia.bizhi1.you.activity.HUAN_YouBookDetailActivity;
import com.telvivia.bizhi1.you.utils.HUAN_YouDownloadRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.host.Phone;
import standin.host.Services;

/** Deleting downloaded chapters one at a time and as a batch on the 下载完成 book's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Services.class)
public class HUAN_PubDeletePatchActivityTest extends StandIn {
    @Before
    public void install() {
        HUAN_PubMineFragmentTest.freshInstall();
    }

    /** Downloads all of 西游记 with 全部下载 and opens it from 下载完成. */
    static HUAN_PubDeletePatchActivity downloadedBook(Phone phone) {
        phone.step("tap:有声");
        until(phone, () -> phone.find("西游记") != null);
        phone.step("tap:西游记");
        until(phone, () -> phone.top() instanceof HUAN_YouBookDetailActivity && phone.find("tv_download") != null);
        phone.step("tap:批量下载");
        phone.step("tap:全部下载");
        // Both conditions are awaited: an empty queue alone could be seen before every chapter is
        // recorded, and three finished entries is the full 第1集 to 第3集 the later assertions rely
        // on.
        until(phone, () -> HUAN_YouDownloadRequest.shared().willLoadBookMArr.isEmpty() && finished().size() == 3);
        phone.step("back");
        phone.step("back");
        phone.step("tap:我的");
        phone.step("tap:下载完成");
        // Waiting for exactly one title makes row 0 in tapBook this book.
        until(phone, () -> titles(phone, "下载完成").size() == 1);
        tapBook(phone, "下载完成", 0);
        return (HUAN_PubDeletePatchActivity) phone.top();
    }

    /**
     * Keyed by chapter ID; the stored count comes back as a double, so a kept chapter reads as
     * "c1" -> 1.0.
     */
    static Map finished() {
        return HUAN_F.toMap(HUAN_F.read("FILE_a01_finishedDic.json"));
    }

    /**
     * Keyed by book ID; the test expects the "a01" entry to vanish only when its last chapter is
     * gone.
     */
    static Map downloadedBooks() {
        return HUAN_F.toMap(HUAN_F.read("FILE_finishArrDic.json"));
    }

    static List<String> rows(HUAN_PubDeletePatchActivity screen) {
        List<String> rows = new ArrayList<>();
        for (Object chapter : ((BaseQuickAdapter) screen.rv_chapter.getAdapter()).getData()) {
            rows.add(HUAN_F.getStr(chapter, "chapterTitle"));
        }
        return rows;
    }

    @Test
    public void chaptersDeletedOneByOneLeaveTheBookListedUntilTheLast() {
        Phone phone = new Phone(HUAN_TabActivity.class);
        HUAN_PubDeletePatchActivity screen = downloadedBook(phone);
        // The first 已下载 tap removes the top row, 第1集 (c1): the list becomes 第2集, 第3集, and the
        // book's stored title text drops 第1集 but keeps 第2集.
        phone.step("tap:已下载");
        assertEquals(List.of("第2集", "第3集"), rows(screen));
        assertFalse(finished().containsKey("c1"));
        String titlesShown = HUAN_F.getStr(HUAN_F.getMap(downloadedBooks(), "a01"), "kXiaoDownloadedChapterTitles");
        assertTrue(titlesShown, titlesShown.contains("第2集") && !titlesShown.contains("第1集"));

        // Two more taps empty the list, and only then is a01 removed, so the book stays listed
        // while any chapter remains.
        phone.step("tap:已下载");
        phone.step("tap:已下载");
        assertEquals(List.of(), rows(screen));
        assertFalse(downloadedBooks().containsKey("a01"));
    }

    @Test
    public void aBatchDeletesTheCheckedChaptersAndTheBookWithTheLast() {
        Phone phone = new Phone(HUAN_TabActivity.class);
        HUAN_PubDeletePatchActivity screen = downloadedBook(phone);
        // The batch toolbar starts hidden, and 批量删除 shows it.
        assertEquals(View.GONE, screen.ll_toolbar.getVisibility());
        phone.step("tap:批量删除");
        assertEquals(View.VISIBLE, screen.ll_toolbar.getVisibility());
        // Checking 第1集 and then 反选 leaves 第2集 and 第3集 checked, so 确认删除 keeps only 第1集, shrinks
        // finished to c1 and hides the toolbar again.
        phone.step("tap:第1集");
        phone.step("tap:反选");
        phone.step("tap:确认删除");
        assertEquals(List.of("第1集"), rows(screen));
        assertEquals(Map.of("c1", 1.0), finished());
        assertEquals(View.GONE, screen.ll_toolbar.getVisibility());

        // The second batch checks everything with 全选; deleting the last chapter drops a01, and
        // after going back the test waits for 下载完成 to list nothing.
        phone.step("tap:批量删除");
        phone.step("tap:全选");
        phone.step("tap:删除选中章节");
        assertEquals(List.of(), rows(screen));
        assertFalse(downloadedBooks().containsKey("a01"));
        phone.step("back");
        until(phone, () -> titles(phone, "下载完成").isEmpty());
    }
}
