/*
 * Keeps its own copy of a list of chat sessions and binds each one to a row showing the session's
 * display name and message body. setItems replaces the whole copy and refreshes the list, and
 * getView reuses a recycled row and only rewrites its two texts. clearRecords is a static helper
 * that edits a caller's list in place and never touches the adapter's copy.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.ChatSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The recent conversations of the main screen's first tab, one row each with the chat's name and
 * the text of its newest message.
 */
public class ConversationListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Filled only by setItems, which copies the caller's list, so later changes to that list are
     * not shown until setItems runs again.
     */
    private final List<ChatSession> items = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Drops the rows that no longer lead to a chat: null rows and rows whose friend, group or
     * account id was cleared.
     */
    public static void clearRecords(List<ChatSession> sessions) {
        if (sessions == null) {
            return;
        }
        Iterator<ChatSession> iterator = sessions.iterator();
        while (iterator.hasNext()) {
            ChatSession session = iterator.next();
            // Any id of zero or below counts as cleared, so a session whose id is 0 is removed
            // along with negative ones.
            if (session == null || session.getTargetId() <= 0) {
                iterator.remove();
            }
        }
    }

    public void setItems(List<ChatSession> sessions) {
        items.clear();
        if (sessions != null) {
            items.addAll(sessions);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatSession getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.conversation_list_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.conversation_item_name);
        name.setText(getItem(position).getDisplayName());
        TextView msg = (TextView) convertView.findViewById(R.id.conversation_item_msg);
        msg.setText(getItem(position).getMsgBody());
        return convertView;
    }
}
