/*
 * Binds a list of phone contacts to a list view, drawing letter section headers, an initials
 * avatar and an optional selection check box on each row, and maps positions to the 27 sections of
 * an alphabetical index bar. A row gets a header when the uppercased first letter of its sort key
 * differs from the previous row's, so the list is expected to arrive already ordered by sort key.
 * Check box state has two sources: a contact who is a member of the current voice call is drawn
 * disabled, and any other contact takes its state from the selection list passed to the
 * constructor. The data list is held by reference, and setData replaces it without refreshing the
 * view.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.PhoneContact;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录好友adapter
 *
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Used to inflate rows in getView and to read the section label in getSortKey.
     */
    final Context context;
    List<PhoneContact> mList;

    /**
     * Each character's index is its section number: '#' is section 0, 'A' is 1 and 'Z' is 26.
     * getSections, getSectionForPosition and getPositionForSection all depend on this layout.
     */
    private final String sectionLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Entries are shared with the caller, and isItemChecked matches them to contacts by phone
     * number and type.
     */
    private List<ContactsSelectSort> sortList;// the selected phone contact list
    private boolean showCheckBox = false;// 设置是否显示checkbox
    /**
     * Loaded once in initDrawables, so every bound row reuses the same three instances.
     */
    private Drawable disabledDrawable;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    /**
     * constructor
     *
     * @param context context
     * @param list    data
     */
    public ContactsAdapter(Context context, List<PhoneContact> list) {
        super();
        this.context = context;
        // A null list becomes an empty list, so getCount and getView never see null; this
        // constructor sets no selection list.
        if (list != null) {
            this.mList = list;
        } else {
            this.mList = new ArrayList<>();
        }
        initDrawables();
    }

    /**
     * constructor
     *
     * @param context  context
     * @param list     对应的数据源
     * @param sortList 选中的列表
     */
    public ContactsAdapter(Context context, List<PhoneContact> list, List<ContactsSelectSort> sortList) {
        super();
        this.context = context;
        if (list != null) {
            this.mList = list;
        } else {
            this.mList = new ArrayList<>();
        }
        // Kept by reference, so selection changes the caller makes to these entries show on the
        // next redraw.
        this.sortList = sortList;
        initDrawables();
    }

    /**
     * Used by getPositionForSection and getSectionForPosition, which only read the first character
     * of the result. The "#" fallbacks keep that character defined for empty lists, null entries
     * and empty keys.
     */
    private String getSortKey(int position) {
        if (null == mList || mList.size() <= 0) {//if the list is null or size is 0 ,return "#"
            return "#";
        }

        Object obj = mList.get(position);
        if (null == obj) {//if the obj is null, return "#"
            return "#";
        }

        PhoneContact contact = (PhoneContact) obj;
        if (TextUtils.isEmpty(contact.getSortKey())) {//if the sort key is empty,return "#"
            return "#";
        }

        //if the sort key starts with space, it belongs to the new public account section
        if (contact.getSortKey().startsWith(" ")) {

            //if the context is null, return "#"
            if (null == context) {
                return "#";
            }

            //return the new public account label to be a section
            return context.getString(R.string.new_publicaccount);
        }

        //otherwise return the item's sort key
        return contact.getSortKey();
    }

    /**
     * Returns true on the first internal-user participant of the current voice call whose number
     * equals the contact's first cellphone number. No current call, or no member list, gives
     * false.
     */
    private boolean isInVoiceCall(int position) {
        VoiceCall voiceCallInfo = VoiceManager.getInstance().getCurrentCall();
        if (voiceCallInfo != null) {
            List<Participant> memberList = voiceCallInfo.getMembers();
            if (memberList != null) {
                for (Participant voiceMember : memberList) {
                    // Participants with an empty number are skipped, so they can never match a
                    // contact.
                    if (voiceMember.isInternalUser() && StringUtil2.isNotEmpty(voiceMember.phoneNumber)
                            && mList.get(position).getCellphone()[0].equals(voiceMember.phoneNumber)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the application-wide context, not the one passed to the constructor.
     */
    private void initDrawables() {
        disabledDrawable = HiApplication.context.getResources().getDrawable(
                R.drawable.chk_contacts_select_disabled);
        checkedDrawable = HiApplication.context.getResources().getDrawable(
                R.drawable.chk_contacts_select_checked);
        uncheckedDrawable = HiApplication.context.getResources().getDrawable(
                R.drawable.chk_contacts_select_unchecked);
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    /**
     * Returns the selected flag of the first entry whose phone number equals the contact's first
     * cellphone number and whose type pairs with the contact's type: entry type 6 pairs with
     * contact type 2, and entry type 7 pairs with contact type 1. Positions past the end, and
     * contacts with no matching entry, count as unchecked.
     */
    public boolean isItemChecked(int position) {
        if (mList.size() > position) {
            PhoneContact contact = mList.get(position);
            for (ContactsSelectSort sort : sortList) {
                if (sort.getPhoneNum() != null && sort.getPhoneNum().equals(contact.getCellphone()[0])
                        && ((sort.getContactType() == 6 && contact.getType() == 2) || (sort.getContactType() == 7 && contact.getType() == 1))) {// 用手机号来区分
                    return sort.isSelected();
                }
            }
        }

        return false;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    /**
     * Scans from the requested section downward and returns the first row whose key's first
     * character StringMatcher.match accepts for that section. Section 0 is tested against the
     * digits 0 to 9 rather than '#'. For example, if no row matches 'C' (section 3), the scan
     * tries 'B' next. If nothing matches at all, the result is row 0.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (com.woozzu.android.util.StringMatcher.match(String.valueOf(getSortKey(j).charAt(0)), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (com.woozzu.android.util.StringMatcher.match(String.valueOf(getSortKey(j).charAt(0)), String.valueOf(sectionLetters.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Looks up the key's first character in sectionLetters. Characters outside that string, such
     * as digits or lowercase letters, fall to section 0. Example: key "Li" starts with 'L', which
     * is index 12.
     */
    @Override
    public int getSectionForPosition(int position) {
        String sortKey = getSortKey(position);
        if (!TextUtils.isEmpty(sortKey)) {
            int index = sectionLetters.indexOf(sortKey.charAt(0));
            if (index >= 0) {
                return index;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds one single-character string per entry of sectionLetters, in the same order, so
        // section indexes line up with the two lookups above.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PhoneContact contact = mList.get(position);
        View view = convertView;
        // Child views are looked up and cached in a ViewHolder tag only for newly inflated rows;
        // recycled rows reuse that holder.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.phone_contact_item, viewGroup, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.checkBox = (TextView) view.findViewById(R.id.acc_check_box);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_acc_name);
            viewHolder.headImage = (CircleImageView) view.findViewById(R.id.iv_acc_header);
            viewHolder.sectionLayout = view.findViewById(R.id.public_start_lay);
            viewHolder.letterView = (TextView) view.findViewById(R.id.public_start);

            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // Hidden first because a recycled row may still show the header from its previous
        // position.
        holder.sectionLayout.setVisibility(View.GONE);//section layout should not show

        // The first row always starts a section, and an empty key shows "#".
        if (position == 0) {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(contact.getSortKey())) {
                holder.letterView.setText("#");
            } else {
                holder.letterView.setText(String.valueOf(contact.getSortKey().toUpperCase().charAt(0)));
            }
        } else {
            PhoneContact prevEntity = mList.get(position - 1);
            // If either key is empty, no header is drawn. Letters are compared after uppercasing,
            // so "li" and "Lu" stay in one section.
            if (!TextUtils.isEmpty(prevEntity.getSortKey()) && !TextUtils.isEmpty(contact.getSortKey())) {
                char curLetter = contact.getSortKey().toUpperCase().charAt(0);//获得当前首字母
                char prevLetter = prevEntity.getSortKey().toUpperCase().charAt(0);//获得前一个首字母

                if (curLetter != prevLetter) {
                    holder.sectionLayout.setVisibility(View.VISIBLE);
                    holder.letterView.setText(String.valueOf(curLetter));
                }
            }
        }

        // Falls back to the first cellphone number when the name is empty, and the same text feeds
        // the avatar initials.
        String name = StringUtil2.isNotEmpty(contact.getName()) ? contact.getName() : contact.getCellphone()[0];
        holder.nameView.setText(name);
        if (contact.getType() == 2) {
            holder.headImage.setImageResource(R.color.record_call_2);
        } else if (contact.getType() == 1) {
            holder.headImage.setImageResource(R.color.record_call_9);
        }
        holder.headImage.setCenterText(NameAbbreviator.abbreviateName(name));

        // Members of the current voice call get the disabled drawable whatever their selection
        // state; every other contact shows checked or unchecked according to sortList.
        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (isInVoiceCall(position)) {
                holder.checkBox.setBackgroundDrawable(disabledDrawable);
            } else {
                holder.checkBox.setBackgroundDrawable(isItemChecked(position) ? checkedDrawable : uncheckedDrawable);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * 更新列表数据
     *
     * @param list 手机联系人列表
     */
    public void setData(List<PhoneContact> list) {

        // A null list becomes an empty one. notifyDataSetChanged is not called here, so the caller
        // has to trigger the refresh.
        if (list != null) {
            this.mList = list;
        } else {
            this.mList = new ArrayList<>();
        }

    }

    /**
     * Caches a row's child views so getView looks them up only once per inflated row.
     */
    static class ViewHolder {
        TextView nameView;
        TextView checkBox;
        CircleImageView headImage;
        View sectionLayout;
        TextView letterView;
    }
}
