/*
 * Backs a single-choice list whose rows are the strings of a string-array resource. The
 * constructor copies the array into an internal list once and records the selected index. getView
 * shows each string and makes the check icon visible only on the row whose position equals that
 * index. No method here changes the index after construction.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 不同的设置项显示内容不同
 */
public class SchemeOptionAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater layoutInflater;
    private final List<String> list = new ArrayList<>();
	private String[] items;
	private int selectedIndex;

    public SchemeOptionAdapter(Context contxt, int stringId, int curIndex) {
		context = contxt;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initItems(stringId, curIndex);
	}

	private void initItems(int stringId, int curIndex) {
		if (items == null) {
			items = context.getResources().getStringArray(stringId);
		}
		Collections.addAll(list, items);
		// curIndex is not checked against the list size; a value outside 0..count-1 simply leaves
		// every row unmarked.
		selectedIndex = curIndex;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    static class ViewHolder {

        TextView textView;

        ImageView checkIcon;

    }

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its two child views are cached in a ViewHolder stored as the
        // tag; a recycled row gets its holder back from that tag.
        if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.single_choice_list_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.content_txt);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.select_img);
            convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
        }
		holder.textView.setText(list.get(position));
		// Visibility is set in both branches because a recycled row may still show the icon from
		// the position it last displayed.
		if (selectedIndex == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
            holder.checkIcon.setVisibility(View.GONE);
        }
		return convertView;
	}
}
