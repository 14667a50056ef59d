/*
 * Builds a GET request for the detail list of one lucky money, with every parameter carried in the
 * query string and no body. The constructor copies the id and paging fields, sets up the base
 * request, and then calls buildPath. Depending on limit, buildPath writes either a paged query or
 * a query by id alone.
 */
package com.baidu.hi.luckymoney.channel.request;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.model.LM_REQUEST_METHOD;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;

import java.util.Locale;

public class QueryDetailRequest extends BaseRequest {

    /**
     * 红包 id
     */
    private final String moneyId;
    /**
     * 上次查询时间
     */
    private final long lastQueryTime;
    /**
     * 上次查询列表中最后的 uid，为 0 时传空
     */
    private final long lastUid;
    /**
     * 本次查询条数
     */
    private final int limit;

    public QueryDetailRequest(String moneyId, long lastQueryTime, long lastUid, int limit,
            LmChannelType type, String token, Context context) {
        this.moneyId = moneyId;
        this.lastQueryTime = lastQueryTime;
        this.lastUid = lastUid;
        this.limit = limit;

        setBduss(token);
        setContext(context);
        setBaseUrl("https://ext2.im.example/luckymoney/");
        setMethod(LM_REQUEST_METHOD.GET);
        setChannelType(type);
        // This call must stay after the field assignments, since buildPath formats those fields
        // into the relative URL.
        buildPath();
    }

    @Override
    public String getRequestName() {
        return "LuckyMoneyQueryDetailRequest";
    }

    public void buildPath() {
        String url;
        // limit 为 0 时只按红包 id 查询
        if (limit != 0) {
            // Example: moneyId "m1", lastQueryTime 100, lastUid 0 and limit 20 give
            // querydetail?moneyid=m1&lastQueryTime=100&lastUid=&limit=20. lastUid goes through %s
            // as a string, so that zero can become an empty value. Locale.US keeps the %d digits
            // in ASCII.
            url = String.format(Locale.US, "querydetail?moneyid=%1$s&lastQueryTime=%2$d&lastUid=%3$s&limit=%4$d",
                    moneyId, lastQueryTime, lastUid == 0 ? "" : Long.toString(lastUid), limit);
        } else {
            // With limit 0 the paging values are not sent at all, even if they are non-zero.
            url = String.format(Locale.getDefault(), "querydetail?moneyid=%1$s", moneyId);
        }
        setRelativeUrl(url);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LuckyMoneyQueryDetailRequest{");
        builder.append("lasQueryTime=").append(lastQueryTime);
        builder.append(", moneyID='").append(moneyId).append('\'');
        builder.append(", lasUid=").append(lastUid);
        builder.append(", limit=").append(limit);
        builder.append("} ").append(super.toString());
        return builder.toString();
    }
}
