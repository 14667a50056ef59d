package com.baidu.hi.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面的应用标签页：列出企业应用，点一个打开它。
 * 编辑模式下返回键先退出编辑（通知主页面恢复底部导航），而不是离开主页面。
 */
public class EappFragment extends MainTabFragment {

    /**
     * 点击应用后通知主页面
     */
    public interface EappFragmentCallback {
        void onAllEappItemOnClick(int index);
    }

    private EappFragmentCallback listener;
    private ArrayAdapter<String> adapter;
    private final List<EappEntity> eapps = new ArrayList<>();
    private boolean editMode;

    public void setListener(EappFragmentCallback listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eapp;
    }

    @Override
    protected void initViews(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.eapp_list);
        adapter = new ArrayAdapter<>(rootView.getContext(), R.layout.conversation_list_item,
                R.id.conversation_item_name, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onAllEappItemOnClick(position);
                }
                if (!editMode && position < eapps.size()) {
                    EappLogic.getInstance().startEapp(getActivity(), eapps.get(position));
                }
            }
        });
    }

    @Override
    public void onInitialized() {
        refreshData();
    }

    public boolean isViewVisible() {
        return isFragmentActive() && getUserVisibleHint();
    }

    /**
     * 在后台重读应用列表
     */
    public void refreshData() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<EappEntity> all = EappManager2.getInstance().getAllEapps();
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showEapps(all);
                    }
                });
            }
        });
    }

    void showEapps(List<EappEntity> all) {
        eapps.clear();
        if (all != null) {
            eapps.addAll(all);
        }
        if (adapter == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (EappEntity eapp : eapps) {
            names.add(eapp.getName());
        }
        adapter.clear();
        adapter.addAll(names);
    }

    /**
     * 进入编辑模式：主页面收起底部导航
     */
    public void startEditMode() {
        editMode = true;
        UIEvent.getInstance().send(131111);
    }

    /**
     * 确认编辑：结束编辑并重读列表
     */
    public void commitEdit() {
        exitEditMode();
        refreshData();
    }

    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            UIEvent.getInstance().send(131110);
        }
    }

    /**
     * @return 返回键已被处理（退出了编辑模式）
     */
    public boolean handleBackPress() {
        if (editMode) {
            exitEditMode();
            return true;
        }
        return false;
    }
}
