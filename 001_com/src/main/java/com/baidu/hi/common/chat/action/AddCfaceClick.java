/*
 * Adds a chat message's image to the user's custom faces through ExpressionLogic and shows
 * progress on the chat list's UI controller. onClick hands the request and its callback to
 * ExpressionLogic first, then starts a loading indicator. Each callback outcome dismisses that
 * indicator with a text chosen by the result. All UI calls are skipped when the list view or its
 * controller is null.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.widget.ChatListView;

public class AddCfaceClick implements ClickAction {
    /**
     * Receives the loading feedback; when it or its UI controller is null the add still runs but
     * nothing is shown.
     */
    final ChatListView chatListView;
    final Context context;
    private final ChatMessage2 chatInformation;

    public AddCfaceClick(final Context context,
                         final ChatMessage2 chatInformation,
                         final ChatListView chatListView) {
        this.context = context;
        this.chatInformation = chatInformation;
        this.chatListView = chatListView;
    }

    @Override
    public void onClick() {
        ExpressionLogic.getInstance().addCustomFace(chatInformation, new ExpressionLogic.CustomFaceCallback() {

            @Override
            public void onSuccess() {
                if (chatListView != null && chatListView.getUiController() != null) {
                    chatListView.getUiController().dismissCommonLoading(context.getString(R.string.cface_add_loading_suc));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (chatListView != null && chatListView.getUiController() != null) {
                    // Failure codes pick the dismiss text: 200 shows the duplicate text, 201 the
                    // add-limit text, and any other code the generic failure text.
                    if (errorCode != 200) {
                        if (errorCode == 201) {
                            chatListView.getUiController().dismissCommonLoading(context.getString(R.string.cface_max_add_limit));
                        } else {
                            chatListView.getUiController().dismissCommonLoading(context.getString(R.string.cface_add_loading_fail));
                        }
                    } else {
                        chatListView.getUiController().dismissCommonLoading(context.getString(R.string.cface_add_duplicate));
                    }
                }
            }
        });
        if (chatListView != null && chatListView.getUiController() != null) {
            chatListView.getUiController().startCommonLoading(context.getString(R.string.cface_add_loading_msg));
        }
    }
}
