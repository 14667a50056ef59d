/*
 * Calls UuidGenerator.generateUuid with the application context and fixed other arguments,
 * changing only the account. The results show the UUID is stable for one account and differs
 * between accounts, and a blank account with no signed-in user must throw HiException.
 */
package com.baidu.hi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.baidu.hi.exception.HiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's UUID for an account is the same each time on one device and differs by account;
 * with no account given and nobody signed in there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class UuidGeneratorTest {

    @Test
    public void sameDeviceAndAccountGiveTheSameUuidAndNoAccountFails() {
        Context context = RuntimeEnvironment.getApplication();
        String first = UuidGenerator.generateUuid(context, "hi", "alice", "box");
        assertEquals(first, UuidGenerator.generateUuid(context, "hi", "alice", "box"));
        assertNotEquals(first, UuidGenerator.generateUuid(context, "hi", "bob", "box"));
        try {
            // A single space counts as no account here, and no user is signed in during this test.
            UuidGenerator.generateUuid(context, "hi", " ", "box");
            // This is thrown inside the try but is not a HiException, so it escapes the catch and
            // fails the test when no exception came.
            throw new AssertionError("no account and nobody signed in");
        } catch (HiException expected) {
            // no UUID without an account
        }
    }
}
