/*
 * Fragment for the like-envelope screen; it acts both as the view and as the creator of its own
 * EnvelopeLikePresenter. onCreateView reads a LuckyMoneyTryOpenEvent or LuckyMoneyLikeEvent from
 * the arguments under "parcelable_key" and binds the card's widgets. The action button sends a
 * like for whichever event is present. The presenter, initialised with the activity in
 * onActivityCreated, calls back to fill the header, toggle the action and loading views, and move
 * to the result screen. onPrepare plays a one-time bounce of the card, and a fling of type 4 or
 * the back button leaves the screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLikeEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.widget.CircleImageView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class EnvelopeLikeFragment extends SwipeBackFragment implements EnvelopeLikeView {

    private CircleImageView avatarView;


    private TextView nameText;

    private TextView descText;

    private TextView summaryText;

    private TextView actionView;

    private FrameLayout loadingView;

    private RelativeLayout cardLayout;

    /**
     * Guards the card bounce so onPrepare plays it at most once per fragment instance; onCreate
     * resets it to false.
     */
    private boolean scalePlayed = false;

    /**
     * At most one of these two is set, from the argument parcelable in onCreateView; both stay
     * null if the argument is neither type.
     */
    LuckyMoneyTryOpenEvent tryOpenEvent = null;
    LuckyMoneyLikeEvent likeEvent = null;
    public EnvelopeLikeFragment() {
    }

    public EnvelopeLikePresenter newPresenter() {
        return new EnvelopeLikePresenter();
    }

    /**
     * Returns this fragment itself, so getMvpView hands the presenter this object as its view.
     */
    public EnvelopeLikeView getViewCallback() {
        return (EnvelopeLikeFragment.this);
    }

    @Override
    public LuckyMoneyLikeEvent getLikeEvent() {
        return likeEvent;
    }


    @Override
    public BaseView getMvpView() {
        return (getViewCallback());
    }

    @Override
    public BasePresenter createPresenter() {
        return (newPresenter());
    }


    @Override
    public void onPrepare() {
        // Scales the card on both axes from 0.96 up to 1.02 and back to 1.0, over 200 ms, played
        // together by one AnimatorSet.
        if (!scalePlayed) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(cardLayout,
                    "scaleX", 0.96f, 1.02f, 1.0f).setDuration(200);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(cardLayout,
                    "scaleY", 0.96f, 1.02f, 1.0f).setDuration(200);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorX).with(animatorY);
            animatorSet.start();
            scalePlayed = true;
        }
    }

    @Override
    public LuckyMoneyTryOpenEvent getTryOpenEvent() {
        return tryOpenEvent;
    }




    @Override
    public void updateHeader(long uid, String headerMd5, String name, String desc, String summary) {
        // 更新红包头像

        if (StringUtils2.isNotNull(headerMd5)) {
            // The avatar is only loaded when StringUtils2.isNotNull accepts the md5; the text
            // fields are set in every case.
            ImageLoader2.getInstance().loadHeadIcon(headerMd5,
                    R.drawable.default_headicon_online, avatarView,
                    uid, true, "EnvelopeLikeFragment");
        }
        nameText.setText(name);
        descText.setText(desc);
        summaryText.setText(summary);
    }

    @Override
    public void navigateToResult(LuckyMoneyDetailsEvent event) {
        LuckyMoneyActivity parent = (LuckyMoneyActivity) getActivity();
        // Switches to fragment 8 with the details event only while this fragment's slot, 6, is on
        // top, so a result arriving after the user has left does not change screens.
        if (parent != null && parent.getTopFragment() == 6) {

            parent.changeFragment(8, event);
        }
    }

    @Override
    public void setActionVisible(boolean show) {
        if (show) {
            actionView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the action's space in the layout, so the card does
            // not shift when it hides.
            actionView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void checkFling(int flingType) {
        // Only fling type 4 leaves the screen, by triggering the activity's back handling with a
        // slide-out-to-the-right transition; other types are ignored.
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
        // The presenter is given the activity before super.onActivityCreated runs.
        EnvelopeLikePresenter presenter = (EnvelopeLikePresenter) getPresenter();
        presenter.init(getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting here lets a newly created instance play the card bounce again.
        scalePlayed = false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.envelope_loading_v3, container, false);
        // getArguments() must be non-null here, and the parcelable under "parcelable_key" decides
        // which event field is filled.
        Parcelable parcelable = getArguments().getParcelable("parcelable_key");
        if (parcelable instanceof LuckyMoneyTryOpenEvent) {
            tryOpenEvent = (LuckyMoneyTryOpenEvent) parcelable;
        } else if (parcelable instanceof LuckyMoneyLikeEvent) {
            likeEvent = (LuckyMoneyLikeEvent) parcelable;
        }
        ImageButton backView = ((ImageButton) rootView.findViewById(R.id.back));
        avatarView = (CircleImageView) rootView.findViewById(R.id.avatar);
        nameText = (TextView) rootView.findViewById(R.id.name);
        descText = (TextView) rootView.findViewById(R.id.desc);
        summaryText = (TextView) rootView.findViewById(R.id.summary);
        actionView = (TextView) rootView.findViewById(R.id.action);
        loadingView = (FrameLayout) rootView.findViewById(R.id.loading);
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.cardLayout);

        RelativeLayout click = (RelativeLayout) rootView.findViewById(R.id.click);
        RelativeLayout click2 = (RelativeLayout) rootView.findViewById(R.id.click2);
        // Tapping the card itself closes the whole activity, the same as the back button.
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        // Empty listeners make these areas clickable, so taps on them are taken here and do
        // nothing.
        click2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        // Sends a like for the try-open event's money id if present, otherwise for the like
        // event's; with neither set the tap does nothing.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tryOpenEvent != null) {
                    String id = tryOpenEvent.getMoneyId();
                    EnvelopeLikePresenter presenter = (EnvelopeLikePresenter) getPresenter();
                    presenter.sendLike(id);
                } else if (likeEvent != null) {
                    String id = likeEvent.getMoneyId();
                    EnvelopeLikePresenter presenter = (EnvelopeLikePresenter) getPresenter();
                    presenter.sendLike(id);
                }
            }
        });
        return rootView;
    }

    @Override
    public void setLoading(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the loading overlay from layout entirely once loading ends.
            loadingView.setVisibility(View.GONE);
        }
    }
}
