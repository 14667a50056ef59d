/*
 * Lets code holding any Context, even the application context, show an alert dialog by routing it
 * through a dedicated activity. Builder.show files the builder in a static map under a fresh
 * integer key and starts the activity with only that key in the intent, since listeners cannot
 * travel in an Intent. onCreate takes the builder out, builds an AlertDialog from it and finishes
 * once the dialog is dismissed. The map is the only state the two share, and every access locks it
 * so key handout and removal stay consistent across threads.
 */
package com.baidu.searchbox.aps.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A dialog of the plug-in center that can be shown from the application context: the
 * {@link Builder} keeps what to show and starts this activity, which shows it as an alert and
 * finishes when it is dismissed.
 */
public class PluginActivityDialog extends Activity {

    private static final String EXTRA_KEY = "dialog_key";

    /** The builders waiting for their activity, by key. */
    private static final java.util.Map<Integer, Builder> PENDING = new java.util.HashMap<>();
    /**
     * Keys are handed out in increasing order and are only read or bumped under the PENDING lock.
     */
    private static int sNextKey;

    private Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (PENDING) {
            // Removing the entry serves each key once, and a missing extra gives -1. When no
            // builder is found, such as on a second onCreate for the same intent, the activity
            // just finishes.
            builder = PENDING.remove(getIntent().getIntExtra(EXTRA_KEY, -1));
        }
        if (builder == null) {
            finish();
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // A string title wins over a resource id, and 0 counts as no id, so no title is set when
        // neither is given. The message follows the same rule.
        if (builder.title != null) {
            alert.setTitle(builder.title);
        } else if (builder.titleId != 0) {
            alert.setTitle(builder.titleId);
        }
        if (builder.message != null) {
            alert.setMessage(builder.message);
        } else if (builder.messageId != 0) {
            alert.setMessage(builder.messageId);
        }
        // A button appears only when its text id is set; its listener may be null.
        if (builder.positiveTextId != 0) {
            alert.setPositiveButton(builder.positiveTextId, builder.positiveListener);
        }
        if (builder.negativeTextId != 0) {
            alert.setNegativeButton(builder.negativeTextId, builder.negativeListener);
        }
        if (builder.noMoreTipTextId != 0) {
            // The check box becomes the dialog's custom view.
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(builder.noMoreTipTextId);
            checkBox.setOnCheckedChangeListener(builder.noMoreTipListener);
            alert.setView(checkBox);
        }
        AlertDialog dialog = alert.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal ends the activity, after the caller's own listener has run if
                // one was set.
                if (builder.dismissListener != null) {
                    builder.dismissListener.onDismiss(dialog);
                }
                finish();
            }
        });
        dialog.show();
        // This is done after show because getButton returns null until the dialog has been shown;
        // 0 means no colour was set.
        if (builder.positiveTextColor != 0) {
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positive != null) {
                positive.setTextColor(builder.positiveTextColor);
            }
        }
    }

    public static class Builder {
        private int titleId;
        private String title;
        private int messageId;
        private String message;
        private int positiveTextId;
        private DialogInterface.OnClickListener positiveListener;
        private int positiveTextColor;
        private int negativeTextId;
        private DialogInterface.OnClickListener negativeListener;
        private int noMoreTipTextId;
        private CompoundButton.OnCheckedChangeListener noMoreTipListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder setTitle(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveTextId = textId;
            positiveListener = listener;
            return this;
        }

        /**
         * @param color the colour itself, not its resource id
         */
        public Builder setPositiveTextColor(int color) {
            positiveTextColor = color;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeTextId = textId;
            negativeListener = listener;
            return this;
        }

        /**
         * Adds a "don't tell me again" box, whose changes go to the listener.
         */
        public Builder setNoMoreTipCheckBox(int textId, CompoundButton.OnCheckedChangeListener listener) {
            noMoreTipTextId = textId;
            noMoreTipListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public void show(Context context) {
            int key;
            synchronized (PENDING) {
                // The builder is filed before the activity starts, so the entry exists when
                // onCreate looks it up.
                key = sNextKey++;
                PENDING.put(key, this);
            }
            Intent intent = new Intent(context, PluginActivityDialog.class);
            intent.putExtra(EXTRA_KEY, key);
            // Starting an activity from a non-Activity context needs a new task, which Android
            // otherwise refuses.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
