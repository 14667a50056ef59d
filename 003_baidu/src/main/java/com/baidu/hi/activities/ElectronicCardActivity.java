/*
 * Displays the current user's electronic card: a looping video clip, a clock that ticks each
 * second, the employee's name and avatar, and an NFC section whose content and layout depend on
 * whether the device has an NFC adapter and whether it is switched on. onCreate registers for bus
 * events and may request authorization. onResume chooses between the has-power and no-power views
 * by corp id and auth state. onStart rebuilds the video, clock, scene list and margins each time
 * the screen becomes visible, and onStop stops the video and clock. authChanged repeats the
 * visibility and profile logic when an AuthedChangeEvent arrives, while the "fromLogin" and
 * "isDeskTop" extras steer the auth check and the forward button.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ElectronicCardAdapter;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.SceneItem;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.kpswitch.util.StatusBarUtil;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.utils.ApplicationInfoUtil;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.ShortcutUtils;
import com.baidu.hi.widget.FullyGridLayoutManager;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ElectronicCardActivity extends BaseActivity {
    private static final String TAG = ElectronicCardActivity.class.getSimpleName();
    /**
     * Passed as the span count to FullyGridLayoutManager in onStart, so the scene list is laid out
     * with one span.
     */
    private static final int SPAN_COUNT = 1;
    /**
     * onStart picks one of these three codes: NFC_DISABLED when the device has no adapter,
     * NFC_NOT_OPEN when the adapter exists but is off, and NFC_ENABLE otherwise.
     */
    private static final int NFC_DISABLED = 0;//nfc disabled
    private static final int NFC_NOT_OPEN = 1;//nfc not open
    private static final int NFC_ENABLE = 2;//nfc enable
    private NaviBar mNaviBar;
    private RecyclerView mRecycleScene;
    TextView mTime;
    private TextView mName;
    private ImageView mHeadImg;
    /**
     * Tags every clock callback so onStop can remove that chain with removeCallbacksAndMessages.
     */
    private static final String UPDATE_TIME_TOKEN = "update_time_token";
    /**
     * Created with the activity and shared by the clock tick and the delayed background clear in
     * onStart.
     */
    final Handler handler = new Handler();
    private TextView mNfcNotification;
    private TextView mNfcTips;
    private View mNoPower, mHasPower, mCardContent, mCardInfo;
    VideoView mCardInfoGif;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electronic_card;
    }

    @Override
    protected void initView(Context context) {
        mNfcNotification = (TextView) findViewById(R.id.nfc_notification);
        mCardContent = findViewById(R.id.card_content);
        mNaviBar = (NaviBar) findViewById(R.id.navibar_layout);
        mRecycleScene = (RecyclerView) findViewById(R.id.recycle_scene);
        mTime = (TextView) findViewById(R.id.time);
        mName = (TextView) findViewById(R.id.name);
        mHeadImg = (ImageView) findViewById(R.id.head_img);
        mNfcTips = (TextView) findViewById(R.id.nfc_tips);
        mNoPower = findViewById(R.id.no_power);
        mHasPower = findViewById(R.id.has_power);
        mCardInfoGif = (VideoView) findViewById(R.id.card_info_gif);
        mCardInfo = findViewById(R.id.card_info);
    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void initListener(Context context) {
        mNaviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup has a single entry; choosing it reports event 11 and tries to create a
                // desktop shortcut to ElectronicCardShortCutActivity, and the info dialog appears
                // only when createShortcut returns true.
                PopupMenuManager.getInstance().showPopupMenu(R.id.navibar_layout, v, ElectronicCardActivity.this, new String[]{ElectronicCardActivity.this.getString(R.string.add_to_desktop)},
                        new int[]{R.drawable.electronic_card_short_cut}, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                BusinessReport.report(11);
                                if (ShortcutUtils.createShortcut(ElectronicCardActivity.this, ElectronicCardShortCutActivity.class, R.string.baidu_card, R.string.short_cut_existence, R.drawable.electronice_card_short_cut_desktop)) {
                                    DialogManager.getInstance().showDialog(null, ElectronicCardActivity.this.getString(R.string.short_cut_info), ElectronicCardActivity.this.getString(R.string.button_know), null, false);
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected Handler initHandler() {
        // Returns no handler; this activity posts its work through its own handler field instead.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets authChanged receive AuthedChangeEvent; onDestroy unregisters, so the
        // two calls must stay paired.
        HiApplication.getInstance().registerBus(this);

        // A launch marked fromLogin skips this; otherwise a current user of corp 1 who is not yet
        // authed triggers an auth request at once.
        if (!getIntent().getBooleanExtra("fromLogin", false)) {
            UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
            if (userInfo != null && userInfo.getCorpId() == 1 && !userInfo.isAuthed()) {
                EappManager.getInstance().requestAuth(this);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the later getIntent calls in onResume and onStart read
        // the new extras, such as isDeskTop, rather than those of the first launch.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only when getSecondActivity returns another ElectronicCardActivity; an unauthed
        // corp-1 user not arriving from login then makes this instance finish and return before
        // the views are updated.
        if (getSecondActivity() instanceof ElectronicCardActivity) {
            UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
            // As in onCreate, this branch skips the check when there is no current user.
            if (userInfo != null) {
                LogUtil.d(TAG, "isBaiduer:" + userInfo.getCorpId() + "  corp:" + userInfo.isAuthed() + "   form:" + getIntent().getBooleanExtra("fromLogin", false));
            }
            if (userInfo != null && userInfo.getCorpId() == 1 && !userInfo.isAuthed() && !getIntent().getBooleanExtra("fromLogin", false)) {
                super.onRestart();
                finish();
                return;
            }
        }

        // Removed after the check so that a later resume with the same intent is no longer treated
        // as coming from login.
        getIntent().removeExtra("fromLogin");

        UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
        // The card body shows only for an authed corp-1 user; every other case, including no
        // current user, shows the no-power view.
        if (userInfo != null && userInfo.getCorpId() == 1 && userInfo.isAuthed()) {
            mHasPower.setVisibility(View.VISIBLE);
            mNoPower.setVisibility(View.GONE);
        } else {
            mHasPower.setVisibility(View.GONE);
            mNoPower.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        int nfcStatus;
        // NFC state is read on every start, so switching NFC in system settings and coming back
        // rebuilds the matching layout.
        final NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            nfcStatus = NFC_DISABLED;
        } else if (!(mNfcAdapter.isEnabled())) {
            nfcStatus = NFC_NOT_OPEN;
        } else {
            nfcStatus = NFC_ENABLE;
        }
        super.onStart();
        String path = "android.resource://" + getPackageName() + "/" + R.raw.electronic_gif;
        // The white background stays until the first frame has rendered; the info listener then
        // clears it 100 ms after MEDIA_INFO_VIDEO_RENDERING_START.
        mCardInfoGif.setBackgroundColor(0xffffffff);
        mCardInfoGif.setVideoPath(path);
        // Restarting on completion makes the clip loop for as long as the activity is started.
        mCardInfoGif.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCardInfoGif.start();
            }
        });
        mCardInfoGif.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The info listener is attached only after preparation, and it returns true for
                // every info event it receives.
                mCardInfoGif.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCardInfoGif.setBackgroundColor(0);
                                }
                            }, 100);
                        }
                        return true;
                    }
                });
            }
        });

        UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
        // Name, avatar and video appear only for an authed corp-1 user with an employee record;
        // the avatar URL is CARD_AVATAR_URL plus "?name=" and the card avatar value, with a
        // drawable placeholder.
        if (userInfo != null && userInfo.isAuthed() && userInfo.getCorpId() == 1 && userInfo.getEmployee() != null) {
            mName.setText(userInfo.getEmployee().getName());
            ImageLoader.getInstance().displayImage(Constant.CARD_AVATAR_URL + "?name=" + userInfo.getEmployee().getCardAvatar(), mHeadImg, R.drawable.electronic_card_head_img);
            if (!mCardInfoGif.isPlaying()) {
                mCardInfoGif.start();
            }
        }

        // Posted at the current uptime so the first tick runs as soon as the queue reaches it;
        // each tick then reposts itself one second later, for example a tick at uptime 5000
        // schedules the next at 6000, until onStop removes every callback with the token.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat formater = new SimpleDateFormat("MM.dd HH:mm:ss", Locale.getDefault());
                mTime.setText(formater.format(new Date()));
                handler.postAtTime(this, UPDATE_TIME_TOKEN, SystemClock.uptimeMillis() + 1000);
            }
        }, UPDATE_TIME_TOKEN, SystemClock.uptimeMillis());
        // Resets the tips, drawables and adapter first, so the not-open and disabled branches do
        // not keep the scene list or tips from an earlier start with NFC on.
        mNfcTips.setVisibility(View.GONE);
        mNfcNotification.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        mRecycleScene.setAdapter(null);
        if (NFC_NOT_OPEN == nfcStatus) {
            mNfcNotification.setText(R.string.nfc_not_open);
        } else if (nfcStatus == NFC_DISABLED) {
            mNfcNotification.setText(R.string.nfc_disabled);
        } else {
            mNfcTips.setVisibility(View.VISIBLE);
            // The two strings are joined into one spannable: the first style covers text1
            // including its newline, the second the rest; for a text1 of "AB\n", the spans are 0
            // to 3 and 3 to the end.
            String text1 = getString(R.string.nfc_tips1) + "\n";
            String text2 = getString(R.string.nfc_tips2, ApplicationInfoUtil.getAppLabel(this));
            SpannableString spannableString = new SpannableString(text1 + text2);
            spannableString.setSpan(new TextAppearanceSpan(this, R.style.electronic_card_text1)
                    , 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(this, R.style.electronic_card_text2)
                    , text1.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mNfcTips.setText(spannableString);

            mNfcNotification.setText(R.string.support_scene);
            mNfcNotification.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.left_unread_line, 0, R.drawable.right_unread_line, 0);
            // The scene list is fixed at two entries, the hibox item and a trailing "more" item.
            List<SceneItem> scenes = new ArrayList<>();
            SceneItem scene = new SceneItem();
            scene.setIconRes(R.drawable.hibox_logo);
            scene.setName(getString(R.string.nfc_hibox));
            scenes.add(scene);
            scene = new SceneItem();
            scene.setIconRes(R.drawable.nfc_end);
            scene.setName(getString(R.string.nfc_more));
            scenes.add(scene);

            mRecycleScene.setHasFixedSize(true);
            mRecycleScene.setNestedScrollingEnabled(false);
            mRecycleScene.setAdapter(new ElectronicCardAdapter(this, scenes));
            mRecycleScene.setLayoutManager(new FullyGridLayoutManager(this, SPAN_COUNT));
        }

        FrameLayout.LayoutParams mCardContentParams;
        // With NFC on, the card content wraps its height and the card info sits above nfc_tips
        // with a negative bottom margin of px_15 so the two overlap; otherwise the content fills
        // the screen height minus h_6 and the status bar, for example 1920 - 144 - 72 = 1704, with
        // a top margin of m_7 instead.
        if (nfcStatus == NFC_ENABLE) {
            mCardContentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) mCardInfo.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.nfc_tips);
            ((RelativeLayout.LayoutParams) mCardInfo.getLayoutParams()).setMargins(0, 0, 0, -(int) getResources().getDimension(R.dimen.px_15));
        } else {
            mCardContentParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (MiscUtils.getScreenHeight(this)
                            - getResources().getDimension(R.dimen.h_6)
                            - StatusBarUtil.getStatusBarHeight(this)));
            ((RelativeLayout.LayoutParams) mCardInfo.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
            ((RelativeLayout.LayoutParams) mCardInfo.getLayoutParams()).setMargins(0, (int) getResources().getDimension(R.dimen.m_7), 0, 0);
        }
        // measure(0, 0) asks for the natural size with unspecified constraints before layout has
        // run; the top margin then puts the notification's bottom at the same available height,
        // for example 1704 - 60 = 1644.
        mNfcNotification.measure(0, 0);
        ((RelativeLayout.LayoutParams) mNfcNotification.getLayoutParams()).setMargins
                (0, (int) (MiscUtils.getScreenHeight(ElectronicCardActivity.this)
                        - getResources().getDimension(R.dimen.h_6)
                        - StatusBarUtil.getStatusBarHeight(ElectronicCardActivity.this)
                        - mNfcNotification.getMeasuredHeight()), 0, 0);

        mCardContent.setLayoutParams(mCardContentParams);

        // A launch from the desktop shortcut hides the forward button, which only offers adding
        // that shortcut.
        if (getIntent().getBooleanExtra("isDeskTop", false)) {
            mNaviBar.setForwardVisibility(View.GONE);
        } else {
            mNaviBar.setForwardVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the video and the clock chain; onStart sets the video path again and posts a new
        // chain.
        mCardInfoGif.stopPlayback();
        handler.removeCallbacksAndMessages(UPDATE_TIME_TOKEN);
    }

    @Subscribe
    public void authChanged(final AuthedChangeEvent event) {
        UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
        LogUtil.D(TAG, "---LOGIN_ALL_FINISH--" + userInfo.getCorpId() + "  " + userInfo.isAuthed());
        if (userInfo.getCorpId() == 1 && !userInfo.isAuthed()) {
            EappManager.getInstance().requestAuth(this);
        }

        if (userInfo.getCorpId() == 1 && userInfo.isAuthed()) {
            mHasPower.setVisibility(View.VISIBLE);
            mNoPower.setVisibility(View.GONE);
            if (userInfo.getEmployee() != null) {
                mName.setText(userInfo.getEmployee().getName());
                ImageLoader.getInstance().displayImage(Constant.CARD_AVATAR_URL + "?name=" + userInfo.getEmployee().getCardAvatar(), mHeadImg, R.drawable.electronic_card_head_img);
                if (!mCardInfoGif.isPlaying()) {
                    mCardInfoGif.start();
                }
            }
        } else {
            mHasPower.setVisibility(View.GONE);
            mNoPower.setVisibility(View.VISIBLE);
        }
    }
}
