/*
 * Shows the detail screen for a like-type lucky-money envelope. The screen is a list whose header
 * holds the sender, blessing, like progress and the like, share and finish controls, and whose
 * footer hint is either kept in the list or moved to a fixed bottom bar. The initial
 * LuckyMoneyDetailsEvent comes from the fragment arguments. The OpenEnvelopeLikePresenter is built
 * through createDetailPresenter, set up in onActivityCreated, and given this fragment as its view
 * through getMvpView. showDetailsWithHint and showExpiredDetails end in bindDetails; bindDetails
 * and updateDetails pass rows to DetailAdapter and then post checkFooterVisibility. Like, share,
 * finish and pull-to-refresh hand off to the presenter, ShareLogic or LuckyMoneyLogic.
 */
package com.baidu.hi.luckymoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.ShareLogic;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;
import com.baidu.hi.luckymoney.logic.LuckyMoneyRelayEvent;
import com.baidu.hi.push.R;
import com.baidu.hi.ui.swaprefresh.CustomedSwipeRefreshLayout;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.FileMd5Util;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.widget.CircleImageView;
import com.baidu.hi.widget.LuckyMoneyDotLoading;
import com.baidu.hi.widget.LuckyMoneyProgress;
import com.baidu.hi.widget.Rotatable;

import java.util.Locale;

/**
 * 点赞红包详情界面
 */
