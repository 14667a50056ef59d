package com.baidu.hi.ui.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.baidu.hi.R;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.task.models.ToDoDialogEntry;
import com.baidu.hi.task.views.TaskListActivity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ToDoDialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pop-ups of the main screen: the to-do reminders and the hint that this device still waits
 * for its binding. To-do reminders that come while do-not-disturb is on, or while the screen is
 * not in front, are held and shown once it ends.
 */
public class DialogPresenter implements SettingLogic.DontDisturbListener {
    private static final String TAG = "DialogPresenter";

    private final Activity activity;
    /**
     * Entries not yet shown. They build up across calls until one flush takes them all.
     */
    private final List<ToDoDialogEntry> heldEntries = new ArrayList<>();
    /**
     * Only onActivityResume sets this, so before the first resume call nothing is ever shown.
     */
    private boolean resumed;
    /**
     * Kept so the hint is never stacked twice and can be dismissed later; null when no hint is
     * tracked.
     */
    private Dialog deviceBindDialog;

    public DialogPresenter(Activity activity) {
        this.activity = activity;
    }

    public void showDialogs(List<ToDoDialogEntry> entries) {
        // Null or empty input leaves the queue alone and skips the flush.
        if (entries == null || entries.isEmpty()) {
            return;
        }
        // Duplicates are not filtered: an entry passed twice is shown twice.
        heldEntries.addAll(entries);
        showHeldDialogs();
    }

    private void showHeldDialogs() {
        // If any condition fails, the entries stay queued for a later resume or for the end of
        // do-not-disturb.
        if (heldEntries.isEmpty() || !resumed || activity.isFinishing()
                || SettingLogic.getInstance().isDontDisturb()) {
            return;
        }
        List<ToDoDialogEntry> entries = new ArrayList<>(heldEntries);
        heldEntries.clear();
        LogUtil.i(TAG, "showToDoDialog: " + entries.size());
        ToDoDialogManager.showToDoDialog(entries, new ToDoDialogManager.ToDoDialogListener() {
            @Override
            public void onRemindLater() {
            }

            @Override
            public void onConfirm() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onViewDetail() {
                // Only the detail choice acts here; it opens the task list screen.
                activity.startActivity(new Intent(activity, TaskListActivity.class));
            }
        });
    }

    public void showDeviceBind() {
        // Skips when the check no longer applies, the activity is closing, or the hint is already
        // up, so repeated calls show at most one dialog.
        if (!EappManager.getInstance().checkDeviceBind(false) || activity.isFinishing()
                || (deviceBindDialog != null && deviceBindDialog.isShowing())) {
            return;
        }
        deviceBindDialog = DialogManager.getInstance().showDialog(null, activity.getString(R.string.bind_status_notHas),
                activity.getString(R.string.ok), new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        return true;
                    }
                });
    }

    /** The corp authenticated this device: the binding hint is no longer true. */
    public void onAuthChanged() {
        dismissDeviceBind();
    }

    @Override
    public void onDontDisturbChanged(boolean on) {
        // Only switching it off matters; each flush checks the setting itself, so switching it on
        // needs no action.
        if (!on) {
            // The flush touches dialogs, so it is posted to the UI thread whatever thread this
            // callback arrives on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHeldDialogs();
                }
            });
        }
    }

    public void onActivityCreate() {
        // Resets the flag so a recreated screen waits for its first resume before showing
        // anything.
        resumed = false;
    }

    public void onActivityResume() {
        resumed = true;
        // Shows whatever was queued while the screen was not in front.
        showHeldDialogs();
    }

    public void onActivityRestart() {
        // Checks again on return to the screen; if binding is no longer pending, the stale hint is
        // closed.
        if (!EappManager.getInstance().checkDeviceBind(false)) {
            dismissDeviceBind();
        }
    }

    public void onDestroy() {
        // With the flag cleared, later showDialogs calls only queue and never open dialogs.
        resumed = false;
        dismissDeviceBind();
    }

    private void dismissDeviceBind() {
        if (deviceBindDialog != null && deviceBindDialog.isShowing()) {
            deviceBindDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showDeviceBind starts fresh.
        deviceBindDialog = null;
    }
}
