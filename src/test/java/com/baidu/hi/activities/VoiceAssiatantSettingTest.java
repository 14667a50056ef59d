/*
 * Signs a user in, opens the voice assistant settings and checks that choices land in the user's
 * preferences. signIn binds the core service, stores a user row, marks it logged in and sets it as
 * current, in that order, before any screen is built. The test then opens the voice dialog from
 * the gender text and finds its list with listIn. It picks the first row and checks the label, the
 * stored flag and the closed dialog, then flips the shake switch.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The voice assistant settings keep the user's choices: the shake switch, and the voice picked
 * in the gender list (a female voice until the user picks the male one).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssiatantSettingTest {

    /**
     * The imid shared by the stored row, the login mark and the current user.
     */
    private static final long ME = 1001L;

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when it binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // After a login the account is the users table's signed-in row.
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        // Marks the row with this imid as signed in, so the row must be inserted first.
        UserDbUtil.getInstance().setUserLogin(ME);
        AccountUtil.getInstance().setCurrentUser(me);
    }

    /**
     * Searches the view tree depth first and returns the first ListView it meets, or null when
     * there is none; a null here makes the following getAdapter call fail the test.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickingTheMaleVoiceAndShakeAreStoredForTheUser() {
        VoiceAssiatantSetting screen = Robolectric.buildActivity(VoiceAssiatantSetting.class).setup().get();
        TextView gender = screen.findViewById(R.id.selfdata_userinfo_gender_text);
        assertEquals(screen.getString(R.string.personal_data_woman), gender.getText().toString());

        gender.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView voices = listIn(dialog.getWindow().getDecorView());
        assertEquals(2, voices.getAdapter().getCount());
        // Of the two rows, row 0 is the male voice: after the click the label reads man and the
        // stored flag reads true.
        voices.performItemClick(null, 0, 0);

        assertEquals(screen.getString(R.string.personal_data_man), gender.getText().toString());
        // Read with false as the default, so true proves the pick was written.
        assertTrue(PreferenceUtil.getSafeUserBoolean("setting_voice_gender", false));
        assertFalse(dialog.isShowing());

        Switch shake = screen.findViewById(R.id.open_voice_assistant_by_shark);
        // The switch starts off, so reading true afterwards shows that setChecked stored the
        // change.
        assertFalse(shake.isChecked());
        shake.setChecked(true);
        assertTrue(PreferenceUtil.getSafeUserBoolean("setting_shark", false));
    }
}
