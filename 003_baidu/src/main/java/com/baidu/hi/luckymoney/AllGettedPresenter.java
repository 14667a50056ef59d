/*
 * Drives the received-envelope history screen for one chosen year. loadData and loadMore ask
 * LuckyMoneyAuthManager for 15-item pages of received envelopes, and the Otto subscriber methods
 * take the replies, update the attached view and advance the page counter. currentPage, noMoreData
 * and loadingMore hold the paging state shared by the request and reply paths, and setYear and
 * unbindView reset it to page 1. Tapping an item goes through openLuckyMoney, and the details
 * reply is tagged with open-from code 2 and the chat set in setFromChat before the view shows it.
 */
package com.baidu.hi.luckymoney;

import android.content.Context;

import com.baidu.hi.R;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LM_QUERY_LIST_TYPE;
import com.baidu.hi.luckymoney.logic.AllLuckyMoneyGettedEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyAuthManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.utils.LogUtil;
import com.squareup.otto.Subscribe;

public class AllGettedPresenter extends BasePresenter<AllGettedView> implements LuckyMoneyViewBinder {
    private int year;
    private Context mContext;
    /**
     * One-based number of the next page to request; it moves forward only after a successful reply
     * that leaves items still to fetch.
     */
    private int currentPage = 1;
    private boolean noMoreData = false;
    private boolean loadingMore = false;
    private final boolean enabled = false;
    private int fromChatType;
    private long fromChatId;

    /**
     * The guard lets repeated scroll callbacks send one request at a time and none after the last
     * page; only the list reply clears loadingMore again.
     */
    public void loadMore() {
        if (!loadingMore && !noMoreData) {
            LuckyMoneyAuthManager.getInstance().queryList(LM_QUERY_LIST_TYPE.RECEIVED, currentPage, 15, year);
            loadingMore = true;
            AllGettedView view = getView();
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
        initView((AllGettedView)view);
    }

    /**
     * Called from unbindView: detaches the view and resets paging, so the next bind starts again
     * from page 1 with no request counted as pending.
     */
    public void onResume(AllGettedView view) {
        super.detachView(view);
        currentPage = 1;
        noMoreData = false;
        loadingMore = false;
    }

    @Override
    public void unbindView(BaseView view) {
        onResume((AllGettedView)view);
    }

    public void initView(AllGettedView view) {
        super.attachView(view);
    }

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
     * Expects an attached view, because getView is used here without a null check; the reply
     * arrives in onQueryLuckyMoneyDetailResponse.
     */
    public void openLuckyMoney(String moneyId) {
        AllGettedView view = getView();
        view.showLoading();
        LuckyMoneyAuthManager.getInstance().queryDetails(moneyId);
    }

    /**
     * Sends the current page without the loadMore guards and shows the full-screen loader instead
     * of the footer.
     */
    public void loadData() {
        LuckyMoneyAuthManager.getInstance().queryList(LM_QUERY_LIST_TYPE.RECEIVED, currentPage, 15, year);
        loadingMore = true;
        AllGettedView view = getView();
        if (view != null) {
            view.showLoading();
        }
    }

    @Subscribe
    public void onQueryAllLuckyMoneySuccess(final AllLuckyMoneyGettedEvent gettedEvent) {
        // This is cleared before the view check, so a reply that arrives after the view is gone
        // still lets the next loadMore run.
        loadingMore = false;
        AllGettedView view = getView();
        if (view == null) {
            return;
        }

        LM_CHANNEL_CODE errorCode = null;
        if (gettedEvent.isSuccess()) {
            view.showAllGetted(gettedEvent);
        } else {
            errorCode = LM_CHANNEL_CODE.parse(gettedEvent.getResponseCode());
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

        // Page 1 was requested with the full-screen loader and later pages with the load-more
        // footer, so each reply hides the matching one.
        if (currentPage == 1) {
            view.hideLoading();
        } else {
            view.showLoadingMore(false);
        }

        // The items seen so far are the full pages before this one plus this page's items. Page 2
        // with 7 items and a total of 22 gives 15 + 7 = 22, so noMoreData is set. Page 2 with 15
        // items out of 40 gives 30, so the counter moves to 3.
        if (gettedEvent.isSuccess()) {
            if ((currentPage - 1) * 15 + gettedEvent.getOpenedLuckyMoneyItems().size() >= gettedEvent
                    .getAllGettedMoneyNum()) {
                noMoreData = true;
            } else {
                ++currentPage;
            }
        } else {
            LogUtil.i("AllGettedPresenter", "onQueryAllLuckyMoneySuccess: " + errorCode.getName());
        }
    }

    @Subscribe
    public void onQueryLuckyMoneyDetailResponse(final LuckyMoneyDetailsEvent detailsEvent) {
        AllGettedView view = getView();
        if (view != null) {
            view.hideLoading();
            if (detailsEvent.isSuccess()) {
                // Open-from code 2 marks details reached from the received list; the sent list
                // uses 3.
                detailsEvent.setOpenFrom(2);
                detailsEvent.setFromChatType(fromChatType);
                detailsEvent.setFromChatId(fromChatId);
                view.showDetails(detailsEvent);
            } else {
                LM_CHANNEL_CODE errorCode = LM_CHANNEL_CODE.parse(detailsEvent.getResponseCode());
                LogUtil.i("AllGettedPresenter", "onQueryLuckyMoneyDetailResponse: " + errorCode.getName());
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

    public void setFromChat(int chatType, long id) {
        fromChatType = chatType;
        fromChatId = id;
    }
}
