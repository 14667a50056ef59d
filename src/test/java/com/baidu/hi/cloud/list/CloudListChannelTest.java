/*
 * Signs in a user with imid 4004 by writing the account to the user database, marking it logged in
 * and making it the session's current user. It then stores two rows of list type 2 and hands
 * CloudListChannel a list_sync response. The response's XML lists only cid 1 in its sequence and
 * carries a new Base64-encoded data value for it. Afterwards the test expects cid 1 to hold "new"
 * and cid 3 to be gone.
 */
package com.baidu.hi.cloud.list;

import static org.junit.Assert.assertEquals;

import android.support.v4.util.LongSparseArray;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.cloud.command.response.ListSyncResponse;
import com.baidu.hi.cloud.db.CloudStorageDBUtil;
import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.crypto.CryptoUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud list sync: the server's list of a type (sequence of ids, changed items) updates the
 * stored rows it names and drops the stored rows it no longer lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudListChannelTest {

    private static final long ME = 4004L;

    @After
    public void signOut() {
        // Closes the cached DAOs so the next test opens its databases afresh instead of reusing
        // this user's.
        BaseDao.clearAllDbCache();
    }

    private static CloudEntity row(long cid, String data) {
        CloudEntity e = new CloudEntity();
        e.setCid(cid);
        // The unique id is cid plus 10, so cid 1 gets "11", the same unique_id the response's item
        // carries for it.
        e.setUniqueId(String.valueOf(cid + 10));
        e.setData(data);
        e.setListType(2);
        return e;
    }

    @Test
    public void syncUpdatesListedRowsAndDropsUnlistedOnes() {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);
        CloudStorageDBUtil db = CloudStorageDBUtil.getInstance();
        db.insertEntity(row(1L, "old"));
        // Row 3 is absent from the response's sequence, so the sync must delete it.
        db.insertEntity(row(3L, "gone"));

        BaseResponse head = new BaseResponse();
        head.superCommand = "user";
        head.command = "list_sync";
        head.type = "A";
        head.seq = 1;
        head.statusCode = StausCode.SUCCESS;
        head.xml = "<list list_type=\"2\" timestamp=\"5\" flag=\"1\" mode=\"list\">"
                + "<sequence list=\"1\"/>"
                + "<item id=\"1\" unique_id=\"11\" data=\"" + CryptoUtil.base64EncodeUtf8("new") + "\"/>"
                + "</list>";
        // The second argument is null; the test checks only the stored rows afterwards.
        CloudListChannel.getInstance().onResponse(new ListSyncResponse(head), null);

        LongSparseArray<CloudEntity> stored = db.queryMapByListType("2");
        // A size of 1 shows that cid 3 was dropped, and get(1L) finds the listed row by its cid.
        assertEquals(1, stored.size());
        assertEquals("new", stored.get(1L).getData());
    }
}
