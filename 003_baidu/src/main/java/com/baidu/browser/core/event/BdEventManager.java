/*
 * Singleton that broadcasts integer states to registered observers on the main thread. Observers
 * are grouped in one node per state id. broadcastState only queues a message; the main-looper
 * handler later finds the matching node and calls each observer with the state id and an optional
 * Bundle. Registration and removal are guarded by a lock on the node list.
 */
package com.baidu.browser.core.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 事件机制工具.
 */
public final class BdEventManager {

    // 单例对象
    private static final BdEventManager INSTANCE = new BdEventManager();

    private List<BdStateNode> mStateList;

    // 事件处理handler
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the state id and msg.obj the Bundle, which is null when the
            // one-argument broadcastState was used.
            broadcastStateViaHandler(msg.what, (Bundle) msg.obj);
        }
    };

    private BdEventManager() {
        mStateList = new ArrayList<BdStateNode>();
    }

    private void broadcastStateViaHandler(int stateId, Bundle args) {
        try {
            // 查找对应的事件node
            boolean hasMatchState = false;
            List<IEventObserver> observerList = new ArrayList<IEventObserver>();
            for (BdStateNode mStateNode : mStateList) {
                if (mStateNode.getStateId() == stateId) {
                    hasMatchState = true;
                    // Receivers are copied before the loop, so an observer that registers or
                    // unregisters during its callback does not disturb this iteration.
                    observerList.clear();
                    observerList.addAll(mStateNode.getStateRecieverList());
                    for (IEventObserver observer : observerList) {
                        if (observer != null) {
                            // 单个observer出错不影响其他observer
                            try {
                                observer.onEventRecieved(stateId, args);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // registerStateObserver keeps one node per state id, so the first match is the
                    // only one.
                    break;
                }
            }
            // A node whose observers have all unregistered is still found, so this warning fires
            // only for ids never registered.
            if (!hasMatchState) {
                Log.w("Core", "no one care about this state:" + stateId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BdEventManager getInstance() {
        return INSTANCE;
    }

    public void broadcastState(int stateId) {
        Message msg = Message.obtain();
        msg.what = stateId;
        mHandler.sendMessage(msg);
    }

    public void broadcastState(int stateId, Bundle args) {
        Message msg = Message.obtain();
        msg.what = stateId;
        msg.obj = args;
        mHandler.sendMessage(msg);
    }

    /**
     * The same observer can be added twice and is then called twice per broadcast; a new state id
     * gets a new node at the end of the list.
     */
    public void registerStateObserver(IEventObserver observer, int stateId) {
        synchronized (mStateList) {
            boolean hasState = false;
            for (BdStateNode mStateNode : mStateList) {
                if (mStateNode.getStateId() == stateId) {
                    hasState = true;
                    mStateNode.addStateReciever(observer);
                    break;
                }
            }
            if (!hasState) {
                BdStateNode node = new BdStateNode(stateId);
                node.addStateReciever(observer);
                mStateList.add(node);
            }
        }
    }

    /**
     * Removes one occurrence of the observer from the node for this id; the node itself is never
     * removed.
     */
    public void unregisterStateObserver(IEventObserver observer, int stateId) {
        synchronized (mStateList) {
            for (BdStateNode mStateNode : mStateList) {
                if (mStateNode.getStateId() == stateId) {
                    mStateNode.removeStateReciever(observer);
                }
            }
        }
    }

    /**
     * 事件节点.
     */
    private static class BdStateNode {
        private int mStateId;
        private List<IEventObserver> mStateRecieverList;

        public BdStateNode(int stateId) {
            mStateId = stateId;
            mStateRecieverList = new ArrayList<IEventObserver>();
        }

        public void addStateReciever(IEventObserver observer) {
            mStateRecieverList.add(observer);
        }

        public int getStateId() {
            return mStateId;
        }

        public List<IEventObserver> getStateRecieverList() {
            return mStateRecieverList;
        }

        public void removeStateReciever(IEventObserver observer) {
            mStateRecieverList.remove(observer);
        }
    }

}
