package com.baidu.megapp.install;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Installing a plugin apk from a file or the assets: a failure goes to the result service when the installer is
 * bound to it, else (the result service can't be bound) out as the installfail broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApkInstallerServiceTest {

    private static Intent install(String packageName, String src) {
        return new Intent("com.baidu.megapp.action.install")
                .putExtra("package_name", packageName)
                .putExtra("install_src_file", src);
    }

    @Test
    public void missingFileIsBroadcastAsFailedWhenNotBound() {
        Application app = RuntimeEnvironment.getApplication();
        // An unbindable result service leaves the installer only the broadcast path.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ApkInstallerResultService.class));
        ApkInstallerService service = Robolectric.buildService(ApkInstallerService.class).create().get();

        service.onHandleIntent(install("com.example.plugin", "file:///no/such/dir/plugin.apk"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent failed = sent.get(sent.size() - 1);
        assertEquals("com.baidu.megapp.installfail", failed.getAction());
        // The broadcast is limited to this app's package; it echoes the package name and source
        // exactly as given, and adds the reason.
        assertEquals(app.getPackageName(), failed.getPackage());
        assertEquals("com.example.plugin", failed.getStringExtra("package_name"));
        assertEquals("file:///no/such/dir/plugin.apk", failed.getStringExtra("install_src_file"));
        assertEquals("file_not_exist", failed.getStringExtra("fail_reason"));
    }

    @Test
    public void failureGoesThroughBoundResultService() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> reported = new ArrayList<String>();
        // Records one line per callback; the success branch is not expected to fire, since the
        // source is missing.
        IApkInstallerResult.InstallResultStub results = new IApkInstallerResult.InstallResultStub() {
            @Override
            public void onInstallFailed(String packageName, String srcPathWithScheme, String reason) {
                reported.add(packageName + " " + reason);
            }

            @Override
            public void onInstallSuccess(String packageName, String srcPathWithScheme, String destPath,
                    int versionCode, String versionName, String processMode, String exportedPackage) {
                reported.add("installed " + packageName);
            }
        };
        // Robolectric hands this stub back when the installer binds the result service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ApkInstallerResultService.class), results);
        ApkInstallerService service = Robolectric.buildService(ApkInstallerService.class).create().get();
        // Idling the main looper lets the service-connection callback run, so the binding is in
        // place before the install.
        shadowOf(Looper.getMainLooper()).idle();
        // Broadcast count before the install; an unchanged count afterwards shows the failure went
        // only to the stub.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();

        service.onHandleIntent(install("com.example.plugin", "file:///no/such/dir/plugin.apk"));

        // Exactly one failure report, with the package name and the reason joined by a space.
        assertEquals(1, reported.size());
        assertEquals("com.example.plugin file_not_exist", reported.get(0));
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void assetThatIsMissingIsReportedAsMissing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ApkInstallerResultService.class));
        ApkInstallerService service = Robolectric.buildService(ApkInstallerService.class).create().get();

        service.onHandleIntent(install("com.example.builtin", "assets://plugins/none.apk"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent failed = sent.get(sent.size() - 1);
        assertEquals("com.baidu.megapp.installfail", failed.getAction());
        assertEquals("file_not_exist", failed.getStringExtra("fail_reason"));
    }
}
