/*
 * Tests chapter downloads of 西游记 (ID a01): one chapter from the detail screen, all chapters from
 * the batch screen, the 正在下载 queue on a stalled network, stopping while a chapter is asked for,
 * and playing a downloaded chapter with the server stopped. Each test starts from freshInstall and
 * opens the book through openBook. Progress is read in two places: the book's finished file, where
 * an entry of 1 marks a chapter as downloaded, and the shared request's willLoadBookMArr, which
 * empties when the queue is done.
 */
package com.telvivia.bizhi1.you.utils;

import static com.telvivia.bizhi1.pub.fragment.HUAN_PubMineFragmentTest.tapBook;
import static com.telvivia.bizhi1.pub.fragment.HUAN_PubMineFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;
import com.telvivia.bizhi1.StandIn;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PubDeletePatchActivity;
import com.telvivia.bizhi1.pub.activity.HUAN_PubDownloadPatchActivity;
import com.telvivia.bizhi1.pub.activity.HUAN_PubDownloadingActivity;
import com.telvivia.bizhi1.pub.activity.HUAN_TabActivity;
import com.telvivia.bizhi1.pub.fragment.HUAN_PubMineFragmentTest;
import com.telvivia.bizhi1.you.activity.HUAN_YouBookDetailActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.host.Phone;
import standin.host.Services;

