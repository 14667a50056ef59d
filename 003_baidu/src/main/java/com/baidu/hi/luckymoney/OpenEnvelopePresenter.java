/*
 * Runs the envelope-opening screen. openEnvelope sends an open request through
 * LuckyMoneyAuthManager and starts the view's animation, and the Otto subscriber
 * onOpenEnvelopeResponse handles only the reply whose transaction ID matches. A successful open
 * binds the result and shows it. A failed open does one of four things: it resets the open button
 * with a toast or dialog, switches the view to fragment 1, falls back to a details query, or
 * closes the page and asks for certification. A details reply becomes a synthetic open result
 * while an open is still marked in flight, and otherwise switches the view to fragment 3. The
 * requesting and opened flags are shared by both reply paths.
 */
package com.baidu.hi.luckymoney;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LM_CHAT_TYPE;
import com.baidu.hi.luckymoney.logic.LuckyMoneyAuthManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;
import com.baidu.hi.luckymoney.logic.LuckyMoneyOpenEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.wallet.WalletManager;
import com.squareup.otto.Subscribe;

public class OpenEnvelopePresenter extends BasePresenter<OpenEnvelopeView> implements LuckyMoneyViewBinder {
    Context mContext;
    /**
     * Set by openEnvelope and cleared by most open replies, by onOpenSuccess and by
     * dismissOpenDialog. While it is set, openEnvelope and requestOpenEnvelope return without
     * sending anything.
     */
    private boolean requesting = false;
    private boolean opened = false;
    private String moneyId = "";
    /**
     * The ID that requestOpen returned for the latest open. Replies carrying any other ID are
     * logged and ignored, so a late reply to an earlier open cannot change this screen.
     */
    private int transactionID;
    /**
     * Set after the certification dialog is first shown and never cleared in this class, so the
     * dialog appears at most once per presenter.
     */
    boolean certificationShown = false;

    public boolean isOpenable(){
        return true;
    }
    
    /**
     * Starting the screen refreshes the view's items and stopping it clears them, each only when a
     * view is attached.
     */
    @Override
    public void onStart() {
        OpenEnvelopeView view = getView();
        if (view != null) {
            view.refreshItems();
        }
    }

    @Override
    public void onStop() {
        OpenEnvelopeView view = getView();
        if (view != null) {
            view.clearItems();
        }
    }

    /**
     * Closing the screen is never held back; a reply that comes after it is dropped, since the
     * view is gone.
     */
    public boolean onBackPressed() {
        return true;
    }

    public boolean isOpened(){
        return opened;
    }
    
    /**
     * Only moneyId is used: this asks for details instead of opening and leaves requesting
     * unchanged. The reply therefore takes the fragment 3 branch of
     * onQueryLuckyMoneyDetailResponse unless an open is still in flight. Expects an attached view.
     */
    public void requestOpenEnvelope(int chatType, long chatId, boolean sendByMe, final String moneyId) {
        if (requesting) {
            return;
        }
        OpenEnvelopeView view = getView();
        view.showLoading();
        LuckyMoneyAuthManager.getInstance().queryDetails(moneyId);
    }

    /**
     * Called from unbindView: detaches the view. Unlike the list presenters, there is no paging
     * state to reset here.
     */
    public void onResume(OpenEnvelopeView view) {
        super.detachView(view);
        Log.i("OpenEnvelopePresenter", "OpenEnvelopePresenter onResume");
    }

    @Override
    public void bindView(BaseView view) {
        initView((OpenEnvelopeView)view);
    }
    
    /**
     * Records the transaction ID and money ID before the reply can arrive, and clears opened so a
     * new open starts unopened. Expects an attached view for the animation.
     */
    public void openEnvelope(String baiduId, String moneyId) {
        LogUtil.i("OpenEnvelopePresenter", "baiduId: " + baiduId + " moneyId: " + moneyId);
        if (requesting) {
            return;
        }
        
        transactionID = LuckyMoneyAuthManager.getInstance().requestOpen(baiduId, moneyId);
        this.moneyId = moneyId;
        requesting = true;
        opened = false;

        OpenEnvelopeView view = getView();
        view.startOpenAnimation();
    }

    @Override
    public void loadMore() {
    }

    public void initView(OpenEnvelopeView view) {
        super.attachView(view);

        LuckyMoneyTryOpenEvent tryOpenEvent = view.getOpenEvent();
        if (tryOpenEvent.getFromChatType() != 1) {
            LM_CHANNEL_CODE errorCode = LM_CHANNEL_CODE.parse(tryOpenEvent.getResponseCode());
        }
    }

    @Override
    public void unbindView(BaseView view) {
        onResume((OpenEnvelopeView)view);
    }

    public void init(Context context) {
        mContext = context;
    }

