package com.example.guard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void roundTrip() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.telvivia.bizhi1", app.getPackageName());
        assertEquals("有声书", app.getString(app.getApplicationInfo().labelRes));
        assertEquals("{\"a\":1}", HUAN_ABC.base64_de(HUAN_ABC.base64_en("{\"a\":1}")));
    }
}
