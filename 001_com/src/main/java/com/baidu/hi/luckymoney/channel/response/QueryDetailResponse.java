/*
 * Turns the detail-view reply for a lucky-money item into typed fields. The top level gives the
 * status, the opened amount and an optional like-activity extension. A nested detail object gives
 * the item detail, its status, a more-items flag, the like status and the list of opened entries.
 * The constructor calls parseResponse once for non-empty text, and each nested model's parse
 * receives this response as its second argument. All steps run in one try, so a JSONException at
 * any step leaves later fields at their defaults (null, 0, false, empty list) and is only logged.
 */
package com.baidu.hi.luckymoney.channel.response;

import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;
import com.baidu.hi.luckymoney.channel.model.LikeExtension;
import com.baidu.hi.luckymoney.channel.model.LmDetail;
import com.baidu.hi.luckymoney.channel.model.LmOpenItem;
import com.baidu.hi.luckymoney.channel.model.LmLikeStatus;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response -- 查看详情
 */
public class QueryDetailResponse extends BaseResponse {
    // 红包详情
    private LmDetail detail;
    // 拆开的红包金额
    private int money;
    // 红包明确的状态
    private LM_MONEY_STATUS moneyStatus;
    // 点赞活动扩展信息
    private LikeExtension likeExtension;
    // 拆红包列表
    private final List<LmOpenItem> openItemList = new ArrayList<>();
    // 是否存在更多的拆红包列表
    private boolean existMoreOpenItems;
    // 拆手气最佳点赞状态
    private LmLikeStatus likeStatus;

    public QueryDetailResponse(final String response) {
        super();
        if (!TextUtils.isEmpty(response)) {
            parseResponse(response);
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

    /**
     * Returns the live internal list, so changes made by a caller show in this response.
     */
    public List<LmOpenItem> getOpenItemList() {
        return openItemList;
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

    public void parseResponse(final String response) {
        try {
            // 初始化json对象
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObjDetail;
            JSONArray jsonArrayOpenItem;

            // status --
            String status = getString(jsonObject, "status");
            if (!TextUtils.isEmpty(status)) {
                JSONObject statusJson = new JSONObject(status);
                code = LM_CHANNEL_CODE.parse(getInt(statusJson, "code"));
                errorMsg = getString(statusJson, "msg");
            }

            // 更新红包金额
            money = getInt(jsonObject, "money");
            // The extension is parsed whenever like_active exists; unlike RelayResponse, like_more
            // is not required here.
            if (jsonObject.has("like_active")) {
                likeExtension = LikeExtension.parse(jsonObject, this);
            }

            // detail
            jsonObjDetail = getJSONObject(jsonObject, "detail");
            // Without a detail object, detail, moneyStatus and likeStatus stay null,
            // existMoreOpenItems stays false and openItemList stays empty.
            if (jsonObjDetail != null) {
                // 解析详情项
                detail = LmDetail.parse(jsonObjDetail, this);

                // 解析状态
                moneyStatus = LM_MONEY_STATUS.parse(getInt(jsonObjDetail, "money_status"));

                // "exist_more_items" : true / false,
                existMoreOpenItems = getBoolean(jsonObjDetail, "exist_more_items");

                // 解析最佳拆手气点赞状态
                likeStatus = LmLikeStatus.parse(getInt(jsonObjDetail, "like_status"));

                // 解析红包列表
                jsonArrayOpenItem = getJSONArray(jsonObjDetail, "open_items");
                // A missing or empty open_items array adds nothing to the list.
                if (jsonArrayOpenItem != null && jsonArrayOpenItem.length() > 0) {
                    // The list is final and only appended to, so calling parseResponse a second
                    // time would add the same entries again.
                    for (int i = 0; i < jsonArrayOpenItem.length(); i++) {
                        // 获取拆红包记录
                        JSONObject jsonObjectOpenItem = jsonArrayOpenItem.getJSONObject(i);
                        if (jsonObjectOpenItem != null) {
                            LmOpenItem openItem = LmOpenItem.parse(jsonObjectOpenItem, this);
                            // Entries keep array order; for example, an open_items array of three
                            // objects yields a list of three LmOpenItem values.
                            openItemList.add(openItem);
                        }
                    }
                }
            }
        } catch (JSONException je) {
            LogUtil.lme(getResponseName(), "createResponse error", je);
        }
    }

    @Override
    public String getResponseName() {
        return "LuckyMoneyQueryDetailResponse";
    }

    @Override
    public String toString() {
        return "LuckyMoneyQueryDetailResponse{" +
                "detail=" + detail +
                ", money=" + money +
                ", moneyStatus=" + moneyStatus +
                ", likeExtension=" + likeExtension +
                ", existMoreOpenItems=" + existMoreOpenItems +
                ", likeStatus=" + likeStatus +
                ", openItemList=" + openItemList +
                "} " + super.toString();
    }
}
