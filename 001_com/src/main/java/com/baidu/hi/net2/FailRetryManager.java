/*
 * Stores outgoing protocol messages in a local retry table before sending them, tracks which sends
 * are still waiting for completion, and resends stored messages that have gone stale.
 * sendWithRetry builds a cleaned body (sequence id and keyed fields stripped) and uses it to look
 * up an earlier stored copy. It then inserts a row, registers the message in normalPending under
 * its sequence id and hands it to the PushSender, after which it resends stale records of the same
 * protocol. resendBatch gives each stored record a fresh sequence id, registers it in batchPending
 * under that id and sends it. onSendFinished matches a finished sequence id against normalPending
 * first, then batchPending, and drops the entry.
 */
package com.baidu.hi.net2;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.db.SendMessageFailRetryDBUtil;
import com.baidu.hi.entity.SendRecord;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
class FailRetryManager {

    /**
     * In-memory record of one send awaiting completion. seqId is the id the message was first sent
     * with, retrySeqId the fresh id given by resendBatch (left 0 for first sends), and dbId the
     * row id in the retry store, or -1 when the message was not stored.
     */
    class PendingMessage {
        String protocolType;
        int seqId;
        int retrySeqId;
        long dbId;
        String msgBody;
    }

    private final PushSender sender;
    /**
     * Pending first sends, keyed by their original seqId. Collections.synchronizedMap makes single
     * get, put and remove calls atomic, but a compound step such as containsKey followed by remove
     * is not.
     */
    private final Map<Integer, PendingMessage> normalPending;
    /**
     * Pending resends, keyed by the retrySeqId each received in resendBatch, so a finish callback
     * carrying the new sequence id is matched here.
     */
    private final Map<Integer, PendingMessage> batchPending;


    FailRetryManager(PushSender sender) {
        normalPending = Collections.synchronizedMap(new HashMap<Integer, PendingMessage>());
        batchPending = Collections.synchronizedMap(new HashMap<Integer, PendingMessage>());
        this.sender = sender;
    }

    /**
     * 去掉整个原始发送string中的字段
     *
     * @param sendDataBody 整个原始发送string
     * @param sendSeqId    发送的序列号（用于替换掉发送string中的序列号）
     * @param startKeys    起始位置关键字
     * @param endKeys      截至位置关键字
     * @return 去掉字段并处理之后的string
     */
    private String cleanBody(String sendDataBody, int sendSeqId, List<String> startKeys, List<String> endKeys) {
        // Drops the first space followed by the sequence id, so sends of the same content under
        // different ids give the same key. replaceFirst takes a regex, and the digits of an int
        // (with any leading minus) match literally.
        String sendBodyIgnoreMd5 = sendDataBody.replaceFirst(" " + String.valueOf(sendSeqId), "");
        if (startKeys != null && startKeys.size() > 0) {
            for (String startKey : startKeys) {
                if (sendBodyIgnoreMd5.contains(startKey)) {
                    // Example: body "msg 12 md5:abc\nhello" with seqId 12 becomes "msg
                    // md5:abc\nhello". With start key "md5:" the field runs from index 4 to the
                    // newline at 11, so substring(4, 12), which is "md5:abc\n", is removed,
                    // leaving "msg hello".
                    int startIndex = sendBodyIgnoreMd5.indexOf(startKey);
                    // A start-key field ends at the next newline, or at the next space when no
                    // newline follows. The end character is removed along with it (endIndex + 1).
                    int endIndex = sendBodyIgnoreMd5.indexOf('\n', startIndex);
                    if (endIndex < 0) {
                        endIndex = sendBodyIgnoreMd5.indexOf(' ', startIndex);
                    }
                    // When no terminator follows, endIndex is -1, so the key stays in the body.
                    if (startIndex < endIndex) {
                        // Pattern.quote makes replaceFirst remove the span as plain text. Because
                        // indexOf found the first occurrence, the first match is this same span.
                        sendBodyIgnoreMd5 = sendBodyIgnoreMd5.replaceFirst(
                                Pattern.quote(sendBodyIgnoreMd5.substring(startIndex, endIndex + 1)), "");
                    }
                }
            }
        }
        if (endKeys != null && endKeys.size() > 0) {
            for (String endKey : endKeys) {
                if (sendBodyIgnoreMd5.contains(endKey)) {
                    int startIndex = sendBodyIgnoreMd5.indexOf(endKey);
                    // An end-key field ends at the next space, or at the next '/' when no space
                    // follows. A key with neither after it is left in place.
                    int endIndex = sendBodyIgnoreMd5.indexOf(' ', startIndex);
                    if (endIndex < 0) {
                        endIndex = sendBodyIgnoreMd5.indexOf('/', startIndex);
                    }
                    if (startIndex < endIndex) {
                        sendBodyIgnoreMd5 = sendBodyIgnoreMd5.replaceFirst(
                                Pattern.quote(sendBodyIgnoreMd5.substring(startIndex, endIndex + 1)), "");
                    }
                }
            }
        }
        // An empty result is returned as "" without normalizing, and sendWithRetry treats "" as
        // having no dedupe key.
        if (!TextUtils.isEmpty(sendBodyIgnoreMd5)) {
            sendBodyIgnoreMd5 = StringUtil.normalize(sendBodyIgnoreMd5);
        } else {
            sendBodyIgnoreMd5 = "";
        }
        return sendBodyIgnoreMd5;
    }

