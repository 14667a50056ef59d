/*
 * Lists the user's own expression packages with a check box per row, and keeps selectedIds, the
 * set of checked emotion ids, in step with each package's selected flag. Ids enter the set when a
 * selected package's row is bound or a box is checked, and leave it when a box is cleared. Every
 * toggle reports the whole set to the CheckStatusListener, which is called without a null check,
 * so it has to be set before a box can change. setEmotionPackages swaps the data and redraws.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.EmotionPackage;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 显示表情列表适配器 (我的表情)
 *
 */
public class ExpressionMineAdapter extends BaseAdapter {

    /**
     * 选中表情ID的列表
     */
    final Set<Long> selectedIds;

    /**
     * 布局填充器
     */
    private final LayoutInflater mInflater;

    /**
     * 当前页面的表情数据
     */
    private List<EmotionPackage> mListData;

    /**
     * 选中状态变化监听器
     */
    CheckStatusListener checkStatusListener;

    /**
     * 选中状态变化监听器接口
     */
    public interface CheckStatusListener {
        void onCheckStatusChanged(Set<Long> selectedIds);
    }

    /**
     * 各种控件持有者类
     */
    static class EmotionViewHolder {
        CheckBox checkBox;
        ImageView thumbnail;
        TextView nameView;
        TextView descriptionView;
    }

    /**
     * 构建适配器
     *
     * @param context      当前上下文
     * @param listData     数据列表
     *
     */
    public ExpressionMineAdapter(final Context context, final List<EmotionPackage> listData) {
        mListData = listData;
        // Starts empty rather than from the packages' flags; getView adds the selected ones as
        // their rows are bound.
        selectedIds = new HashSet<Long>();

        mInflater = LayoutInflater.from(context);
    }

    /**
     * 设置选中状态变化监听器
     *
     * @param listener 监听器
     */
    public void setCheckStatusListener(CheckStatusListener listener) {
        checkStatusListener = listener;
    }

    @Override
    public int getCount() {
        if (mListData == null) {
            return 0;
        }
        return mListData.size();
    }

    @Override
    public Object getItem(final int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        EmotionViewHolder holder;

        View view = convertView;

        if (view == null) {
            holder = new EmotionViewHolder();

            // Inflated with no parent, which is what the InflateParams suppression covers.
            view = mInflater.inflate(R.layout.drag_list_item, null);

            holder.checkBox = (CheckBox) view.findViewById(R.id.click_remove);
            holder.thumbnail = (ImageView) view.findViewById(R.id.express_thumbnail);
            holder.nameView = (TextView) view.findViewById(R.id.express_name);
            holder.descriptionView = (TextView) view.findViewById(R.id.express_description);

            view.setTag(holder);
        } else {
            holder = (EmotionViewHolder) view.getTag();
        }

        EmotionPackage ep = mListData.get(position);

        if (ep != null) {

            // The tag is set before setChecked for a reason. A recycled box still carries the
            // listener from its previous row. If setChecked changes the box's state, that listener
            // fires and reads the tag, so it writes the new package's own flag back and reports
            // the set, and the old package is left alone.
            holder.checkBox.setTag(ep);
            holder.checkBox.setChecked(ep.isSelected());
            if (ep.isSelected()) {
                selectedIds.add((long) ep.getEmotionId());
            }
            // A fresh listener is set on each bind. It reads the package from the tag, not from
            // ep, so it acts on the package now shown.
            holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    EmotionPackage emotionPackage = (EmotionPackage) buttonView.getTag();
                    if (null == emotionPackage) {
                        LogUtil.e("ExpressionEditAdapter", "Express::onCheckedChanged compound button get tag is null.");
                        return;
                    }
                    emotionPackage.setSelected(isChecked);
                    LogUtil.i("ExpressionEditAdapter", "Express::onCheckedChanged isChecked: " + isChecked + " id: "
                            + emotionPackage.getEmotionId());
                    if (isChecked) {
                        selectedIds.add((long) emotionPackage.getEmotionId());
                    } else {
                        selectedIds.remove((long) emotionPackage.getEmotionId());
                    }
                    // Passes the live set rather than a copy, so the listener also sees later
                    // changes.
                    checkStatusListener.onCheckStatusChanged(selectedIds);
                }
            });

            holder.nameView.setText(ep.getName());

            holder.descriptionView.setText(ep.getDescription());

            String thumbnailMd5 = ep.getThumbnail();
            int id = ep.getEmotionId();

            if (StringUtil2.isNotEmpty(thumbnailMd5)) {
                String thumbnailUrl = "https://cdn.messenger.example/" + thumbnailMd5;
                ExpressionLogic.getInstance().showHeadImage(id, thumbnailUrl, holder.thumbnail, R.drawable.default_headicon_online);
            }
        }

        return view;
    }

    /**
     * 清除所有选中状态
     */
    public void clearSelection() {
        // Only the id set is emptied. Packages keep their selected flags and boxes on screen stay
        // checked, so binding a selected package adds its id again.
        selectedIds.clear();
    }

    /**
     * 设置显示数据
     *
     * @param listData 数据列表
     */
    public void setEmotionPackages(List<EmotionPackage> listData) {
        // The id set is not cleared here, so ids from the old list remain until clearSelection is
        // called.
        mListData = listData;

        notifyDataSetChanged();
    }
}
