package com.baidu.hi.luckymoney.channel;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.callback.CertificationCallback;
import com.baidu.hi.luckymoney.channel.callback.ChannelCodeCallback;
import com.baidu.hi.luckymoney.channel.callback.ChannelResultCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyDetailCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyLikeCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyListCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyRankCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyUpdateCallback;
import com.baidu.hi.luckymoney.channel.callback.MoneyStatusCallback;
import com.baidu.hi.luckymoney.channel.model.LM_CHAT_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_PACKET_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_QUERY_LIST_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_SOURCE_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_TRY_OPEN_RESULT;
import com.baidu.hi.luckymoney.channel.model.LM_USER_TYPE;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.transaction.QueryCertificationTransaction;
import com.baidu.hi.luckymoney.channel.transaction.CreateTransaction;
import com.baidu.hi.luckymoney.channel.transaction.LikeOpenTransaction;
import com.baidu.hi.luckymoney.channel.transaction.LikeTransaction;
import com.baidu.hi.luckymoney.channel.transaction.OpenTransaction;
import com.baidu.hi.luckymoney.channel.transaction.RealCreateTransaction;
import com.baidu.hi.luckymoney.channel.transaction.QueryDetailTransaction;
import com.baidu.hi.luckymoney.channel.transaction.QueryListTransaction;
import com.baidu.hi.luckymoney.channel.transaction.RelayTransaction;
import com.baidu.hi.luckymoney.channel.transaction.TryopenTransaction;
import com.baidu.hi.luckymoney.channel.processor.TcpPayNotifyProcessor;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.wallet.WALLET_PAY_STATUS;

/**
 * 事务工厂类
 */
class TransactionFactory {
    /**
     * 连接层类型
     */
    private LmChannelType channelType;

    /**
     * 设置类型
     *
     * @param channelType 连接层类型
     */
    void setChannelType(LmChannelType channelType) {
        // channelType is read when each task is created and passed into its constructor, so
        // changing it later does not affect tasks already built. Until this is called, tasks
        // receive null.
        this.channelType = channelType;
    }

    /**
     * 创建认证任务
     *
     * @param context  上下文
     * @param uid      成员uid
     * @param callback 回调函数
     * @param appId    appId
     * @return 抽象类
     */
    AbstractChannelTransaction createCertificationTask(Context context,
                                                       long uid, CertificationCallback callback, String appId) {
        // Each factory method only logs under the same tag and constructs a new transaction with
        // the current channelType; nothing is run here.
        LogUtil.lm("LuckyMoneyTransactionFlow", "Query Luck Money Certification.");
        return new QueryCertificationTransaction(context, uid, channelType, callback, appId);
    }

    /**
     * 创建列表查询任务
     *
     * @param listType 查询列表类型
     * @param moneyId  moneyID
     * @param chatId   chatID
     * @param chatType chatType
     * @param appId    appId
     * @param context  上下文
     * @param callback 回调函数
     * @return 抽象类
     */
    AbstractChannelTransaction createListQueryTask(LM_QUERY_LIST_TYPE listType,
                                                   int moneyId, int chatId, int chatType, String appId,
                                                   Context context, LuckyMoneyRankCallback callback) {
        LogUtil.lm("LuckyMoneyTransactionFlow", "Query the LuckyMoney List.");
        // moneyId and chatId are int here, while the other tasks take String and long ids.
        return new QueryListTransaction(listType, moneyId, chatId, chatType,
                channelType, appId, context, callback);
    }

    /**
     * 创建点赞任务
     *
     * @param lmTryOpenResult 打开失败枚举
     * @param senderType      发起者类型
     * @param senderLid       发送者ID
     * @param opennerLid      打开者id
     * @param chatType        聊天类型
     * @param chatId          聊天id
     * @param openerAlias     备注
     * @param moneyId         云模型红包ID
     * @param context         上下文
     * @param callback        回调函数
     * @return 抽象类
     */
    AbstractChannelTransaction createLikeTask(LM_TRY_OPEN_RESULT lmTryOpenResult,
                                              LM_USER_TYPE senderType, String senderLid, String opennerLid,
                                              LM_CHAT_TYPE chatType, long chatId, String openerAlias, String moneyId,
                                              Context context, LuckyMoneyDetailCallback callback) {
        LogUtil.lm("LuckyMoneyTransactionFlow", "Like a LuckyMoney. " + opennerLid);
        // channelType sits between openerAlias and moneyId in this constructor. Argument order
        // differs for each transaction class, so each call must match its own constructor.
        return new LikeOpenTransaction(lmTryOpenResult, senderType, senderLid, opennerLid,
                chatType, chatId, openerAlias, channelType, moneyId, context, callback);
    }

    /**
     * 创建真实打开任务
     *
     * @param lmTryOpenResult 尝试打开状态
     * @param senderType      发起者类型
     * @param senderLid       发起者id
     * @param opennerLid      打开者id
     * @param moneyId         云模型红包ID
     * @param context         上下文
     * @param callback        回调函数
     * @return 抽象类
     */
    AbstractChannelTransaction createRealOpenTask(LM_TRY_OPEN_RESULT lmTryOpenResult,
                                                  LM_USER_TYPE senderType, String senderLid, String opennerLid,
                                                  String moneyId, Context context, LuckyMoneyListCallback callback) {
        LogUtil.lm("LuckyMoneyTransactionFlow", "Real open a LuckyMoney. " + opennerLid);
        // Receives a try-open result as its first argument, and channelType is placed just before
        // moneyId.
        return new OpenTransaction(lmTryOpenResult, senderType, senderLid, opennerLid,
                channelType, moneyId, context, callback);
    }

