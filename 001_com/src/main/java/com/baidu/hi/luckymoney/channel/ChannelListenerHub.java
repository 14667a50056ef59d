/*
 * Singleton network listener for lucky-money traffic. It fans lucky-money push notifications out
 * to registered callbacks, and it handles the paged replies to the offline op-list query. A
 * response whose superCommand is "luckymoney" is matched by its concrete type and passed to the
 * matching callback on every listener. An op-list response with listType 100 is handled only if
 * its seq is still in pendingOpIds. On HAS_MORE it applies the batch and asks for the next page
 * from nextStart. On SUCCESS it applies the final batch, saves the server timestamp and cache
 * refresh time, and closes the login log for that logId.
 */
package com.baidu.hi.luckymoney.channel;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.QueryOpListCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.QueryGetOpListResponse;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.logic.CacheRefreshManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyModelCallback;
import com.baidu.hi.luckymoney.channel.response2.FinishNotifyResponse;
import com.baidu.hi.luckymoney.channel.response2.OpenNotifyResponse;
import com.baidu.hi.luckymoney.channel.response2.PayNotifyResponse;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;
import com.baidu.hi.luckymoney.logic.LuckyMoneyMsgProcessor;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包相关连接层监听集线器
 */
public class ChannelListenerHub implements CommandListener {

    /**
     * 单例模式
     */
    private static volatile ChannelListenerHub instance;

    /**
     * 待处理的getoplist列表
     */
    public final List<Integer> pendingOpIds = new ArrayList<>();

    /**
     * 监听器对象
     */
    private final List<LuckyMoneyModelCallback> listeners;

    /**
     * 构造函数
     */
    private ChannelListenerHub() {
        // The list must exist before addListener runs. LuckyMoneyMsgProcessor is registered first,
        // so it sits at index 0 and is called before any later listener on each notification.
        listeners = new ArrayList<>();
        //第一个注册，网络回调最先触发
        addListener(new LuckyMoneyMsgProcessor());
    }

