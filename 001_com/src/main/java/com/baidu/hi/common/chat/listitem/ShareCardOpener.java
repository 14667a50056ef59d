/*
 * Opens the page that a shared card points to. onVCardClick parses the card's param as an id,
 * picks a branch by content type and starts the friend, self, group, public-account or
 * phone-contact page. Each branch builds its own Intent and starts it from the stored context.
 * Unknown groups and unknown public accounts still open, using stub entities that carry only the
 * id (and, for groups, the name).
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.hi.activities.FriendData;
import com.baidu.hi.activities.GroupInfo;
import com.baidu.hi.activities.GroupUnjoinedInfo;
import com.baidu.hi.activities.PhoneContactDetail;
import com.baidu.hi.activities.PublicAccountDetail;
import com.baidu.hi.activities.SelfData;
import com.baidu.hi.activities.SpecialFriendData;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.AgentInfoLogic;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.ActivityUtil;

/**
 * 分享名片的点击处理
 */
public class ShareCardOpener {

    private final Context context;

    public ShareCardOpener(Context context) {
        this.context = context;
    }

    /**
     * 跳转到好友信息页
     * @param vCardId 联系人id
     */
    private void gotoFriendOrSelfData(long vCardId) {
        Intent intent;
        // Special friends are checked before self, so an id that is both opens the special friend
        // page.
        if (FriendManager.getInstance().isSpecialFriend(vCardId)) {
            intent = new Intent(context, SpecialFriendData.class);
            intent.putExtra("im_id", vCardId);
        } else if (AccountManager.getInstance().isSelf(vCardId)) {
            intent = new Intent(context, SelfData.class);
            // The self page gets no im_id extra, only the info type.
            intent.putExtra("info_type", 0);
        } else {
            intent = new Intent(context, FriendData.class);
            intent.putExtra("info_type", 1);
            intent.putExtra("im_id", vCardId);
        }
        context.startActivity(intent);
    }

    /**
     * 进入群界面
     *
     * @param chatId 群ID
     */
    private void gotoGroupInfo(final long chatId, final String chatName) {
        final Group group = GroupManager.getInstance().getGroupById(chatId);
        // A group GroupManager does not know opens the unjoined page with a stub Group holding
        // just the id and the card's title.
        if (group == null) {
            Group conference = new Group();
            conference.gid = chatId;
            conference.groupName = chatName;
            ActivityUtil.startActivity(context, GroupUnjoinedInfo.class, "chat_intent_group_entity",
                    conference);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, GroupInfo.class);
            intent.putExtra("chat_intent_chatId", chatId);
            intent.putExtra("name", chatName);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到手机联系人详情页
     *
     * @param number 手机联系人手机号
     */
    private void gotoPhoneContactDetail(String number) {
        Intent intent = new Intent(context, PhoneContactDetail.class);
        intent.putExtra("phone_contact_detail_phone_key", number);
        intent.putExtra("phone_contact_detail_type_key", 2);
        context.startActivity(intent);
    }

    /**
     * 跳转公共账号详情页
     *
     * @param agentId 公共账号id
     */
    private void gotoPublicAccountDetail(final long agentId) {
        AgentInfo agentInfo = AgentInfoLogic.getInstance().getPublicAccount(agentId);
        // Both branches open the same page with the "account" extra; an unknown id sends a new
        // AgentInfo with only its id set.
        if (agentInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", agentInfo);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(context, PublicAccountDetail.class);
            context.startActivity(intent);
        } else {
            AgentInfo agent = new AgentInfo();
            agent.setId(agentId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", agent);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(context, PublicAccountDetail.class);
            context.startActivity(intent);
        }
    }

    /**
     * 分享名片点击
     *
     * @param shareInfo 数据结构
     */
    public void onVCardClick(ShareInfo shareInfo) {
        String param = shareInfo.param;
        ContentType type = shareInfo.getContentType();
        String title = shareInfo.getTitle();

        // This parse runs for every type, including PHONE_CONTACT, which does not use the id. So
        // param must hold a long even for phone cards.
        long chatId = Long.valueOf(param);
        // Example: a VCARDGROUP card with param "42" and title "Team" opens the group page for 42
        // named Team; a VCARDFRIEND card with param "7" opens the page for imid 7.
        switch (type) {
            case VCARDFRIEND:
                gotoFriendOrSelfData(chatId);
                break;
            case VCARDGROUP:
                gotoGroupInfo(chatId, title);
                break;
            case VCARDPUBLIC:
                gotoPublicAccountDetail(chatId);
                break;
            case PHONE_CONTACT:
                // Phone cards carry the number in the title, not in param.
                gotoPhoneContactDetail(title);
                break;
            // Other content types open nothing, though their param was still parsed.
            default:
                break;
        }
    }
}
