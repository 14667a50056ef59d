/*
 * Parses the reply to opening a lucky money. After reading the status block into code and message,
 * parseResponse takes the amount, an in-process flag, service type and sp number from the root. If
 * a detail object exists, it then takes the detail model, money status, a more-items flag and the
 * list of open items from it. LmDetail.parse and LmOpenItem.parse receive this response along with
 * their JSON. An empty body skips parsing and leaves every field at its default.
 */
package com.baidu.hi.luckymoney.channel.response;

import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;
import com.baidu.hi.luckymoney.channel.model.LmDetail;
import com.baidu.hi.luckymoney.channel.model.LmOpenItem;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenResponse extends BaseResponse {

    /**
     * 领取的金额
     */
    private int money;
    /**
     * 服务类型
     */
    private String serviceType;
    private String spNo;
    private LM_MONEY_STATUS moneyStatus;
    private boolean existMoreOpenItems;
    /**
     * 是否正在处理中
     */
    private boolean inProcess;
    private LmDetail detail;
    /**
     * Final and appended to only by parseResponse; the getter exposes the same list.
     */
    private final List<LmOpenItem> openItems = new ArrayList<>();

    public OpenResponse(String body) {
        if (!TextUtils.isEmpty(body)) {
            parseResponse(body);
        }
    }

    public LmDetail getDetail() {
        return detail;
    }

    public int getMoney() {
        return money;
    }

    public LM_MONEY_STATUS getMoneyStatus() {
        return moneyStatus;
    }

    public List<LmOpenItem> getOpenItems() {
        return openItems;
    }

    public boolean isExistMoreOpenItems() {
        return existMoreOpenItems;
    }

    public boolean isInProcess() {
        return inProcess;
    }

    public void parseResponse(String body) {
        try {
            JSONObject rootJson = new JSONObject(body);
            String status = getString(rootJson, "status");
            if (!TextUtils.isEmpty(status)) {
                JSONObject statusJson = new JSONObject(status);
                this.code = LM_CHANNEL_CODE.parse(getInt(statusJson, "code"));
                this.errorMsg = getString(statusJson, "msg");
            }
            money = getInt(rootJson, "money");
            // in_process is read from the root object, while the more-items flag is read from
            // detail.
            inProcess = getBoolean(rootJson, "in_process");
            serviceType = getString(rootJson, "service_type");
            spNo = getString(rootJson, "sp_no");

            JSONObject detailJson = getJSONObject(rootJson, "detail");
            // Without detail, detail and moneyStatus stay null, existMoreOpenItems stays false and
            // openItems stays empty.
            if (detailJson != null) {
                detail = LmDetail.parse(detailJson, this);
                // A missing money_status becomes 0 before it is passed to LM_MONEY_STATUS.parse.
                moneyStatus = LM_MONEY_STATUS.parse(getInt(detailJson, "money_status"));
                existMoreOpenItems = getBoolean(detailJson, "exist_more_items");

                JSONArray itemsArray = getJSONArray(detailJson, "open_items");
                // Example: two item objects give two LmOpenItem entries in array order. A
                // non-object element throws and ends parsing, leaving earlier items in the list.
                if (itemsArray != null && itemsArray.length() > 0) {
                    for(int i = 0; i < itemsArray.length(); i++) {
                        JSONObject itemJson = itemsArray.getJSONObject(i);
                        if (itemJson != null) {
                            LmOpenItem item = LmOpenItem.parse(itemJson, this);
                            openItems.add(item);
                        }
                    }
                }
            }
        } catch (JSONException jsonEx) {
            // Values set before the exception are kept.
            LogUtil.lme(getResponseName(), "createResponse error", jsonEx);
        }
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSpNo() {
        return spNo;
    }

    @Override
    public String getResponseName() {
        return "LuckyMoneyOpenResponse";
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LuckyMoneyOpenResponse").append("{");
        builder.append("detail=").append(detail);
        builder.append(", money=").append(money);
        builder.append(", inProcess=").append(inProcess);
        builder.append(", serviceType='").append(serviceType).append('\'');
        builder.append(", spNo='").append(spNo).append('\'');
        builder.append(", moneyStatus=").append(moneyStatus);
        builder.append(", existMoreOpenItems=").append(existMoreOpenItems);
        builder.append(", openItemList=").append(openItems);
        builder.append("} ").append(super.toString());
        return builder.toString();
    }
}
