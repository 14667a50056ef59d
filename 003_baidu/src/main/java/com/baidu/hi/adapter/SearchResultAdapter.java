/*
 * Keeps private copies of two contact lists and a highlight key, and lays them out as one list
 * with the hibox contacts first and the phone contacts after them. Every setter replaces its data
 * and refreshes the list. getView reads the contact through getItem, which maps the position into
 * the right list. It then passes the first cellphone and the key to highlight, which returns plain
 * text when there is nothing to colour.
 */
package com.baidu.hi.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.hi.entity.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The dial pad's match list (VoiceDialFragment): hibox contacts first, then phone contacts, each
 * row showing the name and the first cellphone with the typed digits highlighted. Items are the
 * {@link Contact} objects themselves. The lists are copied, so the caller's lists may change
 * afterwards without affecting the rows until the next set call.
 */
public class SearchResultAdapter extends BaseAdapter {

    private static final int HIGHLIGHT = Color.parseColor("#3c8cf0");

    private final LayoutInflater inflater;
    private final List<Contact> phoneContacts = new ArrayList<>();
    private final List<Contact> hiboxContacts = new ArrayList<>();
    /**
     * Never null: setKeyWord turns null into the empty string, which highlight treats as no key.
     */
    private String keyWord = "";

    public SearchResultAdapter(LayoutInflater inflater, List<Contact> phoneContacts, List<Contact> hiboxContacts) {
        this.inflater = inflater;
        copy(this.phoneContacts, phoneContacts);
        copy(this.hiboxContacts, hiboxContacts);
    }

    /**
     * Clears the target first, so a null source leaves it empty rather than unchanged.
     */
    private static void copy(List<Contact> to, List<Contact> from) {
        to.clear();
        if (from != null) {
            to.addAll(from);
        }
    }

    /** Replaces both lists. */
    public void setContacts(List<Contact> phoneContacts, List<Contact> hiboxContacts) {
        copy(this.phoneContacts, phoneContacts);
        copy(this.hiboxContacts, hiboxContacts);
        notifyDataSetChanged();
    }

    /** Replaces only the hibox list; used when phone contacts may not be read. */
    public void setHiboxContacts(List<Contact> hiboxContacts) {
        copy(this.hiboxContacts, hiboxContacts);
        notifyDataSetChanged();
    }

    /** The digits to highlight; null means none. */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord == null ? "" : keyWord;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hiboxContacts.size() + phoneContacts.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        // Positions below h are hibox contacts, and the rest are offset into the phone list. With
        // 2 hibox and 3 phone contacts, position 3 maps to phoneContacts.get(1).
        int h = hiboxContacts.size();
        return position < h ? hiboxContacts.get(position) : phoneContacts.get(position - h);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView name = (TextView) view.findViewById(android.R.id.text1);
        TextView number = (TextView) view.findViewById(android.R.id.text2);
        Contact contact = (Contact) getItem(position);
        String[] phones = contact.getCellphone();
        // A contact with no numbers, or with a null first number, shows an empty second line.
        String phone = phones != null && phones.length > 0 && phones[0] != null ? phones[0] : "";
        name.setText(contact.getName());
        number.setText(highlight(phone, keyWord));
        return view;
    }

    /** Colours the first occurrence of {@code key} in {@code text}. */
    static CharSequence highlight(String text, String key) {
        // An empty key would match at index 0, so it is skipped. For text "5551234" and key "12",
        // i is 3, and the characters at indexes 3 and 4 are coloured.
        int i = key.isEmpty() ? -1 : text.indexOf(key);
        if (i < 0) {
            return text;
        }
        SpannableString s = new SpannableString(text);
        s.setSpan(new ForegroundColorSpan(HIGHLIGHT), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
