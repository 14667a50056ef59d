package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.ListConfig;

/**
 * The menu of actions that pops up over a chat message: one row per label, with its icon. It is
 * placed config.gravity pixels from the top of the screen and is never taller than
 * config.animStyle (the height of the chat list); a tap on a row is handed to
 * config.itemClickListener and closes the menu.
 */
public class ListPopupMenu {

    private final ListConfig config;
    private PopupWindow popupWindow;

    public ListPopupMenu(ListConfig config) {
        this.config = config;
    }

    public void show() {
        final Context context = config.context;
        ListView listView = new ListView(context);
        listView.setAdapter(new MenuAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (config.itemClickListener != null) {
                    config.itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = listView.getMeasuredHeight() * listView.getAdapter().getCount();
        if (config.animStyle > 0 && height > config.animStyle) {
            height = config.animStyle;
        }
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(config.rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, config.gravity);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private class MenuAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        MenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return config.labels == null ? 0 : config.labels.length;
        }

        @Override
        public Object getItem(int position) {
            return config.labels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : inflater.inflate(R.layout.list_popup_menu_item, parent, false);
            ((TextView) row.findViewById(R.id.list_popup_menu_label)).setText(config.labels[position]);
            ImageView icon = (ImageView) row.findViewById(R.id.list_popup_menu_icon);
            if (config.iconIds != null && position < config.iconIds.length && config.iconIds[position] != null) {
                icon.setImageResource(config.iconIds[position]);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            return row;
        }
    }
}
