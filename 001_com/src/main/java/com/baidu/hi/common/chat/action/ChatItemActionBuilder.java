/*
 * Maps numeric menu action ids to ClickAction instances for a chat list item and runs the chosen
 * one. Callers pick a create method by the extra data they have, then call onClick. Each create
 * call stores at most one action, replacing any earlier one, and returns the builder for chaining.
 * Ids a specialised method does not handle fall through to createAction. For audio messages,
 * createAction hands unmatched ids to createActionWithArgs so text actions can work on the
 * transcript. An id that nothing matches leaves the stored action unchanged.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.logic.ShareLogic;
import com.baidu.hi.task.TaskCallback;
import com.baidu.hi.task.api.TaskApi;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.views.v2.TaskDetailActivity;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.widget.SnackbarHelper;

public class ChatItemActionBuilder {

    /**
     * Set by the latest create call that matched an id; while it is null, onClick does nothing.
     */
    private ClickAction action;

    public ChatItemActionBuilder() {

    }

    /**
     * Builds actions that need only the context and the item. A null item returns at once and
     * keeps whatever action was stored before. Some branches pass the item itself, or the list
     * view's context, instead of the caller's context.
     */
    public ChatItemActionBuilder createAction(int actionId, Context context, ChatItem item) {
        if (item == null) {
            return this;
        }
        switch (actionId) {
            case 0:
                // Ids 0 and 29 both forward through MessageManager: 0 builds ForwardToContactClick
                // and 29 builds ForwardToChatClick.
                action = new ForwardToContactClick(context, item.getChatInformation());
                break;
            case 2:
                action = new MessageMenuClick(context, item.getChatInformation());
                break;
            case 3:
                // Cancel-send takes its context from the item's list view rather than the caller's
                // context, so getChatListView() must be non-null here.
                action = new CancelSendClickListener(item.getChatListView().getContext(), item.getChatInformation());
                break;
            case 4:
                action = new EarpieceModeClick();
                break;
            case 5:
                action = new SpeakerModeClick();
                break;
            case 7:
                action = new FileShareClickListener(context, item.getChatInformation(), item.getChatListView());
                break;
            case 8:
                action = new FileShareCollectClick(context, item.getChatInformation());
                break;
            case 9:
                action = new FileRetryClickListener(item.getChatInformation());
                break;
            case 10:
                action = new FileShareOpenClick(context, item.getChatInformation());
                break;
            case 11:
                action = new FileShareSaveClick(context, item.getChatInformation());
                break;
            case 12:
                action = new SaveVideoClickListener(item.getChatInformation());
                break;
            case 22:
                action = new FileShareDownloadClick(context, item.getChatInformation());
                break;
            case 24:
                action = new AddCfaceClick(context, item.getChatInformation(),
                        item.getChatListView());
                break;
            case 21:
                action = new DeleteMessageClick(context, item.getChatInformation());
                break;
            case 23:
                action = new ReadChatItemClick(item);
                break;
            case 34:
                action = new AddToNotesClickListener(context, item.getChatInformation());
                break;
            case 33:
                action = new CopyAudioMd5Click(context, item.getChatInformation());
                break;
            case 35:
                action = new ForwardMergedMessageClick(context, item.getChatInformation());
                break;
            case 36:
                action = new EditImageClick(context, item);
                break;
            case 28:
                action = new SaveToDownloadClick(context, item.getChatInformation());
                break;
            case 29:
                action = new ForwardToChatClick(context, item.getChatInformation());
                break;
            case 25:
                action = new ShareMediaClick(context, item.getChatInformation());
                break;
            // Unmatched ids are retried as text actions on an audio message's transcript. The
            // trailing true marks this as a fallback call, so createActionWithArgs stops instead
            // of calling back here. For example, id 1 on an audio message becomes a CopyTextClick
            // of audioText, while id 99 sets nothing.
            default: {
                ChatMessage2 chatInformation = item.getChatInformation();
                if (chatInformation != null && chatInformation.isAudio()
                        && chatInformation.getAudioObject() != null) {
                    this.createActionWithArgs(actionId, context, item,
                            chatInformation.getAudioObject().audioText, true);
                }
                break;
            }
        }
        return this;
    }


    /**
     * Handles id 6, which also needs the item's list position, and passes every other id to
     * createAction. For id 6 the item and its list view must be non-null.
     */
    public ChatItemActionBuilder createActionAt(int actionId, Context context, ChatItem item, int position) {
        switch (actionId) {
            case 6:
                action = new ResendMessageClick(item.getChatInformation(), item.getChatListView(),
                        position);
                break;
            default:
                createAction(actionId, context, item);
                break;
        }
        return this;
    }

    /**
     * Ids above 50 become an e-app forward that carries the given entity. Ids of 50 and below go
     * through createAction, which never uses eappEntity.
     */
    public ChatItemActionBuilder createEappAction(final int actionId,
                                                  Context context, ChatItem item, EappEntity eappEntity) {
        if (actionId > 50) {
            action = new EappForwardClick(context, item.getChatInformation(), eappEntity);
            return this;
        } else {
            return createAction(actionId, context, item);
        }
    }

    /**
     * Ids above 10000 hold a group-app action, and the amount above 10000 is passed on. For
     * example, id 10003 gives a GroupAppClickListener with 3. Lower ids go through createAction,
     * which never uses groupApp.
     */
    public ChatItemActionBuilder createGroupAppAction(final int actionId,
                                                      Context context, ChatItem item, GroupApp groupApp) {
        if (actionId > 10000) {
            action = new GroupAppClickListener(context, groupApp, item.getChatInformation(),
                    actionId - 10000);
            return this;
        } else {
            return createAction(actionId, context, item);
        }
    }

    /**
     * Builds actions that take a text argument. If args is non-empty and its first element is
     * non-null, the call came as a fallback from createAction. Such a call ends at the default
     * branch instead of calling createAction again, which stops the two methods from recursing
     * forever.
     */
    public ChatItemActionBuilder createActionWithArgs(final int actionId, final Context context, ChatItem item, String text, Object... args) {
        switch (actionId) {
            case 1:
                action = new CopyTextClick(context, text);
                break;
            case 31:
            case 32: {
                // Ids 31 and 32 both build a TranslateClick; only id 32 sets its show-original
                // flag.
                action = new TranslateClick(item, item.getChatInformation(), text,
                        actionId == 32);
                break;
            }
            case 37:
                // Ids 37 and 39 do their work during this create call and store no action, so a
                // later onClick runs whatever action was stored before. With no network, id 37
                // shows a toast and returns before recording the event or calling the API.
                if (!NetworkUtil2.isNetworkAvailable()) {
                    Toast.makeText(context,
                            R.string.alert_network_error, Toast.LENGTH_SHORT).show();
                    return this;
                }
                TaskLogic.recordTaskEvent(1, 3);
                // Both callbacks post their UI work to the top activity's UI thread. If
                // getTopActivity returns null, the result is not shown.
                TaskApi.createTask(text, 0L, 0L, null, 3, new TaskCallback() {
                    @Override
                    public void onFailure(final String errorStr) {
                        final BaseBridgeActivity activity = BaseBridgeActivity.getTopActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, errorStr, Toast.LENGTH_SHORT)
                                        .show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(final OATask oaTask) {
                        final BaseBridgeActivity activity = BaseBridgeActivity.getTopActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SnackbarHelper.show(activity,
                                            R.string.task_create_success,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = TaskDetailActivity.buildIntent(activity, oaTask);
                                                    activity.startActivity(intent);
                                                    TaskLogic.recordTaskEvent(-1, 3);
                                                }
                                            });
                                }
                            });
                        }
                    }
                });
                break;
            case 39: {
                ShareLogic.getInstance().forwardText(context, text);
                break;
            }
            default:
                if (args != null && args.length > 0 && args[0] != null) {
                    return this;
                }
                return createAction(actionId, context, item);
        }
        return this;
    }

    /**
     * Runs the stored action if there is one. Repeated calls run the same action again.
     */
    public void onClick() {
        if (action != null) {
            action.onClick();
        }
    }
}
