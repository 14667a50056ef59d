/*
 * Shows the emotion-package market list from a database cursor and decides whether to refresh the
 * package configuration. A first DataLoader GET_LIST_DATA pass fills the list, and its finish
 * posts GET_CONFIG to MarketHandler. That message parses the local configuration when the list is
 * empty, downloads a missing or day-old configuration once per activity, or shows a no-network
 * prompt. Download status comes back through DownloadHandler, and a finished download starts a
 * GET_CONFIG_FINISH load that re-queries the cursor and hides the busy views. A connectivity
 * receiver retries GET_CONFIG when a network appears while the list is still empty, and
 * currentCount and isFirstStart steer every one of these paths.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ExpressionAdapter;
import com.baidu.hi.common.NewFlagManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.expression.EmotionListCallback;
import com.baidu.hi.expression.EmotionListFetcher;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.widget.GifView;
import com.baidu.hi.widget.NaviBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Set;

public class ExpressionMarket extends BaseActivity implements AdapterView.OnItemClickListener, DataLoadCallback {
    private static final String TAG = "ExpressionMarket";

    private NaviBar naviBar;
    private Cursor mCursor;
    private Set<Long> newEmotionSet;

    private ListView mListView;
    private View mEmptyView;
    private RelativeLayout mLoadingProgressView;
    private ExpressionAdapter mAdapter;
    private ConnectivityReceiver mReceiver;

    /**
     * GET_CONFIG is a message code for mHandler, while GET_LIST_DATA and GET_CONFIG_FINISH are
     * DataLoader modes passed back to loadData and loadFinish; the download codes 0 to 5 arrive on
     * the separate download handler, so GET_CONFIG's value 0 does not collide with them.
     */
    private static final int GET_CONFIG = 0;
    private static final int GET_CONFIG_FINISH = 101;
    private static final int GET_LIST_DATA = 100;

    private ViewStub mAnimationViewStub = null;
    private View mAnimationView = null;

    /**
     * Receives download status messages and holds the activity only weakly, so a download still
     * running does not keep a finished activity reachable; codes the activity does not consume
     * fall back to EmotionListCallback's own handling.
     */
    private static class DownloadHandler extends EmotionListCallback {
        private final WeakReference<ExpressionMarket> marketRef;

        DownloadHandler(ExpressionMarket aUi) {
            marketRef = new WeakReference<>(aUi);
        }

        @Override
        public void handleMessage(Message msg) {
            ExpressionMarket ui = marketRef.get();
            if (ui != null) {
                if (!ui.handleDownloadMessage(msg)) {
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Forwards messages to the activity's handleMessage through a weak reference; messages
     * arriving after the activity has been collected are dropped.
     */
    private static class MarketHandler extends Handler {
        private final WeakReference<ExpressionMarket> marketRef;

        MarketHandler(ExpressionMarket aUi) {
            marketRef = new WeakReference<>(aUi);
        }

        @Override
        public void handleMessage(Message msg) {
            ExpressionMarket ui = marketRef.get();
            if (ui != null) {
                ui.handleMessage(msg);
            }
        }
    }

    private final EmotionListCallback mDownloadHandler;

    /**
     * The download handler is created with the activity, before any GET_CONFIG message can pass it
     * to fetchEmotionList.
     */
    public ExpressionMarket() {
        mDownloadHandler = new DownloadHandler(this);
    }

    final Handler mHandler = new MarketHandler(this);

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.expression_market;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void initParam(Context aContext) {
        // Snapshot of the ids flagged as new; the same set is handed to every fetch and to the
        // adapter.
        newEmotionSet = NewFlagManager.loadIdList(1000001L);
        PreferenceUtil.setNotificationString("new_emotion_list", "");
        // The first list load uses this activity as its callback, so loadData and loadFinish below
        // run for GET_LIST_DATA.
        DataLoader.getInstance().load(this, GET_LIST_DATA, this);
    }

    @Override
    protected void initView(Context aContext) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        naviBar.setForwardVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.express_list);
        mEmptyView = findViewById(R.id.no_express);
        mLoadingProgressView = (RelativeLayout) findViewById(R.id.progress_loading_frame);
    }

    /**
     * Row count of the last cursor read in loadData; 0 means an empty list, which drives the empty
     * view, the parse-only branch of GET_CONFIG and the connectivity retry.
     */
    int currentCount;

    @Override
    protected void initListener(Context aContext) {
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpressionMarket.this, ExpressionMineUI.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued messages are removed first so a pending GET_CONFIG or reload does not run against
        // a destroyed activity; then the cursor is closed and the receiver and progress listener
        // released.
        mHandler.removeCallbacksAndMessages(null);
        ExpressionLogic.getInstance().closeCursor(mCursor);
        unregisterReceiver();
        ExpressionLogic.getInstance().setProgressListener(null);
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        Bundle data = getIntent().getExtras();
        // A needUpdate extra zeroes the stored timestamp, which makes isNeedDownloadConfig return
        // true so the first GET_CONFIG downloads even if the local file is recent.
        if (data != null && data.getBoolean("needUpdate")) {
            resetTimeStamp();
        }
        PreferenceUtil.setUserBoolean("express_flag", true);
    }

    /**
     * 解析配置文件并刷新列表
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case GET_CONFIG:
                // Offline, the no-network prompt (type 1) appears only when there are no rows to
                // show; with rows already listed, nothing happens and no fetch is started.
                if (!NetworkUtil.isConnected()) {
                    if (currentCount <= 0) {
                        showLoadingAnimation(1);
                    }
                    return;
                }
                // An empty list parses the local configuration (fetch flag true) behind the type 0
                // animation; clearing isFirstStart here also stops the download branch below from
                // running in the same pass.
                if (currentCount == 0 ) {
                    LogUtil.d(TAG, "Express::GET_CONFIG only parse");
                    ExpressionLogic.getInstance().fetchEmotionList(ExpressionMarket.this,
                            true, mDownloadHandler, newEmotionSet);
                    showLoadingAnimation(0);
                    isFirstStart = false;
                }

                // With rows already shown, a download runs only while isFirstStart is set and the
                // config is missing, unstamped or at least a day old; for example 5 rows and a
                // timestamp 25 hours old start a download behind the blocking progress view.
                if (isFirstStart && isNeedDownloadConfig()) {
                    LogUtil.d(TAG, "Express::GET_CONFIG download directly");
                    ExpressionLogic.getInstance().fetchEmotionList(ExpressionMarket.this,
                            false, mDownloadHandler, newEmotionSet);
                    showProgress();
                    isFirstStart = false;
                }
                break;
            case 458753:
                // A String payload is shown inside the download_fail text; the list is then
                // reloaded, and the GET_CONFIG that follows starts no download once isFirstStart
                // is false, though an empty list is parsed again.
                if (msg.obj instanceof String) {
                    String error = (String) msg.obj;
                    Toast.makeText(ExpressionMarket.this,
                            ExpressionMarket.this.getString(R.string.download_fail, error), Toast.LENGTH_SHORT).show();
                }
                DataLoader.getInstance().load(this, GET_LIST_DATA, this);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when a status code is consumed here so DownloadHandler skips the base handling;
     * codes 0 and 1 are consumed without action and any other unlisted code returns false.
     */
    boolean handleDownloadMessage(Message msg) {
        switch (msg.what) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                LogUtil.d(TAG, "Express::MSG_FINISHED");
                // The one-day timestamp is refreshed only while EmotionListFetcher.syncing is set;
                // in both cases the list is re-queried through a GET_CONFIG_FINISH load.
                if (EmotionListFetcher.syncing) {
                    setTimeStamp();
                }
                DataLoader.getInstance().load(ExpressionMarket.this, GET_CONFIG_FINISH, this) ;
                break;
            case 3:
            case 4:
            case 5:
                // Codes 3 to 5 clear both busy indicators, show the download-failed prompt (type
                // 2) when the list is still empty, and toast the error text when one was sent.
                LogUtil.d(TAG, "Express::MSG_ERROR MSG_ABORTED MSG_TIMEOUT");
                dismissProgress();
                hideLoadingAnimation();
                if (mEmptyView != null && currentCount <= 0) {
                    showLoadingAnimation(2);
                }
                String error = (String) msg.obj;
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(ExpressionMarket.this,
                            error, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Stays true until the first GET_CONFIG fetch; afterwards neither the download branch nor the
     * connectivity receiver starts another fetch.
     */
    boolean isFirstStart = true;

    /**
     * Retries GET_CONFIG when a connectivity broadcast finds the mobile or Wi-Fi network
     * connected, but only while the list is empty and no fetch has run yet; the action string is
     * used only for logging.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            String action = aIntent != null
                    ? aIntent.getAction() : "";
            if (aIntent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(aIntent.getAction())) {
                LogUtil.d(TAG, "Express::ConnectionChangeReceiver action: " + action);

                ConnectivityManager connectivityManager = (ConnectivityManager)
                        aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if  (((mobNetInfo != null && mobNetInfo.isConnected())
                        || (wifiNetInfo != null && wifiNetInfo.isConnected()) )
                        && currentCount <= 0
                        && isFirstStart) {
                    mHandler.sendEmptyMessage(GET_CONFIG);
                }
            }
        }
    }

    //注册广播
    private void registerReceiver() {
        // The receiver instance is created once and reused on each resume; it is unregistered and
        // set to null only in onDestroy.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (mReceiver == null) {
            mReceiver = new ConnectivityReceiver();
        }
        this.registerReceiver(mReceiver, intentFilter);
    }

    //去除广播
    private void unregisterReceiver() {
        if (mReceiver != null) {
            this.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    //重置配置更新时间戳
    private void resetTimeStamp() {
        // isNeedDownloadConfig treats a zero timestamp as never downloaded.
        PreferenceUtil.setUserLongPref("emojtimestamp", 0L);
    }

    //获取配置更新时间戳
    private long getTimeStamp() {
        return PreferenceUtil.getUserLongOrDefault("emojtimestamp", 0L);
    }

    //存储配置更新时间戳
    private void setTimeStamp() {
        // Stores wall-clock milliseconds, which isNeedDownloadConfig compares with
        // System.currentTimeMillis.
        PreferenceUtil.setUserLongPref("emojtimestamp", System.currentTimeMillis());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through BaseActivity's dispatchTouchProcess rather than the default
        // dispatch.
        return dispatchTouchProcess(ev);
    }

    // 检查当前手势允许的操作
    @Override
    protected void checkFling(int gesture) {
        if (gesture == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    //配置文件存在且一天内更新过时不再下载
    private boolean isNeedDownloadConfig() {
        // A download is needed when the file is missing, the stored timestamp is 0, or 86400000 ms
        // (24 hours) have passed: a stamp of 1,000 and a current time of 86,400,999 differ by
        // 86,399,999, giving false, and one millisecond later it returns true.
        File file = new File("/data/data/com.baidu.hi/files/", "emojconfig.json");
        if (file.exists()) {
            long localTimeStamp = getTimeStamp();
            long currentTimeStamp = System.currentTimeMillis();
            if (localTimeStamp == 0 ||
                    (currentTimeStamp - localTimeStamp) >= 86400000L) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showProgress() {
        LogUtil.d(TAG, "Express::showProgress");
        // The progress frame hides the empty view and swallows every touch while visible, so the
        // list beneath cannot be used during a download; dismissProgress removes that listener
        // again.
        if (mLoadingProgressView != null) {
            mLoadingProgressView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mLoadingProgressView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void dismissProgress() {
        if (mLoadingProgressView != null) {
            LogUtil.d(TAG, "Express::hideLoadingProgress");
            mLoadingProgressView.setVisibility(View.GONE);
            mLoadingProgressView.setOnTouchListener(null);
        }
    }

    /**
     * 0: 解析本地配置时的加载动画
     * 1: 网络无连接时的提示
     * 2: 下载失败时的提示
     *
     * @param aType 类型
     */
    private void showLoadingAnimation(int aType) {
        LogUtil.d(TAG, "Express::showLoadingAnimation");
        // The stub is inflated only on the first call; the field stays set afterwards, so later
        // calls skip inflation and look the inflated layout up by its id.
        if (mAnimationViewStub == null) {
            mAnimationViewStub = (ViewStub) findViewById(R.id.hi_loading_animation_stub);
            if (mAnimationViewStub != null) {
                mAnimationView = mAnimationViewStub.inflate();
            }
        }
        mAnimationView = findViewById(R.id.hi_loading_animation_layout);
        mAnimationView.setVisibility(View.VISIBLE);
        final GifView gifView = (GifView) mAnimationView.findViewById(R.id.gif_view);
        if (gifView != null) {
            gifView.play(aType);
        }
        if (mAnimationView != null) {
            mAnimationView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Only the no-network prompt (type 1) reacts to a release or cancel:
                            // it hides itself and retries GET_CONFIG once connected, otherwise it
                            // toasts; the listener returns true for every event, so touches never
                            // reach the views behind it.
                            if (gifView.getCurrentType() == 1) {
                                if (NetworkUtil.isConnected()) {
                                    hideLoadingAnimation();
                                    mHandler.sendEmptyMessage(GET_CONFIG);
                                } else {
                                    Toast.makeText(ExpressionMarket.this, R.string.alert_no_network,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Does nothing until showLoadingAnimation has set mAnimationView; otherwise it stops the GIF,
     * hides the layout and drops its touch listener.
     */
    void hideLoadingAnimation() {
        if (mAnimationView != null) {
            LogUtil.d(TAG, "Express::hideLoadingAnimation");
            GifView gifView = (GifView) mAnimationView.findViewById(R.id.gif_view);
            if (gifView != null) {
                gifView.stop();
            }
            mAnimationView.setVisibility(View.GONE);
            mAnimationView.setOnTouchListener(null);
        }
    }

    /**
     * The first call builds and attaches the adapter, and later calls pass the new-id set and swap
     * in the new cursor. mCursor keeps the cursor for onDestroy to close, and the empty view
     * follows currentCount, which loadData sets before posting this.
     */
    void refreshListView(Cursor aCursor) {
        if (mListView != null) {
            mCursor = aCursor;
            if (mAdapter != null) {
                mAdapter.setSelectedIds(newEmotionSet);
                mAdapter.changeCursor(mCursor);
            } else {
                mAdapter = new ExpressionAdapter(ExpressionMarket.this,
                        mCursor, mListView, newEmotionSet);
                mListView.setAdapter(mAdapter);
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(currentCount > 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void loadData(int aLoadingMode) {
        // Both list modes query the cursor on the calling thread, set currentCount there and post
        // the refresh with runOnUiThread so views are touched on the UI thread; a null cursor
        // leaves the count and the list unchanged.
        switch (aLoadingMode) {
            case GET_LIST_DATA:
            case GET_CONFIG_FINISH:
                final Cursor emotionCursor = ExpressionLogic.getInstance().getEmotionCursor();
                if (emotionCursor != null) {
                    currentCount = emotionCursor.getCount();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView(emotionCursor);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void loadFinish(int aLoadingMode) {
        // After the initial list load, GET_CONFIG chooses between parsing, downloading and the
        // offline prompt; after a finished download the busy indicators are cleared and the empty
        // view follows the fresh count.
        switch (aLoadingMode) {
            case GET_LIST_DATA:
                mHandler.sendEmptyMessage(GET_CONFIG);
                break;
            case GET_CONFIG_FINISH:
                dismissProgress();
                hideLoadingAnimation();
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(currentCount > 0 ? View.GONE: View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
