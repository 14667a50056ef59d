/*
 * Backs the member list for creating a group face to face: setData swaps in the member list and
 * getView fills a recycled row holder with each member's name and avatar, falling back to a
 * default head icon when no avatar key is present. setData does not notify, so the caller must
 * call notifyDataSetChanged afterwards.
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
import com.baidu.hi.entity.F2FMembersEntity;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtil2;

import java.util.List;

/**
 * 面对面建群 成员列表 适配器
 */
public class F2FMembersAdapter extends BaseAdapter {

    private final Context context;

    //成员数据
    private List<F2FMembersEntity> data;

    /**
     * 构造
     *
     * @param context 上下文
     */
    public F2FMembersAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // A list that has not been set yet shows as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        if (data == null) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated once per new row; the holder tag lets recycled rows skip the view lookups.
            convertView = inflater.inflate(R.layout.face_to_face_members_item, null);
            holder = new MemberViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.imageView = (ImageView) convertView.findViewById(R.id.user_head);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // getView assumes data is set, which holds whenever getCount returned more than zero.
        F2FMembersEntity entity = data.get(position);
        long uid = entity.getUid();
        String displayName = entity.getUsername();
        String avatar = entity.getAvatarMd5();
        // An empty name clears the previous text on a recycled row.
        if (StringUtil2.isNotEmpty(displayName)) {
            holder.nameView.setText(displayName);
        } else {
            holder.nameView.setText("");
        }
        // The literal text "null" is treated like a missing avatar; otherwise the avatar key plus
        // ".jpg" names the file to load.
        if (StringUtil2.isNotEmpty(avatar) && !avatar.equals("null")) {
            String fileName = avatar + ".jpg";
            ImageLoader2.getInstance().loadAvatar(fileName, R.drawable.default_headicon_online, holder.imageView, uid, true, "chat_head");
        } else {
            // Setting the default explicitly stops a recycled row from keeping the previous
            // member's picture.
            holder.imageView.setImageResource(R.drawable.default_headicon_online);
        }
        return convertView;
    }

    public void setData(List<F2FMembersEntity> data) {
        this.data = data;
    }

    class MemberViewHolder {
        TextView nameView;
        ImageView imageView;
    }

}
