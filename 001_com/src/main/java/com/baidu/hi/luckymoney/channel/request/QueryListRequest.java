/*
 * Builds a GET request for one page of the user's lucky-money list, filtered by query type and
 * year. The constructor stores the paging and filter fields, sets up the base request and then
 * calls buildPath. buildPath writes every value into the query string of the relative URL, so
 * there is no body.
 */
package com.baidu.hi.luckymoney.channel.request;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.model.LM_QUERY_LIST_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_REQUEST_METHOD;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;

import java.util.Locale;

public class QueryListRequest extends BaseRequest {

    /**
     * 页码
     */
    private final int pageNo;
    /**
     * 查询类型
     */
    private final LM_QUERY_LIST_TYPE queryType;
    /**
     * 每页个数
     */
    private final int pageSize;
    /**
     * 查询年份
     */
    private final int year;

    public QueryListRequest(LM_QUERY_LIST_TYPE queryType, int pageNo, int pageSize, int year,
            LmChannelType type, String token, Context context) {
        this.queryType = queryType;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.year = year;

        setBduss(token);
        setContext(context);
        setBaseUrl("https://ext2.im.example/luckymoney/");
        setMethod(LM_REQUEST_METHOD.GET);
        setChannelType(type);
        buildPath();
    }

    @Override
    public String getRequestName() {
        return "LuckyMoneyQueryListRequest";
    }

    public void buildPath() {
        // Example: a query type with code 1, pageNo 2 and pageSize 10 gives
        // queryuser?querytype=1&pageno=2&pagesize=10&version=2&year=... with the year appended.
        // The version is fixed at 2 in the arguments. queryType must not be null, because getCode
        // is called on it while the constructor runs.
        setRelativeUrl(String.format(Locale.US, "queryuser?querytype=%1$d&pageno=%2$d&pagesize=%3$d&version=%4$d&year=%5$d",
                queryType.getCode(), pageNo, pageSize, 2, year));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LuckyMoneyQueryListRequest{");
        builder.append("pageNo=").append(pageNo);
        builder.append(", queryType=").append(queryType);
        builder.append(", pageSize=").append(pageSize);
        builder.append(", year=").append(year);
        builder.append("} ").append(super.toString());
        return builder.toString();
    }
}
