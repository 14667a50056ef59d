package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.group.app.GroupAppManager;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * A page uploads a file to its app's address (the file bridge's upload with a url): the file goes
 * up in chunks, and the page hears under its callback key how the upload ended.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class PageCalls {
        volatile Object[] completion;

        @Subscribe
        public void onCall(CallJsFunctionEvent event) {
            if ("UPLOAD_FILE_COMPLETION_CALLBACKpage-1".equals(event.getKey())) {
                completion = (Object[]) event.getResult();
            }
        }
    }

    @After
    public void restoreClient() {
        LocalHttp.uninstall();
    }

    @Test
    public void aChunkTheServerRefusesEndsTheUploadAsFailed() throws Exception {
        // The app's upload address answers 404 to every try.
        LocalHttp http = LocalHttp.install(new LocalHttp.Server() {
            @Override
            public String answer(String url, String body) {
                return null;
            }
        });
        File file = tmp.newFile("report.txt");
        Files.write(file.toPath(), "quarterly report".getBytes(StandardCharsets.UTF_8));
        PageCalls page = new PageCalls();
        HiApplication.getInstance().registerBus(page);

        GroupAppManager.getInstance().uploadFile("http://apps.example/upload", file.getPath(), 0, "page-1");
        for (int i = 0; i < 300 && page.completion == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        HiApplication.getInstance().unregisterBus(page);

        // The page is told the upload ended with an error.
        assertNotNull(http.requests.size() + " requests", page.completion);
        assertEquals(1, page.completion[1]);
        assertEquals("http://apps.example/upload", http.requests.get(0)[0]);
    }
}
