/*
 * Builds one AlertDialog in code for every kind of share: the chosen chats' names, a line
 * describing what is sent, and an optional comment box. Each public show method works out its
 * content line and wraps its caller's listener in the private Answer interface, so showDialog only
 * knows send and cancel. The button listeners are replaced after show, so a press closes the
 * dialog only when the answer returns true. Back and outside taps never close it.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.notes.bean.NoteDetailsEntity;

import java.util.List;
import java.util.Map;

/**
 * The confirm dialog shown after the user picked where to share or forward something: it names
 * the chosen chats and what goes to them, and takes a comment that is sent along. Each kind of
 * share has its own show method; all end in the same dialog, which the caller's answer closes
 * (true) or keeps open (false).
 */
public final class ShareDialogManager {

    /** Answers to a share's dialog. */
    public interface Callback {
        /** Send was pressed; the comment is in leaveMsg. True closes the dialog. */
        boolean onConfirm(EditText leaveMsg);

        /** Cancel was pressed. True closes the dialog. */
        boolean onCancel();
    }

    /** Answers to a forward of chat history. */
    public interface ShareDialogListener {
        /** Whether Cancel closes the dialog. */
        boolean shouldDismiss();

        /** Send was pressed. True closes the dialog. */
        boolean onSend(EditText editText);
    }

    /** Answers to a forward of chat messages. */
    public interface ForwardCallback {
        /** Whether Send may be pressed with no comment. */
        boolean allowsEmptyInput();

        /** Send was pressed. True closes the dialog. */
        boolean onConfirm(EditText input);
    }

    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built manager; the
     * manager keeps no state of its own.
     */
    private static volatile ShareDialogManager instance;

    private ShareDialogManager() {
    }

    public static ShareDialogManager getInstance() {
        if (instance == null) {
            synchronized (ShareDialogManager.class) {
                if (instance == null) {
                    instance = new ShareDialogManager();
                }
            }
        }
        return instance;
    }

    /** Shares content from this or another app. */
    public Dialog show(Activity activity, ShareMessage shareMessage, Activity[] stackActivities,
                       Map<Integer, List<Long>> selected, final Callback callback) {
        String content = shareMessage.getDisplayText();
        // An empty or null display text falls back to the share's title.
        if (TextUtils.isEmpty(content)) {
            content = shareMessage.getTitle();
        }
        // The comment box is always shown here, and Send and Cancel go straight to the caller's
        // Callback.
        return showDialog(activity, selected, content, true, new Answer() {
            @Override
            public boolean onSend(EditText input) {
                return callback.onConfirm(input);
            }

            @Override
            public boolean onCancel() {
                return callback.onCancel();
            }
        });
    }

    /** Shares a note. */
    public Dialog showNoteShareDialog(Activity activity, NoteDetailsEntity note, Activity[] stackActivities,
                                      Map<Integer, List<Long>> selected, final Callback callback) {
        // Example: a note titled Plan shows as "[label] Plan", with the label taken from
        // R.string.note_display_msg.
        String content = "[" + activity.getString(R.string.note_display_msg) + "] " + note.getTitle();
        return showDialog(activity, selected, content, true, new Answer() {
            @Override
            public boolean onSend(EditText input) {
                return callback.onConfirm(input);
            }

            @Override
            public boolean onCancel() {
                return callback.onCancel();
            }
        });
    }

    /** Forwards several messages merged into one chat history. */
    public Dialog showMergedForwardDialog(Activity activity, List<ChatMessage2> messages, String title,
                                          Activity[] stackActivities, Map<Integer, List<Long>> selected,
                                          boolean commentEnabled, final ShareDialogListener listener) {
        // Without a title the bracketed chat-history label is shown instead; commentEnabled
        // decides whether the comment box is visible at all.
        String content = TextUtils.isEmpty(title)
                ? "[" + activity.getString(R.string.merged_msg_chat_history) + "]" : title;
        return showDialog(activity, selected, content, commentEnabled, listenerAnswer(listener));
    }

    /** Forwards one chat history that is shown under title. */
    public Dialog showSingleForwardDialog(Activity activity, String title, Activity[] stackActivities,
                                          Map<Integer, List<Long>> selected, final ShareDialogListener listener) {
        // The title is shown as given, and the comment box is always visible.
        return showDialog(activity, selected, title, true, listenerAnswer(listener));
    }

