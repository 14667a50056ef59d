/*
 * Fills a read-receipt detail screen. syncReceiptState asks ConversationLogic to load the server
 * detail and the local detail. The results arrive as events on the Otto @Subscribe handlers, which
 * forward them to initFromServer and initFromLocal to update the view. Group or topic chats get
 * read and unread lists, and one-to-one chats get the friend, a read flag and the first read time.
 * init(Context) must run before a one-to-one server result arrives, because formatTime reads
 * mContext.
 */
package com.baidu.hi.receipt;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.hi.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.logic.ConversationLogic;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.LogUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ReceiptDetailPresenter extends ViewPresenter<ReceiptDetailView> {

    private Context mContext;

    /**
     * These day strings are computed once, when the presenter is created, so the today and
     * yesterday labels are relative to that day.
     */
    private final String today = DateUtil.getTodayDate();

    private final String yesterday = DateUtil.getYesterdayDate();

    private final String dayBeforeYesterday = DateUtil.getDayBeforeYesterdayDate();

    /**
     * The "yyyy-MM-dd HH:mm" text is 16 characters long. When a day string is its prefix,
     * substring(10) keeps " HH:mm" with its leading space and appends it to the localized day
     * label. Otherwise substring(2) drops the first two year digits, giving "yy-MM-dd HH:mm".
     */
    private String formatTime(long timemills) {
        String formatted = DateUtil.formatDate(timemills, "yyyy-MM-dd HH:mm");
        if (formatted.startsWith(today)) {
            return mContext.getString(R.string.chat_item_date_today) + formatted.substring(10);
        } else if (formatted.startsWith(yesterday)) {
            return mContext.getString(R.string.chat_item_date_yesterday) + formatted.substring(10);
        } else if (formatted.startsWith(dayBeforeYesterday)) {
            return mContext.getString(R.string.day_before_yestoday) + formatted.substring(10);
        }
        return formatted.substring(2);
    }

    public ReceiptMsgDetailGettedEvent fetchServerDetail() {
        return ConversationLogic.getInstance().getReceiptMsgDetailEvent();
    }

    public ReceiptMsgLocalDetailGettedEvent fetchLocalDetail() {
        return ConversationLogic.getInstance().getReceiptMsgLocalDetailEvent();
    }

    public void initFromServer(ReceiptMsgDetailGettedEvent event) {
        LogUtil.I("ReceipeDetailPresenter", "RECEIPT::initFromServer:: event-> " + event);
        // The deleted check comes first, so a deleted message shows the deleted error rather than
        // the generic fetch failure.
        if (event.isDeleted()) {
            getView().stopLoading();
            getView().showError(R.string.receipt_msg_deleted);
            return;
        } else if (!event.isSuccess()) {
            getView().stopLoading();
            getView().showError(R.string.receipt_msg_get_fail);
            return;
        }

        ReceiptDetail detail = event.getDetail();
        ChatMessage2 chatInformation = event.getChatInformation();
        // Returns before stopLoading, so in this case the loading state stays on the view.
        if (null == detail || null == chatInformation) {
            return;
        }
        getView().stopLoading();

        if (chatInformation.isGroupOrTopic()) {
            getView().showMultiView();
            List<ReceiptDetailPersonData[]> reads = event.getReads();
            List<ReceiptDetailPersonData[]> unReads = event.getUnReads();
            int readCount = event.getReadCount();
            int unReadCount = event.getUnreadCount();
            getView().initMultiReads(reads, readCount);
            getView().initMultiUnreads(unReads, unReadCount);
        } else {
            FriendInfo friend = event.getFriends();
            // If the friend is null, loading stops but neither single nor multi view is shown.
            if (null != friend) {
                List<Long> time = event.getDetail().readTimes;
                // The first read time is multiplied by 1000, so stored values are treated as
                // seconds. A null or empty list gives 0, which is still passed to formatTime.
                long firstReadTime = null == time || time.size() == 0 ? 0 : time.get(0) * 1000;
                getView().showSingleView();
                getView().initSingle(friend, event.isReaded(), formatTime(firstReadTime));
            }
        }
    }

    public void initFromLocal(ReceiptMsgLocalDetailGettedEvent event) {
        LogUtil.I("ReceipeDetailPresenter", "RECEIPT::initFromLocal:: event-> " + event);
        // A null event shows fixed placeholder text with an empty time instead of message content.
        if (null != event) {
            getView().setText(event.getContent(), event.getTime());
        } else {
            getView().setText("消息不存在", "");
        }
    }


    /**
     * Both loads start here, and each result is delivered later through its own event handler, in
     * no order fixed by this method.
     */
    public void syncReceiptState(ChatMessage2 chatInformation) {
        ConversationLogic.getInstance().loadReceiptDetail(chatInformation);
        ConversationLogic.getInstance().loadReceiptLocalDetail(chatInformation);
    }

    public void init(Context context) {
        mContext = context;
    }

    @Subscribe
    public void onReveiveReceiptMsgDetail(@NonNull ReceiptMsgDetailGettedEvent event) {
        LogUtil.I("ReceipeDetailPresenter", "RECEIPT::onReveiveReceiptMsgDetail:: event-> " + event);
        initFromServer(event);
    }

    @Subscribe
    public void onReveiveReceiptMsgLocalDetail(@NonNull ReceiptMsgLocalDetailGettedEvent event) {
        LogUtil.I("ReceipeDetailPresenter", "RECEIPT::onReveiveReceiptMsgLocalDetail:: event-> " + event);
        initFromLocal(event);
    }
}
