/*
 * Backs a list of selectable contacts, groups and call-record entries (each a ContactsSelectSort),
 * using one row layout whose parts change with the entry's contact type. Rows are grouped by the
 * first character of each entry's sort letters. getSectionForPosition and getPositionForSection
 * let getView show a letter header only on the first row of each letter. selectAll, deselectAll
 * and setContacts change the shared entries or the list, then ask the list to redraw.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Group;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.widget.CircleImageView;

import java.util.List;
import java.util.Locale;

/**
 * 联系人适配器
 */
public class ContactsSelectAdapter2 extends BaseAdapter implements
		SectionIndexer {
	/**
	 * The adapter reads and changes these entries directly, so selection state lives on each entry
	 * rather than in the adapter.
	 */
	private List<ContactsSelectSort> contacts;

	private final Context mContext;
	/**
	 * When false, getView hides the letter header on every row.
	 */
	private boolean showSectionHeader = true;
	private boolean enableSelection = true;

	@SuppressLint("InflateParams")
	public ContactsSelectAdapter2(Context context,
                                  List<ContactsSelectSort> contacts, boolean selectionEnabled) {
		mContext = context;
		this.contacts = contacts;
	}

	public void setShowSectionHeader(boolean show) {
		this.showSectionHeader = show;
	}

	/**
	 * Marks every entry as selected, including fixed or unselectable ones, then redraws. Such rows
	 * still draw the disabled box because getView checks isSelectable and isFixed before the
	 * selected flag.
	 */
	public void selectAll() {
		for (ContactsSelectSort contactsSelect : contacts) {
			contactsSelect.setSelected(true);
		}
		notifyDataSetChanged();
	}

	public void deselectAll() {
		for (ContactsSelectSort contactsSelect : contacts) {
			contactsSelect.setSelected(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top for the first entry whose sort letters, upper-cased with the default
		// locale, start with the character whose code is section. For section 65 ('A'), an entry
		// sorted under "a" or "A" matches. Returns -1 when nothing matches.
		for (int i = 0; i < getCount(); i++) {
			ContactsSelectSort contactsSelectSort = this.contacts.get(i);
			String assortLetter = contactsSelectSort.getSortLetters().toUpperCase(
					Locale.getDefault());
			if (assortLetter.charAt(0) == section)
				return i;
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter as stored, with no case change, so
		// "B" gives 66. The sort letters must be non-empty or charAt throws.
		return this.contacts.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		ContactSelectViewHolder viewHolder;

		ContactsSelectSort contactsSelect = contacts.get(position);

		// A recycled view is reused only if it contains the name view. Otherwise a new
		// contacts_single_select_list_item row is inflated with its own holder.
		if (convertView == null
				|| convertView.findViewById(R.id.txt_displayname) == null) {
			viewHolder = new ContactSelectViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.contacts_single_select_list_item, null);
			viewHolder.nameView = (TextView) view.findViewById(R.id.txt_displayname);
			viewHolder.avatarView = (CircleImageView) view.findViewById(R.id.img_contact_header);
			viewHolder.firstLetterView = (TextView) view.findViewById(R.id.first_letter_catalog);
			viewHolder.selectCheckView = (TextView) view.findViewById(R.id.chk_is_select);
			viewHolder.strangerPhoneView = (TextView) view.findViewById(R.id.contact_stranger_phone_num);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ContactSelectViewHolder) view.getTag();
		}
		// Reset first because rows are recycled; only stranger and call-record rows turn this
		// label back on below.
		viewHolder.strangerPhoneView.setVisibility(View.GONE);

		int section = getSectionForPosition(position);
		// The header shows only on the first row of its letter: with rows sorted A, A, B, the rows
		// at 0 and 2 get headers. A sort letter of "@" shows the group_at_usually string instead.
		if (this.showSectionHeader && position == getPositionForSection(section)) {
			viewHolder.firstLetterView.setVisibility(View.VISIBLE);
			String firstLetter = contactsSelect.getSortLetters();
			String groupAtUsually = mContext.getString(R.string.group_at_usually);
			viewHolder.firstLetterView.setText(firstLetter.equals("@") ? groupAtUsually : firstLetter);
		} else {
			viewHolder.firstLetterView.setVisibility(View.GONE);
		}

		// Falls back to the alias when the display name is empty.
		viewHolder.nameView.setText(StringUtil2.isNotEmpty(contactsSelect.getDisplayName()) ? contactsSelect.getDisplayName():contactsSelect.getAlias());

		// Manager is tested before owner, so an entry with both flags shows only the admin mark. A
		// null drawable clears any mark left on a recycled row.
		Drawable drawable = null;
		if(contactsSelect.isGroupManager()){
			drawable = mContext.getResources().getDrawable(R.drawable.group_admin_flag);
		}else if(contactsSelect.isGroupOwner()){
			drawable = mContext.getResources().getDrawable(R.drawable.group_owner_flag);
		}
		// 设置drawableRight
		viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,null);
		
		// Fixed or unselectable entries get the disabled box whatever their selected flag.
		if (contactsSelect.isSelectable() && !contactsSelect.isFixed()) {
			if (contactsSelect.isSelected()) {
				viewHolder.selectCheckView
						.setBackgroundResource(R.drawable.chk_contacts_select_checked);
			} else {
				viewHolder.selectCheckView
						.setBackgroundResource(R.drawable.chk_contacts_select_unchecked);
			}
		} else {
			viewHolder.selectCheckView
			.setBackgroundResource(R.drawable.chk_contacts_select_disabled);
		}

		// Types 2 and 3 hide the letter header even if the check above showed it. Type 2 builds
		// the head URL from the entry's head MD5, while type 3 passes no URL and a topic
		// placeholder.
		if (contactsSelect.getContactType() == 2) {
			viewHolder.firstLetterView.setVisibility(View.GONE);
			String url = Group.buildHeadUrl(contactsSelect.getHeadMd5());
			ImageLoader2.getInstance().loadGroupHead(url,
					R.drawable.default_headicon_group,
					R.drawable.default_headicon_group,
					viewHolder.avatarView,
					contactsSelect.getImid(),
			         		 true,
					         "ContactsSelectAdapter");
		}else if(contactsSelect.getContactType() == 3){
			viewHolder.firstLetterView.setVisibility(View.GONE);
			ImageLoader2.getInstance().loadGroupHead(null,
					R.drawable.default_headicon_group,
					R.drawable.ic_default_headicon_topic,
					viewHolder.avatarView,
					contactsSelect.getImid(),
					false,
			         "ContactsSelectAdapter");
		}else if(contactsSelect.getContactType() == 5){
			// Shows at most the last four characters of the display name on the avatar, so
			// "123456789" becomes "6789" and a shorter string is shown unchanged. A null name
			// leaves the label hidden.
			String strangerPhone = contactsSelect.getDisplayName();
			if(strangerPhone != null){
				if(strangerPhone.length() >= 4){
					strangerPhone = strangerPhone.substring(strangerPhone.length() - 4, strangerPhone.length());
				}
				viewHolder.strangerPhoneView.setText(strangerPhone);
				viewHolder.strangerPhoneView.setVisibility(View.VISIBLE);
			}
			viewHolder.avatarView.setImageResource(R.color.call_stranger_head);
		}else if(contactsSelect.isGroupLike()){

			// Type 6 gets one fill colour and any other group-like type another; the letter header
			// is left as set above.
			if(contactsSelect.getContactType() == 6){
				viewHolder.avatarView.setImageResource(R.color.record_call_2);
			}else{
				viewHolder.avatarView.setImageResource(R.color.record_call_9);
			}
			viewHolder.strangerPhoneView.setVisibility(View.VISIBLE);
			// Call-record rows show text from NameAbbreviator, built from the display name or, when
			// that is empty, the alternate name.
			viewHolder.strangerPhoneView.setText(NameAbbreviator.abbreviateName(StringUtil2.isNotEmpty(contactsSelect.getDisplayName()) ? contactsSelect.getDisplayName():contactsSelect.getAlias()));
		} else {
			// All remaining entries load a personal avatar from the entry's head image URL.
			ImageLoader2.getInstance().loadHead(contactsSelect.getHeadImageUrl(),
					R.drawable.default_headicon_online,
					viewHolder.avatarView,
					contactsSelect.getImid(),
			         		 true,
					         "ContactsSelectAdapter");
		}

		return view;
	}

	/**
	 * 新的list 设置
	 * 
	 * @param contacts
	 *            list
	 */
	public void setContacts(List<ContactsSelectSort> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	final static class ContactSelectViewHolder {
		TextView nameView;
		CircleImageView avatarView;
		TextView firstLetterView;
		TextView selectCheckView;
		TextView strangerPhoneView;
	}
}
