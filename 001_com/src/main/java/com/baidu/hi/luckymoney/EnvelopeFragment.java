/*
 * Cover screen for a packet that could not be opened. onCreateView reads a try-open or like event
 * from the arguments before the presenter is initialised, and the EnvelopeView getters expose it
 * to EnvelopePresenter, which pushes the sender, the reason and the entry's visibility back.
 * Clicking the details entry asks the presenter for details by money id, and its reply arrives in
 * showDetail, which swaps in the linked details screen. The back button and fling type 4 leave the
 * screen.
 */
package com.baidu.hi.luckymoney;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLikeEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.widget.CircleImageView;

/**
 * 红包封面：红包已抢完、过期或不存在时展示原因，并可进入领取详情。
 */
public class EnvelopeFragment extends SwipeBackFragment implements EnvelopeView {

    private CircleImageView avatarView;
    private TextView nameText;
    private TextView descText;
    private TextView summaryText;
    private TextView actionView;
    private FrameLayout loadingView;

    /**
     * At most one of these is set, from the arguments. Any other parcelable leaves both null.
     */
    LuckyMoneyTryOpenEvent tryOpenEvent = null;
    LuckyMoneyLikeEvent likeEvent = null;

    public EnvelopeFragment() {
    }

    @Override
    BasePresenter createPresenter() {
        return new EnvelopePresenter();
    }

    @Override
    BaseView getMvpView() {
        return this;
    }

    @Override
    public LuckyMoneyTryOpenEvent getTryOpenEvent() {
        return tryOpenEvent;
    }

    @Override
    public LuckyMoneyLikeEvent getLikeEvent() {
        return likeEvent;
    }

    @Override
    public void showEnvelope(long uid, String headerMd5, String name, String message, String summary) {
        // Without a header md5 the avatar view is left as it is.
        if (StringUtils2.isNotNull(headerMd5)) {
            ImageLoader2.getInstance().loadHeadIcon(headerMd5,
                    R.drawable.default_headicon_online, avatarView,
                    uid, true, "EnvelopeFragment");
        }
        nameText.setText(name);
        descText.setText(message);
        summaryText.setText(summary);
    }

    @Override
    public void showDetailEntry(boolean show) {
        // INVISIBLE rather than GONE, so the entry keeps its space in the layout.
        actionView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showDetail(LuckyMoneyDetailsEvent event) {
        LuckyMoneyActivity parent = (LuckyMoneyActivity) getActivity();
        // Swaps screens only while this cover is still on top, so a late reply after the user has
        // moved on does nothing.
        if (parent != null && parent.getTopFragment() == LuckyMoneyActivity.ENVELOPE_FRAGMENT) {
            parent.changeFragment(LuckyMoneyActivity.ENVELOPE_DETAIL_LINKED_FRAGMENT, event);
        }
    }

    @Override
    protected void checkFling(int flingType) {
        // Only flingType 4 is handled. It goes back with the finish animation, and every other
        // type is ignored.
        if (flingType == 4) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
                activity.overridePendingTransition(R.anim.act_finish_in_from_left, R.anim.act_finish_out_to_right);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((EnvelopePresenter) getPresenter()).init(getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    boolean onBackPressed() {
        // Returns true for every back press.
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.envelope_loading_v3, container, false);
        // getArguments() must be set by whoever creates this fragment; without it this line
        // throws.
        Parcelable parcelable = getArguments().getParcelable(LuckyMoneyActivity.PARCELABLE_KEY);
        if (parcelable instanceof LuckyMoneyTryOpenEvent) {
            tryOpenEvent = (LuckyMoneyTryOpenEvent) parcelable;
        } else if (parcelable instanceof LuckyMoneyLikeEvent) {
            likeEvent = (LuckyMoneyLikeEvent) parcelable;
        }
        avatarView = (CircleImageView) rootView.findViewById(R.id.avatar);
        nameText = (TextView) rootView.findViewById(R.id.name);
        descText = (TextView) rootView.findViewById(R.id.desc);
        summaryText = (TextView) rootView.findViewById(R.id.summary);
        actionView = (TextView) rootView.findViewById(R.id.action);
        actionView.setText(R.string.lucky_money_envelope_detail_entry);
        loadingView = (FrameLayout) rootView.findViewById(R.id.loading);
        ImageButton backView = (ImageButton) rootView.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The try-open event wins when both are set. With neither, the click does nothing.
                String id = tryOpenEvent != null ? tryOpenEvent.getMoneyId()
                        : likeEvent != null ? likeEvent.getMoneyId() : null;
                if (id != null) {
                    ((EnvelopePresenter) getPresenter()).openMoney(id);
                }
            }
        });
        return rootView;
    }

    @Override
    void setLoading(boolean show) {
        // Uses GONE, unlike the detail entry, so the hidden loading frame takes no space.
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
