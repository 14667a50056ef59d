/*
 * Checks the log center's preference store round trip: an int and a string saved under their keys
 * are read back, and after clear an int read falls back to DEFAULT_INT. initialize, given the
 * application and a store name, is called before any save or get.
 */
package com.baidu.hi.plugin.logcenter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogCenterPreferenceTest {

    @Test
    public void savedValuesAreReadBackUntilCleared() {
        LogCenterPreference preference = new LogCenterPreference();
        preference.initialize(RuntimeEnvironment.getApplication(), "logcenter_test");
        preference.save(LogCenterPreference.PreferenceKey.DEFAULT_FILELOG_LEVEL, 8);
        preference.save(LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_URL, "http://localhost/upload");

        assertEquals(8, preference.getInt(LogCenterPreference.PreferenceKey.DEFAULT_FILELOG_LEVEL));
        assertEquals("http://localhost/upload", preference.getString(LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_URL));

        preference.clear();
        // After clear the key is gone, so getInt returns the class default rather than the saved
        // 8.
        assertEquals(LogCenterPreference.DEFAULT_INT, preference.getInt(LogCenterPreference.PreferenceKey.DEFAULT_FILELOG_LEVEL));
    }
}
