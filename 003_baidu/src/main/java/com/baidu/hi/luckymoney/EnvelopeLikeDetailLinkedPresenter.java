/*
 * Drives the detail screen of a like-style lucky money envelope: it renders a sender or getter
 * summary from a LuckyMoneyDetailsEvent, runs a countdown to the expiry time, and sends like,
 * finish, grab and paged detail requests through LuckyMoneyAuthManager. Answers come back as Otto
 * events, and the like, finish and detail handlers compare the event's transaction ID with the one
 * stored from the latest request, so only that request's answer touches the view. The submitting
 * flag blocks new like, finish and grab requests while a like is pending, and the cursor fields
 * with noMoreItems drive paging. init must supply the Context before any description or toast text
 * is built.
 */
package com.baidu.hi.luckymoney;

import android.content.Context;

import com.baidu.hi.R;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.logic.LuckyMoneyAuthManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsItem;
import com.baidu.hi.luckymoney.logic.LuckyMoneyFinishEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLikeEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLikeFinishedEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyRelayEvent;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.voice.utils.CallTimer;
import com.baidu.hi.wallet.WalletManager;
import com.squareup.otto.Subscribe;

public class EnvelopeLikeDetailLinkedPresenter extends BasePresenter<EnvelopeLikeDetailView> implements LuckyMoneyViewBinder {
    private Context mContext;
    // 倒计时
    CallTimer countdownTimer;
    private int fromChatType;
    private long fromChatId;
    // 拆信标志
    private boolean submitting = false;
    private int transactionID;
    private boolean pendingFinish = false;
    private String moneyId = "";
    // 是否还有更多数据
    private boolean noMoreItems = false;
    // 查询
    private boolean queryInProgress = false;
    // 最后一条游标
    private long lastItemTime;
    private long lastItemUid;
    private boolean refreshingDetail;

    EnvelopeLikeDetailLinkedPresenter() {
        // Each tick pushes the remaining time to the view, and the finish callback resets the like
        // button and clears submitting; both do nothing while no view is attached.
        countdownTimer = new CallTimer(new CallTimer.Watcher() {


            @Override
            public void onTimerFinished() {
                resetState();
            }

            @Override
            public void onTimerTick(long leftTime) {
                EnvelopeLikeDetailView ui = getView();
                if (ui == null) {
                    return;
                }
                ui.updateCountdown(leftTime);
            }
        });
    }

    /**
     * Returns before clearing submitting when no view is attached, so a pending flag survives
     * until a later reset or a successful refresh.
     */
    private void resetState() {
        EnvelopeLikeDetailView ui = getView();
        if (ui == null) {
            return;
        }
        ui.stopLikeAnimation();
        ui.resetLikeButton();
        submitting = false;
    }

    /**
     * Initial render used on bind and on a reset detail query; status 3 is passed to
     * showSenderDetail as its flag, and the finish button is always hidden here.
     */
    private void renderDetail(EnvelopeLikeDetailView ui, LuckyMoneyDetailsEvent event) {
        ui.hideFinishButton();
        if (event.isSender()) {
            ui.showSenderDetail(event, buildDescription(event), event.getStatus() == 3);
        } else {
            ui.showGetterDetail(event, buildDescription(event));
        }

        // The like button is hidden for status 3, more than one like, or nothing left; for example
        // likeCount 1, remainNum 2, status 2 keeps it visible.
        if (event.getStatus() == 3 || event.getLikeCount() > 1 || event.getRemainNum() < 1) {
            ui.hideLikeButton();
        }
        // 剩余时间超过一秒且仍在进行中，则启动倒计时
        long timeLeft = remainingTime(event);
        if (timeLeft > 1000L && event.getStatus() == 2) {
            // The view shows the full remaining time at once instead of waiting for the timer's
            // first tick.
            ui.updateCountdown(timeLeft);
            countdownTimer.start(1000L, timeLeft);
        }
    }

