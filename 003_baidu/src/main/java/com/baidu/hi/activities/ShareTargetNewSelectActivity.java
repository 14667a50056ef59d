/*
 * Shows a single list of share targets and reports the one the user taps back to the select
 * activity. The list is either forward apps or VIP contacts, depending on the intent extras.
 * initParam reads the "parameters" parcelable and "forward_to_app_from", finds the SelectActivity
 * through getSecondActivity, and picks the adapter. A positive app source gives
 * ForwardAppsAdapter; otherwise the selected uid list gives VipSelectAdapter. A row tap goes
 * through select, which builds a one-entry map from source code to id and, for function type 1,
 * hands it with this activity to SelectActivity.onSelectFinish. initListener and initParam both
 * dereference naviBar and listView, so they rely on initView having run first.
 */
package com.baidu.hi.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.VipSelectAdapter;
import com.baidu.hi.adapter.ForwardAppsAdapter;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.NaviBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享新方案选择联系人界面
 */
public class ShareTargetNewSelectActivity extends BaseActivity {

    /** 日志打印 TAG */
    private static final String TAG = "ShareTargetNewSelectActivity";
    /** 导航条 */
    private NaviBar naviBar;
    /** 联系人列表 */
    private ListView listView;
    /** 转发应用的来源 */
    private int forwardAppFrom;
    /** 存放选中 */
    private final Map<Integer, List<Long>> selectedIds = new HashMap<>();
    /** selectAcitivty */
    private SelectActivity selectActivity;
    /** 列表 */
    BaseAdapter adapter;
    /** 全部vip */
    private List<Long> vipIds;
    /** 全部vipName */
    private Map<Long, String> vipPersonName;
    /** 参数 */
    private SelectParameters mSelectParameters;

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_target_new_target;
    }

    @Override
    protected void initView(Context mContext) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        listView = (ListView) findViewById(R.id.new_target_ls);
    }

    @Override
    protected void initListener(Context mContext) {

        // The forward button only closes this screen; no selection, not even a null one, is
        // reported to the select activity.
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null items are ignored. App rows report their agent id with source 10, and every
                // other row is cast to Long and reported with source 1, so VipSelectAdapter items
                // must be Long ids.
                if (adapter != null && adapter.getItem(position) != null) {
                    if (adapter instanceof ForwardAppsAdapter) {
                        select(((EappEntity)adapter.getItem(position)).getAgentId(), 10);
                    } else {
                        select((Long)adapter.getItem(position), 1);
                    }
                }
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        Bundle bundle = getIntent().getExtras();
        // Both extras are read only when the parcelable is present; otherwise mSelectParameters
        // stays null and forwardAppFrom stays 0, which rules out the app list.
        if (bundle != null && bundle.getParcelable("parameters") != null) {
            mSelectParameters = bundle.getParcelable("parameters");
            forwardAppFrom = bundle.getInt("forward_to_app_from", 0);
        }
        // The cast assumes the second activity is a SelectActivity; any other type would throw
        // ClassCastException here.
        BaseBridgeActivity act = getSecondActivity();
        if (act != null) {
            selectActivity = (SelectActivity) act;
        }

        if (mSelectParameters != null) {
            // This title is replaced below by the apps title whenever forwardAppFrom is positive.
            naviBar.setTitle(mSelectParameters.getTitle());
            vipIds = mSelectParameters.getSelectedUids();
            vipPersonName = mSelectParameters.getVipPersonName();
        }

        // The app list wins over the VIP list. If neither applies, adapter stays null, the list
        // shows nothing, and the click listener's null check ignores taps.
        if (forwardAppFrom > 0) {
            naviBar.setTitle(getString(R.string.send_to_app_apps));
            adapter = new ForwardAppsAdapter(context, forwardAppFrom);
            // The "multi_select_id_key" extra only triggers a notice dialog; the app list is still
            // shown and usable.
            if (bundle != null && bundle.get("multi_select_id_key") != null) {
                DialogManager.getInstance().showPromptDialog(null, getString(R.string.share_multi_to_app),
                        getString(R.string.msg_delete_i_know), null, false);
            }
        } else if (vipIds != null) {
            adapter = new VipSelectAdapter(context, vipIds, vipPersonName);
        }
        listView.setAdapter(adapter);
    }

    /**
     * 选择
     *
     * @param imid imid
     */
    void select(long imid, int icenterInfoSource) {
        LogUtil.d(TAG, "imid->" + imid);
        LogUtil.i(TAG, "ShareTargetNewSelectActivity::select imid->" + imid + "type->" + icenterInfoSource);
        // Because the map is cleared first, the lookup below always finds nothing, so each call
        // leaves exactly one entry. For example, select(42, 10) yields {10: [42]}.
        selectedIds.clear();
        List<Long> ids = selectedIds.get(icenterInfoSource);
        if (ids == null) {
            ids = new ArrayList<Long>();
        }
        ids.add(imid);
        selectedIds.put(icenterInfoSource, ids);
        // Only function type 1 reports the choice; for other types the map is filled and nothing
        // more happens. mSelectParameters must be non-null here.
        if (mSelectParameters.getFunctionType() == 1
                && selectActivity != null) {
            // If the select activity has lost its callback, it is restored through
            // SelectCallbackManager before onSelectFinish is called.
            if (selectActivity.getSelectCallback() == null) {
                SelectCallbackManager.getInstance().restoreSelectCallback(selectActivity);
            }
            selectActivity.onSelectFinish(
                    new Activity[] {
                            ShareTargetNewSelectActivity.this
                    }, selectedIds);
        }
    }
}