/** Chapter downloads: from the detail list and the batch screen, their progress, stopping one, and playing one offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Services.class)
public class HUAN_YouDownloadRequestTest extends StandIn {
    @Before
    public void install() {
        // A fresh install for each test keeps files from earlier tests from counting as finished
        // chapters.
        HUAN_PubMineFragmentTest.freshInstall();
    }

    /**
     * Reads FILE_<bookID>_finishedDic.json as a map from chapter ID to status.
     */
    static Map finished(String bookID) {
        return HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_finishedDic.json", bookID)));
    }

    /** Opens 西游记 from the 有声 tab. */
    static void openBook(Phone phone) {
        phone.step("tap:有声");
        // The list arrives over the network, so the title is polled before it is tapped.
        until(phone, () -> phone.find("西游记") != null);
        phone.step("tap:西游记");
        // Waits for both the detail screen and its download control, which the callers tap next.
        until(phone, () -> phone.top() instanceof HUAN_YouBookDetailActivity && phone.find("tv_download") != null);
    }

    @Test
    public void chaptersDownloadOneByOneAndAsABatchThenPlayFromTheirFilesOffline() {
        Phone phone = new Phone(HUAN_TabActivity.class);
        openBook(phone);
        phone.step("tap:tv_download");
        // One tap downloads the first chapter, c1; it is done when its entry is 1 and 已下载 shows.
        until(phone, () -> HUAN_F.getInt(finished("a01"), "c1") == 1 && phone.find("已下载") != null);

        phone.step("tap:批量下载");
        assertTrue(phone.top() instanceof HUAN_PubDownloadPatchActivity);
        phone.step("tap:全部下载");
        // c2 and c3 are checked as well, so a queue that empties without finishing does not pass.
        until(phone, () -> HUAN_YouDownloadRequest.shared().willLoadBookMArr.isEmpty()
                && HUAN_F.getInt(finished("a01"), "c2") == 1 && HUAN_F.getInt(finished("a01"), "c3") == 1);
        phone.step("back");
        phone.step("back");
        phone.step("tap:我的");
        phone.step("tap:下载完成");
        until(phone, () -> titles(phone, "下载完成").equals(List.of("西游记")));

        tapBook(phone, "下载完成", 0);
        assertTrue(phone.top() instanceof HUAN_PubDeletePatchActivity);
        // The server stops before the chapter is played, so playback can only come from the
        // downloaded file.
        server.stop();
        phone.step("tap:第3集");
        assertTrue(phone.top() instanceof HUAN_YouPlayerActivity);
        String file = HUAN_F.getFilePath("FILE_SrcArr_a01/FILE_c3.mp3");
        // The player's data source must be the local path of c3, and a position above 0 shows it
        // is playing.
        until(phone, () -> Services.get(HUAN_MusicService.class).mediaPlayer != null
                && DataSource.toDataSource(file).equals(shadowOf(Services.get(HUAN_MusicService.class).mediaPlayer).getDataSource()));
        until(phone, () -> Services.get(HUAN_MusicService.class).getCurrentPosition() > 0);
    }

    @Test
    public void aBookStoppedWhileItsChapterIsAskedForIsNotDownloaded() throws InterruptedException {
        Phone phone = new Phone(HUAN_TabActivity.class);
        openBook(phone);
        Map book = HUAN_F.toMap(HUAN_F.read("FILE_a01_bookDic.json"));
        // c1 is marked in the stored book map and the download is started directly, not through a
        // screen.
        book.put(HUAN_D.KEY_CHECKED_CHAPTER, new ArrayList<>(List.of("c1")));
        HUAN_YouDownloadRequest.shared().startBook(book);
        // the chapter is asked for at once; its reply waits for the main thread, which the stop holds
        Thread.sleep(2000);
        // Stopping while c1's reply is pending must drop it; the long settle gives a late reply
        // time to arrive and be ignored.
        HUAN_YouDownloadRequest.shared().stopBookWithID("a01");
        phone.settle(5000);
        assertTrue(HUAN_YouDownloadRequest.shared().willLoadBookMArr.isEmpty());
        // Only a status of 1 is ruled out, because the chapter may have no entry at all.
        assertNotEquals(1, HUAN_F.getInt(finished("a01"), "c1"));
    }

    /** The label of the download control in the row of this chapter title. */
    static TextView label(RecyclerView list, String chapterTitle) {
        // Only rows laid out as children are searched, so the chapter must be on screen; null when
        // no row matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (chapterTitle.equals(((TextView) row.findViewById(R.id.huan2_tv_title)).getText().toString())) {
                return row.findViewById(R.id.tv_download);
            }
        }
        return null;
    }

    @Test
    public void 正在下载ShowsTheQueueAndAStoppedChapterIsNotDownloaded() throws IOException {
        Phone phone = new Phone(HUAN_TabActivity.class);
        openBook(phone);
        phone.step("tap:批量下载");
        // Closing this socket at the end of the try ends the requests it was holding.
        try (ServerSocket stalled = new ServerSocket(0)) {
            // The network stalls: requests are taken in and never answered.
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            phone.step("tap:全部下载");
            phone.step("back");
            phone.step("back");
            phone.step("tap:我的");
            phone.step("tap:正在下载");
            until(phone, () -> titles(phone, "正在下载").equals(List.of("西游记")));
            // With nothing answered, every chapter waits, so 等待下载 shows for the book.
            assertTrue(phone.find("等待下载") != null);
            tapBook(phone, "正在下载", 0);
            assertTrue(phone.top() instanceof HUAN_PubDownloadingActivity);
            RecyclerView list = phone.top().findViewById(R.id.rv_chapter);
            for (String title : List.of("第1集", "第2集", "第3集")) {
                assertEquals("等待下载", label(list, title).getText().toString());
            }
            ((View) label(list, "第2集").getParent()).performClick();
            List<String> shown = new ArrayList<>();
            for (Object chapter : ((BaseQuickAdapter) list.getAdapter()).getData()) {
                shown.add(HUAN_F.getStr(chapter, "chapterTitle"));
            }
            assertEquals(List.of("第1集", "第3集"), shown);
            // The proxy is set back to the server before the stalled socket closes, so the
            // chapters after the failed one can download.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        // The stalled request fails: its chapter is given up and the queue goes on.
        until(phone, () -> HUAN_YouDownloadRequest.shared().willLoadBookMArr.isEmpty());
        until(phone, () -> HUAN_F.getInt(finished("a01"), "c3") == 1);
        // c3 comes from the server; c1 was the stalled request and ends at 0, and c2, stopped,
        // never reaches 1.
        assertEquals(0, HUAN_F.getInt(finished("a01"), "c1"));
        assertNotEquals(1, HUAN_F.getInt(finished("a01"), "c2"));
    }
}
