/*
 * Tests the history page, which lists reading records from SQLHelper: its rows with the newest
 * read first and the last chapter read, opening the reader at that chapter, and edit mode with
 * checking, select-all and deleting. historyAfterReading reads four chapters from three comics and
 * returns to the history page's list. Comic 1 is read twice, so it appears once, first, and at its
 * later chapter.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvotec.eggplant.activity.ComicReadActivity;
import com.garvotec.eggplant.activity.MainActivity;
import com.garvotec.eggplant.adapter.HistoryAdapter;
import com.garvotec.eggplant.fragment.HistoryFragment;
import com.garvotec.eggplant.helper.SQLHelper;

import org.junit.Test;

import java.util.List;

public class HistoryTest extends StandInTest {

    /** Reads three comics, the second twice, and comes back to the history page. */
    private RecyclerView historyAfterReading(MainActivity main) {
        // Reading order is comic 1, 2, 3, then comic 1 again at chapter 102. That gives three
        // rows, with comic 1 on top and reading chapter 102.
        ReaderTest.read(this, main, 1, 101);
        ReaderTest.read(this, main, 2, 201);
        ReaderTest.read(this, main, 3, 301);
        ReaderTest.read(this, main, 1, 102);
        returnToMain();
        RecyclerView list = pageList(main, HistoryFragment.class);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    private static boolean checked(View row) {
        // The checkbox with id radio holds each row's checked state in edit mode.
        return ((CheckBox) row.findViewById(R.id.radio)).isChecked();
    }

    @Test
    public void historyListsTheComicsReadNewestFirstAndOpensTheReader() {
        MainActivity main = startMain();
        historyAfterReading(main);
        // the pager drops the history page's view two tabs away; chosen again it shows the list
        for (int tab : new int[]{R.id.rbFollowed, R.id.rbComicComments, R.id.rbArticleComments, R.id.rbHistory}) {
            main.findViewById(tab).performClick();
        }
        RecyclerView list = pageList(main, HistoryFragment.class);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        List<View> rows = rows(list);
        assertEquals("茄子大冒险", text(rows.get(0), R.id.tvTitle));
        // Chapter 102 is 第2话, so the row shows the last chapter read, not the first.
        assertEquals("阅读至：第2话 大雨", text(rows.get(0), R.id.tvReadNum));
        assertEquals("热血", text(rows.get(0), R.id.tvTag));
        assertEquals("土豆笑传", text(rows.get(1), R.id.tvTitle));
        assertEquals("番茄恋曲", text(rows.get(2), R.id.tvTitle));

        rows.get(0).performClick();
        ComicReadActivity reader = startedActivity(ComicReadActivity.class);
        assertEquals(1, reader.getIntent().getIntExtra("work_id", 0));
        // The reader opens at the last chapter read.
        assertEquals(102, reader.getIntent().getIntExtra("chapter_id", 0));
    }

    @Test
    public void editModeChecksSelectsAllAndDeletesTheCheckedRows() {
        MainActivity main = startMain();
        RecyclerView list = historyAfterReading(main);
        View bar = main.findViewById(R.id.layoutEdit);
        TextView selectAll = main.findViewById(R.id.btnSelectAll);

        // a long press enters edit mode with the pressed row checked
        rows(list).get(1).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(checked(rows(list).get(1)));
        // With one row checked, delete is enabled; unchecking it below disables delete again.
        assertTrue(main.findViewById(R.id.btnDelete).isEnabled());
        assertEquals("全选", selectAll.getText().toString());

        // in edit mode a tap toggles a row instead of opening the reader
        rows(list).get(1).performClick();
        assertFalse(checked(rows(list).get(1)));
        assertFalse(main.findViewById(R.id.btnDelete).isEnabled());

        selectAll.performClick();
        // Once every row is checked, the label switches to cancel-select-all, and a second tap
        // unchecks every row.
        assertEquals("取消全选", selectAll.getText().toString());
        assertTrue(checked(rows(list).get(0)) && checked(rows(list).get(2)));
        selectAll.performClick();
        assertFalse(checked(rows(list).get(0)));

        rows(list).get(0).performClick();
        rows(list).get(2).performClick();
        // Rows 0 and 2 are checked, so deleting leaves only the middle comic, 土豆笑传. It also closes
        // edit mode and removes those rows from the database.
        main.findViewById(R.id.btnDelete).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("土豆笑传", text(rows(list).get(0), R.id.tvTitle));
        assertEquals(1, SQLHelper.getInstance().getHistory().size());

        // a long press in edit mode leaves it, with no row left checked
        rows(list).get(0).performLongClick();
        rows(list).get(0).performLongClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(((HistoryAdapter) list.getAdapter()).getData().get(0).isChecked());
    }
}
