/*
 * Presenter for the lucky-money details screen. It builds the summary line from the view's
 * LuckyMoneyDetailsEvent and hands it to the view as sender or getter details. It also relays
 * scroll callbacks that show or hide the sender panel. init must supply a Context before any
 * rendering, because every description is built from string resources. Both bindView and
 * onViewReady end in renderDetails, which binds the view through the base class first.
 */
package com.baidu.hi.luckymoney;

import android.app.Activity;
import android.content.Context;

import com.baidu.hi.email.R;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.utils.TimeUtil;

public class LuckyMoneyDetailsPresenter extends BasePresenter implements DetailScrollListener.ScrollCallback {
    /**
     * Set only by init; renderDetails dereferences it whenever the status matches a described
     * case.
     */
    private Context mContext;

    /**
     * The list has laid out, so the details of the event the view was opened with are shown.
     */
    @Override
    public void onViewReady() {
        DetailsView detailsView = (DetailsView) getView();
        if (detailsView != null) {
            renderDetails(detailsView);
        }
    }

    @Override
    public void onSenderShown() {
        DetailsView detailsView = (DetailsView) getView();
        if (detailsView != null) {
            detailsView.showSenderPanel();
        }
    }

    @Override
    public void onSenderHidden() {
        DetailsView detailsView = (DetailsView) getView();
        if (detailsView != null) {
            detailsView.hideSenderPanel();
        }
    }

    /**
     * Casts to DetailsView, so attaching any other BaseView throws ClassCastException.
     */
    @Override
    public void attachView(BaseView baseView) {
        attachViewBase((DetailsView) baseView);
    }

    /**
     * 显示红包详情
     */
    public void renderDetails(DetailsView detailsView) {
        // Binds through the base class directly, because this class's bindView override would call
        // renderDetails again.
        super.bindView(detailsView);

        LuckyMoneyDetailsEvent event = detailsView.getDetailsEvent();
        // Senders get a description for statuses 2, 3 and 4, with opened and total counts and
        // amounts. Getters get one only for 2 and 3. Any other status passes an empty description.
        if (event.isSender()) {
            String desc = "";
            boolean over = false;
            if (event.getStatus() == 2) {
                desc = String.format(mContext.getString(R.string.multigetter_sender_ongoing_desc),
                                event.getOpenedTotalMoneyNum(),
                                event.getSendTotalMoneyNum(),
                                event.getOpenedTotalMoney(),
                                event.getSendTotalMoney());
            } else if (event.getStatus() == 3) {
                TimeUtil.formatDuration(event.getOverDuration());
                desc = String.format(mContext.getString(R.string.multigetter_sender_over_desc),
                                event.getSendTotalMoneyNum(), event.getSendTotalMoney(),
                                TimeUtil.formatDuration(event.getOverDuration()));
                // over is true only for status 3, whose text reports the total count, the amount
                // and how long the envelope took to be fully taken.
                over = true;
            } else if (event.getStatus() == 4) {
                desc = String.format(mContext.getString(R.string.multigetter_sender_expired_desc),
                        event.getOpenedTotalMoneyNum(),
                        event.getSendTotalMoneyNum(),
                        event.getOpenedTotalMoney(),
                        event.getSendTotalMoney());
            }
            detailsView.showSenderDetails(event, desc, over);

        } else {
            String desc = "";
            // The getter's text shows opened and total counts for status 2, and the total count
            // and duration for status 3; amounts are not shown.
            if (event.getStatus() == 2) {
                desc = String.format(mContext.getString(R.string.multigetter_getter_ongoing_desc),
                        event.getOpenedTotalMoneyNum(),
                        event.getSendTotalMoneyNum());
            } else if (event.getStatus() == 3) {
                desc = String.format(mContext.getString(R.string.multigetter_getter_over_desc),
                        event.getSendTotalMoneyNum(),
                        TimeUtil.formatDuration(event.getOverDuration()));
            }
            detailsView.showGetterDetails(event, desc);
        }
    }

    @Override
    public void bindView(BaseView baseView) {

        // Redirects every bind to renderDetails, so binding a view also renders it.
        renderDetails((DetailsView) baseView);
    }

    public void attachViewBase(DetailsView detailsView) {
        super.attachView(detailsView);
    }


    /**
     * Must be called before rendering; the context supplies the format strings used by
     * renderDetails.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public void bindActivity(Activity activity) {
        super.bindActivity(activity);
    }

    /**
     * Methods the details screen provides to this presenter: toggling the sender panel, supplying
     * the event, and receiving the built descriptions.
     */
    public interface DetailsView extends BaseView {

        void showSenderPanel();

        void hideSenderPanel();

        LuckyMoneyDetailsEvent getDetailsEvent();

        void showSenderDetails(LuckyMoneyDetailsEvent event, String desc, boolean over);

        void showGetterDetails(LuckyMoneyDetailsEvent event, String desc);
    }
}
