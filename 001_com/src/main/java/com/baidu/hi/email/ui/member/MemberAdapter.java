/*
 * Binds a list of MemberInfo to member rows. Each row shows the member's address, or its name when
 * the address is empty, and a type header naming the role (from, to, cc, bcc or reply-to) only
 * when the member's type differs from the row above. The list therefore needs members of one type
 * kept together for each role to get a single header. Row views are recycled, with their children
 * cached in a ViewHolder stored as the view's tag.
 */
package com.baidu.hi.email.ui.member;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.email.ui.EmailMemberDetailActivity.MemberInfo;

import java.util.ArrayList;

public class MemberAdapter extends BaseAdapter {

    private static final String TAG = MemberAdapter.class.getSimpleName();

    private final Context mContext;

    /**
     * The caller's list is kept by reference and not copied, so changes to it show once the
     * adapter is notified.
     */
    private final ArrayList<MemberInfo> mMemberList;

    private final LayoutInflater mInflater;

    public MemberAdapter(final Context context, final ArrayList<MemberInfo> memberList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mMemberList = memberList;
    }

    @Override
    public int getCount() {
        if (mMemberList == null) {
            return 0;
        }

        return mMemberList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mMemberList == null) {
            return 0;
        }

        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow positions and shift when the list
        // changes.
        return position;
    }

    /**
     * Types 0 to 4 map to the from, to, cc, bcc and reply-to labels; any other value, including a
     * negative one, leaves the TextView's text as it was.
     */
    private void showMemberType(final TextView member, final int type) {
        if (member == null) {
            return;
        }

        if (type < 0) {
            return;
        }

        switch (type) {
            case 0:
                member.setText(mContext.getResources().getString(R.string.member_type_from));
                break;
            case 1:
                member.setText(mContext.getResources().getString(R.string.member_type_to));
                break;
            case 2:
                member.setText(mContext.getResources().getString(R.string.member_type_cc));
                break;
            case 3:
                member.setText(mContext.getResources().getString(R.string.member_type_bcc));
                break;
            case 4:
                member.setText(mContext.getResources().getString(R.string.member_type_replyto));
                break;
            default:
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View memberView = convertView;
        ViewHolder holder = null;

        // Inflation and the child lookups happen only for a new row; a recycled row already
        // carries its holder in the tag.
        if (memberView == null) {
            memberView = mInflater.inflate(R.layout.hi_member_list_item, parent, false);
            holder = new ViewHolder();
            holder.typeContainer = memberView.findViewById(R.id.member_type_container);
            holder.typeView = (TextView) memberView.findViewById(R.id.member_type);
            holder.memberView = (TextView) memberView.findViewById(R.id.member);
            memberView.setTag(holder);
        }

        MemberInfo memberInfo = mMemberList.get(position);
        holder = (ViewHolder) memberView.getTag();
        // A view without a holder tag is returned unbound.
        if (holder == null) {
            return memberView;
        }

        if (!TextUtils.isEmpty(memberInfo.address)) {
            holder.memberView.setText(memberInfo.address);
        } else {
            holder.memberView.setText(memberInfo.name);
        }

        Log.d(TAG, "NotifyMail::getView " + position);
        boolean show = false;
        // Header rule: for types [1, 1, 2], row 0 shows the 'to' header because it is first, row 1
        // hides it because its type matches row 0, and row 2 shows 'cc' because the type changed.
        if (position == 0) {
            show = true;
        } else {
            MemberInfo previousMemberInfo = mMemberList.get(position - 1);
            if (previousMemberInfo.type != memberInfo.type) {
                show = true;
            }
        }

        if (!show) {
            // GONE is set explicitly because a recycled row may still show the header from its
            // previous position.
            holder.typeContainer.setVisibility(View.GONE);
        } else {
            holder.typeContainer.setVisibility(View.VISIBLE);
            showMemberType(holder.typeView, memberInfo.type);
        }
        return memberView;
    }

    static class ViewHolder {

        View typeContainer;

        TextView typeView;

        TextView memberView;
    }

}
