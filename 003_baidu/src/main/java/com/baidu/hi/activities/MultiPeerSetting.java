/*
 * Shows a list of multi-peer status entries backed by a MultiPeerAdapter. When the weakly
 * referenced handler receives message 262146, the adapter refreshes its data and redraws the list.
 * initParam needs the list view that initView finds, because it attaches the adapter to it. A
 * right fling closes the page.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.ListView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.MultiPeerAdapter;
import com.baidu.hi.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 多端在线状态设置页面
 */
public class MultiPeerSetting extends BaseActivity {

    /**
     * 调试打印使用的Tag
     */
    private static final String TAG = "MultiPeerSetting";

    private ListView multipeerSettingList;
    private MultiPeerAdapter multipeerAdapter;

    /**
     * Returned from initHandler. It holds the activity only through a weak reference, so messages
     * that arrive after the page is collected are dropped.
     */
    private final Handler handler = new MultiPeerMessageHandler(this);

    @Override
    protected Handler initHandler() {
        return handler;
    }

    private static class MultiPeerMessageHandler extends Handler {
        private final WeakReference<MultiPeerSetting> settingRef;

        MultiPeerMessageHandler(MultiPeerSetting setting) {
            this.settingRef = new WeakReference<MultiPeerSetting>(setting);
        }

        @Override
        public void handleMessage(Message msg) {
            final MultiPeerSetting setting = settingRef.get();
            if (setting == null) {
                return;
            }
            setting.handleMessage(msg);
        }
    }

    /**
     * Reloads the adapter's data first and then notifies the list, so the redraw shows the
     * refreshed entries.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 262146: // 多端状态更新
                LogUtil.d(TAG, "MultiPeer::" + TAG + " UIEVENT MULTI_PEER_UPTE");
                // Guards against an update message that arrives before initParam has created the
                // adapter.
                if (multipeerAdapter != null) {
                    multipeerAdapter.refresh();
                    multipeerAdapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void initParam(Context context) {
        // Created after initView, so the list it is attached to already exists.
        multipeerAdapter = new MultiPeerAdapter(this);
        multipeerSettingList.setAdapter(multipeerAdapter);
    }

    @Override
    protected void initView(Context context) {
        multipeerSettingList = (ListView) findViewById(R.id.multipeer_setting_list);
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_multipeer;
    }

    @Override
    protected void checkFling(int direction) {
        // A right fling closes the page; any other direction is ignored.
        switch (direction) {
            case GESTURE_FLING_RIGHT:
                finish();
                break;
            default:
                // nothing do
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hands every touch straight to the base class's touch processing without extra handling.
        return dispatchTouchProcess(ev);
    }
}
