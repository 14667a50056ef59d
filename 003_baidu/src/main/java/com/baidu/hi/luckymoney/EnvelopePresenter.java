/*
 * Sets up the opened-envelope screen from whichever try-open or like event the view carries,
 * choosing the envelope text and whether to offer the detail entry from that event's result code.
 * The chat type and ID taken from the event are kept for openMoney, which sends a grab request,
 * and onQueryLuckyMoneyDetailResponse ends loading and shows details or an error toast. init must
 * supply the Context before binding, since every text comes from string resources.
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

public class EnvelopePresenter extends BasePresenter<EnvelopeView> {
    private Context mContext;
    private int fromChatType;
    private long fromChatId;

    /**
     * Base detach is routed through unbindView, mirroring attachView below.
     */
    @Override
    public void detachView(BaseView view) {
        unbindView((EnvelopeView) view);
    }

    public void bindView(EnvelopeView view) {
        // Calls super because this class's attachView forwards to bindView and would recurse.
        super.attachView(view);
        //直接抢红包
        LuckyMoneyTryOpenEvent openEvent = view.getTryOpenEvent();
        // 抢红包结果
        LuckyMoneyLikeEvent likeEvent = view.getLikeEvent();

        // 配置被拆信的Ui数据
        LM_CHANNEL_CODE code = LM_CHANNEL_CODE.RESULT_SUCCESS;
        boolean isSender = false;
        if (openEvent != null) {
            code = LM_CHANNEL_CODE.parse(openEvent.getResponseCode());
            fromChatType = openEvent.getFromChatType();
            fromChatId = openEvent.getFromChatId();
            isSender = openEvent.isSender();
        } else if (likeEvent != null) {
            code = LM_CHANNEL_CODE.parse(likeEvent.getResponseCode());
            fromChatType = likeEvent.getFromChatType();
            fromChatId = likeEvent.getFromChatId();
            isSender = likeEvent.isSender();
        }
        LogUtil.i("EnvelopePresenter", "channelCode: " + code);
        // Try-open codes read the try-open event: no more hides the detail entry, expired offers
        // it only to a non-sender, and not-exist always offers it.
        if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_NO_MORE) {
            view.showEnvelope(openEvent.getSenderUid(), openEvent.getHeaderMd5(), openEvent.getDisplayName(), openEvent.getMessage(), mContext.getString(R.string.like_lucky_money_finish));
            view.showDetailEntry(false);
        } else if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_EXPIRED) {
            view.showEnvelope(openEvent.getSenderUid(), openEvent.getHeaderMd5(), openEvent.getDisplayName(), openEvent.getMessage(), mContext.getString(R.string.lucky_money_envelope_expired));
            view.showDetailEntry(!isSender);
        } else if (code == LM_CHANNEL_CODE.RESULT_TRY_OPEN_NOT_EXIST) {
            view.showEnvelope(openEvent.getSenderUid(), openEvent.getHeaderMd5(), openEvent.getDisplayName(), openEvent.getMessage(), mContext.getString(R.string.lucky_money_envelope_expired));
            view.showDetailEntry(true);
        } else if (code == LM_CHANNEL_CODE.RESULT_LIKE_NO_MORE) {
            // Like status 4 or 5 switches to the explode-finish text; the detail entry is hidden
            // either way.
            if (likeEvent.getLikeStatus() == 4 || likeEvent.getLikeStatus() == 5) {
                view.showEnvelope(likeEvent.getSenderUid(), likeEvent.getHeaderMd5(), likeEvent.getDisplayName(), likeEvent.getMessage(), mContext.getString(R.string.like_lucky_money_explode_finish));
            } else {
                view.showEnvelope(likeEvent.getSenderUid(), likeEvent.getHeaderMd5(), likeEvent.getDisplayName(), likeEvent.getMessage(), mContext.getString(R.string.like_lucky_money_finish));
            }
            view.showDetailEntry(false);
        } else if (code == LM_CHANNEL_CODE.RESULT_LIKE_EXPIRED) {
            view.showEnvelope(likeEvent.getSenderUid(), likeEvent.getHeaderMd5(), likeEvent.getDisplayName(), likeEvent.getMessage(), mContext.getString(R.string.lucky_money_envelope_expired));
            view.showDetailEntry(!isSender);
        } else if (code == LM_CHANNEL_CODE.RESULT_LIKE_NOT_EXIST) {
            view.showEnvelope(likeEvent.getSenderUid(), likeEvent.getHeaderMd5(), likeEvent.getDisplayName(), likeEvent.getMessage(), mContext.getString(R.string.lucky_money_envelope_expired));
            view.showDetailEntry(true);
        }


    }

    /**
     * Base attach is routed into bindView so the envelope is configured on every attachment.
     */
    @Override
    public void attachView(BaseView view) {
        bindView((EnvelopeView) view);
    }

    public void unbindView(EnvelopeView view) {
        super.detachView(view);
    }

    public void init(Context context) {
        mContext = context;
    }

    //直接抢红包
    public void openMoney(String moneyId) {
        getView().showLoading();
        LuckyMoneyAuthManager.getInstance().grabLuckyMoney(fromChatType, fromChatId, moneyId, 15);
    }

    @Subscribe
    public void onQueryLuckyMoneyDetailResponse(LuckyMoneyDetailsEvent event) {
        EnvelopeView ui = getView();
        if (ui == null) {
            return;
        }
        // 取消loading
        ui.hideLoading();
        // 成功则展示详情
        if (event.isSuccess()) {
            ui.showDetail(event);
        } else {
            LM_CHANNEL_CODE code = LM_CHANNEL_CODE.parse(event.getResponseCode());
            LogUtil.i("EnvelopePresenter", "onQueryLuckyMoneyDetailResponse: " + code.getName());
            switch (code) {
                // Expired and not-exist fail silently; only the client login and system errors get
                // the network toast, everything else the system error toast.
                case RESULT_LIKE_EXPIRED:
                case RESULT_LIKE_NOT_EXIST:
                    break;
                case RESULT_CLIENT_NO_LOGIN:
                case RESULT_CLIENT_SYSTEM_ERROR:
                    ui.showToast(mContext.getString(R.string.network_error));
                    break;
                default:
                    ui.showToast(mContext.getString(R.string.lucky_money_system_error));
                    break;
            }
        }
    }

}