    /**
     * Uses server time rather than the device clock and never goes negative: expireTime 10000 with
     * now 12000 gives 0, which also keeps the countdown from starting.
     */
    private long remainingTime(LuckyMoneyDetailsEvent event) {
        long timeLeft = 0;
        long now = ServerTimeManager.getInstance().getServerTime();
        if (event.getExpireTime() > now) {
            timeLeft = event.getExpireTime() - now;
        }
        return timeLeft;
    }

    /**
     * Picks a string resource by sender or getter, status 2, 3 or 4, and likeStatus 5 within
     * status 3; any other combination, including a getter with status 4, yields an empty string.
     * Each resource gets its own argument list, so a changed format string must keep the same
     * argument count and order.
     */
    private String buildDescription(LuckyMoneyDetailsEvent event) {
        String desc = "";
        if (event.isSender()) {
            if (event.getStatus() == 2) {
                String format = mContext.getString(R.string.like_sender_ongoing_desc);
                desc = String.format(format, event.getOpenedTotalMoneyNum(), event.getSendTotalMoneyNum(), event.getSendTotalMoney());
            } else if (event.getStatus() == 3) {
                if (event.getLikeStatus() == 5) {
                    String format = mContext.getString(R.string.like_sender_manually_finished_desc);
                    DateUtil.formatDuration(event.getOverDuration());
                    // The opened count is derived as sent minus remaining, e.g. 10 sent with 3
                    // left gives 7.
                    desc = String.format(format, event.getSendTotalMoneyNum() - event.getRemainNum(), event.getSendTotalMoneyNum(), event.getOpenedTotalMoney(),
                            event.getSendTotalMoney(), DateUtil.formatDuration(event.getOverDuration()));
                } else {
                    String format = mContext.getString(R.string.like_sender_over_desc);
                    DateUtil.formatDuration(event.getOverDuration());
                    desc = String.format(format, event.getSendTotalMoneyNum(), event.getSendTotalMoney(), DateUtil.formatDuration(event.getOverDuration()));
                }
            } else if (event.getStatus() == 4) {
                String format = mContext.getString(R.string.like_sender_expired_desc);
                desc = String.format(format, event.getOpenedTotalMoneyNum(), event.getSendTotalMoneyNum(), event.getSendTotalMoney());
            }
        } else {
            if (event.getStatus() == 2) {
                String format = mContext.getString(R.string.like_getter_ongoing_desc);
                desc = String.format(format, event.getOpenedTotalMoneyNum(), event.getSendTotalMoneyNum());
            } else if (event.getStatus() == 3) {
                if (event.getLikeStatus() == 5) {
                    String format = mContext.getString(R.string.like_getter_manually_finished_desc);
                    desc = String.format(format, event.getSendTotalMoneyNum() - event.getRemainNum(), event.getSendTotalMoneyNum(),
                            DateUtil.formatDuration(event.getOverDuration()));
                } else {
                    String format = mContext.getString(R.string.like_getter_over_desc);
                    desc = String.format(format, event.getSendTotalMoneyNum(), DateUtil.formatDuration(event.getOverDuration()));
                }
            }
        }
        return desc;
    }

    /**
     * Applied after a successful like: unlike renderDetail it hides the like and finish buttons
     * only when a finish was pending, consumes that pending flag once, and clears submitting at
     * the end.
     */
    private void refreshDetail(LuckyMoneyDetailsEvent event) {
        EnvelopeLikeDetailView ui = getView();
        if (ui == null) {
            return;
        }
        ui.stopLikeAnimation();
        ui.showLikeSuccess();
        if (pendingFinish) {
            ui.hideLikeButton();
            ui.hideFinishButton();
            setPendingFinish(false);
        }
        //判断查看红包的UIandHUD显示
        if (event.isSender()) {
            ui.showSenderDetail(event, buildDescription(event), event.getStatus() == 3);
        } else {
            ui.showGetterDetail(event, buildDescription(event));
        }
        // 剩余时间超过一秒且仍在进行中，则启动倒计时
        long timeLeft = remainingTime(event);
        if (timeLeft > 1000L && event.getStatus() == 2) {
            ui.updateCountdown(timeLeft);
            countdownTimer.start(1000L, timeLeft);
        }
        // Clearing submitting here re-enables like, finish and grab requests; it is skipped when
        // no view is attached because of the early return.
        submitting = false;
    }

