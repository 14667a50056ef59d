/*
 * Shared base for chat rows that show the logged-in user's head and a send state. setSendStatus
 * maps a message's sentStatus onto the spinner and status views. Where a status needs the spinner,
 * it starts it through startSendingAnimation, which records per message key in animatingMap
 * whether a spin was started. loadSenderInfo only caches app lookups into groupApp and appEntity,
 * and initListener binds click, long-click, touch and action listeners to whichever views a
 * subclass returns. A subclass must assign sendingIcon and sendStatusView before the status
 * methods run.
 */
package com.baidu.hi.common.chat.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.chat.click.ClickListenerBinder;
import com.baidu.hi.common.chat.longclick.LongClickBinder;
import com.baidu.hi.common.chat.listener.ChatClickListenerBinder;
import com.baidu.hi.common.chat.touch.TouchListenerBinder;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.message.richmedia.AppInfoItem;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatListView;

import java.util.HashMap;
import java.util.Map;

public abstract class ChatItemCommon extends ChatItem {

    /**
     * Keyed by message key: true means a spinner was started for that message, and false means it
     * was stopped. The lint suppression silences the hint to use a sparse array for Long keys.
     */
    @SuppressLint("UseSparseArrays")
    final Map<Long, Boolean> animatingMap = new HashMap<Long, Boolean>();
    ImageView sendingIcon;
    View sendStatusView;
    GroupApp groupApp;
    EappEntity appEntity;

    ChatItemCommon(Context context, int uiStyle, ChatListView listView) {
        super(context, uiStyle, listView);
    }

    /**
     * 发送中动画效果
     *
     * @param message 详见ChatInformation
     */
    void startSendingAnimation(final ChatMessage2 message) {
        // If the map already marks this message as animating, a plain rotation is attached only
        // when the icon has none, so rebinding does not restart a running spin. Otherwise the
        // rotation is paired with a 500 ms alpha animation from 0 to 0 that fills before. The icon
        // then stays invisible for its first half second and spins visibly after that.
        if (animatingMap.containsKey(message.getMsgKey())
                && animatingMap.get(message.getMsgKey())) {
            if (null == sendingIcon.getAnimation()) {
                AnimationSet animationSet = new AnimationSet(true);
                RotateAnimation rotate = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // One full 360-degree turn every 1000 ms at constant speed, repeating without end
                // (count -1), pivoting on the view's centre.
                rotate.setDuration(1000);
                rotate.setRepeatMode(Animation.RESTART);
                rotate.setRepeatCount(-1);
                rotate.setInterpolator(new LinearInterpolator());
                animationSet.addAnimation(rotate);
                // Marks the message as animating so the next bind takes the first branch.
                animatingMap.put(message.getMsgKey(), true);
                sendingIcon.setAnimation(animationSet);
            }
        } else {
            AnimationSet animationSet = new AnimationSet(true);
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatMode(Animation.RESTART);
            rotate.setRepeatCount(-1);
            rotate.setInterpolator(new LinearInterpolator());
            animationSet.addAnimation(rotate);

            AlphaAnimation alphaAnim = new AlphaAnimation(0f, 0f);
            alphaAnim.setDuration(500);
            alphaAnim.setFillEnabled(true);
            alphaAnim.setFillBefore(true);
            animationSet.addAnimation(alphaAnim);
            animatingMap.put(message.getMsgKey(), true);
            sendingIcon.setAnimation(animationSet);
        }
    }

    /**
     * Same lookups as the name-showing rows, but it only caches the result, sets the optional
     * image and, for type 2, copies the app onto the message. Neither the name nor the avatar is
     * refreshed here. Failures and other target types change nothing.
     */
    void loadSenderInfo(final ChatMessage2 message, AppInfoItem appInfoItem, final ImageView imageView) {
        switch (message.getTargetType()) {
            case 1:
                EappLogic.getInstance().getEappDetail(appInfoItem.getAppId(), new EappLogic.DetailCallback() {
                    @Override
                    public void onDetail(EappEntity app) {
                        appEntity = app;
                        if (imageView != null) {
                            ImageLoader.getInstance().displayImage(app.getLogo(), imageView);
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
                                message.groupApp = groupApp;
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
     * In addition to the header, body and footer binders, it binds ChatClickListenerBinder to the
     * action view when the subclass returns one.
     */
    @Override
    public void initListener() {
        View headerView = getHeaderView();
        View bodyView = getBackgroundView();
        View hyperlinkView = getFooterView();
        View sendView = getActionView();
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
        if (sendView != null) {
            new ChatClickListenerBinder(context, this, sendView).bindListener();
        }
    }

    /**
     * 更新头像
     */
    void loadHeadIcon() {
        // Always shows the logged-in user's head and id, whatever the message's sender.
        ImageLoader2.getInstance().displayHead(AccountManager.getInstance().getCurrentUser().head, R.drawable.default_headicon_online, iconView, AccountManager.getInstance().getCurrentImid(), true, "chat_head");
    }

    /**
     * 初始化sending状态view
     *
     * @param message 详见ChatInformation
     */
    void setSendStatus(final ChatMessage2 message) {
        LogUtil.d("ChatListRight", "============>setSendDisplay(),msg is [" + message.displayMsg + "]"
                + "; sentstatus is [" + message.sentStatus + "]");
        // Statuses 0, 2 and 6 stop the spinner and show a clickable status view. Status 1 and
        // unknown values hide both. Statuses 4 and 5 show and start the spinner. Status 3 leaves
        // every view as the previous bind left it.
        switch (message.sentStatus) {
            case 0:
            case 6:
                // Flags are reset only for keys already present, so stopping never adds entries to
                // the map.
                if (animatingMap.containsKey(message.getMsgKey())) {
                    animatingMap.put(message.getMsgKey(), false);
                }
                sendingIcon.clearAnimation();
                sendingIcon.setVisibility(View.GONE);
                sendStatusView.setVisibility(View.VISIBLE);
                sendStatusView.setClickable(true);
                break;
            case 1:
                sendStatusView.setVisibility(View.GONE);
                if (animatingMap.containsKey(message.getMsgKey())) {
                    animatingMap.put(message.getMsgKey(), false);
                }
                sendingIcon.clearAnimation();
                sendingIcon.setVisibility(View.GONE);
                break;
            case 2:
                if (animatingMap.containsKey(message.getMsgKey())) {
                    animatingMap.put(message.getMsgKey(), false);
                }
                sendingIcon.clearAnimation();
                sendingIcon.setVisibility(View.GONE);
                sendStatusView.setVisibility(View.VISIBLE);
                sendStatusView.setClickable(true);
                break;
            case 3:
                break;
            case 4:
            case 5:
                sendStatusView.setVisibility(View.GONE);
                sendingIcon.setVisibility(View.VISIBLE);
                startSendingAnimation(message);
                break;
            default:
                sendStatusView.setVisibility(View.GONE);
                if (animatingMap.containsKey(message.getMsgKey())) {
                    animatingMap.put(message.getMsgKey(), false);
                }
                sendingIcon.clearAnimation();
                sendingIcon.setVisibility(View.GONE);
                break;
        }
    }
}
