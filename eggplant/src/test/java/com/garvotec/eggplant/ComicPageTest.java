/*
 * Robolectric tests of the comic page: its introduction, the guess-you-like grid, the chapter list
 * with paid and bought marks, opening the reader from a chapter, and following the comic.
 * openComic starts the page for a work id from a MainActivity, then waits until both the chapters
 * and the author text have arrived, since they fill separately. Following needs a signed-in user,
 * so those tests first sign in through FollowedTest.signIn. Within one test, the server keeps a
 * follow across later openings of the page.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvotec.eggplant.activity.ComicReadActivity;
import com.garvotec.eggplant.activity.ComicThemeActivity;
import com.garvotec.eggplant.activity.MainActivity;
import com.garvotec.eggplant.adapter.ComicChapterAdapter;
import com.garvotec.eggplant.model.entity.BoughtEntity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ComicPageTest extends StandInTest {

    private ComicThemeActivity openComic(MainActivity from, int workId) {
        ComicThemeActivity.start(from, workId);
        ComicThemeActivity page = startedActivity(ComicThemeActivity.class);
        RecyclerView chapters = page.findViewById(R.id.chapterRecycler);
        // Both conditions are needed, because the chapter list and the introduction fill at
        // different times.
        waitUntil(() -> chapters.getAdapter().getItemCount() > 0
                && ((TextView) page.findViewById(R.id.tvAuthor)).length() > 0);
        return page;
    }

    /**
     * The line-count checks below rely on text being measured and laid out, which native graphics
     * mode provides.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void comicPageShowsIntroductionChaptersAndGuessYouLike() {
        ComicThemeActivity page = openComic(startMain(), 1);
        assertEquals("茄子大冒险", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("作者：紫茄", ((TextView) page.findViewById(R.id.tvAuthor)).getText().toString());
        assertEquals("人气值：5200", ((TextView) page.findViewById(R.id.tvOne)).getText().toString());
        // reader follows comic 1 in the data, signed out or not the count is the data's
        assertEquals("1人已关注", ((TextView) page.findViewById(R.id.tvThree)).getText().toString());
        assertEquals("最新章节：第3话 海边", ((TextView) page.findViewById(R.id.newestChapterTitle)).getText().toString());

        // guess-you-like: the other comics, the most read first, in HomeItemAdapter's grid
        RecyclerView guess = page.findViewById(R.id.introduceContainer).findViewById(R.id.recycler);
        // The grid fills after the introduction, so the test waits for at least three rows before
        // reading the first.
        waitUntil(() -> guess.getAdapter() != null && guess.getAdapter().getItemCount() >= 3);
        assertEquals("番茄恋曲", text(rows(guess).get(0), R.id.tvTitle));

        // the chapters: only the paid third one is marked, and it is not bought
        page.findViewById(R.id.rbChapter).performClick();
        RecyclerView chapters = page.findViewById(R.id.chapterRecycler);
        List<View> rows = rows(chapters);
        assertEquals(3, rows.size());
        assertEquals("第1话 出发", text(rows.get(0), R.id.tvChapterName));
        // name and date each on one line beside the picture (the marks share one slot)
        assertEquals(1, ((TextView) rows.get(2).findViewById(R.id.tvChapterName)).getLineCount());
        assertEquals(1, ((TextView) rows.get(2).findViewById(R.id.tvChapterUpdateTime)).getLineCount());
        // A free chapter hides the need-buy mark with INVISIBLE rather than GONE, so the slot
        // keeps its room.
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.imgNeedBuy).getVisibility());
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.imgNeedBuy).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(2).findViewById(R.id.imgPaid).getVisibility());

        rows.get(1).performClick();
        ComicReadActivity reader = startedActivity(ComicReadActivity.class);
        // The second row opens chapter 102, so rows follow the data's chapter order starting at
        // 101.
        assertEquals(102, reader.getIntent().getIntExtra("chapter_id", 0));
    }

    @Test
    public void followAndUnfollowFromTheComicPage() {
        MainActivity main = startMain();
        FollowedTest.signIn(this, main, "painter", "654321");
        ComicThemeActivity page = openComic(main, 1);
        TextView follow = page.findViewById(R.id.btnFollow);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The label changes only once the server answers, hence the wait. The selected state
        // carries the followed look.
        waitUntil(() -> follow.getText().toString().equals("已关注"));
        assertTrue(follow.isSelected());

        // the server keeps it: opened again, the page shows it followed by two
        ComicThemeActivity again = openComic(main, 1);
        assertEquals("已关注", ((TextView) again.findViewById(R.id.btnFollow)).getText().toString());
        // Two followers: the one already in the data plus this user.
        assertEquals("2人已关注", ((TextView) again.findViewById(R.id.tvThree)).getText().toString());

        again.findViewById(R.id.btnFollow).performClick();
        waitUntil(() -> ((TextView) again.findViewById(R.id.btnFollow)).getText().toString().equals("关注"));
    }

    @Test
    public void followSignedOutIsRefused() {
        ComicThemeActivity page = openComic(startMain(), 2);
        page.findViewById(R.id.btnFollow).performClick();
        // The refusal is a toast; the button keeps its unfollowed label.
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("关注", ((TextView) page.findViewById(R.id.btnFollow)).getText().toString());
    }

    @Test
    public void chapterMarksFollowWhatWasBoughtAndVip() {
        ComicThemeActivity page = openComic(startMain(), 2);
        page.findViewById(R.id.rbChapter).performClick();
        RecyclerView chapters = page.findViewById(R.id.chapterRecycler);
        ComicChapterAdapter adapter = (ComicChapterAdapter) chapters.getAdapter();
        // Waits for the server's bought info first, so a late reply cannot overwrite the value the
        // test sets next.
        waitUntil(() -> adapter.boughtInfo != null);

        // Chapter 202, the second chapter of comic 2, is listed as bought with isVip 0, so its row
        // shows the paid mark and hides need-buy.
        adapter.boughtInfo = new Gson().fromJson("{\"bought\":[202],\"isVip\":0}", BoughtEntity.class);
        adapter.notifyDataSetChanged();
        View paid = rows(chapters).get(1);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.imgPaid).getVisibility());
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.imgNeedBuy).getVisibility());
        // a free chapter has no mark either way
        assertEquals(View.INVISIBLE, rows(chapters).get(0).findViewById(R.id.imgPaid).getVisibility());

        // Nothing is bought here, but an isVip of 2 still shows the paid chapter's paid mark.
        adapter.boughtInfo = new Gson().fromJson("{\"bought\":[],\"isVip\":2}", BoughtEntity.class);
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, rows(chapters).get(1).findViewById(R.id.imgPaid).getVisibility());
    }
}
