/*
 * Runs BosUploadRequest against a loader that answers at once, so the etag handling is tested
 * without network access. upload builds a request around AnsweringLoader, sets a progress listener
 * and executes it. The reply's status and headers decide between an etag without quotes, a network
 * error and an unknown error.
 */
package com.baidu.hi.file.bos.loader;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.hi.HiApplication;
import com.baidu.hi.file.bos.BOS_RESP_CODE;
import com.baidu.hi.file.bos.processor.BosUploadRequest;
import com.baidu.hi.file.bos.response.EtagResponse;
import com.baidu.hi.http.HttpHeader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Uploading one part of a multipart upload: the request waits for the loader's reply and turns it
 * into the part's etag, or into the error the transaction reports.
 */
@RunWith(RobolectricTestRunner.class)
public class BosUploadRequestTest {

    /**
     * A new folder is made for each test and deleted after it, so the part file never outlives its
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File part;

    /** Answers at once with the given status and headers instead of going to the network. */
    private static class AnsweringLoader extends UploadPartLoader {
        private final int status;
        private final HttpHeader[] headers;

        AnsweringLoader(File part, int status, HttpHeader[] headers) {
            // Fixed upload arguments for part 1 of 5; since load is overridden, nothing is sent to
            // the URL.
            super(part, "https://bos.example.com/bucket/object", "upload-1", 1, 5, 0, "md5", "sign");
            this.status = status;
            this.headers = headers;
        }

        @Override
        public void load(Context context) {
            // Replies synchronously with the given status and headers and an empty body, through
            // the listener the base loader holds.
            loaderListener.onSuccess(status, headers, "");
        }
    }

    @Before
    public void setUp() throws IOException {
        HiApplication.context = RuntimeEnvironment.getApplication();
        part = folder.newFile("part.bin");
        FileOutputStream out = new FileOutputStream(part);
        // A five-byte part gives the loader a real file to hold.
        out.write(new byte[]{1, 2, 3, 4, 5});
        out.close();
    }

    private EtagResponse upload(int status, HttpHeader... headers) {
        BosUploadRequest request = new BosUploadRequest(new AnsweringLoader(part, status, headers));
        // A progress listener is given even though this test ignores progress.
        request.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(long done, long total) {
            }
        });
        return request.execute();
    }

    @Test
    public void acceptedPartGivesItsEtagWithoutQuotes() {
        // The header value "abc123" with its surrounding quotes becomes abc123, with no quotes.
        EtagResponse response = upload(200, new HttpHeader("ETag", "\"abc123\""));
        assertEquals(BOS_RESP_CODE.SUCCESS, response.responseCode);
        assertEquals("abc123", response.etag);
    }

    @Test
    public void networkFailureAndUnexpectedStatusAreTold() {
        // Status -1 gives the network error; a 403, even with a request-id header, gives the
        // unknown error.
        assertEquals(BOS_RESP_CODE.GET_NETWORK_ERROR, upload(-1).responseCode);
        assertEquals(BOS_RESP_CODE.UNKNOWN_ERROR, upload(403, new HttpHeader("x-bce-request-id", "1")).responseCode);
        // A 200 without any header cannot carry an etag, so it is not taken as success.
        assertEquals(BOS_RESP_CODE.UNKNOWN_ERROR, upload(200).responseCode);
    }
}
