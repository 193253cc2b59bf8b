/*
 * Checks that HUAN_TabActivity shows the 升级 badge only when the config's "new" value names bizhi1
 * with a version above 1.0.0. Each case passes a config map to HUAN_ABC.shared().finishedBlock and
 * then pauses and resumes the activity so the badge is rebuilt. The case counts as shown only if
 * upgradeTxt is attached, visible and reads 升级.
 */
package com.telvivia.bizhi1.pub.activity;

import static org.junit.Assert.assertEquals;

import com.example.guard.HUAN_ABC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HUAN_TabActivityBadgeTest {

    @Test
    public void theBadgeShowsOnlyWhenTheConfigNamesANewerVersion() {
        // HTTP requests go through a proxy on local port 9 instead of reaching a real server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        ActivityController<HUAN_TabActivity> tab = Robolectric.buildActivity(HUAN_TabActivity.class).setup();
        // the app is 1.0.0
        String[][] cases = {{"bizhi1_1.0.1", "true"}, {"bizhi1_1.0.0", "false"}, {"bizhi1_0.9.0", "false"},
                {"bizhi1_2.0.0", "true"}, {"other_9.0.0", "false"}};
        for (String[] c : cases) {
            Map config = new HashMap();
            config.put("new", c[0]);
            HUAN_ABC.shared().finishedBlock(config);
            tab.pause().resume();

            HUAN_TabActivity activity = tab.get();
            boolean shown = activity.upgradeTxt != null && activity.upgradeTxt.getParent() != null
                    && activity.upgradeTxt.isShown() && "升级".equals(activity.upgradeTxt.getText().toString());
            assertEquals(c[0], Boolean.parseBoolean(c[1]), shown);
        }
    }
}
