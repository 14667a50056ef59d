/*
 * Lists the user's groups with their message-receiving schemes and lets the user change a group's
 * scheme from a list dialog. Groups are fetched through DataLoader as a DataLoadCallback: loadData
 * fills groupList and loadFinish hands it to the adapter. A tap on a scheme icon reaches
 * showSchemeDialog through schemeListener, and a changed choice goes to SettingLogic. When UIEvent
 * later delivers message 4113 to the registered handler, the list is loaded again. Subclasses can
 * replace the adapter, handler and first load through the protected hooks.
 */
package com.baidu.hi.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.adapter.GroupSettingBaseAdapter;
import com.baidu.hi.adapter.SchemeOptionAdapter;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.entity.Group;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.UIEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 群消息接收方式设置: the groups joined, each with its message scheme; a tap on a group's scheme
 * opens the list of schemes. TopicSettingFragment does the same for topics.
 */
public class GroupSettingFragment extends Fragment implements DataLoadCallback {

    /**
     * Request type passed to DataLoader and checked in loadData and loadFinish, so callbacks for
     * any other type are ignored.
     */
    private static final int LOAD_GROUPS = 4097;

    /**
     * Shared instance handed out by getInstance; it is never cleared here, so it lives as long as
     * the class is loaded.
     */
    private static GroupSettingFragment instance;

    ListView groupListView;
    GroupSettingBaseAdapter adapter;
    private List<Group> groupList;
    private Dialog schemeDialog;
    /**
     * Holds this fragment only weakly, so messages still queued after the fragment is gone are
     * dropped rather than keeping it alive.
     */
    private final Handler handler = new GroupSettingHandler(this);

    /** A scheme icon tapped in the list opens the scheme choice for that group (or topic). */
    final GroupSetting.OnGroupEventListener schemeListener = new GroupSetting.OnGroupEventListener() {
        @Override
        public void onGroupEvent(long groupId, int eventId) {
            showSchemeDialog(groupId);
        }
    };

    /**
     * Creates the instance on the first call under the class lock and returns the same object on
     * every later call.
     */
    public static GroupSettingFragment getInstance() {
        if (null == instance) {
            synchronized (GroupSettingFragment.class) {
                if (null == instance) {
                    instance = new GroupSettingFragment();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy so scheme events reach only a live
        // fragment; an overriding getHandler must return the same handler both times.
        UIEvent.getInstance().addHandler(getHandler());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        groupListView = new ListView(getActivity());
        // Runs after groupListView is assigned, because the default adapter is given the list
        // view.
        adapter = createAdapter(getActivity());
        groupListView.setAdapter(adapter);
        return groupListView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, because loadFinish drops the result while
        // adapter is still null.
        initListener(getActivity());
    }

    @Override
    public void onDestroy() {
        UIEvent.getInstance().removeHandler(getHandler());
        super.onDestroy();
    }

    /**
     * The default adapter starts with an empty list, which the first loadFinish fills.
     */
    protected GroupSettingBaseAdapter createAdapter(Context context) {
        return new GroupSettingBaseAdapter.GroupSettingAdapter(context, groupListView, new ArrayList<Group>(), schemeListener);
    }

    protected Handler getHandler() {
        return handler;
    }

    /**
     * A scheme set on the server (4113) reloads the groups.
     */
    void handleMessage(Message msg) {
        // Only message 4113 is handled, and only once an adapter exists; every other UIEvent
        // message is ignored.
        if (msg.what == 4113 && adapter != null) {
            DataLoader.getInstance().load(getActivity(), LOAD_GROUPS, this);
        }
    }

    /**
     * Subclasses can replace the first load; the default starts the LOAD_GROUPS load.
     */
    protected void initListener(Context context) {
        DataLoader.getInstance().load(getActivity(), LOAD_GROUPS, this);
    }

    /**
     * Offers the schemes for the group; the one chosen is sent to the server when it differs from
     * the group's. Scheme values map to rows as in TopicSettingFragment: 1 -> 0, 2 and 4 -> 1,
     * 5 -> 2, 3 -> 3.
     */
    protected void showSchemeDialog(long gid) {
        final Group group = GroupManager.getInstance().getGroup(gid);
        // Any dialog still open from an earlier tap is closed first, so only one is ever shown.
        if (schemeDialog != null) {
            schemeDialog.dismiss();
        }
        // A group that GroupManager does not know, or one with gid 0, gets no dialog.
        if (group == null || group.gid == 0) {
            return;
        }
        // Any value other than 2 to 5, for example 0, also preselects row 0.
        int defaultScheme;
        switch (group.scheme) {
            case 2:
            case 4:
                defaultScheme = 1;
                break;
            case 3:
                defaultScheme = 3;
                break;
            case 5:
                defaultScheme = 2;
                break;
            default:
                defaultScheme = 0;
                break;
        }
        schemeDialog = DialogManager.getInstance().showListDialog(getActivity(), getString(R.string.msg_scheme_setting_title_general),
                new SchemeOptionAdapter(getActivity(), R.array.group_scheme_strs, defaultScheme),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Row 1 always sends 4, never 2. A group on scheme 2 that picks the
                        // preselected row 1 therefore still sends a request, because 2 differs
                        // from 4.
                        int newScheme = 1;
                        switch (position) {
                            case 1:
                                newScheme = 4;
                                break;
                            case 2:
                                newScheme = 5;
                                break;
                            case 3:
                                newScheme = 3;
                                break;
                            default:
                                break;
                        }
                        // Picking the row whose scheme equals the group's current one sends
                        // nothing.
                        if (group.scheme != newScheme) {
                            SettingLogic.getInstance().sendGroupScheme(group.gid, newScheme);
                        }
                        // The dialog closes after every pick, whether or not a request was sent.
                        if (schemeDialog.isShowing()) {
                            schemeDialog.dismiss();
                        }
                    }
                }, null);
    }

    @Override
    public void loadData(int type) {
        if (type == LOAD_GROUPS) {
            // loadFinish checks groupList for null, so a null result leaves the shown list as it
            // was.
            groupList = GroupManager.getInstance().queryUnvalidatedGroups();
        }
    }

    @Override
    public void loadFinish(int type) {
        if (type == LOAD_GROUPS && groupList != null && adapter != null) {
            // The list is replaced only for LOAD_GROUPS, and only when there is a result and an
            // adapter.
            adapter.replaceItems(groupList);
        }
    }

    private static class GroupSettingHandler extends Handler {

        private final WeakReference<GroupSettingFragment> fragmentRef;

        GroupSettingHandler(GroupSettingFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is dropped.
            GroupSettingFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }
}
