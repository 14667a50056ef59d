/*
 * Lists the members of one chat for message search. loadData reads them from GroupMemberDao or
 * TopicManager and turns each into a Row with its display name, avatar, pinyin and section letter.
 * It then sorts the rows and refreshes the list. onBindViewHolder draws the rows and routes clicks
 * to the ItemClickListener, and getPositionForSection maps a letter to its first row. The rows
 * list is the only state and is rebuilt wholly on each load, so nothing shows until loadData runs.
 */
package com.baidu.hi.msgsearch;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.GroupMemberEntity;
import com.baidu.hi.entity.Member;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.ui.AdapterDataListener;
import com.baidu.hi.utils.CharacterParser;
import com.baidu.hi.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The members of a group (chat type 2) or topic (6) to pick one whose messages are searched:
 * sorted by the pinyin of their names and cut into letter sections ('#' for names that do not
 * start with a letter), so the letter bar can jump to a section.
 */
public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberViewHolder> {

    /** adapterType this adapter reports to its AdapterDataListener. */
    static final int ADAPTER_TYPE = 7;

    private final Context context;
    /**
     * Group or topic id; which one it is depends on chatType.
     */
    private final long id;
    private final int chatType;
    private final AdapterDataListener dataListener;
    private ItemClickListener<GroupMemberEntity> listener;
    /**
     * Rebuilt by loadData. Binding and section lookup both read this list, and after sorting the
     * rows of one letter sit next to each other.
     */
    private final List<Row> rows = new ArrayList<>();

    /**
     * A member reduced to what one row needs. entity carries only the imid and is what the click
     * listeners receive.
     */
    static class Row {
        final GroupMemberEntity entity = new GroupMemberEntity();
        String name;
        String avatar;
        String pinyin;
        char letter;
    }

    MembersAdapter(Context context, long id, int chatType, AdapterDataListener dataListener) {
        this.context = context;
        this.id = id;
        this.chatType = chatType;
        this.dataListener = dataListener;
    }

    public void setListener(ItemClickListener<GroupMemberEntity> listener) {
        this.listener = listener;
    }

    /**
     * Reads the members of the chat again from the local store and shows them sorted.
     */
    public void loadData() {
        List<? extends Member> members;
        // Any other chat type gives an empty list, so the adapter then shows no rows.
        switch (chatType) {
            case 2:
                members = GroupMemberDao.getInstance().getMembersByGroup(id);
                break;
            case 6:
                members = TopicManager.getInstance().getTopicMembers(id);
                break;
            default:
                members = new ArrayList<Member>();
                break;
        }
        // Cleared before refilling, so a second load replaces the rows instead of appending to
        // them.
        rows.clear();
        // A null result from either source is treated like an empty chat.
        if (members != null) {
            for (Member member : members) {
                rows.add(toRow(member));
            }
        }
        // Example: rows lettered Z, #, A sort as A, Z, #. Rows with the same letter fall back to
        // their full pinyin, so "li" comes before "liu".
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row lhs, Row rhs) {
                // '#' sorts after the letters
                if (lhs.letter != rhs.letter) {
                    if (lhs.letter == '#') {
                        return 1;
                    }
                    if (rhs.letter == '#') {
                        return -1;
                    }
                    // Both letters are in the range A to Z here, so the char difference orders
                    // them alphabetically.
                    return lhs.letter - rhs.letter;
                }
                // Collections.sort is stable, so members with equal pinyin keep the order the
                // source returned.
                return lhs.pinyin.compareTo(rhs.pinyin);
            }
        });
        notifyDataSetChanged();
        if (dataListener != null) {
            // Reports the new row count, tagged with ADAPTER_TYPE.
            dataListener.notifyAdapterDataSetChanged(ADAPTER_TYPE, rows.size());
        }
    }

    /**
     * A name missing from both member kinds falls back to the friend id as text. The pinyin
     * becomes "" when CharacterParser returns null.
     */
    static Row toRow(Member member) {
        Row row = new Row();
        row.entity.imid = member.friendId;
        String name = null;
        if (member instanceof GroupMember) {
            name = ((GroupMember) member).getDisplayName();
        } else if (member instanceof TopicMember) {
            name = ((TopicMember) member).getDisplayName();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(member.friendId);
        }
        row.name = name;
        row.avatar = member.friends != null ? member.friends.getAvatar() : null;
        String pinyin = CharacterParser.getInstance().toPinyin(name);
        row.pinyin = pinyin == null ? "" : pinyin;
        // Locale.US keeps the upper-casing independent of the device language; an empty pinyin
        // goes straight to '#'.
        char first = row.pinyin.isEmpty() ? '#' : row.pinyin.toUpperCase(Locale.US).charAt(0);
        // Example: the pinyin "zhang" gives 'Z', while a pinyin starting with a digit or a symbol
        // gives '#'.
        row.letter = first >= 'A' && first <= 'Z' ? first : '#';
        return row;
    }

    /**
     * The position of the first member in the section of the letter, or -1 when none.
     */
    public int getPositionForSection(char section) {
        // Upper-cased so that 'a' finds the 'A' section. The scan is linear and stops at the first
        // match, which is the start of the section because the rows are sorted.
        char letter = Character.toUpperCase(section);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).letter == letter) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.msg_search_member_item, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        final Row row = rows.get(position);
        // The letter heading opens each section.
        boolean first = position == 0 || rows.get(position - 1).letter != row.letter;
        holder.letterView.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.letterView.setText(String.valueOf(row.letter));
        holder.nameView.setText(row.name);
        ImageLoader.getInstance().loadAvatar(row.avatar, R.drawable.default_headicon_online, holder.headView,
                row.entity.imid, true, "MSG_SEARCH_MEMBERS");
        // Listeners are set on every bind because holders are reused for other rows; each click
        // hands out the entity of the row bound now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(row.entity);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long click is consumed only when a listener exists; otherwise returning
                // false lets the view handle it.
                if (listener != null) {
                    listener.onItemLongClick(row.entity);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        final TextView letterView;
        final ImageView headView;
        final TextView nameView;

        MemberViewHolder(View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.msg_search_member_letter);
            headView = (ImageView) itemView.findViewById(R.id.msg_search_member_head);
            nameView = (TextView) itemView.findViewById(R.id.msg_search_member_name);
        }
    }
}
