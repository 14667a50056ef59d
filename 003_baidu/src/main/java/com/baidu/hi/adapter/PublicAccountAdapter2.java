/*
 * Shows public accounts in an alphabetical list with letter headers, and implements SectionIndexer
 * so a side index can jump between the sections "#" and A to Z. Each row's header letter comes
 * from its sort key, and section lookups map sort-key initials onto the 27 section characters.
 * Accounts whose ids are in the set given to setNewPublicAccountIds get a "new" flag, and a new
 * first row gets the new-accounts title as its header. Tapping an avatar opens PublicAccountDetail
 * for that account.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.PublicAccountDetail;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PublicAccountAdapter2 extends BaseAdapter implements SectionIndexer {

    final Context context;

    /**
     * Never null: the constructor and setData put an empty list in place of null.
     */
    List<PublicAccount> mList;                              //页面展示的账号列表

    /**
     * Index 0 is the "#" section and 1 to 26 are A to Z; getSections, getSectionForPosition and
     * getPositionForSection all use these positions.
     */
    private final String sectionChars = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";   //详情见SectionIndexer的说明

    private Set<Long> newPublicAccountIds;                   //新公众账号id集合

    public PublicAccountAdapter2(Context c, List<PublicAccount> list) {
        context = c;
        if (list != null) {
            mList = list;
        } else {
            mList = new ArrayList<>();
        }
    }

    /**
     * 设置新的公众帐号id集合
     */
    public void setNewPublicAccountIds(Set<Long> newPublicAccountIds) {
        this.newPublicAccountIds = newPublicAccountIds;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getPositionForSection(int section) {
        // Searches from the requested section downward and returns the first row whose title's
        // first character matches, so a section with no rows lands on the nearest earlier one.
        // Section 0 matches the digits 0 to 9 instead of "#". For example, asking for C (3) with
        // no C rows but some B rows returns the first B row; if nothing matches at all, the result
        // is 0.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (com.woozzu.android.util.StringMatcher.match(String.valueOf(getSectionTitle(j).charAt(0)), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (com.woozzu.android.util.StringMatcher.match(String.valueOf(getSectionTitle(j).charAt(0)), String.valueOf(sectionChars.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the index of the title's first character in sectionChars, or 0 when the title is
        // empty or that character is not among them, such as a lowercase letter.
        String title = getSectionTitle(position);

        if (!TextUtils.isEmpty(title)) {
            if (sectionChars != null) {
                int index = sectionChars.indexOf(title.charAt(0));
                if (index >= 0) {
                    return index;
                }
            }
        }
        return 0;
    }

    public Object[] getSections() {
        String[] sections = new String[sectionChars.length()];
        for (int i = 0; i < sectionChars.length(); i++) {
            sections[i] = String.valueOf(sectionChars.charAt(i));
        }
        return sections;
    }

    /**
     * Title for row i is its sort key, or the new-accounts string ("#" without a context) when the
     * key starts with a space, or "#" when the list, account or key is empty.
     */
    private String getSectionTitle(int i) {
        if (mList != null && mList.size() > 0) {
            PublicAccount account = mList.get(i);
            if (account != null && !TextUtils.isEmpty(account.getSortKey())) {
                if (account.getSortKey().startsWith(" ")) {
                    if (context == null) {
                        return "#";
                    } else {
                        return context.getString(R.string.new_publicaccount);
                    }
                } else {
                    return account.getSortKey();
                }
            }
        }
        return "#";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PublicAccount account = mList.get(position);
        View view = convertView;
        PublicAccountViewHolder holder = null;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.public_account_item, parent, false);
            holder = new PublicAccountViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_acc_name);
            holder.headView = (ImageView) view.findViewById(R.id.iv_acc_header);
            holder.enterpriseFlagView = (ImageView) view.findViewById(R.id.iv_acc_eflag);
            holder.startLayout = view.findViewById(R.id.public_start_lay);
            holder.startText = (TextView) view.findViewById(R.id.public_start);
            holder.schemeView = (ImageView) view.findViewById(R.id.acc_scheme);
            holder.newFlagView = (ImageView) view.findViewById(R.id.iv_acc_nflag);
            view.setTag(holder);
        }
        // The tag is read for both new and recycled views, so a fresh holder is picked up the same
        // way.
        holder = (PublicAccountViewHolder) view.getTag();
        // Header and new flag are reset first because a recycled row may show another account's
        // state.
        holder.startLayout.setVisibility(View.GONE);
        holder.newFlagView.setVisibility(View.GONE);
        if (newPublicAccountIds != null && newPublicAccountIds.contains(account.getAccountId())) {
            holder.newFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.newFlagView.setVisibility(View.GONE);
        }
        // 首先处理字母开头的问题
        if (position == 0) {
            // The top row always gets a header: the new-accounts title if this account is new,
            // else the uppercased first character of its sort key, or "#" when the key is empty.
            holder.startLayout.setVisibility(View.VISIBLE);
            if (newPublicAccountIds != null && newPublicAccountIds.contains(account.getAccountId())) {
                if (context == null) {
                    holder.startText.setText("#");
                } else {
                    String newPublicAccountTitle = context.getString(R.string.new_publicaccount);
                    holder.startText.setText(newPublicAccountTitle);
                }
            } else {
                if (!TextUtils.isEmpty(account.getSortKey())) {
                    holder.startText.setText(String.valueOf(account.getSortKey().toUpperCase().charAt(0)));
                } else {
                    holder.startText.setText("#");
                }
            }

        } else {
            // Later rows get a header only when both sort keys are non-empty and their uppercased
            // first characters differ; "bank" followed by "Cafe" gives a "C" header, while "Cafe"
            // after "city" gives none.
            PublicAccount beforeAccount = mList.get(position - 1);
            if (!TextUtils.isEmpty(beforeAccount.getSortKey()) && !TextUtils.isEmpty(account.getSortKey())) {
                char currentchar = account.getSortKey().toUpperCase().charAt(0);
                char beforechar = beforeAccount.getSortKey().toUpperCase().charAt(0);
                if (currentchar != beforechar) {
                    holder.startLayout.setVisibility(View.VISIBLE);
                    holder.startText.setText(String.valueOf(currentchar));
                }
            }
        }
        if (EappManager.getInstance().isEnterpriseCorp(account.getCorpId())) {
            holder.enterpriseFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.enterpriseFlagView.setVisibility(View.GONE);
        }
        String name = account.getName();
        holder.nameView.setText(name);
        // The literal string "null" is handled like an empty URL and gets the default avatar.
        if (!TextUtils.isEmpty(account.getHeadUrl()) && !account.getHeadUrl().equals("null")) {
            ImageLoader.getInstance().loadImage(account.getHeadUrl(), holder.headView);
        } else {
            holder.headView.setImageResource(R.drawable.default_headicon_public);
        }
        if (holder.headView != null) {
            holder.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at click time, so the account opened is whatever now sits at
                    // this position.
                    PublicAccount account = mList.get(position);
                    if (account == null) {
                        return;
                    }
                    PublicAccount cachedAccount = PublicAccountLogic.getInstance().getAccountFromCache(account.getAccountId());
                    Intent intent = new Intent();
                    // A cached account is passed whole; otherwise the detail screen gets a new
                    // account carrying only the id.
                    if (cachedAccount != null) {
                        Bundle data = new Bundle();
                        data.putSerializable("account", cachedAccount);
                        intent.putExtras(data);
                        intent.setClass(context, PublicAccountDetail.class);
                        context.startActivity(intent);
                        return;
                    } else {
                        PublicAccount tempAccount = new PublicAccount();
                        Bundle data = new Bundle();
                        tempAccount.setAccountId(account.getAccountId());
                        data.putSerializable("account", tempAccount);
                        intent.putExtras(data);
                        intent.setClass(context, PublicAccountDetail.class);
                        context.startActivity(intent);
                        return;
                    }
                }
            });
        }

        // Without a scheme view in the layout, the row is complete at this point.
        if (holder.schemeView == null) {
            return view;
        }

        // Scheme 1 hides the icon, 4 shows the notify icon, and any other value shows the shield
        // icon.
        switch (account.getScheme()) {
            case 1: {
                holder.schemeView.setVisibility(View.GONE);
                holder.schemeView.setImageResource(R.drawable.group_rcv_msg_icon);
            }
            break;

            case 4: {
                holder.schemeView.setVisibility(View.VISIBLE);
                holder.schemeView.setImageResource(R.drawable.group_notify_msg_icon);
            }
            break;

            default: {
                holder.schemeView.setVisibility(View.VISIBLE);
                holder.schemeView.setImageResource(R.drawable.shield);
            }
        }

        return view;
    }


    /**
     * Replaces the list without notifying observers, so the caller has to trigger the refresh.
     */
    public void setData(List<PublicAccount> list) {
        if (list != null) {
            mList = list;
        } else {
            mList = new ArrayList<>();
        }
    }

    /**
     * 显示用view的holder
     */
    static class PublicAccountViewHolder {

        TextView nameView;                      //公众帐号名字

        ImageView headView;                     //头像

        ImageView enterpriseFlagView;           //企业标

        View startLayout;                       //字母布局

        TextView startText;                     //字母展示

        ImageView schemeView;                   //帐号状态view

        ImageView newFlagView;                  //新通知标示
    }

}