    /**
     * 重发消息记录
     *
     * @param resendList 需要重发的全部消息
     */
    private void resendBatch(List<SendRecord> resendList) {
        for (SendRecord item : resendList) {
            LogUtil.v("SendMessageFailRetry", "SendMessageFailRetry::sendMessageWithAllFailRetryBatch::" + item.toString());
            // Each resend gets a new sequence id from the sender, so its finish callback is
            // matched in batchPending rather than normalPending.
            int sendSeqId = sender.nextSeqId();
            PendingMessage pendingMessage = new PendingMessage();
            pendingMessage.dbId = item.getSendId();
            pendingMessage.retrySeqId = sendSeqId;
            pendingMessage.seqId = item.getSendSeqId();
            // Swaps the first occurrence of the old id's digits in the stored body for the new id.
            // For example, with seq 12 and new id 57, "send 12 hi" becomes "send 57 hi".
            pendingMessage.msgBody = item.getSendDataBody().replaceFirst(Integer.toString(item.getSendSeqId()), Integer.toString(sendSeqId));
            pendingMessage.protocolType = item.getSendProtocolType();
            // Registered before send so that a finish callback for retrySeqId arriving during or
            // right after the send can find the entry.
            batchPending.put(pendingMessage.retrySeqId, pendingMessage);
            SendMessageFailRetryDBUtil merge = SendMessageFailRetryDBUtil.getInstance();
            if (merge != null) {
                merge.increaseSendCount(item);
            }
            sender.send(item.getSendIsXpType(), pendingMessage.msgBody, pendingMessage.retrySeqId);
            try {
                // Spaces resends 100 ms apart and blocks the caller, so ten records take at least
                // one second. An interrupt is printed and the loop carries on; the thread's
                // interrupt flag is left cleared by the exception.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重发所有的发送失败消息
     */
    void resendAllFailed() {
        // Both maps are emptied first, so finish callbacks for any earlier send find nothing to
        // match.
        normalPending.clear();
        batchPending.clear();
        SendMessageFailRetryDBUtil merge = SendMessageFailRetryDBUtil.getInstance();
        // Nothing is resent while offline or when the retry store is unavailable, though the maps
        // have already been cleared.
        if (NetworkUtil2.isNetworkConnected(HiApplication.context) && merge != null) {
            // Unlike findStaleByProtocol in sendWithRetry, this lookup takes no protocol filter;
            // null or empty means nothing to resend.
            List<SendRecord> resendList = merge.findTimedOut();
            LogUtil.v("SendMessageFailRetry", "SendMessageFailRetry::startSendMessageWithAllFailRetryBatch::size = " + (resendList != null ? resendList.size() : null));
            if (resendList != null && resendList.size() > 0) {
                resendBatch(resendList);
                merge.hasExceededRetries();
            }
        }
    }

    /**
     * 本地db存储并发送，进入超时重发逻辑
     *
     * @param protocolType 协议类型
     * @param isXpType    xp类型标识
     * @param seqId       发送序列号
     * @param sendDataBody 发送string
     */
    void sendWithRetry(String protocolType, int isXpType, int seqId, String sendDataBody, List<String> startKeys,
                       List<String> endKeys) {
        LogUtil.v("SendMessageFailRetry", "sendMessageWithFailRetry getNormalSeqIdMap().put sendSeqId = " + seqId
                + " protocolType = " + protocolType);
        PendingMessage pendingMessage = new PendingMessage();
        // -1 marks the message as not stored, and only a stored message is registered and sent
        // below.
        pendingMessage.dbId = -1;
        pendingMessage.protocolType = protocolType;
        pendingMessage.seqId = seqId;
        //去掉发送string中的序列号并清洗掉起始位置和截至位置关键字对应的字段
        String sendBodyIngoreMd5 = "";
        // A dedupe key is computed only when some start or end key is given; otherwise it stays ""
        // and the row is stored without one.
        if ((startKeys != null && startKeys.size() > 0) || (endKeys != null && endKeys.size() > 0)) {
            sendBodyIngoreMd5 = cleanBody(sendDataBody, seqId, startKeys, endKeys);
        }
        SendMessageFailRetryDBUtil merge = SendMessageFailRetryDBUtil.getInstance();
        if (merge != null) {
            if (TextUtils.isEmpty(sendBodyIngoreMd5)) {
                //本次记录加到数据库
                pendingMessage.dbId = merge.insertMessage(protocolType, isXpType, seqId, sendDataBody, "");
            } else {
                // With a key, an existing row whose ext1 equals the cleaned body is looked up. A
                // new row is inserted when none exists, or when existsById confirms the found
                // row's id. If existsById returns false, the message is neither stored nor sent.
                SendRecord record = merge.findByExt1(sendBodyIngoreMd5);
                if (record != null) {
                    if (merge.existsById(record.getSendId())) {
                        pendingMessage.dbId = merge.insertMessage(protocolType, isXpType, seqId, sendDataBody,
                                sendBodyIngoreMd5);
                    }
                } else {
                    pendingMessage.dbId = merge.insertMessage(protocolType, isXpType, seqId, sendDataBody,
                            sendBodyIngoreMd5);
                }
            }
        }
        // Skipped when the store is unavailable or no row was inserted, so in those cases the
        // message is not sent at all.
        if (pendingMessage.dbId > -1) {
            normalPending.put(pendingMessage.seqId, pendingMessage);
            LogUtil.v("SendMessageFailRetry", "sendMessageWithFailRetry protocolType = " + protocolType
                    + " sendSeqId = " + seqId + " isXpType = " + isXpType + " sendDataBody = " + sendDataBody
                    + " sendBodyIngoreMd5 = " + sendBodyIngoreMd5);
            //调用发送功能
            sender.send(isXpType, sendDataBody, seqId);
        }

        //发送失败重发机制
        if (NetworkUtil2.isNetworkConnected(HiApplication.context) && merge != null) {
            // Runs whether or not this message was sent. Stale stored records of the same protocol
            // are resent through resendBatch, each with a fresh sequence id.
            List<SendRecord> failResendList = merge.findStaleByProtocol(protocolType);
            if (failResendList != null && failResendList.size() > 0) {
                resendBatch(failResendList);
            }
        }
    }

    /**
     * 发送成功处理
     *
     * @param sendSeqId    发送序列号
     * @param sendProtocolType 协议类型
     */
    void onSendFinished(int sendSeqId, String sendProtocolType) {
        // Quick exit when nothing is pending, for example right after resendAllFailed has cleared
        // both maps.
        if (normalPending.size() == 0 && batchPending.size() == 0) {
            return;
        }
        // normalPending is checked first, so an id present in both maps is handled as a first
        // send.
        if (normalPending.containsKey(sendSeqId)) {
            // The result of remove is null-checked because the entry can vanish between
            // containsKey and remove. The entry is dropped even when the protocol type differs,
            // and in that case nothing more happens.
            PendingMessage pendingMessage = normalPending.remove(sendSeqId);
            if (pendingMessage != null && pendingMessage.protocolType.equals(sendProtocolType)) {
                SendMessageFailRetryDBUtil merge = SendMessageFailRetryDBUtil.getInstance();
                if (merge != null) {
                    merge.existsById(pendingMessage.dbId);
                }
                LogUtil.v("SendMessageFailRetry", "finishSendNormalMessage sendSeqId = " + sendSeqId);
            }
        } else if (batchPending.containsKey(sendSeqId)) {
            // Batch entries are keyed by retrySeqId, while the log line reports the original
            // seqId.
            PendingMessage pendingMessage = batchPending.remove(sendSeqId);
            if (pendingMessage != null && pendingMessage.protocolType.equals(sendProtocolType)) {
                SendMessageFailRetryDBUtil merge = SendMessageFailRetryDBUtil.getInstance();
                if (merge != null) {
                    merge.existsById(pendingMessage.dbId);
                }
                LogUtil.v("SendMessageFailRetry", "finishSendMessageWithFailRetryBatch sendSeqId = " + pendingMessage.seqId);
            }
        }
    }
}
