/*
 * Adapts ErpApprovalAdapter to lists of ApprovalInfo, turning the base class's delete action into
 * an approval callback.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.hi.bean.response.ApprovalCardResponse.ApprovalItem;
import com.baidu.hi.bean.response.ApprovalResponse.ApprovalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's approval panel: ErpApprovalAdapter's cards, filled with ApprovalInfo items, whose
 * card action (the delete text) is handed to an ApprovalCallback.
 */
public class ApprovalAdapter extends ErpApprovalAdapter {

    public interface ApprovalCallback {
        void onApprove(long chatId, long chatType, ApprovalInfo approvalInfo);
    }

    public ApprovalAdapter(long chatId, int chatType, @NonNull Context context, @NonNull final ApprovalCallback callback) {
        super(chatId, chatType, context, new CardActionListener() {
            @Override
            public void onDelete(long chatId, long chatType, ApprovalItem card) {
                // The cast holds only while every card came in through setItems; a card of another
                // ApprovalItem type would throw ClassCastException.
                callback.onApprove(chatId, chatType, (ApprovalInfo) card);
            }
        });
    }

    public void setItems(List<ApprovalInfo> items) {
        // A new list is needed because a List<ApprovalInfo> is not a List<ApprovalItem> in Java
        // generics; null is passed through as null.
        setCards(items == null ? null : new ArrayList<ApprovalItem>(items));
    }

    /** The cards shown; empty before the first setItems. */
    public List<ApprovalItem> getItems() {
        List<ApprovalItem> cards = getCards();
        return cards == null ? new ArrayList<ApprovalItem>() : cards;
    }
}
