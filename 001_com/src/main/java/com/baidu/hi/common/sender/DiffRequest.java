/*
 * Loads one page of chat history on one side of an anchor message, using stored messages and
 * asking the server for a diff when the stored run has a gap. execute resolves the anchor's key,
 * reads the stored keys beyond it, and lets checkDiscontinuity find how far they run without a gap
 * and decide whether to ask the server. requestFromServer sends the diff from that boundary,
 * widens the local range from the returned messages and, unless the server reports more, opens the
 * far boundary. queryLocalMessages reads the final range, and notifyResult hands it with a result
 * code and a has-more flag to the callback.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.MessagesGetDiffResponse;
import com.baidu.hi.common.transaction.BaseTransaction;
import com.baidu.hi.common.transaction.TransactionCallback;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.MessageKey;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.NotificationLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.Collections;
import java.util.List;

/**
 * 新消息diff
 */
public class DiffRequest extends BaseTransaction {

    private final int chatType;
    private final long chatId;
    /**
     * Page size: checkParameters requires it to be positive, and checkDiscontinuity also uses it
     * as the no-gap threshold on message ids.
     */
    private final int size;
    /**
     * Server wait limit; 0 skips the network step entirely and gives result code 2001.
     */
    private final long timeout;
    /**
     * When set, the network step still runs, but no stored messages are returned and the result
     * code becomes 2002.
     */
    private final boolean preload;
    /**
     * Chooses the side: true anchors on the remote end ids, false on the remote start ids.
     */
    private final boolean forward;
    private final DiffResultCallback callback;

    /**
     * Remote ids hold the anchor and the outer bound of the range; offset and cut are only filled
     * from the anchor's stored key in loadCurrentIds and stay 0 otherwise, and execute widens a
     * zero time id to Long.MIN_VALUE or Long.MAX_VALUE.
     */
    private long remoteStartTimeId = 0;
    private long remoteStartMsgId = 0;
    private int remoteStartOffset = 0;
    private int remoteStartCut = 0;
    private long remoteEndTimeId = 0;
    private long remoteEndMsgId = 0;
    private int remoteEndOffset = 0;
    private int remoteEndCut = 0;

    /**
     * Local ids mark how far the stored run reaches without a gap: execute seeds them,
     * checkDiscontinuity narrows them, requestFromServer widens them, and they finally bound
     * queryLocalMessages, so these steps must run in that order.
     */
    private long localStartTimeId = 0;
    private long localStartMsgId = 0;
    private long localEndTimeId = 0;
    private long localEndMsgId = 0;

    /**
     * Database id of the anchor message; 0 means the time id and message id were passed in
     * directly.
     */
    private long msgDbId;

    /**
     * Kept so cancelAll can unregister the same listener from the channel.
     */
    private MsgGetDiffProcessor pendingRequest;
    /**
     * elapsedMillis resets this on each call, so logged costs are per step rather than running
     * totals.
     */
    private long startTime;


    /**
     * Anchors on a stored message by database id; its key is looked up when execute runs, and a
     * missing row makes execute throw.
     */
    public DiffRequest(int chatType, long chatId, boolean isForward, long msgDbId, int size, long timeout,
                boolean preload, DiffResultCallback callback) {
        this.chatType = chatType;
        this.chatId = chatId;
        this.forward = isForward;
        this.msgDbId = msgDbId;
        this.size = size;
        this.timeout = timeout;
        this.preload = preload;
        this.callback = callback;
    }

    /**
     * Anchors directly on a time id and message id; offset and cut stay 0, and a time id of 0
     * makes execute skip the stored-key query and go to the server.
     */
    public DiffRequest(int chatType, long chatId, boolean isForward, long msgTimeId, long msgId, int size, long timeout,
                boolean preload, DiffResultCallback callback) {
        this.chatType = chatType;
        this.chatId = chatId;
        this.forward = isForward;
        if (isForward) {
            this.remoteEndTimeId = msgTimeId;
            this.remoteEndMsgId = msgId;
        } else {
            this.remoteStartTimeId = msgTimeId;
            this.remoteStartMsgId = msgId;
        }
        this.size = size;
        this.timeout = timeout;
        this.preload = preload;
        this.callback = callback;
    }

