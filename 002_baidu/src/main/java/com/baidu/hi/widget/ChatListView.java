/*
 * Shows a chat's messages and keeps the reader's place as they change. Every add goes through the
 * adapter's sorted insert; afterAdd then either follows the bottom or counts the new rows as
 * unread, and onScroll clears that count once the last row is in view. A message to locate waits
 * in two ids until some add or page brings it into chatItems. selectLocated then highlights it,
 * jumps to it and clears the ids.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.entity.ChatMessage2;

import java.util.List;

/**
 * The message list of a chat. It owns its adapter (chatAdapter) and the live list of messages
 * (chatItems); pulling down loads older messages, pulling up newer ones when a search opened the
 * chat in the middle of its history. New messages that arrive while the user reads older ones are
 * counted, for the unread tip.
 */
public class ChatListView extends PullRefreshListView {

    /** Pull down for older messages, pull up for newer ones. */
    private static final int HEADER_TYPE_SIMPLE_PULLDOWN = 4;

    public final ChatListAdapter chatAdapter;
    /**
     * Taken from the adapter once, in the constructor; setUpdateItemView and selectLocated look
     * messages up in it by index.
     */
    public final List<ChatMessage2> chatItems;
    /** Set while a message shows its translation beside the original. */
    public View translateView;

    private UiController uiController;
    /**
     * Messages added while the last row was out of sight; scrollToBottom and onScroll reset it to
     * zero.
     */
    private int unreadMsgNums;
    /**
     * Ids of the message waiting to be located; both zero means none is pending.
     */
    private long locateMsgId2;
    private long locateBaseMsgId;

    /**
     * The hosting screen: it shows loading, dialogs and the reply bar, and resends messages for
     * the list's items.
     */
    public interface UiController {
        void sendFailMessage(ChatMessage2 chatInformation);

        void startCommonLoading(String text);

        void dismissCommonLoading(String tag);

        void showReplyMessage(ChatMessage2 chatInformation);

        void showDialog(int id);

        void onChatClick();
    }

