// Stand-in for the wallet SDK's event bus (com.baidu.apollon.eventbus.EventBus): subscribers
// register for an event name and get each event posted under it in their onModuleEvent(Event);
// a sticky registration also gets the last event posted before it.
package com.baidu.apollon.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Map<String, Event> stickyEvents = new HashMap<>();

    public enum ThreadMode {
        PostThread, MainThread
    }

    public class Event {
        public final String mEventKey;
        public final Object mEventObj;

        public Event(String eventKey, Object eventObj) {
            this.mEventKey = eventKey;
            this.mEventObj = eventObj;
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final String eventKey;
        final ThreadMode mode;

        Subscription(Object subscriber, String eventKey, ThreadMode mode) {
            this.subscriber = subscriber;
            this.eventKey = eventKey;
            this.mode = mode;
        }
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * The priority argument is ignored in this stub: subscribers to one event name are called in
     * the order they registered, whatever priority each gave.
     */
    public void register(Object subscriber, String eventKey, int priority, ThreadMode mode) {
        synchronized (this) {
            subscriptions.add(new Subscription(subscriber, eventKey, mode));
        }
    }

    public void registerSticky(Object subscriber, String eventKey, int priority, ThreadMode mode) {
        Subscription subscription = new Subscription(subscriber, eventKey, mode);
        Event sticky;
        synchronized (this) {
            subscriptions.add(subscription);
            sticky = stickyEvents.get(eventKey);
        }
        if (sticky != null) {
            deliver(subscription, sticky);
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).subscriber == subscriber) {
                subscriptions.remove(i);
            }
        }
    }

    public synchronized void unregister(Object subscriber, String eventKey) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            Subscription s = subscriptions.get(i);
            if (s.subscriber == subscriber && s.eventKey.equals(eventKey)) {
                subscriptions.remove(i);
            }
        }
    }

    public void post(Event event) {
        List<Subscription> targets = new ArrayList<>();
        synchronized (this) {
            stickyEvents.put(event.mEventKey, event);
            for (Subscription s : subscriptions) {
                if (s.eventKey.equals(event.mEventKey)) {
                    targets.add(s);
                }
            }
        }
        for (Subscription s : targets) {
            deliver(s, event);
        }
    }

    private void deliver(final Subscription s, final Event event) {
        if (s.mode == ThreadMode.MainThread && Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    invoke(s.subscriber, event);
                }
            });
        } else {
            invoke(s.subscriber, event);
        }
    }

    private static void invoke(Object subscriber, Event event) {
        try {
            Method method = subscriber.getClass().getMethod("onModuleEvent", Event.class);
            method.invoke(subscriber, event);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no onModuleEvent(Event) in " + subscriber.getClass(), e);
        }
    }
}
