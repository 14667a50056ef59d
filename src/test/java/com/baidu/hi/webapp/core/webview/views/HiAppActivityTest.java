/*
 * Robolectric tests that open the web app screen, HiAppActivity_, and drive it as a user would.
 * The tests launch it with the app's url and key, go back through the page history, long-press a
 * picture, make a wallet pay call that fails, and tap a notice after the page that posted one has
 * closed. Most tests work through a BridgePage, using its activity, web view, engine, controller
 * and call/lastScript pair. Each step that posts work is followed by idling the main looper, so
 * assertions see its result. shows searches a dialog's view tree for a text, and backKey builds
 * the back key release.
 */
package com.baidu.hi.webapp.core.webview.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.PeopleScreens;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.group.app.model.AppMessage;
import com.baidu.hi.group.app.notify.Notifier;
import com.baidu.hi.group.otto.AppMsgPushEvent;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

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
        // Registering the binder under CoreService's component makes any bindService for that
        // component receive this core, so the activity can connect to it while it is being set up.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        Intent intent = new Intent(app, HiAppActivity_.class);
        // Url and key are passed separately; the url assertion below expects them joined as a
        // query parameter.
        intent.putExtra("hi_app_url", "https://app.hi.example/board/index.html");
        intent.putExtra("hiAppKey", "1234");
        intent.putExtra("title", "Team Board");
        intent.putExtra("is_without_login", true);
        intent.putExtra("type", 0);

        // setup() runs the activity through create, start, postCreate, resume and visible, and
        // idling then runs whatever those steps posted to the main thread.
        HiAppActivity activity = Robolectric.buildActivity(HiAppActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Team Board", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals("https://app.hi.example/board/index.html?hiAppKey=1234",
                activity.mController.getWebViewContainer().getWebView().getUrl());
    }

    @Test
    public void theBackKeyGoesBackThroughThePagesVisitedThenLeavesTheApp() {
        BridgePage page = new BridgePage();
        // The user follows a link of the app's page; the engine keeps both pages in its history.
        page.webView.loadUrl("https://app.hi.example/board/card.html");
        // The history now holds two entries, with card.html current, so exactly one back step is
        // possible before the history is empty.
        shadowOf(page.engine).pushEntryToHistory(BridgePage.URL + "?hiAppKey=1234");
        shadowOf(page.engine).pushEntryToHistory("https://app.hi.example/board/card.html");

        // onKeyUp is called directly, so only the activity's own key-up handling is exercised,
        // with no dispatch through the window.
        page.activity.onKeyUp(KeyEvent.KEYCODE_BACK, backKey());
        assertEquals(BridgePage.URL + "?hiAppKey=1234", page.webView.getUrl());
        assertFalse(page.activity.isFinishing());

        // With only the index page left in the history, back can no longer go back a page and
        // instead finishes the activity.
        page.activity.onKeyUp(KeyEvent.KEYCODE_BACK, backKey());
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void longPressOnAPicturesOffersTheImageMenu() throws Exception {
        BridgePage page = new BridgePage();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        WebView.HitTestResult hit = new WebView.HitTestResult();
        hit.setType(WebView.HitTestResult.IMAGE_TYPE);
        hit.setExtra("file://" + picture.getPath());
        // The engine's shadow returns this result from getHitTestResult, as though the press
        // landed on that picture.
        shadowOf(page.engine).setHitTestResult(hit);

        // The user presses the picture long: the view hands the press to its long-click listener.
        shadowOf(page.engine).getOnLongClickListener().onLongClick(page.engine);
        Dialog menu = null;
        // Polls up to 1000 rounds; each advances the main looper 50 ms and, while no dialog
        // exists, sleeps 10 ms of real time so work on other threads can post the dialog. That is
        // at most 50 s of looper time.
        for (int i = 0; i < 1000 && menu == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            menu = ShadowDialog.getLatestDialog();
            if (menu == null) {
                Thread.sleep(10);
            }
        }
        assertTrue(menu.isShowing());
        // The title is searched for in the whole decor view, and so is the first entry of the
        // image menu's item array.
        assertTrue(shows(menu.getWindow().getDecorView(), page.activity.getString(R.string.chat_image_menu_title)));
        assertTrue(shows(menu.getWindow().getDecorView(),
                page.activity.getResources().getStringArray(R.array.webview_press_image_menu_items)[0]));
    }

    @Test
    public void aWalletPaymentThatIsNotMadeFailsThePagesPayCall() {
        BridgePage page = new BridgePage();

        // The wallet answers that the payment was cancelled (the wallet service is out of reach).
        page.call("service.wallet", "pay", "[{\"data\":\"{\\\"orderInfo\\\":\\\"order_no=42\\\"}\","
                + "\"success\":{\"__jbcb\":\"ok\"},\"fail\":{\"__jbcb\":\"no\"}}]");
        // A failed pay ends in the page's callback with the fail id "no" and an empty argument
        // list, not "ok".
        assertEquals("BdHiJs.__callback(\"no\",[]);", page.lastScript());
        assertFalse(page.activity.isFinishing());
    }

    /**
     * A page that posted a notice is closed; a notice of another app, posted while a second page
     * is open, opens that app when tapped.
     */
    @Test
    public void aNoticeTappedAfterThePageThatPostedOneClosedOpensItsOwnApp() throws Exception {
        PeopleScreens.signInThroughLogin();
        EappEntity travel = new EappEntity();
        // Agent id 77 is the same number as the push's appId below, so the notice belongs to this
        // saved app.
        travel.setAgentId(77L);
        travel.setName("Travel");
        travel.setAppType(1);
        travel.setUrl("https://travel.example/");
        EappDao.getInstance().saveEapp(travel);
        BridgePage first = new BridgePage();
        first.call("appnative.notify", "send",
                "[{\"data\":\"{\\\"title\\\":\\\"Team Board\\\",\\\"content\\\":\\\"New card\\\"}\"}]");
        // The first page goes through pause, stop and destroy in that order before the second page
        // opens.
        first.controller.pause().stop().destroy();

        BridgePage second = new BridgePage();
        AppMsgPushEvent push = new AppMsgPushEvent();
        push.appPushMsg = new AppMessage();
        push.appPushMsg.appId = 77L;
        push.appPushMsg.mData = "trip-3";
        push.appPushMsg.remind = new AppMessage.AppRemind();
        push.appPushMsg.remind.mTitle = "Travel";
        push.appPushMsg.remind.mContent = "Trip approved";
        HiApplication.getInstance().postEvent(push);
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what opened before the tap
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken; its PendingIntent's saved intent is what a tap
        // would deliver.
        PendingIntent tap = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        // The tap reaches the program's receiver once: the system keeps one registration of an
        // equal filter, where Robolectric keeps one for each time it was registered.
        new Notifier.NotificationClickBroadcastReceiver().onReceive(app, shadowOf(tap).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HiAppActivity_.class.getName(), opened.getComponent().getClassName());
        // The app key carried to the opened screen is the agent id 77 as a string.
        assertEquals("77", opened.getStringExtra("hiAppKey"));
        assertFalse(second.activity.isFinishing());
    }

    /**
     * Depth-first search from view: a TextView matches on its exact text, a ListView on any
     * adapter item's String.valueOf, and every ViewGroup's children are searched in turn. A null
     * adapter skips only the item check.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (text.equals(String.valueOf(adapter.getItem(i)))) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static KeyEvent backKey() {
        // Down and event times, repeat, meta state, device and scan code are all 0. FLAG_TRACKING
        // marks the release as tracked from a press, which Activity's default back handling
        // requires before it acts on back.
        return new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING);
    }
}
