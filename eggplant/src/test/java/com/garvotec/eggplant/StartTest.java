/*
 * Checks a first start: the application is App and App.getContext gives it, MainActivity's pager
 * holds four pages, the history page shows its empty image, and the followed button turns the
 * pager to page 1 with the edit layout hidden.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garvotec.eggplant.activity.MainActivity;
import com.garvotec.eggplant.base.App;

import org.junit.Test;

public class StartTest extends StandInTest {

    @Test
    public void appStartsMainWithHistoryAndFollowedPages() {
        assertTrue(app instanceof App);
        assertSame(app, App.getContext());
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());   // history, followed, my comments on comics and on posts
        // nothing read yet: the history page shows its empty image
        RecyclerView history = pager.getChildAt(0).findViewById(R.id.recycler);
        // With nothing read, the list's first row is the adapter's empty view, which holds the
        // image.
        assertNotNull(rows(history).get(0).findViewById(R.id.imgEmpty));
        main.findViewById(R.id.rbFollowed).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.layoutEdit).getVisibility());
    }
}
