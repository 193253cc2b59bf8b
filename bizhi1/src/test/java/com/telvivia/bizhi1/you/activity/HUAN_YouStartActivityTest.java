package com.telvivia.bizhi1.you.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.guard.HUAN_ABC;
import com.telvivia.bizhi1.pub.activity.HUAN_TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.bizhi1.Bizhi1Server;
import standin.host.Phone;
import standin.host.Services;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Services.class)
public class HUAN_YouStartActivityTest {

    @Test
    public void aSecondStartGoesThroughTheCachedKeysWithTheServerGone() {
        Bizhi1Server server = Bizhi1Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Phone first = new Phone(HUAN_YouStartActivity.class);
        assertTrue(first.top() instanceof HUAN_TabActivity);
        first.top().finish();
        first.settle(500);
        assertNull(first.top());
        server.stop();
        HUAN_ABC.shared().server = "server.example";

        Phone second = new Phone(HUAN_YouStartActivity.class);

        assertTrue(second.top() instanceof HUAN_TabActivity);
        assertEquals("you.example", HUAN_ABC.shared().server);
    }
}
