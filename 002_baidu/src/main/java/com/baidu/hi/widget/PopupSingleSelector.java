/*
 * A RelativeLayout that inflates a single-choice ListView plus a clickable area, with list rows
 * taken from a string-array resource named in XML. Outside the layout editor, each constructor
 * runs init, which reads that attribute into items, inflates the views, and builds the adapter
 * over the items array held at that moment. ItemAdapter draws each row as a TextView and can add a
 * left icon from itemIcons at the same position. setDefautSelection checks one row after the views
 * exist.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.qr.R;

/**
 * 弹出框选择器
 *
 */
public class PopupSingleSelector extends RelativeLayout {

    private ListView listView;

    private View clickView;

    private String[] items = {};

    private ItemAdapter adapter;

    private OnItemClickListener itemClickListener;

    private OnClickListener onClickListener;

    /**
     * Drawable resource ids for row icons; empty by default, so no row gets an icon.
     */
    int[] itemIcons = {};

    public PopupSingleSelector(Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
        init(null, context);
    }

    public PopupSingleSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        init(attrs, context);
    }

    public PopupSingleSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
        init(attrs, context);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void init(AttributeSet attrs, Context context) {
        if (attrs != null) {
            Resources res = getResources();
            // The attribute is read from the app namespace as a resource id; when it is absent, -1
            // comes back and the check below skips it.
            int itemsResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "stringArr", -1);
            if (itemsResId > -1) {
                // The adapter does not exist yet at this point, so the refresh inside setItems
                // does nothing and the new array only reaches the list when initViews builds the
                // adapter.
                setItems(res.getStringArray(itemsResId));
            }
        }
        initViews(context);
        refreshAdapter();
        bindListeners();
    }

    private void bindListeners() {
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
        if (onClickListener != null) {
            clickView.setOnClickListener(onClickListener);
        }
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_select_item, this, true);

        // The adapter is built over whatever array items holds now, which is the XML array or the
        // empty default.
        adapter = new ItemAdapter(context, R.layout.simple_list_item_checked, R.id.text1, items);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        // Single choice mode makes checking a row uncheck the previously checked one.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        clickView = view.findViewById(R.id.layout);
    }

    /**
     * 设置选项内容
     * @param items
     */
    private boolean setItems(String[] items) {
        // An empty array is refused with false, and the previous items are kept.
        if (items.length == 0) {
            return false;
        }
        this.items = items;
        refreshAdapter();
        return true;
    }

    /**
     * 设置默认选项
     * @param pos 选项数组items[]的索引
     */
    public void setDefautSelection(int pos) {
        // The row is checked only when the views exist and pos is no greater than the list's row
        // count.
        if (adapter != null && listView != null && listView.getCount() >= pos) {
            listView.setItemChecked(pos, true);
        }
    }

    /**
     * Adds an optional left icon, taken from itemIcons by row position, to the rows of a plain
     * ArrayAdapter.
     */
    private class ItemAdapter extends ArrayAdapter<String> {
        ItemAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            // The cast relies on the row view returned by the base adapter being a TextView.
            TextView textView = (TextView) super.getView(position, convertView, parent);
            // itemIcons is indexed by the same position as items; a row without an entry, or with
            // 0, has no icon.
            int iconRes = position < itemIcons.length ? itemIcons[position] : 0;
            if (iconRes != 0) {
                Drawable drawable = getResources().getDrawable(iconRes);
                // setCompoundDrawables needs explicit bounds, and these shrink the icon to 1/1.2
                // of its intrinsic size, so a 48x48 drawable is drawn at 40x40.
                drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() / 1.2),
                        (int)(drawable.getIntrinsicHeight() / 1.2));
                textView.setCompoundDrawables(drawable, null ,null, null);
            }
            return textView;
        }

    }

}