    @Subscribe
    public void onOpenEnvelopeResponse(final LuckyMoneyOpenEvent openEvent) {
        LogUtil.i("OpenEnvelopePresenter", "onOpenEnvelopeResponse: " + openEvent.getResponseCode());
        if(transactionID != openEvent.getTransactionID()) {
            LogUtil.i("OpenEnvelopePresenter", "this.moneyId: " + moneyId + " event.moneyId: " + openEvent.getMoneyId());
            return;
        }
        // requesting stays set only for a failed reply whose code is RESULT_OPEN_DUPLICATED, so
        // further open taps remain blocked after the view moves to fragment 1. Any other outcome
        // allows another open.
        if (openEvent.isSuccess() || LM_CHANNEL_CODE.parse(openEvent.getResponseCode()) != LM_CHANNEL_CODE.RESULT_OPEN_DUPLICATED) {
            requesting = false;
        }
        
        OpenEnvelopeView view = getView();
        if (view == null) {
            return;
        }
        
        if (!openEvent.isSuccess()) {
            LM_CHANNEL_CODE errorCode = LM_CHANNEL_CODE.parse(openEvent.getResponseCode());
            LogUtil.i("OpenEnvelopePresenter", "onOpenEnvelopeResponse: " + errorCode.getName());

            // Fills the failed reply with sender, chat, header, name, money ID and message from
            // the view's try-open event, so the fragment or query below has them. The money ID
            // used by the RESULT_OPEN_KQ_REQUIRED query therefore comes from that event.
            LuckyMoneyTryOpenEvent tryOpenEvent = view.getOpenEvent();
            openEvent.setSenderUid(tryOpenEvent.getSenderUid());
            openEvent.setChatType(tryOpenEvent.getFromChatType());
            openEvent.setChatId(tryOpenEvent.getFromChatId());
            openEvent.setHeaderMd5(tryOpenEvent.getHeaderMd5());
            openEvent.setDisplayName(tryOpenEvent.getDisplayName());
            openEvent.setMoneyId(tryOpenEvent.getMoneyId());
            openEvent.setWord(tryOpenEvent.getMessage());

            switch (errorCode) {
                case RESULT_REQUEST_ERROR:
                case RESULT_NETWORK_ERROR:
                    view.resetOpen();
                    MiscUtils.showToast(R.string.network_error);
                    break;
                case RESULT_OPEN_DUPLICATED:
                case RESULT_OPEN_OVERDUE:
                case RESULT_OPEN_EMPTY:
                        view.changeFragment(1, openEvent);
                    break;
                case RESULT_CALL_SYSTEM_ERROR:
                case RESULT_PAY_SERVER_ERROR:
                case RESULT_SERVER_RETURN_NULL:
                case RESULT_RESPONSE_NULL:
                case RESULT_JSON_ERROR:
                    view.resetOpen();
                    MiscUtils.showToast(R.string.lucky_money_system_error);
                    break;
                // Returns without resetting the view. Because requesting was already cleared
                // above, the details reply takes the fragment 3 branch.
                case RESULT_OPEN_KQ_REQUIRED:
                    LuckyMoneyAuthManager.getInstance().queryDetails(openEvent.getMoneyId());
                    return;
                case RESULT_OPEN_PSD_FAILED:
                    view.resetOpen();
                    view.showErrorDialog(openEvent.getErrorMsg());
                    break;
                // Account problems close the open page first, then initialise the wallet with
                // mContext and ask for certification, returning before the success check.
                case RESULT_ACCOUNT_FREEZE:
                case RESULT_ACCOUNT_QUERY_ERROR:
                case RESULT_ACCOUNT_UNSAFE:
                    dismissOpenDialog();
                    WalletManager.getInstance().initWallet(mContext);
                    showCertificationDialog(openEvent.getSpNo(), openEvent.getServiceType());
                    return;
                case RESULT_ACCOUNT_BALANCE_ERROR:
                    view.resetOpen();
                    view.showErrorDialog(mContext.getString(R.string.lucky_money_account_frozen));
                    break;
                case RESULT_OPEN_USER_FORBIDDEN:
                    view.resetOpen();
                    MiscUtils.showToast(R.string.lucky_money_forbbiden_get);
                    break;
                default:
                    view.resetOpen();
                    MiscUtils.showToast(R.string.lucky_money_system_error);
                    break;
            }
        }

        // Only a successful reply gets here; every failure was handled in the switch above.
        if (openEvent.isSuccess()) {
            onOpenSuccess(openEvent);
        }
    }

    /**
     * Used when the page is closed because of an account problem. It leaves the presenter marked
     * opened and not requesting, the same end state as a successful open. With no view attached,
     * it does nothing, not even clearing the flags.
     */
    private void dismissOpenDialog() {
        OpenEnvelopeView view = getView();
        if (view == null) {
            return;
        }
        view.stopOpenAnimation();
        view.finishPage();
        opened = true;
        requesting = false;
    }

