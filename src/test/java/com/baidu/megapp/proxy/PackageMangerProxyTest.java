/*
 * Wraps the real package manager in a PackageMangerProxy set to a plugin package name, then asks
 * for package info by names that are not the plugin's.
 */
package com.baidu.megapp.proxy;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The package manager plugins see: names other than the plugin's go to the system, with a
 * leading "[...]" wrapper taken off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PackageMangerProxyTest {

    @Test
    public void bracketedNameIsUnwrappedBeforeAskingTheSystem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageMangerProxy pm = new PackageMangerProxy(app.getPackageManager());
        // The plugin name set here differs from every name queried, so each lookup goes through to
        // the system.
        pm.setPackageName("com.example.plugin");

        // The bracketed prefix holds the host's package name; after unwrapping, the system returns
        // that package, and the text after the closing bracket plays no part.
        PackageInfo info = pm.getPackageInfo("[" + app.getPackageName() + "]plugin", 0);
        assertEquals(app.getPackageName(), info.packageName);
        // A plain host name goes through unchanged and gives the same package.
        assertEquals(app.getPackageName(), pm.getPackageInfo(app.getPackageName(), 0).packageName);
    }

    @Test(expected = PackageManager.NameNotFoundException.class)
    public void unknownNameStillFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Unwrapping yields a package that isn't installed, so the system's NameNotFoundException
        // passes through the proxy.
        new PackageMangerProxy(app.getPackageManager()).getPackageInfo("[com.example.none]x", 0);
    }
}
