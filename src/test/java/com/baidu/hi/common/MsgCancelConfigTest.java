/*
 * Tests MsgCancelConfig.parseXml. It must read time_limit from the msg_cancel element even when
 * other sections surround it, and toXml output must parse back to the same limit. A missing
 * attribute or truncated text must yield 0.
 */
package com.baidu.hi.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The time limit for recalling a message, as the server's configuration gives it and as the
 * preferences keep it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MsgCancelConfigTest {

    @Test
    public void limitIsReadFromTheServerConfiguration() {
        MsgCancelConfig config = MsgCancelConfig.parseXml(
                "<config><relay pic_due_days=\"30\"/><msg_cancel time_limit=\"120\"/></config>");

        assertEquals(120, config.timeLimit);
    }

    @Test
    public void savedFormReadsBackToTheSameLimit() {
        MsgCancelConfig config = new MsgCancelConfig();
        config.timeLimit = 300;

        assertEquals(300, MsgCancelConfig.parseXml(config.toXml()).timeLimit);
    }

    @Test
    public void missingLimitOrBrokenTextMeansNoRecall() {
        assertEquals(0, MsgCancelConfig.parseXml("<config><msg_cancel/></config>").timeLimit);
        // The text stops mid-attribute, so it cannot be parsed; the expected result is still a
        // config with limit 0, not an exception.
        assertEquals(0, MsgCancelConfig.parseXml("<config><msg_cancel time_limit=").timeLimit);
    }
}
