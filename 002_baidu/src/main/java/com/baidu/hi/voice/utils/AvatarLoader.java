/*
 * Caches conference and contact display data for the voice-call screens and falls back to
 * asynchronous loading through LoadCallbacks when nothing is cached. Conference entries live in a
 * list keyed by cid, with addConfInfo keeping one entry per nonzero cid, while the single
 * two-party contact entry is held in doubleConfInfo. On a cache hit the find methods refresh the
 * status text, report the cached entry to the callback synchronously, and copy the bitmap from the
 * cached entry's view into the caller's view. On a miss they pass their arguments to
 * LoadCallbacks. pause and resume gate only topic photo requests, and clearCache drops every
 * cached entry and pending photo request.
 */
package com.baidu.hi.voice.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.widget.ImageView;

import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据加载器
 */

public class AvatarLoader {
    /**
     * Display data for one contact in a two-party call; imageView is the view its photo was shown
     * in, and findDoubleConfInfo later reads that view's drawable as a bitmap source.
     */
    public static class ContactAvatar {
        public ImageView imageView;
        public String displayName;
        public long uid;

        @Override
        public String toString() {
            return "uid: " + uid + " displayName: " + displayName;
        }
    }

    /**
     * Display data for one conference, identified by cid; statusText is rewritten by
     * applyStatusText every time the entry is served from cache.
     */
    public static class GroupAvatar {
        public long cid;
        public long tid;
        public String title;
        public String statusText;
        public ImageView imageView;

        @Override
        public String toString() {
            return "cid:" + cid + " tid: " + tid + " title: " + title;
        }
    }

    private final Context mContext;
    /**
     * Set only by findMultiConfInfoByEntity and kept between calls, so a call whose direction is
     * neither INCOMING nor OUTGOING reuses the previous value.
     */
    private int confType;
    private boolean topicPhotoEnabled = true;

    private ContactAvatar doubleConfInfo = null;
    /**
     * Looked up by linear scan on cid; addConfInfo removes an older entry with the same cid before
     * appending, so each cid appears at most once.
     */
    private final List<GroupAvatar> confInfoList = new ArrayList<>();
    private final LongSparseArray<BitmapDrawable> bitmapCache = new LongSparseArray<>();

    public AvatarLoader(Context context) {
        mContext = context;
    }

    /**
     * Maps confType 1 to 4 onto a localized status string, and any other value leaves statusText
     * as it was. Type 3 formats self's display name into the string, so self must be non-null for
     * that type.
     */
    private void applyStatusText(Participant self, int confType, GroupAvatar confInfomation) {
        switch (confType) {
            case 1:
                confInfomation.statusText = mContext.getResources().getString(R.string.voice_outgoing_call_waiting_join_multi);
                break;
            case 2:
                confInfomation.statusText = mContext.getResources().getString(R.string.voice_outgoing_call_connecting);
                break;
            case 3:
                confInfomation.statusText = String.format(mContext.getResources().getString(R.string.voice_incoming_call_waiting_join_multi), self.getDisplayName());
                break;
            case 4:
                confInfomation.statusText = mContext.getResources().getString(R.string.offline_call_waiting_join);
                break;
            default:
                break;
        }
    }

    public void findMultiConfInfo(int confType, long cid, long tid, Participant self, ImageView imageView, LoadCallbacks.ContactAvatarCallback callback) {
        LogUtil.voip("ContactInfoCache", "findMultiConfInfo");

        GroupAvatar confInfomation = null;
        for (GroupAvatar information : confInfoList) {
            if (information.cid == cid) {
                confInfomation = information;
                break;
            }
        }

        // On a hit the status text is refreshed for the requested type before the callback sees
        // the entry, so one cached entry can serve several call types.
        if (confInfomation != null) {
            applyStatusText(self, confType, confInfomation);
            callback.onGroupAvatarLoaded(confInfomation, false);
            // The already-loaded bitmap is reused instead of being fetched again; if the cached
            // view has no drawable yet, the caller's view is left unchanged.
            if (confInfomation.imageView != null) {
                Drawable drawable = confInfomation.imageView.getDrawable();
                if (drawable != null) {
                    imageView.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                }
            }
        } else {
            // On a miss LoadCallbacks does all of the loading and reports to the callback; nothing
            // is stored here by this call.
            LoadCallbacks.obtainMultiConfInfoAsync(mContext, cid, tid, confType, self, imageView, callback);
        }
    }

