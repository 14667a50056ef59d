/*
 * Drives swipe-to-navigate back and forward over a web view. Touches reach SwipeDetector through
 * onPagerTouchEvent. A horizontal swipe, or a call to startPagerScroll, runs prepareSnapshot,
 * which fills two SnapshotStore slots: slot 0 holds the older page and slot 1 the newer one. A
 * slot is filled either by capturing a live web view through MSG_CAPTURE or by rendering a history
 * Picture on a worker thread. The field mode is the shared state: MODE_DEFAULT is idle,
 * MODE_NONE_NAVIGATION means snapshots are pending and touches are swallowed, and
 * MODE_SCMOOTH_NAVIGATION means the pager is visible and owns touches. Once every slot is ready,
 * WebViewPagerHandler shows the pager, page selection turns into goBack or goForward, and
 * resetController returns everything to MODE_DEFAULT.
 */
package com.baidu.browser.sailor.feature.webViewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailorWebBackForwardList;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.platform.multiwebview.MultiWebViewControl;
import com.baidu.browser.sailor.util.BdZeusUtil;
import com.baidu.browser.sailor.util.RegexUtil;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.WebSettings;

public class WebViewPagerController implements ViewPager.OnPageChangeListener {

    public static final String LOG_TAG = WebViewPagerController.class.getSimpleName();

    final static int MODE_NONE_NAVIGATION = 0;
    final static int MODE_SCMOOTH_NAVIGATION = 1;
    final static int MODE_DEFAULT = 2;

    /**
     * Changed only through setMode, which ignores any value other than the three constants above.
     */
    private int mode = MODE_DEFAULT;

    private BackForwardGestureListener gestureListener;
    private GestureDetector swipeDetector;
    /**
     * Copy of the latest ACTION_DOWN. It is replayed once to the pager on entering smooth mode, so
     * the pager sees the gesture start.
     */
    private MotionEvent pendingDownEvent;
    /**
     * Synthetic ACTION_CANCEL, sent once per gesture to the web view when snapshots start. It is
     * cleared on the next ACTION_DOWN. The identity check in onPagerTouchEvent keeps it out of the
     * detector.
     */
    private MotionEvent cancelEvent;

    WebViewPager webViewPager;
    BdSailorWebView webView;
    private SnapshotPagerAdapter snapshotAdapter;
    SnapshotStore snapshotStore;
    private MultiWebViewControl tabManager;
    private int touchSlop;
    private int touchDownX;
    private int touchDownY;
    /**
     * Fixed in the constructor. When false, swipes never prepare snapshots.
     */
    private boolean gestureBackForwardEnabled;
    /**
     * Bound to the main looper, so every message, including captures, runs on the UI thread.
     */
    Handler handler;
    // 0 is forward， 1 is backward
    int activeItemIndex = -1;
    // 当前滚动方向
    int scrollDirection = 0;
    // 准备走到的step
    int pendingSteps = 0;
    // 是否加载完成
    boolean firstPaintDone = false;

    /**
     * True when the neighbouring page is another tab's live web view rather than a history
     * Picture. MSG_CHECK_MOVE then resets without waiting for onFirstPaint.
     */
    boolean usingOtherWebView = false;
    // 正在goBack goForward中
    private boolean navigating = false;
    /**
     * Set once a horizontal swipe has been acted on and cleared on every ACTION_DOWN, so
     * handleSwipeMove fires at most once per touch. onFling also records pendingSteps only while
     * it is set.
     */
    private boolean gestureTriggered = false;

    boolean multiTouch = false;

