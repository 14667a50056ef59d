/*
 * Backs the all-contacts picker ListView, which mixes a search-bar row, divider rows, contact
 * rows, group rows and a company/department header. queryList builds the entries through
 * ContactsSelectGroupLogic and may put an extra entry first, then setList puts an empty
 * placeholder at index 0, which getView always draws as the search bar. getView picks the layout
 * and holder from each entry's item type, tagging type-4 rows with a CompanyHeaderHolder and all
 * others with an ItemHolder. The company header's expanded state lives in the adapter and is
 * flipped by the header's own click listener. setCompanyInfo and the click-listener setters only
 * affect rows bound afterwards.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.ContactsSelect;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.ContactsSelectAll;
import com.baidu.hi.logic.ContactsSelectGroupLogic;
import com.baidu.hi.list.ListDataSource;
import com.baidu.hi.ui.AdapterDataListener;
import com.baidu.hi.utils.ListUpdateHelper;
import com.baidu.hi.utils.ImageLoader2;

import java.util.List;

public class ContactsSelectAllAdapter extends BaseAdapter {
    private final ListView listView;
    private final boolean isSelectMode;
    private final boolean showSearchBar;
    private final boolean showDeleteButton;
    /**
     * When true, queryList puts an extra type-5 entry at the front of the queried list.
     */
    final boolean showGroupCreateItem;
    private boolean showSectionLetter = true;
    final Context context;
    final ContactsSelect contactsSelectActivity;
    private final BusyAwareLoader loader;
    private ListDataSource<ContactsSelectAll> loadCallback;
    AdapterDataListener dataChangeListener;
    /**
     * Index 0 is the placeholder added by setList, so adapter positions equal list indices and
     * real entries start at 1.
     */
    List<ContactsSelectAll> dataList;
    private OnClickListener contactTreeClickListener;
    private OnClickListener currentDeptClickListener;
    private String companyName;
    private String departmentName;
    /**
     * Kept in the adapter rather than in the row so a rebound header keeps its expanded state;
     * only the company-name click listener flips it.
     */
    boolean isCompanyExpandedFlag;
    /**
     * Passed to buildContactsAll on every query.
     */
    final boolean includeSubGroups;

    public ContactsSelectAllAdapter(ContactsSelect activity, ListView listView, boolean isSelectMode, boolean showGroupCreateItem, boolean includeSubGroups) {
        this.showSearchBar = true;
        this.showDeleteButton = true;
        this.isCompanyExpandedFlag = false;
        this.context = activity;
        this.contactsSelectActivity = activity;
        this.listView = listView;
        this.isSelectMode = isSelectMode;
        this.showGroupCreateItem = showGroupCreateItem;
        this.includeSubGroups = includeSubGroups;
        // The loader is created last, after every field that queryList reads has been set; the
        // three timing values go straight to ListUpdateHelper.
        this.loader = new BusyAwareLoader(createLoadCallback(), 500, 1500, 3500);
    }

    private static class BusyAwareLoader extends ListUpdateHelper<ContactsSelectAll> {
        BusyAwareLoader(ListDataSource<ContactsSelectAll> callback, int delayParam,
                        int cyclePeriod, int timeoutOffset) {
            super(callback, delayParam, cyclePeriod, timeoutOffset);
        }
    }

    private ListDataSource<ContactsSelectAll> createLoadCallback() {
        if (loadCallback == null) {
            loadCallback = new ListDataSource<ContactsSelectAll>() {
                @Override
                public List<ContactsSelectAll> queryList() {
                    // ContactsSelectGroupLogic's result must be mutable and non-null, because the optional
                    // entry is inserted at index 0.
                    List<ContactsSelectAll> result = ContactsSelectGroupLogic.getInstance().buildContactsAll(context, contactsSelectActivity, includeSubGroups);

                    // setList later inserts its placeholder ahead of this entry, so it ends at
                    // index 1, directly below the search bar.
                    if (showGroupCreateItem) {
                        //在列表首位添加"面对面建群"项
                        ContactsSelectAll item = new ContactsSelectAll();
                        item.setDisplayName("MianDuiMianJianQunZu");
                        item.setGroupId(101L);
                        item.setGroupName(context.getString(R.string.face_to_face_create_group_topic));
                        // Type 5 makes getView bind this entry with the group-list layout and show
                        // only its group name.
                        item.setItemType(5);
                        result.add(0, item);
                    }

                    return result;
                }

                @Override
                public boolean isListEmpty() {
                    // Counts the placeholder, so a non-empty query result never reads as empty
                    // here.
                    return (dataList == null || dataList.isEmpty());
                }

                @Override
                public void notifyDataSetChanged() {
                    if (dataChangeListener != null) {
                        // The size passed includes the placeholder row.
                        dataChangeListener.notifyAdapterDataSetChanged(5, dataList.size());
                    }
                    ContactsSelectAllAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void setList(List<ContactsSelectAll> list) {
                    // The list is kept by reference and changed in place, so it must be mutable.
                    // An empty result gets no placeholder, so getCount stays 0 and no search bar
                    // is drawn; e.g. 3 queried entries become 4 rows.
                    dataList = list;
                    if (dataList.size() > 0) {
                        dataList.add(0, new ContactsSelectAll());
                    }
                }
            };
        }

        return loadCallback;
    }

    public void setShowSectionLetter(boolean flag) {
        this.showSectionLetter = flag;
    }

    /**
     * Same visible-row-only refresh as in the other picker adapter: child index is position minus
     * the first visible position.
     */
    public void refreshItemSelection(int position) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if ((position < first) || (position > last)) {
            return;
        } else {
            View v = listView.getChildAt(position - first);
            // This cast assumes the row holds an ItemHolder tag, so it is meant for contact rows.
            ItemHolder holder = (ItemHolder) v.getTag();
            if (null != holder) {
                if (!dataList.get(position).isSelected()) {
                    holder.selectCheckBox.setBackgroundResource(R.drawable.chk_contacts_select_unchecked);
                } else {
                    holder.selectCheckBox.setBackgroundResource(R.drawable.chk_contacts_select_checked);
                }
            }
        }
    }

    interface ItemDeleteListener {
        void deleteItem(int position);
    }

    ItemDeleteListener itemDeleteListener;


    public void setDataChangeListener(AdapterDataListener listener) {
        dataChangeListener = listener;
    }

    /**
     * Only applied when bindCompanyHeader runs, so set it before the header row is bound.
     */
    public void setContactTreeClickListener(OnClickListener listener) {
        this.contactTreeClickListener = listener;
    }

    public void setCurrentDeptClickListener(OnClickListener listener) {
        this.currentDeptClickListener = listener;
    }

    public void startLoad() {
        if (loader != null) {
            loader.requestImmediateLoad();
        }
    }

    public void cancelLoad() {
        if (loader != null) {
            loader.cancelTimer();
        }
    }

    /**
     * type records which item type the view was built for, so a recycled view is reused only for
     * an entry of the same type.
     */
    class ItemHolder {
        TextView firstLetterView;
        TextView titleText;
        TextView selectCheckBox;
        TextView deleteButton;
        ImageView headerImage;
        int type;
    }

    /**
     * Holds the views of the type-4 company header row, whose layout has its own expandable
     * section.
     */
    class CompanyHeaderHolder {
        LinearLayout contactTreeEntranceLayout;
        LinearLayout mCompanyNameLayout;
        ImageView mTriangleIndicator;
        LinearLayout mCorpRedirectLayout;
        RelativeLayout mContactTreeLayout;
        RelativeLayout mCurrentDeptLayout;
        TextView mCurrentCompanyName;
        TextView mCurrentDeptName;
    }

    @Override
    public int getCount() {
        if (dataList != null) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        CompanyHeaderHolder companyHeaderHolder = null;
        View myView = null;
        //第一条 搜索导航条目
        if (0 == position) {
            myView  = LayoutInflater.from(context).inflate(R.layout.search_bar, parent, false);
            myView.findViewById(R.id.search_edit).setVisibility(View.GONE);
            myView.findViewById(R.id.search_tv).setVisibility(View.VISIBLE);
            myView.findViewById(R.id.divide).setVisibility(View.VISIBLE);

            return myView;
        }

        int type = dataList.get(position).getItemType();

        // A recycled view is reused only if it has the group-list name view and was built for the
        // same item type; otherwise a new layout is inflated.
        if ((convertView == null) || (convertView.findViewById(R.id.contacts_group_list_item_name) == null)
                || (((ItemHolder)convertView.getTag()).type != dataList.get(position).getItemType())) {
            itemHolder = new ItemHolder();
            // Both holders are created, but only the one that matches the type is stored as the
            // tag.
            companyHeaderHolder = new CompanyHeaderHolder();
            itemHolder.type = dataList.get(position).getItemType();
            // Type 1 gets the divider layout, 2 the contact layout, 4 the company header, and
            // every other type the group-list layout.
            if (itemHolder.type == 1) {
                myView  = LayoutInflater.from(context).inflate(R.layout.contact_selector_divider, null);
                itemHolder.titleText = (TextView) myView.findViewById(R.id.contact_type);
            } else if (itemHolder.type == 2) {
                myView  = LayoutInflater.from(context).inflate(
                        R.layout.contacts_select_list_item, null);
                itemHolder.titleText = (TextView) myView.findViewById(R.id.txt_displayname);
                itemHolder.headerImage = (ImageView) myView.findViewById(R.id.img_contact_header);
                itemHolder.firstLetterView = (TextView) myView.findViewById(R.id.first_letter_catalog);
                // Contact rows here never show a letter header; showSectionLetter is not read in
                // this adapter.
                itemHolder.firstLetterView.setVisibility(View.GONE);
                itemHolder.selectCheckBox = (TextView) myView.findViewById(R.id.chk_is_select);
                itemHolder.deleteButton = (TextView) myView.findViewById(R.id.chk_is_delete);
            } else if (type == 4) {
                myView  = LayoutInflater.from(context).inflate(R.layout.contact_tree_entrance, null);
                companyHeaderHolder.contactTreeEntranceLayout = (LinearLayout) myView.findViewById(R.id.contact_tree_entrance_layout);
                companyHeaderHolder.mCompanyNameLayout = (LinearLayout) myView.findViewById(R.id.company_name_layout);
                companyHeaderHolder.mTriangleIndicator = (ImageView) myView.findViewById(R.id.triangle_indicator);
                companyHeaderHolder.mCorpRedirectLayout = (LinearLayout) myView.findViewById(R.id.corp_redirect_layout);
                companyHeaderHolder.mContactTreeLayout = (RelativeLayout) myView.findViewById(R.id.corp_contact_tree_layout);
                companyHeaderHolder.mCurrentDeptLayout = (RelativeLayout) myView.findViewById(R.id.current_department_layout);
                companyHeaderHolder.mCurrentCompanyName = (TextView) myView.findViewById(R.id.company_name);
                companyHeaderHolder.mCurrentDeptName = (TextView) myView.findViewById(R.id.current_department);
            } else if (itemHolder.type != 0
                    && itemHolder.type != 5) {
                myView  = LayoutInflater.from(context).inflate(R.layout.contacts_group_list_item, null);
                itemHolder.titleText = (TextView) myView.findViewById(R.id.contacts_group_list_item_name);
            } else {
                myView  = LayoutInflater.from(context).inflate(R.layout.contacts_group_list_item, null);
                itemHolder.titleText = (TextView) myView.findViewById(R.id.contacts_group_list_item_name);
            }

            if (type == 4) {
                myView.setTag(companyHeaderHolder);
            } else {
                myView.setTag(itemHolder);
            }
        } else if (type == 4) {
            myView = convertView;
            companyHeaderHolder = (CompanyHeaderHolder) convertView.getTag();
        } else {
            myView = convertView;
            itemHolder = (ItemHolder) convertView.getTag();
        }

        if (type == 4) {
            // Only corp users get the header filled in; for other users the inflated layout is
            // left as it is.
            if (EappManager.getInstance().isCorpUser()) {
                if (!TextUtils.isEmpty(companyName)) {
                    companyHeaderHolder.mCurrentCompanyName.setText(companyName);
                    companyHeaderHolder.contactTreeEntranceLayout.setVisibility(View.VISIBLE);
                } else {
                    companyHeaderHolder.contactTreeEntranceLayout.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(departmentName)) {
                    companyHeaderHolder.mCurrentDeptName.setText(departmentName);
                    companyHeaderHolder.mCurrentDeptLayout.setVisibility(View.VISIBLE);
                } else {
                    companyHeaderHolder.mCurrentDeptLayout.setVisibility(View.GONE);
                }

                // Restores the expanded or collapsed look from the adapter-wide flag, so a
                // recycled header matches the current state.
                if (isCompanyExpandedFlag) {
                    companyHeaderHolder.mTriangleIndicator.setImageResource(R.drawable.list_indicator_expanded);
                    companyHeaderHolder.mCorpRedirectLayout.setVisibility(View.VISIBLE);
                } else {
                    companyHeaderHolder.mTriangleIndicator.setImageResource(R.drawable.list_indicator_normal);
                    companyHeaderHolder.mCorpRedirectLayout.setVisibility(View.GONE);
                }

                // Listeners are attached again on every bind, picking up whatever the setters last
                // stored.
                bindCompanyHeader(companyHeaderHolder);
            }

        } else if (itemHolder.type == 1) {
            itemHolder.titleText.setText(dataList.get(position).getGroupName());
        } else if (itemHolder.type == 2) {

            ContactsSelectAll contactsSelectAll = dataList.get(position);

            // Entries with a null imid skip text, check box and head image binding; only the
            // delete listener is set for them.
            if (contactsSelectAll.getImid() != null) {
                if (isSelectMode) {
                    itemHolder.selectCheckBox.setVisibility(View.VISIBLE);
                    itemHolder.deleteButton.setVisibility(View.GONE);
                } else {
                    itemHolder.selectCheckBox.setVisibility(View.GONE);
                    itemHolder.deleteButton.setVisibility(View.VISIBLE);
                }

                itemHolder.titleText.setText(contactsSelectAll.getDisplayName());
                // Unselectable or fixed contacts get the disabled drawable whatever their selected
                // flag.
                if (contactsSelectAll.isSelectable() && !contactsSelectAll.isFixed()) {
                    if (contactsSelectAll.isSelected()) {
                        itemHolder.selectCheckBox.setBackgroundResource(R.drawable.chk_contacts_select_checked);
                    } else {
                        itemHolder.selectCheckBox.setBackgroundResource(R.drawable.chk_contacts_select_unchecked);
                    }
                } else {
                    itemHolder.selectCheckBox.setBackgroundResource(R.drawable.chk_contacts_select_disabled);
                }

                ImageLoader2.getInstance().loadHeadImage(
                        contactsSelectAll.getHeadImageUrl(),
                        R.drawable.default_headicon_online,
                        itemHolder.headerImage,
                        contactsSelectAll.getImid(),
                        true,
                        "ContactsSelectAllAdapter");
            }

            // Set on every bind so a recycled row reports its current position.
            itemHolder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    if (itemDeleteListener != null) {
                        itemDeleteListener.deleteItem(position);
                    }
                }
            });
        } else if (itemHolder.type == 5) {
            itemHolder.titleText.setText(dataList.get(position).getGroupName());
        } else if (itemHolder.type == 6
                || itemHolder.type == 7
                || itemHolder.type == 8) {
            itemHolder.titleText.setText(dataList.get(position).getGroupName());
        } else {
            // All remaining types, such as 0, show the group name and total count through the
            // contacts_group_name format string.
            String format = String.format(context.getResources().getString(R.string.contacts_group_name),
                    dataList.get(position).getGroupName(), dataList.get(position).getTotalCount());
            itemHolder.titleText.setText(format);
        }
        return myView;
    }

    /**
     * The toggle flips the shared flag and updates this holder's views directly, so the header
     * changes at once without notifyDataSetChanged; later binds restore the look from the same
     * flag.
     */
    private void bindCompanyHeader(final CompanyHeaderHolder holder) {
        holder.mCompanyNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isCompanyExpandedFlag = !isCompanyExpandedFlag;
                if (isCompanyExpandedFlag) {
                    holder.mTriangleIndicator.setImageResource(R.drawable.list_indicator_expanded);
                    holder.mCorpRedirectLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.mTriangleIndicator.setImageResource(R.drawable.list_indicator_normal);
                    holder.mCorpRedirectLayout.setVisibility(View.GONE);
                }
            }
        });
        // If the setters were never called these listeners are null, and no click action is
        // attached.
        holder.mContactTreeLayout.setOnClickListener(contactTreeClickListener);
        holder.mCurrentDeptLayout.setOnClickListener(currentDeptClickListener);
    }

    /**
     * Only stored; the values are read the next time the type-4 row is bound, and an empty or null
     * value hides the matching layout.
     */
    public void setCompanyInfo(String company, String department) {
        companyName = company;
        departmentName = department;
    }
}
