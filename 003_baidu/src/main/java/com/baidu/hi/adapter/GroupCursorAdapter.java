/*
 * Turns rows of a group cursor into group_item views: each row shows the group's remark or,
 * failing that, its name, a flag for groups with a positive corp id, an icon chosen by the scheme
 * column, and the group avatar. When clicks are enabled, tapping the avatar opens GroupInfo for
 * that group's id. A holder on each view caches the child lookups across recycling.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.GroupInfo;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.Group;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtil2;

/**
 * 将Cursor转换为View
 */
public class GroupCursorAdapter extends ResourceCursorAdapter {
    private final boolean hasFlag = false;
    private boolean clickEnabled = true;
    /**
     * Bounds are set once here because setCompoundDrawables draws a drawable only with the bounds
     * it already has.
     */
    private final Drawable flagIcon;

    /**
     * 构造函数，初始化
     *
     * @param context context
     * @param cursor  cursor
     */
    public GroupCursorAdapter(Context context, Cursor cursor) {
        super(context, R.layout.group_item, cursor);

        Resources resource = context.getResources();
        flagIcon = resource.getDrawable(R.drawable.e_flag_icon);
        flagIcon.setBounds(0, 0,
                flagIcon.getIntrinsicWidth(),
                flagIcon.getIntrinsicHeight());
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The holder is created on the first bind of a newly inflated view and reused after that.
        GroupViewHolder cView = (GroupViewHolder) view.getTag();
        if (cView == null) {
            cView = new GroupViewHolder();
            cView.headImage = (ImageView) view.findViewById(R.id.group_head_image);
            cView.nameText = (TextView) view.findViewById(R.id.group_display_name);
            cView.schemeIcon = (ImageView) view.findViewById(R.id.group_scheme);
            view.setTag(cView);
        }

        long groupId = BaseDao.getLong(cursor, "_id");

        int corpId = BaseDao.getInt(cursor, "corp_id");
        String groupMemo = BaseDao.getString(cursor, "remark");
        String groupName = BaseDao.getString(cursor, "group_name");
        // A non-empty remark takes priority over the group name.
        if (StringUtil2.isNotEmpty(groupMemo)) {
            cView.nameText.setText(groupMemo);
        } else {
            cView.nameText.setText(groupName);
        }
        // The flag is cleared explicitly for other groups so a recycled row does not keep it.
        if (corpId > 0) {
            cView.nameText.setCompoundDrawables(null, null, flagIcon, null);
        } else {
            cView.nameText.setCompoundDrawables(null, null, null, null);
        }

        int scheme = BaseDao.getInt(cursor, "scheme");
        // Scheme 3 shows a shield, 2 and 4 show the notify icon, and any other value hides the
        // icon.
        switch (scheme) {
            case 3:
                cView.schemeIcon.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayResource(R.drawable.shield, cView.schemeIcon);
                break;
            case 2:
            case 4:
                cView.schemeIcon.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayResource(R.drawable.group_notify_msg_icon, cView.schemeIcon);
                break;
            default:
                cView.schemeIcon.setVisibility(View.GONE);
                ImageLoader2.getInstance().displayResource(R.drawable.group_rcv_msg_icon, cView.schemeIcon);
                break;
        }

        String head = Group.buildHeadUrl(BaseDao.getString(cursor, "head"));
        String displayName = Group.getDisplayName(groupMemo, groupName);
        ImageLoader2.getInstance().loadGroupAvatar(head, displayName, R.drawable.default_headicon_group,
                cView.headImage, groupId, true, "GroupAdapter");
        // The id is stored on the view itself so the listener reads the group currently bound to a
        // recycled row, not the one it was first created for.
        cView.headImage.setTag(R.id.tag_imageview_id, groupId);
        if (clickEnabled) {
            cView.headImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Long groupId = (Long) view.getTag(R.id.tag_imageview_id);
                    // A missing or zero id is ignored, so no screen opens.
                    if (groupId != null && groupId != 0) {
                        // The intent is built with the application context but started from the
                        // context passed to bindView.
                        Intent grpIntent = new Intent(HiApplication.context,
                                GroupInfo.class);
                        grpIntent.putExtra("chat_intent_chatId", groupId.longValue());
                        context.startActivity(grpIntent);
                    }
                }
            });
        }


    }

    public static class GroupViewHolder {
        TextView nameText;
        public ImageView headImage;
        ImageView schemeIcon;
    }
}
