/*
 * Detects test runs: `isRoboUnitTest` matches the exact Robolectric build fingerprint, and the
 * mutable `TEST` flag marks other test setups. `ensureDebugBuildOrThrow` passes when either holds
 * and throws `IllegalStateException` otherwise.
 */
package com.baidu.bpit.android.utils;

import android.os.Build;

/**
 * Configs useful for test
 */
public class TestConfigs {

    /** 是否是测试 */
    public static boolean TEST = false;

    public static boolean isRoboUnitTest() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    public static void ensureDebugBuildOrThrow() {
        if (isRoboUnitTest()) {
            // Allowed.
            return;
        } else if (TEST) {
            // Allowed.
            return;
        } else {
            // Not allowed.
            throw new IllegalStateException("You are not allowed to access this " +
                    "block in non-test build");
        }
    }
}