    @Override
    public void release() {
    }

    @Override
    public String getTag() {
        // The same getHashCode value is passed to onResult, so a result can be matched to this
        // tag.
        return "MsgGetDiffTransaction" + getHashCode();
    }

    @Override
    protected TransactionCallback getCallback() {
        return callback;
    }

    @Override
    protected int execute() throws Exception {
        markStartTime();
        loadCurrentIds();
        // Stays empty when the anchor side is widened, which makes checkDiscontinuity ask for a
        // server request.
        List<MessageKey> list = Collections.emptyList(); //默认为空list
        // Starts the local run at the anchor on the chosen side; checkDiscontinuity moves it from
        // there.
        if (this.forward) {
            this.localEndTimeId = this.remoteEndTimeId;
            this.localEndMsgId = this.remoteEndMsgId;
        } else {
            this.localStartTimeId = this.remoteStartTimeId;
            this.localStartMsgId = this.remoteStartMsgId;
        }
        // 时间ID为0时调整为边界值, 直接去服务器请求数据
        if ((forward && remoteEndTimeId == 0)) {
            this.remoteEndTimeId = Long.MAX_VALUE;
            this.remoteEndMsgId = Long.MAX_VALUE;
            printLog("2. 查询本地已有消息,将结尾值调整成最大值: endTimeID:" + this.remoteEndTimeId + " "
                    + "endMsgID:" + this.remoteEndMsgId + " costTime:" + this.elapsedMillis());
        } else if (!forward && remoteStartTimeId == 0) {
            this.remoteStartTimeId = Long.MIN_VALUE;
            this.remoteStartMsgId = Long.MIN_VALUE;
            printLog("2. 查询本地已有消息,将起始值调整成最小值: startTimeID:" + this.remoteStartTimeId
                    + " startMsgID:" + this.remoteStartMsgId + " costTime:" + this.elapsedMillis());
        } else {
            // Reads up to size stored keys beyond the anchor.
            list = queryExistingMessages(); // 根据远端的ID查询出本地的消息IDs
        }
        boolean needRequest = checkDiscontinuity(list);
        // Default code when the store answers alone; later steps may replace it with 2001, a
        // server-derived code or 2002.
        int requestCode = 200;
        // Runs after the gap check, so it overrides that check's decision even when a gap was
        // found.
        if (timeout == 0) {
            /**
             * 如果超时时间为0,强制不请求网络,将反方向边界值直接推大
             */
            requestCode = 2001;
            if (forward) {
                localStartTimeId = 0;
            } else {
                localEndTimeId = Long.MAX_VALUE;
            }
            printLog("4. 超时时间设置为0,不请求网络,且将反方向边界值推到最大");
            needRequest = false;
        }
        // Both branches below overwrite this: after a request only code 210 keeps it true, any
        // other code sets it false, and skipping the request leaves it true.
        boolean hasMoreMessages = true;
        if (needRequest) {
            requestCode = requestFromServer();

            switch (requestCode) {
                case 210://有更多的消息还未同步
                    hasMoreMessages = true;
                    printLog("4. 服务器明确告知还有更多消息" + requestCode);
                    break;
                default:
                    hasMoreMessages = false;
                    printLog("4. 移动端在其它情况下,均不继续请求服务器" + requestCode);
            }
        } else {
            hasMoreMessages = true;
            printLog("4. 不从服务器请求,即服务器可能还有更多消息");
        }
        List<MessageChat> localMessages;
        // Preload replaces any earlier code, including 210 or 2001, with 2002, but keeps the
        // has-more flag.
        if (!preload) {
            localMessages = queryLocalMessages();
        } else { //预加载,不从本地库获取
            requestCode = 2002;
            localMessages = Collections.emptyList();
        }
        // The callback receives the same code that execute returns.
        notifyResult(localMessages, requestCode, hasMoreMessages);
        return requestCode;
    }

