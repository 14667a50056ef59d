/*
 * Routes integer event ids to subscribed SailorEventListener objects and delivers events on the
 * main thread. Subscriptions live in a map from id to list, guarded by the center's own lock, and
 * each delivery is an EventPublisher run either inline or through a Handler on the main looper.
 * sendEvent delivers synchronously through onSailorEventReceived and runs at once when already on
 * the main thread. postEvent always queues with a 120 ms delay and calls
 * onSailorAsyncEventReceived instead. For each listener, EventFilter and isEnable decide whether
 * it receives the event.
 */
package com.baidu.browser.sailor.platform.eventcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.browser.core.INoProGuard;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.webkit.BdWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BdSailorEventCenter implements INoProGuard {
    /**
     * Keyed by event id; a list is created on the first subscription and kept, possibly empty,
     * after removals. Lists allow duplicates, so a listener added twice is called twice.
     */
    private static class EventBindings extends HashMap<Integer, List<SailorEventListener>> {
        private List<SailorEventListener> getListeners(int eventId) {
            return super.get(eventId);
        }

        private void addListener(int eventId, SailorEventListener listener) {
            List<SailorEventListener> listeners = super.get(eventId);
            if (null == listeners) {
                listeners = new ArrayList<>();
                listeners.add(listener);
                super.put(eventId, listeners);
            } else {
                listeners.add(listener);
            }
        }

        private void removeListener(int eventId, SailorEventListener listener) {
            List<SailorEventListener> listeners = super.get(eventId);
            if (null != listeners && listeners.size() > 0) {
                // Removes only the first matching occurrence; an unknown id or listener is a
                // no-op.
                listeners.remove(listener);
            }
        }
    }

    enum DeliveryMode{
        SYNC, ASYNC
    }

    private EventBindings mEventBindings;
    private Handler mHandler;

    /**
     * Delay in milliseconds that postEvent applies to every queued event.
     */
    public static final long DEFAULT_ASYNC_MSG_DELAYED_TIME = 120L;

    /**
     * Subscription and dispatch compare ids only as map keys, so any int works, not just these
     * constants.
     */
    public static final int EVENT_FEATURE_ON_ENABLE = 100;
    public static final int EVENT_FEATURE_ON_DISABLE = 101;
    public static final int EVENT_FEATURE_ON_PRELOAD_SWITCH = 200;
    public static final int EVENT_WEBPAGE_ON_CREATED = 1;
    public static final int EVENT_WEBPAGE_ON_CLICK = 2;
    public static final int EVENT_WEBPAGE_ON_OVERRIDE_URL_LOADING = 3;
    public static final int EVENT_WEBPAGE_ON_LOAD_URL = 4;
    public static final int EVENT_WEBPAGE_ON_PAGE_STARTED = 5;
    public static final int EVENT_WEBPAGE_ON_RECEIVED_ERROR = 6;
    public static final int EVENT_WEBPAGE_ON_GET_ERROR_CONTENT = 7;
    public static final int EVENT_WEBPAGE_ON_UPDATE_VISITED_HISTORY = 8;
    public static final int EVENT_WEBPAGE_ON_PROGRESS_CHANGED = 9;
    public static final int EVENT_WEBPAGE_ON_PAGE_FINISHED = 10;
    public static final int EVENT_WEBPAGE_ON_PAGE_GO_FORWARD = 11;
    public static final int EVENT_WEBPAGE_ON_PAGE_GO_BACK = 12;
    public static final int EVENT_WEBPAGE_ON_RELOAD = 14;
    public static final int EVENT_WEBPAGE_ON_DESTROY = 15;
    public static final int EVENT_WEBPAGE_ON_DETACHED_FROM_FORGROUND = 16;
    public static final int EVENT_WEBPAGE_ON_ATTACHED_TO_FORGROUND = 17;
    public static final int EVENT_WEBPAGE_ON_RECEIVED_TITLE = 18;
    public static final int EVENT_WEBPAGE_ON_FIRST_LAYOUT = 19;
    public static final int EVENT_WEBPAGE_ON_FIRST_PAINT = 20;
    public static final int EVENT_WEBPAGE_ON_FIRST_SCREEN_PAINT = 21;
    public static final int EVENT_WEBPAGE_ON_WEBVIEW_BACK_FORWARD = 22;
    public static final int EVENT_WEBPAGE_ON_NEW_PRELOAD_PAGE = 23;
    public static final int EVENT_WEBPAGE_ON_TEXT_SEARCH = 300;

    public static final int EVENT_FRAME_NET_CHANGED = 400;
    public static final int EVENT_FRAME_NIGHT_MODE_CHANGED = 401;
    public static final int EVENT_FRAME_WINDOW_CHANGE = 402;

    public BdSailorEventCenter(){
        // Bound to the main looper, so every posted event, from any thread, is delivered on the
        // main thread.
        mHandler = new CenterHandler(this, Looper.getMainLooper());
        mEventBindings = new EventBindings();
    }

    /**
     * Does nothing; the center is usable straight after construction.
     */
    public void init(Context context) {
    }

    /**
     * Locks on this center. Dispatch copies the list under the same lock before iterating, so a
     * subscription made during a dispatch takes effect from the next event.
     */
    public void subscribeEvent(int key, SailorEventListener listener) {
        synchronized (this) {
            mEventBindings.addListener(key, listener);
        }
    }

    public void cancelSubscribeEvent(int key, SailorEventListener listener) {
        synchronized (this) {
            mEventBindings.removeListener(key, listener);
        }
    }

    /**
     * Example: called on the main thread, listeners run before sendEvent returns; called from a
     * worker thread, they run later on the main thread and sendEvent returns at once, so a result
     * read right after may still be null.
     */
    public void sendEvent(int eventId, BdSailorEventArgs<?> args) {
        EventPublisher publisher = new EventPublisher(eventId, args);
        if(Looper.getMainLooper() == Looper.myLooper())
        {
            publisher.run();
        }
        else
        {
            mHandler.post(publisher);
        }
    }

    /**
     * Queued even when called on the main thread, so the caller always returns before any listener
     * runs.
     */
    public void postEvent(int eventId, final BdSailorEventArgs<?> args) {
        EventPublisher publisher =
                new EventPublisher(eventId, args, DeliveryMode.ASYNC);
        mHandler.postDelayed(publisher, DEFAULT_ASYNC_MSG_DELAYED_TIME);
    }

    private class EventPublisher implements Runnable {
        private int eventId;
        private BdSailorEventArgs<?> args;
        /**
         * Chooses which listener callback run invokes.
         */
        private DeliveryMode mode;

        // Default mode is sync.
        public EventPublisher(int eventId, BdSailorEventArgs<?> args) {
            this.eventId = eventId;
            this.args = args;
            this.mode = DeliveryMode.SYNC;
        }

        public EventPublisher(int eventId, BdSailorEventArgs<?> args, DeliveryMode deleverymode) {
            this.eventId = eventId;
            this.args = args;
            this.mode = deleverymode;
        }

        @Override
        public void run() {
            try {
                BdLog.d("An event is publishing:" + eventId);
                // A copy of the list is iterated, so listeners added or removed while an event runs
                // take effect from the next event.
                List<SailorEventListener> listeners;
                // Same lock as subscribeEvent and cancelSubscribeEvent, so the map and list are
                // not read while being changed.
                synchronized (BdSailorEventCenter.this) {
                    listeners = mEventBindings.getListeners(eventId);
                    listeners = null == listeners ? null : new ArrayList<>(listeners);
                }
                if (null == listeners) {
                    // An id that was never subscribed has no list, so there is nothing to deliver.
                    return;
                }
                for (SailorEventListener lx : listeners) {
                    try {
                        EventIntent intent = lx.getEventIntent();
                        // A listener without an intent skips the filter entirely; the filter is
                        // evaluated before isEnable is checked.
                        boolean shouldDispathch = null == intent
                                ? true
                                : EventFilter.shouldDispatch(eventId, args, lx, intent);
                        if(lx.isEnable() && shouldDispathch){
                            if(this.mode == DeliveryMode.SYNC){
                                lx.onSailorEventReceived(eventId, args);
                            } else if (this.mode == DeliveryMode.ASYNC){
                                BdWebView webview = args.getWebView();
                                // Returning here ends delivery of this event to this and all later
                                // listeners in the copy, not just this one.
                                if(null != webview && webview.isDestroyed()){
                                    BdLog.e(webview + " has been destoryed, do not post event" +
                                            " agian.");
                                    return;
                                }
                                lx.onSailorAsyncEventReceived(eventId, args);
                            } else {
                                Log.e(BdSailorEventCenter.class.getSimpleName(), "not support " +
                                        "event type. " + this.mode.name());
                            }
                        }
                    } catch (Exception e) {
                        // A failing listener is logged and the loop moves on to the next one.
                        BdLog.printStackTrace(e);
                    }
                }
            } catch (Exception e) {
                // Catches failures outside the per-listener try, such as the lookup and copy.
                e.printStackTrace();
            }
        }
    }
}
