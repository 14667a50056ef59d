/*
 * Wraps the lucky-money channel client so the rest of the app receives plain event objects. Each
 * request method builds a callback that turns the channel's results into an event, converting cent
 * amounts to two-decimal strings, enums to integer codes and sender names to local contact names,
 * and posts it through HiApplication.postEvent. A second path turns pushed or offline-fetched
 * notifications into system chat messages, checks them against the message stores for duplicates,
 * saves them and signals the UI through UIEvent. All state lives in one lazily created singleton.
 * notifyEnabled gates tryOpenLuckyMoney results; pendingMessage and notifyItem are rewritten under
 * the instance lock by the notification builders; one reused refresher carries the latest logId
 * into requestOfflineLuckyMoney. Each channel request passes the BDUSS value taken from the
 * current account's passport cookie.
 */
package com.baidu.hi.luckymoney.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.QueryOpListCommand;
import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.CacheRefreshManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.luckymoney.channel.ChannelListenerHub;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelClient;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.luckymoney.channel.callback.CertificationCallback;
import com.baidu.hi.luckymoney.channel.callback.ChannelCodeCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyDetailCallback;
import com.baidu.hi.luckymoney.channel.callback.ChannelResultCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyLikeCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyListCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyRankCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyUpdateCallback;
import com.baidu.hi.luckymoney.channel.callback.MoneyStatusCallback;
import com.baidu.hi.luckymoney.channel.model.CertificationResult;
import com.baidu.hi.luckymoney.channel.model.LM_CHAT_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;
import com.baidu.hi.luckymoney.channel.model.LM_PACKET_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_QUERY_LIST_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_SOURCE_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_TRY_OPEN_RESULT;
import com.baidu.hi.luckymoney.channel.model.LM_USER_TYPE;
import com.baidu.hi.luckymoney.channel.model.LikeExtension;
import com.baidu.hi.luckymoney.channel.model.ListItem;
import com.baidu.hi.luckymoney.channel.model.LmDetail;
import com.baidu.hi.luckymoney.channel.model.LmLikeStatus;
import com.baidu.hi.luckymoney.channel.model.LmOpenItem;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringMapUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.wallet.WalletManager;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 利用SDK的进行封装的业务逻辑
 */
public class LuckyMoneyLogic {
    private static final String TAG = "LuckyMoneyLogic";

    /**
     * Holds the last system message built by createFinishNotifyMsg or createNewNotifyMsg. Each
     * call overwrites it while holding the instance lock, before the duplicate check, so it can
     * keep a message that was never saved.
     */
    private MessageChat pendingMessage = null;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed object, so
     * a thread that sees a non-null value also sees its initialised fields.
     */
    private static volatile LuckyMoneyLogic instance;

    /**
     * The chat item built from the last saved notification message. It is only replaced when a
     * message passes the duplicate check, so after an early return it still refers to the earlier
     * item.
     */
    private ChatMessage2 notifyItem;
    /**
     * When false, tryOpenLuckyMoney results are dropped instead of posted. Both tryOpenLuckyMoney
     * callbacks read it when the reply arrives, not when the request is sent.
     */
    boolean notifyEnabled = true;
    /**
     * Created on first use by getLogIdRefresher and then reused, so only one refresher ever exists
     * and it carries whichever logId was set last.
     */
    private LuckyMoneyRefresher logIdRefresher;

    /**
     * The constructor is private so getInstance is the only way to obtain the object.
     */
    private LuckyMoneyLogic() {
        notifyItem = null;
    }

    /**
     * The first null check avoids taking the class lock once the instance exists. The second
     * check, made inside the lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static LuckyMoneyLogic getInstance() {
        if (instance == null) {
            synchronized (LuckyMoneyLogic.class) {
                if (instance == null) {
                    instance = new LuckyMoneyLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Restores posting of tryOpenLuckyMoney results. tryOpenLuckyMoney also sets the flag to true
     * at the start of each call.
     */
    public void enableNotify() {
        notifyEnabled = true;
    }

    /**
     * Suppresses the posted result of an outstanding tryOpenLuckyMoney request. It must be called
     * after tryOpenLuckyMoney, because that method resets the flag to true before sending.
     */
    public void disableNotify() {
        notifyEnabled = false;
    }

    /**
     * Receives the certification event from queryCertification on the main thread, and only when
     * the channel code marks the user as not yet certified.
     */
    public interface CertificationResultCallback {
        void onResult(CertificationResultEvent event);
    }

    void handleAuthFail() {
        LogUtil.w("LuckyMoneyLogic", "loginPassportLogic has been removed");
    }

    /**
     * Persists false under "hint_show_able" in PreferenceUtil. queryCertification's
     * onCertificationError callback is the only caller shown.
     */
    void hideRNAuthHint() {
        LogUtil.I(TAG, "RNAUTH::hideRNAuthHintInMainActivity:: ");
        PreferenceUtil.putBoolean("hint_show_able", false);
    }

    /**
     * 查询红包详情列表
     * 
     * @param packetID
     *            红包id
     * @param openLimit
     *            返回条目数
     */
    public int queryDetails(final int fromChatType, final long fromChatId, String packetID, int openLimit) {
        // Starts at item id 0 with back step 0, so the first page of open records is fetched, up
        // to openLimit entries.
        return queryDetailsWithRange(fromChatType, fromChatId, packetID, 0, 0, openLimit);
    }