public class LuckyMoneyLikeDetailFragment extends SwipeBackFragment implements
        SwipeRefreshLayout.OnRefreshListener, LuckyMoneyLikeDetailView {
    private static final String TAG = "EnvelopeLikeDetailLinkedFragment";

    /**
     * Upper bound for the pull-to-refresh spinner, 5000 ms; onRefresh hides the spinner after this
     * even if no details arrive.
     */
    private static final long REFRESH_DISAPPEAR_TIME = 5 * 1000;

    private ListView listView;
    private View headerView;
    private LinearLayout footerLayout;
    private LinearLayout bottomLayout;
    private TextView hintTextTop, hintTextBottom, hintTextMiddle;
    private FrameLayout loadingLayout;
    private FrameLayout envelopeLayout;
    private Rotatable envelopeAnimation;

    private TextView countdownText;  //倒计时
    private TextView shareHintText;
    private Button likeButton;
    private LuckyMoneyDotLoading dotLoading;
    private LinearLayout sendLayout;  //赞排行榜对 红包金额进行操作layout
    private LinearLayout likeButtonLayout;

    private TextView statusText;
    CustomedSwipeRefreshLayout customedSwipeRefreshLayout;

    private DetailAdapter adapter;
    /**
     * Adapter row count cached after the last addItems; checkFooterVisibility adds 2 to it to
     * account for the header and footer rows.
     */
    private int itemCount;

    /**
     * Current envelope state. It is read from the fragment arguments in onCreateView and can be
     * replaced through setDetailsEvent. Its money id drives refresh, share and countdown expiry.
     */
    LuckyMoneyDetailsEvent detailsEvent;

    /**
     * All three are copied from detailsEvent once, in onCreateView. openFrom 2 or 3 makes each
     * footer check hide both footers. fromChatType and fromChatId must both be positive before a
     * like request or a share goes ahead.
     */
    int openFrom;
    int fromChatType;
    long fromChatId;

    /**
     * tickCountdown shows this value in countdownText, then lowers it by 1000 on each tick.
     */
    private long countdownMillis; //倒计时，毫秒

    @Override
    protected void checkFling(int offset) {
        // Only an offset of exactly 4 closes the screen, using the slide-out-to-right transition;
        // any other offset is ignored.
        if (offset == 4) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
                activity.overridePendingTransition(R.anim.act_finish_in_from_left,
                        R.anim.act_finish_out_to_right);
            }
        }
    }

    @Override
    public BaseView getMvpView() {
        return getDetailView();
    }

    @Override
    public BasePresenter createPresenter() {
        return createDetailPresenter();
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    public void onLoadStart() {
        // Avatar loading is switched off while a load runs. onLoadComplete switches it back on and
        // calls notifyDataSetChanged so the visible rows bind again.
        adapter.disableAvatars();
    }

    @Override
    public void onLoadComplete() {
        adapter.enableAvatars();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLikeShared(LuckyMoneyRelayEvent event) {
        // Read before branching, so the refresh at the end targets the envelope currently shown.
        String moneyId = detailsEvent.getMoneyId();

        //若为两人群聊，收到此消息直接显示分享成功
        if (event.getTargetType() == 1) {
            LuckyMoneyToast.getInstance().showToast(getActivity(), null,
                    R.drawable.toast_img_success,
                    com.baidu.hi.email.R.string.lucky_money_like_share_success_double_chat);  //分享成功
            return;
        }

        // An active like enables the button, shows the plain success toast and ends without a
        // refresh.
        if (event.isLikeActive()) {
            updateLikeButton(true);
            LuckyMoneyToast.getInstance().showToast(getActivity(), null,
                    R.drawable.toast_img_success,
                    com.baidu.hi.email.R.string.lucky_money_like_share_success);  //分享成功
        } else {
            // Otherwise the button is disabled and the toast is built from likeStatus: 2 and 4
            // append the finished string, while 1, 3 and 5 keep the plain text. Only when
            // likeStatus is none of 1 to 5 does status 4 append the out-of-date string. The like
            // state is then reloaded.
            updateLikeButton(false);
            String toast = getString(com.baidu.hi.email.R.string.lucky_money_like_share_success);
            if (event.getLikeStatus() == 1) {
                //分享成功文案
                LogUtil.d(TAG, "default toast");
            } else if (event.getLikeStatus() == 2) {
                //分享成功，并提示"红包被领完"
                toast += "," + getString(com.baidu.hi.email.R.string.lucky_money_finish);
            } else if (event.getLikeStatus() == 3) {
                //仅提示分享成功
            } else if (event.getLikeStatus() == 4) {
                //分享成功，并提示"红包被领完"
                toast += "," + getString(com.baidu.hi.email.R.string.lucky_money_finish);
            } else if (event.getLikeStatus() == 5) {
                //仅提示分享成功
            } else if (event.getStatus() == 4) {
                //分享成功，并提示"红包已过期"
                toast += "," + getString(com.baidu.hi.email.R.string.lucky_money_out_of_date);
            }
            LuckyMoneyToast.getInstance().showToast(getActivity(), null,
                    R.drawable.toast_img_success,
                    toast);  //分享成功
            // Same path as a pull-to-refresh: detail mode is set, then the envelope is requested
            // again for this money id.
            refreshLikeState(moneyId);
        }
    }

    @Override
    public void showDetailsWithHint(LuckyMoneyDetailsEvent event, final String hint, final boolean useHint) {
        // The hint goes into the header blessing view; the envelope message itself goes into
        // sdf_tv_blessing_2 inside bindDetails.
        TextView hintView = headerView.findViewById(R.id.sdf_tv_blessing);
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(hint);

        hintTextTop.setVisibility(View.VISIBLE);
        // useHint picks one string for both the in-list footer hint and the middle hint, so the
        // two always match.
        if (useHint) {
            hintTextBottom.setText(getString(com.baidu.hi.email.R.string.lucky_money_use_hint));
            hintTextMiddle.setText(getString(com.baidu.hi.email.R.string.lucky_money_use_hint));
        } else {
            hintTextBottom.setText(getString(com.baidu.hi.email.R.string.lucky_money_send_money_hint));
            hintTextMiddle.setText(getString(com.baidu.hi.email.R.string.lucky_money_send_money_hint));
        }

        bindDetails(event);
    }

    @Override
    public void onLikeShareFailed(LuckyMoneyRelayEvent event) {
        // A failed share always disables the like button. Status 4 appends the out-of-date string
        // to the failure toast.
        updateLikeButton(false);
        String toast = getString(com.baidu.hi.email.R.string.lucky_money_like_share_failed);
        if (event.getStatus() == 4) {
            toast += "," + getString(com.baidu.hi.email.R.string.lucky_money_out_of_date);
        }
        LuckyMoneyToast.getInstance().showToast(getActivity(), null,
                R.drawable.toast_img_failed,
                toast);  //分享失败
    }

    @Override
    public void showExpiredDetails(LuckyMoneyDetailsEvent event, final String hint) {
        TextView hintView = headerView.findViewById(R.id.sdf_tv_blessing);
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(hint);

        hintTextTop.setVisibility(View.VISIBLE);
        hintTextBottom.setText(getString(com.baidu.hi.email.R.string.lucky_money_use_hint));
        hintTextMiddle.setText(getString(com.baidu.hi.email.R.string.lucky_money_use_hint));

        // Status 4 adds a single-button dialog whose leftLogic finishes the activity; rightLogic
        // does nothing beyond returning true. The details are bound in either case.
        if (event.getStatus() == 4) {
            DialogManager.getInstance().showSingleButtonDialog(null,
                    getString(com.baidu.hi.email.R.string.lucky_money_like_expired_hint_content),
                    getString(com.baidu.hi.email.R.string.lucky_money_like_expired_hint_btn),
                    new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            return true;
                        }

                    });
        }

        bindDetails(event);
    }

    @Override
    public void setStatusVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the status text's space in the layout while it is
        // hidden.
        if (visible) {
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void changeFragment(int fragmentId, Parcelable parcelable) {
        // The cast assumes the host is LuckyMoneyActivity. With no activity attached, nothing
        // happens.
        LuckyMoneyActivity activity = (LuckyMoneyActivity) getActivity();
        if (activity == null) {
            return;
        }

        // Fragment id 8 is only allowed while fragment 7 is on top. Any other id is passed
        // straight through.
        if (fragmentId == 8
                && activity.getTopFragment() != 7) {
            return;
        }

        activity.changeFragment(fragmentId, parcelable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void startOpenAnimation() {
        LogUtil.i(TAG, "startOpenEnvelopeAnimation");
        envelopeLayout.setVisibility(View.VISIBLE);
        envelopeAnimation.start();
    }

    @Override
    public void stopOpenAnimation() {
        LogUtil.i(TAG, "stopOpenEnvelopeAnimation");
        // Stops the rotation before hiding its layout; resetOpenState performs the same two steps.
        envelopeAnimation.stop();
        envelopeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onOpenSuccessAnimation() {
        LogUtil.i(TAG, "openEnvelopeSuccessAnimation");

    }

    @Override
    public void resetOpenState() {
        LogUtil.i(TAG, "resetOpen");
        envelopeAnimation.stop();
        envelopeLayout.setVisibility(View.GONE);
    }

    @Override
    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void hideFooters() {
        bottomLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateDetails(LuckyMoneyDetailsEvent event) {
        // If detailsEvent already has status 2, that status is forced onto the incoming event,
        // replacing whatever it carried. Other statuses pass through unchanged.
        if (detailsEvent.getStatus() == 2) {
            event.setStatus(2);
        }
        // The event's rows go to addItems, and itemCount is refreshed before the posted footer
        // check reads it.
        adapter.addItems(LuckyMoneyAmountUtil.toList(event.getDetailItems()));
        itemCount = adapter.getCount();
        // Posted to the list so the check runs after the new rows are laid out. For openFrom 2 or
        // 3, both footers are simply hidden.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (openFrom == 2
                        || openFrom == 3) {
                    hideFooters();
                } else {
                    checkFooterVisibility();
                }
            }
        });
    }

    @Override
    public LuckyMoneyDetailsEvent getDetailsEvent() {
        return detailsEvent;
    }

    @Override
    public void setDetailsEvent(LuckyMoneyDetailsEvent event) {
        detailsEvent = event;
    }

    @Override
    public void setCountdownMillis(long millis) {
        countdownMillis = millis;
    }

    @Override
    public boolean tickCountdown() {
        // With under a second left, the presenter is switched to detail mode, details are queried
        // once more, and false is returned so the countdown runnable cancels its timer. Example:
        // starting from 2500, the ticks show 2500 and then 1500; at 500 the query fires.
        if (countdownMillis < 1000) {
            ((OpenEnvelopeLikePresenter) getPresenter()).setDetailMode(true);
            LuckyMoneyLogic.getInstance().queryDetails(fromChatType, fromChatId, detailsEvent.getMoneyId(),
                    15);
            return false;
        }
        // The value is shown before it is lowered, so the text always shows the time left at the
        // start of the tick.
        countdownText.setText(TimeUtil.formatCountdown(countdownMillis));
        countdownMillis -= 1000;
        return true;
    }

    @Override
    public void hideLikeButton() {
        // Also switches the share hint to its second wording. likeButton is null-checked here, as
        // in updateLikeButton.
        shareHintText.setText(getString(com.baidu.hi.email.R.string.lucky_money_share_hint_2));
        if (likeButton != null) {
            likeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets detail mode first, then requests the envelope again. onRefresh and onActionSuccess make
     * the same two calls in the same order.
     */
    @Override
    public void refreshLikeState(String moneyId) {
        ((OpenEnvelopeLikePresenter) getPresenter()).setDetailMode(true);
        ((OpenEnvelopeLikePresenter) getPresenter()).requestOpenEnvelope(moneyId);
    }

    @Override
    public void clearAdapter() {
        adapter.clear();
    }

    @Override
    public void onActionSuccess(String moneyId) {
        // On success the toast is shown, the sender's action panel is hidden, and the envelope is
        // reloaded in detail mode.
        LuckyMoneyToast.getInstance().showToast(getActivity(), null,
                R.drawable.toast_img_success,
                com.baidu.hi.email.R.string.lucky_money_action_success);
        sendLayout.setVisibility(View.GONE);
        final String id = moneyId;
        ((OpenEnvelopeLikePresenter) getPresenter()).setDetailMode(true);
        ((OpenEnvelopeLikePresenter) getPresenter()).requestOpenEnvelope(id);
    }


    private void updateFooterState(boolean locked) {
        // locked true means the footer fits on screen: the fixed bottom bar shows and the in-list
        // footer hides. false does the reverse. This method always leaves exactly one of the two
        // visible; hideFooters hides both.
        if (locked) {
            bottomLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindDetails(final LuckyMoneyDetailsEvent details) {
        //更新header
        if (customedSwipeRefreshLayout.isRefreshing()) {
            customedSwipeRefreshLayout.setRefreshing(false);
        }
        CircleImageView avatarView = headerView.findViewById(R.id.sdf_civ_avatar);
        String headerMd5File = details.getHeaderMd5();
        // The avatar is only loaded when a header md5 is present; otherwise the view keeps
        // whatever it showed before.
        if (StringUtils2.isNotEmpty(headerMd5File)) {
            ImageLoader2.getInstance().loadHeadImage(headerMd5File,
                    R.drawable.default_headicon_online, avatarView, details.getUid(),
                    true, TAG);
        }

        TextView sdfTvLikedName = headerView.findViewById(R.id.sdf_tv_send_name_only);
        sdfTvLikedName.setText(details.getDisplayName());
        TextView sdfTvBlessing = headerView.findViewById(R.id.sdf_tv_blessing_2);
        sdfTvBlessing.setText(details.getMessage());

        //初始化赞layout
        sendLayout.setVisibility(View.GONE);
        // The sender panel and the dot loader are both reset to hidden on every bind, so a rebind
        // with another status cannot leave them showing from an earlier one.
        dotLoading.setVisibility(View.GONE);
        LinearLayout lucky_money_like = headerView.findViewById(R.id.lucky_money_like);
        LinearLayout lucky_money_opened = headerView.findViewById(R.id.lucky_money_opened);
        // Status 2 takes the like path. Every other status hides the like panel and shows the
        // opened panel.
        if (details.getStatus() == 2) {
            // The sender panel needs all three conditions: the current user is the sender,
            // envelopes remain, and some money has been opened.
            if (details.isSender()
                    && details.getRemainNum() > 0
                    && details.getOpenedTotalMoneyNum() > 0) {
                // 显示对 红包金额进行操作layout
                sendLayout.setVisibility(View.VISIBLE);

            }

            if (!details.isGetterContainerMe()) {
                //赞界面，若自己没领取红包，隐藏所有
                lucky_money_like.setVisibility(View.GONE);
                lucky_money_opened.setVisibility(View.GONE);

            } else {
                lucky_money_like.setVisibility(View.VISIBLE);
                lucky_money_opened.setVisibility(View.GONE);

                //点赞第几次
                TextView like_state_time = headerView.findViewById(R.id.like_state_time);
                // Only like counts 1 and 2 have a label; any other count leaves the text as it
                // was.
                if (details.getLikeCount() == 1) {
                    like_state_time.setText(getString(com.baidu.hi.email.R.string.lucky_money_like_state_time_one));
                } else if (details.getLikeCount() == 2) {
                    like_state_time.setText(getString(com.baidu.hi.email.R.string.lucky_money_like_state_time_two));
                }

                //点赞状态
                if ((details.getLikeStatus() == 2)
                        || (details.getLikeStatus() == 4)) {
                    // 赞完成，隐藏点赞button、countDown布局,展示加载布局
                    hideLikeButton();
                    likeButtonLayout.setVisibility(View.GONE);
                    dotLoading.setVisibility(View.VISIBLE);
                    dotLoading.startLoading();
                    // The state label then replaces the count label: 4 gives the manually-finished
                    // text and 2 the like-finished text.
                    if (details.getLikeStatus() == 4) {
                        like_state_time.setText(
                                getString(com.baidu.hi.email.R.string.lucky_money_like_state_manually_finished));
                    }
                    if (details.getLikeStatus() == 2) {
                        like_state_time.setText(
                                getString(com.baidu.hi.email.R.string.lucky_money_like_state_like_finished));
                    }
                }

                //点赞进度条
                LuckyMoneyProgress lucky_money_like_progress = headerView.findViewById(R.id.lucky_money_like_progress);
                // Progress compares the sent total against the opened total; invalidate forces a
                // redraw with the new values.
                lucky_money_like_progress.updateProgress(details.getSendTotalMoneyNum(), details.getOpenedTotalMoneyNum());
                lucky_money_like_progress.invalidate();

                // The listener is set again on each bind so it uses this bind's details. Like mode
                // is set on every click, but the request is sent only when both source chat values
                // are positive.
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点点赞button，不可再点
                        ((OpenEnvelopeLikePresenter) getPresenter()).setLikeMode(true);

                        String accountId = AccountManager.getInstance().getCurrentUserId();
                        if (fromChatType > 0 && fromChatId > 0) {
                            ((OpenEnvelopeLikePresenter) getPresenter()).sendLikeRequest(accountId, details.getMoneyId(),
                                    fromChatType, fromChatId, details.getMessage());
                        }
                    }
                });
                // The final enabled state comes from isLikeActive and is applied after any
                // hideLikeButton above.
                updateLikeButton(details.isLikeActive());

            }
        } else {
            lucky_money_like.setVisibility(View.GONE);
            lucky_money_opened.setVisibility(View.VISIBLE);

            //已领取红包，显示领取的金额
            LinearLayout lucky_money_opened_money = headerView.findViewById(R.id.lucky_money_opened_money);
            // The amount row needs the user among the getters and an opened amount other than the
            // literal "0.00".
            if (details.isGetterContainerMe() && !"0.00".equals(details.getOpenedMoney())) {
                lucky_money_opened_money.setVisibility(View.VISIBLE);
                TextView openedMoney = headerView.findViewById(R.id.opened_money);
                openedMoney.setText(details.getOpenedMoney());

                TextView openedLikeMoney = headerView.findViewById(R.id.opened_like_money);
                final int[] likeMoneys = details.getLikeMoneys();
                // The like bonus shows only for exactly two positive amounts in cents, each
                // divided by 100 and formatted with the default locale. For example, {150, 25}
                // gives "1.50+0.25".
                if ((likeMoneys == null)
                        || (likeMoneys.length != 2)
                        || (likeMoneys[0] <= 0)
                        || (likeMoneys[1] <= 0)) {
                    openedLikeMoney.setVisibility(View.GONE);
                } else {
                    openedLikeMoney.setVisibility(View.VISIBLE);
                    String likeMoney1 = String.format(Locale.getDefault(), "%.2f", likeMoneys[0] / 100f);
                    String likeMoney2 = String.format(Locale.getDefault(), "%.2f", likeMoneys[1] / 100f);
                    String luckyMoneyString = likeMoney1 + "+" + likeMoney2;
                    openedLikeMoney.setText(luckyMoneyString);
                }
            } else {
                lucky_money_opened_money.setVisibility(View.GONE);
            }
        }

        //更新列表
        adapter.addItems(LuckyMoneyAmountUtil.toList(details.getDetailItems()));
        // itemCount is refreshed here so the posted footer check sees the new row count.
        itemCount = adapter.getCount();

        listView.post(new Runnable() {
            @Override
            public void run() {
                if (openFrom == 2
                        || openFrom == 3) {
                    hideFooters();
                } else {
                    checkFooterVisibility();
                }

            }
        });
    }

    /**
     * Chooses between the in-list footer and the fixed bottom bar. index counts the items plus the
     * header and footer. If that many rows fit in the visible range, child index-1 is taken as the
     * footer, and the bar is locked when the footer's bottom edge lies within the screen height.
     * Example: 3 items give index 5; with 7 rows visible, child 4 is checked.
     */
    void checkFooterVisibility() {
        // 列表项加上header和footer
        int index = itemCount + 2;
        if (index <= (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1)) {
            View footer = listView.getChildAt(index - 1);
            int[] location = new int[2];
            footer.getLocationOnScreen(location);
            int y = location[1];
            // The footer's screen y from getLocationOnScreen plus its height is compared with
            // FileMd5Util.getScreenHeight().
            if (y + footer.getHeight() <= FileMd5Util.getScreenHeight()) {
                updateFooterState(true);
            } else {
                updateFooterState(false);
            }
        } else {
            updateFooterState(false);
        }
    }


    @Override
    public void setLoading(boolean loading) {
        // GONE removes the loading overlay from the layout entirely, unlike setStatusVisible.
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((OpenEnvelopeLikePresenter) getPresenter()).init(getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is left entirely to the presenter's handleBackPressed result.
        return ((OpenEnvelopeLikePresenter) getPresenter()).handleBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Precondition: the arguments must hold a LuckyMoneyDetailsEvent under "parcelable_key".
        // If it is missing, getParcelable returns null and the next line throws.
        detailsEvent = getArguments().getParcelable("parcelable_key");

        openFrom = detailsEvent.getOpenFrom();
        fromChatType = detailsEvent.getFromChatType();
        fromChatId = detailsEvent.getFromChatId();

        View root = inflater.inflate(R.layout.fragment_lucky_money_like_detail, container, false);
        //初始化页面控件

        ImageButton backButton = root.findViewById(R.id.sdf_ib_back);
        customedSwipeRefreshLayout = root.findViewById(R.id.swipe_container);
        // Red spinner on a white disc. This fragment is the refresh listener; see onRefresh.
        customedSwipeRefreshLayout.setColorSchemeColors(Color.RED);
        customedSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        customedSwipeRefreshLayout.setOnRefreshListener(this);

        // The header is inflated without a parent, which is why the lint check is suppressed. It
        // is added to the list further down, and the header controls are looked up from it here.
        headerView = inflater.inflate(R.layout.layout_envelope_like_detail_header, null);
        likeButtonLayout = headerView.findViewById(R.id.lucky_money_like_btn_layout);
        countdownText = headerView.findViewById(R.id.lucky_money_like_expires_text);
        TextView shareTextView = headerView.findViewById(R.id.share_btn);
        shareHintText = headerView.findViewById(R.id.share_hint_text);

        sendLayout = headerView.findViewById(R.id.lucky_money_send);
        Button finish = headerView.findViewById(R.id.finish_btn);
        likeButton = headerView.findViewById(R.id.like_btn);
        dotLoading = headerView.findViewById(R.id.loadingView);

        envelopeLayout = root.findViewById(R.id.envelope_layout);
        FrameLayout envelopeCover = root.findViewById(R.id.envelope_cover);
        listView = root.findViewById(R.id.lv_announcement_comment_list);
        // The footer view backs footerLayout and holds the currency hint and hintTextBottom.
        footerLayout = (LinearLayout) inflater.inflate(R.layout.view_like_detail_footer, null);

        TextView currencyHint = footerLayout.findViewById(R.id.currency_hint_text);
        hintTextBottom = footerLayout.findViewById(R.id.hint_text);
        bottomLayout = root.findViewById(R.id.bottom_layout);

        hintTextTop = root.findViewById(R.id.top_hint_text);
        hintTextMiddle = root.findViewById(R.id.mid_hint_text);
        loadingLayout = root.findViewById(R.id.loading_container);

        statusText = root.findViewById(R.id.envelope_status_text);

        // The header is added as non-selectable, then the footer. Both footer layouts start GONE
        // until checkFooterVisibility picks one.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerLayout);
        footerLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        // A non-looping animation over envelopeCover, with two drawables and a 500 ms duration,
        // driven by startOpenAnimation and stopOpenAnimation.
        envelopeAnimation = new Rotatable.Builder(envelopeCover)
                .setDrawables(R.drawable.envelope_open_down_cut,
                        R.drawable.envelope_open_up_cut).setDuration(500).build();
        envelopeAnimation.setLoop(false);

        adapter = new DetailAdapter(getActivity(), listView);
        listView.setAdapter(adapter);

        DetailScrollListener scrollListener = new DetailScrollListener();
        // The presenter must also implement DetailScrollListener.ScrollCallback, or this cast
        // throws.
        scrollListener.setCallback((DetailScrollListener.ScrollCallback) getPresenter());
        listView.setOnScrollListener(scrollListener);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        // The footer currency hint and the top hint both open fragment 5 and record that the
        // currency hint was opened.
        currencyHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LuckyMoneyActivity activity = (LuckyMoneyActivity) getActivity();
                if (activity == null) {
                    return;
                }
                activity.changeFragment(5);
                AppStateUtil.onCurrencyHintOpened();
            }
        });
        hintTextTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LuckyMoneyActivity activity = (LuckyMoneyActivity) getActivity();
                if (activity == null) {
                    return;
                }
                activity.changeFragment(5);
                AppStateUtil.onCurrencyHintOpened();
            }
        });

        /**
         * 完成点击，弹出确认框
         */
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String button_cancel = getResources().getString(com.baidu.hi.email.R.string.button_cancel);
                String button_confirm = getResources().getString(com.baidu.hi.email.R.string.button_confirm);
                // leftLogic only closes the dialog; rightLogic calls the presenter's
                // queryMoneyDetail.
                DialogManager.DialogCallback callback = new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        ((OpenEnvelopeLikePresenter) getPresenter()).queryMoneyDetail();
                        return true;
                    }
                };
                String resultFinishLikeConfirm = getResources()
                        .getString(com.baidu.hi.email.R.string.lucky_money_like_finish_confirm);
                DialogManager.getInstance().showDialog(null, resultFinishLikeConfirm,
                        button_cancel, button_confirm, callback);
            }
        });

        /**
         * 分享按钮，转发红包到来源会话
         */
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a positive source chat type and id, only the failure toast is shown and
                // nothing is shared.
                if (fromChatType <= 0 || fromChatId <= 0) {
                    LuckyMoneyToast.getInstance().showToast(getActivity(), null,
                            R.drawable.toast_img_failed,
                            com.baidu.hi.email.R.string.lucky_money_like_share_failed);  //分享失败
                    return;
                }

                // The host is cast to SelectActivity. The Handler passed in ignores every message.
                ShareLogic.getInstance().selectLuckyMoneyTargets((SelectActivity) getActivity(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        //do nothing
                    }
                }, null, detailsEvent.getMoneyId(), fromChatType, fromChatId);
            }
        });

        return root;
    }

    private void updateLikeButton(boolean isEnable) {

        if (likeButton == null) {
            return;
        }

        // The enabled state and the left icon always change together. setBounds is required
        // because setCompoundDrawables draws using the drawable's own bounds.
        if (isEnable) {
            likeButton.setEnabled(true);
            Drawable drawableLeft = getResources().getDrawable(R.drawable.lucky_money_like_left_drawable_normal);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            likeButton.setCompoundDrawables(drawableLeft, null, null, null);
        } else {
            likeButton.setEnabled(false);
            Drawable drawableLeft = getResources().getDrawable(R.drawable.lucky_money_like_left_drawable_disable);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            likeButton.setCompoundDrawables(drawableLeft, null, null, null);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {

        ((OpenEnvelopeLikePresenter) getPresenter()).setDetailMode(true);
        ((OpenEnvelopeLikePresenter) getPresenter()).requestOpenEnvelope(detailsEvent.getMoneyId());

        // Fallback: the spinner is hidden after REFRESH_DISAPPEAR_TIME even if no details come
        // back. bindDetails hides it earlier when they do.
        customedSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                customedSwipeRefreshLayout.setRefreshing(false);
            }
        }, REFRESH_DISAPPEAR_TIME);
    }

    /**
     * getMvpView and createPresenter go through these two methods, so a subclass can supply its
     * own presenter or view.
     */
    public OpenEnvelopeLikePresenter createDetailPresenter() {
        return new OpenEnvelopeLikePresenter();
    }

    public LuckyMoneyLikeDetailView getDetailView() {
        return this;
    }

}
