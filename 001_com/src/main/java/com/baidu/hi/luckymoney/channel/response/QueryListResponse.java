/*
 * Parses the reply to a list query. It reads the status code and message, three counters (total
 * items, best-luck items and total opened money) and an items array converted into ListItem
 * objects in array order. The constructor parses non-empty text once. itemList is final and only
 * appended to, so repeated parseResponse calls would accumulate items. Any JSONException is
 * logged, which keeps the fields set so far and leaves later ones at zero or empty.
 */
package com.baidu.hi.luckymoney.channel.response;

import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.ListItem;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response -- 查询列表
 */
public class QueryListResponse extends BaseResponse {
    // 总列表中红包个数
    private int totalCount;

    // 拆手气最佳红包个数
    private int bestCount;

    // 拆过红包的总金额
    private int totalMoney;

    // 红包列表
    private final List<ListItem> itemList = new ArrayList<>();

    public QueryListResponse(final String response) {
        super();
        if (!TextUtils.isEmpty(response)) {
            parseResponse(response);
        }
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public int getBestCount() {
        return bestCount;
    }

    /**
     * Returns the live internal list; caller changes affect this response.
     */
    public List<ListItem> getItemList() {
        return itemList;
    }

    public void parseResponse(final String response) {
        try {
            // 初始化json对象
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArrayListItem;

            // status --
            String status = getString(jsonObject, "status");
            if (!TextUtils.isEmpty(status)) {
                JSONObject statusJson = new JSONObject(status);
                code = LM_CHANNEL_CODE.parse(getInt(statusJson, "code"));
                errorMsg = getString(statusJson, "msg");
            }

            // 红包总数
            totalCount = getInt(jsonObject, "total_count");
            // 手气最佳个数
            bestCount = getInt(jsonObject, "best_count");
            // 总金额
            totalMoney = getInt(jsonObject, "total_money");

            // 解析ListItem
            jsonArrayListItem = getJSONArray(jsonObject, "items");
            // A missing or empty items array leaves itemList empty while the counters are still
            // set.
            if (jsonArrayListItem != null && jsonArrayListItem.length() > 0) {
                for (int i = 0; i < jsonArrayListItem.length(); i++) {
                    // 获取列表记录
                    JSONObject jsonObjectListItem = jsonArrayListItem.getJSONObject(i);
                    if (jsonObjectListItem != null) {
                        ListItem listItem = ListItem.parse(jsonObjectListItem, this);
                        itemList.add(listItem);
                    }
                }
            }
        } catch (JSONException je) {
            LogUtil.lme(getResponseName(), "createResponse error", je);
        }
    }

    /**
     * Returns total_count as sent, which is not derived from itemList.
     */
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String getResponseName() {
        return "LuckyMoneyQueryListResponse";
    }

    @Override
    public String toString() {
        return "LuckyMoneyQueryListResponse{" +
                "bestCount=" + bestCount +
                ", totalCount=" + totalCount +
                ", totalMoney=" + totalMoney +
                ", itemList=" + itemList +
                "} " + super.toString();
    }
}
