/*
 * Drives the sent-envelope history screen, paging through 15-item pages of SENT envelopes for the
 * chosen year. loadData and loadMore send requests through LuckyMoneyAuthManager, and the Otto
 * subscribers update the attached view from AllLuckyMoneySendedEvent replies and from details
 * replies. currentPage, noMoreData and loadingMore carry the paging state between the request and
 * reply paths, and setYear or unbindView start it over. Details opened from here are tagged with
 * open-from code 3 and the chat given to setFromChat.
 */
package com.baidu.hi.luckymoney;

import android.content.Context;

import com.baidu.hi.R;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LM_QUERY_LIST_TYPE;
import com.baidu.hi.luckymoney.logic.AllLuckyMoneySendedEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyAuthManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.utils.LogUtil;
import com.squareup.otto.Subscribe;

public class AllSendedPresenter extends BasePresenter<AllSendedView> implements
        LuckyMoneyViewBinder {
    private int year;
    private Context mContext;
    /**
     * Next one-based page to fetch; it moves forward only after a successful reply that leaves
     * sent envelopes still to load.
     */
    private int currentPage = 1;
    /**
     * Set once the reply count shows every sent envelope has been loaded; only setYear and
     * unbindView clear it.
     */
    private boolean noMoreData = false;
    private boolean loadingMore = false;
    private final boolean enabled = false;
    private int fromChatType;
    private long fromChatId;

    /**
     * Skipped while a request is pending or after the last page, so repeated scroll callbacks
     * cannot ask for the same page twice.
     */
    public void loadMore() {
        if (!loadingMore && !noMoreData) {
            LuckyMoneyAuthManager.getInstance().queryList(LM_QUERY_LIST_TYPE.SENT, currentPage, 15, year);
            loadingMore = true;
            AllSendedView view = getView();
            if (view != null) {
                view.showLoadingMore(true);
            }
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void bindView(BaseView view) {
        initView((AllSendedView) view);
    }

    /**
     * Called from unbindView: detaches the view and puts paging back to page 1 with nothing
     * pending.
     */
    public void onResume(AllSendedView view) {
        super.detachView(view);
        currentPage = 1;
        noMoreData = false;
        loadingMore = false;
    }

    @Override
    public void unbindView(BaseView view) {
        onResume((AllSendedView) view);
    }

    public void initView(AllSendedView view) {
        super.attachView(view);
    }

    /**
     * setYear sends nothing itself; the next loadData fetches page 1 of the new year.
     */
    public void setYear(int year) {
        this.year = year;
        currentPage = 1;
        noMoreData = false;
        loadingMore = false;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Expects an attached view; the details reply arrives in onQueryLuckyMoneyDetailResponse.
     */
    public void openLuckyMoney(String moneyId) {
        AllSendedView view = getView();
        view.showLoading();
        LuckyMoneyAuthManager.getInstance().queryDetails(moneyId);
    }

    /**
     * Unlike loadMore, this sends whatever loadingMore and noMoreData hold and shows the
     * full-screen loader.
     */
    public void loadData() {
        LuckyMoneyAuthManager.getInstance().queryList(LM_QUERY_LIST_TYPE.SENT, currentPage, 15, year);
        loadingMore = true;
        AllSendedView view = getView();
        if (view != null) {
            view.showLoading();
        }
    }

    @Subscribe
    public void onQueryAllLuckyMoneySuccess(final AllLuckyMoneySendedEvent sendedEvent) {
        // This is cleared even when the view is gone, so paging is not left waiting on a reply
        // that was already handled.
        loadingMore = false;
        AllSendedView view = getView();
        if (view == null) {
            return;
        }

        LM_CHANNEL_CODE errorCode = null;
        if (sendedEvent.isSuccess()) {
            view.showSendedList(sendedEvent);
        } else {
            errorCode = LM_CHANNEL_CODE.parse(sendedEvent.getResponseCode());
            switch (errorCode) {
                case RESULT_REQUEST_ERROR:
                case RESULT_NETWORK_ERROR:
                    view.showToast(mContext.getString(R.string.network_error));
                    break;
                case RESULT_JSON_ERROR:
                case RESULT_CALL_SYSTEM_ERROR:
                case RESULT_PAY_SERVER_ERROR:
                case RESULT_SERVER_RETURN_NULL:
                default:
                    view.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
            }
        }
        // Hides whichever loader the request showed: the full-screen one for page 1, the footer
        // for later pages.
        if (currentPage == 1) {
            view.hideLoading();
        } else {
            view.showLoadingMore(false);
        }

        // The count loaded so far is 15 per earlier page plus this page's items. Page 3 returning
        // 4 items with 34 sent in total gives 30 + 4 = 34, which ends paging. Page 3 returning 15
        // items of 50 gives 45 and moves to page 4.
        if (sendedEvent.isSuccess()) {
            if ((currentPage - 1) * 15 + sendedEvent.getSendedLuckyMoneyItems().size() >= sendedEvent
                    .getAllSendedNum()) {
                noMoreData = true;
            } else {
                ++currentPage;
            }
        } else {
            LogUtil.i("AllSendedPresenter",
                    "onQueryAllLuckyMoneySuccess: " + (errorCode != null ? errorCode.getName() : ""));
        }
    }

    @Subscribe
    public void onQueryLuckyMoneyDetailResponse(final LuckyMoneyDetailsEvent detailsEvent) {
        AllSendedView view = getView();
        if (view != null) {
            view.hideLoading();
            if (detailsEvent.isSuccess()) {
                // Open-from code 3 marks details reached from the sent list; the chat stored by
                // setFromChat goes with it.
                detailsEvent.setOpenFrom(3);
                detailsEvent.setFromChatType(fromChatType);
                detailsEvent.setFromChatId(fromChatId);
                view.showDetails(detailsEvent);
            } else {
                LM_CHANNEL_CODE errorCode = LM_CHANNEL_CODE.parse(detailsEvent.getResponseCode());
                LogUtil.i("AllSendedPresenter", "onQueryLuckyMoneyDetailResponse: " + errorCode.getName());
                switch (errorCode) {
                    case RESULT_REQUEST_ERROR:
                    case RESULT_NETWORK_ERROR:
                        view.showToast(mContext.getString(R.string.network_error));
                        break;
                    case RESULT_CALL_SYSTEM_ERROR:
                    case RESULT_PAY_SERVER_ERROR:
                        // no message for these codes
                        break;
                    case RESULT_SERVER_RETURN_NULL:
                    default:
                        view.showToast(mContext.getString(R.string.lucky_money_system_error));
                        break;
                }
            }
        }
    }

    /**
     * The stored values are attached to every successful details reply but not to list queries.
     */
    void setFromChat(int chatType, long id) {
        fromChatType = chatType;
        fromChatId = id;
    }
}
