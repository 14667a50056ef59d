/*
 * One entry in the list of successful red packet opens. parse is the only way to build an
 * instance, and it copies six JSON keys into public fields.
 */
package com.baidu.hi.luckymoney.channel.model;

import com.baidu.hi.luckymoney.channel.response.BaseResponse;

import org.json.JSONObject;

/**
 * 抢红包成功列表中的一项
 */
public class LmOpenItem {

    // 用户UID
    public long uid;
    // 用户LID
    public String openerLid;
    // 金额
    public int money;
    // 是否是手气最佳
    public boolean best;
    // 打开时间
    public long openTime;
    // 留言
    public String msg;

    /**
     * Private so that every instance comes from parse.
     */
    private LmOpenItem() {
    }

    /**
     * The values come from BaseResponse's typed getters, so missing keys are handled as those
     * helpers decide.
     */
    public static LmOpenItem parse(final JSONObject result, final BaseResponse response) {
        final LmOpenItem item = new LmOpenItem();
        item.uid = response.getLong(result,"uid");
        // The name key fills openerLid.
        item.openerLid = response.getString(result,"name");
        item.money = response.getInt(result,"money");
        item.best = response.getBoolean(result,"best");
        item.openTime = response.getLong(result,"open_time");
        item.msg = response.getString(result,"msg");
        return item; 
    }

    @Override
    public String toString() {
        return "LuckyMoneyOpenItem [uid=" + uid + ", lid=" + openerLid + ", money=" + money + ", best=" + best
               + ", openTime=" + openTime + ", msg=" + msg + "]";
    }
}
