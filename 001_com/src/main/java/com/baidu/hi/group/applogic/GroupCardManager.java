/*
 * Handles group-card commands from the network layer and drives paged downloads of a group's
 * member cards. requestCards registers a PendingRequest per group id and sends page 0. Each
 * HAS_MORE response saves its cards through CardStore, hands them to the callback and sends the
 * next page. A final SUCCESS saves the last page, stores the sync timestamp and drops the entry.
 * Single-card replies and change notifications save through CardStore.saveCard and post a UI
 * event. CardStore then calls saveCardToDb or saveCardsToDb to copy saved cards into
 * GroupCardCache, which also serves reads and pending cards.
 */
package com.baidu.hi.group.applogic;

import android.support.v4.util.LongSparseArray;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.group.command.GetCardRequest;
import com.baidu.hi.group.command.GetCardsRequest;
import com.baidu.hi.group.cache.GroupCard;
import com.baidu.hi.group.cache.GroupCardCache;
import com.baidu.hi.group.parse.GroupCardChangeNotifyResponse;
import com.baidu.hi.group.parse.GroupGetCard2Response;
import com.baidu.hi.group.parse.GroupGetCardResponse;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class GroupCardManager implements CommandListener {

    /**
     * Receives each non-empty page of cards after it is saved, so one requestCards call can
     * trigger it several times.
     */
    public interface CardCallback {
        void onSuccess(List<GroupCard> cards);
    }

    /**
     * Holds the per-group state of a paged fetch. requestTimestamp is sent with every page, and
     * cardTimestamp keeps the first nonzero timestamp the server returned. cancelRequests clears
     * active to stop further paging.
     */
    class PendingRequest {
        long requestTimestamp;
        long cardTimestamp;
        int page;
        CardCallback callback;
        boolean active = true;
    }

    /**
     * Keyed by group id, so a second request for the same group replaces the first entry.
     */
    final LongSparseArray<PendingRequest> pendingRequests = new LongSparseArray<>();
    private static volatile GroupCardManager instance;

    private GroupCardManager() {
    }

    /**
     * Uses double-checked locking. The volatile field makes the constructed instance visible to
     * threads that skip the lock.
     */
    public static GroupCardManager getInstance() {
        if (null == instance) {
            synchronized (GroupCardManager.class) {
                if (instance == null) {
                    instance = new GroupCardManager();
                }
            }
        }
        return instance;
    }

    /**
     * Event type 1 is posted only when the current chat id is positive, the chat type is 2 and the
     * chat id equals the card's gid. Every other case posts 0, and nothing is posted if the save
     * failed.
     */
    private void onCardChanged(GroupCardChangeNotifyResponse response) {
        LogUtil.I("GroupCard", "Receive Notify about about group card changed." + response.toString());
        if (response.card != null) {
            boolean updated = CardStore.saveCard(response.card);
            LogUtil.I("GroupCard", "Receive Notify update group card db "
                    + response.card.gid + "|" + response.card.uid + updated);
            if (updated) {
                if (MessageManager.getInstance().getCurrentChatId() <= 0
                        || MessageManager.getInstance().getCurrentChatType() != 2
                        || MessageManager.getInstance().getCurrentChatId() != response.card.gid) {
                    postCardEvent(0);
                } else {
                    postCardEvent(1);
                }

            }
        }
    }

    private void onGetCardsResponse(GroupGetCard2Response response, GetCardsRequest request) {
        if (request != null) {
            switch (response.statusCode) {
                case SUCCESS:
                    LogUtil.I("GroupCard", "Receive get cards response. Timestamp " + response.timestamp);
                    LogUtil.I("GroupCard", "Receive get cards response. Group " + request.gid
                            + " have GroupCards " + response.list.size());
                    handleCards(request.gid, response.list);
                    PendingRequest pendingRequest = pendingRequests.get(request.gid);
                    if (pendingRequest != null) {
                        // The first nonzero server timestamp wins: if an earlier HAS_MORE page
                        // already set cardTimestamp, the final page's timestamp is ignored. It is
                        // stored only when newer than the requested one. For example, a request
                        // from 1000 with a server timestamp of 1500 stores 1500, while a server
                        // timestamp of 1000 stores nothing.
                        if (0 == pendingRequest.cardTimestamp) {
                            pendingRequest.cardTimestamp = response.timestamp;
                        }
                        if (pendingRequest.cardTimestamp > pendingRequest.requestTimestamp) {
                            LogUtil.I("GroupCard",
                                    "Receive get cards response. Save timestamp " + pendingRequest.cardTimestamp);
                            CardStore.updateCardTimestamp(request.gid, pendingRequest.cardTimestamp);
                        }
                        // Unlike the HAS_MORE branch, this one does not check active, so a
                        // cancelled fetch still reports a non-empty last page before its entry is
                        // removed.
                        if (pendingRequest.callback != null && !response.list.isEmpty()) {
                            pendingRequest.callback.onSuccess(response.list);
                        }
                        pendingRequests.remove(request.gid);
                    }

                    break;
                // LOCAL_SYNC and ADD_PART_SUCCESS end the fetch without saving cards, storing a
                // timestamp or calling the callback.
                case LOCAL_SYNC:
                    pendingRequests.remove(request.gid);
                    LogUtil.I("GroupCard", "Receive get cards response. Timestamp " + response.timestamp);
                    LogUtil.I("GroupCard", "Receive get cards response. Group " + request.gid
                            + " do not have any new GroupCards.");
                    break;
                case ADD_PART_SUCCESS:
                    pendingRequests.remove(request.gid);
                    LogUtil.I("GroupCard", "Receive get cards response. Group " + request.gid
                            + " do not have GroupCards.");
                    break;
                // Paging continues only while the entry has a callback and is still active.
                // Otherwise this page is still saved by handleCards, but the entry stays in the
                // map until a new requestCards call for the group replaces it.
                case HAS_MORE:
                    LogUtil.I("GroupCard", "Receive get cards response. Timestamp " + response.timestamp);
                    LogUtil.I("GroupCard", "Receive get cards response. Group " + request.gid
                            + " have GroupCards. " + response.list.size() + ". And gona get more ...");
                    handleCards(request.gid, response.list);

                    PendingRequest pendingRequest1 = pendingRequests.get(request.gid);
                    if (pendingRequest1 != null) {
                        if (pendingRequest1.callback != null && pendingRequest1.active) {
                            if (!response.list.isEmpty()) {
                                pendingRequest1.callback.onSuccess(response.list);
                            }
                            // page is incremented before the next send, so successive requests go
                            // 0, 1, 2 and all carry the same requestTimestamp.
                            pendingRequest1.page++;
                            if (0 == pendingRequest1.cardTimestamp) {
                                pendingRequest1.cardTimestamp = response.timestamp;
                            }
                            sendGetCardsRequest(request.gid, pendingRequest1.page, pendingRequest1.requestTimestamp);
                        } else {
                            LogUtil.I("GroupCard",
                                    "Receive get cards response. Stop retrieving group cards since Callback is not existed or request has been cancelled.");
                        }
                    }

                    break;
                // Any other status discards the pending entry, so paging stops with no callback.
                default:
                    pendingRequests.remove(request.gid);
                    LogUtil.E("GroupCard",
                            "Receive get cards response. But server error about unexpected response code. "
                                    + response.statusCode.getValue());

            }
        }
    }

    /**
     * On success, the request's gid and uid are copied onto the returned card before saving, so
     * the card is stored under the ids that were asked for and passes saveCard's positive-id
     * check.
     */
    private void onGetCardResponse(GroupGetCardResponse response, GetCardRequest request) {
        if (request != null) {
            switch (response.statusCode) {
                case SUCCESS:
                    LogUtil.I("GroupCard", "Receive get card response. User " + request.uid
                            + " in Group " + request.gid + " have GroupCard.");
                    if (response.card != null) {
                        response.card.gid = request.gid;
                        response.card.uid = request.uid;
                        LogUtil.I("GroupCard", "Card Content: " + response.card);
                        boolean updated = CardStore.saveCard(response.card);
                        LogUtil.I("GroupCard", "Receive Notify update group card db "
                                + response.card.gid + "|" + response.card.uid + updated);
                        if (updated) {
                            postCardEvent(0);
                        }
                    }
                    break;
                case ADD_PART_SUCCESS:
                    LogUtil.I("GroupCard", "Receive get card response. User " + request.uid
                            + " in Group " + request.gid + " do not have GroupCard.");
                    break;
                default:
                    LogUtil.E("GroupCard",
                            "Receive get card response. But server error about unexpected response code.");

            }
        }
    }

    /**
     * Every card change in this class goes through this single event, with a payload of 0 or 1 as
     * chosen by the callers.
     */
    private void postCardEvent(int type) {
        UIEvent.getInstance().post(12410, type);
    }

    /**
     * Stamps every card with the requested group id before saving, so CardStore.saveCards inserts
     * new members under that group.
     */
    private void handleCards(long gid, List<GroupCard> cards) {
        if (cards != null && !cards.isEmpty()) {
            //Save Cards into DB
            for (GroupCard card : cards) {
                card.gid = gid;
                LogUtil.I("GroupCard", "Card content: " + card.toString());
            }
            CardStore.saveCards(gid, cards);
        }
    }

    /**
     * Timeouts are ignored: a pending paged fetch keeps its map entry, and no further page is
     * requested.
     */
    @Override
    public void onCommandTimeout(BaseCommand baseCommand) {

    }

    @Override
    public void onResponse(BaseResponse baseResponse, BaseCommand baseCommand) {
        if (baseResponse instanceof GroupGetCardResponse) {
            onGetCardResponse((GroupGetCardResponse) baseResponse, (GetCardRequest) baseCommand);
        } else if (baseResponse instanceof GroupGetCard2Response) {
            onGetCardsResponse((GroupGetCard2Response) baseResponse, (GetCardsRequest) baseCommand);
        } else if (baseResponse instanceof GroupCardChangeNotifyResponse) {
            onCardChanged((GroupCardChangeNotifyResponse) baseResponse);
        }
    }

    @Override
    public List<String> getCommandNames() {
        List<String> types = new ArrayList<>();
        types.add("group:card_change_notify");
        types.add("group:get_card");
        types.add("group:get_card2");
        return types;
    }

    /**
     * Only GroupCardCache is updated here. CardStore calls this after its own database write
     * succeeds.
     */
    void saveCardToDb(GroupCard card) {
        GroupCardCache.getInstance().putCard(card);
    }

    void saveCardsToDb(List<GroupCard> cards) {
        GroupCardCache.getInstance().putCards(cards);
    }

    /**
     * Adds the card to the cache's pending list, which getCachedCards reads back through
     * takePendingCards.
     */
    public void updateCard(GroupCard card) {
        GroupCardCache.getInstance().addPendingCard(card);
    }

    public void removeMembers(long gid, List<Long> members) {
        GroupCardCache.getInstance().removeCards(gid, members);
    }

    public GroupCard getCard(long gid, long uid) {
        return GroupCardCache.getInstance().getCard(gid, uid);
    }

    /**
     * Only sends the command; the reply is handled later in onGetCardResponse.
     */
    void sendGetCardRequest(GroupCard card) {
        LogUtil.I("GroupCard", "Send Get card request. User " + card.uid + " in Group " + card.gid);
        GetCardRequest request = new GetCardRequest(card.gid, card.uid);
        NetManager.getInstance().sendCommand(request);
    }

    void sendGetCardsRequest(long gid, int page, long timestamp) {
        LogUtil.I("GroupCard", "Send Get card request. Group " + gid + " page "
                + page + " timestamp " + timestamp);
        GetCardsRequest request = new GetCardsRequest(gid, page, 300, timestamp);
        NetManager.getInstance().sendCommand(request);
    }

    /**
     * Nothing is saved directly here. On the executor thread, each card with a positive gid and
     * uid triggers a separate get-card request, and saving happens as each reply arrives.
     */
    public void saveCardsAsync(final List<GroupCard> cards) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (cards != null && !cards.isEmpty()) {
                    for (GroupCard card : cards) {
                        if (card != null && card.gid > 0 && card.uid > 0) {
                            sendGetCardRequest(card);
                        }
                    }
                }
            }
        });
    }

    public List<GroupCard> getCachedCards() {
        return GroupCardCache.getInstance().takePendingCards();
    }

    /**
     * cancelRequests runs before the new entry is put, so every existing fetch, including those
     * for other groups, stops paging at its next HAS_MORE reply. An entry for the same group is
     * replaced outright.
     */
    public void requestCards(final long gid, final long requestTimestamp, final CardCallback request) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PendingRequest pendingRequest = new PendingRequest();
                pendingRequest.page = 0;
                pendingRequest.requestTimestamp = requestTimestamp;
                pendingRequest.cardTimestamp = 0;
                pendingRequest.callback = request;
                cancelRequests();
                pendingRequests.put(gid, pendingRequest);
                sendGetCardsRequest(gid, pendingRequest.page, pendingRequest.requestTimestamp);
            }
        });

    }

    /**
     * Only clears the active flag; entries stay in the map until a later response or put removes
     * them. The loop uses the size read once at the start, and an index error from valueAt is
     * logged rather than thrown.
     */
    void cancelRequests() {
        int size = pendingRequests.size();
        for (int i = 0; i < size; i++) {
            try {
                PendingRequest request = pendingRequests.valueAt(i);
                if (request != null) {
                    request.active = false;
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                LogUtil.E("GroupCard", "Cancel request error.", ex);
            }
        }
    }
}
