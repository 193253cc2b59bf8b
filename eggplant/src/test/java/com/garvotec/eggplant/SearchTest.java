package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvotec.eggplant.activity.ComicThemeActivity;
import com.garvotec.eggplant.activity.Search2Activity;
import com.garvotec.eggplant.activity.SearchActivity;
import com.garvotec.eggplant.adapter.ComicListAdapter;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.google.android.flexbox.FlexboxLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends StandInTest {

    /** MainActivity's menu entry (search or all), once the hot tags are shown. */
    private SearchActivity openSearch(int entry) {
        // clickMenuItem goes through the activity's menu handling; the launch of SearchActivity
        // that it causes is then picked up and built by startedActivity.
        shadowOf(startMain()).clickMenuItem(entry);
        SearchActivity search = startedActivity(SearchActivity.class);
        FlexboxLayout tags = search.findViewById(R.id.flexBox);
        // The hot tags come from a request answered on another thread, so the box stays empty
        // until waitUntil has idled the main looper long enough.
        waitUntil(() -> tags.getChildCount() > 0);
        return search;
    }

    /** Types the term and presses the keyboard's search key; waits for the answer. */
    private static void search(SearchActivity search, String term) {
        EditText box = search.findViewById(R.id.etSearch);
        box.setText(term);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search is expected to show a dialog while it loads, and the answer counts as bound
        // once the latest dialog is hidden.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's data rather than its rows, so items scrolled out of view count too.
        for (WorkEntity work : ((ComicListAdapter) list.getAdapter()).getData()) {
            titles.add(work.getTitle());
        }
        return titles;
    }

    private static List<String> history(SearchActivity search) {
        List<String> terms = new ArrayList<>();
        // Only rows laid out now are read, in child order.
        for (View row : rows((RecyclerView) search.findViewById(R.id.recyclerHistory))) {
            terms.add(text(row, R.id.value));
        }
        return terms;
    }

    private static int visibility(SearchActivity search, int id) {
        return search.findViewById(id).getVisibility();
    }

    @Test
    public void searchFromMainShowsHotTagsAndTheComicsFound() {
        SearchActivity search = openSearch(R.id.action_search);
        FlexboxLayout tags = search.findViewById(R.id.flexBox);
        // the most read comics
        assertEquals(6, tags.getChildCount());
        assertEquals("番茄恋曲", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(1).performClick();
        assertEquals(4, startedActivity(ComicThemeActivity.class).getIntent().getIntExtra("work_id", 0));

        search(search, "茄");
        assertEquals(View.GONE, visibility(search, R.id.layoutNoSearch));
        assertEquals(View.GONE, visibility(search, R.id.noSearchResult));
        // the comics come first on a comic search
        assertEquals(R.id.layoutComicTitle, ((LinearLayout) search.findViewById(R.id.layoutSearchResultList)).getChildAt(0).getId());
        RecyclerView comics = search.findViewById(R.id.recyclerComic);
        assertEquals(List.of("番茄恋曲", "茄子大冒险", "茄盒侦探"), titles(comics));
        // Clicking the row itself, not a button in it, opens the comic, here id 1 for the second
        // row.
        rows(comics).get(1).performClick();
        assertEquals(1, startedActivity(ComicThemeActivity.class).getIntent().getIntExtra("work_id", 0));
    }

    @Test
    public void allSearchPutsTheComicsLast() {
        LinearLayout results = openSearch(R.id.action_search_all).findViewById(R.id.layoutSearchResultList);
        // This order is checked right after the screen opens, before any search, so the all entry
        // arranges the result views at start: the no-result view, then the comic title, then the
        // list.
        assertEquals(R.id.noSearchResult, results.getChildAt(0).getId());
        assertEquals(R.id.layoutComicTitle, results.getChildAt(1).getId());
        assertEquals(R.id.recyclerComic, results.getChildAt(2).getId());
    }

    @Test
    public void historyKeepsEachTermOnceNewestFirstAndDeletes() {
        SearchActivity search = openSearch(R.id.action_search);
        search(search, "番茄");
        search(search, "茄");
        search(search, "辣椒");
        // The four searches build the history as [番茄], then [茄, 番茄], then [辣椒, 茄, 番茄], and finally
        // [茄, 辣椒, 番茄]: a repeated term moves to the front and is not added twice.
        search(search, "茄");
        // the clear button empties the box and brings the history back
        search.findViewById(R.id.clearSearch).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.etSearch)).getText().toString());
        assertEquals(View.VISIBLE, visibility(search, R.id.layoutNoSearch));
        assertEquals(View.GONE, visibility(search, R.id.layoutSearchResultList));
        assertEquals(View.VISIBLE, visibility(search, R.id.fl_history));
        // a term that ends with another stays whole
        assertEquals(List.of("茄", "辣椒", "番茄"), history(search));

        rows((RecyclerView) search.findViewById(R.id.recyclerHistory)).get(0).findViewById(R.id.del).performClick();
        assertEquals(List.of("辣椒", "番茄"), history(search));
        // kept: the next search screen reads the same
        assertEquals(List.of("辣椒", "番茄"), history(Robolectric.buildActivity(SearchActivity.class).setup().get()));

        // Clearing all hides the history frame here and also on a newly built search screen, so
        // the terms are gone from storage and not only from this screen.
        search.findViewById(R.id.delAll).performClick();
        assertEquals(View.GONE, visibility(search, R.id.fl_history));
        assertEquals(View.GONE, visibility(Robolectric.buildActivity(SearchActivity.class).setup().get(), R.id.fl_history));
    }

    @Test
    public void anEmptySearchHintsAndAnUnknownTermShowsTheNoResultView() {
        SearchActivity search = openSearch(R.id.action_search);
        EditText box = search.findViewById(R.id.etSearch);
        // A term of spaces only counts as empty and gets the hint toast. It is sent by hand rather
        // than through search, whose wait expects a loading dialog.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入漫画名或作者", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(search, R.id.layoutSearchResultList));
        assertEquals(View.GONE, visibility(search, R.id.fl_history));

        search(search, "西瓜");
        assertEquals(View.VISIBLE, visibility(search, R.id.noSearchResult));
        assertEquals(View.GONE, visibility(search, R.id.layoutComicTitle));
        assertEquals(View.GONE, visibility(search, R.id.recyclerComic));
        // a search that finds comics shows them again
        search(search, "土豆");
        assertEquals(View.GONE, visibility(search, R.id.noSearchResult));
        assertEquals(View.VISIBLE, visibility(search, R.id.recyclerComic));
        assertEquals(List.of("土豆笑传", "番茄与土豆"), titles(search.findViewById(R.id.recyclerComic)));
    }

    @Test
    public void morePagesThroughAllTheComicsFound() {
        SearchActivity search = openSearch(R.id.action_search);
        search(search, "茄");
        // More opens Search2Activity with the term, which it shows as its title and then pages
        // through.
        search.findViewById(R.id.btnMoreComic).performClick();
        Search2Activity more = startedActivity(Search2Activity.class);
        assertEquals("茄", more.getTitle().toString());
        RecyclerView list = more.findViewById(R.id.recycler);
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        // rows is called for its idling, so the first page is laid out before the list is
        // scrolled.
        rows(list);
        // Scrolling far past the content reaches the end of the list, and the second page then
        // takes the count from 6 to 7.
        list.scrollBy(0, 10000);
        waitUntil(() -> list.getAdapter().getItemCount() == 7);
        assertEquals(List.of("番茄恋曲", "茄子大冒险", "茄盒侦探", "茄子料理王", "茄子日记", "烤茄子", "番茄与土豆"), titles(list));
        // past the last page nothing more comes
        SwipeRefreshLayout refresh = more.findViewById(R.id.refresh);
        rows(list);
        list.scrollBy(0, 10000);
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(7, list.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }
}
