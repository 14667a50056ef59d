/*
 * Binds a subscriber object to its reflected onEvent method and the event class that method
 * accepts, plus the event to deliver next.
 */
package com.baidu.browser.core.event;

import java.lang.reflect.Method;

final class BdSubscription {
    public final Object mSubscriber;
    public final Method mMethod;
    public final Class<?> mEventClass;
    public Object mEvent;

    BdSubscription(Object subscriber, Method method, Class<?> eventClass) {
        mSubscriber = subscriber;
        mMethod = method;
        mEventClass = eventClass;
    }

    @Override
    public BdSubscription clone() {
        // The copy starts with no event, and invoke does nothing until mEvent is set.
        return new BdSubscription(mSubscriber, mMethod, mEventClass);
    }

    @Override
    public boolean equals(Object other) {
        boolean isEqualled = false;
        if (other instanceof BdSubscription) {
            BdSubscription anotherSub = (BdSubscription) other;
            // Equality is subscriber identity only, ignoring method and event class.
            if (this.mSubscriber == anotherSub.mSubscriber) {
                isEqualled = true;
            }
        }
        return isEqualled;
    }

    public String getSubscriberName() {
        return this.mSubscriber.getClass().getSimpleName();
    }

    public void invoke() {
        try {
            // Invocation errors, including one thrown by the subscriber method, are caught here
            // and printed.
            if (null != mEvent) {
                this.mMethod.invoke(this.mSubscriber, mEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
