/*
 * Binds a section header for an EappCategory, drawing the whole title in color c_2. For the first
 * or common category it also shows an edit button that posts StartEditmodeEvent and adds report 3.
 * In mode 1 the button is hidden, the background turns white, and a common category's title gets a
 * drag-to-sort tip appended in color c_3.
 */
package com.baidu.hi.eapp.render;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.entity.EappCategory;
import com.baidu.hi.eapp.event.StartEditmodeEvent;
import com.baidu.hi.eapp.logreport.EappReport;
import com.baidu.hi.eapp.viewholder.EappViewHolder;
import com.baidu.hi.email.R;
import com.baidu.hi.utils.LocalLogForwarder;

public class GroupHeaderRenderer<T> extends ItemRenderer<T> {
    @Override
    public int getLayoutId() {
        return R.layout.item_eapp_group_header;
    }

    @Override
    public void bindView(EappViewHolder holder, T target, int position, int mode) {
        RelativeLayout group_title = (RelativeLayout) holder.itemView.findViewById(R.id.group_title);
        TextView title_name = (TextView) holder.itemView.findViewById(R.id.title_name);
        TextView title_edit = (TextView) holder.itemView.findViewById(R.id.title_edit);
        EappCategory category = (EappCategory) target;
        // The edit button's visibility is decided here. Mode 1 hides it again below, but only when
        // the name is non-null.
        if (category.isFirst() || category.isCommon()) {
            title_edit.setText(R.string.staff_manage);
            title_edit.setVisibility(View.VISIBLE);
            title_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HiApplication.getInstance().postEvent(new StartEditmodeEvent());
                    EappReport report = new EappReport(3);
                    LocalLogForwarder.getInstance().addReport(report);
                }
            });
        } else {
            title_edit.setVisibility(View.GONE);
        }
        // A null name leaves the title text and the background as the previous bind left them.
        String titleName = category.getName();
        //设置标题颜色
        if (titleName != null) {
            Resources resource = HiApplication.context.getResources();
            SpannableString builder = new SpannableString(titleName);
            builder.setSpan(new ForegroundColorSpan(resource.getColor(com.baidu.hi.push.R.color.c_2)), 0,
                    titleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title_name.setText(builder);
            if (mode == 1) {
                title_edit.setVisibility(View.GONE);
                //设置具有拖动排序的应用那部分背景为白色
                group_title.setBackgroundColor(Color.parseColor("#ffffff"));
                // Non-common categories get an empty tip, so only the title shows. A common
                // category named "Apps" reads "Apps" followed by the sort_by_drag_common text.
                String tip = "";
                String tipName = "";
                if (category.isCommon()) {
                    tip = resource.getString(R.string.sort_by_drag_common);
                }
                tipName = tip;
                SpannableString builder1 = new SpannableString(tipName);
                builder1.setSpan(new ForegroundColorSpan(resource.getColor(com.baidu.hi.push.R.color.c_3)), 0,
                        tipName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title_name.append(builder1);
            } else {
                group_title.setBackgroundColor(resource.getColor(com.baidu.hi.push.R.color.background_6_0));
            }
        }
    }
}
