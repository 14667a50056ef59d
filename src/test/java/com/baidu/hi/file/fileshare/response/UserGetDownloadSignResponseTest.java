/*
 * Checks that the download-sign reply parser fills resultCode, url and sign from a JSON body whose
 * code is 0, and that it falls back to the ERROR result code when it is given no body at all.
 */
package com.baidu.hi.file.fileshare.response;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file server's reply to a download-sign request gives the download its url and sign, and a
 * missing reply is an error.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGetDownloadSignResponseTest {

    @Test
    public void downloadSignReplySetsTheSharedResultCode() {
        // A body with code 0 maps to FSHARE_RESP_CODE.OK; fid and fsz are sent as a full reply
        // would carry them, but only the url and sign are checked.
        UserGetDownloadSignResponse ok = new UserGetDownloadSignResponse(
                "{\"code\":0,\"fid\":\"f\",\"url\":\"/b/o\",\"sign\":\"s\",\"fsz\":5}");
        assertEquals(FSHARE_RESP_CODE.OK, ok.resultCode);
        assertEquals("/b/o", ok.url);
        assertEquals("s", ok.sign);

        // A null body is the missing-reply case and must not throw.
        UserGetDownloadSignResponse none = new UserGetDownloadSignResponse(null);
        assertEquals(FSHARE_RESP_CODE.ERROR, none.resultCode);
    }
}
