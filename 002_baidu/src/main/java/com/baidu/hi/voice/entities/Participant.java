/*
 * Models one conference member. Identity and contact fields are public, while call state such as
 * role, volumes, mute, video and ring receipt sits behind accessors. getDisplayName builds a label
 * by preferring a cached friend entry for ids outside the internal range. It may start one
 * background employee lookup when that friend has no real name, and otherwise falls back through
 * moniker, nickname and lid.
 */
package com.baidu.hi.voice.entities;

import android.text.TextUtils;

import com.baidu.hi.cache.EmployeeCache;
import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.utils.StringUtils2;

public class Participant {

    public long corpId = 0;

    public long imid;

    public String lid;

    public String nickname;

    public String moniker;

    public String tel;

    public String phoneNumber;

    /**
     * Starts at -1 until a position is assigned.
     */
    public int sortIndex = -1;

    public String tag;

    public String mobile;

    public String pinyin;

    public String alias;

    public boolean selected = false;

    public String version;

    private int state;

    private int role;

    private int level;

    private int micVolume;

    private int speakerVolume;

    private int connectState;

    private boolean videoOn = false;

    private boolean muted = false;

    /**
     * Set once getDisplayName has sent the employee lookup. Nothing in this class clears it, so
     * each instance sends at most one lookup.
     */
    private boolean lookupRequested;

    private int rejectReason;

    /**
     * 1 when the member's client answers a call with a ring receipt.
     */
    private int receiptMode;

    private boolean ringReceived = false;

    /**
     * True once the member is taken out of the conference; such members lose their place in the
     * member grid's status order.
     */
    private boolean removed = false;

    /**
     * Defaults: speaker volume 1, the other numeric call fields 0, mute and video off, and tag
     * "default".
     */
    public Participant() {
        this.tag = "default";
        this.state = 0;
        this.role = 0;
        this.level = 0;
        this.micVolume = 0;
        this.speakerVolume = 1;
        this.muted = false;
        this.videoOn = false;
    }

    /**
     * The friend path applies only when imid is outside the internal range and FriendCache has an
     * entry; the friend's own display name is then returned even while a lookup is pending. The
     * lookup runs only if realName is empty, Eapp is enabled, no lookup was sent yet, and
     * EmployeeCache has no entry with a name. Fallback order is moniker, nickname, lid, then the
     * empty string.
     */
    public String getDisplayName() {
        if (!isInternalUser()) {
            final FriendInfo info = FriendCache.getInstance().get(imid);
            if (info != null) {
                if (TextUtils.isEmpty(info.realName) && EappManager2.getInstance().isEappEnabled() && !lookupRequested) {
                    final EmployeeEntity employee = EmployeeCache.getInstance().get(imid);
                    if (employee == null || TextUtils.isEmpty(employee.getName())) {
                        lookupRequested = true;
                        // The second argument is two hours in milliseconds: 2 * 60 * 60 * 1000 =
                        // 7,200,000.
                        EappContactLogic.getInstance().queryEmployeeOfUid(imid, 2 * 60 * 60 * 1000);
                    }
                }
                return info.getDisplayName();
            }
        }
        if (StringUtils2.isNotEmpty(moniker)) {
            return moniker;
        }
        if (StringUtils2.isNotEmpty(nickname)) {
            return nickname;
        }
        if (StringUtils2.isNotEmpty(lid)) {
            return lid;
        }
        return "";
    }

    public int getRole() {
        return role;
    }

    public int getLevel() {
        return level;
    }

    /**
     * True only when version parses to a number below 5.0. For example, "4.9" gives true, "5.0"
     * gives false, and null or empty gives false. A non-empty version that is not a float makes
     * Float.valueOf throw NumberFormatException.
     */
    boolean isOldVersion() {
        boolean flag = false;
        if (version != null && version.length() > 0) {
            float v = Float.valueOf(version);
            if (v < 5.0) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    public int getMicVolume() {
        return micVolume;
    }

    public int getSpeakerVolume() {
        return speakerVolume;
    }

    public int getConnectState() {
        return connectState;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    // Ids in this range skip the friend lookup in getDisplayName.
    public boolean isInternalUser() {
        // Both bounds are inclusive: 4110000000 and 4119999999 count as internal, but 4120000000
        // does not.
        return imid >= 4110000000L && imid <= 4119999999L;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setVideoOn(boolean videoOn) {
        this.videoOn = videoOn;
    }

    public int getState() {
        return state;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setMicVolume(int micVolume) {
        this.micVolume = micVolume;
    }

    public void setSpeakerVolume(int speakerVolume) {
        this.speakerVolume = speakerVolume;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isRemoved() {
        return removed;
    }

    public int getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(int rejectReason) {
        this.rejectReason = rejectReason;
    }

    public int getReceiptMode() {
        return receiptMode;
    }

    public boolean isRingReceived() {
        return ringReceived;
    }

    public void setRingReceived(boolean ringReceived) {
        this.ringReceived = ringReceived;
    }

    @Override
    public String toString() {
        // Lists only the four identity fields and none of the call state.
        return "imid: " + imid +
                " lid: " + lid +
                " nickname: " + nickname +
                " moniker: " + moniker;
    }
}