    public void findMultiConfInfoByEntity(VoiceCall voiceCall, Participant self, ImageView imageView, LoadCallbacks.ContactAvatarCallback callback) {
        LogUtil.voip("ContactInfoCache", "findMultiConfInfo");

        // Type derivation, e.g. an outgoing call with isRecording() true gives 2, which
        // applyStatusText turns into the connecting string; an incoming call gives 3.
        if (voiceCall.getDirection() == VoiceCall.CallDirection.INCOMING) {
            confType = 3;
        } else if (voiceCall.getDirection() == VoiceCall.CallDirection.OUTGOING) {
            if (voiceCall.isRecording()) {
                confType = 2; //启动录音
            } else {
                confType = 1; //未启动录音
            }
        }

        GroupAvatar confInfomation = null;
        for (GroupAvatar information : confInfoList) {
            if (information.cid == voiceCall.getCid()) {
                confInfomation = information;
                break;
            }
        }

        if (confInfomation != null) {
            applyStatusText(self, confType, confInfomation);
            callback.onGroupAvatarLoaded(confInfomation, false);
            if (confInfomation.imageView != null) {
                Drawable drawable = confInfomation.imageView.getDrawable();
                if (drawable != null && imageView != null) {
                    imageView.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                }
            }
        } else {
            // The call id is passed in the tid position of the async loader.
            LoadCallbacks.obtainMultiConfInfoAsync(mContext, voiceCall.getCid(), voiceCall.getId(), confType, self, imageView, callback);
        }
    }

    public void findDoubleConfInfo(Participant self, ImageView imageView, boolean isDoubleCall, LoadCallbacks.ContactLoadCallback callback) {
        LogUtil.voip("ContactInfoCache", "findDoubleConfInfo");

        // The cached contact is used only when isDoubleCall is true; otherwise the async loader
        // runs even if an entry is cached.
        if (isDoubleCall && doubleConfInfo != null) {
            callback.onContactLoaded(doubleConfInfo, false);
            if (doubleConfInfo.imageView != null) {
                Drawable drawable = doubleConfInfo.imageView.getDrawable();
                if (drawable != null) {
                    imageView.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                }
            }
        } else {
            LoadCallbacks.obtainDoubleConfInfoAsync(mContext, self, imageView, isDoubleCall, callback);
        }
    }

    public void setDoubleConfInfo(ContactAvatar doubleConfInfo) {
        this.doubleConfInfo = doubleConfInfo;
    }

    /**
     * Replaces any entry with the same cid and appends the new one at the end; a cid of 0 is
     * ignored and never cached. Adding two objects with cid 7 leaves only the second one.
     */
    public void addConfInfo(GroupAvatar confInfo) {
        if (confInfo.cid == 0) {
            return;
        }

        for (int i = confInfoList.size() - 1; i >= 0; --i) {
            if (confInfoList.get(i).cid == confInfo.cid) {
                confInfoList.remove(i);
                break;
            }
        }

        confInfoList.add(confInfo);
    }

    public void findOfflineConfInfo(List<Conference> confList, LoadCallbacks.MemberListCallback2 callback) {
        LogUtil.voip("ContactInfoCache", "findOfflineConfInfo");
        LoadCallbacks.refreshMemberListAsync(mContext, confList, callback);
    }

    public void findConfMemberInfo(List<Participant> dialinParticipants, List<Participant> callinParticipants, LoadCallbacks.MemberListCallback callback) {
        LogUtil.voip("ContactInfoCache", "findConfMemberInfo");

        // Dial-in participants come first, then call-in ones, and the combined list goes to the
        // loader with type 3.
        List<Participant> participants = new ArrayList<>();
        participants.addAll(dialinParticipants);
        participants.addAll(callinParticipants);
        LoadCallbacks.refreshConfMemberAsync(mContext, 3, participants, callback);
    }

    public ContactAvatar getDoubleConfInfo() {
        return doubleConfInfo;
    }

    public void findContactPhoto(long uid, ImageView imageView) {
        LogUtil.voip("ContactInfoCache", "findContactPhoto");
        LoadCallbacks.obtainContactPhotoAsync(mContext, uid, imageView);
    }

    /**
     * Resets every piece of cached state and also cancels the photo requests queued in
     * LoadCallbacks.
     */
    public void clearCache() {
        doubleConfInfo = null;
        confInfoList.clear();
        bitmapCache.clear();
        LoadCallbacks.clearPendingPhotos();
    }

    public void findTopicPhoto(long tid, ImageView imageView) {
        LogUtil.voip("ContactInfoCache", "findTopicPhoto");
        // While paused the request is dropped rather than queued, so resume does not replay it.
        if(topicPhotoEnabled) {
            LoadCallbacks.obtainTopicPhotoAsync(mContext, tid, imageView);
        }
    }

    /**
     * Returns null when no entry has this cid.
     */
    public GroupAvatar getConfInfoByCid(long cid) {
        for (GroupAvatar information : confInfoList) {
            if (information.cid == cid) {
                return information;
            }
        }
        return null;
    }

    public void pause() {
        topicPhotoEnabled = false;
    }

    public void resume() {
        topicPhotoEnabled = true;
    }
}
