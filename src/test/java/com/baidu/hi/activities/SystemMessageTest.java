/*
 * Drives the system messages activity under Robolectric. Tests post bundles through the UIEvent
 * singleton, then idle the main looper so the screen handles them before any assertion. The list
 * view wraps its row adapter in a HeaderViewListAdapter, so row counts and row views are read from
 * the wrapped adapter, which leaves header views out of the count. Before each test the network is
 * made to look absent and the core service's binder is registered for the activity's bind.
 */
package com.baidu.hi.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import com.baidu.hi.push.hicore.CoreService;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.baidu.hi.R;
import com.baidu.hi.cache.GroupCache;
import com.baidu.hi.entity.Group;
import com.baidu.hi.utils.ImageLoader2;

import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.utils.UIEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The system messages screen lists the page of verification messages the logic hands it, and a
 * handled request changes the row's status.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // Offline: the screen's own fetch of the first page stays on this machine.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Creates and starts the service under Robolectric and keeps the binder its onBind returns
        // for this intent.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // Registers that binder so any bindService to the core service's component in this
        // application, including the activity's, receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    /**
     * Builds a message with the given id, verification type 1 and a fixed time string; callers
     * change the type and other fields as a test needs.
     */
    private static SysMessage message(long id) {
        SysMessage message = new SysMessage();
        message.setId(id);
        message.setVerType(1);
        message.setMsgTime("1797156000000");
        return message;
    }

    @Test
    public void aLoadedPageFillsTheListAndAnIgnoreMarksItsRow() {
        SystemMessage screen = Robolectric.buildActivity(SystemMessage.class).setup().get();
        ArrayList<SysMessage> page = new ArrayList<>();
        page.add(message(11L));
        page.add(message(12L));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("messageList", page);
        bundle.putBoolean("hasMore", false);

        // Sends the page under event code 12566 with the keys messageList and hasMore; idling the
        // main looper below runs what the send queued, so the list is filled before the count
        // check.
        UIEvent.getInstance().sendBundleMessage(12566, bundle);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ((HeaderViewListAdapter) screen.systemMsgItems.getAdapter()).getWrappedAdapter().getCount());

        Bundle ignored = new Bundle();
        ignored.putLong("verId", 12L);
        // Event code 12563 with verId 12 addresses the second message of the page, so the status
        // check below reads index 1 of messageList and expects 3.
        UIEvent.getInstance().sendBundleMessage(12563, ignored);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, screen.messageList.get(1).getStatus());
    }

    @Test
    public void aRecycledRowShowsNoOtherGroupsHead() {
        Group known = new Group();
        known.gid = 1001L;
        known.head = "known.jpg";
        GroupCache.getInstance().put(known);
        Bitmap knownHead = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Seeds the image loader's cache under the known group's head URL plus the suffix shown,
        // so row 0 can show this exact bitmap without a download.
        ImageLoader2.getInstance().putCache(Group.buildHeadUrl(known.head) + "@7", knownHead);
        SystemMessage screen = Robolectric.buildActivity(SystemMessage.class).setup().get();
        ArrayList<SysMessage> page = new ArrayList<>();
        // Two messages target group ids: 1001 is in the group cache and 2002 is not.
        for (long gid : new long[] {1001L, 2002L}) {
            SysMessage exited = message(gid);
            exited.setVerType(2);
            exited.setDisplayType(8);
            exited.setToAccount(String.valueOf(gid));
            exited.setToName("group" + gid);
            page.add(exited);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("messageList", page);
        bundle.putBoolean("hasMore", false);
        UIEvent.getInstance().sendBundleMessage(12566, bundle);
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter rows = ((HeaderViewListAdapter) screen.systemMsgItems.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, screen.systemMsgItems);
        ImageView avatar = (ImageView) row.findViewById(R.id.system_msg_avatar);
        assertSame(knownHead, ((BitmapDrawable) avatar.getDrawable()).getBitmap());

        // The list scrolls and hands the same row to the group it has no record of yet.
        rows.getView(1, row, screen.systemMsgItems);
        // Group 2002 has no cache entry, so the reused avatar must not still hold group 1001's
        // bitmap; any other drawable, or none, passes.
        Drawable shown = avatar.getDrawable();
        assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == knownHead);
        assertFalse(screen.isFinishing());
    }
}
