/*
 * Lets the user send one chat message to an app. On click it asks EappLogic for the apps'
 * message-menu extensions and builds a list dialog of their names. When the user picks one, it
 * hands the message and the chosen app to EappLogic's send dialog. The menus arrive through a
 * callback, so the dialog appears whenever that callback runs.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappExtensionEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.DialogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Opens the message menu of the apps: the apps whose "msg_menu" extension takes messages are
 * listed, and the one picked gets this message through its send dialog. Without such apps
 * nothing is shown.
 */
public class MessageMenuClick implements ClickAction {
    private final Context context;
    private final ChatMessage2 chatInformation;

    public MessageMenuClick(final Context context, final ChatMessage2 chatInformation) {
        this.context = context;
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        EappLogic.getInstance().loadExtensionMenus(new EappLogic.ExtensionMenuCallback() {
            @Override
            public void onMenus(final Map<EappEntity, EappExtensionEntity> extMenus) {
                // The key set is copied once so that the dialog position and apps.get(position)
                // name the same app.
                final List<EappEntity> apps = new ArrayList<>(extMenus.keySet());
                String[] names = new String[apps.size()];
                Locale locale = HiApplication.getLocale();
                // Locale.equals compares language, country and variant, so only zh and zh_CN count
                // as Chinese; zh_TW, for example, gets the i18n name.
                boolean chinese = Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale);
                for (int i = 0; i < apps.size(); i++) {
                    EappExtensionEntity.ExtArgs args = extMenus.get(apps.get(i)).getExtArgs();
                    // An app whose extension has no args falls back to the app's own name.
                    names[i] = args == null ? apps.get(i).getName()
                            : chinese ? args.getName() : args.getI18nName();
                }
                DialogManager.getInstance().showListDialog(context, context.getString(R.string.send_to_app_apps),
                        names, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only this one message is sent, wrapped in a single-element list.
                                EappLogic.getInstance().sendFilesWithDialog(context,
                                        Collections.singletonList(chatInformation), apps.get(position));
                            }
                        });
            }

            @Override
            public void onNoMenus() {
                // no app takes messages: nothing to show
            }
        });
    }
}
