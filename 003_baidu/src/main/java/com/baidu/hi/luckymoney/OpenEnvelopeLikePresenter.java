/*
 * Drives a lucky-money like details screen: it sends like, detail-query, paging and finish
 * requests through LuckyMoneyAuthManager and renders the events that come back on the bus. Each
 * request stores its returned id in transactionID, and the like, finish and detail handlers drop
 * events carrying another id. A successful like reply is copied into a LuckyMoneyDetailsEvent and
 * drawn through the same path as a detail reply. Paging state is seeded in bindView from the
 * view's current details event and advanced by updateDetailCursor. init must run before a handler
 * that reads mContext, and the request methods call the view directly, so a view must be bound.
 */
package com.baidu.hi.luckymoney;

import android.content.Context;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsItem;
import com.baidu.hi.luckymoney.logic.LuckyMoneyFinishEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLikeEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLikeFinishedEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyRelayEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyAuthManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.voice.utils.CallTimer;
import com.baidu.hi.wallet.WalletManager;
import com.squareup.otto.Subscribe;

/**
 * @function:  点赞逻辑处理
 */
public class OpenEnvelopeLikePresenter extends BasePresenter<LuckyMoneyLikeDetailView> implements LuckyMoneyViewBinder {

    /**
     * Id of the latest request sent. A newer request overwrites it, so late replies to older
     * requests fail the id checks and are ignored.
     */
    private int transactionID;
    Context mContext;
    /**
     * Set by sendLikeRequest; while true, sendLikeRequest, queryMoneyDetail and
     * requestOpenEnvelope return without sending, and handleDetailResponse takes the like-update
     * branch.
     */
    private boolean likeRequesting = false;
    /**
     * False while a like request runs; set true by resetLikeState and handleLikeDetailUpdate, and
     * read through isDataLoaded.
     */
    private boolean dataLoaded = false;

    /**
     * When true, the next handleLikeDetailUpdate hides the like button whatever the event says,
     * then clears this flag.
     */
    private boolean likeMode = false;
    /**
     * Selects handleDetailResponse for the next matching details reply; onQueryDetailFinished
     * clears it after that one use.
     */
    private boolean openFlow = false;
    /**
     * In handleAllDetailResponse, true replaces the list and redraws the header and countdown;
     * false only passes the rows to updateDetails. loadNextDetailPage sets it false.
     */
    private boolean detailMode = false;
    private int fromChatType;
    private long fromChatId;
    private String moneyId = "";
    /**
     * lastDetailTime and lastDetailUid form the paging cursor passed to queryMoreDetails: the last
     * row's item id and uid, or server time and 0 when no row is known.
     */
    private long lastDetailTime;
    private long lastDetailUid;
    /**
     * Starts true in bindView, so loadNextDetailPage does nothing until a successful details reply
     * reports more items.
     */
    private boolean noMoreDetails = false;
    /**
     * Blocks overlapping page requests; cleared at the top of onQueryDetailFinished for any
     * details event, before the view and id checks.
     */
    private boolean detailQuerying = false;
    /**
     * Stops a second certification dialog from opening while this is set; showCertificationDialog
     * sets it after showing the dialog.
     */
    boolean certificationShowing = false;

    /**
     * Started when a details event still has more than a second before expiry at status 2, and
     * cancelled in unbindView.
     */
    CallTimer countdownTimer;

    public OpenEnvelopeLikePresenter() {
        // The timer is built with a callback object that holds this presenter.
        countdownTimer = new CallTimer(new LuckyMoneyLikeDetailPresenter$1(this));
    }

    /**
     * Puts the open button back after a like failure that leads to the certification dialog. With
     * no view it returns before clearing the flags, so likeRequesting is left as it was.
     */
    private void resetLikeState() {
        LuckyMoneyLikeDetailView view = getView();
        if (view == null) {
            return;
        }
        view.stopOpenAnimation();
        view.resetOpenState();
        dataLoaded = true;
        likeRequesting = false;

    }

