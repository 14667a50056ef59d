/*
 * Builds the GET request that asks for a packet's create status. The money id goes into the query
 * string instead of a body.
 */
package com.baidu.hi.luckymoney.channel.request;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.model.LM_REQUEST_METHOD;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;

public class QueryCreateStatusRequest extends BaseRequest {
    private final String moneyId;

    public QueryCreateStatusRequest(final String moneyId, final LmChannelType channelType, final String bduss,
            final Context context) {
        this.moneyId = moneyId;
        setBduss(bduss);
        setContext(context);
        setBaseUrl("https://ext.im.example/luckymoney/");
        setMethod(LM_REQUEST_METHOD.GET);
        setChannelType(channelType);

        // relativeUrl depends on moneyId, so it is built here after the field is set.
        buildRelativeUrl();
    }

    @Override
    public String getRequestName() {
        return "LuckyMoneyQueryCreateStatusRequest";
    }

    public void buildRelativeUrl() {
        // Example: money id "abc" gives "querycreatestatus?moneyid=abc", appended to the base URL
        // by load.
        setRelativeUrl(String.format("querycreatestatus?moneyid=%1$s", moneyId));
    }

    @Override
    public String toString() {
        return "LuckyMoneyQueryCreateStatusRequest{" +
                "moneyID='" + moneyId + '\'' +
                "} " + super.toString();
    }
}