    /**
     * The paging cursor is the last item's itemId and uid; with an empty page it falls back to the
     * current server time and uid 0. The items array is read without a null check.
     */
    private void updateCursor(LuckyMoneyDetailsEvent event) {
        LuckyMoneyDetailsItem[] items = event.getDetailItems();
        if (items.length > 0) {
            LuckyMoneyDetailsItem lastItem = items[items.length - 1];
            moneyId = event.getMoneyId();
            lastItemTime = lastItem.getItemId();
            lastItemUid = lastItem.getUid();
        } else {
            moneyId = event.getMoneyId();
            lastItemTime = ServerTimeManager.getInstance().getServerTime();
            lastItemUid = 0;
        }
    }


    /**
     * Returns true whatever the paging state is; the real guard on duplicate or exhausted loads is
     * inside loadMoreDetails.
     */
    public boolean canLoadMore() {
        return true;
    }

    /**
     * Sends finishLikeMoney for the stored moneyId, whose answer is handled by onLikeFinish
     * through the stored transaction ID. The view is used without a null check, so one must be
     * attached.
     */
    void queryMoneyDetail() {
        if (submitting) {
            return;
        }
        EnvelopeLikeDetailView ui = getView();
        ui.showLoading();
        transactionID = LuckyMoneyAuthManager.getInstance().finishLikeMoney(moneyId);
    }

    // 加载数据
    public void loadMoreDetails() {
        if (queryInProgress || noMoreItems) {
            return;
        }
        // Clearing refreshingDetail makes onQueryDetailFinished append the page instead of
        // resetting the list; 15 is the page size sent with the cursor.
        setRefreshingDetail(false);
        transactionID = LuckyMoneyAuthManager.getInstance().queryLikeDetails(fromChatType, fromChatId, moneyId, lastItemTime, lastItemUid, 15);
        // Set after the request is sent and cleared by onQueryDetailFinished, which is what keeps
        // a second scroll from sending an overlapping query.
        queryInProgress = true;
        EnvelopeLikeDetailView ui = getView();
        if (ui != null) {
            ui.setLoadingMore(true);
        }
    }

    // 底部显示
    public void showFooter() {
        EnvelopeLikeDetailView ui = getView();
        if (ui != null) {
            ui.showFooter();
        }
    }

    // 底部隐藏
    public void hideFooter() {
        EnvelopeLikeDetailView ui = getView();
        if (ui != null) {
            ui.hideFooter();
        }
    }

    /**
     * Routes the base detach through unbindView so the countdown timer is cancelled as well.
     */
    @Override
    public void detachView(BaseView view) {
        unbindView((EnvelopeLikeDetailView) view);
    }

    public void bindView(EnvelopeLikeDetailView view) {
        // Calls super rather than attachView, because this class's attachView forwards back to
        // bindView and would recurse.
        super.attachView(view);
        // 刷新界面
        LuckyMoneyDetailsEvent event = view.getDetailsEvent();
        updateCursor(event);
        noMoreItems = !event.isExistMoreItems();
        queryInProgress = false;
        fromChatType = event.getFromChatType();
        fromChatId = event.getFromChatId();
        // 渲染页面
        renderDetail(view, event);
    }