    /**
     * Handles a details reply in the open flow. On success it either switches fragment or, while a
     * like is pending, redraws the like state; failures map response codes to toasts.
     */
    private void handleDetailResponse(final LuckyMoneyLikeDetailView view, LuckyMoneyDetailsEvent event) {
        view.hideLoading();
        if (event.isSuccess()) {
            // With no like pending the screen moves to fragment 8 with the event; otherwise the
            // reply refreshes the current page as a like result.
            if (!likeRequesting) {
                view.changeFragment(8, event);
                return;
            } else {
                handleLikeDetailUpdate(event);
            }
        } else {
            final int code = event.getResponseCode();
            final LM_CHANNEL_CODE resCode = LM_CHANNEL_CODE.parse(code);
            LogUtil.i("OpenEnvelopeLikePresenter", "onQueryLuckyMoneyDetailResponse: " + resCode.getName());
            // Parser codes get a network toast, the two system-error codes show nothing, and any
            // other code gets the system-error toast.
            switch (resCode) {
                case RESULT_PARSER_EMPTY:
                case ERROR_PARSER_UNKNOWN:
                    view.showToast(mContext.getString(R.string.network_error));
                    break;
                case RESULT_LUCKYMONEY_SYSTEM_ERROR:
                case RESULT_SYSTEM_ERROR:
                    break;
                default:
                    view.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
            }
        }
    }

    /**
     * The dialog strings come from HiApplication.context rather than mContext.
     * CertificationListener receives this presenter and the spNo and serviceType from the failed
     * like reply.
     */
    private void showCertificationDialog(String spNo, String serviceType) {
        LogUtil.I("OpenEnvelopeLikePresenter", "RNAUTH::createCertificationDialog:: spNo->" + spNo
                + " serviceType->" + serviceType);
        if (certificationShowing) {
            //认证弹窗已经展示
            return;
        }
        String counselText = HiApplication.context.getResources().getString(R.string.cancel);
        String confirmText = HiApplication.context.getResources().getString(R.string.verify_immediately);
        DialogManager.getInstance().showConfirmDialog(
                HiApplication.context.getResources().getString(R.string.certification_title), HiApplication.context
                        .getResources().getString(R.string.force_certification),
                counselText, confirmText, new CertificationListener(this, spNo, serviceType), false);
        certificationShowing = true;
    }

    /**
     * Handles a details reply outside the open flow, including paging replies. resCode stays null
     * on success, which is why the failure log checks it.
     */
    private void handleAllDetailResponse(LuckyMoneyLikeDetailView view, LuckyMoneyDetailsEvent event) {
        LM_CHANNEL_CODE resCode = null;
        if (event.isSuccess()) {
            // A paging reply (detailMode false) passes its rows to updateDetails; a full query
            // clears the adapter first, then redraws the header and countdown.
            if (!detailMode) {
                view.updateDetails(event);
            } else {
                view.clearAdapter();
                view.setDetailsEvent(event);
                view.updateDetails(event);
                updateDetailView(view, event);
            }
        } else {
            final int code = event.getResponseCode();
            resCode = LM_CHANNEL_CODE.parse(code);
            switch (resCode) {
                case RESULT_PARSER_EMPTY:
                case ERROR_PARSER_UNKNOWN:
                    view.showToast(mContext.getString(R.string.network_error));
                    break;
                case ERROR_SYSTEM:
                    view.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
                default:
                    view.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
            }
        }
        // The list's loading state ends on success and failure alike; only a success can change
        // the paging state.
        view.onLoadComplete();
        if (event.isSuccess()) {
            // A success without more items sets noMoreDetails so loading more stops; with more
            // items the cursor moves to the last row, e.g. the 15th row of a full page.
            if (!event.isExistMoreItems()) {
                noMoreDetails = true;
            } else {
                noMoreDetails = false;
                updateDetailCursor(event);
            }
        } else {
            LogUtil.i("OpenEnvelopeLikePresenter", "onQueryAllLuckyMoneySuccess: " + (null == resCode ? "" : resCode.getName()));
        }
    }

