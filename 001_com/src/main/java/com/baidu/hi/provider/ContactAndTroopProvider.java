/*
 * Serves read-only cursors for four content URIs under the com.baidu.hi authority. A static
 * UriMatcher maps each path to a numeric code, and each code goes to one database helper: teams
 * and groups sorted by fixed columns, employees filtered by an id taken from the first selection
 * argument, and per-agent unread counts. The caller's projection, selection and sort order are
 * only logged, and apart from that first argument they do not shape any query. Each cursor
 * returned is registered for change notifications on the requested URI. Insert, update, delete and
 * getType only log and return null or zero.
 */
package com.baidu.hi.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.db.TeamDBUtil;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.database.EmployeeDBUtil;
import com.baidu.hi.logic.PersonalActiveCenterLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.Arrays;

/**
 * Contact讨论组数据提供
 */

public class ContactAndTroopProvider extends ContentProvider {

    /**
     * 单聊群聊URI类型
     */
    public final static Uri groupUri = Uri.parse("content://com.baidu.hi/group");

    /**
     * eapp应用的未读数
     */
    public final static Uri eappUnreadUri = Uri.parse("content://com.baidu.hi/eapp/unread");


    /**
     * Maps a content URI to one of the codes 1000, 1002, 1003 or 1004 handled in query; any other
     * URI yields NO_MATCH, so query skips the switch and returns null.
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.baidu.hi", "team", 1000);
        uriMatcher.addURI("com.baidu.hi", "group", 1002);
        uriMatcher.addURI("com.baidu.hi", "employee", 1003);
        uriMatcher.addURI("com.baidu.hi", "eapp/unread", 1004);
    }
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull final Uri uri,
                        final String[] projection,
                        final String selection,
                        final String[] selectionArgs,
                        final String sortOrder) {
        LogUtil.d("ContactAndTroopProvider", "ContactProvider::query: " + "uri=" + uri + "  projection=" + Arrays.toString(projection) + "  selection=[" + selection + "]  args=" + Arrays.toString(selectionArgs) + "  order=[" + sortOrder + "]");
        Cursor result = null;
        long domainId;
        switch (uriMatcher.match(uri)) {
            case 1000:
                // Selection arguments are ignored here; rows are ordered by alpha_numeric, then
                // display_name.
                result = TeamDBUtil.getInstance().queryOrder("alpha_numeric, display_name");
                break;
            case 1002:
                result = GroupDBUtil.getGroupDBUtil().queryOrder("order_name");
                break;
            case 1003:
                domainId = AccountManager.getInstance().getCorpId();
                // -1 means no usable id: it stays -1 when the argument is missing, empty or not a
                // number, and then no cursor is built. For example, selectionArgs {"42"} gives
                // robot_id 42 and a query scoped to the current corp id, while {"abc"} logs the
                // parse error and returns null.
                long robot_id = -1;
                if (selectionArgs != null && selectionArgs.length > 0) {
                    String itemKey = selectionArgs[0];
                    if (!TextUtils.isEmpty(itemKey)) {
                        try {
                            robot_id = Long.valueOf(itemKey);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (robot_id > -1) {
                    result = EmployeeDBUtil.getInstance().queryFriendEmployees(robot_id, domainId);
                }
                break;
            case 1004:
                // The agent ids come from the personal active center, not from the request.
                result = EappDao.getInstance().buildUnreadCountQuery(PersonalActiveCenterLogic.getInstance().getAgentIds());
                break;
        }

        Context mContext = getContext();
        // Registering the URI lets observers of that URI hear about changes; getContext can be
        // null before the provider is attached, hence the check.
        if (result != null && mContext != null) {
            result.setNotificationUri(mContext.getContentResolver(), uri);
        }

        return result;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        LogUtil.d("ContactAndTroopProvider", "ContactProvider::getType " + uri);
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        LogUtil.d("ContactAndTroopProvider", "ContactProvider::insert " + uri);
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        LogUtil.d("ContactAndTroopProvider", "ContactProvider::delete " + uri);
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtil.d("ContactAndTroopProvider", "ContactProvider::update " + uri);
        return 0;
    }
}
