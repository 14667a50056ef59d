/*
 * Turns a chat's normal pinned events from PinEventLogic into ApprovalInfo cards and remembers
 * which event each card came from. getApprovals must run first, because approve only acts on cards
 * it returned: it looks up the card's event and asks PinEventLogic to delete it. Callers share the
 * card-to-event map, which is guarded by its own lock.
 */
package com.baidu.hi.approval;

import com.baidu.hi.bean.response.ApprovalCardResponse.ApprovalDetail;
import com.baidu.hi.bean.response.ApprovalResponse.ApprovalInfo;
import com.baidu.hi.bean.response.PinEventListResponse;
import com.baidu.hi.pinevent.PinEventLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The approval cards pinned on a chat: the NORMAL pinned events that ERP apps push (kept by
 * PinEventLogic), as the cards the chat's approval panel shows. PinEventLogic tells of changes
 * through UI events 720897, 720898 and 720899.
 */
public class ApprovalManager {

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile ApprovalManager instance;

    /** The pinned event each card shown was made from, so a card can be removed again. */
    private final Map<ApprovalInfo, PinEventListResponse.EventItem> events = new WeakHashMap<>();

    public static ApprovalManager getInstance() {
        if (instance == null) {
            synchronized (ApprovalManager.class) {
                if (instance == null) {
                    instance = new ApprovalManager();
                }
            }
        }
        return instance;
    }

    private ApprovalManager() {
    }

    /**
     * The chat's approval cards, newest first: one per pinned event whose body can be read. The
     * card's id is the app (agent) that sent it.
     */
    public List<ApprovalInfo> getApprovals(long chatId, int chatType) {
        List<ApprovalInfo> approvals = new ArrayList<>();
        for (PinEventListResponse.EventItem item : PinEventLogic.getInstance().getNormalEvents(chatId, chatType)) {
            // An event whose message data cannot be parsed gives no card.
            PinEventListResponse.EventMessage message = item.parseMessageData();
            if (message == null) {
                continue;
            }
            ApprovalDetail detail = new ApprovalDetail(message.title, message.getPreferredUrl());
            if (message.content != null) {
                detail.content.addAll(message.content);
            }
            ApprovalInfo info = new ApprovalInfo(item.agentId, item.corpId, item.createTime, detail);
            // WeakHashMap is not thread-safe, so every access takes the map's lock; an entry lasts
            // only while its card is referenced elsewhere.
            synchronized (events) {
                events.put(info, item);
            }
            approvals.add(info);
        }
        return approvals;
    }

    /**
     * Takes the card off the chat: its pinned event is deleted on the server, and event 720899
     * tells the outcome. A card not made by getApprovals is ignored.
     */
    public void approve(long chatId, long chatType, ApprovalInfo approvalInfo) {
        PinEventListResponse.EventItem item;
        synchronized (events) {
            // The lookup uses ApprovalInfo's equality, so only a card from getApprovals, or one
            // equal to it, is found.
            item = events.get(approvalInfo);
        }
        if (item != null) {
            PinEventLogic.getInstance().sendDelete(chatId, chatType, item);
        }
    }
}
