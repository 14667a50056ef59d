/*
 * Queries status data for the current account. The uid goes out as a parameter, and a query
 * element holds qtid, device id, device md5 and a fixed client_ability of 1.
 */
package com.baidu.hi.bean.command;

import android.text.TextUtils;

import com.baidu.hi.common.AccountManager;

/**
 * 查询状态数据命令.
 *
 */

public class QueryStatusDataCommand extends BatchCommand {
    // 查询的qtid.
    private String qtid;

    // 当前登录的deviceid.
    private String deviceId;

    // 设备信息的md5.
    private final String deviceMd5;

    public QueryStatusDataCommand(final String qtid, final String deviceId, final String deviceMd5) {
        super("query_status_data", "1.0");
        this.qtid = qtid;
        this.deviceId = deviceId;
        this.deviceMd5 = deviceMd5;
        addParam("uid", "" + AccountManager.getInstance().getCurrentUid());
        finishInit();
    }

    /**
     * 查询状态数据命令的key.
     *
     * @return 返回query_status_data 命令收发key.
     */
    public static String getQueryStatusDataKey() {
        return "query:query_status_data";
    }

    /**
     * creat command body.
     *
     * @return body 字符串.
     */
    @Override
    protected String buildContent() {
        // A null or empty qtid or deviceId is replaced with an empty string, which is why those
        // two fields are not final. For example, qtid null, deviceId d1 and md5 m give <query
        // qtid="" device_id="d1" device_md5="m" client_ability="1"/>.
        if (TextUtils.isEmpty(qtid)) {
            qtid = "";
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        return "<query qtid=\"" + qtid + "\" device_id=\"" + deviceId + "\" device_md5=\"" + deviceMd5
                + "\" client_ability=\"1\"" + "/>";
    }
}