    /** Forwards chat messages one by one. */
    public Dialog showForwardDialog(Activity activity, List messages, Activity[] stackActivities,
                                    Map<Integer, List<Long>> selected, final ForwardCallback callback) {
        // The content is a string resource formatted with the number of messages, so three
        // messages give it a count of 3.
        String content = activity.getString(R.string.forward_unmerged_msg_num, messages.size());
        Dialog dialog = showDialog(activity, selected, content, true, new Answer() {
            @Override
            public boolean onSend(EditText input) {
                return callback.onConfirm(input);
            }

            @Override
            public boolean onCancel() {
                // Cancel always closes the forward dialog; ForwardCallback has no say in it.
                return true;
            }
        });
        // showDialog returns an AlertDialog that is already shown, so its buttons exist here; this
        // step only runs when the caller demands a comment.
        if (!callback.allowsEmptyInput() && dialog instanceof AlertDialog) {
            final Button send = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            final EditText input = (EditText) dialog.findViewById(R.id.share_dialog_comment);
            // Sets the starting state, since the watcher only fires on later edits; the box starts
            // empty, so Send starts disabled.
            send.setEnabled(input.length() > 0);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Send follows the length on every edit: typing a character enables it and
                    // deleting the last one disables it again; spaces count as text.
                    send.setEnabled(s.length() > 0);
                }
            });
        }
        return dialog;
    }

    /**
     * Maps the history listener onto Answer: onSend passes through, and Cancel closes the dialog
     * only when shouldDismiss returns true.
     */
    private static Answer listenerAnswer(final ShareDialogListener listener) {
        return new Answer() {
            @Override
            public boolean onSend(EditText input) {
                return listener.onSend(input);
            }

            @Override
            public boolean onCancel() {
                return listener.shouldDismiss();
            }
        };
    }

    /**
     * The one shape showDialog knows; each public method adapts its own listener type to it.
     */
    private interface Answer {
        boolean onSend(EditText input);

        boolean onCancel();
    }

    /** Names of the chosen chats, joined by commas. */
    static String targetNames(Map<Integer, List<Long>> selected) {
        StringBuilder names = new StringBuilder();
        // A null map gives an empty line of names.
        if (selected == null) {
            return "";
        }
        for (Map.Entry<Integer, List<Long>> entry : selected.entrySet()) {
            for (Long id : entry.getValue()) {
                // Each entry's key goes with each of its ids to MessageManager.getDisplayName; an
                // id with no name shows as its number, so {1: [10, 11]} gives "A, 11" when only 10
                // is named A.
                String name = MessageManager.getInstance().getDisplayName(entry.getKey(), id);
                // The separator goes before every name but the first, so the line never ends in a
                // comma; names follow the map's iteration order.
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(TextUtils.isEmpty(name) ? String.valueOf(id) : name);
            }
        }
        return names.toString();
    }

    private Dialog showDialog(Activity activity, Map<Integer, List<Long>> selected, String content,
                              boolean commentEnabled, final Answer answer) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: at density 2.0 the padding is 32 px, with 16 px at the top and
        // none at the bottom.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);

        TextView targets = new TextView(activity);
        // Fixed ids let callers find the views in the returned dialog; showForwardDialog finds the
        // comment box by R.id.share_dialog_comment.
        targets.setId(R.id.share_dialog_targets);
        targets.setText(targetNames(selected));
        layout.addView(targets);

        TextView contentView = new TextView(activity);
        contentView.setId(R.id.share_dialog_content);
        contentView.setText(content);
        contentView.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(contentView);

        final EditText input = new EditText(activity);
        input.setId(R.id.share_dialog_comment);
        input.setHint(R.string.merged_msg_leave_message_hint);
        // A hidden box still exists, so onSend always gets an EditText, empty when no comment
        // could be typed.
        input.setVisibility(commentEnabled ? View.VISIBLE : View.GONE);
        layout.addView(input);

        // Null listeners only create the buttons; AlertDialog would still dismiss on their press,
        // so the listeners set after show replace that, while setCancelable(false) stops back and
        // outside taps.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.merged_msg_sent_to)
                .setView(layout)
                .setPositiveButton(R.string.send, null)
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .create();
        // show must come first, because getButton returns null until the dialog is shown and the
        // listeners below could not be set.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when the answer returns true, so a caller can keep it
                // open, for example to show an error and let the user try again.
                if (answer.onSend(input)) {
                    dialog.dismiss();
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answer.onCancel()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }
}
