/*
 * Tests the search tab: hot keys from the server, searching a key, filtering results by source,
 * paging, the history list, and the cached hot keys when the server is gone. page() polls the
 * search fragment's child fragments for the hot-key page whose category argument matches. search()
 * types a key, presses search and waits for results, and ids() reads each result's ID so orders
 * compare as lists. Hot keys and history are checked both on screen and in the JSON files read
 * back through HUAN_F.read.
 */
package com.telvivia.bizhi1.you.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_TabActivity;
import com.telvivia.bizhi1.pub.fragment.HUAN_PubSearchResultFragment;
import com.telvivia.bizhi1.you.YouCase;
import com.telvivia.bizhi1.you.activity.HUAN_YouBookDetailActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouSearchActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouSearchResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HUAN_YouSearchFragmentTest extends YouCase {

    private HUAN_YouSearchHotkeyFragment page(HUAN_YouSearchFragment search, String category) {
        // The one-element array lets the lambda hand back the page; the last match wins, and the
        // wait ends once one is found.
        HUAN_YouSearchHotkeyFragment[] page = new HUAN_YouSearchHotkeyFragment[1];
        until(() -> {
            for (Fragment f : search.getChildFragmentManager().getFragments()) {
                // getArguments is read on every hot-key page, so each must carry a category
                // argument.
                if (f instanceof HUAN_YouSearchHotkeyFragment && category.equals(f.getArguments().getString("category"))) {
                    page[0] = (HUAN_YouSearchHotkeyFragment) f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private HUAN_YouSearchFragment searchTab() {
        launch().step("tap:搜索");
        return fragment(top(HUAN_TabActivity.class), HUAN_YouSearchFragment.class);
    }

    private static List<String> ids(HUAN_PubSearchResultFragment results) {
        List<String> ids = new ArrayList<>();
        for (Object book : results.adapter.getData()) {
            ids.add(HUAN_F.getStr(book, "ID"));
        }
        return ids;
    }

    private HUAN_PubSearchResultFragment search(String key) {
        phone.step("type:search_text=" + key);
        press("search_iv");
        HUAN_YouSearchResultActivity screen = top(HUAN_YouSearchResultActivity.class);
        // This also checks that the key reached the result screen through its intent extra.
        assertEquals(key, screen.getIntent().getStringExtra(HUAN_YouSearchResultActivity.YOU_SEARCH_KEY));
        HUAN_PubSearchResultFragment results = fragment(screen, HUAN_PubSearchResultFragment.class);
        until(() -> results.adapter != null && results.adapter.getData().size() > 0);
        return results;
    }

    /** Picks an option in the first drop-down (来源), as its list shows them. */
    private void filterBySource(String source) {
        // 全部 ▾ is the label while no source is picked; after a pick it shows that source, as in
        // 二号源 ▾.
        phone.step("tap:全部 ▾");
        phone.step("tap:" + source);
    }

    @Test
    public void aHotKeyIsSearchedTheDropDownFiltersAndAResultOpensItsDetail() {
        HUAN_YouSearchFragment search = searchTab();
        HUAN_YouSearchHotkeyFragment hot = page(search, "热门搜索");
        until(() -> hot.hotKeyArr.size() == 6);
        // The hot keys on screen equal the list saved in FILE_YOU_hotKeyArr.json.
        assertEquals(hot.hotKeyArr, HUAN_F.toList(HUAN_F.read("FILE_YOU_hotKeyArr.json")));

        // Tapping a hot key only fills the search box; search_iv must still be pressed.
        phone.step("tap:吴承恩");
        assertEquals("吴承恩", search.search_text.getText().toString());
        press("search_iv");
        HUAN_PubSearchResultFragment results = fragment(top(HUAN_YouSearchResultActivity.class), HUAN_PubSearchResultFragment.class);
        until(() -> results.adapter != null && ids(results).equals(Arrays.asList("a01", "b01")));
        // The history file is polled because it may be written after the results show.
        until(() -> Collections.singletonList("吴承恩").equals(HUAN_F.toList(HUAN_F.read("FILE_YOU_searchHistoryArr.json"))));

        filterBySource("二号源");
        // Filtering by 二号源 leaves only b01 of the two results.
        until(() -> ids(results).equals(Collections.singletonList("b01")));
        assertTrue(phone.find("二号源 ▾") != null);

        press("tv_server_category");
        Map book = new Gson().fromJson(top(HUAN_YouBookDetailActivity.class).getIntent().getStringExtra("KEY_BOOK"), Map.class);
        assertEquals("b01", book.get("ID"));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndAFilterStartsAgainAtPageOne() {
        searchTab();
        HUAN_PubSearchResultFragment results = search("小说");
        // The first page holds 10 IDs; load more adds 5 to make 15, with b01 to b03 at positions
        // 12 to 14.
        assertEquals(10, ids(results).size());

        ((RecyclerView) results.getView().findViewById(R.id.rv)).scrollBy(0, 100000);
        until(() -> ids(results).size() == 15);
        assertEquals(Arrays.asList("b01", "b02", "b03"), ids(results).subList(12, 15));

        filterBySource("二号源");
        // The filter reloads from page one, so only the three 二号源 books show, not appended to the
        // 15.
        until(() -> ids(results).equals(Arrays.asList("b01", "b02", "b03")));
    }

    @Test
    public void historyKeepsEachKeyOnceNewestFirstAndIsCleared() {
        HUAN_YouSearchFragment search = searchTab();
        // An empty box is not searched: the tab screen stays on top.
        press("search_iv");
        assertTrue(phone.top() instanceof HUAN_TabActivity);

        // 评书 is searched twice, but history keeps each key once with the newest first, so the file
        // ends as 评书, 相声.
        for (String key : new String[] {"评书", "相声", "评书"}) {
            search(key);
            phone.step("back");
            top(HUAN_TabActivity.class);
        }
        until(() -> Arrays.asList("评书", "相声").equals(HUAN_F.toList(HUAN_F.read("FILE_YOU_searchHistoryArr.json"))));

        phone.step("tap:btn_search_history");
        HUAN_YouSearchHotkeyFragment history = page(search, "历史搜索");
        assertEquals(Arrays.asList("评书", "相声"), history.hotKeyArr);
        // Clearing empties the shown list and the file and removes the clear button.
        phone.step("tap:清除历史记录");
        assertTrue(history.hotKeyArr.isEmpty());
        assertTrue(HUAN_F.toList(HUAN_F.read("FILE_YOU_searchHistoryArr.json")).isEmpty());
        assertNull(phone.find("清除历史记录"));
    }

    @Test
    public void theSearchScreenShowsTheCachedHotKeysWithTheServerGone() {
        HUAN_YouSearchHotkeyFragment first = page(searchTab(), "热门搜索");
        until(() -> first.hotKeyArr.size() == 6);
        // The first load has cached six hot keys; with the proxy at port 1, a separate search
        // screen must show that cache.
        System.setProperty("http.proxyPort", "1");

        HUAN_YouSearchActivity screen = open(HUAN_YouSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), HUAN_YouSearchActivity.class));
        HUAN_YouSearchHotkeyFragment hot = page(fragment(screen, HUAN_YouSearchFragment.class), "热门搜索");
        until(() -> hot.hotKeyArr.size() == 6);
        // The standalone search screen is titled 搜索.
        assertEquals("搜索", screen.titleBtn.getText().toString());
        assertEquals("西游记", hot.hotKeyArr.get(0));
    }
}