    /**
     * Draws the header and countdown for a full details reply. The like button is hidden when
     * status is 3, the like count is above 1, or no money remains.
     */
    private void updateDetailView(LuckyMoneyLikeDetailView view, LuckyMoneyDetailsEvent event) {
        if (event.getStatus() == 3 || event.getLikeCount() > 1 || event.getRemainNum() < 1) {
            view.hideLikeButton();
        }
        // 发送者与领取者展示不同的描述
        if (event.isSender()) {
            boolean sendFinish = false;
            if (event.getStatus() == 3) {
                sendFinish = true;
            }
            view.showDetailsWithHint(event, buildDescription(event), sendFinish);
        } else {
            view.showExpiredDetails(event, buildDescription(event));

        }
        // Example: expireTime 5000 ms after server time at status 2 gives 5000 > 1000, so the view
        // receives 5000 and the timer starts. An expiry already passed yields 0 and no timer.
        long countdownMillis = getCountdownMillis(event);
        if (countdownMillis > 1000L && event.getStatus() == 2) {
            view.setCountdownMillis(countdownMillis);
            countdownTimer.start(1000L);
        }
    }

    /**
     * Counts against server time, not the device clock, and never returns a negative value: an
     * expiry at or before now gives 0.
     */
    private long getCountdownMillis(LuckyMoneyDetailsEvent event) {
        long countdownMillis = 0;
        long now = ServerTimeManager.getInstance().getServerTime();
        if (event.getExpireTime() > now) {
            countdownMillis = event.getExpireTime() - now;
        }
        return countdownMillis;
    }

    /**
     * Picks a format string from the sender flag, status and likeStatus. Combinations not listed,
     * such as a receiver at status 4, return the empty string.
     */
    private String buildDescription(LuckyMoneyDetailsEvent event) {
        String bottomHint = "";
        if (event.isSender()) { //获取到的是发出的点赞
            if (event.getStatus() == 2) {
                bottomHint = String.format(mContext.getString(R.string.like_sender_ongoing_desc), event.getOpenedTotalMoneyNum(), event.getSendTotalMoneyNum(), event.getSendTotalMoney());
            } else if (event.getStatus() == 3) {
                if (event.getLikeStatus() == 5) { //手动结束
                    DateUtil.formatDuration(event.getOverDuration());
                    // The opened count is derived: 10 sent with 3 remaining formats as 7 of 10.
                    bottomHint = String.format(mContext.getString(R.string.like_sender_manually_finished_desc), event.getSendTotalMoneyNum() - event.getRemainNum(), event.getSendTotalMoneyNum(), event.getOpenedTotalMoney(),
                            event.getSendTotalMoney(), DateUtil.formatDuration(event.getOverDuration()));
                } else {
                    DateUtil.formatDuration(event.getOverDuration());
                    bottomHint = String.format(mContext.getString(R.string.like_sender_over_desc), event.getSendTotalMoneyNum()
                            , event.getSendTotalMoney(), DateUtil.formatDuration(event.getOverDuration()));
                }
            } else if (event.getStatus() == 4) {
                bottomHint = String.format(mContext.getString(R.string.like_sender_expired_desc), event.getOpenedTotalMoneyNum(), event.getSendTotalMoneyNum(), event.getSendTotalMoney());
            }
        } else { //获取到的是收到的红包
            if (event.getStatus() == 2) {
                bottomHint = String.format(mContext.getString(R.string.like_getter_ongoing_desc), event.getOpenedTotalMoneyNum(), event.getSendTotalMoneyNum());
            } else if (event.getStatus() == 3) {
                if (event.getLikeStatus() == 5) { //手动结束
                    bottomHint = String.format(mContext.getString(R.string.like_getter_manually_finished_desc), event.getSendTotalMoneyNum() - event.getRemainNum(), event.getSendTotalMoneyNum(),
                            DateUtil.formatDuration(event.getOverDuration()));
                } else {
                    bottomHint = String.format(mContext.getString(R.string.like_getter_over_desc), event.getSendTotalMoneyNum(),
                            DateUtil.formatDuration(event.getOverDuration()));
                }
            }
        }
        return bottomHint;
    }

