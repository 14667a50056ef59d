/*
 * Receives a rank result with its list of items; failures arrive through the inherited error
 * callback.
 */
package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.luckymoney.channel.model.ListItem;

import java.util.List;

public interface LuckyMoneyRankCallback extends ChannelErrorCallback {
    void onRank(int uid, int luckyMoneySlaveUid, int name, int photo, List<ListItem> mRankList);
}
