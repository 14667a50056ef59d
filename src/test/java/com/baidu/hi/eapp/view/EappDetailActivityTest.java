package com.baidu.hi.eapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.EappEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app detail page shows the chosen app and offers to enter it once installed; with none chosen it closes. */
@RunWith(RobolectricTestRunner.class)
public class EappDetailActivityTest {

    @Test
    public void showsTheChosenAppOrClosesWithoutOne() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        EappEntity eapp = new EappEntity();
        eapp.setAgentId(11L);
        eapp.setName("Mail");
        eapp.setState(5);
        EappDownloadManager.getInstance().setCurrentState(eapp);

        EappDetailActivity screen = Robolectric.buildActivity(EappDetailActivity.class).setup().get();
        assertEquals("Mail", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertEquals(screen.getString(R.string.enter_app),
                ((TextView) screen.findViewById(R.id.download_btn_textview)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.download_btn).getVisibility());

        EappDownloadManager.getInstance().setCurrentState(null);
        assertTrue(Robolectric.buildActivity(EappDetailActivity.class).setup().get().isFinishing());
    }
}
