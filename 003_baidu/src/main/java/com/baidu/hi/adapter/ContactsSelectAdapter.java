/*
 * Backs a contact-picker ListView whose rows come from a list filled by a ListDataSource callback
 * handed to a ListUpdateHelper subclass. The callback's queryList asks whichever host activity the
 * constructor stored, and its setList keeps the result and prepares it for that host. When the
 * search bar is shown, element 0 of sortList is never drawn as a contact: getView shows the search
 * bar there and the section lookup skips it. A letter header appears on the first row of each
 * sort-letter group, found through the SectionIndexer methods. Flags set through the setters take
 * effect the next time getView binds a row.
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
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.ContactsSelect;
import com.baidu.hi.activities.FriendActivity;
import com.baidu.hi.entity.ContactsSelectGroup;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.list.ListDataSource;
import com.baidu.hi.ui.AdapterDataListener;
import com.baidu.hi.utils.ListUpdateHelper;
import com.baidu.hi.utils.CharacterParser;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.PinyinComparator;
import com.baidu.hi.utils.StringUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactsSelectAdapter extends BaseAdapter implements SectionIndexer {
    private final Context mContext;
    private final ListView mListView;
    /**
     * True shows the select check box and hides the delete button on each row, false does the
     * reverse; showDeleteButton and hideCheckboxes can still hide them afterwards in getView.
     */
    private final boolean isSelectMode;
    private final CharacterParser characterParser;
    private boolean showSectionLetter = true;
    /**
     * While true, position 0 is drawn as the search bar instead of sortList.get(0), and
     * getPositionForSection skips index 0; only hideSearchBar changes it.
     */
    private boolean showSearchBar = true;
    private boolean showDeleteButton = true;
    private boolean hideCheckboxes = false;
    /**
     * Created once by createLoadCallback and then reused, so the loader and the adapter share one
     * callback.
     */
    private ListDataSource<ContactsSelectSort> loadCallback;
    private final BusyAwareLoader loader;
    AdapterDataListener dataChangeListener;
    /**
     * Passed with groupType to the host activity's list query; the value 99 also makes setList
     * skip the pinyin sort for a FriendActivity host.
     */
    long id;
    int groupType;
    /**
     * Replaced as a whole by setList and null until a list is given or loaded, in which case
     * getCount returns 0.
     */
    List<ContactsSelectSort> sortList;
    final PinyinComparator pinyinComparator;
    FriendActivity friendActivity;
    /**
     * Which of friendActivity, contactsSelectActivity and subGroup is set decides what queryList
     * fetches and how setList prepares the result.
     */
    ContactsSelect contactsSelectActivity;
    ContactsSelectGroup subGroup; //子群组adapter

    @SuppressLint("InflateParams")
    public ContactsSelectAdapter(Context ctx, List<ContactsSelectSort> list, ListView lv,
            boolean selectMode) {
        mContext = ctx;
        sortList = list;
        mListView = lv;
        isSelectMode = selectMode;
        // The three timing values go straight to ListUpdateHelper. With neither activity set, as
        // in this constructor, queryList returns null, so rows come only from the list passed in.
        loader = new BusyAwareLoader(createLoadCallback(), 500, 1500, 3500);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    @SuppressLint("InflateParams")
    public ContactsSelectAdapter(ContactsSelect activity, ListView lv,
            boolean selectMode, long idParam, int groupTypeParam) {
        mContext = activity;
        contactsSelectActivity =  activity;
        mListView = lv;
        isSelectMode = selectMode;
        groupType = groupTypeParam;
        id = idParam;
        loader = new BusyAwareLoader(createLoadCallback(), 500, 1500, 3500);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    @SuppressLint("InflateParams")
    public ContactsSelectAdapter(ContactsSelect activity, ListView lv,
            boolean selectMode, ContactsSelectGroup mSubGroup) {
        mContext = activity;
        contactsSelectActivity =  activity;
        mListView = lv;
        isSelectMode = selectMode;
        // A non-null subGroup makes queryList fetch that group's sub-contacts instead of the
        // id/groupType list.
        subGroup = mSubGroup;
        loader = new BusyAwareLoader(createLoadCallback(), 500, 1500, 3500);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    @SuppressLint("InflateParams")
    public ContactsSelectAdapter(FriendActivity activity, ListView lv,
            boolean selectMode, long idParam, int groupTypeParam) {
        mContext = activity;
        friendActivity =  activity;
        mListView = lv;
        isSelectMode = selectMode;
        groupType = groupTypeParam;
        id = idParam;
        loader = new BusyAwareLoader(createLoadCallback(), 500, 1500, 3500);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    private ListDataSource<ContactsSelectSort> createLoadCallback() {
        // Built lazily so the callback exists before the constructor passes it to the loader, and
        // the same instance is returned on later calls.
        if (loadCallback == null) {
            loadCallback = new ListDataSource<ContactsSelectSort>() {
                @Override
                public List<ContactsSelectSort> queryList() {
                    // friendActivity is checked first, so it wins if both hosts were ever set.
                    if (friendActivity != null) {
                        return friendActivity.getContactsSelectSortListById(id, groupType);
                    } else if (contactsSelectActivity != null) {
                        if (subGroup != null) {
                            return contactsSelectActivity.getSubContactsSort(subGroup);
                        }
                        return contactsSelectActivity.getContactsSelelctSortListById(id, groupType);
                    }
                    return null;
                }

                @Override
                public boolean isListEmpty() {
                    // Reads the list already stored by setList, not a fresh query.
                    return (sortList == null || sortList.isEmpty());
                }

                @Override
                public void notifyDataSetChanged() {
                    if (dataChangeListener != null) {
                        // The listener is told before the adapter's own observers are refreshed.
                        dataChangeListener.notifyAdapterDataSetChanged(3, sortList.size());
                    }
                    ContactsSelectAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void setList(List<ContactsSelectSort> listParam) {
                    // For a FriendActivity host, sort letters are filled in first and the list is
                    // then sorted in place with PinyinComparator, unless id is 99, in which case
                    // the queried order is kept.
                    sortList = listParam;

                    if (friendActivity != null) {
                        fillSectionLetters(sortList);
                        if (id != 99L) {
                            Collections.sort(sortList, pinyinComparator);
                        }
                    }
                    if (contactsSelectActivity != null) {
                        if (subGroup != null) {
                            // These casts require the queried list to be an ArrayList; any other
                            // List type throws ClassCastException.
                            contactsSelectActivity.afterGetSubContactsSort((ArrayList<ContactsSelectSort>) sortList);
                        }

                        // The activity gets this adapter and the new list after the sub-group
                        // step, so it sees the list after afterGetSubContactsSort has run.
                        contactsSelectActivity.initLetterSearchBar(ContactsSelectAdapter.this, (ArrayList<ContactsSelectSort>) sortList);
                    }
                }
            };
        }

        return loadCallback;
    }

    public void setBusy(boolean flag) {
        LogUtil.d("ContactsSelectAdapter", "ContactOpt::setIsBusy: " + flag);
        if (loader != null) {
            // Only the scrolling state is forwarded; what the loader does with it is up to
            // ListUpdateHelper.
            loader.setScrolling(flag);
        }
    }

    public void setShowDeleteButton(boolean flag) {
        this.showDeleteButton = flag;
    }

    public void setHideCheckboxes(boolean flag) {
        this.hideCheckboxes = flag;
    }

    public void setShowSectionLetter(boolean flag) {
        this.showSectionLetter = flag;
    }

    /**
     * Updates only the check-box background of a row that is on screen, so the whole list is not
     * rebound; off-screen positions are ignored because getView binds them again when they scroll
     * in. The child index is the offset from the first visible row, e.g. position 12 with first
     * visible 10 is child 2.
     */
    public void refreshItemSelection(int position) {
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if ((position < first) || (position > last)) {
            return;
        } else {
            View v = mListView.getChildAt(position - first);
            ViewHolder holder = (ViewHolder) v.getTag();
            // Rows without a holder tag, such as the search-bar row, are left alone.
            if (null != holder) {
                if (!sortList.get(position).isSelected()) {
                    holder.selectCheckBox.setBackgroundResource(R.drawable.chk_contacts_select_unchecked);
                } else {
                    holder.selectCheckBox.setBackgroundResource(R.drawable.chk_contacts_select_checked);
                }
            }
        }
    }

    public interface ItemDeleteListener {
        void deleteItem(int position);
    }

    ItemDeleteListener itemDeleteListener;

    public void setItemDeleteListener(ItemDeleteListener listener) {
        itemDeleteListener = listener;
    }

    public void setDataChangeListener(AdapterDataListener listener) {
        dataChangeListener = listener;
    }

    public void startLoad() {
        LogUtil.d("ContactsSelectAdapter", "ContactOpt::initTaskListData");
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
     * Caches the row's child views so a recycled row skips findViewById.
     */
    static final class ViewHolder {
        TextView firstLetterView;
        TextView displayName;
        TextView selectCheckBox;
        TextView deleteButton;
        ImageView headerImage;
    }

    /**
     * Thin subclass that only passes the callback and timing arguments on to ListUpdateHelper.
     */
    private static class BusyAwareLoader extends ListUpdateHelper<ContactsSelectSort> {
        BusyAwareLoader(ListDataSource<ContactsSelectSort> callback, int delayParam,
                int cyclePeriod, int timeoutOffset) {
            super(callback, delayParam, cyclePeriod, timeoutOffset);
        }
    }

    /**
     * One-way: nothing shown here sets showSearchBar back to true, so call this before the list is
     * bound.
     */
    public void hideSearchBar() {
        showSearchBar = false;
    }

    @Override
    public int getCount() {
        if (sortList != null) {
            return sortList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw element, including index 0 even when that slot is drawn as the search
        // bar.
        return sortList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first row whose upper-cased sort letter equals section as a char
        // code, skipping the search-bar slot and rows with no letter; -1 if none matches. E.g.
        // section 'B' (66) over letters x, A, A, B, B with the search bar shown returns 3.
        for (int i = 0; i < getCount(); i++) {
            if ((0 == i) && showSearchBar) {
                continue;
            }

            String sortStr = sortList.get(i).getSortLetters();
            if (sortStr == null) {
                continue;
            }

            if ((sortStr.length() > 0) && (sortStr.toUpperCase(Locale.getDefault()).charAt(0) == section)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first char of the sort letter as its int code, so "A" gives 65; -1 when no
        // letter is set.
        String sortString = sortList.get(position).getSortLetters();
        if (sortString != null) {
            return sortString.charAt(0);
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View myView = null;

        // The search-bar row is inflated fresh on every call instead of reusing convertView.
        if ((0 == position) && showSearchBar) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.search_bar, parent, false);
            view.findViewById(R.id.search_edit).setVisibility(View.GONE);
            view.findViewById(R.id.search_tv).setVisibility(View.VISIBLE);

            return view;
        }

        ContactsSelectSort contactsSelectSort = sortList.get(position);

        // A recycled view without txt_displayname, such as the search-bar row, cannot be reused as
        // a contact row, so the item layout is inflated again.
        if (convertView == null || convertView.findViewById(R.id.txt_displayname) == null) {
            viewHolder = new ViewHolder();
            myView = LayoutInflater.from(mContext).inflate(
                    R.layout.contacts_select_list_item, null);

            viewHolder.displayName = (TextView) myView
                    .findViewById(R.id.txt_displayname);
            viewHolder.headerImage = (ImageView) myView
                    .findViewById(R.id.img_contact_header);
            viewHolder.firstLetterView = (TextView) myView
                    .findViewById(R.id.first_letter_catalog);
            viewHolder.selectCheckBox = (TextView) myView
                    .findViewById(R.id.chk_is_select);
            viewHolder.deleteButton = (TextView) myView
                    .findViewById(R.id.chk_is_delete);
            myView.setTag(viewHolder);
        } else {
            myView = convertView;
            viewHolder = (ViewHolder) myView.getTag();
        }

        if (isSelectMode) {
            viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.GONE);
        } else {
            viewHolder.selectCheckBox.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }

        // These overrides run after the mode choice, so they win over isSelectMode; hideCheckboxes
        // hides both controls.
        if (!showDeleteButton) {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }

        if (hideCheckboxes) {
            viewHolder.selectCheckBox.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
        }

        // The letter shows only on the first row of its group: this position must be the first
        // index that getPositionForSection finds for the same letter. E.g. rows 3 and 4 both "B"
        // means only row 3 shows "B".
        int section = getSectionForPosition(position);
        if (showSectionLetter && (position == getPositionForSection(section))) {
            viewHolder.firstLetterView.setVisibility(View.VISIBLE);
            viewHolder.firstLetterView.setText(contactsSelectSort.getSortLetters());
        } else {
            viewHolder.firstLetterView.setVisibility(View.GONE);
        }

        viewHolder.displayName
                .setText(contactsSelectSort.getDisplayName());

        // Entries that are not selectable, or are fixed, always get the disabled drawable whatever
        // their selected flag.
        if (contactsSelectSort.isSelectable() && !contactsSelectSort.isFixed()) {
            if (contactsSelectSort.isSelected()) {
                viewHolder.selectCheckBox.setBackgroundResource(R.drawable.chk_contacts_select_checked);
            } else {
                viewHolder.selectCheckBox.setBackgroundResource(R.drawable.chk_contacts_select_unchecked);
            }
        } else {
            viewHolder.selectCheckBox.setBackgroundResource(R.drawable.chk_contacts_select_disabled);
        }
        ImageLoader2.getInstance().loadHeadImage(
                contactsSelectSort.getHeadImageUrl(),
                R.drawable.default_headicon_online,
                viewHolder.headerImage,
                contactsSelectSort.getImid(),
                true,
                "ContactsSelectAdapter");

        // The listener is set again on every bind so a recycled row reports its current position,
        // not the one it was built for.
        viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (itemDeleteListener != null) {
                    itemDeleteListener.deleteItem(position);
                }
            }
        });

        return myView;
    }

    /**
     * 获取首字母
     *
     * @param list contacts whose sort letters are filled in.
     */
    void fillSectionLetters(List<ContactsSelectSort> list) {
        String sortString;
        final int size = list.size();
        // Each contact gets the upper-cased first letter of its spelling when that is A-Z, and "#"
        // otherwise; blank names and empty spellings also get "#". E.g. a spelling starting with
        // "z" gives "Z", one starting with a digit gives "#".
        for (int i = 0; i < size; i++) {
            String name = list.get(i).getDisplayName();
            if (!StringUtil2.isNotBlank(name)) {
                list.get(i).setSortLetters("#");
                continue;
            }

            String hanziIndex = characterParser.getSpelling(name);

            if (TextUtils.isEmpty(hanziIndex)) {
                list.get(i).setSortLetters("#");
            } else {
                // 正则表达式，判断首字母是否是英文字母
                sortString = hanziIndex.substring(0, 1).toUpperCase(Locale.getDefault());
                if (sortString.matches("[A-Z]")) {
                    list.get(i).setSortLetters(sortString.toUpperCase(Locale.getDefault()));
                } else {
                    list.get(i).setSortLetters("#");
                }
            }
        }
    }
}
