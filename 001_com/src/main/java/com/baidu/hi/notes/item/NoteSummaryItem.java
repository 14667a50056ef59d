/*
 * Fills the common note row: pin marker, title, remark, update date, source line and edited label.
 * createView inflates layoutRes and keeps the views. initParam, reached through bind, reads
 * noteDetails and prefers highlighted spans from noteState when present. Subclasses replace
 * layoutRes in their constructors and add their own views after calling super.
 */
package com.baidu.hi.notes.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TimeUtil;

public class NoteSummaryItem extends NoteItemBase {

    private ImageView pinIcon;
    /**
     * Package-visible so subclass constructors can replace it before createView inflates it.
     */
    int layoutRes = R.layout.hi_mobile_note_summary_item;
    private TextView title, remarkView;


    public NoteSummaryItem(Context context) {
        super(context);
    }


    @Override
    protected void initListener() {
    }

    @Override
    protected void initParam() {

        if (noteDetails.getIsSticked() == 1) {
            pinIcon.setVisibility(View.VISIBLE);
        } else {
            pinIcon.setVisibility(View.GONE);
        }
        // A missing title gets the placeholder only when the note also has no remark and no files;
        // otherwise the title line is hidden and the other content stands in.
        if (TextUtils.isEmpty(noteDetails.getTitle())) {
            if (TextUtils.isEmpty(noteDetails.getRemark()) && noteDetails.getFiles().isEmpty()) {
                title.setText(R.string.note_no_title);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText((noteState == null || noteState.getTitleSpannable() == null) ? noteDetails.getTitle() : noteState.getTitleSpannable());
        }
        // The remark row shows if either a plain remark or a highlighted content span exists, and
        // the span is used when present.
        if (TextUtils.isEmpty(noteDetails.getRemark()) && (noteState == null || noteState.getContentSpannable() == null)) {
            remarkView.setVisibility(View.GONE);
        } else {
            LogUtil.w("initParam", "getView:" + (noteState == null));
            remarkView.setVisibility(View.VISIBLE);
            remarkView.setText((noteState == null || noteState.getContentSpannable() == null) ?
                    noteDetails.getRemark() : noteState.getContentSpannable());
        }

        String date = TimeUtil.formatTime(noteDetails.getUpdateTime(), "yyyy/MM/dd HH:mm");

        // The formatted value is yyyy/MM/dd HH:mm, with the space at index 10: a note updated
        // today shows substring(11), the HH:mm part, while others show substring(0, 10), the date
        // part. Dashes in today are turned into slashes so the prefix test matches this format.
        if (date.startsWith(today.replace('-', '/'))) {
            dateLabel.setText(date.substring(11));
        } else {
            dateLabel.setText(date.substring(0, 10));
        }


        String fromText = "";
        // Without a chat source the row shows the generic note text and never the edited label.
        if (noteDetails.getChatSource() == null) {
            fromText = context.getString(R.string.note_text);
            editedLabel.setVisibility(View.GONE);
        } else {
            String prefix = getPrefix();
            if (!TextUtils.isEmpty(prefix)) {
                // The prefix and a space appear only when getPrefix returns text; otherwise the
                // chat name stands alone.
                fromText = prefix + " ";
            }
            fromText = fromText + noteDetails.getChatSource().getChatName();
            // The edited label is shown when the create and update time values compare unequal.
            if (noteDetails.getCreateTime() != noteDetails.getUpdateTime()) {
                editedLabel.setVisibility(View.VISIBLE);
            } else {
                editedLabel.setVisibility(View.GONE);
            }
        }
        from.setText(fromText);

    }

    @Override
    public View createView(Object state) {
        // Called first so noteState is recorded before the views are built; its null return is
        // ignored.
        super.createView(state);
        // With a null root, the layout's top-level layout attributes are not applied at inflation
        // time.
        View convertView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        title = (TextView) convertView.findViewById(R.id.title);
        remarkView = (TextView) convertView.findViewById(R.id.remark);
        headIcon = (ImageView) convertView.findViewById(R.id.head_icon);
        from = (TextView) convertView.findViewById(R.id.from);
        editedLabel = (TextView) convertView.findViewById(R.id.edit_status);
        dateLabel = (TextView) convertView.findViewById(R.id.date);
        pinIcon = (ImageView) convertView.findViewById(R.id.head_pin_img);

        return convertView;
    }

    private String getPrefix() {
        String prefix = "";
        // Chat types 2, 3 and 4 map to the group, topic and public tab labels; any other type
        // yields an empty prefix.
        switch (noteDetails.getChatSource().getChatType()) {
            case 2:
                prefix = context.getString(R.string.tab_group);
                break;
            case 3:
                prefix = context.getString(R.string.tab_topic);
                break;
            case 4:
                prefix = context.getString(R.string.tab_public);
                break;
            default:
                break;
        }
        return prefix;
    }


}
