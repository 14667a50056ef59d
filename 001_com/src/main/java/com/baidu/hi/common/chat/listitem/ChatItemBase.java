/*
 * Shared base for chat rows that show a sender name and avatar. Subclasses supply the views, and
 * initListener attaches click, long-click and touch binders to whichever header, background and
 * footer views they return. loadSenderInfo fetches app details asynchronously into the groupApp
 * and appEntity fields. For app messages its callbacks then call updateAvatar and
 * updateGroupDisplayName, so those methods may first render without the data and again once it
 * arrives. A subclass must assign displayName before any of the name or avatar methods run, since
 * none of them check it for null.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.chat.click.ClickListenerBinder;
import com.baidu.hi.common.chat.listener2.ChatHeadClickListener;
import com.baidu.hi.common.chat.listener2.ChatItemLongClickListener;
import com.baidu.hi.common.chat.longclick.LongClickBinder;
import com.baidu.hi.common.chat.touch.TouchListenerBinder;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.logic.AgentInfoLogic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.FollowLogic;
import com.baidu.hi.message.richmedia.AppInfoItem;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.ChatListView;

public abstract class ChatItemBase extends ChatItem {

    /**
     * Name label written by updateDisplayName, updateGroupDisplayName and updateAvatar. This class
     * never assigns it.
     */
    TextView displayName;
    /**
     * Set only by a successful loadSenderInfo callback. It stays null until then, and each later
     * success overwrites it.
     */
    GroupApp groupApp;
    EappEntity appEntity;

    ChatItemBase(Context context, int uiStyle, ChatListView listView) {
        super(context, uiStyle, listView);
    }

    /**
     * Picks the head value to show for the sender. When the sender is the logged-in account it
     * uses the current user's head. Otherwise it uses a known contact's head, even if that head is
     * null. It falls back to the head carried in the message only when no contact is found.
     */
    private String getSenderName(ChatMessage2 msg) {
        Long sender = msg.getFromId();
        String name = msg.getFromHead();
        if (sender == AccountManager.getInstance().getCurrentImid()) {
            name = AccountManager.getInstance().getCurrentUser().head;
        } else {
            Contact senderInfo = ContactManager.getInstance().findContact(sender);
            if (senderInfo != null) {
                return senderInfo.head;
            }
        }
        return name;
    }

    /**
     * Target type 1 looks up an app by id through EappLogic, and target type 2 looks up a group
     * app by app id and chat id. Other types do nothing. appInfoItem must be non-null for types 1
     * and 2. Both lookups are asynchronous, and a failure leaves the fields and the image
     * untouched.
     */
    void loadSenderInfo(final ChatMessage2 message, AppInfoItem appInfoItem, final ImageView imageView) {
        switch (message.getTargetType()) {
            case 1:
                EappLogic.getInstance().getEappDetail(appInfoItem.getAppId(), new EappLogic.DetailCallback() {
                    @Override
                    public void onDetail(EappEntity app) {
                        // Cached so that updateAvatar can show this app's logo for type 1
                        // messages.
                        appEntity = app;
                        if (imageView != null) {
                            ImageLoader.getInstance().displayImage(app.getLogo(), imageView);
                        }

                        // Re-renders the name and avatar now that the data exists. Before the
                        // callback, updateAvatar had no appEntity and skipped the logo.
                        if (message.isAppMessage()) {
                            updateAvatar(message);
                            updateGroupDisplayName(message);
                        }
                    }

                    @Override
                    public void onFail() {

                    }
                });
                break;
            case 2:
                GroupAppLogic.getInstance().getAppWithCallback(appInfoItem.getAppId(), message.getChatId(),
                        new GroupAppLogic.AppCallback() {
                            @Override
                            public void onSuccess(GroupApp app) {
                                groupApp = app;

                                if (imageView != null) {
                                    ImageLoader.getInstance().displayImage(app.getLogo(), imageView);
                                }
                                // Also stored on the message object, not only in this row.
                                message.groupApp = groupApp;
                                if (message.isAppMessage()) {
                                    updateAvatar(message);
                                    updateGroupDisplayName(message);
                                }
                            }

                            @Override
                            public void onFail() {

                            }
                        }
                );
                break;
            default:
                break;
        }
    }

    /**
     * When the bound chat info has a non-empty followFlag, a star drawable goes on the right with
     * 9 dip of padding, converted to pixels. Otherwise all compound drawables are cleared, so a
     * label that once showed the star loses it when rebound.
     */
    void applyNameIcon(@NonNull TextView view) {
        if (chatInformation == null || TextUtils.isEmpty(chatInformation.followFlag)) {
            view.setCompoundDrawables(null, null, null, null);
        } else {
            view.setCompoundDrawablePadding(ToastUtil.dip2px(9.0F));
            view.setCompoundDrawables(null, null, FollowLogic.getInstance().getStarDrawable(context), null);
        }
    }

    /**
     * Each binder is created and attached only when the subclass returns a non-null view for its
     * slot.
     */
    @Override
    public void initListener() {
        View headerView = getHeaderView();
        View bodyView = getBackgroundView();
        View hyperlinkView = getFooterView();
        if (headerView != null) {
            ClickListenerBinder listenerBinder = new ClickListenerBinder(context, this);
            listenerBinder.attachClickListener(headerView);
        }
        if (bodyView != null) {
            new LongClickBinder(context, this, bodyView).bindListener();
        }
        if (hyperlinkView != null) {
            TouchListenerBinder listenerBinder = new TouchListenerBinder(context, this, hyperlinkView);
            listenerBinder.attachTouchListener();
        }
    }

    /**
     * Rows on this base have no action view unless a subclass overrides this.
     */
    @Override
    public View getActionView() {
        return null;
    }

    /**
     * 刷新用户名
     */
    void updateDisplayName(ChatMessage2 message) {
        //如果是群应用消息,在显示应用名字
        if (message.isGroupMessage() && message.getGroupId() > 0) {
            //如果是App消息,显示App的name
            if (message.isAppMessage()) {
                // Group app messages show the fetched group app name, or a default string until
                // loadSenderInfo has supplied groupApp.
                if (groupApp != null) {
                    displayName.setText(groupApp.getName());
                } else {
                    displayName.setText(HiApplication.context.getString(R.string.chat_item_app_default_name));
                }
                // Returning early skips the visibility change and the follow icon, so the label
                // keeps whatever visibility and drawables it already had.
                return;
            } else {
                // there is the discussion id in the message,set the user group nick name
                Contact user = ContactManager.getInstance().getGroupMember(message.getFromId(), message.getGroupId());
                // Prefers a known member's group nickname. Otherwise it shows the message's own
                // display name, or an empty string, and in both fallbacks asks ContactManager to
                // request the sender's contact.
                if (user != null) {
                    displayName.setText(user.getGroupNickName());
                } else if (!TextUtils.isEmpty(message.getDisplayName())) {
                    displayName.setText(message.getDisplayName());
                    ContactManager.getInstance().requestContact(message.getFromId());
                } else {
                    displayName.setText("");
                    ContactManager.getInstance().requestContact(message.getFromId());
                }
            }
            displayName.setVisibility(View.VISIBLE);
        } else {
            // Non-group messages hide the name entirely, but applyNameIcon still runs.
            displayName.setVisibility(View.GONE);
        }
        applyNameIcon(displayName);
    }

    /**
     * 刷新群组用户名，如果没有讨论组信息，走默认流程
     */
    void updateGroupDisplayName(ChatMessage2 message) {
        // Topic messages with a positive group id use the member's group nickname, and every other
        // message uses the contact's nickname, with the same two fallbacks. Visibility below
        // depends only on isGroupMessage, whichever branch chose the text.
        if (message.isTopicMessage() &&
                message.getGroupId() > 0) {
            // there is the discussion id in the message,set the user group nick name
            Contact user = ContactManager.getInstance().getGroupMember(message.getFromId(), message.getGroupId());
            if (user != null) {
                displayName.setText(user.getGroupNickName());
            } else if (!TextUtils.isEmpty(message.getDisplayName())) {
                displayName.setText(message.getDisplayName());
                ContactManager.getInstance().requestContact(message.getFromId());
            } else {
                displayName.setText("");
                ContactManager.getInstance().requestContact(message.getFromId());
            }
        } else {
            // there isnt the discussion id in the message, get user nick name instead
            Contact user = ContactManager.getInstance().getContact(message.getFromId());
            if (user != null) {
                displayName.setText(user.getNickName());
            } else if (!TextUtils.isEmpty(message.getDisplayName())) {
                displayName.setText(message.getDisplayName());
                ContactManager.getInstance().requestContact(message.getFromId());
            } else {
                displayName.setText("");
                ContactManager.getInstance().requestContact(message.getFromId());
            }
        }

        if (message.isGroupMessage()) {
            displayName.setVisibility(View.VISIBLE);
        } else {
            displayName.setVisibility(View.GONE);
        }
        applyNameIcon(displayName);
    }

    /**
     * 更多场景，刷新头像
     */
    void updateAvatar(final ChatMessage2 message) {
        //更改name的字体大小
        if (message.isGroupMessage()) {
            // Name size is 14 dip plus the base class font scale; for example, a scale of 2 gives
            // 16 dip.
            displayName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + getFontScale());
        }
        if (message.isAppMessage()) {
            // For type 1, the logo comes from appEntity cached by loadSenderInfo; nothing is
            // loaded while appEntity is still null. For type 2, the group app is read from the
            // database by group id and sender id, with the cached groupApp used if that read
            // fails.
            switch (message.getTargetType()) {
                case 1://App
                    if (appEntity != null) {
                        ImageLoader.getInstance()
                                .displayImageWithDefault(appEntity.getLogo(), iconView, com.baidu.hi.push.R.drawable.chat_item_app_default_head);
                    }
                    break;
                case 2://群App
                    GroupAppLogic.getInstance().getAppFromDb(message.getGroupId(), message.getFromId(), new GroupAppLogic.AppCallback() {
                        @Override
                        public void onSuccess(GroupApp app) {
                            ImageLoader.getInstance()
                                    .displayImageWithDefault(app.getLogo(), iconView, com.baidu.hi.push.R.drawable.chat_item_app_default_head);
                        }

                        @Override
                        public void onFail() {
                            if (groupApp != null) {
                                ImageLoader.getInstance()
                                        .displayImageWithDefault(groupApp.getLogo(), iconView, com.baidu.hi.push.R.drawable.chat_item_app_default_head);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            // App avatars are not clickable. Clearing the listeners removes any that a person's
            // avatar set earlier on this view.
            iconView.setOnClickListener(null);
            iconView.setOnLongClickListener(null);
        } else {
            switch (message.getTargetType()) {
                case 7:
                    // Public accounts (target type 7) use their agent avatar. The literal string
                    // "null" counts as a missing avatar and shows the default public icon.
                    AgentInfo publicMediaInfo = AgentInfoLogic.getInstance().getPublicAccount(message.getFromId());
                    if (publicMediaInfo != null && !"null".equals(publicMediaInfo.getAvatar())) {
                        ImageLoader.getInstance().displayHeadImage(publicMediaInfo.getAvatar(), iconView);
                    } else {
                        iconView.setImageResource(com.baidu.hi.push.R.drawable.default_headicon_public);
                    }
                    break;
                default:
                    // All other senders go through ImageLoader2, using the head from getSenderName
                    // and the sender id.
                    ImageLoader2.getInstance().displayHead(getSenderName(message), com.baidu.hi.push.R.drawable.default_headicon_online, iconView, message.getFromId(), true, "chat_head");
                    break;
            }
            // Person avatars get new click and long-click listeners bound to this exact message on
            // every call.
            iconView.setOnClickListener(new ChatHeadClickListener(message, context));
            iconView.setOnLongClickListener(new ChatItemLongClickListener(message, getInputMethodHelper()));
        }
    }
}