    // 拆信
    // 这里只需要进行网络请求
    void requestEnvelopeOpen(String baiduId, String moneyId, int fromChatType, long fromChatId, String displayName) {
        LogUtil.i("EnvelopeLikeDetailLinkedPresenter", "baiduId: " + baiduId + " moneyId: " + moneyId);
        if (submitting) {
            return;
        }
        // The chat and money IDs are stored after the request so later grab, finish and
        // like-finished filtering use this envelope.
        transactionID = LuckyMoneyAuthManager.getInstance().likeLuckyMoney(baiduId, moneyId, fromChatType, fromChatId, displayName);
        this.fromChatType = fromChatType;
        this.fromChatId = fromChatId;
        this.moneyId = moneyId;
        submitting = true;
        EnvelopeLikeDetailView ui = getView();
        // The view is dereferenced without a null check, so this must be called while attached.
        ui.startLikeAnimation();
    }

    /**
     * Base attach is routed into bindView so paging state and the first render always follow
     * attachment.
     */
    @Override
    public void attachView(BaseView view) {
        bindView((EnvelopeLikeDetailView) view);
    }

    public void unbindView(EnvelopeLikeDetailView view) {
        super.detachView(view);
        // Cancelling stops ticks and the finish reset from firing after the view is gone.
        countdownTimer.cancel();
    }

    void setRefreshingDetail(boolean refreshingDetail) {
        this.refreshingDetail = refreshingDetail;
    }

