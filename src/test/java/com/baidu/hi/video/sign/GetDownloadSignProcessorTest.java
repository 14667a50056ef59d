/*
 * Feeds GetDownloadSignProcessor a loader subclass that answers at once from a fixed status and
 * reply instead of going to the network, then checks the response the processor builds. The
 * loader's load calls the listener before returning, so fetchSign has its answer without threads
 * or waiting.
 */
package com.baidu.hi.video.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.loader.ResultListener;
import com.baidu.hi.video.loader.DownloadSignLoader;
import com.baidu.hi.video.response.GetDownloadSignResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A video's download sign: the processor sends the loader's request (sender, fid, no gid for a
 * one-to-one chat) and turns the server's answer into the url and sign, or a network error.
 */
@RunWith(RobolectricTestRunner.class)
public class GetDownloadSignProcessorTest {

    /** Answers the request with a local reply instead of the network. */
    private static class LocalLoader extends DownloadSignLoader {
        private final int status;
        private final String reply;
        private ResultListener listener;
        String sentParams;

        LocalLoader(int status, String reply) {
            // A second argument of 0 gives a request with no gid, as the first test asserts;
            // "fid1" matches the fid in the reply.
            super(7L, 0L, "fid1", "h");
            this.status = status;
            this.reply = reply;
        }

        @Override
        public void setResultListener(ResultListener l) {
            // Kept here so load can answer; the base class still receives the listener too.
            listener = l;
            super.setResultListener(l);
        }

        @Override
        public void load(Context context) {
            // Captures the request parameters the base loader built, before answering.
            sentParams = params;
            // Answers synchronously on the calling thread with the status and body given to the
            // constructor.
            listener.onSuccess(status, null, reply);
        }
    }

    @Test
    public void answerGivesUrlAndSignAndFailureGivesNetworkError() {
        LocalLoader loader = new LocalLoader(200,
                "{\"code\":0,\"fid\":\"fid1\",\"url\":\"/v/fid1\",\"sign\":\"sg\",\"fsz\":9}");
        GetDownloadSignResponse ok = new GetDownloadSignProcessor(loader).fetchSign();
        assertEquals(FSHARE_RESP_CODE.OK, ok.resultCode);
        assertEquals("/v/fid1", ok.url);
        assertEquals("sg", ok.sign);
        assertFalse(loader.sentParams.contains("gid"));

        // A status of -1 with no body must map to GET_NETWORK_ERROR.
        GetDownloadSignResponse down = new GetDownloadSignProcessor(new LocalLoader(-1, null)).fetchSign();
        assertEquals(FSHARE_RESP_CODE.GET_NETWORK_ERROR, down.resultCode);
    }
}