    /**
     * One LuckyMoneyDetailsEvent is created per call and captured by the callback. Either
     * onChannelError or onUpdate fills it and posts it. The returned int comes from openPacket,
     * and the same value reaches the event as transactionID, so listeners can match a reply to its
     * request.
     */
    public int queryDetailsWithRange(final int fromChatType, final long fromChatId, String packetID, long openStartItemId,
            long openBackStep, int openLimit) {
        final LuckyMoneyDetailsEvent detailEvent = new LuckyMoneyDetailsEvent();
        detailEvent.setFromChatType(fromChatType);
        detailEvent.setFromChatId(fromChatId);
        LuckyMoneyUpdateCallback callback;
        callback = new LuckyMoneyUpdateCallback() {
            @Override
            public void onChannelError(int transactionID, LM_CHANNEL_CODE channelCode, String errorMsg) {
                // 应用层无法处理详情错误, 只能上报错误信息，带上后台的 code
                switch (channelCode) {
                case RESULT_CLIENT_AUTH_FAIL:
                    handleAuthFail();
                    break;
                default:
                    break;
                }

                // The error event carries only the transaction id, a false success flag and the
                // channel code number. The fromChatType and fromChatId set before the request are
                // kept on it.
                detailEvent.setTransactionID(transactionID);
                detailEvent.setSuccess(false);
                detailEvent.setResponseCode(channelCode.getCode());
                HiApplication.getInstance().postEvent(detailEvent);
            }

            // Builds the full detail event. Identity fields come first, then amounts and status
            // codes, then the open-record items. The items copy the event's money type and status,
            // so those two must be set before the item loop runs.
            @Override
            public void onUpdate(int transactionID, int openedMoney, LM_MONEY_STATUS moneyStatus,
                    LmDetail moneyDetail, LikeExtension extension, boolean moreItems, LmLikeStatus likeStatus,
                    List<LmOpenItem> items) {
                detailEvent.setTransactionID(transactionID);

                detailEvent.setChatType(moneyDetail.chatType.getCode());
                detailEvent.setChatId(moneyDetail.chatId);
                // The viewer counts as the sender when the account uid equals senderUid. In that
                // case the name and avatar come from the current account, not from the channel
                // data.
                detailEvent.setSender(AccountManager.getInstance().getUid() == moneyDetail.senderUid);
                detailEvent.setSuccess(true);

                // senderLid is the default display name. In the non-sender branch it is replaced
                // by the contact's show name, and the avatar by the contact's avatar md5, but only
                // when those are non-empty, so a contact with a blank name keeps the server name.
                detailEvent.setUid(moneyDetail.senderUid);
                detailEvent.setDisplayName(moneyDetail.senderLid);

                if (detailEvent.isSender()) {
                    UserAccount ua = AccountManager.getInstance().getCurrentAccount();
                    detailEvent.setDisplayName(ua.getDisplayName());
                    detailEvent.setHeaderMd5(ua.head);
                } else {
                    detailEvent.setDisplayName(moneyDetail.senderLid);
                    detailEvent.setHeaderMd5(moneyDetail.senderHeader);
                    // 刷新头像
                    Contact contact = ContactManager.getInstance().getContact(moneyDetail.senderUid);
                    if (contact != null) {
                        String displayName = contact.getShowName();
                        if (!TextUtils.isEmpty(displayName)) {
                            detailEvent.setDisplayName(displayName);
                        }
                        if (!TextUtils.isEmpty(contact.getAvatarMd5())) {
                            detailEvent.setHeaderMd5(contact.getAvatarMd5());
                        }
                    }
                }

                // Money fields arrive in cents and are formatted with "%.2f" in the default
                // locale. totalMoney 1050 gives "10.50", or "10,50" in a comma-decimal locale. The
                // opened figures are differences: totalCount 10 and remainCount 3 give 7 opened;
                // totalMoney 1000 and remainMoney 350 give "6.50". Packet types map NORMAL to 1,
                // RANDOM to 2 and LIKE to 3. Any other type leaves the money type as the event's
                // default.
                detailEvent.setMoneyId(moneyDetail.moneyId);
                // 红包祝福语
                detailEvent.setMessage(moneyDetail.moneyMsg);
                // 红包类型
                if (moneyDetail.packetType == LM_PACKET_TYPE.NORMAL) {
                    detailEvent.setMoneyType(1);
                } else if (moneyDetail.packetType == LM_PACKET_TYPE.RANDOM) {
                    detailEvent.setMoneyType(2);
                } else if (moneyDetail.packetType == LM_PACKET_TYPE.LIKE) {
                    detailEvent.setMoneyType(3);
                }

                // 发送的总金额数目
                detailEvent.setSendTotalMoneyNum(moneyDetail.totalCount);
                // 发送的总金额
                detailEvent.setSendTotalMoney(String.format(Locale.getDefault(), "%.2f", moneyDetail.totalMoney / 100.0f));
                // 已领取总金额数目
                detailEvent.setOpenedTotalMoneyNum(moneyDetail.totalCount - moneyDetail.remainCount);
                // 已领取总金额
                detailEvent.setOpenedTotalMoney(String.format(Locale.getDefault(), "%.2f", (moneyDetail.totalMoney - moneyDetail.remainMoney)/ 100.0f));
                // 距离过期的时长
                detailEvent.setOverDuration(moneyDetail.liveTime);

                detailEvent.setRemainNum(moneyDetail.remainCount);

                // Money status codes are EXPIRED 4, UNFINISHED 2 and FINISHED 3. Statuses not
                // listed leave the event's status unchanged. relayLuckyMoney, openLuckyMoney and
                // likeLuckyMoney use the same codes.
                if (moneyStatus == LM_MONEY_STATUS.EXPIRED) {
                    detailEvent.setStatus(4);
                } else if (moneyStatus == LM_MONEY_STATUS.UNFINISHED) {
                    detailEvent.setStatus(2);
                } else if (moneyStatus == LM_MONEY_STATUS.FINISHED) {
                    detailEvent.setStatus(3);
                }

                // Like status maps to the codes 1 to 5 in the order UNFINISHED, FINISHED, SUCCESS,
                // EXPLODING, EXPLODED. Any other value leaves the field as it was.
                if(likeStatus == LmLikeStatus.LIKE_UNFINISHED) {
                    detailEvent.setLikeStatus(1);
                } else if(likeStatus == LmLikeStatus.LIKE_FINISHED) {
                    detailEvent.setLikeStatus(2);
                } else if(likeStatus == LmLikeStatus.LIKE_SUCCESS) {
                    detailEvent.setLikeStatus(3);
                } else if(likeStatus == LmLikeStatus.LIKE_EXPLODING) {
                    detailEvent.setLikeStatus(4);
                } else if(likeStatus == LmLikeStatus.LIKE_EXPLODED) {
                    detailEvent.setLikeStatus(5);
                }

                // Like fields are filled only when an extension is present. A likeCount above 0
                // marks the viewer as one of the getters. Without an extension the like fields
                // keep their defaults.
                if (extension != null) {
                    detailEvent.setLikeMoneys(extension.getLikeMoneys());
                    detailEvent.setLikeActive(extension.isLikeActive());
                    detailEvent.setCanLikeMore(extension.isLikeMore());
                    detailEvent.setLikeCount(extension.getLikeCount());
                    detailEvent.setGetterContainerMe(extension.getLikeCount() > 0);
                }
                detailEvent.setCreateTime(moneyDetail.createTime);
                detailEvent.setExpireTime(moneyDetail.expireTime);
                detailEvent.setExistMoreItems(moreItems);

                // One item per open record, in the order the channel returned them. An empty list
                // gives an empty array, not null.
                LuckyMoneyDetailsItem[] itemArray = new LuckyMoneyDetailsItem[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    LuckyMoneyDetailsItem item = new LuckyMoneyDetailsItem();
                    LmOpenItem openItem = items.get(i);
                    item.setUid(openItem.uid);
                    // For other openers, loadContact supplies the avatar and show name. When no
                    // contact is found, only openerLid is set and the avatar stays unset.
                    item.setReceived(AccountManager.getInstance().getUid() == openItem.uid);
                    if (item.isReceived()) {
                        UserAccount ua = AccountManager.getInstance().getCurrentAccount();
                        item.setDisplayName(ua.getDisplayName());
                        item.setHeaderMd5(ua.head);
                    } else {
                        Contact contact = ContactManager.getInstance().loadContact(openItem.uid);
                        if (null != contact) {
                            item.setHeaderMd5(contact.headMd5);
                            item.setDisplayName(contact.getShowName());
                        } else {
                            item.setDisplayName(openItem.openerLid);
                        }
                    }
                    // The open time doubles as the item id, and money goes from cents to a
                    // two-decimal string, so 88 becomes "0.88".
                    item.setItemId(openItem.openTime);
                    item.setGetMoney(String.format(Locale.getDefault(), "%.2f", openItem.money / 100.0f));
                    item.setLuckiest(openItem.best);

                    // Each item takes the packet's money type and status codes that were computed
                    // above.
                    item.setType(detailEvent.getMoneyType());
                    item.setStatus(detailEvent.getStatus());
                    itemArray[i] = item;
                }
                detailEvent.setOpenedMoney(String.format(Locale.getDefault(), "%.2f", openedMoney / 100.0f));

                // The getter flag is kept when the like count already set it. Otherwise it becomes
                // true when the viewer's own opened amount is above zero, for example openedMoney
                // 120 (shown as "1.20") sets it true.
                if (!detailEvent.isGetterContainerMe()) {
                    detailEvent.setGetterContainerMe(openedMoney > 0);
                }
                detailEvent.setDetailItems(itemArray);
                HiApplication.getInstance().postEvent(detailEvent);
                // The detail view is recorded as a double-chat visit only for DOUBLE. GROUP, TOPIC
                // and any other chat type fall to the group record.
                if (moneyDetail.chatType == LM_CHAT_TYPE.DOUBLE) {
                    // 双聊进入详情
                    AppStateUtil.recordDoubleDetail();
                } else {
                    // 群|话题进入详情
                    AppStateUtil.recordGroupDetail();
                }
            }
        };

        return LuckyMoneyChannelClient.getInstance().openPacket(packetID, openStartItemId, openBackStep, openLimit,
                getBduss(), getContext(), callback);
    }

