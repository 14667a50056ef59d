/*
 * Checks RecallMessageUtils.getRecallMessageText on one message XML body and one plain string.
 * Text nodes are joined, an at_all element becomes the all-members string inside @[...], and a
 * mention text becomes @[name] with its leading @ dropped. A body that is not XML is returned
 * unchanged.
 */
package com.baidu.hi.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.hi.R;
import com.baidu.hi.entity.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A recalled message is shown by its text, with each mention written as @[name] (@all as the
 * all-members label); a body that is not message XML is shown as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class RecallMessageUtilsTest {

    /**
     * Only content is set, because that field is where the body is read from.
     */
    private static ChatMessage message(String body) {
        ChatMessage message = new ChatMessage();
        message.content = body;
        return message;
    }

    @Test
    public void mentionsAreShownByNameAndPlainBodiesAsTheyAre() {
        Context context = RuntimeEnvironment.getApplication();
        // The texts "Hi " and " and " keep their spaces, so the pieces join as Hi @[...] and
        // @[...]. The at element with imid 42 adds nothing to the expected text.
        String xml = "<msg><text c=\"Hi \"/><ext cfn=\"1\"><at_all/></ext><text c=\" and \"/>"
                + "<text cf5=\"1\" c=\"@Tom\"/><at imid=\"42\"/></msg>";
        assertEquals("Hi @[" + context.getString(R.string.group_at_all_member) + "] and @[Tom]",
                RecallMessageUtils.getRecallMessageText(context, message(xml)));

        assertEquals("just text", RecallMessageUtils.getRecallMessageText(context, message("just text")));
    }
}
