/*
 * Drives the category list, opened with server and category extras, against the test server:
 * paging, pull-to-refresh, opening a book, and reloading after a failed fetch.
 */
package com.telvivia.bizhi1.you.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.telvivia.bizhi1.you.YouCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

/**
 * Runs every test in the class with Robolectric's native graphics.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HUAN_YouCategoryDetailActivityTest extends YouCase {

    private HUAN_YouCategoryDetailActivity open(String server, String category) {
        return open(HUAN_YouCategoryDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), HUAN_YouCategoryDetailActivity.class)
                .putExtra("server", server).putExtra("category", category));
    }

    /**
     * The adapter's live rows, read afresh on each poll so each wait sees newly loaded pages.
     */
    private static List books(HUAN_YouCategoryDetailActivity screen) {
        return ((BaseQuickAdapter) screen.rvBookList.getAdapter()).getData();
    }

    @Test
    public void theCategoryPagesAndEachSpinnerFinishes() {
        HUAN_YouCategoryDetailActivity screen = open("一号源", "小说");
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) screen.refresh;
        // The first page holds ten books; scrolling to the end adds a second page of two, twelve
        // in all, the last being 东周列国志.
        until(() -> books(screen).size() == 10);
        assertEquals("小说", screen.titleBtn.getText().toString());

        screen.rvBookList.scrollBy(0, 100000);
        until(() -> books(screen).size() == 12);
        assertEquals("东周列国志", HUAN_F.getStr(books(screen).get(11), "title"));
        // The spinner must stop after a page load as well as after a refresh.
        until(() -> !spinner.isRefreshing());

        screen.rvBookList.scrollToPosition(0);
        // SwipeRefreshLayout starts a pull only while its list cannot scroll further up, so wait
        // until the list is at its top.
        until(() -> !screen.rvBookList.canScrollVertically(-1));
        pullDown(spinner);
        // A refresh reloads from the first page, so twelve rows drop back to ten.
        until(() -> books(screen).size() == 10);
        until(() -> !spinner.isRefreshing());

        screen.rvBookList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap starts the book screen with the book as KEY_BOOK JSON; the first row is a01.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HUAN_YouBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a01", new Gson().fromJson(detail.getStringExtra("KEY_BOOK"), Map.class).get("ID"));
    }

    @Test
    public void anEmptyListOffersReloadWhichFetchesAgain() {
        // With port 1 the fetch fails: the reload button shows and the list is hidden.
        System.setProperty("http.proxyPort", "1");
        HUAN_YouCategoryDetailActivity screen = open("二号源", "相声");
        until(() -> screen.reload_list_btn.getVisibility() == View.VISIBLE);
        assertFalse(screen.rvBookList.isShown());

        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        screen.reload_list_btn.performClick();
        until(() -> books(screen).size() == 2);
        assertTrue(screen.rvBookList.isShown());
        // After a successful reload the button becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.reload_list_btn.getVisibility());
    }
}
