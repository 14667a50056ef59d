/*
 * Presenter for the cover of a like envelope that failed to open. attachView reads whichever event
 * the view carries, keeps its chat origin, and maps the response code to a reason line and the
 * action's visibility. sendLike then queries the details for that chat, and the matching bus reply
 * either navigates or shows a toast. init must run before attach and before a reply arrives, since
 * both read mContext for strings.
 */
package com.baidu.hi.luckymoney;

import android.content.Context;

import com.baidu.hi.R;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.logic.LuckyMoneyAuthManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLikeEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;
import com.baidu.hi.utils.LogUtil;
import com.squareup.otto.Subscribe;

/**
 * Presenter for the cover of a like envelope that can no longer be liked: on attach it shows why
 * (finished, expired or gone), and its action asks for the envelope's details.
 */
public class EnvelopeLikePresenter extends BasePresenter<EnvelopeLikeView> {
    /**
     * Set by init. Every string lookup reads it.
     */
    private Context mContext;
    /**
     * Copied from the event in attachView and reused by sendLike; they are 0 until an attach with
     * an event.
     */
    private int fromChatType;
    private long fromChatId;
    /**
     * Id of the last details query. A reply with any other id is dropped, so only the newest query
     * is answered.
     */
    private int transactionID;

    @Override
    public void attachView(BaseView baseView) {
        super.attachView(baseView);
        EnvelopeLikeView view = (EnvelopeLikeView) baseView;
        LuckyMoneyTryOpenEvent openEvent = view.getTryOpenEvent();
        LuckyMoneyLikeEvent likeEvent = view.getLikeEvent();
        // A try-open event wins over a like event. With neither, nothing is shown.
        if (openEvent != null) {
            fromChatType = openEvent.getFromChatType();
            fromChatId = openEvent.getFromChatId();
            // The try-open path passes likeStatus 0, so it always gets the plain finish text.
            showReason(view, LM_CHANNEL_CODE.parse(openEvent.getResponseCode()), openEvent.isSender(), 0,
                    openEvent.getSenderUid(), openEvent.getHeaderMd5(), openEvent.getDisplayName(),
                    openEvent.getMessage());
        } else if (likeEvent != null) {
            fromChatType = likeEvent.getFromChatType();
            fromChatId = likeEvent.getFromChatId();
            showReason(view, LM_CHANNEL_CODE.parse(likeEvent.getResponseCode()), likeEvent.isSender(),
                    likeEvent.getLikeStatus(), likeEvent.getSenderUid(), likeEvent.getHeaderMd5(),
                    likeEvent.getDisplayName(), likeEvent.getMessage());
        }
    }

    /**
     * A finished envelope offers no details to the user; an expired one offers them to all but the
     * sender, and a missing one to everybody. likeStatus 4 or 5 is a finish by explosion or by hand.
     */
    private void showReason(EnvelopeLikeView view, LM_CHANNEL_CODE code, boolean isSender, int likeStatus,
                            long uid, String headerMd5, String name, String message) {
        LogUtil.i("EnvelopeLikePresenter", "channelCode: " + code);
        // Codes not listed leave both the header and the action as they were.
        switch (code) {
            case RESULT_TRY_OPEN_NO_MORE:
            case RESULT_LIKE_NO_MORE:
                if (likeStatus == 4 || likeStatus == 5) {
                    view.updateHeader(uid, headerMd5, name, message, mContext.getString(R.string.like_lucky_money_explode_finish));
                } else {
                    view.updateHeader(uid, headerMd5, name, message, mContext.getString(R.string.like_lucky_money_finish));
                }
                view.setActionVisible(false);
                break;
            case RESULT_TRY_OPEN_EXPIRED:
            case RESULT_LIKE_EXPIRED:
                view.updateHeader(uid, headerMd5, name, message, mContext.getString(R.string.lucky_money_envelope_expired));
                view.setActionVisible(!isSender);
                break;
            case RESULT_TRY_OPEN_NOT_EXIST:
            case RESULT_LIKE_NOT_EXIST:
                // A missing envelope reuses the expired text, but unlike the expired case it shows
                // the action to the sender too.
                view.updateHeader(uid, headerMd5, name, message, mContext.getString(R.string.lucky_money_envelope_expired));
                view.setActionVisible(true);
                break;
            default:
                break;
        }
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Asks for the like envelope's details; the reply leads to the like details screen.
     */
    public void sendLike(String moneyId) {
        EnvelopeLikeView view = getView();
        if (view == null) {
            return;
        }
        view.showLoading();
        // The returned transaction id is kept so the response handler can match its reply.
        transactionID = LuckyMoneyAuthManager.getInstance().queryDetails(fromChatType, fromChatId, moneyId, 15);
    }

    @Subscribe
    public void onQueryLuckyMoneyDetailResponse(LuckyMoneyDetailsEvent event) {
        EnvelopeLikeView view = getView();
        // Also drops replies that arrive after the view has detached.
        if (view == null || event.getTransactionID() != transactionID) {
            return;
        }
        view.hideLoading();
        if (event.isSuccess()) {
            view.navigateToResult(event);
        } else {
            LM_CHANNEL_CODE code = LM_CHANNEL_CODE.parse(event.getResponseCode());
            LogUtil.i("EnvelopeLikePresenter", "onQueryLuckyMoneyDetailResponse: " + code.getName());
            switch (code) {
                // Expired and missing envelopes end quietly: the loading is hidden and no toast is
                // shown.
                case RESULT_LIKE_EXPIRED:
                case RESULT_LIKE_NOT_EXIST:
                    break;
                // Login and client-side system errors are both shown as network errors.
                case RESULT_CLIENT_NO_LOGIN:
                case RESULT_CLIENT_SYSTEM_ERROR:
                    view.showToast(mContext.getString(R.string.network_error));
                    break;
                default:
                    view.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
            }
        }
    }
}