    /**
     * Forward reads from localStartTimeId up to the anchor end, backward from the anchor start up
     * to localEndTimeId; an opened bound (0 or Long.MAX_VALUE) leaves only size and the anchor's
     * offset and cut to limit the page, and a missing helper instance leaves the list empty.
     */
    private List<MessageChat> queryLocalMessages() {
        List<MessageChat> list = Collections.emptyList();
        switch (this.chatType) {
            case 2:
                GroupMessageDBUtil gmdUtil = GroupMessageDBUtil.getInstance();
                if (gmdUtil != null) {
                    if (forward) {
                        list = gmdUtil.getMessagesAfter(chatId, localStartTimeId, remoteEndTimeId, remoteEndOffset, remoteEndCut, size);
                    } else {
                        list = gmdUtil.getMessagesBefore(chatId, remoteStartTimeId, remoteStartOffset, remoteStartCut, localEndTimeId, size);
                    }
                }
                break;
            case 6:
                TopicMessageDBUtil tmdUtil = TopicMessageDBUtil.getInstance();
                if (tmdUtil != null) {
                    if (forward) {
                        list = tmdUtil.getNewerMessages(
                                chatId, localStartTimeId, remoteEndTimeId, remoteEndOffset, remoteEndCut, size);
                    } else {
                        list = tmdUtil.getOlderMessages(
                                chatId, remoteStartTimeId, remoteStartOffset, remoteStartCut, localEndTimeId, size);
                    }
                }
                break;
            // Type 7 queries by key only, without offset or cut.
            case 7:
                MessageDao messageDao = MessageDao.getInstance();
                if (messageDao != null) {
                    if (forward) {
                        list = messageDao.queryAfterByKey(chatId, localStartTimeId, remoteEndTimeId, size);
                    } else {
                        list = messageDao.queryBeforeByKey(chatId, localStartTimeId, remoteEndTimeId, size);
                    }
                }
                break;
            default:
                messageDao = MessageDao.getInstance();
                if (messageDao != null) {
                    if (forward) {
                        // 取[localStartTimeID, remoteEndTimeID]
                        list = messageDao.queryAfterWithCut(chatId, localStartTimeId, remoteEndTimeId, remoteEndOffset, remoteEndCut, size);
                    } else {
                        // 取[remoteStartTimeID, localEndTimeID]
                        list = messageDao.queryBeforeWithCut(chatId, remoteStartTimeId, remoteStartOffset, remoteStartCut, localEndTimeId, size);
                    }
                }
                break;
        }
        printLog("5. 获取本地消息: startTimeID:" + remoteStartTimeId + " endTimeID:" + remoteEndTimeId + ""
                + " localStartTimeID:" + localStartTimeId + " localStartMsgID:" + localStartMsgId + ""
                + " localEndTimeID:" + localEndTimeId + " localEndMsgID:" + localEndMsgId + ""
                + " costTime:" + elapsedMillis());
        return list;
    }

