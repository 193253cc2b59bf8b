/*
 * Robolectric tests of the category screen opened from the main activity's menu: its pager of
 * category pages, the tab list that moves in step with the pager, the toolbar's search, and the
 * filter buttons that reload every page's comic list. The helpers read state straight from the
 * views. pageList finds a page's RecyclerView through the pager adapter's fragment, titles reads
 * that list's adapter data, and tabs collects the tabs whose bottom line is showing. Lists fill
 * asynchronously, so each test begins with openCategories and checks later loads with waitUntil.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garvotec.eggplant.activity.CategoryActivity;
import com.garvotec.eggplant.activity.SearchActivity;
import com.garvotec.eggplant.adapter.CategoryPagerAdapter;
import com.garvotec.eggplant.adapter.ComicListAdapter;
import com.garvotec.eggplant.model.entity.WorkEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CategoryTest extends StandInTest {

    /** MainActivity's menu entry, then the categories once the first page lists its comics. */
    private CategoryActivity openCategories() {
        // Taps the category menu entry through the activity's shadow, then takes the
        // CategoryActivity it starts.
        shadowOf(startMain()).clickMenuItem(R.id.action_category);
        CategoryActivity category = startedActivity(CategoryActivity.class);
        waitUntil(() -> pageList(category, 0) != null && !titles(category, 0).isEmpty());
        return category;
    }

    /**
     * Returns null until the pager has an adapter and the page's fragment has a view, so waitUntil
     * conditions can poll it early. Those conditions test it before calling titles, which
     * dereferences the result.
     */
    private static RecyclerView pageList(CategoryActivity category, int position) {
        ViewPager pager = category.findViewById(R.id.viewPager);
        if (pager.getAdapter() == null) {
            return null;
        }
        View page = ((CategoryPagerAdapter) pager.getAdapter()).getItem(position).getView();
        return page == null ? null : page.findViewById(R.id.recycler);
    }

    /** The titles a category page lists, in order. */
    private static List<String> titles(CategoryActivity category, int position) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's data, not the row views, so this also counts rows that are not laid
        // out.
        for (WorkEntity work : ((ComicListAdapter) pageList(category, position).getAdapter()).getData()) {
            titles.add(work.getTitle());
        }
        return titles;
    }

    private static List<String> tabs(CategoryActivity category) {
        RecyclerView tabs = category.findViewById(R.id.tabRecycler);
        List<String> checked = new ArrayList<>();
        for (View tab : rows(tabs)) {
            // A tab counts as chosen when its bottom line is visible. Returning every chosen title
            // lets assertions check that exactly one is marked.
            if (tab.findViewById(R.id.bottomLine).getVisibility() == View.VISIBLE) {
                checked.add(text(tab, R.id.title));
            }
        }
        return checked;
    }

    /** A tap, then the time that passes before the next (ButterKnife lets one click through at a time). */
    private static void tap(CategoryActivity category, int id) {
        category.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoriesFromMainListAllComicsNewestFirstAndTheToolbarSearches() {
        CategoryActivity category = openCategories();
        ViewPager pager = category.findViewById(R.id.viewPager);
        // Four pages: 全部 first, then one page per category.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("全部", pager.getAdapter().getPageTitle(0));
        assertEquals("热血", pager.getAdapter().getPageTitle(1));
        // At the start only the first tab is marked.
        assertEquals(List.of("全部"), tabs(category));
        assertEquals(List.of("茄盒侦探", "茄子大冒险", "土豆笑传", "烤茄子", "茄子料理王", "茄子日记", "番茄恋曲",
                "番茄与土豆", "辣椒战记"), titles(category, 0));

        category.findViewById(R.id.action_search).performClick();
        assertEquals(SearchActivity.TYPE_COMIC, startedActivity(SearchActivity.class).getIntent().getIntExtra("type", 0));
    }

    @Test
    public void tabsAndPagesGoTogether() {
        CategoryActivity category = openCategories();
        ViewPager pager = category.findViewById(R.id.viewPager);
        // Tapping the third tab row moves the pager to page 2. That page loads only once shown,
        // which is why the test waits before reading its titles.
        rows(category.findViewById(R.id.tabRecycler)).get(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of("恋爱"), tabs(category));
        waitUntil(() -> pageList(category, 2) != null && !titles(category, 2).isEmpty());
        assertEquals(List.of("茄盒侦探", "番茄恋曲", "番茄与土豆"), titles(category, 2));

        // This checks the reverse direction: moving the pager updates the tab marks.
        pager.setCurrentItem(3);
        assertEquals(List.of("搞笑"), tabs(category));
    }

    @Test
    public void eachFilterChangesEveryPagesList() {
        CategoryActivity category = openCategories();
        // the filters start folded; the filter button unfolds them
        assertEquals(View.GONE, category.findViewById(R.id.rgBuy).getVisibility());
        tap(category, R.id.btnFilter);
        assertEquals(View.VISIBLE, category.findViewById(R.id.rgBuy).getVisibility());
        assertEquals(View.VISIBLE, category.findViewById(R.id.rgOver).getVisibility());

        tap(category, R.id.rbBuyFree);
        // Page 1 is not the page on screen, yet it also reloads with the filter, so the wait
        // covers both pages.
        waitUntil(() -> titles(category, 0).size() == 5 && titles(category, 1).size() == 2);
        assertEquals(List.of("土豆笑传", "烤茄子", "茄子料理王", "茄子日记", "番茄与土豆"), titles(category, 0));
        assertEquals(List.of("烤茄子", "茄子料理王"), titles(category, 1));

        tap(category, R.id.rbHottest);
        // each page reloads by its own request; newest first also begins with 土豆笑传
        List<String> hottest = List.of("土豆笑传", "茄子料理王", "茄子日记", "烤茄子", "番茄与土豆");
        // The whole of page 0 is compared, because the first title alone would not show that the
        // reload finished.
        waitUntil(() -> titles(category, 0).equals(hottest) && titles(category, 1).get(0).equals("茄子料理王"));

        // a page not yet shown loads with the filters chosen: paid and ongoing, most read first
        tap(category, R.id.rbBuy);
        tap(category, R.id.rbOverNo);
        // Two taps each start a reload; the size of 2 is what both filters together give.
        waitUntil(() -> titles(category, 0).size() == 2);
        assertEquals(List.of("茄子大冒险", "茄盒侦探"), titles(category, 0));
        ((ViewPager) category.findViewById(R.id.viewPager)).setCurrentItem(3);
        waitUntil(() -> pageList(category, 3) != null && !titles(category, 3).isEmpty());
        assertEquals(List.of("茄子大冒险"), titles(category, 3));
    }
}
