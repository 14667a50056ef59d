/*
 * Shows the details of one lucky-money envelope: a header with avatar, name, message, amount, a
 * leading line and an optional wallet entry sits above a list of detail items, and a top title
 * takes over the sender's name once that header scrolls out of sight. The envelope event comes
 * from the fragment arguments in onCreateView. The presenter built by the base class then fills
 * the screen by calling one of the show methods, toggles the top title through the scroll
 * listener's callback, and drives setLoading. A rightward swipe fling leaves the screen through
 * the activity's back handling.
 */
package com.baidu.hi.luckymoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.wallet.WalletManager;
import com.baidu.hi.widget.CircleImageView;

public class LuckyMoneyDetailFragment extends SwipeBackFragment
        implements LuckyMoneyDetailsPresenter.DetailsView {

    private View headerView;
    private TextView topTitle;
    private FrameLayout loadingContainer;
    /**
     * Holds the list rows only; the header is a ListView header view, not an adapter row. Each
     * show call appends to it.
     */
    private DetailAdapter detailAdapter;
    /**
     * Read from the arguments in onCreateView and null before then; hideSenderPanel takes the top
     * title from it.
     */
    private LuckyMoneyDetailsEvent detailEvent;

    @Override
    public BaseView getMvpView() {
        return getDetailView();
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public LuckyMoneyDetailsPresenter newPresenter() {
        return new LuckyMoneyDetailsPresenter();
    }

    public LuckyMoneyDetailsPresenter.DetailsView getDetailView() {
        return this;
    }

    /**
     * Empties the adapter without notifying it, so the list only redraws on a later notify, such
     * as the one a following show call makes. resetDetails clears and notifies at once.
     */
    public void clearDetails() {
        detailAdapter.clear();
    }

    public void resetDetails() {
        detailAdapter.clear();
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public LuckyMoneyDetailsEvent getDetailsEvent() {
        return detailEvent;
    }

    /**
     * Hides the wallet tip and button and shows the leading line. The amount view is never set
     * here, so it keeps whatever text it already had.
     */
    public void showDetail(LuckyMoneyDetailsEvent detailsEvent, String friendlyString) {
        ((LinearLayout)headerView.findViewById(R.id.layout_wallet)).setVisibility(View.GONE);
        ((TextView)headerView.findViewById(R.id.wallet_btn)).setVisibility(View.GONE);
        TextView leading = (TextView) headerView.findViewById(R.id.open_luckymoney_leading);
        leading.setVisibility(View.VISIBLE);
        CircleImageView avatarView = (CircleImageView) headerView.findViewById(R.id.luckymoney_detail_avatar);
        TextView nameView = (TextView) headerView.findViewById(R.id.luckymoney_detail_name);
        TextView messageView = (TextView) headerView.findViewById(R.id.luckymoney_detail_message);
        // The avatar is requested only for a non-empty md5; otherwise the view keeps its current
        // image.
        String md5 = detailsEvent.getHeaderMd5();
        if (StringUtils2.isNotEmpty(md5)) {
            ImageLoader2.getInstance().loadHeadIcon(md5, R.drawable.default_headicon_online,
                    avatarView, detailsEvent.getUid(), true, "EnvelopeDetailFragment");
        }
        nameView.setText(detailsEvent.getDisplayName());
        messageView.setText(detailsEvent.getMessage());
        leading.setText(friendlyString);
        // addItems appends, so two show calls without resetDetails in between list every item
        // twice.
        detailAdapter.addItems(LuckyMoneyAmountUtil.toList(detailsEvent.getDetailItems()));
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSenderDetails(LuckyMoneyDetailsEvent detailsEvent, String friendlyString, final boolean boy) {
        // Both branches set the visibility of the tip and the button, so a header that was shown
        // before cannot keep the wallet entry from an earlier envelope.
        LinearLayout luckyMoneyTip = (LinearLayout) headerView.findViewById(R.id.layout_wallet);
        TextView walletBtn = (TextView) headerView.findViewById(R.id.wallet_btn);
        if (detailsEvent.isGetterContainerMe()) {
            luckyMoneyTip.setVisibility(View.VISIBLE);
            walletBtn.setVisibility(View.VISIBLE);
            walletBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // initWallet runs before startWallet, and the opening is recorded only after
                    // both calls.
                    WalletManager.getInstance().initWallet(getActivity());
                    WalletManager.getInstance().startWallet(getActivity());
                    AppStateUtil.onWalletOpened();
                }
            });
        } else {
            luckyMoneyTip.setVisibility(View.GONE);
            walletBtn.setVisibility(View.GONE);
        }
        TextView leading = (TextView) headerView.findViewById(R.id.open_luckymoney_leading);
        leading.setVisibility(View.VISIBLE);
        CircleImageView avatarView = (CircleImageView) headerView.findViewById(R.id.luckymoney_detail_avatar);
        TextView nameView = (TextView) headerView.findViewById(R.id.luckymoney_detail_name);
        TextView messageView = (TextView) headerView.findViewById(R.id.luckymoney_detail_message);
        TextView moneyView = (TextView) headerView.findViewById(R.id.open_luckymoney_amount);
        String md5 = detailsEvent.getHeaderMd5();
        if (StringUtils2.isNotEmpty(md5)) {
            ImageLoader2.getInstance().loadHeadIcon(md5, R.drawable.default_headicon_online,
                    avatarView, detailsEvent.getUid(), true, "EnvelopeDetailFragment");
        }
        nameView.setText(detailsEvent.getDisplayName());
        messageView.setText(detailsEvent.getMessage());
        moneyView.setText(detailsEvent.getOpenedMoney());
        leading.setText(friendlyString);
        detailAdapter.addItems(LuckyMoneyAmountUtil.toList(detailsEvent.getDetailItems()));
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Always shows the wallet entry and hides the leading line, whatever the event holds. The
     * adapter is not touched, so the list below stays as it was.
     */
    public void showOpenedDetail(LuckyMoneyDetailsEvent detailsEvent) {
        ((LinearLayout)headerView.findViewById(R.id.layout_wallet)).setVisibility(View.VISIBLE);
        TextView walletBtn = (TextView) headerView.findViewById(R.id.wallet_btn);
        walletBtn.setVisibility(View.VISIBLE);
        walletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletManager.getInstance().initWallet(getActivity());
                WalletManager.getInstance().startWallet(getActivity());
                AppStateUtil.onWalletOpened();
            }
        });
        ((TextView) headerView.findViewById(R.id.open_luckymoney_leading)).setVisibility(View.GONE);
        CircleImageView avatarView = (CircleImageView) headerView.findViewById(R.id.luckymoney_detail_avatar);
        TextView nameView = (TextView) headerView.findViewById(R.id.luckymoney_detail_name);
        TextView messageView = (TextView) headerView.findViewById(R.id.luckymoney_detail_message);
        TextView moneyView = (TextView) headerView.findViewById(R.id.open_luckymoney_amount);
        String md5 = detailsEvent.getHeaderMd5();
        if (StringUtils2.isNotEmpty(md5)) {
            ImageLoader2.getInstance().loadHeadIcon(md5, R.drawable.default_headicon_online,
                    avatarView, detailsEvent.getUid(), true, "EnvelopeDetailFragment");
        }
        nameView.setText(detailsEvent.getDisplayName());
        messageView.setText(detailsEvent.getMessage());
        moneyView.setText(detailsEvent.getOpenedMoney());
    }

    @Override
    public void showGetterDetails(LuckyMoneyDetailsEvent detailsEvent, String friendlyString) {
        LinearLayout luckyMoneyTip = (LinearLayout) headerView.findViewById(R.id.layout_wallet);
        TextView walletBtn = (TextView) headerView.findViewById(R.id.wallet_btn);
        if (detailsEvent.isGetterContainerMe()) {
            luckyMoneyTip.setVisibility(View.VISIBLE);
            walletBtn.setVisibility(View.VISIBLE);
            walletBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WalletManager.getInstance().initWallet(getActivity());
                    WalletManager.getInstance().startWallet(getActivity());
                    AppStateUtil.onWalletOpened();
                }
            });
        } else {
            luckyMoneyTip.setVisibility(View.GONE);
            walletBtn.setVisibility(View.GONE);
        }
        TextView leading = (TextView) headerView.findViewById(R.id.open_luckymoney_leading);
        leading.setVisibility(View.VISIBLE);
        CircleImageView avatarView = (CircleImageView) headerView.findViewById(R.id.luckymoney_detail_avatar);
        TextView nameView = (TextView) headerView.findViewById(R.id.luckymoney_detail_name);
        TextView messageView = (TextView) headerView.findViewById(R.id.luckymoney_detail_message);
        TextView moneyView = (TextView) headerView.findViewById(R.id.open_luckymoney_amount);
        String md5 = detailsEvent.getHeaderMd5();
        if (StringUtils2.isNotEmpty(md5)) {
            ImageLoader2.getInstance().loadHeadIcon(md5, R.drawable.default_headicon_online,
                    avatarView, detailsEvent.getUid(), true, "EnvelopeDetailFragment");
        }
        nameView.setText(detailsEvent.getDisplayName());
        messageView.setText(detailsEvent.getMessage());
        moneyView.setText(detailsEvent.getOpenedMoney());
        leading.setText(friendlyString);
        detailAdapter.addItems(LuckyMoneyAmountUtil.toList(detailsEvent.getDetailItems()));
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * The header with the sender is in sight again, so the top bar drops the sender's name.
     */
    @Override
    public void showSenderPanel() {
        topTitle.setVisibility(View.GONE);
    }

    /**
     * The header with the sender has scrolled away; the top bar shows the sender's name instead.
     */
    @Override
    public void hideSenderPanel() {
        if (detailEvent != null) {
            topTitle.setText(detailEvent.getDisplayName());
        }
        topTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected void checkFling(int flingType) {
        // Only type 4 acts. The base class reports it for a rightward fling once the finger has
        // moved more than 80 px right and less than 80 px vertically; for example, moveX 120 and
        // moveY 20 go back. Types 1 to 3 are ignored.
        if (flingType!= 4) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((LuckyMoneyDetailsPresenter) getPresenter()).init(getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, whatever the screen state.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.luckymoney_detail_canvas, container, false);
        ImageButton backBtn = (ImageButton) contentView.findViewById(R.id.back);
        ListView listView = (ListView) contentView.findViewById(R.id.detail_list_view);
        loadingContainer = (FrameLayout) contentView.findViewById(R.id.layout_loading);
        topTitle = (TextView) contentView.findViewById(R.id.luckymoney_detail_top_title);
        // The header is inflated without a parent and added as a non-selectable header before
        // setAdapter, an order that older ListView versions require.
        headerView = inflater.inflate(R.layout.luckymoney_detail_title_layout, null);
        listView.addHeaderView(headerView, null, false);
        detailAdapter = new DetailAdapter(getActivity(), listView);
        listView.setAdapter(detailAdapter);
        DetailScrollListener scrollListener = new DetailScrollListener();
        // The presenter must implement DetailScrollListener.ScrollCallback, or this cast fails when the
        // view is created.
        scrollListener.setCallback((DetailScrollListener.ScrollCallback) getPresenter());
        listView.setOnScrollListener(scrollListener);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The arguments must be set before the view is created; a null getArguments() throws here.
        detailEvent = getArguments().getParcelable("parcelable_key");
        return contentView;
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The base class calls this directly and from its handler 500 ms after a non-forced
        // showLoading.
        if (isLoading) {
            loadingContainer.setVisibility(View.VISIBLE);
        } else {
            loadingContainer.setVisibility(View.GONE);
        }
    }
}