    /**
     * Redraws the screen from a like result or a details reply that arrived while a like was
     * pending. The adapter is cleared before the new event is set so the list is replaced, not
     * appended.
     */
    private void handleLikeDetailUpdate(LuckyMoneyDetailsEvent event) {
        final LuckyMoneyLikeDetailView view = getView();
        if (view == null) {
            return;
        }
        updateDetailCursor(event);
        view.stopOpenAnimation();
        view.onOpenSuccessAnimation();
        view.clearAdapter();
        view.setDetailsEvent(event);
        view.updateDetails(event);

        // likeMode forces the button off even when the counts would allow another like; the flag
        // is then cleared so it applies once.
        if (likeMode || event.getLikeCount() > 1 || event.getRemainNum() < 1) {
            view.resetOpenState();
            view.hideLikeButton();
            setLikeMode(false);
        }
        if (event.isSender()) {
            boolean sendFinish = false;
            if (event.getStatus() == 3) {
                sendFinish = true;
            }
            view.showDetailsWithHint(event, buildDescription(event), sendFinish);
        } else {
            view.showExpiredDetails(event, buildDescription(event));
        }
        // The same countdown rule as updateDetailView: more than 1000 ms left at status 2 starts
        // the timer.
        long countdownMillis = getCountdownMillis(event);
        if (countdownMillis > 1000L && event.getStatus() == 2) {
            view.setCountdownMillis(countdownMillis);
            countdownTimer.start(1000L);
        }
        // Clearing the flags last re-enables like and query requests only after the view shows the
        // new state.
        dataLoaded = true;
        likeRequesting = false;

    }

    /**
     * Example: three rows whose last has item id 42 and uid 7 set the cursor to (42, 7). An empty
     * array resets it to server time and uid 0, while moneyId is taken from the event either way.
     */
    private void updateDetailCursor(LuckyMoneyDetailsEvent event) {
        LuckyMoneyDetailsItem[] detailItems = event.getDetailItems();
        if (detailItems.length > 0) {
            LuckyMoneyDetailsItem lastDetail = detailItems[detailItems.length - 1];
            moneyId = event.getMoneyId();
            lastDetailTime = lastDetail.getItemId();
            lastDetailUid = lastDetail.getUid();
        } else {
            moneyId = event.getMoneyId();
            lastDetailTime = ServerTimeManager.getInstance().getServerTime();
            lastDetailUid = 0;
        }
    }

    /**
     * The like details screen is attached and detached through bindView and unbindView, which read
     * the envelope the screen shows.
     */
    @Override
    public void attachView(BaseView view) {
        bindView(view);
    }

    @Override
    public void detachView(BaseView view) {
        unbindView(view);
    }

    /**
     * Leaving the screen is never held back; replies that come later are dropped, since the view
     * is gone.
     */
    public boolean handleBackPressed() {
        return true;
    }

    public boolean supportsLike() {
        return true;
    }

    /**
     * Skipped while a like is pending. It calls the view without a null check, then stores the
     * finishLike id so onLikeFinish accepts only the matching reply.
     */
    public void queryMoneyDetail() {
        if (likeRequesting) {
            return;
        }
        final LuckyMoneyLikeDetailView view = getView();
        view.showLoading();
        transactionID = LuckyMoneyAuthManager.getInstance().finishLike(moneyId);
    }

    /**
     * detailMode is set false so the reply is appended, not treated as a full reload. Each request
     * asks for 15 rows from the stored cursor.
     */
    public void loadNextDetailPage() {
        if (detailQuerying || noMoreDetails) {
            return;
        }
        setDetailMode(false);
        transactionID = LuckyMoneyAuthManager.getInstance().queryMoreDetails(fromChatType, fromChatId, moneyId, lastDetailTime, lastDetailUid, 15);
        // Set after the request is sent; onQueryDetailFinished clears it when any details event
        // arrives.
        detailQuerying = true;
        LuckyMoneyLikeDetailView view = getView();
        if (view != null) {
            view.onLoadStart();
        }
    }

