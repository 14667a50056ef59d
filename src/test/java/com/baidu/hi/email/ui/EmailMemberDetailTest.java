package com.baidu.hi.email.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.hi.email.R;

import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * A mail's member list: the from, to and cc addresses parsed and listed in that order; an
 * address that doesn't parse is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailMemberDetailTest {

    @Test
    public void listsFromToAndCcAddressesInOrder() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when a screen binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        Intent intent = new Intent(app, EmailMemberDetailActivity.class)
                .putExtra("from", new String[] {"Wang <wang@example.com>"})
                .putExtra("to", new String[] {"li@example.com", "not an address"})
                .putExtra("cc", new String[] {"Zhao <zhao@example.com>"});
        EmailMemberDetailActivity screen =
                Robolectric.buildActivity(EmailMemberDetailActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.member_list);
        // The members load on a worker thread and are handed to the list on the main looper.
        for (int i = 0; i < 1000 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        ListAdapter adapter = list.getAdapter();
        assertNotNull(adapter);
        assertEquals(3, adapter.getCount());
        EmailMemberDetailActivity.MemberInfo first = (EmailMemberDetailActivity.MemberInfo) adapter.getItem(0);
        assertEquals("wang@example.com", first.address);
        assertEquals("Wang", first.name);
        assertEquals(0, first.type);
        assertEquals("li@example.com", ((EmailMemberDetailActivity.MemberInfo) adapter.getItem(1)).address);
        assertEquals(1, ((EmailMemberDetailActivity.MemberInfo) adapter.getItem(1)).type);
        assertEquals(2, ((EmailMemberDetailActivity.MemberInfo) adapter.getItem(2)).type);
    }
}
