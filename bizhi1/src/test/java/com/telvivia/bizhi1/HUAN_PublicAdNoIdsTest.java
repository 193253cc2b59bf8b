/*
 * Checks that when the served config names no ad ids, the app shows no ads at launch or on book
 * detail pages. It caches the config, starts the app, counts visible ads after launch, then opens
 * the same book three times and goes back between them.
 */
package com.telvivia.bizhi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvivia.bizhi1.you.activity.HUAN_YouBookDetailActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Phone;

/** A config that names no ad ids shows no ads: at launch, as a banner or between pages. */
@RunWith(RobolectricTestRunner.class)
public class HUAN_PublicAdNoIdsTest extends StandIn {
    @Test
    public void noAdIdsNoAds() throws Exception {
        server.withoutAdIds();
        // Cached before the Phone is created, so the id-less config is already there when the app
        // starts.
        cacheConfig();
        phone = new Phone(HUAN_YouStartActivity.class);
        phone.settle(4000);
        assertEquals(0, HUAN_PublicAdTest.adsShown(phone));
        phone.step("tap:有声");
        for (int i = 0; i < 3; i++) {
            phone.step("tap:西游记");
            assertTrue(phone.top() instanceof HUAN_YouBookDetailActivity);
            assertEquals(0, HUAN_PublicAdTest.adsShown(phone));
            phone.step("back");
            phone.settle(3000);
        }
    }
}