    /**
     * For chat type 7 it sends nothing, leaves the local bounds untouched and returns 200; for
     * other types it returns the transport code, or 200, 210 or 500 derived from the response.
     */
    private int requestFromServer() {
        //从网络请求数据
        int tcpCode = 200;
        MsgGetDiffRequest request;
        switch (chatType) {
            case 7:
                break;
            default:
                // Forward sends direction 1 with the local end key, backward sends direction 0
                // with the local start key; the other key pair is zero in each case.
                if (forward) {
                    request = new MsgGetDiffRequest(chatId, chatType,
                            1, 0L, 0L,
                            localEndTimeId, localEndMsgId, size + 1);
                } else {
                    request = new MsgGetDiffRequest(chatId, chatType,
                            0,
                            localStartTimeId, localStartMsgId, 0L, 0L, size + 1);
                }
                // The processor is registered as a response listener before execute is called, and
                // cancelAll removes this same instance.
                pendingRequest = new MsgGetDiffProcessor(request);
                ((DiffRetryPolicy) pendingRequest.getTransferConfig()).setTimeout(timeout);
                TransactionChannel.getInstance().addResponseListener(pendingRequest);
                MsgGetDiffResponse response = (MsgGetDiffResponse) pendingRequest.execute();
                printLog("4. 收到网络请求结果, tcpCode:" + response.getResponseCode()
                        + " request:" + request.toString() + ""
                        + " costTime:" + elapsedMillis());
                tcpCode = response.getResponseCode();
                MessagesGetDiffResponse result = (MessagesGetDiffResponse) response.getResponse();
                // A transport code other than 200 is returned as it is; a 200 with a failed status
                // or no messages becomes 500.
                if (tcpCode == 200) {
                    if (result.statusCode == StausCode.SUCCESS && result.readMessages.size() > 0) {
                        switch (result.result) {
                            case 200://成功
                                tcpCode = 200;
                                break;
                            case 210://有更多的消息还未同步
                                tcpCode = 210;
                                break;
                            default:
                                tcpCode = 500;
                                break;
                        }
                        LogUtil.d("MsgGetDiffTransaction", "MsgGetDiffRequest=" + request + "; getServerResponse=" + result.result);
                        // Widens the local range to cover every returned message: forward keeps
                        // the smallest msgKeyOne as the start and backward the largest as the end,
                        // treating 0 as unset; e.g. forward with localStartTimeId 0 and keys 300,
                        // 250, 280 ends at 250.
                        for (ChatMessage message : result.readMessages) {
                            if (forward) {
                                /**
                                 * 计算保存在本地的最早时间
                                 */
                                if (localStartTimeId == 0 || localStartTimeId > message.msgKeyOne) {
                                    localStartTimeId = message.msgKeyOne;
                                }
                            } else {
                                /**
                                 * 计算保存在本地的最新时间
                                 */
                                if (localEndTimeId == 0 || localEndTimeId < message.msgKeyOne) {
                                    localEndTimeId = message.msgKeyOne;
                                }
                            }
                        }

                        // The size check above guarantees at least one message, so both subLists
                        // are valid; only the first message (forward) or the last (backward) is
                        // passed with true.
                        if (forward) {
                            NotificationLogic.getInstance().getMessageSummaries(result.readMessages.subList(0, 1), true);
                            NotificationLogic.getInstance().getMessageSummaries(
                                    result.readMessages.subList(1, result.readMessages.size()), false);
                        } else {
                            NotificationLogic.getInstance().getMessageSummaries(result.readMessages.subList(result.readMessages.size() - 1, result.readMessages.size()), true);
                            NotificationLogic.getInstance().getMessageSummaries(result.readMessages.subList(0, result.readMessages.size() - 1), false);
                        }

                    } else {
                        tcpCode = 500;
                    }
                }

                // Unless the code is 210, including transport failures, the far bound is opened
                // just as for timeout 0.
                if (tcpCode != 210) {
                    if (forward) {
                        localStartTimeId = 0;
                    } else {
                        localEndTimeId = Long.MAX_VALUE;
                    }
                    printLog("4. 服务器没有明确告知还有更多消息, 将反方向边界值推到最大");
                }

                printLog("4. 网络请求处理结果, costTime:" + elapsedMillis());
                return tcpCode;
        }
        // Reached only for chat type 7.
        return tcpCode;
    }

    /**
     * 查询本地已有消息
     *
     * @return list
     */
    private List<MessageKey> queryExistingMessages() {
        // checkDiscontinuity treats the first key in this list as the end of the run and the last
        // key as the start.
        List<MessageKey> list = Collections.emptyList();
        switch (chatType) {
            case 2:
                GroupMessageDBUtil gmdUtil = GroupMessageDBUtil.getInstance();
                if (gmdUtil != null) {
                    if (forward) {
                        list = gmdUtil.getMessageKeysAfter(chatId, remoteEndTimeId, remoteEndOffset, remoteEndCut, size);
                    } else {
                        list = gmdUtil.getMessageKeysBefore(chatId, remoteStartTimeId, remoteStartOffset, remoteStartCut, size);
                    }
                }
                break;
            case 6:
                TopicMessageDBUtil tmdUtil = TopicMessageDBUtil.getInstance();
                if (tmdUtil != null) {
                    if (forward) {
                        list = tmdUtil.getNewerKeyPairs(chatId, remoteEndTimeId, remoteEndOffset, remoteEndCut, size);
                    } else {
                        list = tmdUtil.getOlderKeyPairs(chatId, remoteStartTimeId, remoteStartOffset, remoteStartCut, size);
                    }
                }
                break;
            // No keys are read for type 7, so checkDiscontinuity asks for a request, which
            // requestFromServer then skips.
            case 7:
                break;
            default:
                MessageDao messageDao = MessageDao.getInstance();
                if (messageDao != null) {
                    if (forward) {
                        list = messageDao.queryKeyPairsAfter(chatId, remoteEndTimeId, remoteEndOffset, remoteEndCut, size);
                    } else {
                        list = messageDao.queryKeyPairsBefore(chatId, remoteStartTimeId, remoteStartOffset, remoteStartCut, size);
                    }
                }
                break;
        }
        printLog("2. 查询本地已有消息: list size " + list.size() + " "
                + "isForward:" + forward + " startTimeID:" + remoteStartTimeId + ""
                + " startMsgID:" + this.remoteStartMsgId + " endTimeID:" + this.remoteEndTimeId + ""
                + " endMsgID:" + this.remoteEndMsgId + " costTime:" + this.elapsedMillis());
        return list;
    }