    /**
     * Shared by a successful open reply and by a details reply that arrives while an open is in
     * flight. The event is bound before the animation stops and the success state shows. The flags
     * stay unchanged when no view is attached.
     */
    private void onOpenSuccess(final LuckyMoneyOpenEvent openEvent) {
        final OpenEnvelopeView view = getView();
        if (view == null) {
            return;
        }

        view.bindOpenEvent(openEvent);
        view.stopOpenAnimation();
        view.showOpenSuccess();
        
        opened = true;
        requesting = false;
    }

    @Subscribe
    public void onQueryLuckyMoneyDetailResponse(final LuckyMoneyDetailsEvent detailsEvent) {
        final OpenEnvelopeView view = getView();
        if (view != null) {
            view.hideLoading();
            if (detailsEvent.isSuccess()) {
                // An open is still marked in flight, so the details are copied into a new open
                // event and shown as a successful open, with the opened amount as the money got.
                if (requesting) {
                    LuckyMoneyOpenEvent openEvent = new LuckyMoneyOpenEvent();
                    openEvent.setSenderUid(detailsEvent.getUid());
                    openEvent.setDisplayName(detailsEvent.getDisplayName());
                    openEvent.setChatType(detailsEvent.getChatType());
                    // For DOUBLE chats the chat ID is the sender's uid instead of the details'
                    // chat ID.
                    openEvent.setChatId(LM_CHAT_TYPE.parse(detailsEvent.getChatType()) == LM_CHAT_TYPE.DOUBLE
                            ? detailsEvent.getUid() : detailsEvent.getChatId());
                    openEvent.setSender(detailsEvent.isSender());
                    openEvent.setDisplayName(detailsEvent.getDisplayName());
                    openEvent.setHeaderMd5(detailsEvent.getHeaderMd5());
                    openEvent.setSendTotalMoneyNum(detailsEvent.getSendTotalMoneyNum());
                    openEvent.setSendTotalMoney(detailsEvent.getSendTotalMoney());
                    openEvent.setOpenedTotalMoneyNum(detailsEvent.getOpenedTotalMoneyNum());
                    openEvent.setOpenedTotalMoney(detailsEvent.getOpenedTotalMoney());
                    openEvent.setOverDuration(detailsEvent.getOverDuration());
                    openEvent.setStatus(detailsEvent.getStatus());
                    openEvent.setDetailItems(detailsEvent.getDetailItems());
                    openEvent.setWord(detailsEvent.getMessage());
                    openEvent.setGetMoney(detailsEvent.getOpenedMoney());
                    onOpenSuccess(openEvent);
                } else {
                    view.changeFragment(3, detailsEvent);
                }
            } else {
                final LM_CHANNEL_CODE errorCode = LM_CHANNEL_CODE.parse(detailsEvent.getResponseCode());
                LogUtil.i("OpenEnvelopePresenter", "onQueryLuckyMoneyDetailResponse: " + errorCode.getName());
                // Details failures only toast or stay silent, and they leave requesting and opened
                // as they were.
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

    private void showCertificationDialog(String spNo, String serviceType) {
        LogUtil.I("OpenEnvelopePresenter", "RNAUTH::createCertificationDialog:: spNo->" + spNo + " serviceType->" + serviceType);
        // The log above runs before this guard, so repeated account failures are still logged even
        // when no dialog is shown.
        if (certificationShown) {
            return;
        }

        String cancelText = HiApplication.context.getResources().getString(R.string.cancel);
        String confirmText = HiApplication.context.getResources().getString(R.string.verify_immediately);
        String title = HiApplication.context.getResources().getString(R.string.certification_title);
        String msg = HiApplication.context.getResources().getString(R.string.force_certification);
        boolean cancelable = false;

        DialogManager.getInstance().showConfirmDialog(title, msg, cancelText, confirmText, new DialogManager.OnConfirmListenerEmpty(){

            @Override
            public void onRightBtnClick() {
                // Both buttons act only when mContext is a LuckyMoneyActivity; with any other
                // context they neither finish anything nor start certification.
                if (OpenEnvelopePresenter.this.mContext instanceof LuckyMoneyActivity) {
                    Activity a = (Activity)OpenEnvelopePresenter.this.mContext;
                    // Starts real-name certification with the spNo and serviceType from the failed
                    // open reply, then finishes the activity.
                    LuckyMoneyLogic.getInstance().goToRNAuth(a, spNo, serviceType);
                    a.finish();
                }
            }

            @Override
            public void onLeftBtnClick() {
                if (OpenEnvelopePresenter.this.mContext instanceof LuckyMoneyActivity) {
                    Activity a = (Activity)OpenEnvelopePresenter.this.mContext;
                    a.finish();
                }
            }
        }, cancelable);
        // Set only after showConfirmDialog returns, so the guard above ignores any later account
        // failure.
        certificationShown = true;
    }
}