    /**
     * 获取单例对象
     *
     * @return ChannelListenerHub
     */
    public static ChannelListenerHub getInstance() {
        // Double-checked locking. The field is volatile, so a thread that skips the lock still
        // sees a fully constructed instance; the second null check stops two threads that both
        // passed the first check from each building one.
        if (instance == null) {
            synchronized (ChannelListenerHub.class) {
                if (instance == null) {
                    instance = new ChannelListenerHub();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {

    }

    @Override
    public void onResponse(final BaseResponse response, BaseCommand command) {
        // Constant-first equals treats a null superCommand as a mismatch. Such a response falls
        // through to the op-list check instead of throwing.
        if ("luckymoney".equals(response.superCommand)) {
            if (response instanceof PayNotifyResponse) {
                // 支付红包通知
                if (listeners.size() > 0) {
                    // Callbacks run on a copy taken under the class lock. A callback that adds or
                    // removes listeners cannot disturb the loop or trigger a
                    // ConcurrentModificationException.
                    List<LuckyMoneyModelCallback> snapshot;
                    synchronized (ChannelListenerHub.class) {
                        snapshot = new ArrayList<>(listeners);
                    }

                    for (LuckyMoneyModelCallback listener : snapshot) {
                        listener.onPayNotify(((PayNotifyResponse) response).getPayModel());
                    }
                }
            } else if (response instanceof OpenNotifyResponse) {
                // 打开红包通知
                if (listeners.size() > 0) {
                    List<LuckyMoneyModelCallback> snapshot;
                    synchronized (ChannelListenerHub.class) {
                        snapshot = new ArrayList<>(listeners);
                    }

                    for (LuckyMoneyModelCallback listener : snapshot) {
                        listener.onOpenNotify(((OpenNotifyResponse) response).getOpenModel());
                    }
                }
            } else if (response instanceof FinishNotifyResponse) {
                // 完成红包通知
                if (listeners.size() > 0) {
                    List<LuckyMoneyModelCallback> snapshot;
                    synchronized (ChannelListenerHub.class) {
                        snapshot = new ArrayList<>(listeners);
                    }

                    for (LuckyMoneyModelCallback listener : snapshot) {
                        listener.onFinishNotify(((FinishNotifyResponse) response)
                                .getFinishModel());
                    }
                }
            }
        } else if (response instanceof QueryGetOpListResponse
                && ((QueryGetOpListResponse) response).listType == 100) {
            QueryGetOpListResponse queryOpListRsp = (QueryGetOpListResponse) response;
            long logId = queryOpListRsp.getLogId();
            LogUtil.i("LuckyMoneyChannelLogic", "getOpList::收到离线期间的抢红包请求: " + logId);
            // The code only reaches here through remove(Object), so seq is matched by value. A seq
            // that is not pending, such as a duplicate or unrequested reply, is logged above and
            // otherwise ignored. Removing it first means a repeated reply with the same seq is
            // dropped.
            if (pendingOpIds.remove(queryOpListRsp.seq)) {
                switch (queryOpListRsp.statusCode) {
                    case SUCCESS:
                        LuckyMoneyLogic.getInstance().updateMsgByOpList(queryOpListRsp.luckyMoneyOps);

                        // 实时日志
                        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getLuckyMoneyList,
                                queryOpListRsp.luckyMoneyOps.size() + "[SIZE]");
                        // Only a SUCCESS reply stores its timeStamp. HAS_MORE pages leave the
                        // saved value unchanged until the last page arrives.
                        PreferenceUtil.put("lucky_money_notify_timestamp",
                                queryOpListRsp.timeStamp);
                        CacheRefreshManager.getInstance().updateCacheTimestamp(14,
                                LuckyMoneyLogic.getInstance().getLogIdRefresher(logId),
                                ServerTimeManager.getInstance().getServerTime());
                        // 实时日志
                        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getLuckyMoneyList, "[END]end " + logId);
                        // Login is marked finished only on the final page, not after intermediate
                        // HAS_MORE pages.
                        LoginLogger.friendLoaded = true;
                        LoginLogger.endLogin(logId);
                        break;
                    case HAS_MORE:
                        //缓存操作记录
                        LuckyMoneyLogic.getInstance().updateMsgByOpList(queryOpListRsp.luckyMoneyOps);

                        // 实时日志
                        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getLuckyMoneyList,
                                queryOpListRsp.luckyMoneyOps.size() + "[SIZE]");

                        //获取其他数据
                        final int nextStart = queryOpListRsp.nextStart;
                        // The next page uses the same logId, so the refresher and login log
                        // entries stay tied to one logical fetch. Its reply is handled here only
                        // if its seq is in pendingOpIds.
                        LuckyMoneyLogic.getInstance()
                                .requestOfflineLuckyMoney(nextStart, logId);
                        break;
                    // For any other status the seq has already been removed. Paging stops with no
                    // message update, timestamp or login end for this logId.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 添加红包的监听
     *
     * @param listener 监听对象
     */
    void addListener(LuckyMoneyModelCallback listener) {
        // Removing first keeps each listener at most once by equals. A re-added listener moves to
        // the end of the dispatch order.
        removeListener(listener);
        listeners.add(listener);
    }

    /**
     * 移除红包监听
     *
     * @param listener 监听对象
     */
    void removeListener(LuckyMoneyModelCallback listener) {
        listeners.remove(listener);
    }

    @Override
    public List<String> getCommandNames() {
        List<String> commands = new ArrayList<>();
        commands.add("luckymoney:pay_notify_new");
        commands.add("luckymoney:open_notify_new");
        commands.add("luckymoney:finish_notify");
        // The op-list key comes from QueryOpListCommand, so QueryGetOpListResponse replies are
        // routed to this listener alongside the three notification commands.
        commands.add(QueryOpListCommand.getOpListKey());
        return commands;
    }
}
