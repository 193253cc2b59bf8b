/*
 * Drives the book detail screen, reached from the audio tab or opened directly with a KEY_BOOK
 * JSON extra, against the test server's book a01 (西游记). It checks the details, the cover, the
 * other source b01, the chapters, reverse order, favourites, and handing a chosen chapter to the
 * player. Fetches are made to fail by setting http.proxyPort to 1, and are restored by setting it
 * to the test server's port. The last test runs HUAN_DataTask against its own local HttpServer.
 */
package com.telvivia.bizhi1.you.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_DataTask;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.you.YouCase;
import com.telvivia.bizhi1.you.utils.HUAN_MusicService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.host.Services;

public class HUAN_YouBookDetailActivityTest extends YouCase {

    /**
     * Builds the KEY_BOOK extra by hand as {"ID":id,"title":title}; the values go in unescaped, so
     * they must hold no quotes or backslashes.
     */
    private HUAN_YouBookDetailActivity open(String id, String title) {
        return open(HUAN_YouBookDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), HUAN_YouBookDetailActivity.class)
                .putExtra("KEY_BOOK", "{\"ID\":\"" + id + "\",\"title\":\"" + title + "\"}"));
    }

    /**
     * Reads chapter IDs in the adapter's current order, so a reversed list reads c3, c2, c1.
     */
    private static List<String> chapters(HUAN_YouBookDetailActivity detail) {
        List<String> ids = new ArrayList<>();
        for (Object chapter : ((BaseQuickAdapter) detail.rv_chapter.getAdapter()).getData()) {
            ids.add(HUAN_F.getStr(chapter, "chapterID"));
        }
        return ids;
    }

    /**
     * Lists favourite IDs in file order, and fails if any stored book still carries a partArr key.
     */
    private static List<String> favourites() {
        List<String> ids = new ArrayList<>();
        for (Object book : HUAN_F.toList(HUAN_F.read("FILE_favoriteArr.json"))) {
            assertTrue(!((Map) book).containsKey("partArr"));
            ids.add(HUAN_F.getStr(book, "ID"));
        }
        return ids;
    }

    /** Glide's picture, drawn at once from its memory cache or else cross-faded in over the placeholder. */
    private static boolean shown(Drawable drawable) {
        return drawable instanceof GlideDrawable
                || drawable instanceof TransitionDrawable && ((TransitionDrawable) drawable).getDrawable(1) instanceof GlideDrawable;
    }

    @Test
    public void theDetailShowsTheBookItsOtherSourcesAndAChapterOpensThePlayer() {
        launch().step("tap:有声");
        phone.step("tap:西游记");
        HUAN_YouBookDetailActivity detail = top(HUAN_YouBookDetailActivity.class);
        // The chapters come from the network, so wait for all three before reading the other
        // fields.
        until(() -> chapters(detail).size() == 3);
        assertEquals(Arrays.asList("c1", "c2", "c3"), chapters(detail));
        assertEquals("西游记", detail.huan2_tv_title.getText().toString());
        assertEquals("作者：吴承恩", detail.tv_author.getText().toString());
        assertEquals("分类：一号源小说", detail.tv_category.getText().toString());
        assertTrue(detail.tv_brief.getText().toString().startsWith("唐僧师徒四人西天取经"));
        until(() -> shown(detail.huan2_iv_book_cover.imageView.getDrawable()));

        // The other-source list holds a single entry here: the same title's record under ID b01.
        press("btn_othersource");
        until(() -> ((BaseQuickAdapter) detail.rv_othersource.getAdapter()).getData().size() == 1);
        Object other = ((BaseQuickAdapter) detail.rv_othersource.getAdapter()).getData().get(0);
        assertEquals("b01", HUAN_F.getStr(other, "ID"));

        press("btn_chapter");
        press("第1集");
        HUAN_YouPlayerActivity player = top(HUAN_YouPlayerActivity.class);
        // The player gets the book ID and the chosen chapter as a JSON string; chapter 1 is c1.
        assertEquals("a01", player.getIntent().getStringExtra("ID"));
        Map chapter = new Gson().fromJson(player.getIntent().getStringExtra("chapterDicString"), Map.class);
        assertEquals("c1", chapter.get("chapterID"));
    }

    @Test
    public void theReverseButtonFlipsTheChaptersOnlyWhenThereAreAny() {
        // With port 1 the chapter fetch fails, so the reload button shows and the list is empty;
        // reversing an empty list leaves the label at 反序.
        System.setProperty("http.proxyPort", "1");
        HUAN_YouBookDetailActivity detail = open("a02", "三国演义");
        until(() -> detail.reload_chapter_btn.isShown());
        detail.btn_revert.performClick();
        assertEquals("反序", detail.btn_revert.getText().toString());

        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        detail.naviView.getChildAt(detail.naviView.getChildCount() - 1).performClick(); // the refresh icon
        // Once the refresh has fetched c1 to c3, each tap flips both the order and the label: 反序
        // in normal order, 正序 when reversed.
        until(() -> chapters(detail).size() == 3);
        detail.btn_revert.performClick();
        assertEquals(Arrays.asList("c3", "c2", "c1"), chapters(detail));
        assertEquals("正序", detail.btn_revert.getText().toString());
        detail.btn_revert.performClick();
        assertEquals(Arrays.asList("c1", "c2", "c3"), chapters(detail));
        assertEquals("反序", detail.btn_revert.getText().toString());
    }

    @Test
    public void theFavouriteToggleIsKeptInTheFavouritesFile() {
        HUAN_YouBookDetailActivity first = open("a01", "西游记");
        first.btn_favorite.performClick();
        assertEquals("已收藏", first.btn_favorite.getText().toString());
        open("b01", "西游记").btn_favorite.performClick();
        // The newest favourite comes first: b01 added after a01 reads b01, a01; the two share a
        // title but are kept apart by ID.
        assertEquals(Arrays.asList("b01", "a01"), favourites());

        // Reopening reads the state back from the file; tapping again removes only a01 and resets
        // the label to 收藏.
        HUAN_YouBookDetailActivity again = open("a01", "西游记");
        assertEquals("已收藏", again.btn_favorite.getText().toString());
        again.btn_favorite.performClick();
        assertEquals("收藏", again.btn_favorite.getText().toString());
        assertEquals(Arrays.asList("b01"), favourites());
    }

    @Test
    public void aChapterChosenFromThePlayersListIsReturnedToThePlayer() {
        launch().step("tap:有声");
        phone.step("tap:西游记");
        until(() -> chapters(top(HUAN_YouBookDetailActivity.class)).size() == 3);
        press("第1集");
        until(() -> Services.get(HUAN_MusicService.class) != null && Services.get(HUAN_MusicService.class).isPlaying());
        press("tv_start");
        // The player's chapter button reopens the detail screen as a directory, flagged by the
        // isDirectory extra.
        press("tv_chapter");

        HUAN_YouBookDetailActivity directory = top(HUAN_YouBookDetailActivity.class);
        assertTrue(directory.getIntent().getBooleanExtra("isDirectory", false));
        until(() -> chapters(directory).size() == 3);
        press("第3集");

        HUAN_YouPlayerActivity player = top(HUAN_YouPlayerActivity.class);
        HUAN_MusicService music = Services.get(HUAN_MusicService.class);
        // Choosing 第3集 there returns to the same player, which shows and plays it; the chapter's
        // source is cached under FILE_ChapterArr_a01.
        until(() -> "第3集".equals(((TextView) player.findViewById(R.id.tv_chapter_title)).getText().toString())
                && music.isPlaying());
        assertTrue(HUAN_F.getStr(HUAN_F.read("FILE_ChapterArr_a01/FILE_Chapter_c3_Dic.json"), "chapterSrcArr").contains("/a01/c3.mp3"));
    }

    /** A download started with the caller's headers sends them. */
    @Test
    public void aDownloadSendsTheHeadersItIsGiven() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> referers = new CopyOnWriteArrayList<>();
        site.createContext("/", exchange -> {
            // String.valueOf turns a missing header into "null", so a request without a Referer
            // still leaves an entry and fails the check.
            referers.add(String.valueOf(exchange.getRequestHeaders().getFirst("Referer")));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        site.start();
        Map headers = new HashMap();
        headers.put("Referer", "http://you.example/");
        // Waits up to ten seconds for the download thread; the list must then hold exactly one
        // Referer, the one given.
        new HUAN_DataTask("http://127.0.0.1:" + site.getAddress().getPort() + "/cover.png", headers).dataTaskThread.join(10000);
        site.stop(0);
        assertEquals(Arrays.asList("http://you.example/"), referers);
    }
}
