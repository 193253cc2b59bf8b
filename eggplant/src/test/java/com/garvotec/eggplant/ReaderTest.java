/*
 * Tests ComicReadActivity. A readable chapter loads its pages and is written to SQLHelper's
 * history. An unbought paid chapter is refused and not recorded. An unreachable server is reported
 * with a toast. read opens the reader as the app does and returns once the chapter's answer has
 * either filled the pages or shown the locked text.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvotec.eggplant.activity.ComicReadActivity;
import com.garvotec.eggplant.activity.MainActivity;
import com.garvotec.eggplant.helper.SQLHelper;
import com.garvotec.eggplant.model.entity.WorkEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ReaderTest extends StandInTest {

    /** Opens the reader as the app does and waits for the chapter's answer. */
    static ComicReadActivity read(StandInTest test, MainActivity from, int workId, int chapterId) {
        ComicReadActivity.start(from, workId, chapterId);
        ComicReadActivity reader = test.startedActivity(ComicReadActivity.class);
        RecyclerView pages = reader.findViewById(R.id.recycler);
        // Waits for either outcome, since a refused chapter leaves the page list empty.
        waitUntil(() -> pages.getAdapter().getItemCount() > 0 || reader.findViewById(R.id.tvLocked).getVisibility() == View.VISIBLE);
        return reader;
    }

    @Test
    public void readerShowsThePagesAndRecordsHistory() {
        ComicReadActivity reader = read(this, startMain(), 1, 102);
        // The reader's title is the chapter's subtitle.
        assertEquals("第2话 大雨", reader.getTitle().toString());
        RecyclerView pages = reader.findViewById(R.id.recycler);
        assertEquals(2, pages.getAdapter().getItemCount());
        // the page images come from the stand-in through Glide
        ImageView first = rows(pages).get(0).findViewById(R.id.imgPage);
        waitUntil(() -> first.getDrawable() != null);

        // A single chapter read gives exactly one history entry, holding the work's title, the
        // chapter id and the subtitle.
        List<WorkEntity> history = SQLHelper.getInstance().getHistory();
        assertEquals(1, history.size());
        assertEquals("茄子大冒险", history.get(0).getTitle());
        assertEquals(102, history.get(0).getChapter_id());
        assertEquals("第2话 大雨", history.get(0).getSubTitle());
    }

    @Test
    public void paidChapterNotBoughtIsRefused() {
        ComicReadActivity reader = read(this, startMain(), 1, 103);
        // Chapter 103 is paid; the same reason must show both as the locked text and as the toast.
        String reason = "本话为付费章节，购买后才能阅读";
        assertEquals(reason, ((TextView) reader.findViewById(R.id.tvLocked)).getText().toString());
        assertEquals(reason, ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) reader.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // A refused chapter writes nothing to the history.
        assertTrue(SQLHelper.getInstance().getHistory().isEmpty());
    }

    @Test
    public void anUnreachableServerIsToastedAndTheSpinnerGoes() {
        // With the HTTP proxy port set to 1, the test expects the request to fail, as if the
        // server could not be reached.
        System.setProperty("http.proxyPort", "1");
        ComicReadActivity reader = read(this, startMain(), 1, 101);
        assertEquals("网络错误，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The failure must close the latest dialog and leave the history empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SQLHelper.getInstance().getHistory().isEmpty());
    }
}
