/*
 * Singleton event bus that finds public one-argument methods named onEvent on a subscriber by
 * reflection and files them by parameter class. register and unregister add or drop a subscriber's
 * entries. post looks up the exact class of the event and queues a fresh copy of each matching
 * subscription on the main-thread or background poster, while send invokes them directly on the
 * calling thread. Both posters are created once, in init, and live as long as the bus.
 */
package com.baidu.browser.core.event;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.browser.core.BdApplicationWrapper;
import com.baidu.browser.core.util.BdLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BdEventBus {

    public static final String LOG_TAG = BdEventBus.class.getSimpleName();
    private static final String EVENT_METHOD_NAME = "onEvent";
    /**
     * These equal the JVM access-flag bits for synthetic and bridge methods; together with STATIC
     * and ABSTRACT they form the set of modifiers that rule a method out.
     */
    private static final int SYNTHETIC = 0x00001000;
    private static final int BRIDGE = 0x00000040;
    private static final int MODIFIERS_IGNORE = Modifier.STATIC | Modifier.ABSTRACT | BRIDGE
            | SYNTHETIC;
    public static final int THREAD_MAIN = 1;
    public static final int THREAD_BACKGROUND = 2;
    private Context mContext = BdApplicationWrapper.getInstance();
    private Map<Class<?>, CopyOnWriteArrayList<BdSubscription>> mSubscribers;
    private BdEventBackgroundPoster mBackgroundPoster;
    private BdEventMainThreadPoster mMainthreadPoster;
    private static volatile BdEventBus sInstance = null;

    private BdEventBus() {
        init();
    }

    // 反射得到订阅者
    private List<BdSubscription> findSubscription(Object subscriber) {
        List<BdSubscription> subscriptionList = new ArrayList<BdSubscription>();
        Class<?> subscriberClazz = subscriber.getClass();
        if (null != subscriberClazz) {
            // getDeclaredMethods sees only methods declared on the runtime class itself, so
            // onEvent methods inherited from a superclass are not found.
            for (Method method : subscriberClazz.getDeclaredMethods()) {
                String methodName = method.getName();
                if (!TextUtils.isEmpty(methodName) && methodName.equals(EVENT_METHOD_NAME)) {
                    int modifiers = method.getModifiers(); // 判断存在修饰符public
                    if ((modifiers & Modifier.PUBLIC) != 0 && (modifiers & MODIFIERS_IGNORE) == 0) {
                        Class<?>[] parameterTypes = method.getParameterTypes();
                        // The single parameter's declared class becomes the event key; a method
                        // taking Object only receives events whose runtime class is exactly
                        // Object.
                        if (parameterTypes != null && parameterTypes.length == 1) {
                            Class<?> eventType = parameterTypes[0];
                            BdSubscription subscription = new BdSubscription(subscriber,
                                    method, eventType);
                            subscriptionList.add(subscription);
                        }
                    }
                }
            }
        }
        return subscriptionList;
    }

    public static BdEventBus getsInstance() {
        // Double-checked locking; the volatile field makes the fully built bus visible to threads
        // that skip the lock.
        if (null == sInstance) {
            synchronized (BdEventBus.class) {
                if (null == sInstance) {
                    sInstance = new BdEventBus();
                }
            }
        }

        return sInstance;
    }

    private void init() {
        mSubscribers = new HashMap<Class<?>, CopyOnWriteArrayList<BdSubscription>>();
        mBackgroundPoster = new BdEventBackgroundPoster(LOG_TAG);
        // The background poster is started here, so its handler exists before the first post.
        mBackgroundPoster.start();
        mMainthreadPoster = new BdEventMainThreadPoster();
    }

    private void postEvent(BdSubscription subscription, int thread) {
        // THREAD_BACKGROUND delivers on the background poster's thread; every other value on the
        // main thread.
        switch (thread) {
            case THREAD_MAIN:
                mMainthreadPoster.postMessage(subscription);
                break;
            case THREAD_BACKGROUND:
                mBackgroundPoster.postMessage(subscription);
                break;
            default:
                mMainthreadPoster.postMessage(subscription);
                break;
        }
    }

    // 销毁时输出仍未注销的订阅者
    public void checkWhenDestroy() {
        // Lists stay in the map after unregister empties them, so this loop walks every event
        // class ever registered and logs each subscription still left, once per event class it
        // handles.
        if (!mSubscribers.isEmpty()) {
            for (CopyOnWriteArrayList<BdSubscription> list : mSubscribers.values()) {
                for (BdSubscription subscription : list) {
                    BdLog.e(LOG_TAG, subscription.getSubscriberName());
                }

            }
        }
    }

    public void post(Object event, int thread) {
        Class<?> eventClass = event.getClass();
        // Lookup uses the event's exact runtime class, so an event of a subclass does not reach
        // subscribers whose parameter is its superclass.
        if (mSubscribers.containsKey(eventClass)) {
            CopyOnWriteArrayList<BdSubscription> list = mSubscribers.get(eventClass);
            if (null != list) {
                for (BdSubscription subscription : list) {
                    // Each queued message gets its own copy carrying this event, so later posts
                    // cannot overwrite the event a pending delivery will use.
                    BdSubscription postSub = subscription.clone();
                    postSub.mEvent = event;
                    postEvent(postSub, thread);
                }
            }
        } else {
            BdLog.d(BdEventBus.LOG_TAG, "no subscriber registered for "
                    + event.getClass().getSimpleName());
        }
    }

    public void register(Object subscriber) {
        List<BdSubscription> subscriptionList = findSubscription(subscriber);
        for (BdSubscription subscription : subscriptionList) {
            if (mSubscribers.containsKey(subscription.mEventClass)) {
                // contains uses BdSubscription.equals, which compares only the subscriber object,
                // so a second registration of the same object for this event class is skipped and
                // logged.
                if (!mSubscribers.get(subscription.mEventClass).contains(subscription)) {
                    mSubscribers.get(subscription.mEventClass).add(subscription);
                } else {
                    BdLog.d(BdEventBus.LOG_TAG, "this class had been registered!");
                }
            } else {
                CopyOnWriteArrayList<BdSubscription> newList =
                        new CopyOnWriteArrayList<BdSubscription>();
                newList.add(subscription);
                mSubscribers.put(subscription.mEventClass, newList);
            }
        }
    }

    // 同步发送事件（在当前线程中回调）
    public void send(Object event) {
        Class<?> eventClass = event.getClass();
        if (mSubscribers.containsKey(eventClass)) {
            CopyOnWriteArrayList<BdSubscription> list = mSubscribers.get(eventClass);
            if (null != list) {
                for (BdSubscription subscription : list) {
                    // Unlike post, this writes the event onto the registered subscription itself
                    // and invokes it at once on the caller's thread; the event stays stored there
                    // afterwards.
                    subscription.mEvent = event;
                    subscription.invoke();
                }
            }
        } else {
            BdLog.d(BdEventBus.LOG_TAG, "no subscriber registered for "
                    + event.getClass().getSimpleName());
        }

    }

    public void unregister(Object subscriber) {
        // Subscriptions are found again by reflection and removed by subscriber identity; the
        // list, now possibly empty, stays in the map.
        List<BdSubscription> listFromSubscriber = findSubscription(subscriber);
        for (BdSubscription subscription : listFromSubscriber) {
            if (mSubscribers.containsKey(subscription.mEventClass)) {
                mSubscribers.get(subscription.mEventClass).remove(subscription);
            }
        }
    }
}
