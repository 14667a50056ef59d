/*
 * Shows VIP people by id, with names from a supplied id-to-name map and avatars from Friend
 * records. Names are bound at once, while the Friend records are looked up on a background thread
 * started from the constructor. When the lookup finishes, the result is stored in contacts and the
 * list refreshes so avatars appear. contacts has one entry per id in the same order, so getView
 * indexes it by position and skips null entries.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VipSelectAdapter extends BaseAdapter {

    private final Context context;
    final List<Long> ids;
    private final Map<Long, String> vipPersonName;

    /**
     * Null until the background load finishes; written in onPostExecute on the main thread and
     * read in getView.
     */
    List<Friend> contacts;

    public VipSelectAdapter(Context context, List<Long> ids, Map<Long, String> vipPersonName) {
        this.context = context;
        this.ids = ids;
        this.vipPersonName = vipPersonName;
        initData();
    }

    private void initData() {
        LoadContactsTask task = new LoadContactsTask();
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            // Runs on the shared thread pool instead of the default serial executor, so the lookup
            // does not wait behind other AsyncTasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    @Override
    public int getCount() {
        if (ids == null) {
            return 0;
        }
        return ids.size();
    }

    @Override
    public Object getItem(int position) {
        if (ids == null) {
            return null;
        }
        return ids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.share_target_conversation_item, parent, false);
            holder.avatarView = (ImageView) contentView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) contentView.findViewById(R.id.tv_name);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // If the map has no name for this id, setText gets null and the row shows an empty name.
        holder.nameView.setText(vipPersonName.get(ids.get(position)));
        // Until the load finishes, only the name is bound for each row.
        if (contacts != null) {
            Friend person = contacts.get(position);
            if (person != null) {
                String thumbKey = person.headMd5;
                ImageLoader2.getInstance().displayImageByKey(thumbKey, R.drawable.default_headicon_online, holder.avatarView, person.imId, true, "DOUBLE");
            }
        }

        return contentView;
    }

    static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
    }

    class LoadContactsTask extends AsyncTask<Integer, Integer, List<Friend>> {

        @Override
        protected List<Friend> doInBackground(Integer... params) {
            return loadContacts(params);
        }

        protected List<Friend> loadContacts(Integer... params) {
            List<Friend> lsFriend = new ArrayList<>();
            if (ids == null) {
                return lsFriend;
            }
            Friend friend;
            // Adds exactly one entry per id, whatever getFriendById returns, so positions stay
            // aligned with ids.
            for (Long id : ids) {
                friend = FriendManager.getInstance().getFriendById(id);
                lsFriend.add(friend);
            }
            return lsFriend;
        }

        /**
         * Called from onPostExecute on the main thread, so the field write and
         * notifyDataSetChanged happen on the same thread that runs getView.
         */
        protected void updateContacts(List<Friend> contacts) {
            VipSelectAdapter.this.contacts = contacts;
            notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(List<Friend> contacts) {
            updateContacts(contacts);
        }
    }
}
