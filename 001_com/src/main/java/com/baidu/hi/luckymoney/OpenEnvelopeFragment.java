/*
 * Shows a lucky-money envelope described by the LuckyMoneyTryOpenEvent in the fragment arguments,
 * lets the user open it through OpenEnvelopePresenter, then reveals a result layout and, for group
 * and topic chats, a list of detail items. onCreateView finds the views, wires every click
 * listener, picks one of two result layouts by chat type and builds the open and reset animator
 * sets. The presenter then drives the screen through the OpenEnvelopeView methods:
 * startOpenAnimation, stopOpenAnimation or resetOpen, showOpenSuccess and bindOpenEvent. Those
 * methods use the view fields chosen in onCreateView, and onDestroyView nulls the animator fields,
 * so the animation methods must only run while the view exists.
 */
package com.baidu.hi.luckymoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.SoundManager;
import com.baidu.hi.luckymoney.channel.model.LM_CHAT_TYPE;
import com.baidu.hi.luckymoney.logic.LuckyMoneyOpenEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.FileMd5Util;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.wallet.WalletManager;
import com.baidu.hi.widget.CircleImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class OpenEnvelopeFragment extends SwipeBackFragment implements OpenEnvelopeView {
    // Lucky Money this opener bind object
    LuckyMoneyTryOpenEvent openEvent;

    /* UI components. */
    RelativeLayout envelopeContainer;
    /**
     * Result layout chosen in onCreateView. The avatar, name, word and money fields below belong
     * to it and are written by bindOpenEvent.
     */
    RelativeLayout envelopeLayout;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView wordView;
    /**
     * Package-visible because the fade-in listener in showOpenSuccess starts a scale animation on
     * it.
     */
    TextView moneyView;

    private TextView statusView;    // multi-person lucky money status title

    Button openButton;
    ImageView openImage;    // the animation drawable image for opening

    private TextView detailsView;    // for path to chat details: chat history
    private FrameLayout loadingView;    // loading view

    // open animations
    private AnimatorSet openAnimSet;
    /**
     * Started when openAnimSet ends; stopOpenAnimation and resetOpen cancel it. onDestroyView sets
     * it to null, which the open listener checks before starting it.
     */
    AnimatorSet loopAnimSet;
    private AnimatorSet resetAnimSet;
    private ObjectAnimator scaleDownAnim;
    private ObjectAnimator scaleUpAnim;
    private ObjectAnimator fadeInAnim;
    private ObjectAnimator fadeOutAnim;

    private ListView listView;
    private DetailAdapter adapter;
    private LinearLayout hintLayout;
    private View footerView;
    /**
     * Number of detail items from the last bindOpenEvent call. It stays 0 until then, so the first
     * footer check counts only the header and footer rows.
     */
    private int detailCount;

    /**
     * @see BasePresenter
     */
    @Override
    public BaseView getMvpView() {
        return getOpenView();
    }

    @Override
    public LuckyMoneyTryOpenEvent getOpenEvent() {
        return openEvent;
    }

    @Override
    public BasePresenter createPresenter() {
        // Every getPresenter() call in this class is cast to OpenEnvelopePresenter, so this
        // factory must keep returning one.
        return createOpenPresenter();
    }

    /**
     * Subclasses can override this to supply a different OpenEnvelopePresenter.
     */
    public OpenEnvelopePresenter createOpenPresenter() {
        return new OpenEnvelopePresenter();
    }

    public OpenEnvelopeView getOpenView() {
        return this;
    }

    /**
     * View implements
     */

    @Override
    public void onPrepare() {
        // onPrepare plays the bounce only for an envelope the presenter has not opened yet. Both
        // axes run together, 0.96 to 1.02 and back to 1 over 200 ms.
        OpenEnvelopePresenter presenter = (OpenEnvelopePresenter)getPresenter();
        if (!presenter.isOpened()) {
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(envelopeContainer, "scaleX", 0.96F, 1.02F, 1F).setDuration(200);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(envelopeContainer, "scaleY", 0.96F, 1.02F, 1F).setDuration(200);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.start();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((OpenEnvelopePresenter)getPresenter()).init(getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        return ((OpenEnvelopePresenter)getPresenter()).onBackPressed();
    }

    @Override
    protected void checkFling(int degree) {
        // Only a fling reported as degree 4 closes the page, and only after the envelope has been
        // opened. The page closes through onBackPressed with a slide-out-to-the-right transition.
        // Any other degree, or an unopened envelope, is ignored.
        if (degree == 4 && ((OpenEnvelopePresenter)getPresenter()).isOpened()) {
            Activity activity = getActivity();
            if (null != activity) {
                activity.onBackPressed();
                activity.overridePendingTransition(R.anim.act_finish_in_from_left, R.anim.act_finish_out_to_right);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lucky_money_open_layout_pl_gone, container, false);

        Bundle bundle = getArguments();
        // The arguments must carry the event under "parcelable_key". openEvent is dereferenced
        // without a null check below and in the click listeners.
        openEvent = bundle.getParcelable("parcelable_key");

        RelativeLayout randomLayout = (RelativeLayout)view.findViewById(R.id.layout_lucky_money_random_envelope);
        ImageButton backView = (ImageButton)view.findViewById(R.id.button_action_bar_back);
        TextView linkView = (TextView)view.findViewById(R.id.textview_lucky_money_action_bar_link);
        listView = (ListView)view.findViewById(R.id.list_view_lucky_money_chat_detail);

        // Inflated with no parent, which the InflateParams suppression covers. It holds the wallet
        // link, the status line and the result views that non-e2e chats use.
        View headerView = inflater.inflate(R.layout.lucky_money_details_item_header, null);
        TextView linkTxt = (TextView)headerView.findViewById(R.id.link_lucky_money_chat_detail_item_header);
        statusView = (TextView)headerView.findViewById(R.id.tv_lucky_money_chat_detail_item_header_count);
        CircleImageView avatarImg = (CircleImageView)headerView.findViewById(R.id.avatar_lucky_money_chat_detail_item_header);
        TextView nameTxt = (TextView)headerView.findViewById(R.id.tv_lucky_money_chat_detail_item_header_name);
        TextView wordTxt = (TextView)headerView.findViewById(R.id.tv_lucky_money_chat_detail_item_header_word);
        TextView moneyTxt = (TextView)headerView.findViewById(R.id.btn_lucky_money_chat_detail_item_header_money);
        // Added as a non-selectable header before setAdapter, which older Android versions require
        // for header views.
        listView.addHeaderView(headerView, null, false);
        adapter = new DetailAdapter(getActivity(), listView);
        listView.setAdapter(adapter);
        DetailScrollListener scrollListener = new DetailScrollListener();
        // The cast always succeeds because BasePresenter implements ScrollCallback. Scroll events
        // such as loadMore reach the presenter.
        scrollListener.setCallback((DetailScrollListener.ScrollCallback)getPresenter());
        listView.setOnScrollListener(scrollListener);

        hintLayout = (LinearLayout)view.findViewById(R.id.layout_lucky_money_chat_detail_header);
        footerView = inflater.inflate(R.layout.lucky_money_details_item_footer, null);
        TextView hintLinkTxt = (TextView)footerView.findViewById(R.id.link_lucky_money_chat_detail_hint);
        listView.addFooterView(footerView);

        // Posted so the check runs after the first layout pass, when visible positions and child
        // locations are known. detailCount is still 0 here, so only the header and footer are
        // counted.
        listView.post(new Runnable() {
            @Override
            public void run() {
                updateFooterVisibility();
            }
        });
        // The hint starts hidden; updateFooterVisibility decides between the hint and the footer.
        hintLayout.setVisibility(View.GONE);

        RelativeLayout e2eLayout = (RelativeLayout)view.findViewById(R.id.layout_lucky_money_e2e_envelope);
        ImageButton closeCloseButton1 = (ImageButton)view.findViewById(R.id.close_open_pay_card_close_view_open_lucky_money);
        CircleImageView e2eAvatarView = (CircleImageView)view.findViewById(R.id.avatar_lucky_money_envelope_e2e_layout);
        TextView tipTextView = (TextView)view.findViewById(R.id.nickname_view_open_lucky_money);
        TextView informationTextView = (TextView)view.findViewById(R.id.word_view_lucky_money_information_data);
        TextView moneyTextView = (TextView)view.findViewById(2131233600);
        TextView informationLookUpTextView = (TextView)view.findViewById(R.id.information_view_lucky_money_messages);
        TextView putCashTextView = (TextView)view.findViewById(R.id.into_wallet_view_lucky_money_messages);

        // envelope views
        envelopeContainer = (RelativeLayout)view.findViewById(R.id.layout_lucky_money_envelope);
        CircleImageView senderAvatarView = (CircleImageView)view.findViewById(R.id.avatar_lucky_money_envelope_sent);
        ImageButton closeButton2 = (ImageButton)view.findViewById(R.id.close_lucky_money_envelope_sent);
        TextView senderTextView = (TextView)view.findViewById(R.id.user_name_lucky_money_envelope);
        TextView hintTextView = (TextView)view.findViewById(R.id.hint_lucky_money_envelope);
        TextView senderWordTextView = (TextView)view.findViewById(R.id.words_lucky_money_envelope);
        openButton = (Button)view.findViewById(R.id.button_open_lucky_money);
        openImage = (ImageView)view.findViewById(R.id.img_lucky_money_open);
        detailsView = (TextView)view.findViewById(R.id.textview_lucky_money_details);
        loadingView = (FrameLayout)view.findViewById(R.id.layout_lucky_money_open_loading);

        // DOUBLE chats show the normal hint and never the details link. Other chat types show the
        // random hint and offer the link only to the sender. INVISIBLE keeps the link's space in
        // the layout.
        if (openEvent.getFromChatType() == LM_CHAT_TYPE.DOUBLE.getCode()) {
            hintTextView.setText(getString(com.baidu.hi.email.R.string.lucky_money_normal_hint));
            detailsView.setVisibility(View.INVISIBLE);
        } else {
            hintTextView.setText(getString(com.baidu.hi.email.R.string.lucky_money_random_hint));
            if (openEvent.isSender()) {
                detailsView.setVisibility(View.VISIBLE);
            } else {
                detailsView.setVisibility(View.INVISIBLE);
            }
        }

        // A tap on the container that no child view consumes finishes the activity.
        envelopeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
            }
        });

        // Opening is delegated to the presenter with the event's baiduId and moneyId.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OpenEnvelopePresenter)getPresenter())
                        .openEnvelope(openEvent.getBaiduId(), openEvent.getMoneyId());
            }
        });

        closeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
            }
        });

        // Passes the originating chat type and id, the sender flag and the money id to
        // requestOpenEnvelope.
        detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int chatType = openEvent.getFromChatType();
                long chatId = openEvent.getFromChatId();
                boolean sender = openEvent.isSender();
                String moneyId = openEvent.getMoneyId();
                ((OpenEnvelopePresenter)getPresenter())
                        .requestOpenEnvelope(chatType, chatId, sender, moneyId);
            }
        });

        String sendAvatar = openEvent.getHeaderMd5();
        // The sender avatar is loaded only when a header md5 is present; otherwise the view keeps
        // its layout default.
        if (StringUtils2.isNotEmpty(sendAvatar)) {
            ImageLoader2.getInstance().loadHeadIcon(sendAvatar, R.drawable.default_headicon_online, senderAvatarView,
                    openEvent.getSenderUid(), true, "OpenEnvelopeFragment");
        }
        senderTextView.setText(openEvent.getDisplayName());
        senderWordTextView.setText(openEvent.getMessage());

        closeCloseButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
            }
        });

        // initWallet is called before startWallet. The click is then recorded; the header link
        // below behaves the same.
        putCashTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the wallet
                WalletManager.getInstance().initWallet(getActivity());
                WalletManager.getInstance().startWallet(getActivity());
                AppStateUtil.onWalletEntryClick();
            }
        });

        informationLookUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to details
                LuckyMoneyActivity activity = (LuckyMoneyActivity)getActivity();
                if (null != activity) {
                    activity.changeFragment(5);
                }
                AppStateUtil.onDetailsEntryClick();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
            }
        });

        linkTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the wallet
                WalletManager.getInstance().initWallet(getActivity());
                WalletManager.getInstance().startWallet(getActivity());
                AppStateUtil.onWalletEntryClick();
            }
        });

        hintLinkTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to details
                LuckyMoneyActivity activity = (LuckyMoneyActivity)getActivity();
                if (null != activity) {
                    activity.changeFragment(5);
                }
                AppStateUtil.onDetailsEntryClick();
            }
        });

        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to details
                LuckyMoneyActivity activity = (LuckyMoneyActivity)getActivity();
                if (null != activity) {
                    activity.changeFragment(5);
                }
                AppStateUtil.onDetailsEntryClick();
            }
        });

        /* choose the result layout by the chat type */
        if (openEvent.getFromChatType() == 1) {
            envelopeLayout = e2eLayout;
            avatarView = e2eAvatarView;
            nameView = tipTextView;
            wordView = informationTextView;
            moneyView = moneyTextView;
            randomLayout.setVisibility(View.GONE);
        } else {
            envelopeLayout = randomLayout;
            avatarView = avatarImg;
            nameView = nameTxt;
            wordView = wordTxt;
            moneyView = moneyTxt;
            e2eLayout.setVisibility(View.GONE);
        }

        // open animations init
        scaleDownAnim = ObjectAnimator.ofFloat(openButton, "scaleX", 0.5F).setDuration(150);
        scaleUpAnim = ObjectAnimator.ofFloat(openButton, "scaleX", 1F).setDuration(150);
        fadeInAnim = ObjectAnimator.ofFloat(openImage, "alpha", 0.0F, 1.0F).setDuration(150);
        fadeOutAnim = ObjectAnimator.ofFloat(openImage, "alpha", 1.0F, 0.0F).setDuration(150);
        openAnimSet = new AnimatorSet();
        openAnimSet.play(scaleDownAnim).with(fadeInAnim);
        openAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The open button stays hidden until resetOpen makes it visible again.
                openButton.setVisibility(View.GONE);
                if (null != loopAnimSet) {
                    loopAnimSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        loopAnimSet = new AnimatorSet();
        resetAnimSet = new AnimatorSet();
        // The reset set grows the button back to full width while the open image fades out. When
        // it ends, the image's vertical offset is cleared and the image is hidden, so the next
        // open starts clean.
        resetAnimSet.play(scaleUpAnim).with(fadeOutAnim);
        resetAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                openImage.setTranslationY(0);
                openImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this, startOpenAnimation, stopOpenAnimation and resetOpen must not be called,
        // because they use these fields without null checks.
        openAnimSet = null;
        loopAnimSet = null;
        resetAnimSet = null;
        scaleDownAnim = null;
        scaleUpAnim = null;
        fadeInAnim = null;
        fadeOutAnim = null;
    }

    @Override
    public void setLoading(boolean isVisible) {
        if (isVisible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startOpenAnimation() {
        LogUtil.i("OpenEnvelopeFragment", "startOpenEnvelopeAnimation");

        // The image is made visible first; fadeInAnim then takes its alpha from 0 to 1.
        openImage.setVisibility(View.VISIBLE);
        openAnimSet.start();
    }

    @Override
    public void stopOpenAnimation() {
        LogUtil.i("OpenEnvelopeFragment", "stopOpenEnvelopeAnimation");

        // Only the loop started by the open animation is cancelled here. The open button stays
        // hidden until resetOpen.
        loopAnimSet.cancel();
    }

    @Override
    public void showOpenSuccess() {
        LogUtil.i("OpenEnvelopeFragment", "openEnvelopeSuccessAnimation");

        // fade out the envelope and fade in the result layout
        Animation moveUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.lucky_money_envelope_top);
        moveUpAnim.setFillAfter(true);
        Animation moveDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.lucky_money_envelope_bottom);
        moveDownAnim.setFillAfter(true);
        // The envelope fades out over 300 ms. When the fade ends, the envelope is hidden and its
        // animations are cleared, so the filled-after alpha does not linger.
        AlphaAnimation closeAnim = new AlphaAnimation(1.0F, 0.0F);
        closeAnim.setFillAfter(true);
        closeAnim.setDuration(300);
        closeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                envelopeContainer.clearAnimation();
                envelopeContainer.setVisibility(View.GONE);
                envelopeContainer.clearAnimation();
                envelopeLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The result layout is made visible and fades in over the same 300 ms. When the fade ends,
        // the money text scales to 1.2 times around its centre for 150 ms. Fill-after is not set,
        // so the text snaps back to normal size.
        AlphaAnimation showAnim = new AlphaAnimation(0F, 1F);
        showAnim.setDuration(300);
        showAnim.setFillAfter(true);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation expandAnim = new ScaleAnimation(1F, 1.2F, 1F, 1.2F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                expandAnim.setDuration(150);
                moneyView.startAnimation(expandAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The envelope fade-out and the result fade-in start together.
        envelopeContainer.startAnimation(closeAnim);
        envelopeLayout.setVisibility(View.VISIBLE);
        envelopeLayout.startAnimation(showAnim);
    }

    @Override
    public void resetOpen() {
        LogUtil.i("OpenEnvelopeFragment", "resetOpen");
        // Cancels the loop, shows the button again and runs the reset set, which returns the
        // button to width 1 and hides the open image.
        loopAnimSet.cancel();
        openButton.setVisibility(View.VISIBLE);
        resetAnimSet.start();
    }

    @Override
    public void finishPage() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void clearItems() {
        // clearItems only disables avatars in the adapter. refreshItems re-enables them and
        // redraws the list.
        adapter.disableAvatars();
    }

    @Override
    public void refreshItems() {
        adapter.enableAvatars();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void bindOpenEvent(LuckyMoneyOpenEvent event) {
        // binding the event open view info.
        long sendUid = event.getSenderUid();
        String sendHeader = event.getHeaderMd5();
        String sendName = event.getDisplayName();
        String sendWord = event.getWord();
        String sendMoney = event.getGetMoney();

        // Fills whichever result views onCreateView chose. The avatar is loaded only when the
        // event has a header md5.
        if (StringUtils2.isNotEmpty(sendHeader)) {
            ImageLoader2.getInstance().loadHeadIcon(sendHeader, R.drawable.default_headicon_online,
                    avatarView, sendUid, true, "OpenEnvelopeFragment");
        }

        nameView.setText(sendName);
        wordView.setText(sendWord);
        moneyView.setText(sendMoney);
        // Plays the raw bubble sound by its resource URI, built from the package name and the raw
        // resource id.
        Uri uri = Uri.parse("android.resource://com.baidu.hi/" + R.raw.lucky_money_bubble);
        SoundManager.getInstance().play(uri, false);

        LM_CHAT_TYPE chatType = LM_CHAT_TYPE.parse(event.getChatType());

        // The status title and detail list are set only for TOPIC and GROUP chats; other chats get
        // just the result views. Status codes without a branch, such as 4 for a receiver, leave
        // the title empty.
        if (chatType == LM_CHAT_TYPE.TOPIC || chatType == LM_CHAT_TYPE.GROUP) {
            String title = "";
            if (event.isSender()) {
                // 我是发送者
                if (event.getStatus() == 2) {
                    // Format arguments, in order: opened count, total count, opened amount, total
                    // amount. The ongoing (2) and expired (4) sender formats take the same four.
                    title = String.format(getString(com.baidu.hi.email.R.string.multigetter_sender_ongoing_desc),
                            event.getOpenedTotalMoneyNum(), event.getSendTotalMoneyNum(),
                            event.getOpenedTotalMoney(), event.getSendTotalMoney());
                } else if (event.getStatus() == 3) {
                    String format = getString(com.baidu.hi.email.R.string.multigetter_sender_over_desc);
                    TimeUtil.formatDuration(event.getOverDuration());
                    title = String.format(format,
                            event.getSendTotalMoneyNum(), event.getSendTotalMoney(),
                            TimeUtil.formatDuration(event.getOverDuration()));
                } else if (event.getStatus() == 4) {
                    title = String.format(getString(com.baidu.hi.email.R.string.multigetter_sender_expired_desc),
                            event.getOpenedTotalMoneyNum(), event.getSendTotalMoneyNum(),
                            event.getOpenedTotalMoney(), event.getSendTotalMoney());
                }
            } else {
                // 我是接收者
                if (event.getStatus() == 2) {
                    title = String.format(getString(com.baidu.hi.email.R.string.multigetter_getter_ongoing_desc),
                            event.getOpenedTotalMoneyNum(), event.getSendTotalMoneyNum());
                } else if (event.getStatus() == 3) {
                    title = String.format(getString(com.baidu.hi.email.R.string.multigetter_getter_over_desc),
                            event.getSendTotalMoneyNum(), TimeUtil.formatDuration(event.getOverDuration()));
                }
            }

            // detailCount is set before the footer check is posted, so the check counts this batch
            // of rows. The count is replaced, not added to.
            detailCount = event.getDetailItems().length;
            statusView.setText(title);

            adapter.addItems(LuckyMoneyAmountUtil.toList(event.getDetailItems()));
            adapter.notifyDataSetChanged();

            // update the footer layout if it should be hidden.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    updateFooterVisibility();
                }
            });
        }
    }

    @Override
    public void showErrorDialog(final String errMsg) {
        // Both callbacks only return true; the dialog just shows the message.
        DialogManager.getInstance().showResourceDialogSimple(getActivity(),
                com.baidu.hi.email.R.string.title_dialog_title, errMsg, com.baidu.hi.email.R.string.button_confirm,
                new DialogManager.DialogCallback() {
            @Override
            public boolean leftLogic() {
                return true;
            }

            @Override
            public boolean rightLogic() {
                return true;
            }
        });
    }

    /**
     * change the Fragment page of this lucky money open activity.
     * @param type the fragment type
     * @param parcelable the parcelable to bind in the Fragment page
     */
    @Override
    public void changeFragment(int type, Parcelable parcelable) {
        LuckyMoneyActivity activity = (LuckyMoneyActivity)getActivity();
        // A request is dropped when there is no activity, or when it is type 3 and the activity's
        // top fragment is not 2. For example, type 3 with top fragment 2 goes through, type 3 with
        // top fragment 1 is dropped, and any other type always goes through.
        if ((null != activity) && !(3 == type
                && activity.getTopFragment() != 2)) {
            activity.changeFragment(type, parcelable);
        }
    }

    // shows either the hint layout or the list footer
    private void setHintVisible(boolean visible) {
        // Exactly one of the fixed hint layout and the list footer is shown at a time.
        if (visible) {
            hintLayout.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
        } else {
            hintLayout.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the hint when every row fits on screen, otherwise the footer. Example: 5 items give
     * count 7. If positions 0 to 5 are visible, visibleCount is 6, which is less than 7, so the
     * footer shows. If all 7 rows are visible, the bottom of the last row is measured instead.
     */
    void updateFooterVisibility() {
        // one header and one footer besides the detail items
        int count = detailCount + 2;
        int visibleCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;

        // if count > visibleCount, that means the actual count of list-view is
        // bigger than visible count of list-view, so the list-view is full.
        if (count > visibleCount) {
            setHintVisible(false);
        } else {
            // When all rows fit, child index count - 1 is the footer row. Its on-screen top plus
            // its height gives the list content's bottom edge.
            View lastView = listView.getChildAt(count - 1);
            int lastViewPos[] = new int[2];
            lastView.getLocationOnScreen(lastViewPos);
            int lastViewPosY = lastViewPos[1];
            int viewHeight = lastView.getHeight() + lastViewPosY;
            // The hint is shown only if that bottom edge is within the screen height reported by
            // FileMd5Util.getScreenHeight.
            if (viewHeight <= FileMd5Util.getScreenHeight()) {
                // show the hint layout
                setHintVisible(true);
            } else {
                setHintVisible(false);
            }
        }
    }
}
