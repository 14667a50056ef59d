/*
 * Backs a ListView with a list of SortModel rows and a map from name to code. updateList swaps the
 * list reference, and getView and getPositionForSection both read whichever list is current. Rows
 * are expected in letter order, because a letter header shows wherever a row's letter differs from
 * the row before it.
 */
package com.baidu.hi.widget.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.hi.R;

import java.util.List;
import java.util.Map;

/**
 * The country list: each row shows the country's name and its calling code, and the first row of
 * each index letter shows the letter above it.
 */
public class SortAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The list is not copied, so changes the caller makes to it show only after
     * notifyDataSetChanged.
     */
    private List<SortModel> list;
    /**
     * Keyed by the name that SortModel.getName returns; a null map leaves every code blank.
     */
    private final Map<String, String> codes;

    public SortAdapter(Context context, List<SortModel> list, Map<String, String> codes) {
        this.context = context;
        this.list = list;
        this.codes = codes;
    }

    /** Shows these rows instead (the filtered list). */
    public void updateList(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is filtered.
        return position;
    }

    /** The first row filed under this letter, or -1 when none is. */
    public int getPositionForSection(int section) {
        // A linear scan. section is a character code, compared with the upper-cased first
        // character of each letter: section 'C' (67) finds the first row whose letter starts with
        // "c" or "C".
        for (int i = 0; i < getCount(); i++) {
            String letter = list.get(i).getLetter();
            if (letter != null && !letter.isEmpty() && Character.toUpperCase(letter.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so the child views are looked up on every call and every field is
        // set again, leaving nothing from the reused row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sortlistview_country_item, parent, false);
        }
        SortModel model = list.get(position);
        TextView letter = (TextView) convertView.findViewById(R.id.sort_item_letter);
        TextView name = (TextView) convertView.findViewById(R.id.sort_item_name);
        TextView code = (TextView) convertView.findViewById(R.id.sort_item_code);
        // String.valueOf turns a null letter into the text "null", so equals never throws, and row
        // 0 always shows its header. For letters A, A, B, headers show on rows 0 and 2.
        boolean first = position == 0 || !String.valueOf(model.getLetter())
                .equals(list.get(position - 1).getLetter());
        letter.setVisibility(first ? View.VISIBLE : View.GONE);
        letter.setText(model.getLetter());
        name.setText(model.getName());
        // A name missing from the map, or a null map, gives an empty code, so a recycled row never
        // shows the previous row's code.
        String countryCode = codes == null ? null : codes.get(model.getName());
        code.setText(countryCode == null ? "" : countryCode);
        return convertView;
    }
}
