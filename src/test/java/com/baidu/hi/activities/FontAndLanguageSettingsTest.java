/*
 * Runs the font and language settings and its translation language picker as separate Robolectric
 * activities. The first test keeps the settings controller and stops it while the picker runs from
 * the intent the settings started. It then restarts and resumes the settings so they show the
 * index saved in PreferenceUtil. The second test flips the auto-translate switch and reads the
 * stored values back. The core service binder is registered before each test so the activities can
 * bind to it.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The font and language settings: the translation language picked on its own screen is saved and
 * shown when the settings come back; the auto-translate switch stores its state.
 */
@RunWith(RobolectricTestRunner.class)
public class FontAndLanguageSettingsTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    @Test
    public void aPickedTranslationLanguageIsSavedAndShownOnReturn() {
        ActivityController<FontAndLanguageSettings> settings =
                Robolectric.buildActivity(FontAndLanguageSettings.class).setup();
        settings.get().findViewById(R.id.setting_translate_language).performClick();
        Intent opened = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(TranslateLanguageActivity.class.getName(), opened.getComponent().getClassName());
        // Pausing and stopping puts the settings in the background while the picker is on top.
        settings.pause().stop();

        TranslateLanguageActivity picker = Robolectric.buildActivity(TranslateLanguageActivity.class, opened).setup().get();
        ListView list = picker.findViewById(R.id.transfer_language_ls);
        String[] languages = picker.getResources().getStringArray(R.array.translate_language);
        // The picker lists every entry of the translate_language array.
        assertEquals(languages.length, list.getAdapter().getCount());
        // Row 2 is picked, so index 2 must be saved and the picker must finish.
        list.performItemClick(null, 2, 2);
        assertTrue(picker.isFinishing());
        assertEquals(2, PreferenceUtil.getTranslateLanguageIndex());

        // restart and resume run the settings through onRestart, onStart and onResume; afterwards
        // the shown text must equal the array's entry 2.
        settings.restart().resume();
        TextView shown = settings.get().findViewById(R.id.setting_translate_language);
        assertEquals(languages[2], shown.getText().toString());
    }

    @Test
    public void turningAutoTranslateOnStoresItAndResetsTheActiveCount() {
        FontAndLanguageSettings settings = Robolectric.buildActivity(FontAndLanguageSettings.class).setup().get();
        Switch auto = settings.findViewById(R.id.setting_translate_auto_switch);
        // setChecked fires the switch's listener. Checking stores 1 for the key and sets the
        // active count to 3; unchecking stores 0.
        auto.setChecked(true);
        assertEquals(1, PreferenceUtil.getAutoTranslateKey());
        assertEquals(3, PreferenceUtil.getActiveTranslateCount());
        auto.setChecked(false);
        assertEquals(0, PreferenceUtil.getAutoTranslateKey());
    }
}
