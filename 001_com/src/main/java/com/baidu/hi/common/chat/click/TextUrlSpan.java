/*
 * Clickable span for links in chat text, whose click behaviour depends on the span type given at
 * construction. Type 2 sends the URL as a message from the current user to the contact on the
 * other side of the chat. Type 3 offers send-mail and copy. Type 4 offers call, SMS, copy and
 * save-contact. Every other type opens the link, first through AppOpenLogic and otherwise with
 * ToastUtil.openUrl. Clicks on split messages do nothing, and the row and context can be replaced
 * after creation.
 */
package com.baidu.hi.common.chat.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.hi.beep.BeepOrigin;
import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.ContactBase;
import com.baidu.hi.logic.AppOpenLogic;
import com.baidu.hi.logic.AgentInfoLogic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.ChatSpanAction;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.ToastUtil;

public class TextUrlSpan extends ClickableSpan implements ChatSpanAction {
    private ChatItem listItem;
    private final int spanType;
    private final ChatMessage2 chatInformation;
    String mUrl;
    Context context;

    public TextUrlSpan(Context context, String url, int type, ChatMessage2 information,
                       ChatItem item) {
        this.context = context;
        this.mUrl = url;
        this.spanType = type;
        this.chatInformation = information;
        this.listItem = item;
    }

    /**
     * onClick reads the row before anything else, so a non-null row must be set here or in the
     * constructor before any click.
     */
    @Override
    public void setListItem(ChatItem listItem) {
        this.listItem = listItem;
    }

    @Override
    public void onClick(@NonNull View widget) {
        LogUtil.i("ChatItemTextURLSpan", "SplitMsg::ClickableSpan::onClick ");
        // A split message swallows the click for every span type.
        if (listItem.isSplitMessage()) {
            return;
        }
        switch (spanType) {
            case 2:
                // Group messages look the contact up through AgentInfoLogic and one-to-one messages
                // through ContactManager, both keyed by oppositeUid.
                ContactBase src = chatInformation.isGroupMessage()
                        ? AgentInfoLogic.getInstance().findContact(chatInformation.oppositeUid)
                        : ContactManager.getInstance().getContactById(chatInformation.oppositeUid);
                // When no contact is found, nothing is sent.
                if (src == null) {
                    return;
                }
                // The sender is the logged-in user's imid and the receiver is the found contact's
                // imid.
                AgentInfoLogic.getInstance().sendUrlMessage(mUrl,
                        AccountManager.getInstance().getUser().imid, src.getImid());
                break;

            case 3:
                LogUtil.d("ChatItemTextURLSpan", "linkify::email click!" + mUrl);
                //弹出超链接选择框
                ChatMenuBuilder builder = new ChatMenuBuilder(context);
                builder.addSendMail().addCopy();
                final String[] itemNames = builder.getItemNames();
                final Integer[] itemTypes = builder.getItemTypes();
                DialogManager.getInstance().showDialog(chatInformation.getChatType(), context, mUrl, itemNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // An empty URL turns every menu choice into a no-op.
                        if (TextUtils.isEmpty(mUrl)) {
                            return;
                        }
                        // Action 1 copies the address and shows a success toast. Action 13 starts
                        // a mail intent, and any exception from it, not just a missing activity,
                        // shows the same not-found toast.
                        switch (itemTypes[position]) {
                            case 1:
                                StringUtil.copy(context, mUrl);
                                Toast.makeText(context, R.string.qr_diaplay_copy_success, Toast.LENGTH_LONG).show();
                                break;
                            case 13:
                                try {
                                    IntentUtil.sendMail(context, mUrl);
                                } catch (ActivityNotFoundException ae) {
                                    LogUtil.e("ChatItemTextURLSpan", "No Activity found to handle Intent for mailto.");
                                    ToastUtil.showToast(context.getString(R.string.send_intent_not_found_activity));
                                } catch (Exception e) {
                                    LogUtil.e("ChatItemTextURLSpan", "Send mail intent exceptions.");
                                    ToastUtil.showToast(context.getString(R.string.send_intent_not_found_activity));
                                }
                                break;
                        }
                    }
                });
                // Returning here has the same effect as break, since nothing follows the switch.
                return;

