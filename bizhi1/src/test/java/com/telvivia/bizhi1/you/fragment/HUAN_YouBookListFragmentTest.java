/*
 * Tests the 有声 book list. It covers the first page; the source, category and order drop-downs;
 * paging and pull-to-refresh; a failed refresh; the cached list on a restart with no server; and a
 * radio book opening the radio screen. list() returns once the adapter holds data, and titles()
 * reads each item's title, so orders are compared as lists of titles. Offline cases point the http
 * proxy at port 1 so requests cannot reach the server, and set it back to the server's port when
 * needed.
 */
package com.telvivia.bizhi1.you.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.telvivia.bizhi1.pub.activity.HUAN_TabActivity;
import com.telvivia.bizhi1.you.YouCase;
import com.telvivia.bizhi1.you.activity.HUAN_YouBookDetailActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouRadioPlayerActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouStartActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.host.Phone;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HUAN_YouBookListFragmentTest extends YouCase {

    /**
     * Returns only after the first load has filled the adapter, so callers can read titles at
     * once.
     */
    private HUAN_YouBookListFragment list() {
        HUAN_YouBookListFragment list = fragment(top(HUAN_TabActivity.class), HUAN_YouBookListFragment.class);
        until(() -> list.adapter.getData().size() > 0);
        return list;
    }

    private static List<String> titles(HUAN_YouBookListFragment list) {
        List<String> titles = new ArrayList<>();
        for (Object book : list.adapter.getData()) {
            titles.add(HUAN_F.getStr(book, "title"));
        }
        return titles;
    }

    @Test
    public void theListLoadsItsDropDownsChangeItAndABookOpensItsDetail() {
        launch().step("tap:有声");
        HUAN_YouBookListFragment list = list();
        // A page holds 10 books; load more adds the remaining 2, giving 12.
        assertEquals(10, list.adapter.getData().size());
        assertEquals("西游记", titles(list).get(0));
        assertEquals("一号源", list.server_text.getText().toString());

        // Each drop-down is a tap on its label and then on an option; 二号源 then 相声 replaces the
        // list with that category's two books.
        phone.step("tap:server_text");
        phone.step("tap:二号源");
        phone.step("tap:相声");
        until(() -> titles(list).equals(Arrays.asList("传统相声选", "对口相声集")));
        // 最早 reverses the two books, so the order check shows the sort was applied and not only
        // the filter.
        phone.step("tap:color_text");
        phone.step("tap:最早");
        until(() -> titles(list).equals(Arrays.asList("对口相声集", "传统相声选")));
        assertEquals("二号源", list.server_text.getText().toString());
        assertEquals("相声", list.category_text.getText().toString());

        phone.step("tap:对口相声集");
        // The detail screen gets the tapped book as JSON in KEY_BOOK; b05 is the ID of 对口相声集.
        Map book = new Gson().fromJson(top(HUAN_YouBookDetailActivity.class).getIntent().getStringExtra("KEY_BOOK"), Map.class);
        assertEquals("b05", book.get("ID"));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndPullToRefreshStartsAgainAtPageOne() {
        launch().step("tap:有声");
        HUAN_YouBookListFragment list = list();
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) list.refresh;

        // Scrolling far past the end triggers load more; the wait also needs the spinner idle, so
        // the page has landed.
        list.rv.scrollBy(0, 100000);
        until(() -> list.adapter.getData().size() == 12 && !spinner.isRefreshing());
        assertEquals(Arrays.asList("七侠五义", "东周列国志"), titles(list).subList(10, 12));

        list.rv.scrollToPosition(0);
        phone.settle(100);
        // Back at the top, a pull reloads from page one, so the list drops back to 10 with 西游记
        // first.
        pullDown(spinner);
        until(() -> list.adapter.getData().size() == 10 && !spinner.isRefreshing());
        assertEquals("西游记", titles(list).get(0));
    }

    @Test
    public void aStoredListPickedAfterLoadingMoreLoadsMoreFromItsSecondPage() {
        launch().step("tap:有声");
        HUAN_YouBookListFragment list = list();
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) list.refresh;
        phone.step("tap:color_text");
        phone.step("tap:最早");
        // The wait checks both the count and that 西游记 is no longer first, so the 最早 list has
        // replaced the 最新 one.
        until(() -> list.adapter.getData().size() == 10 && !"西游记".equals(titles(list).get(0)));
        list.rv.scrollBy(0, 100000);
        until(() -> list.adapter.getData().size() == 12 && !spinner.isRefreshing());

        phone.step("tap:color_text");
        phone.step("tap:最新");
        // Back on 最新, the stored first page shows without a wait: 10 books with 西游记 first, not the
        // 12 loaded before.
        assertEquals(Arrays.asList("西游记", 10), Arrays.asList(titles(list).get(0), list.adapter.getData().size()));
        list.rv.scrollBy(0, 100000);
        // Load more must fetch page two of 最新 again, so the same two books follow as in the plain
        // load-more test.
        until(() -> list.adapter.getData().size() == 12 && !spinner.isRefreshing());
        assertEquals(Arrays.asList("七侠五义", "东周列国志"), titles(list).subList(10, 12));
    }

    @Test
    public void aFailedRefreshKeepsTheServerAndCategoryMenus() {
        launch().step("tap:有声");
        HUAN_YouBookListFragment list = list();
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) list.refresh;
        System.setProperty("http.proxyPort", "1");
        pullDown(spinner);
        until(() -> !spinner.isRefreshing());
        // The failed refresh keeps the 10 books already shown.
        assertEquals(10, list.adapter.getData().size());

        // With the server reachable again, both menus still change the list after the failure.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        phone.step("tap:server_text");
        phone.step("tap:二号源");
        phone.step("tap:相声");
        until(() -> titles(list).equals(Arrays.asList("传统相声选", "对口相声集")));
    }

    @Test
    public void theCachedListIsDrawnOnReopeningWithTheServerGone() {
        launch();
        list();
        // The first run leaves the list cached; closing it and pointing the proxy at port 1 leaves
        // only that cache for the second run.
        phone.top().finish();
        phone.settle(500);
        System.setProperty("http.proxyPort", "1");

        phone = new Phone(HUAN_YouStartActivity.class);
        HUAN_YouBookListFragment list = list();

        assertEquals(10, list.adapter.getData().size());
        assertEquals("西游记", titles(list).get(0));
        // The reload button stays hidden when the cached list is drawn.
        assertFalse(list.reload_btn.isShown());
    }

    @Test
    public void aRadioBookOpensTheRadioScreen() {
        launch().step("tap:有声");
        list();
        phone.step("tap:server_text");
        // 电台 is chosen from the source menu; its book 城市之声 opens the radio screen with ID r01 in
        // KEY_BOOK.
        phone.step("tap:电台");
        phone.step("tap:城市之声");

        Map book = new Gson().fromJson(top(HUAN_YouRadioPlayerActivity.class).getIntent().getStringExtra("KEY_BOOK"), Map.class);
        assertEquals("r01", book.get("ID"));
    }
}