    public WebViewPagerController(BdSailorWebView webview, MultiWebViewControl tabManager) {
        // With a null web view every field stays null, and the object is not usable.
        if (webview == null) {
            return;
        }
        webView = webview;
        this.tabManager = tabManager;
        snapshotStore = new SnapshotStore();
        this.snapshotAdapter = new SnapshotPagerAdapter(snapshotStore);
        Context context = webview.getContext();
        webViewPager = new WebViewPager(context, this, webview);
        if (webViewPager != null) {
            webViewPager.addOnPageChangeListener(this);
        }
        final ViewConfiguration configuration;
        configuration = ViewConfiguration.get(context);
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        if (RegexUtil.isGestureEnabled()
                && BdZeusUtil.isWebkitLoaded()) {
            gestureBackForwardEnabled = true;
        } else {
            gestureBackForwardEnabled = false;
        }

        // Picture caching on the current web view is turned on only when gesture navigation is
        // possible, because history snapshots feed prepareSnapshot.
        boolean pageCacheEnable = gestureBackForwardEnabled && WebSettings.getPageCacheEnabled();
        if (webView != null) {
            webView.getCurrentWebView().setCachePictureEnabled(pageCacheEnable);
        }
        gestureListener = new BackForwardGestureListener();
        swipeDetector = new SwipeDetector(context, gestureListener);
        BdLog.d(WebViewPagerLog.TAG, " gestureBackForward enable = " + gestureBackForwardEnabled);
        handler = new WebViewPagerHandler(this, Looper.getMainLooper());
    }

    public SnapshotPagerAdapter getSnapshotAdapter() {
        return snapshotAdapter;
    }

    /**
     * Drops every reference, so it must be the last call on this object. Messages are removed
     * first, while handler is still set.
     */
    public void release() {
        removeAllMessages();
        pendingDownEvent = null;
        cancelEvent = null;
        snapshotAdapter = null;
        webViewPager = null;
        handler = null;
        webView = null;
        tabManager = null;
        swipeDetector = null;
        gestureListener = null;
        snapshotStore.recycleItems(-1);
        snapshotStore = null;
    }

