/*
 * Implements ContactCache by reading the friend, group and topic stores at call time. It fills
 * Participant objects for voice calls, picks avatars for image views and resolves group or topic
 * display names. It keeps no data of its own, and the one lazily created instance is shared. Ids
 * that VoiceCallUtils.isInNumberRange accepts are not looked up as friends.
 */
package com.baidu.hi.voice.utils;

import android.content.Context;
import android.widget.ImageView;

import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.data.GroupMemberManager;
import com.baidu.hi.entity.Member;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.voice.entities.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves contact information for voice calls.
 */
public class VoiceContactResolver implements ContactCache {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile VoiceContactResolver instance;

    private VoiceContactResolver() {
    }

    /**
     * Get VoiceContactResolver instance
     *
     * @return VoiceContactResolver's instance
     */
    public static VoiceContactResolver getInstance() {
        if (instance == null) {
            synchronized (VoiceContactResolver.class) {
                if (instance == null) {
                    instance = new VoiceContactResolver();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing; no setup is needed before the other methods are used.
     */
    public void init(Context context) {
    }


    @Override
    public boolean loadAvatar(long userLId, ImageView icon, boolean fromNet) {
        // For such ids the view is left untouched and the caller's fromNet flag is handed back.
        // Overall the result is false only when fromNet is false and the id is either in range or
        // unknown; every other path returns true.
        if (VoiceCallUtils.isInNumberRange(userLId)) {
            return fromNet;
        }
        FriendInfo friend = ContactManager.getInstance().getFriend(userLId);
        if (friend == null) {
            if (fromNet) {
                icon.setImageResource(R.drawable.default_headicon_online);
                return true;
            }
            icon.setImageResource(R.drawable.default_headicon_online);
            return false;
        }
        final String thumbUrl = friend.avatar;
        // check whether the friend's corp is an internal one
        boolean isCorpUser = EappManager2.getInstance().isInternalCorp(friend.getCorpId());
        // Someone who is neither a friend nor in an internal corp gets the default picture even
        // when an avatar address is stored.
        if (!friend.isFriend() && !isCorpUser) {
            icon.setImageResource(R.drawable.default_headicon_online);
            return true;
        }
        if (StringUtils2.isNotNull(friend.avatar)) {
            // The avatar address is passed twice, once as the image and once as thumbUrl, together
            // with the default picture id.
            ImageLoader.getInstance().displayHead(friend.avatar, R.drawable.default_headicon_online, icon, userLId, true, thumbUrl);
            return true;
        }
        icon.setImageResource(R.drawable.default_headicon_online);
        return true;
    }

    @Override
    public Participant getCurrentUser() {
        UserAccount userInfo = AccountManager2.getInstance().getCurrentUser();
        Participant ret = new Participant();
        ret.imid = userInfo.imid;
        ret.lid = userInfo.account;
        ret.nickname = userInfo.nickname;
        ret.corpId = userInfo.getCorpId();
        // pinyin holds the fixed text android here, not a spelling of the name.
        ret.pinyin = "android";

        return ret;
    }

    @Override
    public void loadTopicAvatar(long topidId, ImageView headIcon) {
        // No address is given, so only the two default drawables and the topic id reach the
        // loader.
        ImageLoader.getInstance().displayTopicHead(null, R.drawable.default_headicon_group, R.drawable.ic_default_headicon_topic, headIcon, topidId, false, "TOPIC");
    }

    @Override
    public void removeMembers(List<Participant> entities) {
        // Removes nothing. For each non-internal participant with a known friend record it copies
        // moniker and corpId into the participant in place. Unlike cacheContact, it has no
        // display-name fallback and copies no alias or phones.
        int size = entities.size();
        for (int i = 0; i < size; i++) {
            if (!entities.get(i).isInternalUser()) {
                FriendInfo contactItem = ContactManager.getInstance().getFriend(entities.get(i).imid);
                if (contactItem != null) {
                    entities.get(i).moniker = contactItem.moniker;
                    entities.get(i).corpId = contactItem.getCorpId();
                }
            }
        }
    }

    @Override
    public Participant findContact(long imId) {
        // Returns null for ids in the number range and for unknown friends. Otherwise it returns a
        // new Participant whose moniker falls back to the display name when empty.
        if (!VoiceCallUtils.isInNumberRange(imId)) {
            FriendInfo friendInfo = ContactManager.getInstance().getFriend(imId);
            if (null != friendInfo) {
                Participant participant = new Participant();
                participant.imid = friendInfo.imId;
                participant.lid = friendInfo.baiduId;
                participant.nickname = friendInfo.nickName;
                participant.moniker = friendInfo.moniker;
                if (StringUtils2.isNull(participant.moniker)) {
                    participant.moniker = friendInfo.getDisplayName();
                }
                participant.corpId = friendInfo.getCorpId();
                participant.alias = friendInfo.getAlias();
                participant.mobile = friendInfo.getPhone();
                participant.tel = friendInfo.getTel();
                return participant;
            }
        }
        return null;
    }

    public List<Participant> loadMemberContacts(long topidId) {
        List<? extends Member> contactList;
        // Ids that pass isOverFiveBillion are topics and the others are groups. Only topic members
        // carry a lid; group members get just imid.
        if (VoiceCallUtils.isOverFiveBillion(topidId)) {
            contactList = TopicManager.getInstance().getTopicMembers(topidId);
        } else {
            contactList = GroupMemberManager.getInstance().getMembers(topidId, new ArrayList<Long>());
        }
        //change the members to Participant
        List<Participant> members = new ArrayList<>();
        for (Member contactItem : contactList) {
            Participant member = new Participant();
            member.imid = contactItem.friendId;
            if (contactItem instanceof TopicMember) {
                member.lid = ((TopicMember) contactItem).lid;
            }
            members.add(member);
        }

        return members;
    }

    @Override
    public String getDisplayName(long topidId) {
        // Returns an empty string when the id is zero or no topic or group is found. Zero is
        // checked only on the group path.
        if (VoiceCallUtils.isOverFiveBillion(topidId)) {
            Topic topicInfo = TopicManager.getInstance().getTopic(topidId);
            if (topicInfo != null) {
                return topicInfo.getDisplayName();
            }
        } else if (!VoiceCallUtils.isZero(topidId)) {
            Group group = GroupManager.getInstance().getGroup(topidId);
            if (null != group) {
                return group.getDisplayName();
            }
        }
        return "";
    }

    /***
     * fill contact details of a participant who is not an internal user.
     * @param currentParticipant participant to fill
     */
    @Override
    public void cacheContact(Participant currentParticipant) {
        // Internal users are left as they are, and an external one with no friend record is also
        // left unchanged.
        if (!currentParticipant.isInternalUser()) {
            FriendInfo contactItem = ContactManager.getInstance().
                    getFriend(currentParticipant.imid);
            if (contactItem != null) {
                currentParticipant.moniker = contactItem.moniker;
                if (StringUtils2.isNull(currentParticipant.moniker)) {
                    currentParticipant.moniker = contactItem.getDisplayName();
                }
                currentParticipant.corpId = contactItem.getCorpId();
                currentParticipant.alias = contactItem.getAlias();
                currentParticipant.mobile = contactItem.getPhone();
                currentParticipant.tel = contactItem.getTel();
            }
        }
    }
}
