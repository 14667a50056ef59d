/*
 * Registers two listeners on a Switch, one through the standard setOnCheckedChangeListener and one
 * through setOnCheckedChangeListenerExt. Each listener appends every checked value it hears to its
 * own list. setUp runs before each test, so every test starts with a fresh switch and empty lists.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings switch: screens hear every change, except while they apply or revert one
 * themselves; the second listener hears only the user's taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsSwitchTest {

    private Switch aSwitch;
    /**
     * Each list holds checked values in arrival order, so its size counts notifications and each
     * entry shows the value reported.
     */
    private final List<Boolean> heard = new ArrayList<>();
    private final List<Boolean> heardFromUser = new ArrayList<>();

    @Before
    public void setUp() {
        aSwitch = new Switch(RuntimeEnvironment.getApplication());
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                heard.add(isChecked);
            }
        });
        aSwitch.setOnCheckedChangeListenerExt(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                heardFromUser.add(isChecked);
            }
        });
    }

    @Test
    public void aTapReachesBothListenersAndCodeOnlyTheFirst() {
        // The click turns the switch on and both listeners hear true. setCheckedFast(false) then
        // turns it off and only the first listener hears it, giving two entries against one.
        aSwitch.performClick();
        aSwitch.setCheckedFast(false);

        assertFalse(aSwitch.getChecked());
        assertEquals(2, heard.size());
        assertEquals(1, heardFromUser.size());
        assertTrue(heardFromUser.get(0));
    }

    @Test
    public void changesBetweenBeginAndEndUpdateAreNotHeard() {
        // Changes are made both by setCheckedFast inside beginUpdate and by setChecked inside
        // lockSwitch; none of them reaches the first listener.
        aSwitch.beginUpdate();
        aSwitch.setCheckedFast(true);
        aSwitch.lockSwitch();
        aSwitch.setChecked(false);
        aSwitch.unlockSwitch();
        aSwitch.endUpdate();
        assertTrue(heard.isEmpty());

        // After unlockSwitch and endUpdate, a plain setChecked is heard again, which shows the
        // suppression ended with the bracket.
        aSwitch.setChecked(true);
        assertEquals(1, heard.size());
    }
}