    /** What a chat screen gives the list: its UI controller. */
    public interface ChatListListener extends UiController {
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs, HEADER_TYPE_SIMPLE_PULLDOWN);
        chatAdapter = new ChatListAdapter(context, this);
        chatItems = chatAdapter.getMessages();
        setAdapter(chatAdapter);
    }

    public UiController getUiController() {
        return uiController;
    }

    public void setUiController(UiController uiController) {
        this.uiController = uiController;
    }

    /** The adapter that the list shows, without the header and footer wrapper. */
    public ChatListAdapter getListAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Null when some other adapter has been set on the list.
        return adapter instanceof ChatListAdapter ? (ChatListAdapter) adapter : null;
    }

    /** Adds one message in its place by key; the list follows it if it was at the bottom. */
    public void setAddView(ChatMessage2 chatInformation) {
        if (chatInformation == null) {
            return;
        }
        // Checked before the insert, because afterwards the old last position no longer reaches
        // the end. Example: 20 rows with row 19 visible is at the bottom; after one add, 19 is
        // below 20 and would read as scrolled up.
        boolean atBottom = isAtBottom();
        chatAdapter.appendSorted(chatInformation);
        afterAdd(atBottom, 1);
    }

    public void setAddView(List<ChatMessage2> chatInformationList) {
        if (chatInformationList == null || chatInformationList.isEmpty()) {
            return;
        }
        boolean atBottom = isAtBottom();
        for (ChatMessage2 chatInformation : chatInformationList) {
            // Rows are inserted one at a time, and the adapter is notified once, in afterAdd.
            chatAdapter.appendSorted(chatInformation);
        }
        afterAdd(atBottom, chatInformationList.size());
    }

    /** Adds a page of loaded messages and keeps the reader where he was, or on the located one. */
    public void appendItems(List<ChatMessage2> chatInformationList) {
        if (chatInformationList == null) {
            return;
        }
        for (ChatMessage2 chatInformation : chatInformationList) {
            chatAdapter.appendSorted(chatInformation);
        }
        // Unlike setAddView, a loaded page neither scrolls to the bottom nor adds to the unread
        // count.
        chatAdapter.notifyDataSetChanged();
        selectLocated();
    }

    private void afterAdd(boolean atBottom, int added) {
        // Notifying first makes getCount include the new rows before scrollToBottom picks the last
        // one; selectLocated runs last, so a located message wins over the bottom position.
        chatAdapter.notifyDataSetChanged();
        if (atBottom) {
            scrollToBottom();
        } else {
            unreadMsgNums += added;
        }
        selectLocated();
    }

    private boolean isAtBottom() {
        // An empty list counts as at the bottom, so the first message is followed rather than
        // counted as unread.
        return getCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
    }

    /** Messages that arrived while the last row was out of sight. */
    public int getUnReadMsgNums() {
        return unreadMsgNums;
    }

    public void scrollToBottom() {
        unreadMsgNums = 0;
        if (getCount() > 0) {
            // getCount includes any header and footer rows, so this selects the last row of the
            // whole list.
            setSelection(getCount() - 1);
        }
    }

    /** Replaces a message and redraws the list. */
    public void setUpdateView(ChatMessage2 chatInformation) {
        if (chatInformation != null) {
            chatAdapter.updateAndRefresh(chatInformation);
        }
    }

    /** Redraws the one visible row that shows this message. */
    public void setUpdateItemView(ChatMessage2 chatInformation) {
        // The index in chatItems is shifted by the header count to give the list position; rows
        // outside the visible range are left alone. Example: index 5 with one header is position
        // 6, and with first visible 4 it is child 2.
        int position = chatItems.indexOf(chatInformation);
        if (position < 0) {
            return;
        }
        position += getHeaderViewsCount();
        int first = getFirstVisiblePosition();
        if (position < first || position > getLastVisiblePosition()) {
            return;
        }
        View child = getChildAt(position - first);
        if (child != null) {
            // Passes the existing row as the view to reuse, so only this row is rebuilt, without a
            // notifyDataSetChanged.
            getAdapter().getView(position, child, this);
        }
    }

    /** Removes the messages with these keys. */
    public void setRemoveView(List<Long> msgIds) {
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        chatAdapter.removeMessagesByKey(msgIds);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the message to open the chat on (a search result); it is shown and flashed when its
     * page arrives. 0 and 0 leave locate mode.
     */
    public void locateMessage(long msgId2, long baseMsgId) {
        locateMsgId2 = msgId2;
        locateBaseMsgId = baseMsgId;
        // Both zero means no message is pending; the two pull-enable setters are called with true
        // and nothing is selected.
        if (msgId2 == 0L && baseMsgId == 0L) {
            setPullRefreshEnableImmediate(true);
            setPullDownRefreshEnableImmediate(true);
            return;
        }
        // If the message is already loaded it is shown now; otherwise the next add or page runs
        // this again.
        selectLocated();
    }

    private void selectLocated() {
        if (locateMsgId2 == 0L && locateBaseMsgId == 0L) {
            return;
        }
        // Date rows are skipped even when their ids match. The ids are cleared on the first match,
        // so later adds do not jump back to it.
        for (int i = 0; i < chatItems.size(); i++) {
            ChatMessage2 message = chatItems.get(i);
            if (message != null && !message.isDateItem() && message.getMsgId2() == locateMsgId2
                    && message.getBaseMsgId() == locateBaseMsgId) {
                chatAdapter.setHighlight(message.getServerMsgId(), message.getMsgKey());
                chatAdapter.notifyDataSetChanged();
                setSelection(i + getHeaderViewsCount());
                locateMsgId2 = 0L;
                locateBaseMsgId = 0L;
                return;
            }
        }
    }

    public void reload() {
        chatAdapter.notifyDataSetChanged();
    }

    public void stopRefresh() {
        finishRefreshing();
    }

    public void hideHeader() {
        scrollHeaderBack();
    }

    public void stopLoadMore() {
        finishLoadMore();
    }

    public void hideFooter() {
        clearFooterLoading();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Reaching the last row means the new messages have been seen, so the unread count goes
        // back to zero; a report with no items is ignored.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            unreadMsgNums = 0;
        }
    }

    /** Drops the messages and the screen the list was bound to. */
    public void release() {
        // The controller is dropped so the list holds no reference to the closed screen; the
        // adapter is emptied and notified so no old rows are drawn.
        uiController = null;
        chatAdapter.clearMessages();
        chatAdapter.notifyDataSetChanged();
    }
}
