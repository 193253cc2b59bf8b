/*
 * Drives the 更多 tab, started from HUAN_YouStartActivity on a 360 by 880 dp screen. The tests cover
 * its switches, the language change, cache clearing, the share text, the version check and the
 * help page. openMore sets the inherited phone field that toggle and every wait use, so it must
 * run first. The server field used by the version and help tests is also inherited. Switch states
 * are checked in the share_data SharedPreferences. Other results are checked through files,
 * dialogs, the clipboard, started intents and the WebView's last loaded URL.
 */
package com.telvivia.bizhi1.pub.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import com.example.guard.HUAN_F;
import com.telvivia.bizhi1.StandIn;
import com.telvivia.bizhi1.pub.activity.HUAN_CommonQAActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouStartActivity;
import com.telvivia.bizhi1.you.utils.HUAN_MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.host.Phone;
import standin.host.Services;

/** The 更多 tab's rows and 常见问题解答. A tall phone shows all of its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Services.class, qualifiers = "w360dp-h880dp")
public class HUAN_PubMoreFragmentTest extends StandIn {
    /**
     * Robolectric's Application, used for preferences, starting the player service, the headset
     * broadcast and the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private void openMore() {
        phone = new Phone(HUAN_YouStartActivity.class);
        phone.step("tap:更多");
    }

    private void toggle(String row) {
        // The view found by the row's text is not the switch, so the Switch is looked up within
        // its parent; the settle lets the new state be stored.
        StandIn.find((View) phone.find(row).getParent(), Switch.class).performClick();
        phone.settle(100);
    }

    private SharedPreferences shareData() {
        return app.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    @Test
    public void playerSwitchesPersistAndThePlayerFollowsThem() {
        openMore();
        toggle("自动连续播放");
        toggle("拔出耳机时暂停播放");
        // Both toggled switches must now store false; the default of true passed in means a
        // missing key would also fail, and the untouched remote-control switch must read true.
        assertFalse(shareData().getBoolean("KEY_PREFERENCE_AUTO_PLAY", true));
        assertFalse(shareData().getBoolean("KEY_PREFERENCE_StopPlayOnHeadsetPullOut", true));
        assertTrue(shareData().getBoolean("KEY_PREFERENCE_ALLOW_REMOTE_CONTROL", true));

        // Starts the player service directly and loads a two-chapter a01 with chapter 1.
        app.startService(new Intent(app, HUAN_MusicService.class));
        HUAN_MusicService player = Services.get(HUAN_MusicService.class);
        List<Map> chapters = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            Map chapter = new HashMap();
            chapter.put("chapterID", "c" + i);
            chapter.put("chapterTitle", "第" + i + "集");
            chapter.put("chapterHref", "a01/c" + i);
            chapters.add(chapter);
        }
        Map book = new HashMap();
        book.put("ID", "a01");
        book.put("title", "西游记");
        book.put("partArr", Collections.singletonList(Collections.singletonMap("chapterArr", chapters)));
        player.load(book, chapters.get(0));
        StandIn.until(phone, "chapter 1 playing", player::isPlaying);

        // A headset plug broadcast with state 0 means unplugged; with that switch off, playback
        // must carry on.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        phone.settle(200);
        assertTrue("headset pulled out, playing on", player.isPlaying());

        // Once chapter 1 ends, with auto-play off, the chapter 2 file must still be absent after
        // 1.5 s more.
        StandIn.until(phone, "chapter 1 played to its end", () -> !player.isPlaying());
        phone.settle(1500);
        assertFalse("no next chapter", HUAN_F.isExist("FILE_ChapterArr_a01/FILE_Chapter_c2_Dic.json"));
    }

    @Test
    public void traditionalCharactersStoredAndUsedOnTheNextStart() {
        openMore();
        toggle("使用繁体字");
        assertNotNull(phone.find("切换语言将重启APP"));
        SecurityManager before = System.getSecurityManager();
        // The app's System.exit would end the test JVM, so checkExit throws instead;
        // checkPermission is left empty so that the old manager can be set back in the finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the app ends its process");
            }
        });
        try {
            phone.step("tap:确定");
        } catch (SecurityException e) {
            // the process ends here on a phone
        } finally {
            System.setSecurityManager(before);
        }
        // The choice must be stored before exit; a fresh start must then show traditional labels
        // (有聲, 使用繁體字) and the switch checked.
        assertTrue(shareData().getBoolean("KEY_PREFERENCE_USE_FANTI", false));

        StandIn.leave(phone);
        openMore();
        assertNotNull(phone.find("有聲"));
        assertNull(phone.find("有声"));
        assertTrue(StandIn.find((View) phone.find("使用繁體字").getParent(), Switch.class).isChecked());
    }

    @Test
    public void cacheSizeShownAndMatchingEntriesCleared() {
        String cached = "http://you.example/you/cover/big.jpg";
        // A 300 × 1024 byte file under a URL name, about 0.29 MB, which the page must show as
        // 0.2M.
        HUAN_F.write(cached, new byte[300 * 1024]);
        // The chat file must survive clearing, so only URL-named entries are removed.
        HUAN_F.write("FILE_chat.json", Collections.singletonList(Collections.singletonMap("UserContent", "留言")));
        openMore();
        StandIn.until(phone, "the cache size", () -> phone.find("0.2M") != null);

        phone.step("tap:清除缓存");
        phone.step("tap:确定");
        StandIn.until(phone, "the cache cleared", () -> phone.find("0.0M") != null);
        assertFalse(HUAN_F.isExist(cached));
        assertTrue(HUAN_F.isExist("FILE_chat.json"));
    }

    @Test
    public void shareCopiesTheServersText() {
        openMore();
        phone.step("tap:分享此软件");
        StandIn.until(phone, "the share dialog", () -> phone.find("本软件的下载地址已复制粘贴到系统粘贴板里") != null);
        // The clipboard must hold the share text with the server's download link, not only the
        // dialog.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("我在用「有声书」听书，下载地址：http://bk.example/asdf/bizhi1_1.1.0.apk",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void versionCheckOffersANewerVersionAndOtherwiseSaysSo() {
        openMore();
        phone.step("tap:检查版本更新");
        StandIn.until(phone, "the upgrade dialog", () -> phone.find("升级提示") != null);
        assertNotNull(phone.find("有声书 1.1.0 已发布：新增电台收藏，修复播放进度问题。"));
        // Idling the main looper lets the click's work run before the started ACTION_VIEW intent
        // for the apk is read.
        phone.find("确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://bk.example/asdf/bizhi1_1.1.0.apk", download.getDataString());

        // With the server's latest version set to the installed 1.0.0, the same tap must give the
        // up-to-date message and no upgrade dialog.
        server.latestVersion("1.0.0");
        phone.step("tap:检查版本更新");
        StandIn.until(phone, "the version message", () -> phone.find("当前版本 1.0.0 已是最新版本。") != null);
        assertNotNull(phone.find("已经是最新版本"));
        assertNull(phone.find("升级提示"));
    }

    @Test
    public void commonQuestionsOpenTheHelpPage() {
        openMore();
        phone.step("tap:常见问题解答");
        assertTrue(phone.top() instanceof HUAN_CommonQAActivity);
        WebView page = StandIn.find(phone.top().getWindow().getDecorView(), WebView.class);
        StandIn.until(phone, "the help page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://you.example/bizhi/help.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void theHelpPageReloadsWhenItsFirstRequestFailed() {
        openMore();
        // Proxy port 1 makes the first help request fail so that 重新加载 appears; the server's port
        // is restored before the tap, so the reload can load the page.
        System.setProperty("http.proxyPort", "1");
        phone.step("tap:常见问题解答");
        StandIn.until(phone, "the reload button", () -> phone.find("重新加载") != null);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        phone.step("tap:重新加载");
        WebView page = StandIn.find(phone.top().getWindow().getDecorView(), WebView.class);
        StandIn.until(phone, "the help page", () -> "http://you.example/bizhi/help.html".equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, page.getVisibility());
    }
}
