package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.eapp.logic.EmployeeGateLogic;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.widget.MainPageState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * What the people-screen tests share: a signed-in user with the message core bound, stored
 * friends, and server answers handed to the program as the core hands them on.
 */
public final class PeopleScreens {

    static final long ME = 4004L;

    private PeopleScreens() {
    }

    /** The system hands the program its message core (the stand-in) when it binds the core service. */
    public static Application bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        return app;
    }

    /** The system hands the program its message core; the account is the signed-in row. */
    static UserAccount signIn() {
        bindCore();
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.nickname = "Myself";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);
        return me;
    }

    /**
     * Signs in as a user does, through the Login screen with the message core bound (its stand-in
     * answers every login), and opens the main screen the Login screen starts.
     */
    public static MainActivity signInThroughLogin() throws InterruptedException {
        return mainScreenAfterLogin().setup().get();
    }

    /** Signs in as signInThroughLogin does; the main screen the Login screen starts, not yet shown. */
    static ActivityController<MainActivity> mainScreenAfterLogin() throws InterruptedException {
        Application app = bindCore();
        return Robolectric.buildActivity(MainActivity.class, screenAfterLogin(new Intent(app, Login.class)));
    }

    /** Signs in through the Login screen that the intent opens (the core bound); the screen it starts next. */
    static Intent screenAfterLogin(Intent intent) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        idle();
        login.findViewById(R.id.login_hi_account).performClick();
        idle();
        ((EditText) login.findViewById(R.id.account_input)).setText("13912345678");
        ((EditText) login.findViewById(R.id.password_input)).setText("hunter22");
        login.findViewById(R.id.login_btn).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && (next == null || !EmployeeGateLogic.isLoginSucceeded()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            if (next == null) {
                next = shadowOf(login).getNextStartedActivity();
            }
        }
        return next;
    }

    /**
     * Taps the chats tab's "+" (the main screen clears its id; it sits beside the title bar's
     * "new" dot) and the given row of its menu; returns the screen the row starts.
     */
    static Intent openFromThePlusMenu(MainActivity main, int row) {
        shadowOf(main).clearNextStartedActivities();
        ((ViewGroup) main.findViewById(R.id.title_bar_notification_icon).getParent()).getChildAt(0).performClick();
        idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the global search as the main screen's search button does. */
    static GlobalSearchActivity openGlobalSearch(MainActivity main) {
        shadowOf(main).clearNextStartedActivities();
        // The bar's left button (the search button; the tab in view gives it its id).
        ((ViewGroup) main.findViewById(R.id.navibar_layout).findViewById(R.id.title_bar_left)).getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(GlobalSearchActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(GlobalSearchActivity.class, opened).setup().get();
    }

    /** Opens the apps tab (the third) as its tab button does; returns its apps grid. */
    static RecyclerView openAppsTab(MainActivity main) {
        main.findViewById(R.id.tab3).performClick();
        idle();
        return (RecyclerView) main.findViewById(R.id.eapp_list);
    }

    /** The text of a view in a shown row of a list. */
    static String textOf(RecyclerView list, int row, int viewId) {
        return ((TextView) list.getChildAt(row).findViewById(viewId)).getText().toString();
    }

    /** Opens the chat of the recent list's first row, as a tap on the row does. */
    public static Chat openChatFromTheRecentList(MainActivity main) throws InterruptedException {
        final ListView rows = (ListView) main.findViewById(R.id.conversation_list);
        waitFor(new Check() {
            @Override
            public boolean done() {
                return rows.getCount() > 0 && rows.getChildCount() > 0;
            }
        });
        shadowOf(main).clearNextStartedActivities();
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        return Robolectric.buildActivity(Chat.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** A friend's text (msg_notify, a one-to-one chat) to the signed-in user, as the core hands it on. */
    static void friendSendsText(long friend, long id, String text) {
        serverAnswers(friendsTextHead(friend, id, System.currentTimeMillis()), "<msg><text c=\"" + text + "\"/></msg>", null);
    }

    /** The head of a friend's text (msg_notify, a one-to-one chat) to the signed-in user, sent at a time in ms. */
    public static String friendsTextHead(long friend, long id, long time) {
        // The server's key of a message: (time in ms << 20) + its number, as the program keys its own.
        return "msg 1.0 N 0\r\nmethod:msg_notify\r\nfrom:" + friend + "\r\nto:"
                + AccountManager.getInstance().getCurrentUid() + "\r\ntype:1\r\ntime:" + time / 1000
                + "\r\nbasemsgid:" + id + "\r\nmsgid:" + id + "\r\ns_basemsgid:" + ((time << 20) + id);
    }

    /** The test alone plays the server: no core can be bound, so only the answers handed in come back. */
    static void answerInPlaceOfTheCore() {
        Application app = RuntimeEnvironment.getApplication();
        NetManager.getInstance().close("the test answers");
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CoreService.class));
    }

    /**
     * Each test starts from empty databases (the cached ones close with the test), and its main
     * screen opens on the first tab, as after a new start.
     */
    public static void signOut() {
        BaseDao.clearAllDbCache();
        MainPageState.pageState = 0;
        FriendCache.getInstance().clear();
    }

    public static Contact storeFriend(long imId, String name) {
        Contact friend = new Contact();
        friend.imId = imId;
        friend.name = name;
        friend.nickName = name;
        friend.validated = 1;
        friend.setIdentity(1);
        FriendsDBUtil.getInstance().insertFriend(friend);
        return friend;
    }

    /** The sequence number the next command the program builds will carry. */
    static int nextCommandSeq() {
        return NetManager.nextSequenceId() + 1;
    }

    /** A server packet ("head" lines, then the body) as the core hands it to the dispatcher. */
    public static void serverAnswers(String head, String body, BaseCommand command) {
        String text = head + "\r\n\r\n" + (body == null ? "" : body);
        BaseResponse response = BaseResponse.parsePacket(text.getBytes(Charset.forName("UTF-8")));
        NetManager.getInstance().getDispatcher().parseResponse(response, command);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets work posted from worker threads reach the main looper. */
    public static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 1000 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Types into the search box that the screen opens and waits for the first result row that is wanted. */
    public static View searchRow(final Activity screen, String text, final Predicate<View> wanted) throws InterruptedException {
        waitFor(new Check() {
            @Override
            public boolean done() {
                return screen.findViewById(R.id.search_et) != null;
            }
        });
        ((EditText) screen.findViewById(R.id.search_et)).setText(text);
        final ListView results = (ListView) screen.findViewById(R.id.search_Lv);
        final View[] row = new View[1];
        waitFor(new Check() {
            @Override
            public boolean done() {
                for (int i = 0; i < results.getChildCount() && row[0] == null; i++) {
                    if (wanted.test(results.getChildAt(i))) {
                        row[0] = results.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    public interface Check {
        boolean done();
    }
}
