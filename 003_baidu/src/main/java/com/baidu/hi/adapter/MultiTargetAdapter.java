/*
 * Shows a multi-select list of chat targets, one row per id in ids, with each row's name taken
 * from the vipPersonName map. The constructor starts LoadContactsTask, which looks up a Friend for
 * every id on a background thread. Back on the UI thread it stores those friends in contacts and
 * builds the matching SelectableContact list in selectableItems. Row i of ids, contacts and
 * selectableItems always refers to the same target. Until loading finishes, both lists are null,
 * rows show an unchecked box and getItemAt returns null. Selection changes go through
 * setSelectedAt or updateSelection, which update both the model and any bound checkbox.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.Finishable;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.SelectableContact;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MultiTargetAdapter extends BaseAdapter {

    private final Context context;
    //待转的会话的imId list
    final List<Long> ids;
    //待转的相关人的name map
    private final Map<Long, String> vipPersonName;
    //待转的相关人的好友信息 list
    List<Friend> contacts;

    /**
     * Called once loading finishes, before the list is refreshed, so the owner can react as soon
     * as items exist.
     */
    Finishable finishCallback;

    List<SelectableContact> selectableItems;

    public MultiTargetAdapter(Context context, List<Long> ids, Map<Long, String> vipPersonName) {
        this.context = context;
        this.ids = ids;
        this.vipPersonName = vipPersonName;
        initData();
    }

    //初始化数据
    private void initData() {
        // A newly created task is always PENDING, so this check passes and a fresh load starts on
        // the shared thread pool.
        LoadContactsTask loader = new LoadContactsTask();
        if (loader.getStatus() != AsyncTask.Status.RUNNING) {
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds one unselected-by-default entry per friend in the same order, so list positions stay
     * aligned with ids. A null friend gets an entry built from its id in ids, with no head url.
     */
    List<SelectableContact> toItems(List<Friend> contacts) {
        // Replaces the field as well as returning the list. Nulls are kept in contacts so that
        // index i still matches ids.get(i).
        selectableItems = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            Friend f = contacts.get(i);
            SelectableContact sc = f != null ? new SelectableContact(f.getImid(), 1, f.getHeadUrl())
                    : new SelectableContact(ids.get(i), 1, null);
            selectableItems.add(sc);
        }
        return selectableItems;
    }

    //设置指定位置item的选中标识，并同步刷新已绑定的View
    public void setSelectedAt(int position, SelectableContact contact) {
        // The position must be valid in a loaded list. The checkbox can only be updated when the
        // contact carries a view whose tag is a MultiTargetViewHolder, as set in getView.
        selectableItems.get(position).setSelected(contact.isSelected());
        View v = contact.getView();
        if (v != null) {
            MultiTargetViewHolder holder = (MultiTargetViewHolder) v.getTag();
            if (!contact.isSelected()) {
                //非选中状态
                holder.checkBox.setChecked(false);
            } else {
                //选中状态
                holder.checkBox.setChecked(true);
            }
        }
    }

    public void setFinishCallback(Finishable finishCallback) {
        this.finishCallback = finishCallback;
    }

    //更新选中
    public void updateSelection(SelectableContact sc) {
        // Every entry with the same imid is updated, not just the first, so a target that appears
        // twice in ids stays consistent.
        for (SelectableContact s : selectableItems) {
            if (Objects.equals(s.getImid(), sc.getImid())) {
                s.setSelected(sc.isSelected());
                View v = sc.getView();
                if (v != null) {
                    MultiTargetViewHolder holder = (MultiTargetViewHolder) v.getTag();
                    if (sc.isSelected()) {
                        //设置选中
                        holder.checkBox.setChecked(true);
                    } else {
                        //设置未选中
                        holder.checkBox.setChecked(false);
                    }
                }
            }
        }
    }

    //根据position获取SelectableContact
    public SelectableContact getItemAt(int position) {
        // Returns null until the load completes, so callers must handle a row that is shown but
        // not yet selectable.
        if (null == selectableItems) {
            return null;
        } else {
            return selectableItems.get(position);
        }
    }


    static class MultiTargetViewHolder {
        //头像
        ImageView avatarView;
        //用户名称
        TextView nameView;
        //多选框
        CheckBox checkBox;
    }

    @Override
    public int getCount() {
        // The row count comes from ids rather than the loaded lists, so rows appear at once and
        // only their checkbox and avatar wait for the load.
        return null == ids ? 0 : ids.size();
    }

    @Override
    public Object getItem(int position) {
        return null == ids ? null : ids.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable if ids changes order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MultiTargetViewHolder holder;
        // Rows are recycled, so the checkbox is set on every bind below rather than only when the
        // view is inflated.
        if (convertView == null) {
            holder = new MultiTargetViewHolder();
            View itemView = LayoutInflater.from(context).inflate(R.layout.share_multi_target_conversation_item, parent, false);
            holder.avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            holder.checkBox = (CheckBox) itemView.findViewById(R.id.iv_checkbox);
            holder.checkBox.setVisibility(View.VISIBLE);
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (MultiTargetViewHolder) convertView.getTag();
        }
        if (selectableItems != null) {
            SelectableContact sc = selectableItems.get(position);
            if (sc.isSelected()) {
                //设置选中
                holder.checkBox.setChecked(true);
            } else {
                //设置未选中
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setChecked(false);
        }
        // An id missing from the map yields null text, which leaves the name blank.
        holder.nameView.setText(vipPersonName.get(ids.get(position)));
        // The avatar is loaded only once contacts exist and that row's friend was found.
        if (contacts != null) {
            Friend friend = contacts.get(position);
            if (friend != null) {
                String avatarStr = friend.avatar;
                ImageLoader2.getInstance().loadHead(avatarStr, R.drawable.default_headicon_online, holder.avatarView, friend.imId, true, "DOUBLE");
            }
        }
        return convertView;
    }

    /**
     * 通过id寻找item
     *
     * @param id id
     * @return SelectableContact
     * @see SelectableContact
     */
    public SelectableContact findItemById(long id) {
        // Returns the first item whose imid equals id, or null. It needs the load to have
        // finished, because selectableItems is null before that.
        for (SelectableContact item : selectableItems) {
            if (item.getImid() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * 异步加载通讯录
     */
    @SuppressLint("StaticFieldLeak")
    class LoadContactsTask extends AsyncTask<Integer, Integer, List<Friend>> {
        /**
         * Runs on the background thread, making one FriendManager lookup per id in order. A
         * missing friend adds null, so the list size always equals ids.size().
         */
        protected List<Friend> loadContacts(Integer... params) {
            List<Friend> contactsList = new ArrayList<>();
            for (long imid : ids) {
                Friend f = FriendManager.getInstance().getFriend(imid);
                contactsList.add(f);
            }

            return contactsList;
        }

        // 使用UI线程显示异步加载数据
        protected void onContactsLoaded(List<Friend> c) {
            // The order here matters: contacts and selectableItems are set before the callback and
            // the refresh, so both see loaded data.
            contacts = c;
            selectableItems = toItems(contacts);
            if (finishCallback != null) {
                finishCallback.finish();
            }
            notifyDataSetChanged();
        }

        protected List<Friend> doInBackground(Integer... params) {
            return loadContacts(params);
        }

        protected void onPostExecute(List<Friend> r) {
            onContactsLoaded(r);
        }
    }
}