    public void startAnimation(int direction) {
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(WebViewPagerHandler.MSG_START_ANIMATION,
                direction, 0));
        // MSG_CHECK_CAPTURE is a one-second timeout. If snapshots are still pending by then, the
        // handler navigates directly without the pager.
        handler.sendMessageDelayed(handler.obtainMessage(WebViewPagerHandler.MSG_CHECK_CAPTURE), 1000);
    }

    public void finishAnimation(int direction) {
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(WebViewPagerHandler.MSG_FINISH_ANIMATION,
                direction, 0));
    }

    /**
     * 截取webview图片 for targetWebView
     *
     * @param targetWebView webview
     */
    Bitmap captureWebView(BdWebView targetWebView) {
        Bitmap bitmap = null;
        boolean detachView = false;
        try {
            long start = System.currentTimeMillis();
            ViewParent parent = targetWebView.getParent();
            BdWebView currentWebView = webView.getCurrentWebView();

            // A detached web view from another tab is added temporarily at position 0 so it can be
            // drawn. The finally block removes it again, even on failure.
            if (parent == null && tabManager != null && targetWebView != currentWebView) {
                BdLog.d(WebViewPagerLog.TAG, " aWebView parent is null");
                tabManager.getViewManager().addWebView(targetWebView, 0);
                detachView = true;
            }
            ViewGroup webView = targetWebView.getWebView();
            int width = webView.getMeasuredWidth();
            int height = webView.getMeasuredHeight();
            // A zero measured width or height leaves the result null, which onSnapshotReady treats
            // as a failed slot.
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                int scrollX = webView.getScrollX();
                // Only a positive scroll shifts the canvas. For example, scrollY 120 translates by
                // -120, while an overscroll of -30 gives min(0, 30) = 0.
                int scrollY = Math.min(0, -webView.getScrollY());
                canvas.translate(-scrollX, scrollY);
                webView.draw(canvas);
                long consume = System.currentTimeMillis() - start;
                BdLog.d(WebViewPagerLog.TAG, " draw Bitmap consume = " + consume);
                // A draw slower than 400 ms is treated as a failure, the same as in
                // PictureRenderTask.
                if (consume > 400) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (detachView && tabManager != null) {
                tabManager.getViewManager().removeWebView(targetWebView);
            }
        }
        return bitmap;
    }

    /**
     * Called on the main thread from MSG_CAPTURE and on a worker thread from PictureRenderTask. A
     * null bitmap marks the slot as failed.
     */
    void onSnapshotReady(Bitmap bmp, int index) {
        // After release, a late bitmap is recycled here, since no store is left to own it.
        if (snapshotStore == null || handler == null) {
            if (bmp != null) {
                BdLog.d(WebViewPagerLog.TAG, " release mReadyBitmap on updateBitmap");
                bmp.recycle();
            }
            return;
        }
        SnapshotItem sInfo = snapshotStore.getItem(index);
        if (sInfo != null) {
            sInfo.setBitmap(bmp);
            if (bmp == null) {
                // goBackOrForward touches views, so from a worker thread it is posted as
                // MSG_ANIMATION_GOBACK instead of being called directly.
                if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                    handler.sendMessageAtFrontOfQueue(handler.obtainMessage(WebViewPagerHandler.MSG_ANIMATION_GOBACK));
                } else {
                    goBackOrForward(false);
                }
            }
        }
        BdLog.d(WebViewPagerLog.TAG, " snapShot finish index " + index);
        int size = snapshotStore.getCount();
        // Only the last slot to become ready gets past this loop and posts MSG_BITMAP_READY.
        for (int i = 0; i < size; i++) {
            sInfo = snapshotStore.getItem(i);
            if (!sInfo.isReady()) {
                return;
            }
        }
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(WebViewPagerHandler.MSG_BITMAP_READY));
    }

    private void renderPictureAsync(Picture aPicture, int i, int titleHeight) {
        PictureRenderTask task = new PictureRenderTask(this, aPicture, titleHeight, i);
        // Each call starts a fresh thread. The title height is passed as the render's target
        // height.
        new Thread(task).start();
    }

    // 生成截屏msg
    private void postCaptureMessage(BdWebView view, int index) {
        // arg1 carries the slot index and obj the view. Captures run later on the main looper in
        // the order they were posted.
        handler.sendMessage(handler.obtainMessage(WebViewPagerHandler.MSG_CAPTURE, index, 0, view));
    }

    protected void resetController() {
        // MSG_LOADCURRENT is cleared even when already idle. Everything else is skipped in
        // MODE_DEFAULT.
        handler.removeMessages(WebViewPagerHandler.MSG_LOADCURRENT);
        if (MODE_DEFAULT == getMode()) {
            return;
        }
        BdLog.d(WebViewPagerLog.TAG, " controller reset");
        removeAllMessages();
        setPagerVisibility(View.INVISIBLE);
        setMode(MODE_DEFAULT);
        webViewPager.setAdapter(null);
        snapshotStore.recycleItems(-1);
        activeItemIndex = -1;
        // The direction reported to the finish callback prefers pendingSteps over scrollDirection.
        // For example, scrollDirection 1 with pendingSteps -1 reports -1.
        int direction = 0;
        if (scrollDirection != 0) {
            direction = scrollDirection;
        }
        scrollDirection = 0;
        if (pendingSteps != 0) {
            direction = pendingSteps;
        }
        pendingSteps = 0;
        navigating = false;
        multiTouch = false;

        finishAnimation(direction);
        BdLog.d(WebViewPagerLog.TAG, " controller reset end");
    }

    /**
     * Moves at most one history step. Here scrollDirection, from page selection, takes priority
     * over pendingSteps, from a fling or startPagerScroll. With smooth false the controller is
     * also reset at once. With smooth true the reset is left to MSG_CHECK_MOVE or MSG_LOADCURRENT.
     */
    void goBackOrForward(boolean smooth) {
        int step = 0;
        if (scrollDirection != 0) {
            step = scrollDirection;
            BdLog.d(WebViewPagerLog.TAG, " Touch goBackOrForward steps = " + scrollDirection);
        } else if (pendingSteps != 0) {
            step = pendingSteps;
            BdLog.d(WebViewPagerLog.TAG, " goBackOrForward steps = " + pendingSteps);
        }
        BdLog.d(WebViewPagerLog.TAG, " step = " + step);
        if (step != 0) {
            if (smooth) {
                // Cleared so that MSG_CHECK_MOVE keeps polling until onFirstPaint reports the new
                // page.
                firstPaintDone = false;
            }
            if (step > 0) {
                // navigating blocks startPagerScroll from starting a new gesture while the goBack
                // or goForward call is running.
                navigating = true;
                webView.goForward();
                navigating = false;
            } else if (step < 0) {
                navigating = true;
                webView.goBack();
                navigating = false;
            }
        }
        if (!smooth) {
            resetController();
        }
    }

    /**
     * Returns true only when both slots exist and their capture or render has been queued. A
     * negative direction puts the older page in slot 0 and the current page in slot 1, with
     * activeItemIndex 1. A positive direction puts the current page in slot 0, with
     * activeItemIndex 0. Callers reset the controller on false.
     */
    private boolean prepareSnapshot(WebViewPager aWebViewPager, int direction) {
        boolean hasPrepared = false;
        if (aWebViewPager == null) {
            BdLog.d(WebViewPagerLog.TAG, " prepareWebViewSnapshot aWebViewPager == null");
            return hasPrepared;
        }
        BdSailorWebView sailorWebView = aWebViewPager.getWebView();
        BdWebView currentWebView = sailorWebView.getCurrentWebView();
        if (null == currentWebView || currentWebView.isDestroyed()) {
            BdLog.d(WebViewPagerLog.TAG, " prepareWebViewSnapshot webview destoryed");
            return hasPrepared;
        }

        BdSailorWebBackForwardList list = sailorWebView.copyBackForwardList();
        int index = list.getCurrentIndex();
        // Preparing happens only while the pager is hidden, so a pager that is already showing is
        // not refilled.
        if (null != aWebViewPager
                && View.INVISIBLE == aWebViewPager.getVisibility()
                && null != sailorWebView) {
            currentWebView.getWebChromeClient().hideMagnifier(currentWebView, 0, 0);
            if (direction < 0 && sailorWebView.canGoBack()) {
                activeItemIndex = 1;
                // 看最后一帧
                usingOtherWebView = false;
                BdWebHistoryItem historyItem = list.getItemAtIndex(index - 1);
                if (historyItem == null) {
                    return hasPrepared;
                }
                // If the current web view has its own history, the neighbour comes from the
                // history item's cached Picture. Otherwise it comes from the neighbouring tab's
                // live web view in tabManager.
                if (currentWebView.canGoBack()) {
                    Picture picture = historyItem.getSnapshot();
                    // A Picture that is invalid or in the other orientation is not used, and the
                    // method returns false.
                    if (PictureUtils.isValid(picture) && isSameOrientation(currentWebView, picture)) {
                        makeSnapshotItems();
                        renderPictureAsync(picture, 0, historyItem.getVisibleTitleHeight());
                        postCaptureMessage(currentWebView, 1);
                        hasPrepared = true;
                    }
                } else if (tabManager != null) {
                    int currentIndex = tabManager.getCurrentIndex();
                    MultiWebViewControl.HistoryEntry entry = tabManager.getEntry(currentIndex - 1);
                    if (entry != null) {
                        BdWebView targetWebView = entry.webView;
                        if (targetWebView != null && !targetWebView.isDestroyed()) {
                            usingOtherWebView = true;
                            makeSnapshotItems();
                            postCaptureMessage(targetWebView, 0);
                            postCaptureMessage(currentWebView, 1);
                            hasPrepared = true;
                        }
                    }
                }
            } else if (direction > 0 && sailorWebView.canGoForward()) {
                // 看第一帧
                activeItemIndex = 0;
                usingOtherWebView = false;
                BdWebHistoryItem historyItem = list.getItemAtIndex(index + 1);
                if (historyItem == null) {
                    return hasPrepared;
                }
                if (currentWebView.canGoForward()) {
                    Picture picture = historyItem.getSnapshot();
                    if (PictureUtils.isValid(picture) && isSameOrientation(currentWebView, picture)) {
                        makeSnapshotItems();
                        renderPictureAsync(picture, 1, historyItem.getVisibleTitleHeight());
                        postCaptureMessage(currentWebView, 0);
                        hasPrepared = true;
                    }
                } else if (tabManager != null) {
                    int currentIndex = tabManager.getCurrentIndex();
                    MultiWebViewControl.HistoryEntry entry = tabManager.getEntry(currentIndex + 1);
                    if (entry != null) {
                        BdWebView targetWebView = entry.webView;
                        if (targetWebView != null && !targetWebView.isDestroyed()) {
                            usingOtherWebView = true;
                            makeSnapshotItems();
                            postCaptureMessage(currentWebView, 0);
                            postCaptureMessage(targetWebView, 1);
                            hasPrepared = true;
                        }
                    }
                }
            }
        }
        return hasPrepared;
    }
    // 判断pageCache和当前是否同一个方向
    private boolean isSameOrientation(BdWebView aWebView, Picture aPicture) {
        if (null == aWebView || null == aPicture) {
            return false;
        }
        // A square size counts as horizontal. For example, a 1080x1920 picture is vertical, but a
        // 1920x1080 web view is not, so the result is false.
        boolean pictureVertical = aPicture.getHeight() > aPicture.getWidth();
        boolean webViewVertical = aWebView.getMeasuredHeight() > aWebView.getMeasuredWidth();
        if ((pictureVertical && webViewVertical) || (!pictureVertical && !webViewVertical)) {
            return true;
        }
        return false;
    }

    /**
     * deltaX > 0 means the finger moved right, which maps to going back (direction -1). Returns
     * true while snapshots are already pending.
     */
    private boolean handleSwipeMove(int deltaX) {
        if (getMode() == MODE_NONE_NAVIGATION) {
            return true;
        }
        if (null == webViewPager) {
            return false;
        }
        BdSailorWebView sailorWebView = webViewPager.getWebView();
        BdWebView targetWebView = sailorWebView.getCurrentWebView();
        if (null == targetWebView || targetWebView.isDestroyed()) {
            BdLog.d(WebViewPagerLog.TAG, " onTouchEvent webview destoryed");
            return false;
        }
        int hitType = targetWebView.getTouchMode();
        // A zero move, or a direction the web view cannot navigate, is rejected.
        if (0 == deltaX
                || (deltaX > 0 && !sailorWebView.canGoBack())
                || (deltaX < 0 && !sailorWebView.canGoForward())) {
            return false;
        }

        // Starts only from idle, and only when the web view reports touch mode 6.
        if ((getMode() == MODE_DEFAULT
                && hitType == 6)) {
            int direction = deltaX > 0 ? -1 : 1;

            // Set before the enabled check, so the swipe is spent for this touch even when gesture
            // navigation is off.
            gestureTriggered = true;

            if (gestureBackForwardEnabled) {
                if (prepareSnapshot(webViewPager, direction)) {
                    setMode(MODE_NONE_NAVIGATION);
                    sailorWebView.stopLoading();
                    BdLog.d(WebViewPagerLog.TAG, " prepareWebViewSnapshot ");
                    startAnimation(direction);
                    return true;
                } else {
                    resetController();
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the event is consumed by the gesture logic instead of the web view.
     */
    protected boolean onPagerTouchEvent(ViewGroup viewGroup, MotionEvent ev) {
        if (viewGroup instanceof WebViewPager) {
            WebViewPager currentPagerView = (WebViewPager) viewGroup;
            // onMultiTouch
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                multiTouch = false;
            }
            // Any multi-pointer event marks the gesture as multi-touch. MSG_BITMAP_READY and
            // ACTION_UP both back out on that flag.
            if (ev.getPointerCount() > 1) {
                multiTouch = true;
                return false;
            }

            if (null == currentPagerView || currentPagerView.getWebView() == null) {
                BdLog.d(WebViewPagerLog.TAG, " onTouchEvent return by null");
                return false;
            }

            if (webView != null && webView.getSettings().isGestrueBackForwardEnabled() && ev != cancelEvent) {
                swipeDetector.onTouchEvent(ev);
                if (gestureBackForwardEnabled) {
                    if (getMode() == MODE_NONE_NAVIGATION) {
                        // The cancel is sent only once per gesture, so the web view stops its own
                        // handling while the pager is being prepared.
                        if (cancelEvent == null) {
                            cancelEvent = MotionEvent.obtain(ev);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            BdLog.d(WebViewPagerLog.TAG, "send cancel = " + cancelEvent.getAction());
                            webView.onTouchEvent(cancelEvent);
                        }
                        return true;
                    } else if (getMode() == MODE_SCMOOTH_NAVIGATION) {
                        BdLog.d(WebViewPagerLog.TAG, " mWebViewPager onTouchEvent");
                        // On the first event after entering smooth mode, the saved ACTION_DOWN is
                        // fed to the pager instead of the current event.
                        if (pendingDownEvent != null) {
                            webViewPager.onTouchEvent(pendingDownEvent);
                            pendingDownEvent = null;
                            return true;
                        }
                        return webViewPager.onTouchEvent(ev);
                    } else if (MODE_DEFAULT != getMode()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void removeAllMessages() {
        if (handler != null) {
            handler.removeMessages(WebViewPagerHandler.MSG_ANIMATION_GOBACK);
            handler.removeMessages(WebViewPagerHandler.MSG_BITMAP_READY);
            handler.removeMessages(WebViewPagerHandler.MSG_PRELOAD_S1);
            handler.removeMessages(WebViewPagerHandler.MSG_CHECK_MOVE);
            handler.removeMessages(WebViewPagerHandler.MSG_CAPTURE);
            handler.removeMessages(WebViewPagerHandler.MSG_CHECK_CAPTURE);
            handler.removeMessages(WebViewPagerHandler.MSG_START_ANIMATION);
            handler.removeMessages(WebViewPagerHandler.MSG_FINISH_ANIMATION);
            handler.removeMessages(WebViewPagerHandler.MSG_LOADCURRENT);
            handler.removeMessages(WebViewPagerHandler.MSG_NAVI);
        }
    }

    final void setPagerVisibility(int visibility) {
        if (null != webViewPager) {
            webViewPager.setVisibility(visibility);
        }
    }

    /**
     * Ensures slots 0 and 1 exist. Existing items are reset rather than replaced.
     */
    private void makeSnapshotItems() {

        for (int i = 0; i < 2; i++) {
            SnapshotItem info = snapshotStore.getItem(i);
            if (info == null) {
                info = new SnapshotItem(webViewPager.getContext());
                snapshotStore.setItem(info, i);
                BdLog.d(WebViewPagerLog.TAG, " makeSnapshotItems index " + i);
            } else {
                info.reset(true);
            }
        }
    }

    final void setMode(int mode) {
        if (mode == MODE_NONE_NAVIGATION || mode == MODE_SCMOOTH_NAVIGATION || mode == MODE_DEFAULT) {
            this.mode = mode;
        }
    }

    protected int getMode() {
        return mode;
    }

    public WebViewPager getWebViewPager() {
        return webViewPager;
    }

    /**
     * Only onFling does any work. The other callbacks return false or just log.
     */
    private class BackForwardGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {
            BdLog.d(WebViewPagerLog.TAG, " onShowPress ");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            BdLog.d(WebViewPagerLog.TAG, " onSingleTapUp ");
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent aEvent, MotionEvent aEvent1, float aV, float aV1) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent aEvent) {
            BdLog.d(WebViewPagerLog.TAG, " onLongPress ");
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent upEvent,
                               float velocityX, float yVelocity) {
            // For example, a fling from x 300 to x 500 gives deltaX 200, which is pendingSteps -1
            // (back).
            int deltaX = (int) (upEvent.getX() - downEvent.getX());
            int mode = getMode();
            if (null != webView && gestureTriggered) {
                if (deltaX > 0) {
                    pendingSteps = -1;
                } else {
                    pendingSteps = 1;
                }
                // Returning true makes SwipeDetector skip its ACTION_UP handling for this fling.
                if (mode == MODE_NONE_NAVIGATION) {
                    return true;
                }
            }
            return false;
        }
    }

    private class SwipeDetector extends GestureDetector {
        public SwipeDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The superclass runs first, so onFling can set pendingSteps before the ACTION_UP
            // branch reads the result.
            boolean useDefaultTouch = super.onTouchEvent(event);
            float x = event.getX();
            float y = event.getY();
            int deltaX = (int) (x - touchDownX);
            int totalX = Math.abs(deltaX);
            int deltaY = (int) (y - touchDownY);
            int totalY = Math.abs(deltaY);

            // Horizontal means |dx| / 2 (integer division) exceeds |dy| and |dx| exceeds
            // touchSlop. For example, dx 50 and dy 20 give 25 > 20.
            boolean isHorizontal = totalX / 2 > totalY && totalX > touchSlop;
            int action = event.getAction();
            if (webView == null) {
                return false;
            }
            BdWebView currentWebView = webView.getCurrentWebView();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    // Kept as a separate copy because the caller may recycle the event after
                    // dispatch.
                    pendingDownEvent = MotionEvent.obtain(event);
                    gestureTriggered = false;
                    cancelEvent = null;
                }
                break;
                case MotionEvent.ACTION_UP: {
                    // Runs only when no fling was handled. If snapshots are still pending, they
                    // are abandoned. If the swipe fired while idle with a single finger, the
                    // handler navigates directly by any non-zero pendingSteps.
                    if (!useDefaultTouch) {
                        int mode = getMode();
                        BdLog.d(WebViewPagerLog.TAG, " touch up/cancel getWebViewPagerState = " + mode);
                        if (mode == MODE_NONE_NAVIGATION) {
                            resetController();
                        } else if (mode == MODE_DEFAULT && gestureTriggered
                                && !multiTouch) {
                            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(WebViewPagerHandler.MSG_ANIMATION_GOBACK));
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    if (isHorizontal && !gestureTriggered) {
                        handleSwipeMove(deltaX);
                    }
                }
                break;
            }
            return useDefaultTouch;
        }

    }

    /**
     * Read by MSG_CHECK_MOVE to end smooth mode once the navigated page has painted.
     */
    protected void onFirstPaint(ViewGroup aView) {
        BdLog.d(WebViewPagerLog.TAG, " BdWebViewPagerController onFirstPaint = ");
        firstPaintDone = true;
    }

    /**
     * Starts a navigation by program rather than by touch. Returns true while any gesture is
     * already in progress.
     */
    public boolean startPagerScroll(ViewGroup viewGroup, int direction) {
        if (viewGroup instanceof WebViewPager && direction != 0) {
            WebViewPager currentPagerView = (WebViewPager) viewGroup;
            if (null == currentPagerView || currentPagerView.getWebView() == null) {
                BdLog.d(WebViewPagerLog.TAG, " onTouchEvent return by null");
                return false;
            }

            int mode = getMode();
            if (gestureBackForwardEnabled && !navigating) {
                if (MODE_DEFAULT != mode) {
                    return true;
                }
                multiTouch = false;
                webView.stopLoading();
                if (prepareSnapshot(currentPagerView, direction)) {
                    startAnimation(direction);
                    setMode(MODE_NONE_NAVIGATION);
                    // A non-zero pendingSteps makes MSG_BITMAP_READY schedule MSG_PRELOAD_S1,
                    // which scrolls the pager one page by itself.
                    pendingSteps = direction;
                    BdLog.d(WebViewPagerLog.TAG, " prepareWebViewSnapshot ");
                    return true;
                } else {
                    resetController();
                }
            }
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        BdLog.d(LOG_TAG, " onPageScrolled position = " + position);

    }

    @Override
    public void onPageSelected(int position) {
        BdLog.d(WebViewPagerLog.TAG, " onPageSelected = " + position);
        // For example, with activeItemIndex 1 (going back), landing on page 0 sets scrollDirection
        // -1, and MSG_NAVI then calls goBack.
        if (position != activeItemIndex) {
            if (position < activeItemIndex) {
                scrollDirection = -1;
            } else {
                scrollDirection = 1;
            }
            handler.sendMessage(handler.obtainMessage(WebViewPagerHandler.MSG_NAVI));
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        BdLog.d(WebViewPagerLog.TAG, " onPageScrollStateChanged state = " + i);
        // State 0 is the idle scroll state. MSG_LOADCURRENT is a two-second fallback reset, and
        // MSG_CHECK_MOVE starts polling for the first paint.
        if (i == 0) {
            handler.sendMessageDelayed(handler.obtainMessage(WebViewPagerHandler.MSG_LOADCURRENT), 2000);
            handler.sendMessage(handler.obtainMessage(WebViewPagerHandler.MSG_CHECK_MOVE));
        }
    }
}
