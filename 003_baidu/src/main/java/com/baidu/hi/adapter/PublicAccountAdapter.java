/*
 * Lists PublicAccount entries and keeps a parallel list of SelectableContact objects, one per
 * account at the same index, which hold selection state and the row view currently showing each
 * one. getView binds the name, avatar, flag icons and message-scheme icon, shows a checkbox when
 * the adapter is selectable, and links each row view and its SelectableContact both ways. That
 * link lets setItemSelected and syncSelection tick a visible checkbox directly, without a full
 * refresh. Tapping the avatar opens PublicAccountDetail with the stored account, or with a stub
 * that carries only the account id.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.PublicAccountDetail;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.SelectableContact;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class PublicAccountAdapter extends BaseAdapter {

    final Context context;
    /**
     * When this set is null, no row shows the new-account flag.
     */
    private Set<Long> newPublicAccountIds;

    /**
     * Held without copying; selectableItems is built from it only in the constructor, and getView
     * indexes both lists by position, so they must keep the same length and order.
     */
    List<PublicAccount> mList;
    private boolean selectable = false;
    private List<SelectableContact> selectableItems;

    public PublicAccountAdapter(Context c, List<PublicAccount> list) {
        super();
        context = c;
        mList = list;
        selectableItems = buildSelectableItems(list);
    }

    private List<SelectableContact> buildSelectableItems(List<PublicAccount> list) {
        // Assigns the field as well as returning it, and creates one contact per account in list
        // order with type 7 and the account's avatar URL.
        selectableItems = new ArrayList<>();
        for (PublicAccount item : list) {
            selectableItems.add(new SelectableContact(item.getAccountId(), 7, item.getAvatarUrl()));
        }
        return selectableItems;
    }

    public void setSelectable(boolean flag) {
        selectable = flag;
    }

    public void setItemSelected(int pos, SelectableContact item) {
        // Copies only the selected flag into the entry at pos, then updates the checkbox of the
        // view recorded on the passed item, if that item is currently shown.
        selectableItems.get(pos).setSelected(item.isSelected());
        //如果可以找到对应的view，也更新显示
        View content = item.getView();
        if (content != null) {
            PublicAccountViewHolder viewholder = (PublicAccountViewHolder) content.getTag();
            if (!item.isSelected()) {
                viewholder.checkBox.setChecked(false);
            } else {
                viewholder.checkBox.setChecked(true);
            }
        }
    }

    /**
     * Matches by contact id with Objects.equals, updating every entry with that id along with any
     * checkbox shown for it.
     */
    public void syncSelection(SelectableContact item) {
        for (SelectableContact contact : selectableItems) {
            if (Objects.equals(contact.getContactId(), item.getContactId())) {
                contact.setSelected(item.isSelected());

                //如果可以找到对应的view，也更新显示
                View content = contact.getView();
                if (content != null) {
                    PublicAccountViewHolder viewholder = (PublicAccountViewHolder) content.getTag();
                    if (item.isSelected()) {
                        viewholder.checkBox.setChecked(true);
                    } else {
                        viewholder.checkBox.setChecked(false);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public SelectableContact getSelectableAt(int pos) {
        // An index outside the list still throws; only a null list yields null.
        if (selectableItems == null) {
            return null;
        }
        return selectableItems.get(pos);
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        PublicAccount item = mList.get(position);
        PublicAccountViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.public_account_item_without_lay, parent, false);
            viewHolder = new PublicAccountViewHolder();
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.acc_check_box);
            // Visibility is set here on first inflation and applied again below on every bind.
            if (selectable) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_acc_name);
            viewHolder.headerImage = (ImageView) view.findViewById(R.id.iv_acc_header);
            viewHolder.eFlagIcon = (ImageView) view.findViewById(R.id.iv_acc_eflag);
            viewHolder.schemeIcon = (ImageView) view.findViewById(R.id.acc_scheme);
            viewHolder.newFlagIcon = (ImageView) view.findViewById(R.id.iv_acc_nflag);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PublicAccountViewHolder) view.getTag();
        }
        //显示"checkbox"
        if (selectable) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);

            if (selectableItems.get(position).isSelected()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        //在未读的公众帐号的右下角显示"新"标识
        viewHolder.newFlagIcon.setVisibility(View.GONE);
        // The flag shows only for accounts whose id is in the new-account set.
        if (null != newPublicAccountIds && newPublicAccountIds.contains(item.getAccountId())) {
            viewHolder.newFlagIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newFlagIcon.setVisibility(View.GONE);
        }

        //右下角显示"E应用"标识的公众帐号
        if (EappManager.getInstance().isEappCorp(item.getCorpId())) {
            viewHolder.eFlagIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.eFlagIcon.setVisibility(View.GONE);
        }
        String name = item.getName();
        viewHolder.nameText.setText(name);
        //统一公共帐号的头像
        if (TextUtils.isEmpty(item.getAvatarUrl()) || item.getAvatarUrl().equals("null")) {
            viewHolder.headerImage.setImageResource(R.drawable.default_headicon_public);
        } else {
            ImageLoader.getInstance().loadAvatar(item.getAvatarUrl(), viewHolder.headerImage);
        }
        if (viewHolder.headerImage != null) {
            // The header image is tagged with the account id under tag_imageview_id.
            viewHolder.headerImage.setTag(R.id.tag_imageview_id, item.getAccountId());
            viewHolder.headerImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The account is read again when the avatar is tapped, using the position
                    // captured at bind time, so it reflects whatever is at that index then.
                    PublicAccount account = mList.get(position);
                    if (account == null) {
                        return;
                    }
                    // A stored copy is preferred; if none is found, the detail screen gets a new
                    // PublicAccount that has only the account id set.
                    PublicAccount dbAcc = PublicAccountLogic.getInstance().findAccount(account.getAccountId());
                    Intent it = new Intent();
                    if (dbAcc != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("account", dbAcc);
                        it.putExtras(bundle);
                        it.setClass(context, PublicAccountDetail.class);
                        context.startActivity(it);
                    } else {
                        PublicAccount acc = new PublicAccount();
                        Bundle bundle = new Bundle();
                        acc.setAccountId(account.getAccountId());
                        bundle.putSerializable("account", acc);
                        it.putExtras(bundle);
                        it.setClass(context, PublicAccountDetail.class);
                        context.startActivity(it);
                    }
                }
            });
        }
        //消息过滤规则
        if (viewHolder.schemeIcon != null) {
            // Scheme 1 hides the icon (its image is still swapped), scheme 4 shows the notify
            // icon, and any other value shows the shield icon.
            switch (item.getMsgScheme()) {
                case 1:
                    viewHolder.schemeIcon.setVisibility(View.GONE);
                    viewHolder.schemeIcon.setImageResource(R.drawable.group_rcv_msg_icon);
                    break;
                case 4:
                    viewHolder.schemeIcon.setVisibility(View.VISIBLE);
                    viewHolder.schemeIcon.setImageResource(R.drawable.group_notify_msg_icon);
                    break;
                default:
                    viewHolder.schemeIcon.setVisibility(View.VISIBLE);
                    viewHolder.schemeIcon.setImageResource(R.drawable.shield);
            }
        }
        // A recycled view may still be linked to the contact it showed before; that link is
        // cleared so setItemSelected and syncSelection do not tick a checkbox that now shows a
        // different account.
        if (viewHolder.item != null && viewHolder.item.getView() == view) {
            viewHolder.item.setView(null);
        }
        viewHolder.item = selectableItems.get(position);
        selectableItems.get(position).setView(view);
        return view;
    }

    /**
     * Stored as the row view's tag; item is the contact this row currently shows, and it is used
     * to undo the link when the row is recycled.
     */
    static public class PublicAccountViewHolder {
        CheckBox checkBox;
        public ImageView headerImage;
        TextView nameText;
        ImageView eFlagIcon;
        ImageView schemeIcon;
        ImageView newFlagIcon;
        SelectableContact item;
    }

    public SelectableContact findById(long id) {
        // A linear scan that returns the first contact whose id equals the given id, or null if
        // there is none.
        for(SelectableContact c :selectableItems) {
            if(c.getContactId() == id)
                return c;
        }
        return null;
    }
}
