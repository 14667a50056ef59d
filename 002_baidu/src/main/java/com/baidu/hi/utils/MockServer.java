/*
 * Runs in-process mock voice-call handlers fed by broadcasts. The singleton collects ActionHolder
 * entries from the mock providers when it is built. startWork registers a receiver for all their
 * actions on the given context, and the receiver passes each matching broadcast to the holder's
 * listener. stopWork unregisters through the context saved by startWork, so startWork must run
 * first.
 */
package com.baidu.hi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.hi.voice.mock.IncomingCallMock;
import com.baidu.hi.voice.mock.JoinAnswerMock;
import com.baidu.hi.voice.mock.MockCreateResponder;
import com.baidu.hi.voice.mock.MockLeaveResponder;
import com.baidu.hi.voice.mock.RejectMock;
import com.baidu.hi.voice.utils.VoiceConfig;

import java.util.ArrayList;
import java.util.List;

public class MockServer {
    /**
     * volatile is what the double-checked locking in getInstance relies on, so another thread
     * never sees a partly built instance.
     */
    private static volatile MockServer instance;

    final List<ActionHolder> mockHandlers;
    private MockActionReceiver receiver;
    private Context mContext;
    /**
     * Static counter starting at 1; nextRequestId returns the current value, then increments it,
     * giving 1, 2, 3 on successive calls.
     */
    private static int requestCounter = 1;

    private MockServer() {
        List<ActionProvider> providers = new ArrayList<>();
        // Providers are added only if the voip override is on when the singleton is created;
        // otherwise mockHandlers stays empty and the filter matches no action.
        if (VoiceConfig.isVoipOverride()) {
            providers.add(MockCreateResponder.getInstance());
            providers.add(IncomingCallMock.getInstance());
            providers.add(RejectMock.getInstance());
            providers.add(JoinAnswerMock.getInstance());
            providers.add(MockLeaveResponder.getInstance());
        }
        mockHandlers = new ArrayList<>();
        for (ActionProvider provider : providers) {
            mockHandlers.addAll(provider.getActions());
        }
        receiver = new MockActionReceiver();
    }

    public static MockServer getInstance() {
        if (instance == null) {
            synchronized (MockServer.class) {
                if (instance == null) {
                    instance = new MockServer();
                }
            }
        }
        return instance;
    }

    public static int nextRequestId() {
        return requestCounter++;
    }

    public void startWork(Context context) {
        this.mContext = context;
        final IntentFilter filter = new IntentFilter();
        for (ActionHolder holder : mockHandlers) {
            filter.addAction(holder.getAction());
        }
        // Registers the receiver; if stopWork has cleared it, a new one is built first.
        if (receiver == null) {
            receiver = new MockActionReceiver();
        }
        this.mContext.registerReceiver(receiver, filter);
    }

    public void stopWork() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    final class MockActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("MockServer", "action: " + action);
            // Every holder whose action matches is notified, not just the first, so two providers
            // registering the same action both fire.
            for (ActionHolder holder : mockHandlers) {
                if (holder.getAction().equals(action)) {
                    holder.getListener().onActionChanged(holder);
                }
            }
        }

    }
}