    /**
     * @param list 本地查询出的消息ID列表
     * @return 是否需要到服务器请求
     */
    private boolean checkDiscontinuity(List<MessageKey> list) {
        // Returns true for an empty list or a widened end anchor, and otherwise unless the page is
        // full and its message ids span no more than size.
        if (!list.isEmpty()) {
            int countFromDb = list.size();
            MessageKey endKey = list.get(0);
            this.localEndTimeId = endKey.basementId;
            this.localEndMsgId = endKey.msgId2;
            MessageKey startKey = list.get(countFromDb - 1);
            this.localStartTimeId = startKey.basementId;
            this.localStartMsgId = startKey.msgId2;

            // The anchor overrides the key read from the list on its side, so the run is measured
            // from the anchor itself.
            if (forward) {
                localEndTimeId = remoteEndTimeId;
                localEndMsgId = remoteEndMsgId;
            } else {
                localStartTimeId = remoteStartTimeId;
                localStartMsgId = remoteStartMsgId;
            }

            if (remoteEndTimeId == Long.MAX_VALUE) {
                //第一次初始化必须请求网络
                printLog("3. 查询断点:第一次初始化必须请求网络  costTime:" + elapsedMillis());
                return true;
            } else if (countFromDb == this.size
                    && localEndMsgId - localStartMsgId <= size) {
                // Example: size 20 with 20 keys, forward anchor msgId2 120 and last key msgId2 101
                // give 120 - 101 = 19, within size, so the page comes from the store alone.
                printLog("3. 查询断点:没有断点 localStartMsgID:"
                        + localStartMsgId + " localStartTimeID:" + localStartTimeId + ""
                        + " localEndMsgID:" + localEndMsgId + " localEndTimeID:"
                        + localEndTimeId + ", 不需要请求网络."
                        + " costTime:" + elapsedMillis());
                return false;
            } else {
                // Moves the end along keys whose msgId2 equals the current end or is one below it;
                // e.g. anchor 100 and keys 100, 99, 98, 95 stop at 98.
                if (forward) {
                    for (MessageKey msgPair : list) {
                        // 从现有的DB中找连续的最后时间
                        if (localEndMsgId - 1 == msgPair.msgId2 || localEndMsgId == msgPair.msgId2) {
                            this.localEndTimeId = msgPair.basementId;
                            this.localEndMsgId = msgPair.msgId2;
                        } else {
                            break;
                        }
                    }
                } else {
                    // Walks from the last key toward the first, advancing the start while msgId2
                    // equals it or is one above; e.g. anchor 50 and keys read from the end 50, 51,
                    // 52, 60 stop at 52.
                    for (int i = countFromDb - 1; i >= 0; i--) {
                        // 从现有的DB中找连续的最早时间
                        MessageKey pair = list.get(i);
                        if (localStartMsgId + 1 == pair.msgId2 || localStartMsgId == pair.msgId2) {
                            this.localStartTimeId = pair.basementId;
                            this.localStartMsgId = pair.msgId2;
                        } else {
                            break;
                        }
                    }
                }
                printLog("3. 查询断点:有断点 localStartMsgID:"
                        + localStartMsgId + " localStartTimeID:" + localStartTimeId + ""
                        + " localEndMsgID:" + localEndMsgId + " localEndTimeID:" + localEndTimeId + ","
                        + " 需要请求网络." + " costTime:" + elapsedMillis());
                return true;
            }
        } else {
            printLog("3. 本地没有数据, 需要请求网络. costTime:" + elapsedMillis());
            return true;
        }
    }

