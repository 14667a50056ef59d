package com.baidu.hi.luckymoney.logic;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.model.LM_PACKET_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_QUERY_LIST_TYPE;
import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.utils.LogUtil;

/**
 * 红包入口：聊天页和红包页面经由这里发起请求，实际工作交给 LuckyMoneyLogic。
 * Steps that need the wallet's sign-in token answer failed, as the wallet stand-in does.
 */
public class LuckyMoneyAuthManager {
    private static final String TAG = "LuckyMoneyAuthManager";

    private static volatile LuckyMoneyAuthManager instance;

    private LuckyMoneyAuthManager() {
    }

    public static LuckyMoneyAuthManager getInstance() {
        if (instance == null) {
            synchronized (LuckyMoneyAuthManager.class) {
                if (instance == null) {
                    instance = new LuckyMoneyAuthManager();
                }
            }
        }
        return instance;
    }

    private LuckyMoneyLogic logic() {
        return LuckyMoneyLogic.getInstance();
    }

    /** The chat screen registers while shown, so results are posted to it. */
    public void register() {
        logic().enableNotify();
    }

    public void unregister() {
        logic().disableNotify();
    }

    /**
     * The wallet's sign-in service is not part of this build: no token is handed out, so the
     * callback always hears of a failure.
     */
    public void requestToken(Context context, MailSapiInit.MailSapiCallback callback) {
        LogUtil.w(TAG, "requestToken: no wallet sign-in service");
        if (callback != null) {
            callback.onFailure(new Response("no wallet sign-in service"));
        }
    }

    /** 用户点击红包消息：尝试拆红包。 */
    public void tryOpenLuckyMoney(String userImid, int chatType, long chatId, long toUid, LuckyMoneyEntity lp) {
        logic().tryOpenLuckyMoney(userImid, chatType, chatId, toUid, lp);
    }

    public int queryDetail(int chatType, long chatId, String moneyId) {
        return logic().queryDetailsDefaultCount(chatType, chatId, moneyId);
    }

    public int queryDetails(int chatType, long chatId, String moneyId, int limit) {
        return logic().queryDetails(chatType, chatId, moneyId, limit);
    }

    public int queryDetails(String moneyId) {
        return logic().queryLuckyMoneyDetail(moneyId);
    }

    /** Next page of openers, starting after the last one shown (its time and uid). */
    public int queryMoreDetails(int chatType, long chatId, String moneyId, long lastTime, long lastUid, int limit) {
        return logic().queryDetailsWithRange(chatType, chatId, moneyId, lastTime, lastUid, limit);
    }

    public int queryLikeDetails(int chatType, long chatId, String moneyId, long lastTime, long lastUid, int limit) {
        return logic().queryDetailsWithRange(chatType, chatId, moneyId, lastTime, lastUid, limit);
    }

    /** The packet channel pages by index only; the year the list screens pick is not sent. */
    public int queryList(LM_QUERY_LIST_TYPE type, int page, int pageSize, int year) {
        return logic().queryLuckyMoneyList(type, page, pageSize, 0);
    }

    public int tryOpen(int chatType, long chatId, String moneyId, int limit) {
        return logic().queryDetails(chatType, chatId, moneyId, limit);
    }

    public int grabLuckyMoney(int chatType, long chatId, String moneyId, int limit) {
        return logic().queryDetails(chatType, chatId, moneyId, limit);
    }

    public int requestOpen(String baiduId, String moneyId) {
        return logic().openLuckyMoney(baiduId, moneyId);
    }

    public int likeLuckyMoney(String baiduId, String moneyId, int chatType, long chatId, String extra) {
        return logic().likeLuckyMoney(baiduId, moneyId, chatType, chatId, extra);
    }

    public int finishLike(String moneyId) {
        return logic().finishLuckyMoney(moneyId);
    }

    public int finishLikeMoney(String moneyId) {
        return logic().finishLuckyMoney(moneyId);
    }

    public void createSingleLuckyMoney(int chatType, long to, LM_PACKET_TYPE packetType, float money, String word,
            String busiNo) {
        logic().sendLuckyMoney(chatType, to, packetType, money, word, busiNo);
    }

    public void createMultiLuckyMoney(int chatType, long to, LM_PACKET_TYPE packetType, int count, float money,
            String word, String busiNo) {
        logic().sendLuckyMoneyWithCount(chatType, to, packetType, count, money, word, busiNo);
    }
}