    void setPendingFinish(boolean pendingFinish) {
        this.pendingFinish = pendingFinish;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void likeMoney(String moneyId) {
        if (submitting) {
            return;
        }
        EnvelopeLikeDetailView ui = getView();
        ui.showLoading();
        // Uses the stored chat type and ID with the given moneyId; the returned transaction ID
        // replaces the stored one, so older pending answers are then ignored.
        transactionID = LuckyMoneyAuthManager.getInstance().grabLuckyMoney(fromChatType, fromChatId, moneyId, 15);
    }

    @Subscribe
    public void onLikeEnvelopeResponse(LuckyMoneyLikeEvent event) {
        // Answers a like request from requestEnvelopeOpen; failures are mapped to view changes and
        // success rebuilds a details event for refreshDetail.
        LogUtil.i("EnvelopeLikeDetailLinkedPresenter", "onLikeEnvelopeResponse: " + event.getResponseCode());
        // 检查当前拆信是否和event中的拆信一致
        if (transactionID != event.getTransactionID()) {
            LogUtil.i("EnvelopeLikeDetailLinkedPresenter", "this.moneyId: " + moneyId + " likeEvent.moneyId: " + event.getMoneyId());
            return;
        }
        // 重置拆信标志
        if (event.isSuccess() || LM_CHANNEL_CODE.parse(event.getResponseCode()) != LM_CHANNEL_CODE.RESULT_LIKE_DUPLICATED) {
            submitting = false;
        }

        EnvelopeLikeDetailView ui = getView();
        if (ui == null) {
            return;
        }
        // 失败
        if (!event.isSuccess()) {
            LM_CHANNEL_CODE code = LM_CHANNEL_CODE.parse(event.getResponseCode());
            LogUtil.i("EnvelopeLikeDetailLinkedPresenter", "onOpenEnvelopeResponse: " + code.getName());
            // 用界面上的 detail 补全事件信息
            LuckyMoneyDetailsEvent detail = ui.getDetailsEvent();
            event.setSenderUid(detail.getUid());
            event.setChatId(detail.getChatId());
            event.setChatType(detail.getChatType());
            event.setHeaderMd5(detail.getHeaderMd5());
            event.setDisplayName(detail.getDisplayName());
            event.setMessage(detail.getMessage());
            event.setMoneyId(detail.getMoneyId());
            switch (code) {
                case RESULT_LIKE_EXPIRED:
                case RESULT_LIKE_NOT_EXIST:
                case RESULT_LIKE_NO_MORE:
                    ui.changeFragment(6, event);
                    break;
                case RESULT_LIKE_DUPLICATED:
                    // The transaction ID returned by this grab is not stored, so the stored ID
                    // still belongs to the like request.
                    LuckyMoneyAuthManager.getInstance().grabLuckyMoney(fromChatType, fromChatId, event.getMoneyId(), 15);
                    break;
                case RESULT_LIKE_NO_PERMISSION:
                    ui.showLikeFailed();
                    MiscUtils.showToast(R.string.lucky_money_forbbiden_get);
                    break;
                case RESULT_LIKE_NO_LOGIN:
                case RESULT_LIKE_ERROR_REQUEST_PARAM:
                    ui.showLikeFailed();
                    MiscUtils.showToast(R.string.network_error);
                    break;
                case RESULT_BLACK_LIMIT:
                case KEY_WORDS_LIMIT:
                case HASH_LIMIT:
                    // For these limit codes the button and submitting flag are reset and the
                    // wallet is initialised with the stored Context.
                    resetState();
                    WalletManager.getInstance().initWallet(mContext);
                    break;
                default:
                    ui.showLikeFailed();
                    MiscUtils.showToast(R.string.lucky_money_system_error);
                    break;
            }
        }

        if (event.isSuccess()) {
            // 成功，用返回数据刷新界面
            LuckyMoneyDetailsEvent truth = new LuckyMoneyDetailsEvent();
            truth.setChatType(event.getChatType());
            truth.setChatId(event.getChatId());
            truth.setUid(event.getSenderUid());
            truth.setDisplayName(event.getDisplayName());
            truth.setSender(event.isSender());
            truth.setDisplayName(event.getDisplayName());
            truth.setMoneyId(event.getMoneyId());
            truth.setHeaderMd5(event.getHeaderMd5());
            truth.setGetterContainerMe(true);
            truth.setSendTotalMoneyNum(event.getSendTotalMoneyNum());
            truth.setSendTotalMoney(event.getSendTotalMoney());
            truth.setOpenedTotalMoneyNum(event.getOpenedTotalMoneyNum());
            truth.setOpenedTotalMoney(event.getOpenedTotalMoney());
            truth.setOverDuration(event.getOverDuration());
            truth.setStatus(event.getStatus());
            truth.setLikeStatus(event.getLikeStatus());
            truth.setDetailItems(event.getDetailItems());
            truth.setMessage(event.getMessage());
            truth.setOpenedMoney(event.getOpenedTotalMoney());
            truth.setExpireTime(event.getExpireTime());
            truth.setDetailItems(event.getDetailItems());
            truth.setRemainNum(event.getRemainNum());
            truth.setLikeActive(event.isLikeActive());
            truth.setCanLikeMore(event.isCanLikeMore());
            truth.setLikeCount(event.getLikeCount());
            truth.setExistMoreItems(event.isExistMoreItems());
            refreshDetail(truth);

        }
    }

    @Subscribe
    public void onLikeFinish(LuckyMoneyFinishEvent event) {
        EnvelopeLikeDetailView ui = getView();
        if (ui == null) {
            return;
        }
        // 检查当前拆信是否和event中的拆信一致
        if (transactionID != event.getTransactionID()) {
            return;
        }
        // 取消loading
        ui.hideLoading();
        if (event.isSuccess()) {
            // Reports the stored moneyId, which is the one last set by binding, opening or paging.
            ui.onFinishSuccess(moneyId);
        } else {
            LM_CHANNEL_CODE code = LM_CHANNEL_CODE.parse(event.getResponseCode());
            switch (code) {
                case RESULT_LIKE_NOT_EXIST:
                case RESULT_LIKE_NO_MORE:
                    ui.showToast(mContext.getString(R.string.lucky_money_action_failed));
                    break;
                case RESULT_LIKE_NO_LOGIN:
                case RESULT_LIKE_ERROR_REQUEST_PARAM:
                    ui.showToast(mContext.getString(R.string.network_error));
                    break;
                case RESULT_LIKE_SYSTEM_ERROR:
                    ui.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
                case RESULT_TRY_OPEN_NO_MORE:
                case RESULT_TRY_OPEN_EXPIRED:
                case RESULT_TRY_OPEN_NOT_EXIST:
                case RESULT_SERVER_SYSTEM_ERROR:
                    ui.showToast(mContext.getString(R.string.lucky_money_action_failed));
                    break;
                default:
                    ui.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
            }
        }
    }

    @Subscribe
    public void onLikeFinished(LuckyMoneyLikeFinishedEvent event) {
        LogUtil.w("EnvelopeLikeDetailLinkedPresenter", "onLikeFinished:: notify->" + event.getNotify());
        EnvelopeLikeDetailView ui = getView();
        if (ui == null) {
            LogUtil.w("EnvelopeLikeDetailLinkedPresenter", "onLikeFinished:: null == ui");
            return;
        }

        long chatId = event.getNotify().getChatId();
        String notifyMoneyId = event.getNotify().getMoneyId();
        if (fromChatId != chatId || !moneyId.equals(notifyMoneyId)) {
            LogUtil.w("EnvelopeLikeDetailLinkedPresenter", "onLikeFinished:: fromChatId->" + fromChatId
                    + " chatId->" + chatId
                    + " this.moneyId->" + moneyId
                    + " moneyId->" + notifyMoneyId);
            return;
        }
        ui.onLikeFinishNotified(notifyMoneyId);
    }

    @Subscribe
    public void onQueryDetailFinished(LuckyMoneyDetailsEvent event) {
        // Cleared before the view and transaction checks so that even a stale or unseen answer
        // unblocks further paging.
        queryInProgress = false;
        EnvelopeLikeDetailView ui = getView();
        if (ui == null) {
            return;
        }
        // 检查当前请求是否和event中的请求一致
        if (transactionID != event.getTransactionID()) {
            return;
        }
        // 取消loading
        ui.hideLoading();
        // Kept null on success so the log below can tell the two paths apart.
        LM_CHANNEL_CODE code = null;
        // 成功则刷新列表
        if (event.isSuccess()) {
            // refreshingDetail chooses between appending a page and replacing the list followed by
            // a full re-render.
            if (!refreshingDetail) {
                ui.appendDetails(event);
            } else {
                ui.resetDetails(event);
                renderDetail(ui, event);
            }
        } else {
            code = LM_CHANNEL_CODE.parse(event.getResponseCode());
            switch (code) {
                case RESULT_LIKE_NO_LOGIN:
                case RESULT_LIKE_ERROR_REQUEST_PARAM:
                    ui.showToast(mContext.getString(R.string.network_error));
                    break;
                case RESULT_LIKE_SYSTEM_ERROR:
                    ui.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
                default:
                    ui.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
            }
        }
        // The loading-more indicator is cleared on both success and failure.
        ui.setLoadingMore(false);
        // 更新游标
        if (event.isSuccess()) {
            // 是否还有更多
            if (!event.isExistMoreItems()) {
                // Once the server reports no more items the cursor is left as it was and
                // loadMoreDetails stops sending queries.
                noMoreItems = true;
            } else {
                // 更新游标
                updateCursor(event);
            }
        } else {
            LogUtil.i("EnvelopeLikeDetailLinkedPresenter", "onQueryAllLuckyMoneySuccess: " + ((code == null) ? "" : code.getName()));
        }
    }

    // 转发处理
    @Subscribe
    public void onRelayFinished(final LuckyMoneyRelayEvent event) {
        EnvelopeLikeDetailView ui = getView();
        if (ui == null) {
            return;
        }
        //开始转发
        if (event.isStartRelay()) {
            getView().showLoading();
            return;
        }
        getView().hideLoading();

        if (event.isSuccess()) {
            ui.onRelaySuccess(event);
            return;
        }
        ui.onRelayFailed(event);
    }
}
