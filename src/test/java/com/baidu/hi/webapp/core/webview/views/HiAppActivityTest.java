package com.baidu.hi.webapp.core.webview.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * A web app opens as the "Me" screen opens it: HiAppActivity_ with the app's url and key. The
 * screen shows the app's title and loads the url, tagged with the app's key, in its HiWebView.
 */
@RunWith(RobolectricTestRunner.class)
public class HiAppActivityTest {

    @Test
    public void openingAWebAppShowsItsTitleAndLoadsItsPageWithTheAppKey() {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when it binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        Intent intent = new Intent(app, HiAppActivity_.class);
        intent.putExtra("hi_app_url", "https://app.hi.example/board/index.html");
        intent.putExtra("hiAppKey", "1234");
        intent.putExtra("title", "Team Board");
        intent.putExtra("is_without_login", true);
        intent.putExtra("type", 0);

        HiAppActivity activity = Robolectric.buildActivity(HiAppActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Team Board", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals("https://app.hi.example/board/index.html?hiAppKey=1234",
                activity.mController.getWebViewContainer().getWebView().getUrl());
    }
}