            case 4:
                LogUtil.d("ChatItemTextURLSpan", "linkify::phone click!" + mUrl);
                //弹出超链接选择框
                ChatMenuBuilder phoneBuilder = new ChatMenuBuilder(context);
                phoneBuilder.addCall().addSendSms().addCopy().addSaveContact();
                final String[] phoneItemNames = phoneBuilder.getItemNames();
                final Integer[] phoneItemTypes = phoneBuilder.getItemTypes();
                DialogManager.getInstance().showDialog(chatInformation.getChatType(), context, mUrl, phoneItemNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (TextUtils.isEmpty(mUrl)) {
                            return;
                        }
                        // Action 15 dials, 16 opens an SMS with an empty body, 17 inserts a
                        // contact prefilled with the number, and 1 copies. Each intent failure is
                        // logged and shows the not-found toast.
                        switch (phoneItemTypes[position]) {
                            case 1:
                                StringUtil.copy(context, mUrl);
                                Toast.makeText(context, R.string.qr_diaplay_copy_success, Toast.LENGTH_LONG).show();
                                break;
                            case 15:
                                try {
                                    IntentUtil.dial(context, mUrl);
                                } catch (ActivityNotFoundException ae) {
                                    LogUtil.e("ChatItemTextURLSpan", "No Activity found to handle Intent for tel.");
                                    ToastUtil.showToast(context.getString(R.string.send_intent_not_found_activity));
                                } catch (Exception e) {
                                    LogUtil.e("ChatItemTextURLSpan", "Send tel request intent exceptions.");
                                    ToastUtil.showToast(context.getString(R.string.send_intent_not_found_activity));
                                }
                                break;
                            case 16:
                                try {
                                    IntentUtil.sendSms(context, mUrl, "");
                                } catch (ActivityNotFoundException ae) {
                                    LogUtil.e("ChatItemTextURLSpan", "No Activity found to handle Intent for smsto.");
                                    ToastUtil.showToast(context.getString(R.string.send_intent_not_found_activity));
                                } catch (Exception e) {
                                    LogUtil.e("ChatItemTextURLSpan", "Send smsto request intent exceptions.");
                                    ToastUtil.showToast(context.getString(R.string.send_intent_not_found_activity));
                                }
                                break;
                            case 17:
                                try {
                                    // Each setType call replaces the previous one, so the intent
                                    // ends up with RawContacts.CONTENT_TYPE.
                                    Intent intent = new Intent(Intent.ACTION_INSERT);
                                    intent.setType("vnd.android.cursor.dir/person");
                                    intent.setType("vnd.android.cursor.dir/contact");
                                    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, mUrl);
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    LogUtil.e("ChatItemTextURLSpan", "No Activity found to handle Intent for save to contacts.");
                                    ToastUtil.showToast(context.getString(R.string.send_intent_not_found_activity));
                                } catch (Exception e) {
                                    LogUtil.e("ChatItemTextURLSpan", "Send save contacts request intent exceptions.");
                                    ToastUtil.showToast(context.getString(R.string.send_intent_not_found_activity));
                                }
                                break;
                        }
                    }
                });
                break;

            default:
                if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://") && !mUrl.startsWith("ftp://")) {
                    mUrl = "http://" + mUrl;
                }
                // The chat type is set from the row's list view before the app-open attempt.
                AppOpenLogic.getInstance().setCurrentChatType(listItem.getChatListView());
                // ToastUtil.openUrl is used only when tryOpenApp returns false.
                if (!AppOpenLogic.getInstance().tryOpenApp(context, mUrl)) {
                    ToastUtil.openUrl(context, mUrl, null);
                }
                // URLs containing the QR path checked here set the chat-link flag on BeepOrigin,
                // after the open attempt.
                if (mUrl.contains("im.baidu.com/api/qr?p=")) {
                    BeepOrigin.getInstance().setFromChatLink(true);
                }
                break;
        }
    }

    /**
     * Replaces the context that later clicks use for menus, intents and toasts; the menu listeners
     * read this field at selection time.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
