/*
 * Describes a share action as a client_share event report. The constructor passes the event name
 * and numeric ID to CommonEventReport and keeps the share kind and payload, which buildContent
 * writes as share_type and share_data.
 */
package com.baidu.hi.utils.report;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.utils.CommonEventReport;

public class ShareReport extends CommonEventReport {
    public enum TYPE {
        IMAGE("image"), WEB("web"), PUBVCARD("pubvcard");

        /**
         * The wire value written as share_type; for example, WEB sends "web".
         */
        final String name;

        TYPE(String name) {
            this.name = name;
        }
    }

    private final TYPE type;
    private final String data;

    public ShareReport(@NonNull TYPE type, @NonNull String data) {
        super("client_share", 354134687L);
        this.type = type;
        this.data = data;
    }

    @Override
    protected JSONObject buildContent() {
        final JSONObject json = new JSONObject();
        json.put("share_type", type.name);
        json.put("share_data", data);
        return json;
    }
}
