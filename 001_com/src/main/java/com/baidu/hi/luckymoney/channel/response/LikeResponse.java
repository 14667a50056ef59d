/*
 * Parses the reply to a like on a lucky money, which combines the claim result with the like
 * state. parseResponse first reads the status block, then the top-level money, service type, sp
 * number and an optional like extension. From the nested detail object it takes the detail model,
 * money status, like status, a more-items flag and the list of open items. LikeExtension.parse,
 * LmDetail.parse and LmOpenItem.parse each receive this response along with their JSON.
 */
package com.baidu.hi.luckymoney.channel.response;

import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LikeExtension;
import com.baidu.hi.luckymoney.channel.model.LmDetail;
import com.baidu.hi.luckymoney.channel.model.LmOpenItem;
import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;
import com.baidu.hi.luckymoney.channel.model.LmLikeStatus;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeResponse extends BaseResponse {

    /**
     * 领取的金额
     */
    private int money;
    private LM_MONEY_STATUS moneyStatus;
    /**
     * Final and filled only by parseResponse, so it stays empty when detail or open_items is
     * missing. The getter returns this live list.
     */
    private final List<LmOpenItem> openItems = new ArrayList<>();
    /**
     * 服务类型
     */
    private String serviceType;
    private String spNo;
    private LikeExtension likeExtension;
    /**
     * false when detail is missing or it has no exist_more_items flag.
     */
    private boolean existMoreOpenItems;
    private LmDetail detail;
    private LmLikeStatus likeStatus;

    public LikeResponse(String body) {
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

    public LikeExtension getLikeExtension() {
        return likeExtension;
    }

    public boolean isExistMoreOpenItems() {
        return existMoreOpenItems;
    }

    public LmLikeStatus getLikeStatus() {
        return likeStatus;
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
            serviceType = getString(rootJson, "service_type");
            spNo = getString(rootJson, "sp_no");
            // The extension is parsed only when both like_active and like_more exist. If either is
            // missing, likeExtension stays null.
            if (rootJson.has("like_active") && rootJson.has("like_more")) {
                likeExtension = LikeExtension.parse(rootJson, this);
            }

            // Without a detail object, detail, moneyStatus and likeStatus stay null and openItems
            // stays empty.
            JSONObject detailJson = getJSONObject(rootJson, "detail");
            if (detailJson != null) {
                detail = LmDetail.parse(detailJson, this);
                // A missing money_status gives 0 from getInt, and that 0 is handed to
                // LM_MONEY_STATUS.parse; like_status below is handled the same way.
                moneyStatus = LM_MONEY_STATUS.parse(getInt(detailJson, "money_status"));
                existMoreOpenItems = getBoolean(detailJson, "exist_more_items");
                likeStatus = LmLikeStatus.parse(getInt(detailJson, "like_status"));

                JSONArray itemsArray = getJSONArray(detailJson, "open_items");
                // Example: an open_items array of three objects adds three LmOpenItem entries in
                // server order, and an empty array adds nothing. A non-object element makes
                // getJSONObject throw, which ends parsing and keeps the items already added.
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
            // Fields set before the failing step keep their parsed values.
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
        return "LuckyMoneyLikeResponse";
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LuckyMoneyLikeResponse").append("{");
        builder.append("detail=").append(detail);
        builder.append(", money=").append(money);
        builder.append(", serviceType='").append(serviceType).append('\'');
        builder.append(", spNo='").append(spNo).append('\'');
        builder.append(", likeExtension=").append(likeExtension);
        builder.append(", moneyStatus=").append(moneyStatus);
        builder.append(", openItemList=").append(openItems);
        builder.append(", existMoreOpenItems=").append(existMoreOpenItems);
        builder.append(", likeStatus=").append(likeStatus);
        builder.append("} ").append(super.toString());
        return builder.toString();
    }
}
