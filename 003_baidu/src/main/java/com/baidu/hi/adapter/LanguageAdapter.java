/*
 * Lists language names as single-choice rows and marks the row whose index matches the translation
 * language index stored through PreferenceUtil.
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
import com.baidu.hi.common.PreferenceUtil;

import java.util.List;

/**
 * 语种适配器
 */
public class LanguageAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> languageData;
    /**
     * Read from preferences once in the constructor, and no code in this class changes it
     * afterwards. The mark therefore follows the index stored when the adapter was built.
     */
    private int selectedPosition;

    public LanguageAdapter(Context context, final List<String> languageData) {
        this.context = context;
        this.languageData = languageData;
        selectedPosition = PreferenceUtil.getTranslateLanguageIndex();
    }

    @Override
    public int getCount() {
        return languageData == null ? 0 : languageData.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list reports a count of zero; this still returns null instead of throwing if it
        // is called.
        return languageData == null ? null : languageData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LanguageViewHolder viewHolder;
        if (null == convertView) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root layout params from the XML are dropped; the
            // SuppressLint annotation covers that lint warning.
            convertView = mInflater.inflate(R.layout.single_choice_list_item, null);
            viewHolder = new LanguageViewHolder();
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content_txt);
            viewHolder.selectImage = (ImageView) convertView.findViewById(R.id.select_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LanguageViewHolder) convertView.getTag();
        }

        if (languageData != null) {
            viewHolder.contentText.setText(languageData.get(position));
        }
        // Both branches set visibility, so a recycled row that showed the mark loses it at any
        // other position.
        if (selectedPosition == position) {
            viewHolder.selectImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    class LanguageViewHolder {
        TextView contentText;
        ImageView selectImage;
    }
}
