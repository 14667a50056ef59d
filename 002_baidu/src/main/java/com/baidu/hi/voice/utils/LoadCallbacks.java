/*
 * Runs contact and conference lookups for the voice screens on a background HandlerThread and
 * returns results through callbacks on the thread that first loaded the class. Each async method
 * wraps its arguments in a small request object and posts it to the worker with code 1, 2, 3 or 5.
 * WorkerHandler fills in the result on that same object and re-posts it to uiHandler with code 11,
 * 12, 13 or 14. handleMessage then calls the matching callback. Avatar loads the contact cache
 * cannot serve wait in the static pendingPhotos list until refreshContactPhotoAsync retries them.
 */
package com.baidu.hi.voice.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadCallbacks {
    /**
     * All lookups, caching and avatar loads below go through this shared contact provider.
     */
    static final ContactCache contactProvider = VoiceContactResolver.getInstance();
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * initializes the class. That thread must have a Looper, and every callback runs on it.
     */
    final Handler uiHandler = new ContactsHandler(this);
    /**
     * Photo requests waiting for a contact query, holding at most one entry per id.
     */
    private static final List<PhotoRequest> pendingPhotos = new ArrayList();
    private static Handler workerHandler;
    /**
     * Created during class initialization. Its constructor starts the worker thread and sets the
     * static workerHandler, so every static method can post as soon as the class is loaded.
     */
    private static final LoadCallbacks instance = new LoadCallbacks();

    private LoadCallbacks() {
        HandlerThread workerThread = new HandlerThread("ContactsAsyncWorker");
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }

    static void obtainDoubleConfInfoAsync(Context context, Participant conference, ImageView imageView, boolean gridChat, ContactLoadCallback callback) {
        LogUtil.voip("ContactsAsyncHelper", "obtainDoubleConfInfoAsync->imid: " + conference.imid);
        DoubleConfRequest request = new DoubleConfRequest();
        request.conf = conference;
        request.flag = gridChat;
        request.callback = callback;
        // Code 1: the worker builds a ContactAvatar from the participant and replies with code 11.
        Message workerMsg = workerHandler.obtainMessage(1);
        workerMsg.obj = request;
        workerHandler.sendMessage(workerMsg);
        // The avatar is tried at once on the caller's thread; only a failed load is queued for a
        // later forced refresh.
        if(!contactProvider.loadAvatar(conference.imid, imageView, false)) {
            Iterator iterator = pendingPhotos.iterator();

            while(iterator.hasNext()) {
                LoadCallbacks.PhotoRequest pr = (LoadCallbacks.PhotoRequest)iterator.next();
                // One pending request per id: a second view asking for the same id while the first
                // waits is not recorded and will not be refreshed.
                if(pr.id == conference.imid) {
                    return;
                }
            }

            LoadCallbacks.PhotoRequest photoRequest = new LoadCallbacks.PhotoRequest();
            photoRequest.id = conference.imid;
            photoRequest.imageView = imageView;
            // Requests the contact; refreshContactPhotoAsync with this id later retries the queued
            // view with forceRefresh true.
            CallInteractor2.getInstance().contactQuery(conference.imid);
            LogUtil.voip("ContactsAsyncHelper", "add contact: " + photoRequest.id);
            pendingPhotos.add(photoRequest);
        }

    }

    static void refreshMemberListAsync(Context context, List<Conference> conferences, LoadCallbacks.MemberListCallback2 callback) {
        LogUtil.voip("ContactsAsyncHelper", "refreshConfMemberAsync");
        LoadCallbacks.MemberListRequest request = new LoadCallbacks.MemberListRequest();
        request.members = conferences;
        request.callback = callback;
        // Code 5: the worker sets each conference's summary in place and replies with code 14
        // carrying the same list.
        Message workerMsg = workerHandler.obtainMessage(5);
        workerMsg.obj = request;
        workerHandler.sendMessage(workerMsg);
    }

    static void obtainMultiConfInfoAsync(Context context, long cid, long tid, int type, Participant invitee, ImageView imageView, LoadCallbacks.ContactAvatarCallback callback) {
        LogUtil.voip("ContactsAsyncHelper", "obtainMultiConfInfoAsync->tid: " + tid);
        LoadCallbacks.MultiConfRequest request = new LoadCallbacks.MultiConfRequest();
        request.context = context;
        request.tid = tid;
        request.cid = cid;
        request.type = type;
        request.conf = invitee;
        request.callback = callback;
        // Code 2: type 3 builds the incoming-call entry and any other type the outgoing one; the
        // reply uses code 12.
        Message workerMsg = workerHandler.obtainMessage(2);
        workerMsg.obj = request;
        workerHandler.sendMessage(workerMsg);
        // The invitee avatar is loaded directly with no pending entry, so a failed load on this
        // path is not retried.
        if(invitee != null) {
            contactProvider.loadAvatar(invitee.imid, imageView, false);
        }

    }

    static void obtainTopicPhotoAsync(Context context, long tid, ImageView imageView) {
        LogUtil.voip("ContactsAsyncHelper", "obtainTopicPhotoAsync->tid: " + tid);
        contactProvider.loadTopicAvatar(tid, imageView);
    }

    static void obtainContactPhotoAsync(Context context, long uid, ImageView imageView) {
        if(!contactProvider.loadAvatar(uid, imageView, false)) {
            Iterator iterator = pendingPhotos.iterator();

            while(iterator.hasNext()) {
                LoadCallbacks.PhotoRequest pr = (LoadCallbacks.PhotoRequest)iterator.next();
                if(pr.id == uid) {
                    return;
                }
            }

            LoadCallbacks.PhotoRequest request = new LoadCallbacks.PhotoRequest();
            request.id = uid;
            request.imageView = imageView;
            LogUtil.voip("ContactsAsyncHelper", "obtainContactPhotoAsync contactQuery->uid: " + uid);
            CallInteractor2.getInstance().contactQuery(uid);
            LogUtil.voip("ContactsAsyncHelper", "add contact: " + request.id);
            pendingPhotos.add(request);
        }

    }

    static void clearPendingPhotos() {
        pendingPhotos.clear();
    }

    /**
     * Finds the first pending request for uid and reloads its view with forceRefresh true. The
     * request stays in pendingPhotos until clearPendingPhotos empties the list. No match, or a
     * null view, does nothing.
     */
    public static void refreshContactPhotoAsync(long uid) {
        LogUtil.voip("ContactsAsyncHelper", "refreshContactPhotoAsync");
        Iterator iterator = pendingPhotos.iterator();

        while(true) {
            LoadCallbacks.PhotoRequest pr;
            do {
                if(!iterator.hasNext()) {
                    return;
                }

                pr = (LoadCallbacks.PhotoRequest)iterator.next();
            } while(pr.id != uid);

            ImageView imageView = pr.imageView;
            if(imageView != null) {
                LogUtil.voip("ContactsAsyncHelper", "refresh contact: " + pr.id);
                contactProvider.loadAvatar(pr.id, imageView, true);
            }
            return;
        }
    }

    static void refreshConfMemberAsync(Context context, int mode, List<Participant> allMembers, LoadCallbacks.MemberListCallback callback) {
        LogUtil.voip("ContactsAsyncHelper", "refreshConfMemberAsync");
        // Copies the list because the worker may append a contact to it. The caller's list stays
        // unchanged, and the callback receives the copy.
        ArrayList<Participant> localList = new ArrayList(allMembers);
        LoadCallbacks.MembersRefreshRequest request = new LoadCallbacks.MembersRefreshRequest();
        request.action = mode;
        request.members = localList;
        request.callback = callback;
        // Code 3: mode 2 caches and appends request.contact, mode 3 removes the members from the
        // cache, and the reply uses code 13.
        Message workerMsg = workerHandler.obtainMessage(3);
        workerMsg.obj = request;
        workerHandler.sendMessage(workerMsg);
    }

    AvatarLoader.GroupAvatar getMultiConfCacheEntry(Context context, int type, long cid, long tid) {
        LogUtil.voip("ContactsAsyncHelper", "getMultiConfCacheEntry tid: " + tid);
        AvatarLoader.GroupAvatar avatar = new AvatarLoader.GroupAvatar();
        String title = contactProvider.getDisplayName(tid);
        avatar.tid = tid;
        avatar.cid = cid;
        avatar.title = title;

        // Type picks the status line: 1 uses voice_outgoing_call_waiting_join_multi, 2
        // voice_outgoing_call_connecting and 4 offline_call_waiting_join. Any other value leaves
        // statusText unset.
        if(type == 1) {
            avatar.statusText = context.getResources().getString(R.string.voice_outgoing_call_waiting_join_multi);
        } else if(type == 2) {
            avatar.statusText = context.getResources().getString(R.string.voice_outgoing_call_connecting);
        } else if(type == 4) {
            avatar.statusText = context.getResources().getString(R.string.offline_call_waiting_join);
        }

        return avatar;
    }

    AvatarLoader.GroupAvatar getIncomingCallMultiConfCacheEntry(Context context, long cid, long tid, Participant invitee) {
        LogUtil.voip("ContactsAsyncHelper", "getIncomingCallMultiConfCacheEntry tid: " + tid);
        AvatarLoader.GroupAvatar avatar = new AvatarLoader.GroupAvatar();
        String title = contactProvider.getDisplayName(tid);
        avatar.tid = tid;
        avatar.cid = cid;
        avatar.title = title;

        // The title from getDisplayName(tid) is replaced. With a named invitee it becomes the
        // formatted waiting-to-join line; otherwise it is empty.
        if(invitee != null && invitee.getDisplayName() != null) {
            avatar.title = String.format(HiApplication.context.getResources().getString(R.string.voice_incoming_call_waiting_join_multi), new Object[]{invitee.getDisplayName()});
        } else {
            avatar.title = "";
        }

        if(invitee != null) {
            // The invitee is put into the contact cache, and statusText gets the same formatted
            // line as the title.
            contactProvider.cacheContact(invitee);
            avatar.statusText = formatWaitingJoinText(invitee.getDisplayName());
        }
        return avatar;
    }

    private static String formatWaitingJoinText(String inviteeName) {
        return String.format(HiApplication.context.getString(R.string.voice_incoming_call_waiting_join_multi), new Object[]{inviteeName});
    }

    /**
     * Runs on uiHandler's thread. Each case reads the result the worker stored on the request
     * object and skips the call when the request or its callback is null; other codes are ignored.
     */
    void handleMessage(Message msg) {
        switch(msg.what) {
            case 11:
                LoadCallbacks.DoubleConfRequest doubleReq = (LoadCallbacks.DoubleConfRequest)msg.obj;
                if(doubleReq != null && doubleReq.callback != null) {
                    doubleReq.callback.onContactLoaded(doubleReq.result, doubleReq.flag);
                }

                return;
            case 12:
                LoadCallbacks.MultiConfRequest multiReq = (LoadCallbacks.MultiConfRequest)msg.obj;
                if(multiReq != null && multiReq.callback != null) {
                    multiReq.callback.onGroupAvatarLoaded(multiReq.result, true);
                }

                return;
            case 13:
                LoadCallbacks.MembersRefreshRequest memRefReq = (LoadCallbacks.MembersRefreshRequest)msg.obj;
                if(memRefReq != null && memRefReq.callback != null) {
                    memRefReq.callback.onMembersRefreshed(memRefReq.members);
                }

                return;
            case 14:
                LoadCallbacks.MemberListRequest listReq = (LoadCallbacks.MemberListRequest)msg.obj;
                if(listReq != null && listReq.callback != null) {
                    listReq.callback.onConferencesLoaded(listReq.members, true);
                }
        }

    }

    public interface ContactAvatarCallback {
        void onGroupAvatarLoaded(AvatarLoader.GroupAvatar avatar, boolean flag);
    }

    public interface MemberListCallback2 {
        void onConferencesLoaded(List<Conference> conferences, boolean flag);
    }

    public interface MemberListCallback {
        void onMembersRefreshed(List<Participant> members);
    }

    public interface ContactLoadCallback {
        void onContactLoaded(AvatarLoader.ContactAvatar avatar, boolean flag);
    }

    static final class MemberListRequest {
        List<Conference> members;
        LoadCallbacks.MemberListCallback2 callback;

        MemberListRequest() {
        }
    }

    static final class MultiConfRequest {
        long tid;
        long cid;
        /**
         * Filled in by the worker before the code 12 reply and null until then.
         */
        AvatarLoader.GroupAvatar result;
        Context context;
        int type;
        Participant conf;
        LoadCallbacks.ContactAvatarCallback callback;

        MultiConfRequest() {
        }
    }

    static final class MembersRefreshRequest {
        List<Participant> members;
        LoadCallbacks.MemberListCallback callback;
        int action;
        /**
         * Read only for action 2; when it is null, action 2 appends nothing.
         */
        Participant contact;

        MembersRefreshRequest() {
        }
    }

    static final class PhotoRequest {
        long id;
        ImageView imageView;

        PhotoRequest() {
        }
    }

    static final class DoubleConfRequest {
        AvatarLoader.ContactAvatar result;
        Participant conf;
        LoadCallbacks.ContactLoadCallback callback;
        boolean flag;

        DoubleConfRequest() {
        }
    }

    /**
     * Runs on the ContactsAsyncWorker thread, so contact-cache lookups stay off the caller's
     * thread. Requests are served one at a time in posting order.
     */
    private class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    LoadCallbacks.DoubleConfRequest doubleConfRequest = (LoadCallbacks.DoubleConfRequest)msg.obj;
                    AvatarLoader.ContactAvatar avatar = new AvatarLoader.ContactAvatar();
                    avatar.uid = doubleConfRequest.conf.imid;
                    avatar.displayName = doubleConfRequest.conf.getDisplayName();
                    doubleConfRequest.result = avatar;
                    Message avatarReply = LoadCallbacks.this.uiHandler.obtainMessage(11);
                    avatarReply.obj = msg.obj;
                    avatarReply.sendToTarget();
                    return;
                case 2:
                    LoadCallbacks.MultiConfRequest multiConfRequest = (LoadCallbacks.MultiConfRequest)msg.obj;
                    AvatarLoader.GroupAvatar entry;
                    if(multiConfRequest.type == 3) {
                        entry = LoadCallbacks.this.getIncomingCallMultiConfCacheEntry(multiConfRequest.context, multiConfRequest.cid, multiConfRequest.tid, multiConfRequest.conf);
                    } else {
                        entry = LoadCallbacks.this.getMultiConfCacheEntry(multiConfRequest.context, multiConfRequest.type, multiConfRequest.cid, multiConfRequest.tid);
                    }

                    multiConfRequest.result = entry;
                    Message groupAvatarReply = LoadCallbacks.this.uiHandler.obtainMessage(12);
                    groupAvatarReply.obj = msg.obj;
                    groupAvatarReply.sendToTarget();
                    return;
                case 3:
                    LoadCallbacks.MembersRefreshRequest refreshRequest = (LoadCallbacks.MembersRefreshRequest)msg.obj;
                    // Action 2 caches the extra contact and appends it to the copied list. Action
                    // 3 removes the listed members from the cache. Any other action only sends the
                    // list back.
                    if(refreshRequest.action == 2 && refreshRequest.contact != null) {
                        Participant contact = refreshRequest.contact;
                        LoadCallbacks.contactProvider.cacheContact(contact);
                        refreshRequest.members.add(contact);
                    } else if(refreshRequest.action == 3) {
                        LoadCallbacks.contactProvider.removeMembers(refreshRequest.members);
                    }

                    Message membersReply = LoadCallbacks.this.uiHandler.obtainMessage(13);
                    membersReply.obj = msg.obj;
                    membersReply.sendToTarget();
                    return;
                // Code 4 and unknown codes get no reply, so no callback runs for them.
                case 4:
                default:
                    return;
                case 5:
                    LoadCallbacks.MemberListRequest memberListRequest = (LoadCallbacks.MemberListRequest)msg.obj;
                    Iterator confIterator = memberListRequest.members.iterator();

                    while(confIterator.hasNext()) {
                        Conference conf = (Conference)confIterator.next();
                        // Two-party conferences take their summary from the owner's cached
                        // contact, or from the owner's nickname when no contact is found. Other
                        // conferences use the display name looked up by conference id. The objects
                        // are changed in place, so the caller's list sees the new summaries.
                        if(conf.audioMode == VoiceCall.CallType.DOUBLE) {
                            Participant contact = LoadCallbacks.contactProvider.findContact(conf.owner.imid);
                            if(contact != null) {
                                conf.owner.alias = contact.alias;
                                conf.summary = contact.getDisplayName();
                            } else {
                                conf.summary = conf.owner.nickname;
                            }
                        } else {
                            conf.summary = LoadCallbacks.contactProvider.getDisplayName(conf.id);
                        }
                    }

                    Message summariesReply = LoadCallbacks.this.uiHandler.obtainMessage(14);
                    summariesReply.obj = msg.obj;
                    summariesReply.sendToTarget();
            }
        }
    }

    private static class ContactsHandler extends Handler {
        private final WeakReference<LoadCallbacks> activityRef;

        ContactsHandler(LoadCallbacks avatarLoader) {
            // Holds LoadCallbacks weakly so that a queued message does not keep it reachable; if
            // it has been collected, the message is dropped.
            this.activityRef = new WeakReference(avatarLoader);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadCallbacks loadCallbacks = this.activityRef.get();
            if(loadCallbacks == null) {
                return;
            }
            loadCallbacks.handleMessage(msg);
        }
    }
}
