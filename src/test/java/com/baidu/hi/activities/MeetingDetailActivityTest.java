/*
 * Builds the whole chain the meeting screen needs before opening it: it binds the core service,
 * stores and signs in account 1001, and writes room 5 to the meeting table. It then opens the
 * screen with the id as the string "5" and a marked-up name. The name is checked right after setup
 * because it comes from the intent, while the detail checks wait in a loop because the stored row
 * arrives later.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.MeetingDBUtil;
import com.baidu.hi.entity.MeetingEntity;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * A meeting room found by search shows at once the name the search marked up, without its
 * marks; the room's stored details (fresh within a day) then fill in its place, equipment,
 * devices and the hibox phone, and the voice-call row shows for a room with a hibox.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingDetailActivityTest {

    @Test
    public void searchedRoomShowsItsNameThenItsStoredDetails() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The service's own binder is registered for its component, so any bindService call for
        // CoreService during the test receives it.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // The account row must be inserted before setUserLogin marks imid 1001 as the signed-in
        // row.
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);

        MeetingEntity room = new MeetingEntity();
        room.setId(5L);
        room.setName("Room A");
        room.setLocation("F3");
        room.setSerialNumber("12");
        room.setCapacity(10);
        room.setModel("M1");
        room.setVideo(1);
        room.setMeetingTel("4000");
        room.setImid(9000L);
        room.setDeviceInfo("[{\"deviceType\":\"hibox\",\"tel\":\"8123\",\"uid\":9000}]");
        // The timestamp is set to now so the stored row counts as fresh.
        room.setTimestamp(System.currentTimeMillis());
        MeetingDBUtil.getMeetingDBUtil().replaceEntity(room);

        // The id goes in as the string "5" although the row was stored with the long 5. The name
        // carries <em> marks that must not reach the view.
        Intent intent = new Intent(app, MeetingDetailActivity.class)
                .putExtra("_id", "5").putExtra("name", "<em>Room</em> A");
        MeetingDetailActivity screen = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().get();
        TextView name = screen.findViewById(R.id.meeting_name);
        assertEquals("Room A", name.getText().toString());

        // The stored room is read on a worker thread and handed back to the main looper.
        TextView type = screen.findViewById(R.id.meeting_type);
        // This runs at most 1000 rounds. Each round advances the main looper by 50 ms of fake time
        // and sleeps 10 ms of real time so the worker thread can run, which gives about 10 seconds
        // of real time. It stops as soon as the type line has text.
        for (int i = 0; i < 1000 && type.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // With capacity 10, model M1 and video set to 1, the line is "10人", "M1" and the video
        // label, joined by single spaces.
        assertEquals("10人 M1 " + app.getString(R.string.meeting_detail_video), type.getText().toString());
        // The location "F3" and the serial number "12" are joined with a dash.
        assertEquals("F3-12", ((TextView) screen.findViewById(R.id.meeting_location)).getText().toString());
        // The phone shown is the hibox tel 8123 from the device info, not the room's meetingTel
        // 4000.
        assertEquals("8123", ((TextView) screen.findViewById(R.id.meeting_phone)).getText().toString());
        LinearLayout devices = screen.findViewById(R.id.meeting_device_ll);
        // The device row holds the first device's type "hibox" as its second child.
        assertEquals("hibox", ((TextView) devices.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.voice_call_layout).getVisibility());
    }
}
