/*
 * Lets the user pick share targets, either forward-to-app entries or contacts, and passes the
 * picked ids, grouped by integer type, to a select activity that finishes the flow. initView looks
 * up the views, and initParam and initListener then use them, so initView must run first.
 * initParam picks the adapter and may seed selectedIds from the intent; list taps in contact mode
 * add or remove head views in the header container, and the container's child callbacks keep
 * selectedIds and the confirm button in step with those views. An app tap finishes at once with
 * one id, contacts finish through the confirm button, and back reopens the select activity with
 * the current selection.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.MultiTargetAdapter;
import com.baidu.hi.adapter.ForwardAppsAdapter;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.entity.MultiSelectParam;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.SelectableContact;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.ContactsSelectHeaderContainer;
import com.baidu.hi.widget.ContactsSelectHeaderWapper;
import com.baidu.hi.widget.HorizontalSmoothScrollView;
import com.baidu.hi.widget.NaviBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareMultiTargetNewSelectActivity extends BaseActivity implements
        ContactsSelectHeaderContainer.OnChildChangedListener {
    private static final String TAG = "ShareMultiTargetNewSelectActivity";
    /**
     * Holds a ForwardAppsAdapter in app mode or a MultiTargetAdapter in contact mode, both set in
     * initParam; it stays null when neither mode applies, which the item-click handler checks for.
     */
    BaseAdapter adapter;

    private NaviBar naviBar;
    private ListView listView;

    /**
     * Read from the "parameters" extra; its select mode decides whether a selection is delivered
     * to selectActivity.
     */
    SelectParameters mSelectParameters;
    /**
     * The activity returned by getSecondActivity, cast to SelectActivity; it receives finished
     * selections through onSelectFinish.
     */
    SelectActivity selectActivity;

    private LinearLayout bottomLayout;
    private HorizontalSmoothScrollView contactsSelectScroll;
    /**
     * Holds one head view per selected contact; its child count drives the nine-target cap and the
     * count shown on the confirm button.
     */
    ContactsSelectHeaderContainer contactsSelectHeaderContainer;
    private Button btnContactsSelect;

    /**
     * Maps a target type to its selected ids; multiSelect and removeSelect never leave an empty
     * list under a key, and initParam may replace the whole map with one taken from the intent.
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer, List<Long>> selectedIds = new HashMap<>();

    /**
     * Uids from the parameters; when non-null and not in app mode, the contact list is built from
     * them.
     */
    private List<Long> vipIds;
    private Map<Long, String> vipPersonName;
    /**
     * Stays 0 unless the extra is set; any value above 0 switches to app mode, and 0 makes
     * back-press reopen the select activity.
     */
    private int forwardAppFrom;

    /**
     * Adds imid to its type's list, creating the list on first use, and ignores duplicates: on an
     * empty map, multiSelect(5, 1) gives {1:[5]}, and a second identical call leaves it unchanged.
     */
    private void multiSelect(final long imid, final int type) {
        LogUtil.i(TAG, "ShareMultiTargetNewSelectActivity::select imid->" + imid + "type->" + type);
        List<Long> ids = selectedIds.get(type);
        if (ids == null) {
            ids = new ArrayList<>();
        }
        if (!ids.contains(imid)) {
            ids.add(imid);
        }
        if (ids.size() != 0) {
            // The put is needed because a list created just above is not in the map yet.
            selectedIds.put(type, ids);
        } else {
            selectedIds.remove(type);
        }
    }

    /**
     * Removes imid from its type's list and drops the key once the list empties, so {1:[5,7]}
     * becomes {1:[7]} and then {} after removing 5 and 7.
     */
    private void removeSelect(final long imid, final int type) {
        LogUtil.i(TAG, "ShareMultiTargetNewSelectActivity::removeSelect imid->" + imid + "type->" + type);
        List<Long> ids = selectedIds.get(type);
        if (ids == null) {
            ids = new ArrayList<>();
        }
        // Boxing with Long.valueOf makes this call remove(Object), which matches by value, rather
        // than remove(int), which would treat imid as an index.
        ids.remove(Long.valueOf(imid));
        if (ids.size() != 0) {
            selectedIds.put(type, ids);
        } else {
            selectedIds.remove(type);
        }
    }

    /**
     * Builds a head view for the contact, sized to the chat_head dimension with a left margin,
     * loads its avatar, appends it to the header container and marks the contact selected; this
     * method does not itself touch selectedIds.
     */
    void addSelectedFriend(final SelectableContact selectableContact, final int position) {
        ContactsSelectHeaderWapper wapper = new ContactsSelectHeaderWapper(this, contactsSelectHeaderContainer, true);

        int headSize = getResources().getDimensionPixelSize(R.dimen.chat_head);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(headSize, headSize);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.px_15);
        wapper.setLayoutParams(layoutParams);

        long imId = selectableContact.getImid();
        String toUrl = selectableContact.getHeadUrl();
        ImageLoader2.getInstance().loadHead(toUrl, R.drawable.default_headicon_online,
                wapper, imId, true, TAG);
        // Callers pass the list row that was tapped, or -1 from updateVipListContainer.
        wapper.setPosition(position);
        wapper.setContainer(contactsSelectHeaderContainer);
        wapper.setShareContactsSelectSort(selectableContact);
        contactsSelectHeaderContainer.addView(wapper);
        selectableContact.setSelected(true);
    }

    /**
     * Scans the container's children in order and returns the first head view whose contact has
     * this imid, or null; every child is cast to ContactsSelectHeaderWapper, so the container must
     * hold only those views.
     */
    View getHeaderWapperByOppositeUid(final long imid){
        int childCount = contactsSelectHeaderContainer.getChildCount();
        for(int i=0; i<childCount; i++){
            View view = contactsSelectHeaderContainer.getChildAt(i);
            if(((ContactsSelectHeaderWapper)view).getShareContactsSelectSort()!=null && ((ContactsSelectHeaderWapper)view).getShareContactsSelectSort().getImid()==imid){
                return view;
            }
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_target_new_target;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(final Context context) {
        // Both the forward and the back buttons route to onBackPressed, so both carry the
        // selection back in contact mode.
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        naviBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A missing adapter or row does nothing; in app mode a tap selects the app's agent
                // id under type 10 and finishes at once, while in contact mode it toggles the row.
                if (adapter == null || adapter.getItem(position) == null) {
                    return;
                }
                if(adapter instanceof ForwardAppsAdapter){
                    select(((EappEntity)adapter.getItem(position)).getAgentId(), 10);
                }else {
                    SelectableContact selectableContact = ((MultiTargetAdapter) adapter).getItemAt(position);
                    // At most nine targets may be selected at once
                    if(contactsSelectHeaderContainer.getChildCount()>=9 && !selectableContact.isSelected()){
                        DialogManager.getInstance().showDialog(null, getString(R.string.share_multi_conf_max_members_tips), getString(R.string.button_iknow), null,false);
                        return;
                    }
                    // Deselecting clears the flag only when a matching head view is found, so the
                    // removal of that view is what undoes the selection.
                    if(selectableContact.isSelected()){
                        View shareContactWapper = getHeaderWapperByOppositeUid(selectableContact.getImid());
                        if(shareContactWapper!=null){
                            contactsSelectHeaderContainer.removeView(shareContactWapper);
                            selectableContact.setSelected(false);
                        }
                    }else{
                        addSelectedFriend(selectableContact, position);
                    }
                    ((MultiTargetAdapter)adapter).setSelectedAt(position,  selectableContact);
                }
            }
        });

        // Registers this activity for the container's add, remove and count callbacks that keep
        // selectedIds and the confirm button current.
        contactsSelectHeaderContainer.setOnChildChangedNotify(this);

        btnContactsSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button delivers the whole selectedIds map with this activity as the
                // one to finish, but only in select mode 1 and when selectActivity exists;
                // otherwise the tap has no effect.
                if(mSelectParameters.getSelectMode()==1){
                    if(selectActivity!=null) {
                        if (selectActivity.getSelectCallback() == null) {
                            // If the select activity has no callback yet, it is registered with
                            // SelectCallbackManager before onSelectFinish is called.
                            SelectCallbackManager.getInstance().setSelectCallback(selectActivity);
                        }
                        selectActivity.onSelectFinish(new Activity[]{ShareMultiTargetNewSelectActivity.this}, selectedIds);
                    }
                }
            }
        });
    }

    @Override
    protected void initParam(final Context context) {
        // For any language tag other than zh, the confirm button is widened to 105 dp, converted
        // to pixels.
        if (!PreferenceUtil.getLanguageTag().equals("zh")) {
            ViewGroup.LayoutParams params = btnContactsSelect.getLayoutParams();
            params.width = MiscUtils.dip2px(this, 105);
            btnContactsSelect.setLayoutParams(params);
        }
        Bundle bundle = getIntent().getExtras();
        // Both values are read only when the "parameters" parcelable is present; otherwise
        // mSelectParameters stays null and forwardAppFrom stays 0.
        if (bundle != null && bundle.getParcelable("parameters") != null) {
            mSelectParameters = bundle.getParcelable("parameters");
            forwardAppFrom = bundle.getInt("forward_to_app_from", 0);
        }

        BaseBridgeActivity secondActivity = getSecondActivity();
        if(secondActivity!=null){
            selectActivity = (SelectActivity) secondActivity;
        }
        if (mSelectParameters != null) {
            naviBar.setTitle(mSelectParameters.getTitle());
            vipIds = mSelectParameters.getSelectedUids();
            vipPersonName = mSelectParameters.getVipPersonName();
        }
        // App mode takes priority: the bottom bar is hidden, and a selection passed in only
        // triggers an information dialog instead of being restored.
        if(forwardAppFrom > 0){
            naviBar.setTitle(getString(R.string.send_to_app_apps));
            bottomLayout.setVisibility(View.GONE);
            adapter = new ForwardAppsAdapter(context, forwardAppFrom);
            if(bundle!=null&&bundle.get("multi_select_id_key") != null){
                DialogManager.getInstance().showDialog(null, getString(R.string.share_multi_to_app), getString(R.string.msg_delete_i_know), null,false);
            }
        }else if(vipIds!=null){
            bottomLayout.setVisibility(View.VISIBLE);
            adapter = new MultiTargetAdapter(context, vipIds, vipPersonName);
            // In contact mode, a MultiSelectParam from the extras replaces selectedIds, and
            // building its head views is deferred until the adapter calls its finish callback.
            if(bundle!=null&&bundle.get("multi_select_id_key") != null){
                MultiSelectParam param = (MultiSelectParam) bundle.get("multi_select_id_key");
                selectedIds = param != null ? param.getSelectedIds() : null;
                ((MultiTargetAdapter)adapter).setFinishCallback(new Finishable() {
                    @Override
                    public void finish() {
                        updateVipListContainer(selectedIds);
                    }
                });
            }
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void initView(final Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        listView = (ListView) findViewById(R.id.new_target_ls);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        contactsSelectScroll = (HorizontalSmoothScrollView) findViewById(R.id.contacts_select_scroll);
        contactsSelectHeaderContainer = (ContactsSelectHeaderContainer)findViewById(R.id.contacts_select_header_container);
        btnContactsSelect = (Button) findViewById(R.id.btn_contacts_select);
    }

    @Override
    public void onBackPressed() {
        // Only contact mode reopens the select activity, passing the selection under
        // "multi_select_id_key" when it is non-empty; in either mode this activity then finishes.
        if(forwardAppFrom==0) {
            Bundle args = new Bundle();
            if(!selectedIds.isEmpty()){
                args.putSerializable("multi_select_id_key", new MultiSelectParam(selectedIds));
            }
            // This callback runs when the reopened selection completes; it adds this activity to
            // the list of activities to close and forwards the data to selectActivity.
            setSelectCallback(new SelectCallback() {
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void onSelectFinish(Activity[] activities, Map<Integer, List<Long>> data) {
                    if (activities == null) {
                        activities = new Activity[0];
                    }
                    // Append this activity so it is finished together with the others
                    Activity[] newActivities = new Activity[activities.length + 1];
                    // Copies every incoming activity: with two incoming, the new array has three
                    // slots and this activity goes into index 2, and a null input becomes just
                    // [this].
                    System.arraycopy(activities, 0, newActivities, 0, newActivities.length - 1);
                    newActivities[newActivities.length - 1] = ShareMultiTargetNewSelectActivity.this;
                    if (selectActivity != null) {
                        if (selectActivity.getSelectCallback() == null) {
                            SelectCallbackManager.getInstance().setSelectCallback(selectActivity);
                        }
                        selectActivity.onSelectFinish(newActivities, data);
                    }
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {

                }
            });

            IntentUtil.startSelectActivity(this, mSelectParameters, args);
        }
        finish();
    }

    /**
     * Scrolling to the container's width brings the last-appended head into view.
     */
    @Override
    public void onChildAdded() {
        contactsSelectScroll.smoothScrollToOffset(contactsSelectHeaderContainer.getWidth(),0);
    }

    /**
     * Records the contact behind a newly added head in selectedIds, marks it selected in the
     * adapter and redraws the list; non-head views and heads without a contact are ignored.
     */
    @Override
    public void onChildAdded(View child) {
        if(child instanceof ContactsSelectHeaderWapper){
            SelectableContact item = ((ContactsSelectHeaderWapper) child).getShareContactsSelectSort();
            if(item!=null){
                int type = item.getType();
                long imid = item.getImid();
                multiSelect(imid, type);
                item.setSelected(true);
                ((MultiTargetAdapter)adapter).updateSelection(item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onChildNumChanged() {
        int childCount = contactsSelectHeaderContainer.getChildCount();
        // The label is filled with the head count, and the button is enabled only when the count
        // is above zero, so with 3 heads it shows 3 and is enabled, while with 0 heads it is
        // disabled.
        btnContactsSelect.setText(String.format(getResources().getString(R.string.contacts_select_complete), childCount));
        if(childCount>0){
            btnContactsSelect.setEnabled(true);
        }else{
            btnContactsSelect.setEnabled(false);
        }
    }

    /**
     * Mirrors onChildAdded: it removes the contact's id from selectedIds, clears its selection in
     * the adapter and redraws the list.
     */
    @Override
    public void onChildRemoved(View child) {
        if(child instanceof ContactsSelectHeaderWapper){
            SelectableContact item = ((ContactsSelectHeaderWapper) child).getShareContactsSelectSort();
            if(item!=null){
                int type = item.getType();
                long imid = item.getImid();
                removeSelect(imid, type);
                item.setSelected(false);
                ((MultiTargetAdapter)adapter).updateSelection(item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces any earlier selection with this single id, so {1:[5,7]} becomes {10:[42]} after
     * select(42, 10), then delivers it at once in select mode 1.
     */
    void select(long imid, int type){
        LogUtil.d(TAG, "imid->" + imid);
        LogUtil.i(TAG, "ShareMultiTargetNewSelectActivity::select imid->" + imid + "type->" + type);
        selectedIds.clear();
        // After the clear this lookup finds nothing, so a new list is always created.
        List<Long> ids = selectedIds.get(type);
        if (ids == null) {
            ids = new ArrayList<>();
        }
        ids.add(imid);
        selectedIds.put(type, ids);
        if (mSelectParameters.getSelectMode() == 1) {
            if (selectActivity != null) {
                if(selectActivity.getSelectCallback()==null){
                    SelectCallbackManager.getInstance().setSelectCallback(selectActivity);
                }
                selectActivity.onSelectFinish(new Activity[]{ShareMultiTargetNewSelectActivity.this}, selectedIds);
            }
        }

    }

    /**
     * For each selected id, marks the matching adapter row selected and adds a head view unless
     * one already exists, so repeated calls do not duplicate heads; ids missing from the adapter
     * get a new contact built with the friend's head URL. The parameter hides the field of the
     * same name, and initParam passes the field's value in.
     */
    void updateVipListContainer(final Map<Integer, List<Long>> selectedIds){
        for (Integer type : selectedIds.keySet()) {
            List<Long> vips = selectedIds.get(type);
            for (Long vip : vips) {
                SelectableContact selectableContact = ((MultiTargetAdapter) adapter).findItemById(vip);
                if (selectableContact != null) {
                    selectableContact.setSelected(true);
                    ((MultiTargetAdapter) adapter).updateSelection(selectableContact);
                    View headerWapper = getHeaderWapperByOppositeUid(vip);
                    if (headerWapper == null) {
                        addSelectedFriend(selectableContact, -1);
                    }
                }else{
                    View headerWapper = getHeaderWapperByOppositeUid(vip);
                    if (headerWapper == null) {
                        SelectableContact newSelectableContact = new SelectableContact(vip, type
                                , FriendManager.getInstance().getFriend(vip).getHeadUrl());
                        newSelectableContact.setSelected(true);
                        addSelectedFriend(newSelectableContact, -1);
                    }
                }
            }
        }
    }
}
