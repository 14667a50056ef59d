/*
 * Tests DownloadGetSignProcessor with a loader subclass that never touches the network. The
 * processor registers its listener through setResultListener. The overridden load records the
 * params built for the request and passes the canned status and body straight to that listener. A
 * 200 reply with code 0 is expected to become an OK response carrying url and sign, and a 403 to
 * become UNKNOWN.
 */
package com.baidu.hi.cloud.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.hi.cloud.loader.DownloadGetSignLoader;
import com.baidu.hi.cloud.response.DownloadGetSignResponse;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.ResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A cloud file's download sign: the processor asks for the file by fid and turns the server's
 * answer into the url and sign; any other HTTP status is an unknown failure.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadGetSignProcessorTest {

    /** Answers the request with a local reply instead of the network. */
    private static class LocalLoader extends DownloadGetSignLoader {
        private final int status;
        private final String reply;
        /**
         * Captured here because load is overridden and must reach the processor's listener itself.
         */
        private ResultListener listener;
        String sentParams;

        LocalLoader(int status, String reply) {
            // Every loader is built for fid "cf1", which is why the params checked later must
            // contain it.
            super("cf1");
            this.status = status;
            this.reply = reply;
        }

        @Override
        public void setResultListener(ResultListener l) {
            listener = l;
            super.setResultListener(l);
        }

        @Override
        public void load(Context context) {
            sentParams = params;
            // Even a 200 reply goes through onFailure, so the processor is expected to judge the
            // outcome by the status it receives, not by which callback fired.
            listener.onFailure(status, null, reply);
        }
    }

    @Test
    public void answerGivesUrlAndSignAndOtherStatusIsUnknown() {
        LocalLoader loader = new LocalLoader(200,
                "{\"code\":0,\"fid\":\"cf1\",\"url\":\"/c/cf1\",\"sign\":\"cs\",\"fsz\":3}");
        DownloadGetSignResponse ok = new DownloadGetSignProcessor(loader).fetchDownloadSign();
        assertEquals(FSHARE_RESP_CODE.OK, ok.resultCode);
        assertEquals("/c/cf1", ok.url);
        assertEquals("cs", ok.sign);
        assertTrue(loader.sentParams.contains("cf1"));

        DownloadGetSignResponse refused = new DownloadGetSignProcessor(new LocalLoader(403, "no")).fetchDownloadSign();
        assertEquals(FSHARE_RESP_CODE.UNKNOWN, refused.resultCode);
    }
}