    /**
     * 加载所需查询消息数据库的ID pair
     */
    private void loadCurrentIds() throws Exception {
        // Runs only when a database id was given, and fills the anchor side's time id, message id,
        // offset and cut from the stored key.
        MessageKey msgPair = null;
        if (msgDbId != 0) {
            switch (chatType) {
                case 2:
                    GroupMessageDBUtil gmdUtil = GroupMessageDBUtil.getInstance();
                    if (gmdUtil != null) {
                        msgPair = gmdUtil.findMessageKeyById(msgDbId);
                    }
                    break;

                case 6:
                    TopicMessageDBUtil tmdUtil = TopicMessageDBUtil.getInstance();
                    if (tmdUtil != null) {
                        msgPair = tmdUtil.getKeyPairById(msgDbId);
                    }
                    break;

                // Type 7 falls through to the default store.
                case 7:

                default:
                    MessageDao messageDao = MessageDao.getInstance();
                    if (messageDao != null) {
                        msgPair = messageDao.getMessageKeys(msgDbId);
                    }
                    break;
            }
            // The throw ends execute before any query or onResult call.
            if (msgPair == null) {
                throw new Exception("Local Parameters error.");
            }
            if (forward) {
                remoteEndTimeId = msgPair.basementId;
                remoteEndMsgId = msgPair.msgId2;
                remoteEndOffset = msgPair.subId;
                remoteEndCut = msgPair.cutCount;
            } else {
                remoteStartTimeId = msgPair.basementId;
                remoteStartMsgId = msgPair.msgId2;
                remoteStartOffset = msgPair.subId;
                remoteStartCut = msgPair.cutCount;
            }
        }
        printLog("1. 查询当前消息的IDs:" + (msgPair != null ? msgPair.toString() : null));
    }

    /**
     * Messages are converted only when a callback is set; the log still reports the raw size.
     */
    private void notifyResult(List<MessageChat> list, int requestCode, boolean hasMoreMessages) {
        if (callback != null) {
            List<ChatMessage2> newList = MessageManager.getInstance().toChatMessages(list, true, true);
            callback.onResult(getHashCode(), requestCode, hasMoreMessages, newList);
        }
        printLog("6.通知调用方: size:" + list.size() + " "
                + "transactionCode:" + requestCode + " "
                + "hasMoreMessages:" + hasMoreMessages + " "
                + "costTime:" + elapsedMillis());
    }

    @Override
    protected boolean checkParameters() {
        printLog("0 消息同步开始:" + toString());
        return (chatId > 0 && chatType > 0 && size > 0);
    }

    @Override
    public void cancelAll() {
        // Nothing was registered if no server request was made, e.g. for chat type 7, timeout 0 or
        // a run with no gap.
        if (pendingRequest != null) {
            TransactionChannel.getInstance().removeResponseListener(pendingRequest);
        }
    }

    @Override
    public String toString() {
        return "MsgGetDiffTransaction{"
                + "chatID=" + chatId
                + ", chatType=" + chatType
                + ", size=" + size
                + ", msgDBID=" + msgDbId
                + ", timeout=" + timeout
                + ", isForward=" + forward
                + ", preload=" + preload
                + "} " + super.toString();
    }

    private void printLog(String msg) {
        LogUtil.i("MsgGetDiffTransaction", msg);
    }

    private void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Returns the milliseconds since markStartTime or the previous call and restarts the clock, so
     * each step's log shows only its own cost.
     */
    private long elapsedMillis() {
        long time = System.currentTimeMillis();
        long cost = time - startTime;
        startTime = time;
        return cost;
    }
}
