/*
 * Starts the app from HUAN_YouStartActivity, with HTTP routed as a proxy through a Bizhi1Server on
 * a free local port. setUp starts a fresh server before each test, and tearDown stops it
 * afterwards. The test checks that start ends on HUAN_TabActivity, and that the fetched keys are
 * both cached in a file and applied to HUAN_ABC.shared().server. It then checks that each tab
 * label selects its pager page.
 */
package com.telvivia.bizhi1.pub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.guard.HUAN_ABC;
import com.example.guard.HUAN_F;
import com.telvivia.bizhi1.you.activity.HUAN_YouStartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.bizhi1.Bizhi1Server;
import standin.host.Phone;
import standin.host.Services;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Services.class)
public class HUAN_TabActivityStartTest {
    private Bizhi1Server server;

    @Before
    public void setUp() {
        // Port 0 lets the server pick a free port, read back through port() for the proxy setting.
        server = Bizhi1Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startFetchesTheKeysThenEachOfTheFourTabsOpens() {
        Phone phone = new Phone(HUAN_YouStartActivity.class);

        assertTrue(phone.top() instanceof HUAN_TabActivity);
        Map cached = HUAN_F.toMap(HUAN_F.read("FILE_keysDic_20130117.json"));
        // The cached keys file and the shared HUAN_ABC instance must both hold the hosts the start
        // request returned.
        assertEquals("bk.example", HUAN_F.getStr(cached, "server_bk"));
        assertEquals("you.example", HUAN_ABC.shared().server);
        String[] tabs = {"更多", "搜索", "有声", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            phone.step("tap:" + tabs[i]);
            assertTrue(phone.top() instanceof HUAN_TabActivity);
            // Tabs map to pages in reverse, with 更多 on page 3 and 我的 on page 0, so the i-th tab
            // expects page 3 - i.
            assertEquals(3 - i, ((HUAN_TabActivity) phone.top()).fragVP.getCurrentItem());
        }
    }
}
