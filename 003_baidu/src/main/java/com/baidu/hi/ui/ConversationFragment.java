/*
 * Reads recent sessions from ConversationDao on a TaskExecutor thread and gives them to the list
 * adapter on the main thread. Loading starts the first time the tab is shown, again from
 * onInitialized once a load has happened, and whenever UIEvent delivers message 37 to the weakly
 * held handler. Tapping a row opens Chat with the session's target id and type, then notifies the
 * main page.
 */
package com.baidu.hi.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.adapter.ConversationListAdapter;
import com.baidu.hi.dao.ConversationDao;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.ChatSession;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 主页面的会话标签页：最近会话列表（好友、群、多人会话、公众号），点一行进入聊天；
 * 本设备还没有绑定时，列表上方显示绑定提示。
 */
public class ConversationFragment extends MainTabFragment implements MainActivity.ConversationCallback {
    private static final String TAG = "ConversationFragment";

    /**
     * 点击会话后通知主页面
     */
    public interface ConversationFragmentCallback {
        void onItemClick();
    }

    private ConversationFragmentCallback callback;
    private ConversationListAdapter adapter;
    private View deviceBindBar;
    /**
     * volatile because the worker thread sets it while UI-thread callers read it. It stays true
     * after the view is destroyed, so a rebuilt view reloads in onInitialized.
     */
    private volatile boolean dataLoaded;

    /**
     * Added to UIEvent in onInitialized and removed in onDestroyView: 37 (a conversation row was
     * stored) reloads the list.
     */
    private final Handler mUIHandler = new UIHandler(this);

    /**
     * Static with a weak reference, so queued messages cannot keep a destroyed fragment alive.
     */
    static class UIHandler extends Handler {
        private final WeakReference<ConversationFragment> ref;

        UIHandler(ConversationFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ConversationFragment fragment = ref.get();
            // Any other message code sent through UIEvent is ignored.
            if (fragment != null && msg.what == 37) {
                fragment.loadData();
            }
        }
    }

    public void setCallback(ConversationFragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation;
    }

    @Override
    protected void initViews(View rootView) {
        deviceBindBar = rootView.findViewById(R.id.conversation_device_bind_bar);
        ListView listView = (ListView) rootView.findViewById(R.id.conversation_list);
        adapter = new ConversationListAdapter(rootView.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatSession session = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), Chat.class);
                intent.putExtra("chatUserImid", session.getTargetId());
                intent.putExtra("chat_intent_type", session.getType());
                // startActivitySafely only logs when no activity resolves; the main page is
                // notified either way.
                startActivitySafely(intent);
                if (callback != null) {
                    callback.onItemClick();
                }
            }
        });
    }

    @Override
    public void onInitialized() {
        refreshDeviceBind();
        // Registered here and unregistered in onDestroyView, so each view lifetime holds one
        // registration.
        UIEvent.getInstance().register(mUIHandler);
        // This is false when the view is first created, so the first load comes from
        // onUiStatusChanged instead.
        if (dataLoaded) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UIEvent.getInstance().unregister(mUIHandler);
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * 在后台读最近会话，读完在主线程显示
     */
    public void loadData() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<ChatSession> sessions = ConversationDao.getInstance().querySessions(0, true, true);
                ConversationListAdapter.clearRecords(sessions);
                // Set before the result is posted, so a visibility change arriving in the meantime
                // does not start a second load.
                dataLoaded = true;
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // adapter is null until initViews runs; a result that arrives earlier is
                        // dropped, yet dataLoaded stays true.
                        if (adapter != null) {
                            adapter.setItems(sessions);
                        }
                        LogUtil.d(TAG, "loadData: " + sessions.size());
                    }
                });
            }
        });
    }

    /**
     * 本设备等待绑定时显示提示条
     */
    public void refreshDeviceBind() {
        // The bar is null before initViews, so calls made earlier do nothing.
        if (deviceBindBar != null) {
            deviceBindBar.setVisibility(EappManager.getInstance().checkDeviceBind(false) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 企业认证变了：重新判断绑定提示
     */
    public void refreshAuthState() {
        refreshDeviceBind();
    }

    @Override
    public void onUiStatusChanged(boolean showing) {
        // Only the first showing triggers a load; later reloads come from message 37 or a rebuilt
        // view.
        if (showing && !dataLoaded) {
            loadData();
        }
    }
}
