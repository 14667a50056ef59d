/*
 * Checks CallLogManager.buildCallLogText, which turns a stored call-log code into display text.
 * The code is a number, optionally followed by a dash and a value that is filled into the text. It
 * returns an empty string when the code is null, is not a number, or lacks a value it needs.
 */
package com.baidu.hi.voice.presenter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The call log entries a chat shows are stored as codes ("4-3", "21-05:30") and turned into text
 * when shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogManagerTest {

    @Test
    public void codesWithAValueFillTheirText() {
        assertEquals("Multi conference add member: 3", CallLogManager.buildCallLogText(null, "4-3"));
        assertEquals("Double conference over: 05:30", CallLogManager.buildCallLogText(null, "21-05:30"));
        assertEquals("Double rejected caller", CallLogManager.buildCallLogText(null, "22"));
    }

    @Test
    public void unreadableCodesGiveNoText() {
        assertEquals("", CallLogManager.buildCallLogText(null, null));
        // A non-numeric code before the dash gives empty text rather than an exception.
        assertEquals("", CallLogManager.buildCallLogText(null, "abc-1"));
        // The add-member code needs a count.
        assertEquals("", CallLogManager.buildCallLogText(null, "4-x"));
    }
}
