/*
 * Checks that a FileTask's key (agent id, hyphen, md5) is split back into agent id and md5 when
 * the task is written to JSON. A key that fails either part gives no fmd5 field, or an agent id of
 * -1.
 */
package com.baidu.hi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.baidu.hi.entity.FileTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A file task's key "agentId-fmd5" is read back through StringUtils2's number and md5 tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileTaskKeyTest {
    /**
     * 32 hex characters in mixed case, so both lower and upper case must be accepted as md5.
     */
    private static final String MD5 = "0123456789abcdef0123456789ABCDEF";

    @Test
    public void finishedTaskReportsAgentAndMd5FromItsKey() throws Exception {
        FileTask task = new FileTask(12L, MD5);
        task.setStatus(2);

        JSONObject json = task.toJson();

        assertEquals(12L, task.getAgentId());
        assertEquals("12-" + MD5, json.getString("lid"));
        assertEquals(MD5, json.getString("fmd5"));
    }

    @Test
    public void keyWithoutNumberOrMd5GivesNoAgentAndNoMd5() throws Exception {
        // Key given as one string: 12 is a number, but the rest is not an md5, so no fmd5 is
        // written.
        FileTask notMd5 = new FileTask("12-not-an-md5");
        notMd5.setStatus(2);
        assertFalse(notMd5.toJson().has("fmd5"));

        // 16 hex characters is half an md5's length, so this too gives no fmd5.
        FileTask shortMd5 = new FileTask(7L, "0123456789abcdef");
        shortMd5.setStatus(2);
        assertFalse(shortMd5.toJson().has("fmd5"));

        // x1 is not a number, so getAgentId falls back to -1 even though the md5 part is valid.
        assertEquals(-1L, new FileTask("x1-" + MD5).getAgentId());
    }
}