    /**
     * 创建转发任务
     *
     * @param senderType      发送者类型
     * @param senderLid       发送者id
     * @param opennerLid      打开者id
     * @param chatTypeSource  聊天类型(原会话)
     * @param chatIdSource    ID(原会话)
     * @param chatTypeTarget  聊天类型(目标会话)
     * @param chatIdTarget    chatID(目标会话)
     * @param pendanId        云模型红包ID
     * @param context         上下文
     * @param callback        回调函数
     * @return 抽象类
     */
    AbstractChannelTransaction createRelayTask(LM_USER_TYPE senderType, String senderLid, String opennerLid,
                                               LM_CHAT_TYPE chatTypeSource, long chatIdSource,
                                               LM_CHAT_TYPE chatTypeTarget, long chatIdTarget,
                                               String pendanId, Context context,
                                               LuckyMoneyLikeCallback callback) {
        LogUtil.lm("LuckyMoneyTransactionFlow", "Relay a LuckyMoney. " + opennerLid);
        // pendanId is passed as the packet id. The source chat pair comes before the target chat
        // pair; both chat types are LM_CHAT_TYPE and both ids are long, so swapping the pairs
        // still compiles.
        return new RelayTransaction(senderType, senderLid, opennerLid, chatTypeSource, chatIdSource,
                chatTypeTarget, chatIdTarget, channelType, pendanId, context, callback);
    }

    /**
     * 创建查询评论任务
     *
     * @param moneyId        云模型红包ID
     * @param needCountBgn   开始个数
     * @param needCountEnd   结束个数
     * @param commentTypeInt 评论类型
     * @param appId          appId
     * @param context        上下文
     * @param callback       回调函数
     * @return 抽象类
     */
    AbstractChannelTransaction createDetailQuery(String moneyId,
                                                 long needCountBgn, long needCountEnd, int commentTypeInt, String appId,
                                                 Context context, LuckyMoneyUpdateCallback callback) {
        LogUtil.lm("LuckyMoneyTransactionFlow", "Query the detail of a LuckyMoney. " + moneyId);
        // needCountBgn and needCountEnd bound the requested range of entries. Both are long and
        // adjacent, so swapping them still compiles.
        return new QueryDetailTransaction(moneyId, needCountBgn, needCountEnd,
                commentTypeInt, channelType, appId, context, callback);
    }

    /**
     * 创建红包流程
     *
     * @param senderRealName 发起者真实名称
     * @param chatType       聊天类型
     * @param chatId         聊天id
     * @param totalCount     个数
     * @param count          金额
     * @param content        内容
     * @param packetSource   红包来源
     * @param packetTypeEnum 红包类型
     * @param senderType     发起者类型
     * @param senderAlias    发起者别名
     * @param appId          appId
     * @param context        上下文
     * @param callback       回调函数
     * @return 抽象类
     */
    AbstractChannelTransaction createPacketTask(String senderRealName,
                                                LM_CHAT_TYPE chatType, long chatId, LM_PACKET_TYPE packetTypeEnum, int totalCount,
                                                int count, String content, LM_SOURCE_TYPE packetSource,
                                                LM_USER_TYPE senderType, String senderAlias, String appId, Context context,
                                                MoneyStatusCallback callback) {
        LogUtil.lm("LuckyMoneyTransactionFlow", "Create a LuckyMoney.");
        // packetTypeEnum comes before totalCount here. totalCount (the number of packets) and
        // count (the amount) are both int and adjacent, so swapping them still compiles.
        return new CreateTransaction(senderRealName, chatType, chatId, packetTypeEnum, totalCount,
                count, content, packetSource, senderType, senderAlias, channelType, appId, context,
                callback);
    }

    /**
     * 创建尝试打开任务
     *
     * @param moneyId  云模型红包ID
     * @param type     红包类型
     * @param lid      lid
     * @param context  上下文
     * @param callback 回调函数
     * @return 抽象类
     */
    AbstractChannelTransaction createTryOpenTask(String moneyId,
                                                 LM_PACKET_TYPE type, String lid,
                                                 Context context, ChannelCodeCallback callback) {
        LogUtil.lm("LuckyMoneyTransactionFlow", "Try open a LuckyMoney. " + moneyId);
        // lid is passed after channelType, unlike most other tasks, where ids precede it.
        return new TryopenTransaction(moneyId, type, channelType, lid, context, callback);
    }

    /**
     * 创建支付任务
     *
     * @param moneyId         云模型红包ID
     * @param status          支付状态
     * @param payNotifyHelper 支付通知
     * @param appId           appId
     * @param context         上下文
     * @param callback        回调函数
     * @return 抽象类
     */
    AbstractChannelTransaction createPayTask(String moneyId, WALLET_PAY_STATUS status,
                                             TcpPayNotifyProcessor payNotifyHelper, String appId, Context context,
                                             MoneyStatusCallback callback) {
        LogUtil.lm("LuckyMoneyTransactionFlow", "Pay and confirm LuckyMoney.");
        // The pay notify processor is handed to the transaction along with the wallet pay status.
        return new RealCreateTransaction(moneyId, status, channelType,
                payNotifyHelper, appId, context, callback);
    }

    /**
     * 创建完成点赞任务
     *
     * @param moneyId  云模型红包ID
     * @param openerId 打开者ID
     * @param context  上下文
     * @param callback 回调函数
     * @return 抽象类
     */
    AbstractChannelTransaction createFinishLikeTask(String moneyId, String openerId,
                                                    Context context, ChannelResultCallback callback) {
        LogUtil.lm("LuckyMoneyTransactionFlow", "finish a like LuckyMoney. " + moneyId);
        // Builds a LikeTransaction, whereas createLikeTask builds a LikeOpenTransaction.
        return new LikeTransaction(moneyId, channelType, openerId, context, callback);
    }

}