    /**
     * The user scrolled to the end of the list of likes.
     */
    @Override
    public void loadMore() {
        loadNextDetailPage();
    }

    public void notifyRefreshStart() {
        LuckyMoneyLikeDetailView view = getView();
        if (view != null) {
            view.onLoadStart();
        }
    }

    public void notifyRefreshEnd() {
        LuckyMoneyLikeDetailView view = getView();
        if (view != null) {
            view.onLoadComplete();
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public void bindView(BaseView baseView) {
        // The view's current details event supplies the chat and money ids. The cursor starts at
        // server time with uid 0, and paging stays off until a reply reports more items.
        super.bindView(baseView);
        LuckyMoneyLikeDetailView view = (LuckyMoneyLikeDetailView) baseView;
        fromChatType = view.getDetailsEvent().getFromChatType();
        fromChatId = view.getDetailsEvent().getFromChatId();
        moneyId = view.getDetailsEvent().getMoneyId();
        lastDetailTime = ServerTimeManager.getInstance().getServerTime();
        lastDetailUid = 0;
        noMoreDetails = true;
        detailQuerying = false;
    }

    /**
     * Ignored while a like is pending. The request goes out first, then chatType, chatId and
     * moneyId are stored, so onLikeFinished and later queries use this envelope.
     */
    public void sendLikeRequest(String baiduId, String moneyId, int chatType, long chatId, String like) {
        LogUtil.i("OpenEnvelopeLikePresenter", "baiduId: " + baiduId + " moneyId: " + moneyId);
        if (likeRequesting) {
            return;
        }
        transactionID = LuckyMoneyAuthManager.getInstance().likeLuckyMoney(baiduId, moneyId, chatType, chatId, like);
        fromChatType = chatType;
        fromChatId = chatId;
        this.moneyId = moneyId;
        likeRequesting = true;
        dataLoaded = false;
        // getView is not null-checked, so a view must be bound before calling this.
        getView().startOpenAnimation();
    }

    @Override
    public void unbindView(BaseView view) {
        super.unbindView(view);
        // Cancelling here keeps the countdown from running after the screen is detached.
        countdownTimer.cancel();
    }

    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    public void setLikeMode(boolean likeMode) {
        this.likeMode = likeMode;
    }

    public void setOpenFlow(boolean openFlow) {
        this.openFlow = openFlow;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Uses the chat type and id stored by bindView or the last like request. The moneyId argument
     * is sent with the query but not stored in the field.
     */
    public void requestOpenEnvelope(String moneyId) {
        if (likeRequesting) {
            return;
        }
        final LuckyMoneyLikeDetailView view = getView();
        view.showLoading();
        transactionID = LuckyMoneyAuthManager.getInstance().queryDetails(fromChatType, fromChatId, moneyId, 15);
    }

    @Subscribe
    public void onLikeEnvelopeResponse(final LuckyMoneyLikeEvent event) {
        final int code = event.getResponseCode();

        LogUtil.i("OpenEnvelopeLikePresenter", "onLikeEnvelopeResponse: " + code);
        // A reply to a superseded request is logged and dropped before any state changes.
        if (transactionID != event.getTransactionID()) {
            LogUtil.i("OpenEnvelopeLikePresenter", "this.moneyId: " + moneyId + " event.moneyId: " + event.getMoneyId());
            return;
        }
        // likeRequesting stays true only for a failed RESULT_LIKE_DUPLICATED reply, so new like
        // and query calls stay blocked. Any success or other failure clears it.
        if (event.isSuccess()
                || LM_CHANNEL_CODE.parse(code) != LM_CHANNEL_CODE.RESULT_LIKE_DUPLICATED) {
            likeRequesting = false;
        }
        final LuckyMoneyLikeDetailView view = getView();
        if (view == null) {
            return;
        }
        //点赞成功时将点赞事件转为详情事件并更新页面
        if (!event.isSuccess()) {

            final LM_CHANNEL_CODE resCode = LM_CHANNEL_CODE.parse(code);
            LogUtil.i("OpenEnvelopeLikePresenter", "onOpenEnvelopeResponse: " + resCode.getName());
            // The failed reply takes sender, chat, header, name, message and money id from the
            // view's current details event before fragment 6 receives it.
            LuckyMoneyDetailsEvent tryEvent = view.getDetailsEvent();
            event.setSenderUid(tryEvent.getUid());
            event.setChatType(tryEvent.getFromChatType());
            event.setChatId(tryEvent.getFromChatId());
            event.setHeaderMd5(tryEvent.getHeaderMd5());
            event.setDisplayName(tryEvent.getDisplayName());
            event.setMessage(tryEvent.getMessage());
            event.setMoneyId(tryEvent.getMoneyId());
            event.setMessage(tryEvent.getMessage());
            switch (resCode) {
                case ERROR_TIME_EXPIRED:
                case ERROR_GET_FINISH:
                case ERROR_RETURN_FINISH:
                    //该包附已超时或者已经被领完,直接显示状态
                    view.changeFragment(6, event);
                    break;
                // These codes reset the button, initialise the wallet with mContext, then open the
                // certification dialog with the reply's spNo and serviceType.
                case ERROR_NOTIFICATION_CLOSED:
                case RESULT_NO_BAIDUID:
                case ERROR_CHANCE_RUN_OUT:
                    resetLikeState();
                    WalletManager.getInstance().initWallet(mContext);
                    showCertificationDialog(event.getSpNo(), event.getServiceType());
                    break;
                // The new query id is stored in transactionID, so its LuckyMoneyDetailsEvent
                // matches and is handled.
                case ERROR_TIMEOUT:
                    transactionID = LuckyMoneyAuthManager.getInstance().queryDetails(fromChatType, fromChatId, event.getMoneyId(), 15);
                    break;
                case ERROR_FORBIDDEN:
                    view.resetOpenState();
                    MiscUtils.showToast(R.string.lucky_money_forbbiden_get);
                    break;
                case RESULT_PARSER_EMPTY:
                case ERROR_PARSER_UNKNOWN:
                    view.resetOpenState();
                    MiscUtils.showToast(R.string.network_error);
                    break;
                default:
                    view.resetOpenState();
                    MiscUtils.showToast(R.string.lucky_money_system_error);
                    break;
            }
        }
        // The like reply is copied field by field into a new details event marked as including the
        // current user, then drawn by handleLikeDetailUpdate.
        if (event.isSuccess()) {
            LuckyMoneyDetailsEvent detailsEvent = new LuckyMoneyDetailsEvent();
            detailsEvent.setChatType(event.getChatType());
            detailsEvent.setChatId(event.getChatId());
            detailsEvent.setUid(event.getSenderUid());
            detailsEvent.setDisplayName(event.getDisplayName());
            detailsEvent.setSender(event.isSender());
            detailsEvent.setDisplayName(event.getDisplayName());
            detailsEvent.setMoneyId(event.getMoneyId());
            detailsEvent.setHeaderMd5(event.getHeaderMd5());
            detailsEvent.setGetterContainerMe(true);
            detailsEvent.setSendTotalMoneyNum(event.getSendTotalMoneyNum());
            detailsEvent.setSendTotalMoney(event.getSendTotalMoney());
            detailsEvent.setOpenedTotalMoneyNum(event.getOpenedTotalMoneyNum());
            detailsEvent.setOpenedTotalMoney(event.getOpenedTotalMoney());
            detailsEvent.setOverDuration(event.getOverDuration());
            detailsEvent.setStatus(event.getStatus());
            detailsEvent.setLikeStatus(event.getLikeStatus());
            detailsEvent.setDetailItems(event.getDetailItems());
            detailsEvent.setMessage(event.getMessage());
            detailsEvent.setOpenedMoney(event.getOpenedTotalMoney());
            detailsEvent.setExpireTime(event.getExpireTime());
            detailsEvent.setDetailItems(event.getDetailItems());
            detailsEvent.setLikeActive(event.isLikeActive());
            detailsEvent.setCanLikeMore(event.isCanLikeMore());
            detailsEvent.setLikeCount(event.getLikeCount());
            detailsEvent.setExistMoreItems(event.isExistMoreItems());
            detailsEvent.setRemainNum(event.getRemainNum());
            handleLikeDetailUpdate(detailsEvent);
        }
    }

    /**
     * Handles the reply to queryMoneyDetail. The view is checked before the id, so nothing happens
     * without a bound view.
     */
    @Subscribe
    public void onLikeFinish(final LuckyMoneyFinishEvent event) {
        final LuckyMoneyLikeDetailView view = getView();
        if (view == null) {
            return;
        }
        if (transactionID != event.getTransactionID()) {
            return;
        }
        view.hideLoading();
        if (event.isSuccess()) {
            // Success passes the stored moneyId, not an id from the event.
            view.onActionSuccess(moneyId);
        } else {
            final int code = event.getResponseCode();
            final LM_CHANNEL_CODE resCode = LM_CHANNEL_CODE.parse(code);
            switch (resCode) {
                case ERROR_GET_FINISH:
                case ERROR_RETURN_FINISH:
                    view.showToast(mContext.getString(R.string.lucky_money_action_failed));
                    break;
                case RESULT_PARSER_EMPTY:
                case ERROR_PARSER_UNKNOWN:
                    view.showToast(mContext.getString(R.string.network_error));
                    break;
                case ERROR_SYSTEM:
                    view.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
                case ERROR_NO_OPEN_AUTH:
                case RESULT_AUTH_E:
                case ERROR_SIGN_FINISH:
                case ERROR_SIGN_FAIL:
                    view.showToast(mContext.getString(R.string.lucky_money_action_failed));
                    break;
                default:
                    view.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
            }
        }
    }

    /**
     * Not matched by transaction id: any notification with the same chat id and money id as the
     * stored ones refreshes the like state. The locals shadow the fields of the same names.
     */
    @Subscribe
    public void onLikeFinished(final LuckyMoneyLikeFinishedEvent event) {
        LogUtil.w("OpenEnvelopeLikePresenter", "onLikeFinished:: notify->" + event.getNotify());
        final LuckyMoneyLikeDetailView view = getView();
        if (view == null) {
            LogUtil.w("OpenEnvelopeLikePresenter", "onLikeFinished:: null == ui");
            return;
        }
        final long fromChatId = event.getNotify().getChatId();
        final String moneyId = event.getNotify().getMoneyId();
        if (this.fromChatId == fromChatId && this.moneyId.equals(moneyId)) {
            view.refreshLikeState(moneyId);
        } else {
            LogUtil.w("OpenEnvelopeLikePresenter", "onLikeFinished:: fromChatId->" + this.fromChatId + " chatId->" + fromChatId
                    + " this.moneyId->" + this.moneyId + " moneyId->" + moneyId);
        }
    }

    /**
     * Routes a matching details reply: the open flow uses handleDetailResponse once, and any other
     * reply goes to handleAllDetailResponse.
     */
    @Subscribe
    public void onQueryDetailFinished(LuckyMoneyDetailsEvent event) {
        detailQuerying = false;
        LuckyMoneyLikeDetailView view = getView();
        if (view == null) {
            return;
        }
        if (transactionID != event.getTransactionID()) {
            return;
        }
        view.hideLoading();
        if (openFlow) {
            handleDetailResponse(view, event);
            setOpenFlow(false);
        } else {
            handleAllDetailResponse(view, event);
        }
    }

    /**
     * No id check here, so every relay event shows or hides loading while a view is bound. A start
     * event only shows loading; the end event reports success or failure to the view.
     */
    @Subscribe
    public void onRelayFinished(LuckyMoneyRelayEvent event) {
        LuckyMoneyLikeDetailView view = getView();
        if (view == null) {
            return;
        }
        if (event.isStartRelay()) {

            getView().showLoading();
        } else {
            getView().hideLoading();
            if (event.isSuccess()) {
                view.onLikeShared(event);
            } else {
                view.onLikeShareFailed(event);
            }
        }
    }
}
