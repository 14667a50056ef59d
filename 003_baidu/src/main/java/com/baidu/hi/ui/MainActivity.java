/*
 * Hosts the four-tab home screen: a ViewPager of conversation, contact, eapp and personal pages, a
 * navigation bar whose buttons change with the page, and a bottom tab strip with badges. Page
 * changes come from tab clicks or swipes. They flow through TabPagerListener into configNaviBar,
 * configTabPanel and notifyPageShowing, which also write the shared static MainPageState and
 * MainTabWidgetState. UI events arrive as Messages through UiHandler into handleMessage, and bus
 * events arrive through the @Subscribe methods; both update badges, eapp edit mode and the
 * kick-out and login dialogs. Lifecycle methods pair setup with teardown: voice call listeners are
 * added in onResume and removed in onStop, while the bus and scheduled tasks start in onCreate and
 * are released in onDestroy.
 */
package com.baidu.hi.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.GlobalSearchActivity;
import com.baidu.hi.activities.Setting;
import com.baidu.hi.voice.record.VoipRecordActivity;
import com.baidu.hi.voice.view.InCallActivity;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.Login;
import com.baidu.hi.activities.Logo;
import com.baidu.hi.activities.MenuClickListener;
import com.baidu.hi.adapter.MainPagerAdapter;
import com.baidu.hi.bean.event.PostNotificationEvent;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.common.NewFlagManager;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.chat.viewstub.BottomTipView;
import com.baidu.hi.common.chat.viewstub.BottomTip;
import com.baidu.hi.common.chat.viewstub.BottomTipListener;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.event.GetEappFinishEvent;
import com.baidu.hi.eapp.event.ProcessEappAfterLoginEvent;
import com.baidu.hi.eapp.event.UpdateUnreadCountEvent;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.logreport.EappReport;
import com.baidu.hi.eapp.view.AllEappActivity;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.PersonalActiveCenterLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.ConversationStatusUpdateLogic;
import com.baidu.hi.logic.ConversationStatusUpdateLogic.StatusView;
import com.baidu.hi.logic.DialogFactory;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.update.AppUpdater;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.ToDoDialogEntry;
import com.baidu.hi.ui.presenter.DialogPresenter;
import com.baidu.hi.utils.PopupHelper;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LocalLogReporter;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.presenter.CallEventListeners.StateChangeListener;
import com.baidu.hi.voice.presenter.CallEventListeners.MemberLeaveListener;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.entities.VoiceCall.CallState;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.record.manager.VoiceRecordManager;
import com.baidu.hi.voice.utils.CallTimer;
import com.baidu.hi.wallet.WalletLogger;
import com.baidu.hi.wallet.WalletManager;
import com.baidu.hi.widget.MainPageState;
import com.baidu.hi.widget.MainTabWidgetState;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements StatusView, StateChangeListener, MemberLeaveListener {
    /**
     * Token passed with the eapp unread query; onQueryComplete handles only results that carry
     * this value and ignores every other token.
     */
    private static final int TOKEN_EAPP_UNREAD = 1000;
    /**
     * Cap on how many rows smoothScrollToListViewTop animates across; when the list is farther
     * from the target than this, it first jumps close to the target.
     */
    private static final int MAX_QUICK_SCROLL_NUM = 10;
    /**
     * Tick period in milliseconds for the call timer, so the elapsed time in the active-call bar
     * refreshes once a second.
     */
    private static final long CALL_TIME_UPDATE_INTERVAL = 1000;
    private static final String TAG = "MainActivity";
    private static final int DOUBLE_CLICK_TIME = 300;
    /**
     * Intent extra keys used when the activity relaunches itself to finish after a kick-out;
     * KICKOUT_BY_PLATFORM carries the platform id that getLPlatformName turns into text.
     */
    private static final String KICKOUT_BY_PLATFORM = "platform";
    private static final String FINISH_SELF = "finish_self";

    /**
     * Bottom bar for network errors. Its visibility is reported by getNetworkExceptionBarStatus
     * and blocks the device-bind dialog in showDeviceBindHint; it changes only through
     * changeNetworkExceptionBarStatus.
     */
    private final BottomTip networkExceptionBar = new BottomTipView();
    private NaviBar naviBar;
    private View conversationTab;
    private View contactTab;
    private View eappTab;
    private View otherTab;

    private ImageView conversationTabIcon;
    private ImageView contactTabIcon;
    private ImageView eappTabIcon;
    private ImageView otherTabIcon;

    ImageView conversationMsg;
    ImageView contactMsg;
    ImageView eappMsg;
    ImageView otherMsg;
    ImageView newEappHint;
    LottieAnimationView animationView;

    /**
     * Map preference keys to the badge views they control. They are filled in initNotificationMap
     * and read by updateStaticNotification and updateDynamicNotification, which apply different
     * visibility rules to the same key.
     */
    private HashMap<String, ImageView> staticNotificationMap;
    private HashMap<String, ImageView> dynamicNotificationMap;
    TextView conversationUnreadCount;

    /**
     * Pending delayed jobs scheduled in onCreate and onGetEappFinishEvent; each is cancelled
     * before it is replaced and again in onDestroy, so at most one of each is queued.
     */
    private ScheduledFuture mUpgradeTask;
    private ScheduledFuture getEappFinishTask;

    /**
     * Created in initParam; the results of its queries come back through onQueryComplete by way of
     * a weak reference.
     */
    ActivityHandler qHandler; // query handler
    MainActivityViewPager mTabPager;
    private ConversationFragment mConversationFragment;
    private ContactFragment mContactFragment;
    private EappFragment mEappFragment;
    MeFragment mMeFragment;
    private View bottomNavigation;
    /**
     * True while the eapp page is in edit mode. Only hideBottonNavigation and showBottonNavigation
     * on page 2 set or clear it. The search, forward and navigation-bar setup code read it to turn
     * the back and forward buttons into cancel and confirm.
     */
    boolean isEappInEdit = false;

    /**
     * Shows to-do, device-bind and auth dialogs. It follows the activity lifecycle through
     * onActivityCreate, onActivityResume, onActivityRestart and onDestroy, and listens to
     * SettingLogic from onCreate on.
     */
    private final DialogPresenter dialogPresenter = new DialogPresenter(this);

    private final Handler mUIHandler = new UiHandler(this);
    private CallTimer mCallTimer;

    /**
     * Index of the page last reported by onPageSelected or set in initParam (0 conversation, 1
     * contact, 2 eapp, 3 personal, the adapter's order); several handlers act only on page 0 or
     * page 2.
     */
    int currentPage;

    private RelativeLayout voice_call_active_bar;
    private TextView voice_call_active_bar_desc;
    private TextView voice_call_active_bar_timer;


    /**
     * In eapp edit mode the left navigation button acts as cancel: onBackPressed gives the eapp
     * fragment the press instead of opening global search.
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isEappInEdit) {
                onBackPressed();
                return;
            }
            startActivity(new Intent(getActivity(), GlobalSearchActivity.class));
        }
    };

    private final TabPagerListener mTabPagerListener = new TabPagerListener();

    /**
     * Returns the weak-reference UiHandler, the route by which messages reach handleMessage.
     */
    @Override
    protected Handler initHandler() {
        return mUIHandler;
    }

    /**
     * Forwards UI events to the activity while it is still alive.
     */
    static class UiHandler extends Handler {
        /**
         * Holding only a weak reference lets the activity be collected while messages are still
         * queued; a message that arrives after that is dropped without effect.
         */
        private final WeakReference<MainActivity> activityRef;

        UiHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Reacts to page changes from both swipes and setCurrentItem. currentPage is updated only
     * after configNaviBar and configTabPanel, which rely on the page argument and MainPageState
     * rather than on currentPage.
     */
    class TabPagerListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int page) {
            LogUtil.D(TAG, "TabPagerListener:page==" + page);
            configNaviBar(page, true);
            configTabPanel(page);
            currentPage = page;
            notifyPageShowing(page);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll state goes only to the contact page's callback; the conversation callback has
            // no scroll hook.
            if (mContactCallback != null) {
                mContactCallback.onContactScrollStateChanged(state);
            }
        }
    }

    /**
     * Tells the tab pages which one shows: the shown page resumes, the callbacks learn their state.
     */
    void notifyPageShowing(int page) {
        // Each callback gets true only for its own index: conversation is page 0 and contact is
        // page 1, matching the adapter's fragment order.
        if (mConversationCallback != null) {
            mConversationCallback.onUiStatusChanged(page == 0);
        }
        if (mContactCallback != null) {
            mContactCallback.onUiStatusChanged(page == 1);
        }
        // A page whose views are not made yet resumes when they are (MainTabFragment.onCreateView).
        MainTabFragment shown = (MainTabFragment) ((MainPagerAdapter) mTabPager.getAdapter()).getItem(page);
        if (shown.isViewPrepared()) {
            shown.onPageResume();
        }
    }

    /**
     * Records the page in three static state holders, then marks the selected tab icon as pressed
     * and resets the other three. Pages 1 to 3 call showNetworkExceptionBar, which always
     * dismisses the bar because it passes forceRelink true; page 0 instead asks
     * ConversationStatusUpdateLogic to refresh the network status.
     */
    void configTabPanel(int currPageState) {
        MainPageState.pageState = currPageState;
        MainTabWidgetState.currentTab = currPageState;
        MainTabWidgetState.tabStatus = currPageState;
        switch (currPageState) {
            case 0:
                conversationTabIcon.setImageResource(R.drawable.conversation_pressed);
                ConversationStatusUpdateLogic.getInstance().refreshNowNetworkStatus();

                contactTabIcon.setImageResource(R.drawable.contact_normal);
                eappTabIcon.setImageResource(R.drawable.group_normal);
                otherTabIcon.setImageResource(R.drawable.more_normal);
                break;
            case 1:
                contactTabIcon.setImageResource(R.drawable.contact_pressed);
                showNetworkExceptionBar();

                conversationTabIcon.setImageResource(R.drawable.conversation_normal);
                eappTabIcon.setImageResource(R.drawable.group_normal);
                otherTabIcon.setImageResource(R.drawable.more_normal);
                break;
            case 2:
                eappTabIcon.setImageResource(R.drawable.group_pressed);
                showNetworkExceptionBar();

                conversationTabIcon.setImageResource(R.drawable.conversation_normal);
                contactTabIcon.setImageResource(R.drawable.contact_normal);
                otherTabIcon.setImageResource(R.drawable.more_normal);
                break;
            case 3:
                otherTabIcon.setImageResource(R.drawable.more_pressed);
                showNetworkExceptionBar();

                conversationTabIcon.setImageResource(R.drawable.conversation_normal);
                contactTabIcon.setImageResource(R.drawable.contact_normal);
                eappTabIcon.setImageResource(R.drawable.group_normal);

                // On the personal page, re-posts the active-center entity's current unread count
                // so onUpdateUnreadCountEvent can show or hide the tab animation again; when there
                // is no entity, nothing is posted.
                EappEntity eappEntity = PersonalActiveCenterLogic.getInstance().getEappEntity();
                if (eappEntity != null) {
                    HiApplication.getInstance().postEvent(new UpdateUnreadCountEvent(eappEntity.getAgentId(), eappEntity.getAgentId(), eappEntity.getMsgUnreadCount()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Menu listeners for the contact and eapp navigation bars. Each is tied to the main frame and
     * to a notification preference key, which configNaviBar also reads to decide the bar's dot.
     */
    private final View.OnClickListener contactPanelNavibarForwardListener = new MenuClickListener(this, 61,
            R.id.main_frame, "flag_contact_second_navi");

    private final View.OnClickListener eappPanelNavibarMenuListener = new MenuClickListener(this, 51,
            R.id.main_frame, "flag_contact_third_navi");

    /**
     * Forward button on the eapp page: in edit mode it confirms the edit through onForwardClick,
     * otherwise it opens the eapp menu.
     */
    private final View.OnClickListener eappPanelNavibarForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEappInEdit) {
                onForwardClick();
            } else {
                eappPanelNavibarMenuListener.onClick(v);
            }
        }
    };

    /**
     * Forward listener on the conversation page, tied to flag_contact_first_navi, the key
     * onGetNotificationEvent reads for page 0.
     */
    private final View.OnClickListener newStyleNavibarForwardListener = new MenuClickListener(this, R.id.main_frame,
            new String[] { null, null, null, null, null, "flag_conversation_pop_create_notes" },
            "flag_contact_first_navi");

    private final View.OnClickListener callButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, VoipRecordActivity.class));
        }
    };

    /**
     * Rebuilds the navigation bar for a page. Button ids are cleared first so ids set for another
     * page do not linger; each case then sets the back, center, forward and second forward
     * buttons. Afterwards the bar is made visible and fades in only if it was hidden and
     * hasanimation is true (onResume passes false). The do-not-disturb icon is set regardless of
     * page. This method needs fadeInAnimation from initView.
     */
    void configNaviBar(int currPageState, boolean hasanimation) {
        MainPageState.pageState = currPageState;

        naviBar.setBackButtonId(0);
        naviBar.setForwardButtonId(0);
        switch (currPageState) {
            case 0:
                naviBar.setBackVisibility(View.VISIBLE);
                ConversationStatusUpdateLogic.getInstance().refreshNowProgressStatus();
                naviBar.setCenterMenuVisibility(View.GONE);

                naviBar.setForwardVisibility(View.VISIBLE);
                naviBar.setForwardTitle(getString(R.string.navibar_forward_blank));
                naviBar.setForwardImg(R.drawable.add_friend_button_selector);
                naviBar.setForwardListener(newStyleNavibarForwardListener);

                naviBar.setForwardBtn2Visibility(View.VISIBLE);
                naviBar.setForward2BtnImg(R.drawable.main_navibar_call);
                // The call-record listener is reset and replaced each time page 0 is configured.
                // Its callback posts to the UI thread before touching the bar, and the current
                // count is set right away so the badge is correct before any callback arrives.
                VoiceRecordManager.getInstance().reset();
                VoiceRecordManager.getInstance().setListener(new VoiceRecordManager.VoiceChatUnReadListener() {
                    @Override
                    public void onUpdateUnreadCount(final int unreadNum) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                naviBar.setForwardBtn2Num(unreadNum);
                            }
                        });

                    }
                });
                naviBar.setForwardBtn2Num(VoiceRecordManager.getInstance().getUnreadCount());
                naviBar.setForwardBtn2Listener(callButtonClickListener);

                naviBar.setBackImg(R.drawable.global_search_selector);
                break;
            case 1:
                naviBar.setBackVisibility(View.VISIBLE);
                naviBar.setTitle(getResources().getString(R.string.tab_address));

                naviBar.setProgressBarVisibility(View.GONE);
                naviBar.setCenterMenuVisibility(View.GONE);
                naviBar.setForwardVisibility(View.VISIBLE);
                naviBar.setForwardImg(R.drawable.contact_more_selector);
                naviBar.setForwardTitle(getString(R.string.navibar_forward_blank));
                naviBar.setForwardListener(contactPanelNavibarForwardListener);

                // Pages without the call button hide it and clear its listener and count, undoing
                // what page 0 set.
                naviBar.setForwardBtn2Visibility(View.GONE);
                naviBar.setForwardBtn2Listener(null);
                naviBar.setForwardBtn2Num(0);

                naviBar.setBackImg(R.drawable.global_search_selector);
                naviBar.setBackButtonId(R.id.tips_main_contact_left);
                // The red dot follows the preference flag: only the value 1 shows it, and any
                // other value hides it.
                if (PreferenceUtil.getNotificationInt("flag_contact_second_navi") == 1) {
                    naviBar.setNotificationVisibility(View.VISIBLE);
                } else {
                    naviBar.setNotificationVisibility(View.GONE);
                }
                break;

            case 2:
                naviBar.setBackVisibility(View.VISIBLE);
                naviBar.setProgressBarVisibility(View.GONE);
                naviBar.setCenterMenuVisibility(View.GONE);
                // Edit mode turns the back and forward buttons into cancel and confirm text under
                // the manage title; otherwise the search icon, the plain title and the tip ids are
                // restored and forward is hidden.
                if (isEappInEdit) {
                    naviBar.setBackTextRes(R.string.cancel);
                    naviBar.setForwardTextRes(R.string.ok);
                    naviBar.setForwardVisibility(View.VISIBLE);
                    naviBar.setTitle(getResources().getString(R.string.tab_eapp_manage));
                } else {
                    naviBar.setForwardVisibility(View.GONE);
                    naviBar.setTitle(getResources().getString(R.string.tab_eapp));
                    naviBar.setBackImg(R.drawable.global_search_selector);
                    naviBar.setForwardTitle("");
                    naviBar.setBackButtonId(R.id.tips_main_apps_left);
                    naviBar.setForwardButtonId(R.id.tips_main_apps_right);
                }
                naviBar.setForwardBtn2Visibility(View.GONE);
                naviBar.setForwardBtn2Listener(null);
                naviBar.setForwardBtn2Num(0);

                // When eapps are disabled the dot stays hidden whatever the flag says.
                if (EappManager.getInstance().isEappEnabled()) {
                    if (PreferenceUtil.getNotificationInt("flag_contact_third_navi") == 1) {
                        naviBar.setNotificationVisibility(View.VISIBLE);
                    } else {
                        naviBar.setNotificationVisibility(View.GONE);
                    }
                } else {
                        naviBar.setNotificationVisibility(View.GONE);
                }
                naviBar.setForwardListener(eappPanelNavibarForwardListener);
                break;

            case 3:
                naviBar.setNotificationVisibility(View.GONE);
                naviBar.setBackVisibility(View.GONE);
                naviBar.setTitle(getResources().getString(R.string.tab_other));

                naviBar.setProgressBarVisibility(View.GONE);
                naviBar.setCenterMenuVisibility(View.GONE);
                naviBar.setForwardVisibility(View.VISIBLE);
                naviBar.setForwardTitle("");
                naviBar.setForwardButtonId(R.id.tips_main_mine);
                naviBar.setForwardImg(R.drawable.personal_menu_selector);
                naviBar.setForwardListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, Setting.class));
                    }
                });

                naviBar.setForwardBtn2Visibility(View.GONE);
                naviBar.setForwardBtn2Listener(null);
                naviBar.setForwardBtn2Num(0);

                break;
            default:
                break;
        }
        // hasShownBefore is read before the bar is made visible; after setVisibility it would
        // always be true and the fade-in would never play.
        switch (currPageState) {
            case 0:
            case 1:
            case 2:
            case 3:
                boolean hasShownBefore = naviBar.isShown() ||
                        naviBar.getVisibility() == View.VISIBLE;
                naviBar.setVisibility(View.VISIBLE);

                if (!hasShownBefore && hasanimation) {
                    naviBar.startAnimation(fadeInAnimation);
                }
                break;
            default:
                break;
        }
        if (SettingLogic.getInstance().dontDisturb()) {
            naviBar.setCenterIconVisibility(View.VISIBLE);
            naviBar.setCenterIconDrawable(R.drawable.dont_disturb_selector);
        } else {
            naviBar.setCenterIconVisibility(View.GONE);
            naviBar.setCenterIconDrawable(null);
        }

    }

    /**
     * Loaded in initView; configNaviBar uses it for the bar's fade-in.
     */
    private Animation fadeInAnimation = null;

    /**
     * Handles the kick-out relaunch first. When the intent carries FINISH_SELF, it opens Login
     * with a message naming the platform (for any id other than -1 and 0) or with the generic
     * kick-out text, finishes, and skips all other setup. Otherwise it restores the last user if
     * none is current, builds the pager and selects the page held in MainPageState.
     */
    @Override
    protected void initParam(Context context) {
        qHandler = new ActivityHandler(context, this);

        Intent intent = getIntent();
        if (intent != null) {
            boolean finishSelf = intent.getBooleanExtra(FINISH_SELF, false);
            int platform = intent.getIntExtra(KICKOUT_BY_PLATFORM, -1);

            if (finishSelf) {
                Intent dialogintent = new Intent(this, Login.class);
                if (platform != -1 && platform != 0) {
                    dialogintent.putExtra("multipeer_kickout",
                            String.format(getString(R.string.dialog_msg_multipeer_kickout), getLPlatformName(platform)));
                } else {
                    dialogintent.putExtra("error", getString(R.string.dialog_msg_kickout));
                }
                scaleOutStartActivity(dialogintent);
                finish();
                return;
            }
        }

        // Falls back to the last session user; if there is none, it only logs and carries on with
        // setup without a user.
        if (AccountUtil.getInstance().getCurrentUser() == null) {
            UserInfo2 usr = LoginSession.getInstance().getLastUser();
            if (usr != null) {
                AccountUtil.getInstance().setCurrentUser(usr);
            } else {
                LogUtil.e(TAG, "WARNING:no login user.");
            }
        }

        initTabViewPager();
        // currentPage is set directly because updateFragmentsVisibility skips setCurrentItem when
        // the pager is already on that page, and then no page-change callback sets it.
        updateFragmentsVisibility(MainPageState.pageState);
        currentPage = MainPageState.pageState;

        NewFlagManager.checkVersionUpdateAsync(this);
        decodeActionFormIntent();
    }

    /**
     * Reuses fragments the FragmentManager already holds, for example after the activity is
     * recreated, and creates only the missing ones. The adapter therefore gets one instance per
     * tab, in the fixed order conversation, contact, eapp, personal. Callbacks are set on every
     * call, whether a fragment is reused or new.
     */
    private void initTabViewPager() {
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        mTabPager.setOnPageChangeListener(mTabPagerListener);
        // Keeps one page on each side of the current one alive, so neighbouring pages are not
        // destroyed while swiping.
        mTabPager.setOffscreenPageLimit(1);

        // The lookup runs only while mConversationFragment is unset, so a later call keeps the
        // existing instances.
        if (mConversationFragment == null) {
            if (supportFragmentManager.getFragments() != null) {
                for (Fragment fragment : supportFragmentManager.getFragments()) {
                    if (fragment != null) {
                        if (fragment instanceof ConversationFragment) {
                            mConversationFragment = (ConversationFragment)fragment;
                        } else if (fragment instanceof ContactFragment) {
                            mContactFragment = (ContactFragment)fragment;
                        } else if (fragment instanceof EappFragment) {
                            mEappFragment = (EappFragment)fragment;
                        } else if (fragment instanceof MeFragment) {
                            mMeFragment = (MeFragment)fragment;
                        }
                    }
                }
            }
            if (mConversationFragment == null) {
                mConversationFragment = new ConversationFragment();
            }
            if (mContactFragment == null) {
                mContactFragment = new ContactFragment();
            }
            if (mEappFragment == null) {
                mEappFragment = new EappFragment();
            }
            if (mMeFragment == null) {
                mMeFragment = new MeFragment();
            }
        }

        mConversationFragment.setCallback(mConversationFragmentListener);
        mEappFragment.setListener(mEappFragmentListener);

        setConversationCallback(mConversationFragment);
        setContactCallback(mContactFragment);

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(supportFragmentManager, new MainTabFragment[] { mConversationFragment,
                mContactFragment, mEappFragment, mMeFragment });
        mTabPager.setAdapter(pagerAdapter);
    }

    /**
     * Reads to-do alert entries from the current intent, clearing the TaskLogic cache first, and
     * hands them to the dialog presenter. Any failure while reading the extras is logged, not
     * thrown. It is called from initParam and, after setIntent, from onNewIntent.
     */
    private void decodeActionFormIntent() {
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("todo_alert_message")) {
                TaskLogic.DialogEntryCache.clear();
                ArrayList<ToDoDialogEntry> messages = intent.getParcelableArrayListExtra("todo_alert_message");
                if (messages != null) {
                    dialogPresenter.showDialogs(messages);
                }
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "decodeActionFormIntent", e);
        }
    }

    /**
     * Binds views only. It has to run before initListener and configNaviBar, which use naviBar,
     * the tab views and fadeInAnimation.
     */
    @Override
    protected void initView(Context context) {
        MainPageState.init(this);

        naviBar = (NaviBar)findViewById(R.id.navibar_layout);
        voice_call_active_bar = (RelativeLayout)findViewById(R.id.voice_call_active_bar);
        voice_call_active_bar_desc = (TextView)findViewById(R.id.voice_call_active_bar_desc);
        voice_call_active_bar_timer = (TextView)findViewById(R.id.voice_call_active_bar_timer);
        conversationTab = findViewById(R.id.tab1);
        contactTab = findViewById(R.id.tab2);
        eappTab = findViewById(R.id.tab3);
        otherTab = findViewById(R.id.tab4);

        conversationTabIcon = (ImageView)findViewById(R.id.tab1_icon);
        contactTabIcon = (ImageView)findViewById(R.id.tab2_icon);
        eappTabIcon = (ImageView)findViewById(R.id.tab3_icon);
        otherTabIcon = (ImageView)findViewById(R.id.tab4_icon);

        conversationMsg = (ImageView)findViewById(R.id.tab1_msg);
        contactMsg = (ImageView)findViewById(R.id.tab2_msg);
        eappMsg = (ImageView)findViewById(R.id.tab3_msg);
        newEappHint = (ImageView)findViewById(R.id.tab3_msg_new_hint);
        otherMsg = (ImageView)findViewById(R.id.tab4_msg);
        animationView = (LottieAnimationView)findViewById(R.id.animation_view);
        animationView.useHardwareAcceleration(true);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.D(TAG, "onAnimationEnd mTabAnimationView");
            }
        });
        conversationUnreadCount = (TextView)findViewById(R.id.tab_unread_count);
        // On screens with density 1.5 the unread badge gets slightly different padding.
        if (context.getResources().getDisplayMetrics().density == 1.5f) {
            conversationUnreadCount.setPadding(2, 0, 2, 1);
        }
        mTabPager = (MainActivityViewPager)findViewById(R.id.tab_pager);

        fadeInAnimation = AnimationUtils.loadAnimation(this, (R.anim.titlebar_fade_in));

        bottomNavigation = findViewById(R.id.navigation);

    }

    /**
     * Each tab click goes through FlingClickListener with its page index; the bar's back button
     * uses searchClickListener, and the active-call bar opens the in-call screen.
     */
    @Override
    protected void initListener(Context context) {
        conversationTab.setOnClickListener(new FlingClickListener(0));
        contactTab.setOnClickListener(new FlingClickListener(1));
        eappTab.setOnClickListener(new FlingClickListener(2));
        otherTab.setOnClickListener(new FlingClickListener(3));
        naviBar.setBackListener(searchClickListener);
        voice_call_active_bar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, InCallActivity.class));
            }
        });
    }

    /**
     * Empty override: fling directions passed in cause no action on this screen.
     */
    @Override
    protected void checkFling(int flingDirection) {
    }

    /**
     * On the eapp page the fragment sees the back press first and may consume it; the activity
     * handles it only when handleBackPress returns false.
     */
    @Override
    public void onBackPressed() {
        if (currentPage == 2) {
            if (!mEappFragment.handleBackPress()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Switches to its fixed page on a tab click. The eapp tab needs a network connection; when
     * offline it shows a toast and stays on the current page.
     */
    class FlingClickListener implements View.OnClickListener {
        private final int dstIndex;

        FlingClickListener(int destinationIndex) {
            this.dstIndex = destinationIndex;
        }

        @Override
        public void onClick(final View v) {
            LogUtil.d(TAG, "FlingClickListener::" + dstIndex);
            if (dstIndex == 2) {
                if (!NetworkUtil.isConnected()) {
                    MiscUtils.showToast(R.string.chat_net_fail);
                    return;
                }
            }
            updateFragmentsVisibility(dstIndex);
        }
    }

    /**
     * Smooth-scrolls the pager only when the page differs, so clicking the current tab triggers no
     * page-change callback.
     */
    void updateFragmentsVisibility(int pageIndex) {
        if (mTabPager.getCurrentItem() != pageIndex) {
            mTabPager.setCurrentItem(pageIndex, true);
        }
    }

    /**
     * Dispatches UI event ids delivered by UiHandler. Most ids act directly on views or dialogs,
     * several only log, and unknown ids are logged and ignored.
     */
    @SuppressLint("SetTextI18n")
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                LogUtil.d(TAG, "LOGIN_SUCCESS");
                return;
            case 1:
                // show change pwd
                if (msg.arg1 == 4) {
                    showPwdDialog(msg.arg2);
                } else {
                    int tip = msg.arg2 != 1 ? R.string.dialog_msg_psderror_relogin
                            : R.string.dialog_msg_login_timeout;
                    showPwdDialog(tip);
                }
                return;
            case 3:
                // show verifycode
                showVerify();
                return;
            case 8:
                // kicked out by the server or another device
                showKickOutDialog(msg.arg1, (String)msg.obj);
                return;
            case 17:
                LogUtil.d(TAG, "NETWORK_EXCEPTION");
                return;
            case 4117:
                LogUtil.d(TAG, "MIAN_CHANGE_PAGE_FRIST: " + MainPageState.pageState);
                // Moves to the page already stored in MainPageState; changePage ignores indexes
                // outside 0 to 3.
                changePage(MainPageState.pageState);
                return;
            case 4130:
                finish();
                return;
            case 16386:
                // Loads the conversation data only if it is not loaded yet, then re-checks the
                // device-bind hint.
                if (mConversationFragment != null && !mConversationFragment.isDataLoaded()) {
                    mConversationFragment.loadData();
                }
                showDeviceBindHint();
                return;
            case 16407:
                // A null obj is skipped; otherwise obj is taken as a list of to-do entries for the
                // dialog presenter.
                if (msg.obj != null) {
                    dialogPresenter.showDialogs((List<ToDoDialogEntry>)msg.obj);
                }
                return;
            case 36889:
                LogUtil.d(TAG, "USER_LOGOUT");
                return;
            case 131074: {
                // unread conversation count changed
                int num = msg.arg1;
                // Example: 5 shows "5", 150 shows "99+", and 0 or a negative count hides the
                // badge.
                if (num > 0) {
                    conversationUnreadCount.setVisibility(View.VISIBLE);
                    if (num > 99) {
                        conversationUnreadCount.setText("99+");
                    } else {
                        conversationUnreadCount.setText(msg.arg1 + "");
                    }
                } else {
                    conversationUnreadCount.setVisibility(View.GONE);
                }
                return;
            }
            // These two ids toggle eapp edit mode from outside. One re-enables paging and the
            // bottom tabs, the other locks paging and hides them. Both change the bars only while
            // page 2 is showing.
            case 131110:
                mTabPager.setScrollAble(true);
                showBottonNavigation();
                return;
            case 131111:
                mTabPager.setScrollAble(false);
                hideBottonNavigation();
                return;
            case 131112:
                onBackPressed();
                return;
            case 131113:
                onBackPressed();
                return;
            case 131125:
            case 131126:
                // The Bundle carries the menu status that updateTabMEUINotify reads.
                if (msg.getData() != null) {
                    updateTabMEUINotify(msg.getData());
                }
                return;
            default:
                LogUtil.d(TAG, "UIEVENT::unhandled evnet id : " + msg.what);
                break;
        }
    }

    /**
     * Reads the agent id (default -1), the enabled flag (default true) and the effect (default
     * empty). A disabled menu hides the tab animation. A non-empty effect goes to
     * PersonalActiveCenterLogic, whose callback replays the returned red-dot animation on the UI
     * thread with from 0, which makes it loop. An empty effect only logs.
     */
    void updateTabMEUINotify(Bundle data) {
        LogUtil.D(TAG, "updateTabMEUINotify:data->" + data.toString());
        long messageChatId = data.getLong("appagentid", -1L);
        boolean enabled = data.getBoolean("menu_status_enabled", true);
        String menuEffect = data.getString("menu_status_menu_effect", "");
        if (!enabled) {
            LogUtil.w(TAG, "updateActiveCenterUINotify:!enabled");
            setAnimationVisiable(messageChatId, false);
            return;
        }

        if (!TextUtils.isEmpty(menuEffect)) {
            PersonalActiveCenterLogic.getInstance().playShowNewEffect(menuEffect, null, new PersonalActiveCenterLogic.EffectCallback() {

                @Override
                public void onEffectReady(int[] colors, final JSONObject reddotAnimation, int loops, RedDotView redDotView) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onHttpResponseSuccess(reddotAnimation, 0);
                        }
                    });
                }
            });
        } else {
            LogUtil.D(TAG, "menu_effect is null");
        }
    }

    /**
     * Delivers query results back to the activity while it is still alive.
     */
    static class ActivityHandler extends AsyncQueryHandler {
        private final WeakReference<MainActivity> activityRef;

        ActivityHandler(Context context, MainActivity activity) {
            super(context.getContentResolver());
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.onQueryComplete(token, cookie, c);
            }
        }
    }

    /**
     * Handles only TOKEN_EAPP_UNREAD. It reads the summed unread count from the first row, closes
     * the cursor, and shows the eapp tab dot when the sum is above 0. An empty cursor counts as 0,
     * and a null cursor changes nothing.
     */
    void onQueryComplete(int token, Object cookie, Cursor cursor) {

        if (cursor == null) {
            return;
        }

        switch (token) {
            case TOKEN_EAPP_UNREAD: {
                int unread_count = 0;
                if (cursor.moveToFirst()) {
                    // The column name must match the SUM expression in the query's projection
                    // exactly, or getColumnIndex will not find the column.
                    unread_count = cursor.getInt(cursor.getColumnIndex("SUM ( ea_msg_unread_count )"));
                }
                BaseDao.closeCursor(cursor);
                if (unread_count > 0) {
                    eappMsg.setVisibility(View.VISIBLE);
                } else {
                    eappMsg.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        LogUtil.i(TAG, "onPause::");
        super.onPause();
    }

    /**
     * Treats a verify-code request like a session timeout: it finishes, calls closeApplication,
     * and opens Login with the login-timeout message.
     */
    private void showVerify() {
        finish();
        closeApplication();
        Intent intent = new Intent(this, Login.class);
        intent.putExtra("error", getString(R.string.dialog_msg_login_timeout));
        scaleOutStartActivity(intent);
    }

    /**
     * Stores the current user's id in the login session, or the cached user's imid when no user is
     * set, before showing the kicked dialog with the given string resource.
     */
    private void showPwdDialog(int notice) {
        if (AccountUtil.getInstance().getCurrentUser() != null) {
            LoginSession.getInstance().setImid(AccountUtil.getInstance().getCurrentUserId());
        } else {
            UserInfo2 usr = LoginSession.getInstance().getCachedUser();
            LoginSession.getInstance().setImid(usr.imid);
        }
        DialogFactory.getInstance().showKickedDialog(notice);
    }

    /**
     * The device-bind dialog appears only with an active network, no visible network bar, and this
     * activity on top. Separately, the conversation page refreshes its device-bind view when
     * checkDeviceBind(false) returns true.
     */
    private void showDeviceBindHint() {
        LogUtil.d(TAG, "XPLogin::showDeviceBindHint : " + EappManager.getInstance().getDebugInfo());
        if (NetworkUtil.isActiveNetworkConnected() && !networkExceptionBar.isVisible()
                && BaseActivity.getTopActivity() instanceof MainActivity) {
            dialogPresenter.showDeviceBind();
        }

        if (EappManager.getInstance().checkDeviceBind(false) && mConversationFragment != null)
            mConversationFragment.refreshDeviceBind();
    }

    /**
     * When a wallet session is logged in, the activity relaunches itself with FINISH_SELF and the
     * platform id instead of finishing directly. The relaunched instance then opens Login from
     * initParam or onNewIntent, so Login is started here only on the other path. Both paths call
     * closeApplicationExceptContact, log out and close all messages.
     */
    private void showKickOutDialog(int message_id, String error) {
        boolean walletSh = false;

        if (WalletManager.getInstance().isWalletLoggedIn()) {
            walletSh = true;
            Intent intent = new Intent(HiApplication.context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(FINISH_SELF, true);
            intent.putExtra(KICKOUT_BY_PLATFORM, message_id);
            HiApplication.context.startActivity(intent);
            WalletLogger.logd("restart MainActivity to clear wallet activity!");
        } else {
            finish();
        }

        closeApplicationExceptContact();

        LoginLogic.getInstance().logout();
        MessageManager.getInstance().closeAll();

        if (!walletSh) {
            Intent intent = new Intent(this, Login.class);
            // Platform ids other than -1 and 0 get the multi-device text naming the platform;
            // otherwise the error string chooses the message.
            if (message_id != -1 && message_id != 0) {
                intent.putExtra("multipeer_kickout",
                        String.format(getString(R.string.dialog_msg_multipeer_kickout), getLPlatformName(message_id)));
            } else {
                intent.putExtra("error", getString(getKickoutTipResId(error)));
            }
            scaleOutStartActivity(intent);
        }
    }

    /**
     * Example: 2 gives PC and 16 gives IPhone; an id that is not listed, such as 3, gives the
     * localized other-platform text.
     */
    private String getLPlatformName(int platformId) {
        switch (platformId) {
            case 2:
                return "PC";
            case 1:
                return "Web";
            case 4:
                return "MAC";
            case 8:
                return "Android";
            case 16:
                return "IPhone";
            default:
                return getResources().getString(R.string.other_platform);
        }
    }

    /**
     * Parses the server error string: 4, 5, 6 and 11 map to the forbidden-account text, 50 to
     * invalid token, and 51 to password changed. A string that is not a number, or null, sets
     * errorcode to the generic message's resource id. That value then goes through the same switch
     * and, being unlisted, returns the generic text.
     */
    private int getKickoutTipResId(String error) {
        int errorcode;
        try {
            errorcode = Integer.parseInt(error);
        } catch (NumberFormatException e) {
            errorcode = R.string.dialog_msg_kickout;
        }
        switch (errorcode) {
            case 4:
            case 5:
            case 6:
            case 11:
                return R.string.dialog_msg_kickout_account_forbidden;
            case 50:
                return R.string.dialog_msg_kickout_invalid_token;
            case 51:
                return R.string.dialog_msg_kickout_password_changed;
            default:
                return R.string.dialog_msg_kickout;
        }

    }

    /**
     * Both this method and hideBottonNavigation act only on page 2. Leaving edit mode shows the
     * bottom tabs and restores the search icon and title; entering it hides the tabs and shows
     * cancel, confirm and the manage title.
     */
    private void showBottonNavigation() {
        if (currentPage == 2) {
            bottomNavigation.setVisibility(View.VISIBLE);
            naviBar.setBackImageRes(R.drawable.global_search_selector);
            naviBar.setForwardVisibility(View.GONE);
            naviBar.setTitle(getResources().getString(R.string.tab_eapp));
            isEappInEdit = false;
        }
    }

    private void hideBottonNavigation() {
        if (currentPage == 2) {
            bottomNavigation.setVisibility(View.GONE);
            naviBar.setBackTextRes(R.string.cancel);
            naviBar.setForwardTextRes(R.string.ok);
            naviBar.setForwardVisibility(View.VISIBLE);
            naviBar.setTitle(getResources().getString(R.string.tab_eapp_manage));
            isEappInEdit = true;
        }
    }

    /**
     * A key shows its view only when its flag is exactly 1. When eapps are disabled, the eapp dot
     * and the new-eapp hint are hidden afterwards, overriding the map.
     */
    private void updateDynamicNotification() {
        if (dynamicNotificationMap != null) {
            for (String prefKey : dynamicNotificationMap.keySet()) {
                ImageView view = dynamicNotificationMap.get(prefKey);
                if (view != null) {
                    if (PreferenceUtil.getNotificationInt(prefKey) == 1) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
            if (!EappManager.getInstance().isEappEnabled()) {
                eappMsg.setVisibility(View.GONE);
                newEappHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Here a flag of -1 also shows the view. otherMsg is in both maps, so whichever update runs
     * last decides it; onCreate runs this one second, so a -1 flag keeps the personal-tab dot
     * visible at start.
     */
    private void updateStaticNotification() {
        if (staticNotificationMap != null) {
            for (String prefKey : staticNotificationMap.keySet()) {
                ImageView view = staticNotificationMap.get(prefKey);
                if (view != null) {
                    int flag = PreferenceUtil.getNotificationInt(prefKey);
                    if (flag == -1 || flag == 1) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Must run before either update method, which do nothing while the maps are null.
     */
    private void initNotificationMap() {
        staticNotificationMap = new HashMap<String, ImageView>();
        dynamicNotificationMap = new HashMap<String, ImageView>();
        staticNotificationMap.put("flag_contact_fourth_tab", otherMsg);
        dynamicNotificationMap.put("flag_contact_second_tab", contactMsg);
        dynamicNotificationMap.put("flag_contact_thrid_tab", eappMsg);
        dynamicNotificationMap.put("flag_contact_fourth_tab", otherMsg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main;
    }

    /**
     * Registers this activity as the status view, which onDestroy clears. The device-bind hint is
     * rechecked when compatStartCount is 0, or when it is 1 and getSecondActivity is a Logo.
     */
    @Override
    protected void onStart() {
        LogUtil.i(TAG, "AppUpdate::onStart::");
        ConversationStatusUpdateLogic.getInstance().setView(this);
        if (compatStartCount == 0 || (compatStartCount == 1 && (getSecondActivity() instanceof Logo))) {
            showDeviceBindHint();
        }
        super.onStart();
    }

    /**
     * Re-applies the navigation bar and tabs from MainPageState without fade-in, re-attaches the
     * page listener and tells the pages which one shows. The voice listeners added here are
     * removed in onStop, and the active-call bar is refreshed.
     */
    @Override
    protected void onResume() {
        LogUtil.i(TAG, "AppUpdate::onResume::");
        super.onResume();
        dialogPresenter.onActivityResume();
        configNaviBar(MainPageState.pageState, false);
        configTabPanel(MainPageState.pageState);
        if (mTabPager != null) {
            mTabPager.setOnPageChangeListener(mTabPagerListener);
            notifyPageShowing(MainPageState.pageState);
        }

        preloadChatLayout();
        VoiceManager.getInstance().addStateChangeListener(this);
        VoiceManager.getInstance().addMemberLeaveListener(this);
        updateVoiceCallActiveBar(true);
        ExpressionLogic.getInstance().preloadDrawables(this);
    }

    /**
     * Ignores indexes outside 0 to 3, so a stored -1 or 4 leaves the pager as it is.
     */
    private void changePage(int pageIndex) {
        if (pageIndex >= 0 && pageIndex <= 3) {
            updateFragmentsVisibility(pageIndex);
        }
    }

    private void preloadChatLayout() {
        Chat.inflateView(this);
    }

    /**
     * Removes the voice listeners and hides the call bar; updateVoiceCallActiveBar also cancels
     * the running call timer.
     */
    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop::");
        VoiceManager.getInstance().removeStateChangeListener(this);
        VoiceManager.getInstance().removeMemberLeaveListener(this);
        updateVoiceCallActiveBar(false);
        super.onStop();
    }

    /**
     * Calls BaseActivity's orignalFinish instead of super.finish().
     */
    @Override
    public void finish() {
        super.orignalFinish();
    }

    /**
     * Sets the badges from preferences and joins the event bus, which onDestroy leaves. It
     * schedules an update check 5 s later and starts the eapp post-login work through
     * onGetEappFinishEvent(null), which uses quicklyDoCache true. It also wires the dialog
     * presenter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i("SplashLogic", "onCreate " + getClass().getName());
        LogUtil.i(TAG, "NOW_USER::AppUpdate::onCreate::");
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);

        initNotificationMap();
        updateDynamicNotification();
        updateStaticNotification();
        HiApplication.getInstance().registerBus(this);

        // Any earlier upgrade task is cancelled without interrupting it before a new one is
        // scheduled.
        if (mUpgradeTask != null) {
            mUpgradeTask.cancel(false);
        }
        mUpgradeTask = TaskExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                AppUpdater.getInstance().checkUpdate(false, false);
            }
        }, 5 * 1000);

        if (BeepLogic.getInstance().isNeedPull()) {
            BeepLogic.getInstance().schedulePullVerify();
        }

        onGetEappFinishEvent(null);

        SettingLogic.getInstance().addListener(dialogPresenter);
        dialogPresenter.onActivityCreate();

        showDeviceBindHint();

    }

    /**
     * The eapp task is cancelled with interruption, while the upgrade check is cancelled without
     * it, so a check already running can finish.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy::");
        Chat.cleanChatLayout();
        ConversationStatusUpdateLogic.getInstance().setView(null);
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
        PopupMenuManager.getInstance().release();
        if (mUpgradeTask != null) {
            mUpgradeTask.cancel(false);
        }
        if (getEappFinishTask != null) {
            getEappFinishTask.cancel(true);
        }

        dialogPresenter.onDestroy();
        LogUtil.i("SplashLogic", "onDestroy " + getClass().getName());
    }

    /**
     * Handles only events with an appid above 0: it refreshes the tab dots and sets the bar dot
     * from the current page's flag. On page 3, or on page 2 with eapps disabled, tag stays -1 and
     * the dot is hidden.
     */
    @Subscribe
    public void onGetNotificationEvent(final PostNotificationEvent event) {
        LogUtil.d(TAG, "otto_event::onGetNotificationEvent");

        if (event != null && event.appid > 0) {
            updateDynamicNotification();
            int tag = -1;
            switch (currentPage) {
                case 0:
                    tag = PreferenceUtil.getNotificationInt("flag_contact_first_navi");
                    break;
                case 1:
                    tag = PreferenceUtil.getNotificationInt("flag_contact_second_navi");
                    break;
                case 2:
                    if (EappManager.getInstance().isEappEnabled()) {
                        tag = PreferenceUtil.getNotificationInt("flag_contact_third_navi");
                    }
                    break;
            }
            if (tag == 1) {
                naviBar.setNotificationVisibility(View.VISIBLE);
            } else {
                naviBar.setNotificationVisibility(View.GONE);
            }
        }
    }

    /**
     * 图标发生变化事件
     */
    @Subscribe
    public void onUpdateUnreadCountEvent(UpdateUnreadCountEvent event) {
        LogUtil.d(TAG, "otto_event::onUpdateUnreadCountEvent");

        // Only an event for the active-center entity's agent counts. An unread count above 0 shows
        // the tab animation, and 0 hides it.
        if (event != null) {
            EappEntity eappEntity = PersonalActiveCenterLogic.getInstance().getEappEntity();
            if (eappEntity != null && eappEntity.getAgentId() == event.agentId) {
                LogUtil.w(TAG, "UpdateUnreadCountEvent mainactivity unreadCount->" + event.toString());
                setAnimationVisiable(event.agentId, event.unreadCount > 0);
            }
        }
    }

    @Subscribe
    public void onProcessEappAfterLoginEvent(final ProcessEappAfterLoginEvent event) {
        LogUtil.d(TAG, "otto_event::onProcessEappAfterLoginEvent");
    }

    /**
     * Runs the eapp icon and menu downloads and the post-login processing 2 s later on
     * TaskExecutor. A new event cancels the pending run, interrupting it, so a burst of events
     * leads to one run. A null event uses quicklyDoCache true.
     */
    @Subscribe
    public void onGetEappFinishEvent(final GetEappFinishEvent event) {
        if (getEappFinishTask != null) {
            getEappFinishTask.cancel(true);
        }
        getEappFinishTask = TaskExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                EappManager.getInstance().preIconDownload();
                EappManager.getInstance().preMenuDownload();
                EappManager.getInstance().processEappAfterLogin((event == null) ? true : event.quicklyDoCache);
            }
        }, 2000);
    }

    /**
     * Same log report and target as the non-edit branch of onForwardClick.
     */
    public void goToAllEapp(final View v) {
        EappReport report = new EappReport(19);
        LocalLogReporter.getInstance().reportLocalLog(report);
        Intent intent = new Intent(this, AllEappActivity.class);
        this.startActivity(intent);
    }

    /**
     * In edit mode it confirms the eapp edit only when online; offline it shows a network toast
     * and edit mode stays on. Outside edit mode it opens the full eapp list.
     */
    public void onForwardClick() {
        if (isEappInEdit){
            if (NetworkUtil.isConnected()){
                EappReport report = new EappReport(15);
                LocalLogReporter.getInstance().reportLocalLog(report);
                mEappFragment.commitEdit();
            }else{
                MiscUtils.showToast(R.string.chat_net_fail);
            }
        } else {
            EappReport report = new EappReport(19);
            LocalLogReporter.getInstance().reportLocalLog(report);
            Intent intent = new Intent(this, AllEappActivity.class);
            MainActivity.this.startActivity(intent);
        }
    }

    /**
     * A user with corpId 0, or with a positive corpId who is authed, counts as authorized: the
     * auth-time flag is reset and the dialogs and conversation page refresh. A positive corpId
     * that is not authed re-checks the device-bind hint. A null event or user does nothing.
     */
    @Subscribe
    public void authChanged(AuthedChangeEvent event) {
        LogUtil.D(TAG, "authChange--->" + (event == null ? "" : event.isAuthed()));
        UserInfo2 currentUser = AccountUtil.getInstance().getCurrentUser();

        if (event != null && currentUser != null
                && ((currentUser.getCorpId() > 0 && currentUser.isAuthed()) || currentUser.getCorpId() == 0)) {
            PreferenceUtil.setAuthedTime(false);
            dialogPresenter.onAuthChanged();

            if (mConversationFragment != null) {
                mConversationFragment.refreshAuthState();
            }
            return;
        }
        if (event != null && currentUser != null && currentUser.getCorpId() > 0 && !currentUser.isAuthed()) {
            showDeviceBindHint();
        }

    }

    private final ConversationFragment.ConversationFragmentCallback mConversationFragmentListener = new ConversationFragmentListener();

    final EappFragment.EappFragmentCallback mEappFragmentListener = new EappFragmentListener();

    class ConversationFragmentListener implements ConversationFragment.ConversationFragmentCallback {

        @Override
        public void onItemClick() {
        }
    }

    /**
     * Only shows a toast when offline; no other action is taken here.
     */
    class EappFragmentListener implements EappFragment.EappFragmentCallback {

        @Override
        public void onAllEappItemOnClick(int index) {
            if (!NetworkUtil.isConnected()) {
                MiscUtils.showToast(R.string.eapp_noitfy_no_net);
            }
        }
    }

    /**
     * Reloads eapp data when the activity restarts while the pager is on page 2.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i(TAG, "onRestart::");
        dialogPresenter.onActivityRestart();
        if (mTabPager != null && mTabPager.getCurrentItem() == 2) {
            mEappFragment.refreshData();
        }
    }

    /**
     * Adopts the new intent so decodeActionFormIntent reads it. A missing curentPage extra
     * defaults to 2, which changes no page; 0 switches to conversations; while the pager is on
     * page 3, MainPageState is set to 3. A FINISH_SELF intent opens Login as initParam does.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int pageIndex = intent.getIntExtra("curentPage", 2);
        boolean finishSelf = intent.getBooleanExtra(FINISH_SELF, false);
        int platform = intent.getIntExtra(KICKOUT_BY_PLATFORM, -1);

        if (finishSelf) {
            Intent dialogintent = new Intent(this, Login.class);
            if (platform != -1 && platform != 0) {
                dialogintent.putExtra("multipeer_kickout",
                        String.format(getString(R.string.dialog_msg_multipeer_kickout), getLPlatformName(platform)));
            } else {
                dialogintent.putExtra("error", getString(R.string.dialog_msg_kickout));
            }
            scaleOutStartActivity(dialogintent);
            finish();
        }

        LogUtil.d(TAG, "onNewIntent curentPage: " + pageIndex);
        if (pageIndex == 0) {
            updateFragmentsVisibility(0);
        } else if (mTabPager != null && mTabPager.getCurrentItem() == 3) {
            MainPageState.pageState = 3;
        }
        decodeActionFormIntent();
    }

    /**
     * On page 0, when isVoipRecordEnabled returns false, it shows the arrow popup pointing at the
     * call button and then calls setVoipRecordGuid(true).
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (currentPage == 0 && !PreferenceUtil.isVoipRecordEnabled() ) {
            PopupHelper.showArrowPopup(this, this.naviBar, naviBar.getForwardBtn2());
            PreferenceUtil.setVoipRecordGuid(true);
        }
    }

    /**
     * Active states show the call bar and DISCONNECTED hides it; any other state leaves it
     * unchanged.
     */
    @Override
    public void onStateChange(VoiceCall callInfo) {
        LogUtil.D(TAG, "onStateChange() " + callInfo.getState());
        CallState state = callInfo.getState();
        if (CallState.isActive(state)) {
            updateVoiceCallActiveBar(true);

        } else if (state == CallState.DISCONNECTED) {
            updateVoiceCallActiveBar(false);
        }
    }

    @Override
    public void onMemberLeaved(VoiceCall callInfo, Participant voiceMember) {
        LogUtil.D(TAG, "onMemberLeaved() ");
        updateVoiceCallActiveBar(true);
    }

    /**
     * Always cancels and drops the old timer first, so at most one timer runs. The bar shows only
     * on page 0 with an active current call. Calling states show outgoing or waiting text. A
     * connected two-party call, or one with at least one active member, clears the arrow and
     * starts the one-second timer. A connected call without members shows the waiting text.
     */
    void updateVoiceCallActiveBar(boolean visible) {
        LogUtil.D(TAG, "updateVoiceCallActiveBar");
        if (mCallTimer != null) {
            mCallTimer.cancel();
            mCallTimer = null;
        }
        if (visible && currentPage == 0) {
            voice_call_active_bar_timer.setText("");
            voice_call_active_bar_timer.setBackgroundResource(R.drawable.go_next);

            VoiceCall call = VoiceManager.getInstance().getCurrentCall();
            if (visible && call != null && CallState.isActive(call.getState())) {
                StringBuilder str = new StringBuilder();
                str.append(getString(R.string.voice_call)).append(" ");
                if (CallState.isCalling(call.getState())) {
                    if (call.isDoubleCall()) {
                        str.append(getString(R.string.notification_outgoing_call));
                    } else {
                        str.append(getString(R.string.voice_outgoing_call_waiting_join_multi));
                    }
                } else if (call.getState() == CallState.CONNECTED) {
                    if (call.isDoubleCall() || call.countActiveMembers() >= 1) {
                        voice_call_active_bar_timer.setBackgroundResource(0);
                        if (mCallTimer == null) {
                            mCallTimer = new CallTimer(new CallTimer.CallTimerTask() {

                                @Override
                                public void onTick() {
                                    updateCallTime();
                                }
                            });
                        }
                        mCallTimer.start(CALL_TIME_UPDATE_INTERVAL);
                    } else {
                        str.append(getString(R.string.voice_outgoing_call_waiting_join_multi));
                        voice_call_active_bar_timer.setBackgroundResource(R.drawable.go_next);
                    }
                } else if (call.getState() == CallState.DISCONNECTED) {
                    voice_call_active_bar.setVisibility(View.GONE);
                }

                voice_call_active_bar_desc.setText(str.toString());
                voice_call_active_bar.setVisibility(View.VISIBLE);
            }
        } else {
            voice_call_active_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Elapsed seconds are measured from the call's state-change time on the elapsedRealtime clock.
     * Example: 125000 ms later gives 125 s, formatted as 02:05, which is shown and stored as the
     * call duration.
     */
    void updateCallTime() {
        LogUtil.D(TAG, "updateCallTime");
        VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        if (call == null) {
            mCallTimer.cancel();
        } else if (call.getState() == CallState.CONNECTED && (call.isDoubleCall() || call.countActiveMembers() > 0)) {
            long baseTime = call.getStateChangeTime();
            String timeStr = DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - baseTime) / 1000);
            voice_call_active_bar_timer.setText(timeStr);
            call.setDuration(timeStr);
        }
    }

    /**
     * Plays the red-dot animation only when the result and the entity exist, the entity has unread
     * messages and nothing is playing; from 0 makes it loop. The JSON is parsed asynchronously,
     * and the composition is set and played once loaded.
     */
    void onHttpResponseSuccess(JSONObject result, int from) {
        LogUtil.D(TAG, "onHttpResponseSuccess is called with" + result + ":" + from);
        EappEntity eappEntity = PersonalActiveCenterLogic.getInstance().getEappEntity();
        if (result != null && eappEntity != null) {
            LogUtil.D(TAG, "-------set meAnimation value-----, unreadcount->" + eappEntity.getMsgUnreadCount());
            if (eappEntity.getMsgUnreadCount() > 0) {
                LogUtil.D(TAG, "-------play tabAnimation and show  as visable-----" + animationView.isAnimating());
                if (!animationView.isAnimating()) {
                    animationView.setVisibility(View.VISIBLE);
                    animationView.loop(from == 0);
                    LottieComposition.Factory.fromJsonString(result.toString(), new OnCompositionLoadedListener() {

                        @Override
                        public void onCompositionLoaded(LottieComposition composition) {
                                animationView.setComposition(composition);
                                animationView.playAnimation();
                        }
                    });
                }
            }
        }
    }

    /**
     * chatId is only logged. Hiding just sets GONE. Showing restarts playback when idle, and on
     * page 3 even when an animation is already running.
     */
    private void setAnimationVisiable(long chatId, boolean visiable) {
        LogUtil.D(TAG, "setAnimationVisiable visiable:" + visiable + ":" + chatId);
        if (animationView != null) {
            if (!visiable) {
                LogUtil.D(TAG, "setAnimationVisiable animationView here goes" + visiable);
                animationView.setVisibility(View.GONE);
            } else {
                LogUtil.D(TAG, "setAnimationVisiable animationView here goes" + visiable);
                animationView.setVisibility(View.VISIBLE);
                if (!animationView.isAnimating() || MainPageState.pageState == 3) {
                    animationView.playAnimation();
                }
            }
        }
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Maps the bar's state to View.VISIBLE or View.GONE.
     */
    public int getNetworkExceptionBarStatus() {
        return networkExceptionBar.isVisible() ? View.VISIBLE : View.GONE;
    }

    public void showNetworkExceptionBar(boolean forceRelink, int exceptionState, BottomTipListener listener) {
        changeNetworkExceptionBarStatus(forceRelink, exceptionState, listener);
    }

    private void showNetworkExceptionBar() {
        changeNetworkExceptionBarStatus(true, 0, null);
    }

    /**
     * The bar shows only on page 0 and only when forceRelink is false; every other call dismisses
     * it. The UI event with the new visibility is sent only when it differs from before, so
     * repeated dismissals send nothing.
     */
    private void changeNetworkExceptionBarStatus(boolean forceRelink, int exceptionState,
            BottomTipListener listener) {
        int before = networkExceptionBar.isVisible() ? View.VISIBLE : View.GONE;
        int later = View.GONE;
        if (MainPageState.pageState == 0 && !forceRelink) {
            networkExceptionBar.show(getWindow().getDecorView(), exceptionState, 0,
                    false, listener);
            later = View.VISIBLE;
        } else {
            networkExceptionBar.dismiss();
        }
        if (before != later) {
            // notify listeners that the network exception bar visibility changed
            UIEvent.getInstance().sendWithArg(131121, later);
        }
    }

    /**
     * Does nothing for a null or empty list. After layout, if the first visible row is more than
     * 10 rows past the target, it jumps to target plus 10 and then animates the rest. Example:
     * first visible 50, offset 0; 50 > 10, so it selects row 10 and then smooth-scrolls to 0.
     */
    void smoothScrollToListViewTop(final ListView listView, final int offset) {
        if (listView == null || listView.getChildCount() <= 0) {
            return;
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (listView.getFirstVisiblePosition() - offset > MAX_QUICK_SCROLL_NUM) {
                    listView.setSelection(offset + MAX_QUICK_SCROLL_NUM);
                }
                listView.smoothScrollToPosition(offset);
            }
        });

    }

    /**
     * Return null until initView has found the navigation bar.
     */
    public TextView getTextView() {
        if (naviBar != null) {
            return naviBar.getTextView();
        }
        return null;
    }

    public View getProgressBar() {
        if (naviBar != null) {
            return naviBar.getProgressBar();
        }
        return null;
    }
    private void setContactCallback(ContactCallback callback) {
        this.mContactCallback = callback;
    }

    ContactCallback mContactCallback;

    /**
     * Implemented by the contact page, which is passed in as its own callback; it hears pager
     * scroll states and whether it is the page being shown.
     */
    public static interface ContactCallback {
        public void onContactScrollStateChanged(int scrollState);

        public void onUiStatusChanged(final boolean showing);
    }

    private void setConversationCallback(ConversationCallback callback) {
        this.mConversationCallback = callback;
    }

    ConversationCallback mConversationCallback;

    /**
     * Implemented by the conversation page, which is passed in as its own callback, to learn
     * whether it is the page being shown.
     */
    public static interface ConversationCallback {
        void onUiStatusChanged(final boolean showing);
    }

}
