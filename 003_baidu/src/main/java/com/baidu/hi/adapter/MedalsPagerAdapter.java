/*
 * Shows medal details as pager pages, each an inflated layout with an icon loaded by URL through
 * ImageLoader, a description and a reason. destroyItem removes a page from its container and
 * queues it as a weak reference. instantiateItem binds the first queued layout, if any, and
 * removes it from the queue. It then inflates and binds a fresh page, adds it to the pager and
 * returns it as the page key.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.eapp.entity.json.MedalsEntity;
import com.baidu.hi.utils.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 勋章明细弹框的适配器
 */
public class MedalsPagerAdapter extends PagerAdapter {


    // viewPager
    private ViewPager viewPager;
    // 列表数据
    private final List<MedalsEntity> list;
    // 被复用的布局
    private final List<WeakReference<LinearLayout>> recycledViews;
    // 输出器
    private final LayoutInflater inflater;

    public MedalsPagerAdapter(Context context, List<MedalsEntity> list){
        this.list = list;
        recycledViews = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page key is the view itself, as instantiateItem returns it.
        LinearLayout recycledView = (LinearLayout) object;
        container.removeView(recycledView);
        // Held weakly, so a queued layout may be collected before it is taken again.
        recycledViews.add(new WeakReference<>(recycledView));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        int size = recycledViews.size();
        // The first container passed in is kept as the pager that new pages are added to.
        if(viewPager == null){
            viewPager = (ViewPager) container;
        }
        if(size > 0) {
            WeakReference<LinearLayout> weakReference = recycledViews.get(0);
            if(weakReference != null) {
                // If the layout was collected, get() returns null and bindItemView inflates a new
                // one.
                bindItemView(weakReference.get(), position);
                recycledViews.remove(0);
            }
        }
        View view = bindItemView(null, position);
        viewPager.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @SuppressLint("InflateParams")
    private View bindItemView(LinearLayout convertView, int position) {
        LinearLayout view = convertView;
        MedalsViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent; the page is attached later through addView.
            view = (LinearLayout) inflater.inflate(R.layout.medals_detail_dialog_item, null);
            viewHolder = new MedalsViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.medals_detail_icon);
            viewHolder.descTxt = (TextView) view.findViewById(R.id.medals_detail_desc);
            viewHolder.reasonTxt = (TextView) view.findViewById(R.id.medals_detail_reason);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MedalsViewHolder) convertView.getTag();
        }

        // Positions outside the list, or a null list, return the layout without binding any data.
        if(list == null || position >= list.size()) {
            return view;
        }
        MedalsEntity medalsEntity = list.get(position);
        ImageLoader.getInstance().displayImage(medalsEntity.getIcon_detail(), viewHolder.icon);
        viewHolder.descTxt.setText(medalsEntity.getDesc());
        viewHolder.reasonTxt.setText(medalsEntity.getReason());

        return view;
    }

    /**
     * item视图元素封装类
     */
    class MedalsViewHolder {

        ImageView icon;

        TextView descTxt;

        TextView reasonTxt;
    }
}
