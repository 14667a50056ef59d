/*
 * A process-wide singleton that turns each lucky money call into a transaction from
 * TransactionFactory, hands it to TaskExecutor and returns its request id at once. The outcome
 * arrives later on the callback that was passed in, tagged with that id. Several requests can be
 * in flight, so callers match replies by id. Every transaction comes from the one factory, whose
 * channel type is set to ONLINE in the constructor. Listener registration only forwards to
 * ChannelListenerHub, which is where pushed notices go.
 */
package com.baidu.hi.luckymoney.channel;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.callback.CertificationCallback;
import com.baidu.hi.luckymoney.channel.callback.ChannelCodeCallback;
import com.baidu.hi.luckymoney.channel.callback.ChannelResultCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyDetailCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyLikeCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyListCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyModelCallback;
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
import com.baidu.hi.luckymoney.channel.processor.TcpPayNotifyProcessor;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.wallet.WALLET_PAY_STATUS;

/**
 * 红包连接层客户端: builds each lucky money request as a transaction, runs it off the main thread
 * and returns the id its callbacks will carry. Pushed notices (paid, opened, finished) reach the
 * listeners registered here.
 */
public class LuckyMoneyChannelClient {

    /**
     * volatile lets the double-checked lock in getInstance hand a fully built client to other
     * threads.
     */
    private static volatile LuckyMoneyChannelClient instance;

    /**
     * One factory serves every request; its channel type is set before any transaction is built.
     */
    private final TransactionFactory factory = new TransactionFactory();

    private LuckyMoneyChannelClient() {
        // Set once here; nothing else in this class changes the channel type.
        factory.setChannelType(LmChannelType.ONLINE);
    }

    public static LuckyMoneyChannelClient getInstance() {
        // The first check avoids taking the lock once the client exists; the second check, made
        // under the lock, stops two threads from each creating a client.
        if (instance == null) {
            synchronized (LuckyMoneyChannelClient.class) {
                if (instance == null) {
                    instance = new LuckyMoneyChannelClient();
                }
            }
        }
        return instance;
    }

    private int run(AbstractChannelTransaction transaction) {
        // The transaction may run before or after this returns. The id is read from the
        // transaction itself, so it matches the id its callbacks carry.
        TaskExecutor.getInstance().execute(transaction);
        return transaction.getRequestId();
    }

    public void addListener(LuckyMoneyModelCallback listener) {
        // The registration is held by ChannelListenerHub, not by this client, and lasts until
        // removeListener is called.
        ChannelListenerHub.getInstance().addListener(listener);
    }

    public void removeListener(LuckyMoneyModelCallback listener) {
        ChannelListenerHub.getInstance().removeListener(listener);
    }

    /**
     * 查询实名认证
     */
    public int queryPacketDetail(Context context, long uid, CertificationCallback callback, String bduss) {
        return run(factory.createCertificationTask(context, uid, callback, bduss));
    }

    /**
     * 查询红包收发列表: one page of the given year's packets.
     */
    public int queryPacketList(LM_QUERY_LIST_TYPE queryType, int pageIndex, int year, int pageSize,
                               String bduss, Context context, LuckyMoneyRankCallback callback) {
        // The factory call takes pageSize before year, the reverse of this method's parameter
        // order; keep that order when editing either side.
        return run(factory.createListQueryTask(queryType, pageIndex, pageSize, year, bduss, context,
                callback));
    }

    /**
     * 查询红包详情（领取记录的一段）
     */
    public int openPacket(String moneyId, long startItemId, long backStep, int limit, String bduss,
                          Context context, LuckyMoneyUpdateCallback callback) {
        return run(factory.createDetailQuery(moneyId, startItemId, backStep, limit, bduss, context, callback));
    }

    /**
     * 转发红包
     */
    public int transferPacket(LM_USER_TYPE userType, String baiduId, String moneyId, LM_CHAT_TYPE fromType,
                              long fromId, LM_CHAT_TYPE targetType, long targetId, String bduss, Context context,
                              LuckyMoneyLikeCallback callback) {
        return run(factory.createRelayTask(userType, baiduId, moneyId, fromType, fromId, targetType, targetId,
                bduss, context, callback));
    }

    /**
     * 发红包: creates the packet, then the wallet is asked to pay it.
     */
    public int createPacket(String senderName, LM_CHAT_TYPE chatType, long chatId, LM_PACKET_TYPE packetType,
                            int count, int amount, String message, LM_SOURCE_TYPE source, LM_USER_TYPE userType,
                            String extMessage, String bduss, Context context, MoneyStatusCallback callback) {
        // The id returned belongs to creating the packet. Paying for it is a separate
        // reportWalletPay call with its own id.
        return run(factory.createPacketTask(senderName, chatType, chatId, packetType, count, amount, message,
                source, userType, extMessage, bduss, context, callback));
    }

    /**
     * 报告钱包支付结果, then waits for the server's pay notice.
     */
    public int reportWalletPay(String moneyId, WALLET_PAY_STATUS status, TcpPayNotifyProcessor payNotifyListener,
                               String bduss, Context context, MoneyStatusCallback callback) {
        // The listener goes to the pay task together with the wallet status and the money id.
        return run(factory.createPayTask(moneyId, status, payNotifyListener, bduss, context, callback));
    }

    /**
     * 抢红包（查询能否领取）
     */
    public int queryPacket(String moneyId, LM_PACKET_TYPE packetType, String bduss, Context context,
                           ChannelCodeCallback callback) {
        return run(factory.createTryOpenTask(moneyId, packetType, bduss, context, callback));
    }

    /**
     * 拆红包
     */
    public int tryOpenPacket(LM_TRY_OPEN_RESULT tryOpenResult, LM_USER_TYPE userType, String baiduId,
                             String moneyId, String bduss, Context context, LuckyMoneyListCallback callback) {
        return run(factory.createRealOpenTask(tryOpenResult, userType, baiduId, moneyId, bduss, context, callback));
    }

    /**
     * 点赞红包：在聊天里拆
     */
    public int tryOpenInChat(LM_TRY_OPEN_RESULT tryOpenResult, LM_USER_TYPE userType, String baiduId,
                             String moneyId, LM_CHAT_TYPE chatType, long chatId, String likeToken, String bduss,
                             Context context, LuckyMoneyDetailCallback callback) {
        return run(factory.createLikeTask(tryOpenResult, userType, baiduId, moneyId, chatType, chatId, likeToken,
                bduss, context, callback));
    }

    /**
     * 结束红包
     */
    public int refundPacket(String moneyId, String bduss, Context context, ChannelResultCallback callback) {
        return run(factory.createFinishLikeTask(moneyId, bduss, context, callback));
    }
}