    /**
     * 查询实名认证
     */
    public int queryCertification(final Context context, final CertificationResultCallback resultCallback) {
        // Requests the current user's certification state through queryPacketDetail, using the
        // account uid and the BDUSS value. The returned int is that call's transaction id.
        LogUtil.I(TAG, "RNAUTH::queryCertification:: ");
        CertificationCallback callback = new CertificationCallback() {

            @Override
            public void onChannelError(int transactionID, LM_CHANNEL_CODE channelCode, String errorMsg) {
                LogUtil.D(TAG, "RNAUTH::queryCertification::onFail transactionID->" + transactionID + " channelCode->"
                        + channelCode + " errorMsg->" + errorMsg);
            }

            @Override
            public void onCertificationResult(int transactionID, LM_CHANNEL_CODE channelCode, CertificationResult result) {
                LogUtil.I(TAG, "RNAUTH::queryCertification::onAuthFail transactionID->" + transactionID + " code->"
                                    + channelCode + " result->" + result);
                // The event is built from the channel code and passed on only when isUnAuth
                // reports true. It then carries the service type and sp number that goToRNAuth
                // needs. Other codes produce no callback at all.
                CertificationResultEvent event = new CertificationResultEvent();
                event.setCode(channelCode);

                if (event.isUnAuth()) {
                    event.setServiceType(result.getService_type());
                    event.setSpNo(result.getSp_no());
                    // resultCallback is invoked on the main thread and may be null, in which case
                    // the event is dropped.
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resultCallback != null) {
                                resultCallback.onResult(event);
                            }

                        }
                    });

                }
            }

            @Override
            public void onCertificationError(int transactionID, LM_CHANNEL_CODE channelCode) {
                LogUtil.D(TAG, "RNAUTH::queryCertification::onAuthSuccess hideRNAuthHintInMainActivity");
                // This error callback switches off the certification hint preference through
                // hideRNAuthHint.
                getInstance().hideRNAuthHint();
            }
        };
        return LuckyMoneyChannelClient.getInstance().queryPacketDetail(context, AccountManager.getInstance().getUid(),
                callback, getBduss());
    }

    /**
     * 获取红包收发列表
     * 
     * @param queryType
     *            收发类型
     * @param pageIndex
     *            起始页码
     * @param pageSize
     *            每页条数
     */
    public int queryLuckyMoneyList(final LM_QUERY_LIST_TYPE queryType, int pageIndex, int pageSize, int ignoreFirst) {
        // Only SENT and RECEIVED produce events, whether the call succeeds or fails. Any other
        // query type sends the request but posts nothing back.
        LogUtil.i(TAG, "queryType: " + queryType.getCode() + "pangeno: " + pageIndex + " pagesize: " + pageSize);
        LuckyMoneyRankCallback callback = new LuckyMoneyRankCallback() {
            @Override
            public void onChannelError(int transactionID, LM_CHANNEL_CODE channelCode, String errorMsg) {
                // 应用层无法处理详情错误, 只能上报错误信息，带上后台的 code
                switch (channelCode) {
                case RESULT_CLIENT_AUTH_FAIL:
                    handleAuthFail();
                    break;
                default:
                    break;
                }

                // A fresh event is created for the failure, of the class matching the query type,
                // and it carries the channel code. For other query types event stays null and
                // nothing is posted.
                LuckyMoneyEvent event = null;
                if (queryType == LM_QUERY_LIST_TYPE.SENT) {
                    event = new AllLuckyMoneySendedEvent();
                    event.setSuccess(false);
                    event.setResponseCode(channelCode.getCode());
                } else if (queryType == LM_QUERY_LIST_TYPE.RECEIVED) {
                    event = new AllLuckyMoneyGettedEvent();
                    event.setSuccess(false);
                    event.setResponseCode(channelCode.getCode());
                }
                if (event != null) {
                    event.setTransactionID(transactionID);
                    HiApplication.getInstance().postEvent(event);
                }
            }

            @Override
            public void onRank(int transactionID, int number, int luckyNumber, int getMoney, List<ListItem> itemList) {
                // The counts, lucky count, cent total and item list are passed unchanged to the
                // list builder for the requested direction.
                if (queryType == LM_QUERY_LIST_TYPE.SENT) {
                    onSentListResult(transactionID, number, luckyNumber, getMoney, itemList);
                } else if (queryType == LM_QUERY_LIST_TYPE.RECEIVED) {
                    onGettedListResult(transactionID, number, luckyNumber, getMoney, itemList);
                }
            }
        };
        // The client takes pageIndex, ignoreFirst, pageSize in that order, which differs from this
        // method's parameter order.
        return LuckyMoneyChannelClient.getInstance().queryPacketList(queryType, pageIndex, ignoreFirst, pageSize,
                getBduss(), getContext(), callback);
    }

    /**
     * 转发红包
     * 
     * @param packetID
     *            红包id
     * @param sign
     *            签名
     * @param fromType
     *            原聊天类型
     * @param fromId
     *            原聊天id
     * @param type
     *            目标聊天类型
     * @param targetId
     *            目标聊天id
     */

    public int relayLuckyMoney(String packetID, String sign, final LM_CHAT_TYPE fromType, long fromId,
                               final LM_CHAT_TYPE type, long targetId, Context context) {
        // The relay event is posted twice. It goes out once right away with startRelay true, so
        // the UI can show progress, and again from a callback with startRelay false and the
        // outcome.
        final LuckyMoneyRelayEvent relayEvent = new LuckyMoneyRelayEvent();
        relayEvent.setStartRelay(true);
        // Chat types become the integer codes DOUBLE 1, GROUP 2 and TOPIC 6, the same codes
        // sendLuckyMoneyWithCount accepts as AppType. Any other type leaves the code unset.
        switch (fromType) {
            case GROUP:
                relayEvent.setFromType(2);
                break;

            case DOUBLE:
                relayEvent.setFromType(1);
                break;

            case TOPIC:
                relayEvent.setFromType(6);
                break;

            default:
                break;
        }
        relayEvent.setFromId(fromId);

        switch (type) {
            case GROUP:
                relayEvent.setTargetType(2);
                break;

            case DOUBLE:
                relayEvent.setTargetType(1);
                break;

            case TOPIC:
                relayEvent.setTargetType(6);
                break;

            default:
                break;
        }

        relayEvent.setTargetId(targetId);
        HiApplication.getInstance().postEvent(relayEvent);

        // Both callbacks reuse the captured relayEvent, so fields set before the request, such as
        // the from and target chats, stay on the second post.
        LuckyMoneyLikeCallback callback = new LuckyMoneyLikeCallback() {
            @Override
            public void onChannelError(int transactionID, LM_CHANNEL_CODE channelCode, String errorMsg) {
                relayEvent.setStartRelay(false);
                relayEvent.setTransactionID(transactionID);
                relayEvent.setSuccess(false);
                relayEvent.setResponseCode(channelCode.getCode());
                relayEvent.setErrorMsg(errorMsg);
                // A RESULT_LIKE_EXPIRED failure is reported with status 4, the same code an
                // EXPIRED money status gets on success. Other failures leave the status unset.
                if(channelCode == LM_CHANNEL_CODE.RESULT_LIKE_EXPIRED) {
                    relayEvent.setStatus(4);
                }
                HiApplication.getInstance().postEvent(relayEvent);
            }

            @Override
            public void onLike(int transactionID, LikeExtension extension, LM_MONEY_STATUS moneyStatus, LmLikeStatus likeStatus){
                // On success, the like flags, the money status code and the like status code are
                // copied from the reply with the mappings used in queryDetailsWithRange.
                relayEvent.setStartRelay(false);
                relayEvent.setTransactionID(transactionID);
                relayEvent.setSuccess(true);
                relayEvent.setLikeActive(extension.isLikeActive());
                relayEvent.setCanLikeMore(extension.isLikeMore());

                if (moneyStatus == LM_MONEY_STATUS.EXPIRED) {
                    relayEvent.setStatus(4);
                } else if (moneyStatus == LM_MONEY_STATUS.UNFINISHED) {
                    relayEvent.setStatus(2);
                } else if (moneyStatus == LM_MONEY_STATUS.FINISHED) {
                    relayEvent.setStatus(3);
                }

                if(likeStatus == LmLikeStatus.LIKE_UNFINISHED) {
                    relayEvent.setLikeStatus(1);
                } else if(likeStatus == LmLikeStatus.LIKE_FINISHED) {
                    relayEvent.setLikeStatus(2);
                } else if(likeStatus == LmLikeStatus.LIKE_SUCCESS) {
                    relayEvent.setLikeStatus(3);
                } else if(likeStatus == LmLikeStatus.LIKE_EXPLODING) {
                    relayEvent.setLikeStatus(4);
                } else if(likeStatus == LmLikeStatus.LIKE_EXPLODED) {
                    relayEvent.setLikeStatus(5);
                }

                HiApplication.getInstance().postEvent(relayEvent);
            }
        };
        // The user type sent with the transfer depends on whether CorpLogic reports the default
        // corp; all other cases send OTHER.
        return LuckyMoneyChannelClient.getInstance().transferPacket(
                CorpLogic.getInstance().isDefaultCorp() ? LM_USER_TYPE.BAIDU_EMPLOYEE : LM_USER_TYPE.OTHER,
                packetID, sign, fromType, fromId, type, targetId, getBduss(), context, callback);
    }

    /**
     * 获取发送幸运红包
     * 
     * @param AppType
     *            应用类型
     * @param packetType
     *            红包类型
     * @param money
     *            支付金额
     * @param message
     *            祝福语
     * @param extMessage
     *            拓展信息
     */
    public void sendLuckyMoney(int AppType, long packetReceiverId, LM_PACKET_TYPE packetType, float money,
            String message, String extMessage) {
        // Sends a single-count packet with the given total.
        sendLuckyMoneyWithCount(AppType, packetReceiverId, packetType, 1, money, message, extMessage);
    }

    public void sendLuckyMoneyWithCount(int AppType, long packetReceiverId, LM_PACKET_TYPE packetType, int count, float money,
            String message, String extMessage) {
        LogUtil.i(TAG, "sendLuckyMoney");
        // The amount is converted from a float in yuan to whole cents. Adding 0.5 before the int
        // cast rounds to the nearest cent, so a float product such as 198.99998 becomes 199 rather
        // than being truncated to 198.
        int luckyMoney = (int) ((money) * 100 + 0.5f);
        LM_CHAT_TYPE chatType = null;
        // AppType uses the codes 1 for double chat, 2 for group and 6 for topic. Any other code,
        // or a null packetType, makes the method return without a request or an event.
        switch (AppType) {
        case 1:
            chatType = LM_CHAT_TYPE.DOUBLE;
            break;

        case 2:
            chatType = LM_CHAT_TYPE.GROUP;
            break;

        case 6:
            chatType = LM_CHAT_TYPE.TOPIC;
            break;
        default:
            break;
        }
        if (chatType == null || packetType == null) {
            return;
        }
        
        // One event object follows the whole create flow. onMoneyStatus sets success,
        // onMoneyOpened sets createOrderSuccess and onMoneyClosed sets payFinished, and each posts
        // the same object again. Flags therefore add up: after opened then closed, the posted
        // event has both flags true.
        final LuckyMoneyCreateEvent createEvent = new LuckyMoneyCreateEvent();

        MoneyStatusCallback callback = new MoneyStatusCallback() {

            @Override
            public void onMoneyStatus(int transactionID, String moneyId, LM_MONEY_STATUS moneyStatus) {
                createEvent.setSuccess(true);
                HiApplication.getInstance().postEvent(createEvent);
            }

            @Override
            public void onChannelError(int transactionID, LM_CHANNEL_CODE channelCode, String errorMsg) {
                switch (channelCode) {
                case RESULT_CLIENT_AUTH_FAIL:
                    handleAuthFail();
                    break;
                default:
                    break;
                }

                // The failure path posts a new event, not the shared one. It carries the code and
                // message but none of the flags set by earlier callbacks.
                LuckyMoneyCreateEvent createEvent = new LuckyMoneyCreateEvent();
                createEvent.setResponseCode(channelCode.getCode());

                createEvent.setSuccess(false);
                createEvent.setErrorMsg(errorMsg);

                HiApplication.getInstance().postEvent(createEvent);
            }

            @Override
            public void onMoneyOpened(int transactionID, String moneyId) {
                createEvent.setCreateOrderSuccess(true);
                HiApplication.getInstance().postEvent(createEvent);
            }

            @Override
            public void onMoneyClosed(int transactionID, String moneyId) {
                createEvent.setPayFinished(true);
                HiApplication.getInstance().postEvent(createEvent);
            }
        };
        // The packet is created under the account's login name and marked with the BAIDU_HI source
        // type. count and the cent amount are sent as computed above.
        LuckyMoneyChannelClient.getInstance().createPacket(AccountManager.getInstance().getLoginName(), chatType,
                packetReceiverId, packetType,
                count, luckyMoney, message, LM_SOURCE_TYPE.BAIDU_HI,
                CorpLogic.getInstance().isDefaultCorp() ? LM_USER_TYPE.BAIDU_EMPLOYEE : LM_USER_TYPE.OTHER,
                extMessage, getBduss(), getContext(), callback);
    }

    /**
     * 尝试抢幸运红包
     * 
     * @param passportId
     *            账号id
     * @param fromType
     *            聊天类型
     * @param chatId
     *            聊天id
     * @param data
     *            红包消息数据
     */
    public void tryOpenLuckyMoney(String passportId, int fromType, long chatId, long groupId, LuckyMoneyEntity data) {
        // Builds the event that reports whether the packet can still be opened. Sender identity,
        // money id, type, message and source come from the chat message's LuckyMoneyEntity before
        // any request is made.
        final LuckyMoneyTryOpenEvent tryOpenEvent = new LuckyMoneyTryOpenEvent();
        tryOpenEvent.setBaiduId(passportId);
        tryOpenEvent.setFromChatType(fromType);
        tryOpenEvent.setFromChatId(chatId);
        tryOpenEvent.setSenderUid(data.senderUid);
        // When the viewer sent the packet, the name and avatar come from the current account.
        // Otherwise the entity's name and avatar md5 are used, each replaced by the contact's
        // value when that value is non-empty.
        tryOpenEvent.setSender(AccountManager.getInstance().getUid() == data.senderUid);

        if(tryOpenEvent.isSender()) {
            UserAccount ua = AccountManager.getInstance().getCurrentAccount();
            tryOpenEvent.setDisplayName(ua.getDisplayName());
            tryOpenEvent.setHeaderMd5(ua.head);
        } else {
            tryOpenEvent.setHeaderMd5(data.senderHeaderMd5);
            tryOpenEvent.setDisplayName(data.senderName);
            // 刷新头像
            Contact contact = ContactManager.getInstance().getContact(data.senderUid);
            if(contact != null) {
                String displayName = contact.getShowName();
                if (!TextUtils.isEmpty(displayName)) {
                    tryOpenEvent.setDisplayName(displayName);
                }
                if (!TextUtils.isEmpty(contact.getAvatarMd5())) {
                    tryOpenEvent.setHeaderMd5(contact.getAvatarMd5());
                }
            }
        }
        tryOpenEvent.setMoneyId(data.id);
        tryOpenEvent.setMoneyType(data.type);
        tryOpenEvent.setMessage(data.message);
        tryOpenEvent.setSource(data.source);
        // onChannelCode posts success with the returned code. onChannelError posts failure and
        // also calls handleAuthFail for RESULT_CLIENT_AUTH_FAIL. Both post only when notifyEnabled
        // is true at the time the reply arrives.
        ChannelCodeCallback callback = new ChannelCodeCallback() {

            @Override
            public void onChannelError(int transactionID, LM_CHANNEL_CODE channelCode, String errorMsg) {
                // 抢红包失败
                switch (channelCode) {
                case RESULT_CLIENT_AUTH_FAIL:
                    handleAuthFail();
                    break;
                default:
                    break;
                }

                LogUtil.i(TAG, "channelCode: " + channelCode);
                tryOpenEvent.setSuccess(false);

                tryOpenEvent.setResponseCode(channelCode.getCode());

                // 只在允许通知时上报结果
                if (notifyEnabled) {
                    HiApplication.getInstance().postEvent(tryOpenEvent);
                }
            }

            @Override
            public void onChannelCode(int transactionID, LM_CHANNEL_CODE channelCode) {
                LogUtil.i(TAG, "channelCode: " + channelCode);
                tryOpenEvent.setSuccess(true);

                tryOpenEvent.setResponseCode(channelCode.getCode());

                // 只在允许通知时上报结果
                if (notifyEnabled) {
                    HiApplication.getInstance().postEvent(tryOpenEvent);
                }
            }

        };

        // Resets notification before each request, so a disableNotify call made for an earlier try
        // does not silence this one.
        notifyEnabled = true;

        // data.type is parsed back into a packet type for the query. No transaction id is
        // returned, so listeners cannot tell overlapping tries apart by id.
        LuckyMoneyChannelClient.getInstance().queryPacket(data.id, LM_PACKET_TYPE.parse(data.type), getBduss(),
                getContext(), callback);
    }

    /**
     * 抢幸运红包
     * 
     * @param packetID
     *            红包id
     * @param packetSign
     *            签名
     */
    public int openLuckyMoney(String packetID, String packetSign) {
        // Three callbacks each create their own LuckyMoneyOpenEvent, so one call can post several
        // separate events. Only onListError carries serviceType and spNo, the values goToRNAuth
        // needs to start certification.
        LuckyMoneyListCallback cb = new LuckyMoneyListCallback() {

            @Override
            public void onChannelError(int transactionID, LM_CHANNEL_CODE channelCode, String errorMsg) {
                // 应用层无法处理详情错误, 只能上报错误信息，带上后台的 code
                switch (channelCode) {
                case RESULT_CLIENT_AUTH_FAIL:
                    handleAuthFail();
                    break;
                default:
                    break;
                }

                LuckyMoneyOpenEvent openEvent = new LuckyMoneyOpenEvent();
                openEvent.setTransactionID(transactionID);
                openEvent.setSuccess(false);
                openEvent.setResponseCode(channelCode.getCode());

                openEvent.setErrorMsg(errorMsg);

                HiApplication.getInstance().postEvent(openEvent);
            }

            @Override
            public void onListError(int transactionID, LM_CHANNEL_CODE channelCode, String errorMsg,
                    String serviceType, String spNo) {
                // 应用层无法处理详情错误, 只能上报错误信息，带上后台的 code
                switch (channelCode) {
                case RESULT_CLIENT_AUTH_FAIL:
                    handleAuthFail();
                    break;
                default:
                    break;
                }

                LuckyMoneyOpenEvent openEvent = new LuckyMoneyOpenEvent();
                openEvent.setTransactionID(transactionID);
                openEvent.setSuccess(false);
                openEvent.setResponseCode(channelCode.getCode());

                openEvent.setErrorMsg(errorMsg);
                openEvent.setServiceType(serviceType);
                openEvent.setSpNo(spNo);

                HiApplication.getInstance().postEvent(openEvent);
            }

            @Override
            public void onList(int transactionID, int openedMoney, boolean existMoreItems,
                    LM_MONEY_STATUS moneyStatus, LmDetail moneyDetail, boolean openBySender, List<LmOpenItem> items) {
                // The success event describes the packet after the open. Amounts, counts and
                // status codes follow the same rules as queryDetailsWithRange, and getMoney is the
                // viewer's own opened amount.
                LuckyMoneyOpenEvent openEvent = new LuckyMoneyOpenEvent();
                openEvent.setTransactionID(transactionID);
                openEvent.setSuccess(true);

                openEvent.setSenderUid(moneyDetail.senderUid);
                openEvent.setDisplayName(moneyDetail.senderLid);

                openEvent.setChatType(moneyDetail.chatType.getCode());

                // Opens in GROUP and TOPIC chats are recorded together, and DOUBLE separately.
                // Other chat types record nothing.
                switch (moneyDetail.chatType) {
                    case GROUP:
                    case TOPIC:
                        // 群|话题
                        AppStateUtil.recordGroupOpen();
                        break;

                    case DOUBLE:
                        // 双聊
                        AppStateUtil.recordDoubleOpen();
                        break;

                    default:
                        break;
                }

                // For a double chat the event's chat id is the sender's uid, not
                // moneyDetail.chatId. Group and topic chats use moneyDetail.chatId.
                openEvent.setChatId(moneyDetail.chatType == LM_CHAT_TYPE.DOUBLE ? moneyDetail.senderUid : moneyDetail.chatId);
                openEvent.setSender(AccountManager.getInstance().getUid() == moneyDetail.senderUid);

                if(openEvent.isSender()) {
                    UserAccount ua = AccountManager.getInstance().getCurrentAccount();
                    openEvent.setDisplayName(ua.getDisplayName());
                    openEvent.setHeaderMd5(ua.head);
                } else {
                    openEvent.setDisplayName(moneyDetail.senderLid);
                    openEvent.setHeaderMd5(moneyDetail.senderHeader);
                    // 刷新头像
                    Contact contact = ContactManager.getInstance().getContact(moneyDetail.senderUid);
                    if(contact != null) {
                        String displayName = contact.getShowName();
                        if (!TextUtils.isEmpty(displayName)) {
                            openEvent.setDisplayName(displayName);
                        }
                        if (!TextUtils.isEmpty(contact.getAvatarMd5())) {
                            openEvent.setHeaderMd5(contact.getAvatarMd5());
                        }
                    }
                }

                // 发送的总金额数目
                openEvent.setSendTotalMoneyNum(moneyDetail.totalCount);
                // 发送的总金额
                openEvent.setSendTotalMoney(String.format(Locale.getDefault(), "%.2f", moneyDetail.totalMoney / 100.0f));
                // 已领取总金额数目
                openEvent.setOpenedTotalMoneyNum(moneyDetail.totalCount - moneyDetail.remainCount);
                // 已领取总金额
                openEvent.setOpenedTotalMoney(String.format(Locale.getDefault(), "%.2f", (moneyDetail.totalMoney - moneyDetail.remainMoney) / 100.0f));
                // 距离过期的时长
                openEvent.setOverDuration(moneyDetail.liveTime);

                if (moneyStatus == LM_MONEY_STATUS.EXPIRED) {
                    openEvent.setStatus(4);
                } else if (moneyStatus == LM_MONEY_STATUS.UNFINISHED) {
                    openEvent.setStatus(2);
                } else if (moneyStatus == LM_MONEY_STATUS.FINISHED) {
                    openEvent.setStatus(3);
                }

                // Same item building as in queryDetailsWithRange, except these items get no type
                // or status code.
                LuckyMoneyDetailsItem[] itemArray = new LuckyMoneyDetailsItem[items.size()];

                for (int i = 0; i < items.size(); i++) {
                    LuckyMoneyDetailsItem item = new LuckyMoneyDetailsItem();
                    LmOpenItem openItem = items.get(i);
                    item.setUid(openItem.uid);
                    item.setReceived(AccountManager.getInstance().getUid() == openItem.uid);
                    if(item.isReceived()) {
                        UserAccount ua = AccountManager.getInstance().getCurrentAccount();
                        item.setDisplayName(ua.getDisplayName());
                        item.setHeaderMd5(ua.head);
                    } else {
                        Contact contact = ContactManager.getInstance().loadContact(openItem.uid);
                        if(null != contact) {
                            item.setHeaderMd5(contact.headMd5);
                            item.setDisplayName(contact.getShowName());
                        } else {
                            item.setDisplayName(openItem.openerLid);
                        }
                    }
                    item.setItemId(openItem.openTime);
                    item.setGetMoney(String.format(Locale.getDefault(), "%.2f", openItem.money / 100.0f));
                    item.setLuckiest(openItem.best);

                    itemArray[i] = item;
                }
                openEvent.setDetailItems(itemArray);
                openEvent.setWord(moneyDetail.moneyMsg);
                openEvent.setMoneyId(moneyDetail.moneyId);
                // Cents become a two-decimal string, so openedMoney 0 reads "0.00".
                openEvent.setGetMoney(String.format(Locale.getDefault(), "%.2f", openedMoney / 100.0f));

                HiApplication.getInstance().postEvent(openEvent);
            }
        };

        // Always requests with LM_TRY_OPEN_RESULT.SUCCESS and the corp-dependent user type. The
        // returned int is the transaction id later found on the posted events.
        return LuckyMoneyChannelClient.getInstance().tryOpenPacket(
                LM_TRY_OPEN_RESULT.SUCCESS,
                CorpLogic.getInstance().isDefaultCorp() ? LM_USER_TYPE.BAIDU_EMPLOYEE : LM_USER_TYPE.OTHER,
                packetID, packetSign, getBduss(), getContext(), cb);
    }

    /**
     * 跳转幸运红包页
     * 
     * @param context
     *            当前Activity
     */
    public void openLuckyMoneyPage(Context context) {
        // 打开webview
        Intent intent = new Intent(context, HiAppActivity_.class);
        intent.putExtra("hi_app_url", "https://im.vendor.example/luckymoney/index.html?hi_navi_bgcolor=e04729");
        // The extras mark the page as a root page with type 0 and with swipe-back turned off. The
        // title is the lucky_money string resource.
        intent.putExtra("is_root", true);
        intent.putExtra("title", context.getResources().getString(R.string.lucky_money));
        intent.putExtra("type", 0);
        intent.putExtra("no_swipeback", true);
        // The context must be able to start an activity. A non-activity context may need
        // FLAG_ACTIVITY_NEW_TASK, which is not set here.
        context.startActivity(intent);
    }

    /**
     * 点赞红包
     * 
     * @param likeEncode
     *            红包id
     * @param likeSign
     *            签名
     * @param type
     *            来源类型 1 双聊 2 群聊 6 话题
     * @param fromChatId
     *            来源聊天id
     * @param extra
     *            用户扩展参数信息
     */
    public int likeLuckyMoney(String likeEncode, String likeSign, int type, long fromChatId, String extra) {
        // One captured likeEvent serves every outcome. Each callback fills part of it and posts
        // it, so chat type and id set here stay on error posts too.
        final LuckyMoneyLikeEvent likeEvent = new LuckyMoneyLikeEvent();
        likeEvent.setFromChatType(type);
        likeEvent.setFromChatId(fromChatId);
        // onDetail posts the full result. onDetailError adds serviceType and spNo for
        // certification. onChannelError posts just the code and message. Both error paths call
        // handleAuthFail on RESULT_CLIENT_AUTH_FAIL.
        LuckyMoneyDetailCallback callback = new LuckyMoneyDetailCallback() {

            @Override
            public void onDetail(int transactionID, int openedMoney, LM_MONEY_STATUS moneyStatus,
                                 LmDetail moneyDetail, LikeExtension extension, boolean moreItems, LmLikeStatus likeStatus,
                                 List<LmOpenItem> items) {

                likeEvent.setTransactionID(transactionID);
                likeEvent.setSuccess(true);

                likeEvent.setSenderUid(moneyDetail.senderUid);
                likeEvent.setDisplayName(moneyDetail.senderLid);
                likeEvent.setMessage(moneyDetail.moneyMsg);

                // GROUP and TOPIC are counted together as group opens and DOUBLE as a double open,
                // the same split openLuckyMoney uses.
                likeEvent.setChatType(moneyDetail.chatType.getCode());
                switch (moneyDetail.chatType) {
                    case GROUP:
                    case TOPIC:
                        // 群|话题
                        AppStateUtil.recordGroupOpen();
                        break;

                    case DOUBLE:
                        // 双聊
                        AppStateUtil.recordDoubleOpen();
                        break;

                    default:
                        break;
                }

                likeEvent.setChatId(moneyDetail.chatId);
                likeEvent.setSender(AccountManager.getInstance().getUid() == moneyDetail.senderUid);

                if(likeEvent.isSender()) {
                    UserAccount ua = AccountManager.getInstance().getCurrentAccount();
                    likeEvent.setDisplayName(ua.getDisplayName());
                    likeEvent.setHeaderMd5(ua.head);
                } else {
                    likeEvent.setDisplayName(moneyDetail.senderLid);
                    likeEvent.setHeaderMd5(moneyDetail.senderHeader);
                    // 刷新头像
                    Contact contact = ContactManager.getInstance().getContact(moneyDetail.senderUid);
                    if(contact != null) {
                        String displayName = contact.getShowName();
                        if (!TextUtils.isEmpty(displayName)) {
                            likeEvent.setDisplayName(displayName);
                        }
                        if (!TextUtils.isEmpty(contact.getAvatarMd5())) {
                            likeEvent.setHeaderMd5(contact.getAvatarMd5());
                        }
                    }
                }

                // Reads the extension without a presence check, unlike queryDetailsWithRange.
                likeEvent.setLikeActive(extension.isLikeActive());
                likeEvent.setCanLikeMore(extension.isLikeMore());
                likeEvent.setLikeCount(extension.getLikeCount());
                likeEvent.setExistMoreItems(moreItems);

                likeEvent.setCreateTime(moneyDetail.createTime);
                likeEvent.setExpireTime(moneyDetail.expireTime);
                // 发送的总金额数目
                likeEvent.setSendTotalMoneyNum(moneyDetail.totalCount);
                // 发送的总金额
                likeEvent.setSendTotalMoney(String.format(Locale.getDefault(), "%.2f", moneyDetail.totalMoney / 100.0f));
                // 已领取总金额数目
                likeEvent.setOpenedTotalMoneyNum(moneyDetail.totalCount - moneyDetail.remainCount);
                // 已领取总金额
                likeEvent.setOpenedTotalMoney(String.format(Locale.getDefault(), "%.2f", (moneyDetail.totalMoney - moneyDetail.remainMoney) / 100.0f));
                // 距离过期的时长
                likeEvent.setOverDuration(moneyDetail.liveTime);
                // 剩余个数
                likeEvent.setRemainNum(moneyDetail.remainCount);

                // Status and like status use the same code tables as the other detail builders,
                // and the items below copy the resulting status.
                if (moneyStatus == LM_MONEY_STATUS.EXPIRED) {
                    likeEvent.setStatus(4);
                } else if (moneyStatus == LM_MONEY_STATUS.UNFINISHED) {
                    likeEvent.setStatus(2);
                } else if (moneyStatus == LM_MONEY_STATUS.FINISHED) {
                    likeEvent.setStatus(3);
                }

                if (likeStatus == LmLikeStatus.LIKE_UNFINISHED) {
                    likeEvent.setLikeStatus(1);
                } else if (likeStatus == LmLikeStatus.LIKE_FINISHED) {
                    likeEvent.setLikeStatus(2);
                } else if (likeStatus == LmLikeStatus.LIKE_SUCCESS) {
                    likeEvent.setLikeStatus(3);
                } else if (likeStatus == LmLikeStatus.LIKE_EXPLODING) {
                    likeEvent.setLikeStatus(4);
                } else if (likeStatus == LmLikeStatus.LIKE_EXPLODED) {
                    likeEvent.setLikeStatus(5);
                }

                LuckyMoneyDetailsItem[] itemArray = new LuckyMoneyDetailsItem[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    LuckyMoneyDetailsItem item = new LuckyMoneyDetailsItem();
                    LmOpenItem openItem = items.get(i);
                    item.setUid(openItem.uid);
                    item.setReceived(AccountManager.getInstance().getUid() == openItem.uid);
                    if(item.isReceived()) {
                        UserAccount ua = AccountManager.getInstance().getCurrentAccount();
                        item.setDisplayName(ua.getDisplayName());
                        item.setHeaderMd5(ua.head);
                    } else {
                        Contact contact = ContactManager.getInstance().loadContact(openItem.uid);
                        if(null != contact) {
                            item.setHeaderMd5(contact.headMd5);
                            item.setDisplayName(contact.getShowName());
                        } else {
                            item.setDisplayName(openItem.openerLid);
                        }
                    }
                    item.setItemId(openItem.openTime);
                    item.setGetMoney(String.format(Locale.getDefault(), "%.2f", openItem.money / 100.0f));
                    item.setLuckiest(openItem.best);

                    // Every item gets type 3, the code used for LIKE packets, whatever packet type
                    // the reply reports.
                    item.setType(3);
                    item.setStatus(likeEvent.getStatus());
                    itemArray[i] = item;
                }
                likeEvent.setDetailItems(itemArray);
                likeEvent.setMoneyId(moneyDetail.moneyId);
                likeEvent.setGetMoney(String.format(Locale.getDefault(), "%.2f", openedMoney / 100.0f));

                HiApplication.getInstance().postEvent(likeEvent);
            }

            @Override
            public void onDetailError(int transactionID, LM_CHANNEL_CODE channelCode, String errorMsg,
                                      String serviceType, String spNo) {
                // 应用层无法处理详情错误, 只能上报错误信息，带上后台的 code
                switch (channelCode) {
                    case RESULT_CLIENT_AUTH_FAIL:
                        handleAuthFail();
                        break;
                    default:
                        break;
                }

                likeEvent.setTransactionID(transactionID);
                likeEvent.setSuccess(false);
                likeEvent.setResponseCode(channelCode.getCode());

                likeEvent.setErrorMsg(errorMsg);
                likeEvent.setServiceType(serviceType);
                likeEvent.setSpNo(spNo);

                HiApplication.getInstance().postEvent(likeEvent);
            }

            @Override
            public void onChannelError(int transactionID, LM_CHANNEL_CODE channelCode,
                                       String errorMsg) {
                // 应用层无法处理详情错误, 只能上报错误信息，带上后台的 code
                switch (channelCode) {
                    case RESULT_CLIENT_AUTH_FAIL:
                        handleAuthFail();
                        break;
                    default:
                        break;
                }

                likeEvent.setTransactionID(transactionID);
                likeEvent.setSuccess(false);
                likeEvent.setResponseCode(channelCode.getCode());

                likeEvent.setErrorMsg(errorMsg);

                HiApplication.getInstance().postEvent(likeEvent);
            }
        };

        // The int type code is parsed to an LM_CHAT_TYPE for tryOpenInChat, and extra is forwarded
        // unchanged.
        return LuckyMoneyChannelClient.getInstance().tryOpenInChat(
                LM_TRY_OPEN_RESULT.SUCCESS,
                CorpLogic.getInstance().isDefaultCorp() ? LM_USER_TYPE.BAIDU_EMPLOYEE : LM_USER_TYPE.OTHER, likeEncode, likeSign,
                LM_CHAT_TYPE.parse(type), fromChatId, extra, getBduss(), getContext(), callback);
    }

    /**
     * Turns a SENT page into one posted event. The total is formatted from cents, so getMoney
     * 25000 gives "250.00", and each ListItem becomes an AllSendedLuckyMoneyItem in list order.
     */
    void onSentListResult(int transactionID, int number, int luckyNumber, int getMoney, List<ListItem> itemList) {
        AllLuckyMoneySendedEvent sendedEvent = new AllLuckyMoneySendedEvent();
        sendedEvent.setTransactionID(transactionID);
        sendedEvent.setSuccess(true);

        sendedEvent.setAllSendedNum(number);
        sendedEvent.setAllSendedMoney(String.format(Locale.getDefault(), "%.2f", getMoney / 100.0f));

        List<AllSendedLuckyMoneyItem> items = new ArrayList<AllSendedLuckyMoneyItem>();

        for (ListItem listItem : itemList) {
            AllSendedLuckyMoneyItem item = new AllSendedLuckyMoneyItem();

            // chatType and fromChatType are both set from listItem.chatType, and chatId and
            // fromChatId from listItem.chatId, so a sent item's origin always equals its target
            // chat.
            switch (listItem.chatType) {
            case GROUP:
                item.setChatType(2);
                break;

            case DOUBLE:
                item.setChatType(1);
                break;

            case TOPIC:
                item.setChatType(6);
                break;

            default:
                break;
            }
            item.setChatId(listItem.chatId);

            switch (listItem.chatType) {
            case GROUP:
                item.setFromChatType(2);
                break;

            case DOUBLE:
                item.setFromChatType(1);
                break;

            case TOPIC:
                item.setFromChatType(6);
                break;

            default:
                break;
            }
            item.setFromChatId(listItem.chatId);

            // Packet types use the NORMAL 1, RANDOM 2, LIKE 3 codes. An unmatched type leaves the
            // item's type unset.
            switch (listItem.packetType) {
            case NORMAL:
                item.setType(1);
                break;

            case RANDOM:
                item.setType(2);
                break;

            case LIKE:
                item.setType(3);
                break;

            default:
                break;
            }

            item.setTimestamp(listItem.optTime);
            // The blessing field is given listItem.moneyId, and the remark field gets the amount
            // as a two-decimal string.
            item.setBlessing(listItem.moneyId);
            item.setRemark(String.format(Locale.getDefault(), "%.2f", listItem.money / 100.0f));

            // openedNum holds the money status code: UNPAID 1, UNFINISHED 2, FINISHED 3, EXPIRED
            // 4. Any other status leaves it unset.
            switch (listItem.moneyStatus) {
            // 已创建未支付
            case UNPAID:
                item.setOpenedNum(1);
                break;
            // 未领取完成
            case UNFINISHED:
                item.setOpenedNum(2);
                break;

            // 过期
            case EXPIRED:
                item.setOpenedNum(4);
                break;

            // 已领完
            case FINISHED:
                item.setOpenedNum(3);
                break;

            default:
                break;
            }

            items.add(item);
        }
        sendedEvent.setSendedLuckyMoneyItems(items);
        HiApplication.getInstance().postEvent(sendedEvent);
    }

    /**
     * Turns a RECEIVED page into one posted event. It records the count, lucky count and cent
     * total, and builds one AllGettedLuckyMoneyItem per ListItem in list order.
     */
    void onGettedListResult(int transactionID, int number, int luckyNumber, int getMoney, List<ListItem> itemList) {
        AllLuckyMoneyGettedEvent gettedEvent = new AllLuckyMoneyGettedEvent();
        gettedEvent.setTransactionID(transactionID);
        gettedEvent.setSuccess(true);

        gettedEvent.setAllGettedMoneyNum(number);
        gettedEvent.setAllLuckyNum(luckyNumber);
        gettedEvent.setAllGettedMoney(String.format(Locale.getDefault(), "%.2f", getMoney / 100.0f));
        List<AllGettedLuckyMoneyItem> items = new ArrayList<AllGettedLuckyMoneyItem>();
        for (ListItem listItem : itemList) {
            AllGettedLuckyMoneyItem item = new AllGettedLuckyMoneyItem();

            item.setUid(listItem.senderUid);

            switch (listItem.chatType) {
            case GROUP:
                item.setChatType(2);
                break;

            case DOUBLE:
                item.setChatType(1);
                break;

            case TOPIC:
                item.setChatType(6);
                break;

            default:
                break;
            }
            item.setChatId(listItem.chatId);

            // Unlike the sent list, the origin comes from the separate fromType and fromId fields,
            // so a received item can come from a chat other than its target.
            switch (listItem.fromType) {
            case GROUP:
                item.setFromChatType(2);
                break;

            case DOUBLE:
                item.setFromChatType(1);
                break;

            case TOPIC:
                item.setFromChatType(6);
                break;

            default:
                break;
            }
            item.setFromChatId(listItem.fromId);

            item.setSender(AccountManager.getInstance().getUid() == listItem.senderUid);

            item.setDisplayName(listItem.senderLid);

            // Own packets use the current account's name and avatar. For others the contact's head
            // md5 and show name replace senderLid whenever a contact is found, without an
            // empty-name check. When no contact is found, no avatar is set.
            if(item.isSender()) {
                UserAccount ua = AccountManager.getInstance().getCurrentAccount();
                item.setDisplayName(ua.getDisplayName());
                item.setHeaderMd5(ua.head);
            } else {
                Contact contact = ContactManager.getInstance().getContact(listItem.senderUid);
                if(contact != null) {
                    item.setHeaderMd5(contact.headMd5);
                    item.setDisplayName(contact.getShowName());
                }
            }

            item.setTimestamp(listItem.optTime);
            item.setMoneyId(listItem.moneyId);
            // The amount is formatted from cents into extraInfo, so 66 becomes "0.66".
            item.setExtraInfo(String.format(Locale.getDefault(), "%.2f", listItem.money / 100.0f));
            items.add(item);
        }
        gettedEvent.setOpenedLuckyMoneyItems(items);
        HiApplication.getInstance().postEvent(gettedEvent);
    }

    /**
     * 当有红包消息到达的时候。更新红包的显示文字
     * 
     * @param pushMessages
     *            红包消息列表
     */
    public void updateMsgByOpList(List<LuckyMoneyChannelMessage> pushMessages) {
        // Each message is handled as a list entry (isList true), so a matching open chat gets a
        // refresh signal, not a per-item bundle. A null list does nothing.
        if(pushMessages != null) {
            for (LuckyMoneyChannelMessage message : pushMessages) {
                LogUtil.i(TAG, "getOpList::updateMsgByOpList:" + pushMessages);
                createNewNotifyMsg(message, true);
            }
        }
    }

    /**
     * Saves a system message for a like packet's finish notification and tells the UI. Packets
     * with a zero basement id are skipped, as are those already stored with that basement id and
     * system type 9 in the store that matches the chat type.
     */
    private void createFinishNotifyMsg(LuckyMoneyChannelModel msg, boolean isList) {
        synchronized (this) {
            LogUtil.i(TAG, "getOpList::createFinishNotifyMsg::点赞红包已领完->" + msg + " isFromOpList->" + isList);
            // A null model or a basement id of 0 returns before any message is built or saved.
            if(msg == null || msg.getBasementId() == 0) {
                return;
            }
            // Message type 57 is used for this notice. pendingMessage is set before the duplicate
            // check, so a skipped duplicate still replaces it.
            pendingMessage = MessageChat.createLuckyMoneyModelMessage(msg, 57, isList);

            // Chat type 6 goes to the topic store and 2 to the group store. Every other value is
            // treated as a double chat and checked under both chatId and senderUid before saving.
            if(msg.getChatType() == 6) {
                if (TopicMessageDBUtil.getInstance().existsSystemMessage(msg.getChatId(), msg.getBasementId(), 9)) {
                    LogUtil.i(TAG, "getOpList::Topic消息被排重notify->" + msg);
                    return;
                }
                // The builders receive 0 as the first argument here, whereas createNewNotifyMsg
                // passes the sender uid. The second argument is the id returned by the save call.
                notifyItem = MessageManager.buildTopicMessage(0, MessageManager.getInstance().saveTopicMessage(pendingMessage), pendingMessage);
            } else if(msg.getChatType() == 2) {
                if (GroupMessageDBUtil.getInstance().hasSystemMessage(msg.getChatId(), msg.getBasementId(), 9)) {
                    LogUtil.i(TAG, "getOpList::Group消息被排重notify->" + msg);
                    return;
                }
                notifyItem = MessageManager.buildGroupMessage(0, MessageManager.getInstance().saveGroupMessage(pendingMessage), pendingMessage);
            } else {
                if (MessageDao.getInstance().existsSystemMsg(msg.getChatId(), msg.getBasementId(), 9)
                        || MessageDao.getInstance().existsSystemMsg(msg.getSenderUid(), msg.getBasementId(), 9)) {
                    LogUtil.i(TAG, "getOpList::Double消息被排重notify->" + msg);
                    return;
                }
                notifyItem = MessageManager.buildDoubleMessage(0, MessageManager.getInstance().saveDoubleMessage(pendingMessage), pendingMessage);
            }

            // 为active通知前台刷新数据
            if (notifyItem != null) {
                // The model is attached so the chat item can render the notice. Only a non-null
                // item triggers UI signals.
                notifyItem.setLuckyMoneyModel(msg);

                // Only when the notice belongs to the chat currently open: a list-driven notice
                // sends the empty message 131088, and a single push sends 131081 with the item in
                // a Bundle under "ADD_LUCKY_MONEY_NOTIFY" and the chat id as the object.
                if(MessageManager.getInstance().getCurrentChatId() == msg.getChatId()) {
                    if (isList) {
                        UIEvent.getInstance().sendEmptyMessage(131088);
                    } else {
                        Bundle bun = new Bundle();
                        bun.putSerializable("ADD_LUCKY_MONEY_NOTIFY", notifyItem);
                        UIEvent.getInstance().sendMessage(131081, 0, 0, msg.getChatId(), bun);
                    }
                }

                // 131089 is sent for every saved notice, whichever chat is open.
                UIEvent.getInstance().sendEmptyMessage(131089);
            }
        }
    }

    /**
     * 当有新的红包消息到达的时候。更新红包的显示文字
     */
    public void onNewPushMessage(LuckyMoneyChannelMessage luckyMoneyMessage) {
        // The lock is held while calling createNewNotifyMsg, which takes the same lock again. Java
        // monitors are reentrant, so this nesting does not block.
        synchronized (this) {
            if(luckyMoneyMessage != null) {
                createNewNotifyMsg(luckyMoneyMessage, false);
            }
        }
    }

    /**
     * Saves a system message saying someone opened a packet, then signals the UI. Duplicate checks
     * and signals follow the same rules as createFinishNotifyMsg.
     */
    private void createNewNotifyMsg(LuckyMoneyChannelMessage luckyMoneyMessage, boolean isList) {
        synchronized (this) {
            LogUtil.i(TAG, "getOpList::createNewNotifyMsg::收到抢红包通知 通知对象->" + luckyMoneyMessage);
            // Returns early for a null message, a zero basement id, or a packet the user both sent
            // and opened, so no notice is stored when you open your own packet.
            if(luckyMoneyMessage == null || luckyMoneyMessage.getBasementId() == 0
                    || (luckyMoneyMessage.isSelfSent() && luckyMoneyMessage.isSelfOpened())) {
                return;
            }
            // This notice uses message type 48. As in the finish path, pendingMessage changes even
            // if the message turns out to be a duplicate.
            pendingMessage = MessageChat.createLuckyMoneyChannelMessage(luckyMoneyMessage, 48, isList);

            if(luckyMoneyMessage.getChatType() == 6) {
                if (TopicMessageDBUtil.getInstance().existsSystemMessage(luckyMoneyMessage.getChatId(), luckyMoneyMessage.getBasementId(), 9)) {
                    LogUtil.i(TAG, "getOpList::Topic消息被排重notify->" + luckyMoneyMessage);
                    return;
                }
                long msgId = MessageManager.getInstance().saveTopicMessage(pendingMessage);
                notifyItem = MessageManager.buildTopicMessage(luckyMoneyMessage.getSenderUid(), msgId, pendingMessage);
            } else if(luckyMoneyMessage.getChatType() == 2) {
                if (GroupMessageDBUtil.getInstance().hasSystemMessage(luckyMoneyMessage.getChatId(), luckyMoneyMessage.getBasementId(), 9)) {
                    LogUtil.i(TAG, "getOpList::Group消息被排重notify->" + luckyMoneyMessage);
                    return;
                }
                long msgId = MessageManager.getInstance().saveGroupMessage(pendingMessage);
                notifyItem = MessageManager.buildGroupMessage(luckyMoneyMessage.getSenderUid(), msgId, pendingMessage);
            } else {
                // Double chats are checked under the opener uid and the sender uid, so a notice
                // already stored under either party is not saved again.
                if (MessageDao.getInstance().existsSystemMsg(luckyMoneyMessage.getOpenerUid(), luckyMoneyMessage.getBasementId(), 9)
                        || MessageDao.getInstance().existsSystemMsg(luckyMoneyMessage.getSenderUid(), luckyMoneyMessage.getBasementId(), 9)) {
                    LogUtil.i(TAG, "getOpList::Double消息被排重notify->" + luckyMoneyMessage);
                    return;
                }
                long msgId = MessageManager.getInstance().saveDoubleMessage(pendingMessage);
                notifyItem = MessageManager.buildDoubleMessage(luckyMoneyMessage.getSenderUid(), msgId, pendingMessage);
            }

            // 为active通知前台刷新数据
            if (notifyItem != null) {
                // The channel message is attached to the item before it is sent in the Bundle, so
                // a receiver of the 131081 message gets it with the item.
                notifyItem.setLuckyMoneyMessage(luckyMoneyMessage);

                if(MessageManager.getInstance().getCurrentChatId() == luckyMoneyMessage.getChatId()) {
                    if (isList) {
                        UIEvent.getInstance().sendEmptyMessage(131088);
                    } else {
                        Bundle bun = new Bundle();
                        bun.putSerializable("ADD_LUCKY_MONEY_NOTIFY", notifyItem);
                        UIEvent.getInstance().sendMessage(131081, 0, 0, luckyMoneyMessage.getChatId(), bun);
                    }
                }

                UIEvent.getInstance().sendEmptyMessage(131089);
            }
        }
    }

    /**
     * 得到系统消息中两个用户的显示名称
     */
    public String[] getSystemMsgTexts(LuckyMoneyChannelMessage msg) {
        // Returns two display names: index 0 for the opener, index 1 for the sender. The "you" and
        // "self" strings come from resources.
        Context context = HiApplication.getInstance().getApplicationContext();
        String[] userDisplayNames = new String[2];
        long mineUid = AccountManager.getInstance().getUid();
        if (msg.getSenderUid() == mineUid) {
            if (mineUid == msg.getOpenerUid()) {
                userDisplayNames[0] = context.getString(R.string.lucky_money_system_msg_you);
                userDisplayNames[1] = context.getString(R.string.lucky_money_system_msg_self);
            } else {
                userDisplayNames[0] = getDisplayName(msg.getOpenerLid(), msg.getOpenerUid());
                userDisplayNames[1] = context.getString(R.string.lucky_money_system_msg_you);
            }
        } else {
            if (mineUid == msg.getOpenerUid()) {
                userDisplayNames[0] = context.getString(R.string.lucky_money_system_msg_you);
                userDisplayNames[1] = getDisplayName(msg.getSenderLid(), msg.getSenderUid());
            }
        }

        return userDisplayNames;
    }

    /**
     * 获取带有logId的刷新器
     */
    public LuckyMoneyRefresher  getLogIdRefresher(long logId) {
        // Lazy creation without locking. Every call sets the logId on the one shared refresher, so
        // a refresher handed out earlier will use the newest logId when refreshed.
        if (logIdRefresher == null) {
            logIdRefresher = new LuckyMoneyRefresher();
        }
        logIdRefresher.setLogId(logId);
        return logIdRefresher;
    }

    /**
     * 刷新时重新请求离线期间的红包消息
     */
    public class LuckyMoneyRefresher implements Refreshable {
        /**
         * The logId the next refresh passes to requestOfflineLuckyMoney.
         */
        private long logId;

        LuckyMoneyRefresher() {}

        void setLogId(long logId) {
            this.logId = logId;
        }

        @Override
        public void refresh() {
            // Always requests with firstReq 0.
            requestOfflineLuckyMoney(0, logId);
        }
    }

    /**
     * Logs the start of the lucky-money login step. The refresher passed to CacheRefreshManager
     * carries logId, as the comment below describes.
     */
    public void requestLuckyMoneyList(long logId) {
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getLuckyMoneyList,
                "[START]begin get lucky money list " + logId);
        // When shouldRefresh returns false, this finishes the login step here: it logs the end, marks
        // friendLoaded and ends the login trace for logId. When it returns true, the refresher
        // passed in is handed on, and its refresh() later calls requestOfflineLuckyMoney(0,
        // logId).
        if (!CacheRefreshManager.getInstance().shouldRefresh(CORP_TYPE_LUCKYMONEY, getLogIdRefresher(logId),
                ServerTimeManager.getInstance().getServerTime())) {
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getLuckyMoneyList, "[END]end " + logId);
            LoginLogger.friendLoaded = true;
            LoginLogger.endLogin(logId);
        }
    }

    /**
     * Type code passed to CacheRefreshManager for this feature's request.
     */
    private static final int CORP_TYPE_LUCKYMONEY = 14;

    /**
     * A null model is ignored. Others go through createFinishNotifyMsg as single pushes (isList
     * false), so the open chat gets the Bundle message, not the list refresh.
     */
    public void onOpListPacket(LuckyMoneyChannelModel msg) {
        synchronized (this) {
            if(msg != null) {
                createFinishNotifyMsg(msg, false);
            }
        }
    }

    /**
     * 请求离线期间的红包消息
     */
    public void requestOfflineLuckyMoney(int firstReq, long logId) {
        // firstReq and logId are passed into the command. logId also tags it for the login trace.
        LogUtil.i(TAG, "getOpList::LuckyMoneyLogic start: " + firstReq + " logId: " + logId);

        // Without a connection the method returns and sends nothing, so a refresh made offline
        // issues no request and nothing later retries it.
        if(!NetworkUtil2.isConnected()) {
            return;
        }

        // Asks for operations since the last stored notify timestamp, defaulting to 0 when none
        // has been saved. The command's seq is registered in pendingOpIds before the send, so a
        // reply arriving quickly is still recognised as one this client asked for.
        BaseCommand command = new QueryOpListCommand(100, PreferenceUtil.getLong(
                "lucky_money_notify_timestamp", 0L), 100, firstReq);
        command.setLogId(logId);
        ChannelListenerHub.getInstance().pendingOpIds.add(Integer.valueOf(command.seq));
        // The command is sent only after its seq has been registered.
        NetManager.getInstance().send(command);

        LogUtil.i(TAG, "getOpList::发送离线期间的抢红包消息请求R包: " + logId);
    }

    /**
     * Prefers the contact's show name and falls back to defaultName when there is no contact or
     * the show name is empty. For example, a contact without a show name yields the given
     * defaultName.
     */
    public String getDisplayName(final String defaultName, final long oppositeUid) {
        String oppositeDisplayName = null;
        LogUtil.i(TAG, "getDisplayName::默认显示名称->" + defaultName + " oppositeUid->" + oppositeUid);
        Contact contact = ContactManager.getInstance().getContact(oppositeUid);
        if (contact != null) {
            oppositeDisplayName = contact.getShowName();
        }
        if (TextUtils.isEmpty(oppositeDisplayName)) {
            oppositeDisplayName = defaultName;
        }
        return oppositeDisplayName;
    }

    /**
     * Returns the "yourself" resource string when imid is the current user. Otherwise it uses the
     * contact's show name, falling back to defaultName when that is missing or empty.
     */
    public String getFinishDisplayName(String defaultName, final long imid) {
        String name = null;
        Context context = HiApplication.getInstance().getApplicationContext();
        LogUtil.i(TAG, "getFinishDisplayName::默认显示名称->" + defaultName + " imid->" + imid);
        long mineUid = AccountManager.getInstance().getUid();
        if (mineUid == imid) {
            name = context.getString(R.string.lucky_money_system_msg_yourself);
        } else {
            Contact contact = ContactManager.getInstance().getContact(imid);
            if (contact != null) {
                name = contact.getShowName();
            }
            if (TextUtils.isEmpty(name)) {
                name = defaultName;
            }
        }

        return name;
    }

    /**
     * 结束红包
     *
     * @param packetID
     *            红包id
     */
    public int finishLuckyMoney(String packetID) {
        // Each callback posts a new LuckyMoneyFinishEvent. The success event carries no response
        // code; the failure event carries the channel code.
        ChannelResultCallback callback = new ChannelResultCallback() {
            @Override
            public void onChannelError(int transactionID, LM_CHANNEL_CODE channelCode, String errorMsg) {
                LogUtil.I(TAG, "onFail: " + transactionID);
                LuckyMoneyFinishEvent finishEvent = new LuckyMoneyFinishEvent();
                finishEvent.setTransactionID(transactionID);
                finishEvent.setSuccess(false);
                finishEvent.setResponseCode(channelCode.getCode());

                HiApplication.getInstance().postEvent(finishEvent);
            }

            /**
             * 成功
             */
            @Override
            public void onChannelResult(int transactionID, LM_CHANNEL_CODE channelCode) {
                LogUtil.I(TAG, "onFinishSuccess: " + transactionID);
                LuckyMoneyFinishEvent finishEvent = new LuckyMoneyFinishEvent();
                finishEvent.setTransactionID(transactionID);
                finishEvent.setSuccess(true);
                HiApplication.getInstance().postEvent(finishEvent);
            }
        };
        // The packet is ended through refundPacket, and the returned int is the transaction id
        // found on the posted event.
        return LuckyMoneyChannelClient.getInstance().refundPacket(packetID, getBduss(), getContext(), callback);
    }

    /**
     * 拉取红包详情数据
     * 
     * @param packetId
     *            红包id
     */
    public int queryLuckyMoneyDetail(String packetId) {
        // Chat type and id 0 are passed, so the posted event carries zero origin fields. Up to 100
        // open records are fetched from the start.
        return queryDetailsWithRange(0, 0, packetId, 0, 0, 100);
    }

    /**
     * 拉取红包详情数据，最多100条
     * 
     * @param packetId
     *            红包id
     */
    public int queryDetailsDefaultCount(final int fromChatType, final long fromChatId, String packetId) {
        // Same as queryDetails with openLimit fixed at 100.
        return queryDetailsWithRange(fromChatType, fromChatId, packetId, 0, 0, 100);
    }

    /**
     * 去做实名认证
     *
     */
    public boolean goToRNAuth(final Context context, String spNo, String serviceType) {

        LogUtil.I(TAG, "RNAUTH::goToRNAuth:: spNo->" + spNo + " serviceType->" + serviceType + " context->" + context);
        // Both values must be non-empty. If either is empty the method returns false and the
        // wallet is not called.
        if (TextUtils.isEmpty(spNo) || TextUtils.isEmpty(serviceType)) {
            return false;
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("sp_no", spNo);
        params.put("service_type", serviceType);
        // doRNAuth runs later on the main thread, so the true returned below only means the
        // request was queued, not that certification finished.
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                WalletManager.getInstance().doRNAuth(context, params);
            }
        });
        return true;
    }

    /**
     * 从登录cookie中取出BDUSS
     */
    @Nullable
    private static String getBduss() {
        // Returns null when no account is signed in. Otherwise the passport cookie is split into a
        // key-value map and the "BDUSS" entry is returned, which is null when that key is absent.
        UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
        if (userAccount == null) {
            return null;
        }
        String cookieCfm = userAccount.getPassportCookie();
        Map<String, String> map = StringMapUtil.StringToMap(cookieCfm);
        // Only whether the cookie is empty is logged, not its value.
        LogUtil.I(TAG, "startSubWorkFlow:: getBduss:: passportCookie empty->" + TextUtils.isEmpty(cookieCfm));
        return map.get("BDUSS");
    }

    /**
     * Does nothing for a null activity, a missing input service or no focused view, since the
     * window token comes from the focused view.
     */
    public void hideKeyboard(Activity context) {
        if (context != null) {
            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = context.getCurrentFocus();
            if(inputMgr != null && currentFocus != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard shown if the user opened it explicitly.
                inputMgr.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Returns the application-wide context kept in HiApplication.context, which the channel client
     * calls receive, not an activity.
     */
    private Context getContext() {
        return HiApplication.context;
    }
}
