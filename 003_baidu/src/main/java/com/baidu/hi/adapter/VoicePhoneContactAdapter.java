/*
 * Shows one list of phone contacts, with recent contacts first and the full contact list after
 * them; both lists are held by reference and can be replaced through setters that redraw. Each row
 * shows the contact's name or first number, a coloured initials avatar, and the first number with
 * the current search keyword highlighted.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.PhoneContact;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.widget.CircleImageView;

import java.util.List;

public class VoicePhoneContactAdapter extends BaseAdapter {
    private List<PhoneContact> contacts;
    private List<PhoneContact> recentContacts;
    private final LayoutInflater inflater;
    private final int highlightColor;
    private String keyWord = "";

    public VoicePhoneContactAdapter(@NonNull LayoutInflater inflater, @NonNull List<PhoneContact> contacts,
                                    @NonNull List<PhoneContact> recentContacts) {
        // The highlight colour is parsed once here rather than on every bind.
        highlightColor = Color.parseColor("#FF4A9EFF");
        this.inflater = inflater;
        this.contacts = contacts;
        this.recentContacts = recentContacts;
    }

    public void setRecentContacts(List<PhoneContact> recentContacts) {
        this.recentContacts = recentContacts;
        notifyDataSetChanged();
    }

    public void updateContacts(List<PhoneContact> contacts, List<PhoneContact> recentContacts) {
        this.contacts = contacts;
        this.recentContacts = recentContacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows are the recent contacts followed by all contacts, so a contact present in both
        // lists appears twice.
        return contacts.size() + recentContacts.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions below the recent count index recentContacts, and the rest are shifted back by
        // that count. Example: with 3 recent contacts, position 5 returns contacts.get(2).
        int size = recentContacts.size();
        return position < size ? recentContacts.get(position) : contacts.get(position - size);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position < recentContacts.size() ? 2 : 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.voice_phone_contact_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.contact_phone_num);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
            holder.headImage = (CircleImageView) convertView.findViewById(R.id.head_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhoneContact contact = (PhoneContact) getItem(position);
        // Falls back to the first cellphone number when the name is empty, and the avatar uses the
        // same text for its initials.
        holder.nameView.setText(StringUtil2.isNotEmpty(contact.getName()) ? contact.getName() : contact.getCellphone()[0]);
        if (contact.getType() == 1) {
            holder.headImage.setImageResource(R.color.record_call_9);
            holder.headImage.setCenterText(NameAbbreviator.abbreviateName(StringUtil2.isNotEmpty(contact.getName()) ? contact.getName() : contact.getCellphone()[0]));
        } else if (contact.getType() == 2) {
            holder.headImage.setImageResource(R.color.record_call_2);
            holder.headImage.setCenterText(NameAbbreviator.abbreviateName(StringUtil2.isNotEmpty(contact.getName()) ? contact.getName() : contact.getCellphone()[0]));
        }
        // Only the first cellphone number is shown and searched.
        String cellPhone = String.valueOf(contact.getCellphone()[0]);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(cellPhone);
        if (null != keyWord && null != cellPhone) {
            // Highlights the first occurrence only. Example: number "13800" with keyword "800"
            // gives start 2 and end 5. An empty keyword matches at 0 and yields an empty span.
            int startIndex = cellPhone.indexOf(keyWord);  // 开始下标位置
            int endIndex = startIndex + keyWord.length();  // 结束下标位置

            //  设置指定位置的复数字符颜色
            if (startIndex == -1 || endIndex == -1) {  //  不匹配情况
                // A missing keyword resets the range to 0..0, so a zero-length span is set and
                // nothing is coloured.
                startIndex = endIndex = 0;
            }
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(highlightColor),
                    startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        holder.phoneView.setText(spannableStringBuilder);
        return convertView;
    }

    public void setKeyWord(String keyWord) {
        // A null keyword is accepted, and getView then skips the highlight.
        this.keyWord = keyWord;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView nameView, phoneView;
        ImageView selectIcon;
        CircleImageView headImage;
    }
}
