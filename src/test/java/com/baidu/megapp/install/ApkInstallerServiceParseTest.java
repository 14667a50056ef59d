/*
 * Writes a file of plain text under an apk name and marks the result service unbindable, so a
 * failure has to go out as a broadcast. The install intent then runs straight through
 * onHandleIntent on the test thread. Afterwards the test inspects the last broadcast and the
 * plugin root folder.
 */
package com.baidu.megapp.install;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * A plugin file that is there but is no apk: the installer copies it, can't parse it, reports
 * parse_fail and leaves no copy behind in the plugin folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkInstallerServiceParseTest {

    /**
     * TemporaryFolder removes the source file after the test; it is apart from the plugin folder
     * the installer writes into.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileThatIsNoApkIsReportedAsParseFailAndItsCopyRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no bindable result service, the installer reports through the installfail
        // broadcast, which the test reads.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ApkInstallerResultService.class));
        File junk = folder.newFile("plugin.apk");
        FileOutputStream out = new FileOutputStream(junk);
        // These bytes are not a zip archive, so parsing fails after the copy step.
        out.write("not a zip".getBytes("UTF-8"));
        out.close();
        ApkInstallerService service = Robolectric.buildService(ApkInstallerService.class).create().get();

        service.onHandleIntent(new Intent("com.baidu.megapp.action.install")
                .putExtra("package_name", "com.example.plugin")
                .putExtra("install_src_file", "file://" + junk.getAbsolutePath()));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent failed = sent.get(sent.size() - 1);
        assertEquals("com.baidu.megapp.installfail", failed.getAction());
        assertEquals("com.example.plugin", failed.getStringExtra("package_name"));
        assertEquals("parse_fail", failed.getStringExtra("fail_reason"));
        // The plugin root exists and is empty, so the copy made before the parse failed was
        // deleted.
        assertEquals(0, ApkInstaller.getMegappRootPath(app).listFiles().length);
    }
}
