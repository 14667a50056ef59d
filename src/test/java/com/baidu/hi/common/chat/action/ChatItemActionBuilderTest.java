/*
 * Builds the long-press menu with a copy item followed by a share item and takes the first item's
 * action id. ChatItemActionBuilder turns that id into an action, the test runs it, then reads the
 * system clipboard. The title check confirms that index 0 is the copy item before its action is
 * used.
 */
package com.baidu.hi.common.chat.action;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.baidu.hi.R;
import com.baidu.hi.menu.ChatMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A message's long-press menu: the item the user picks is turned into its action, as the text
 * items' long-click listeners do.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatItemActionBuilderTest {

    @Test
    public void copyFromTheMenuPutsTheMessageTextOnTheClipboard() {
        Application app = RuntimeEnvironment.getApplication();
        ChatMenuBuilder menu = new ChatMenuBuilder(app).addCopyTextItem().addShareItem();
        assertEquals(app.getString(R.string.long_click_items_copy), menu.getTitles()[0]);

        // The third argument is null; only the context and the message text are supplied.
        new ChatItemActionBuilder().createActionWithArgs(menu.getActionIds()[0], app, null, "see you at 5")
                .onClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("see you at 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
