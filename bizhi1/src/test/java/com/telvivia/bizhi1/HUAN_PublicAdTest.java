/*
 * Counts placeholder ad views on the front screen while driving the app. The first test expects
 * the launch ad with a running countdown, no ads once it is skipped, and then one banner on each
 * of four book pages. An interstitial is added whenever the shared ad object's page counter modulo
 * 3 is 2, and clicking it closes it. The second test fills the shared config map by hand and
 * checks which source and id getAdInfo picks from a percentage and from an id it is handed.
 */
package com.telvivia.bizhi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.guard.HUAN_ABC;
import com.telvivia.bizhi1.you.activity.HUAN_YouBookDetailActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.host.Phone;

/** Ads through the stand-ins: the launch ad, the banner, interstitials by fullScreenAd. */
@RunWith(RobolectricTestRunner.class)
public class HUAN_PublicAdTest extends StandIn {
    /** How many placeholder ads the screen in front shows. */
    static int adsShown(Phone phone) {
        // Counting from the decor view includes views laid over the content, such as an
        // interstitial.
        return count(phone.top().getWindow().getDecorView());
    }

    private static int count(View view) {
        // A view that is not shown hides its whole subtree, so nothing below it counts.
        if (!view.isShown()) {
            return 0;
        }
        // A placeholder ad is recognized only as a TextView whose text is exactly "Ad".
        int n = view instanceof TextView && "Ad".contentEquals(((TextView) view).getText()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    @Test
    public void launchAdBannerAndInterstitialsByTheFullScreenRule() throws Exception {
        cacheConfig();
        phone = new Phone(HUAN_YouStartActivity.class);
        StandIn.until(phone, "the launch ad", () -> phone.find("跳过") != null);
        assertEquals(1, adsShown(phone));
        String countdown = ((TextView) phone.find("跳过")).getText().toString();
        // Waits for the countdown text to change, so the skip happens only after the timer is seen
        // running.
        StandIn.until(phone, countdown + " counting down", () -> !countdown.equals(((TextView) phone.find("跳过")).getText().toString()));
        phone.step("tap:跳过");
        assertNull(phone.find("跳过"));
        assertEquals(0, adsShown(phone));

        phone.step("tap:有声");
        boolean interstitialSeen = false;
        for (String book : new String[] {"西游记", "三国演义", "水浒传", "红楼梦"}) {
            phone.step("tap:" + book);
            assertTrue(phone.top() instanceof HUAN_YouBookDetailActivity);
            // The expectation follows the counter as it stands once the page is open: at 2, 5 or 8
            // an interstitial is expected over the banner, so two ads.
            boolean interstitialPage = HUAN_PublicAd.shared().tryPages % 3 == 2;
            assertEquals("page " + HUAN_PublicAd.shared().tryPages, interstitialPage ? 2 : 1, adsShown(phone));
            interstitialSeen |= interstitialPage;
            if (interstitialPage) {
                ViewGroup content = phone.top().findViewById(android.R.id.content);
                // The interstitial is taken to be the last child of the content frame; clicking it
                // must leave only the banner.
                content.getChildAt(content.getChildCount() - 1).performClick();
                assertEquals(1, adsShown(phone));
            }
            phone.step("back");
            phone.settle(3000);
        }
        // Fails if none of the four pages landed on the interstitial value.
        assertTrue(interstitialSeen);
    }

    @Test
    public void adSourceFollowsThePercentagesAndFallsBackToTheOtherId() {
        // Changes the shared config map in place, so getAdInfo reads exactly what is put here;
        // clear drops anything cached earlier.
        Map config = HUAN_ABC.shared().publicParamDicM;
        config.clear();
        String id = HUAN_ABC.shared().identifier;
        Map admob = new HashMap();
        admob.put(id, "admob-app,,admob-banner");
        Map inmobi = new HashMap();
        inmobi.put(id, "inmobi-app,,1");
        // The id+"_P" entry acts as a percentage: with 100 the second source is picked, and with 0
        // the first, as the asserts below show.
        inmobi.put(id + "_P", 100);
        config.put("admobID", admob);
        config.put("inmobi5ID", inmobi);
        assertEquals("inmobi", HUAN_PublicAd.shared().getAdInfo(null, HUAN_PublicAd.ADSTYLE_Banner).get("adSource"));
        // Handing in the second source's own id gives the other source back.
        assertEquals("admob", HUAN_PublicAd.shared().getAdInfo("inmobi-app,,1", HUAN_PublicAd.ADSTYLE_Banner).get("adSource"));

        inmobi.put(id + "_P", 0);
        assertEquals("admob", HUAN_PublicAd.shared().getAdInfo(null, HUAN_PublicAd.ADSTYLE_Banner).get("adSource"));
        // Once the first source has no id, the second is used even at 0 percent, and its id comes
        // back unchanged.
        admob.remove(id);
        Map info = HUAN_PublicAd.shared().getAdInfo(null, HUAN_PublicAd.ADSTYLE_Banner);
        assertEquals("inmobi", info.get("adSource"));
        assertEquals("inmobi-app,,1", info.get("adID"));

        // Interstitial ids are read from a map under the same key with an "_i" suffix.
        Map interstitial = new HashMap();
        interstitial.put(id, "inmobi-app,,2");
        config.put("inmobi5ID_i", interstitial);
        assertEquals("inmobi-app,,2", HUAN_PublicAd.shared().getAdInfo(null, HUAN_PublicAd.ADSTYLE_Interstitial).get("adID"));
    }
}
