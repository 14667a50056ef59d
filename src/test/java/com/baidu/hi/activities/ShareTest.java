package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.widget.ListView;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Sharing from another app: without a login the share goes through the login screen first;
 * signed in, a shared text opens the target picker, whose cancel closes it; a share the program
 * can't read answers the calling app with an error code; a shared file sent to a corp app opens
 * the app's page with the file's details.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when it binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    @After
    public void signOut() {
        // Robolectric keeps the screens a test left; the system destroys them, and so drops them
        // from the program's stack of screens (a later share would else report to a gone one).
        for (BaseBridgeActivity left; (left = BaseBridgeActivity.getTopActivity()) != null; ) {
            BaseBridgeActivity.removeActivity(left);
        }
        PeopleScreens.signOut();
    }

    private static void signIn() {
        PeopleScreens.signIn();
        HiApplication.setAppStatus(HiApplication.AppStatus.LOGIN_READLY);
    }

    /** The next screen of this class that the program started (a permission request may come first). */
    private static Intent nextStarted(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static Intent sent(String type) {
        return new Intent(RuntimeEnvironment.getApplication(), Share.class)
                .setAction(Intent.ACTION_SEND).setType(type);
    }

    @Test
    public void withoutALoginTheShareAsksForOneFirst() {
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
        Share share = Robolectric.buildActivity(Share.class, sent("text/plain").putExtra(Intent.EXTRA_TEXT, "hi")).setup().get();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertEquals(Share.LOGIN_REQUEST_CODE, next.getIntExtra("requestCode", 0));
        assertEquals("hi", next.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void aSharedTextOpensTheTargetPickerWhichCancelCloses() {
        signIn();
        Share share = Robolectric.buildActivity(Share.class, sent("text/plain").putExtra(Intent.EXTRA_TEXT, "hi")).setup().get();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ShareTargetSelect.class.getName(), next.getComponent().getClassName());
        SelectParameters parameters = next.getParcelableExtra("parameters");
        assertEquals(15, parameters.getSelectType());

        ShareTargetSelect picker = Robolectric.buildActivity(ShareTargetSelect.class, next).setup().get();
        picker.findViewById(R.id.bt_forward).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void backInTheSharesPickerHandsBackNoTargetAndLeaves() {
        signIn();
        Share share = Robolectric.buildActivity(Share.class, sent("text/plain").putExtra(Intent.EXTRA_TEXT, "hi")).setup().get();
        ShareTargetSelect picker = Robolectric.buildActivity(ShareTargetSelect.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void anUnreadableShareAnswersWithAnErrorCode() {
        signIn();
        Share share = Robolectric.buildActivity(Share.class, sent("image/png")).setup().get();
        ShadowActivity shadow = shadowOf(share);
        assertTrue(share.isFinishing());
        assertEquals(1, shadow.getResultCode());
        assertEquals(477, shadow.getResultIntent().getIntExtra("errorCode", 0));
    }

    /**
     * A file shared into the program and sent to a corp app: the app's page is opened with the
     * file's name and its real MD5 (lower-case hex), as the page checks the file by it.
     */
    @Test
    public void aSharedFileSentToAnAppHandsThePageItsMd5() throws Exception {
        signIn();
        AccountManager.getInstance().setCorpId(77L);
        AccountManager.getInstance().setCorpAuthed(true);
        EappEntity app = new EappEntity();
        app.setAgentId(31L);
        app.setCorpId(77L);
        app.setName("Files");
        app.setExtension("[{\"ext_point\":\"contact_selector\",\"ext_funcs\":[2],"
                + "\"ext_args\":{\"name\":\"Files\",\"action_url\":\"https://files.example/in\"}}]");
        EappDao.getInstance().saveEapp(app);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File file = folder.newFile("report.pdf");
        byte[] content = "Quarterly report, page one".getBytes(StandardCharsets.UTF_8);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));

        Robolectric.buildActivity(Share.class, sent("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup().get();
        final ShareTargetSelect picker = Robolectric.buildActivity(ShareTargetSelect.class,
                nextStarted(ShareTargetSelect.class)).setup().get();
        final ListView rows = picker.findViewById(R.id.lv_conversation);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return rows.getCount() > 1 && rows.getAdapter().getItemViewType(1) == 3;
            }
        });
        // The "send to app" row, then the app on the list it opens.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        ShareTargetNewSelectActivity apps = Robolectric.buildActivity(ShareTargetNewSelectActivity.class,
                nextStarted(ShareTargetNewSelectActivity.class)).setup().get();
        final ListView appRows = apps.findViewById(R.id.new_target_ls);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return appRows.getCount() > 0;
            }
        });
        appRows.performItemClick(appRows.getAdapter().getView(0, null, appRows), 0, 0);
        // The confirm dialog shows; the file's path is read on a worker meanwhile.
        final int[] rounds = {0};
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ++rounds[0] > 5;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final Intent[] page = new Intent[1];
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                page[0] = nextStarted(HiAppActivity_.class);
                return page[0] != null;
            }
        });
        assertNotNull(page[0]);
        assertEquals("https://files.example/in", page[0].getStringExtra("hi_app_url"));
        com.alibaba.fastjson.JSONObject sentFile = com.alibaba.fastjson.JSONObject.parseObject(
                page[0].getStringExtra("send_to_app_file_data")).getJSONArray("files").getJSONObject(0);
        assertEquals("report.pdf", sentFile.getString("fileName"));
        assertEquals(md5, sentFile.getString("md5"));
    }
}
