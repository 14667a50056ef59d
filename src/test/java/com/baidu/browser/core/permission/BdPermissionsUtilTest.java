/*
 * Runs with a plain Application instead of the one the manifest names, starting with no permission
 * granted. The first test checks the list of asked permissions before and after granting a
 * different member of each group; the second passes a null context.
 */
package com.baidu.browser.core.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The browser asks for the permissions of each group it lacks, and each group passes on any one
 * of its permissions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BdPermissionsUtilTest {

    @Test
    public void essentialGroupsAskOnePermissionEachUntilAnyOfTheirsIsGranted() {
        Application app = RuntimeEnvironment.application;

        assertFalse(BdPermissionsUtil.checkEssentialPermissions(app));
        // With nothing granted, each group is asked for through one permission, in the order
        // location, phone, storage.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                BdPermissionsUtil.getBrowserEssentialPermissions(app));

        // Fine location, the call log and read access stand in for what is asked for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_EXTERNAL_STORAGE);

        // One granted member per group is enough: the other members of each group are still
        // missing, yet nothing is asked.
        assertTrue(BdPermissionsUtil.checkEssentialPermissions(app));
        assertArrayEquals(new String[0], BdPermissionsUtil.getBrowserEssentialPermissions(app));
    }

    @Test
    public void withoutContextEveryCheckFails() {
        assertFalse(BdPermissionsUtil.checkCamera(null));
        // With a null context both Tieba permissions are still listed as needed.
        assertArrayEquals(new String[] {Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA},
                BdPermissionsUtil.getTiebaPermissions(null));
    }
}
