/*
 * Shows to-do reminder dialogs on the top activity, using static state that is shared between
 * calls. showToDoDialog adds the new entries to the ones already pending. It drops a dialog whose
 * owner activity is finishing. It picks a single-entry dialog for one entry or a list dialog for
 * several, and replaces the current dialog when the kind no longer fits. A new dialog gets a
 * wrapper listener. The wrapper passes each button or cancel event on to the most recently
 * supplied listener, then resets all static state, so the next call starts from an empty list.
 */
package com.baidu.hi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.qr.R;
import com.baidu.hi.task.models.ToDoDialogEntry;
import com.baidu.hi.task.views.v2.TaskItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 *   提醒弹出管理类
 */
public class ToDoDialogManager {

    /**
     * SingleEntryDialog raises onRemindLater, onViewDetail and onClose; ListEntryDialog raises
     * onConfirm and onClose.
     */
    public interface ToDoDialogListener{
        public void onRemindLater();
        public void onConfirm();
        public void onClose();
        public void onViewDetail();
    }

    /**
     * Shows one entry's title and date. The position argument is accepted but not used.
     */
    static class ToDoEntryViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final TextView dateView;

        ToDoEntryViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.hi_todo_entry_item, parent, false));
            mTitle = (TextView) itemView.findViewById(R.id.title);
            dateView = (TextView) itemView.findViewById(R.id.date);
        }

        void bind(ToDoDialogEntry entry, int position) {
            mTitle.setText(entry.getTitle());
            dateView.setText(entry.getDate());
        }
    }

    /**
     * Sets up a RecyclerView with a divider decoration, a vertical linear layout and an adapter
     * that reads from this object's own entry list.
     */
    static class ToDoEntryList {
        final RecyclerView recyclerView;
        final List<ToDoDialogEntry> entries = new ArrayList<>();

        ToDoEntryList(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.recyclerView.addItemDecoration(new TaskItemDecoration(this.recyclerView.getContext()));
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext()));
            this.recyclerView.setAdapter(new RecyclerView.Adapter<ToDoEntryViewHolder>() {
                @NonNull
                @Override
                public ToDoEntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return createEntryHolder(parent, viewType);
                }

                @Override
                public void onBindViewHolder(@NonNull ToDoEntryViewHolder holder, int position) {
                    bindEntry(holder, position);
                }

                @Override
                public int getItemCount() {
                    return entries.size();
                }
            });
        }

        @NonNull
        ToDoEntryViewHolder createEntryHolder(@NonNull ViewGroup parent, int viewType) {
            return new ToDoEntryViewHolder(parent);
        }

        void bindEntry(@NonNull ToDoEntryViewHolder holder, int position) {
            holder.bind(entries.get(position), position);
        }

        /**
         * The entries are copied into a list owned by this object. Clearing the caller's list
         * later, as the manager's clear() does, leaves the rows on screen unchanged.
         */
        void setEntries(List<ToDoDialogEntry> entries) {
            this.entries.clear();
            this.entries.addAll(new ArrayList<>(entries));
            // Every row is rebound, because the whole list is replaced at once.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    interface ToDoDialog {
        public void updateEntries(List<ToDoDialogEntry> entries);
        public void show();
        public void dismiss();
    }

    /**
     * Shows only the title of the first entry, with buttons for close, view details and remind
     * later.
     */
    static class SingleEntryDialog implements  ToDoDialog{
        @Nullable
        private Dialog mDialog;
        final ToDoDialogListener listener;

        SingleEntryDialog(@NonNull ToDoDialogListener listener) {
            this.listener = listener;
            // When there is no top activity, mDialog stays null and every method below does
            // nothing, so the listener is never called.
            BaseBridgeActivity baseActivity = BaseActivity.getTopActivity();
            if(baseActivity != null) {
                mDialog = new Dialog(baseActivity, R.style.hi_dialog_style);
                mDialog.setOwnerActivity(baseActivity);
                mDialog.setContentView(R.layout.hi_layout_single_todo_dialog);
                // A touch outside the dialog does not close it, but the back key cancels it, and
                // that cancel is reported as onClose.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        SingleEntryDialog.this.listener.onClose();
                    }
                });

                mDialog.findViewById(R.id.btn_x).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss() does not trigger the cancel listener, so each button reports
                        // exactly one event.
                        dismiss();
                        SingleEntryDialog.this.listener.onClose();
                    }
                });
                mDialog.findViewById(R.id.btn_view_details).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        SingleEntryDialog.this.listener.onViewDetail();
                    }
                });
                mDialog.findViewById(R.id.btn_remind_later).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        SingleEntryDialog.this.listener.onRemindLater();
                    }
                });
            }
        }

        @Override
        public void dismiss() {
            if(mDialog != null) {
                mDialog.dismiss();
            }
        }

        @Override
        public void updateEntries(List<ToDoDialogEntry> entries) {
            if(mDialog != null) {
                TextView mTextMessage = (TextView) mDialog.findViewById(R.id.content);
                // The list must not be empty. showToDoDialog only calls this when it holds exactly
                // one entry.
                mTextMessage.setText(entries.get(0).getTitle());
            }
        }

        @Override
        public void show() {
            if(mDialog != null) {
                mDialog.show();
            }
        }
    }

    /**
     * Shows every pending entry in a list, with a close button and a confirm button.
     */
    static class ListEntryDialog implements  ToDoDialog {
        @Nullable
        private Dialog mDialog;
        final ToDoDialogListener listener;

        ListEntryDialog(@NonNull ToDoDialogListener listener) {
            this.listener = listener;
            BaseBridgeActivity baseActivity = BaseActivity.getTopActivity();
            if(baseActivity != null) {
                mDialog = new Dialog(baseActivity, R.style.hi_dialog_style);
                mDialog.setOwnerActivity(baseActivity);
                mDialog.setContentView(R.layout.hi_layout_todo_dialog);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        ListEntryDialog.this.listener.onClose();
                    }
                });

                mDialog.findViewById(R.id.btn_x).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        ListEntryDialog.this.listener.onClose();
                    }
                });
                mDialog.findViewById(R.id.btn_iknow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        ListEntryDialog.this.listener.onConfirm();
                    }
                });
            }
        }

        @Override
        public void dismiss() {
            if(mDialog != null) {
                mDialog.dismiss();
            }
        }
        @Override
        public void updateEntries(List<ToDoDialogEntry> entries) {
            if(mDialog != null) {
                new ToDoEntryList((RecyclerView) mDialog.findViewById(R.id.todo_recyclerview)).setEntries(entries);
            }
        }

        @Override
        public void show() {
            if(mDialog != null) {
                mDialog.show();
            }
        }
    }

    /**
     * Static state shared by every call: the dialog on screen, the entries collected so far, and
     * the caller's latest listener.
     */
    @Nullable
    static ToDoDialog dialog;

    static List<ToDoDialogEntry> entries;
    static ToDoDialogListener listener;

    public static void showToDoDialog(@NonNull List<ToDoDialogEntry> e, @NonNull ToDoDialogListener l) {
        // The newest listener replaces the previous one. Wrappers of dialogs already shown read
        // this field, so earlier callers are no longer told about events.
        listener = l;
        if(entries == null) {
            entries = new ArrayList<ToDoDialogEntry>();
        }
        // Entries build up across calls. For example, a first call with one entry shows a
        // SingleEntryDialog. A second call with one more entry raises the count to 2, so that
        // dialog is dismissed and a ListEntryDialog shows both entries.
        entries.addAll(e);
        // A dialog whose owner activity is finishing is forgotten without being dismissed, so that
        // a new one is built on the current top activity.
        if(dialog != null && isOrphaned(dialog)) {
            dialog = null;
        }
        // These two checks make sure the kind of dialog matches the entry count. A mismatched
        // dialog is closed, and a new one is created below.
        if(entries.size() == 1 && dialog instanceof ListEntryDialog) {
            dialog.dismiss();
            dialog = null;
        }
        if(entries.size() > 1 && dialog instanceof SingleEntryDialog) {
            dialog.dismiss();
            dialog = null;
        }
        if(dialog == null) {
            // The parameter is reused to hold the wrapper. The caller's listener is now reached
            // only through the static field.
            l = new ToDoDialogListener() {
                @Override
                public void onRemindLater() {
                    // After clear() has run, listener is null, so later events from that dialog
                    // are ignored.
                    if(listener == null) {
                        return;
                    }
                    listener.onRemindLater();
                    clear();
                }

                @Override
                public void onConfirm() {
                    if(listener == null) {
                        return;
                    }
                    listener.onConfirm();
                    clear();
                }

                @Override
                public void onClose() {
                    if(listener == null) {
                        return;
                    }
                    listener.onClose();
                    clear();
                }

                @Override
                public void onViewDetail() {
                    if(listener == null) {
                        return;
                    }
                    listener.onViewDetail();
                    clear();
                }

                // Resets all static state, so the next showToDoDialog starts with no entries and
                // builds a new dialog.
                private void clear() {
                    dialog = null;
                    listener = null;
                    entries.clear();
                    entries = null;
                }
            };
            // If the combined list is empty, no dialog is created, and the update below is
            // skipped.
            if(entries.size() == 1) {
                dialog = new SingleEntryDialog(l);
                dialog.show();
            } else if(entries.size() > 1) {
                dialog = new ListEntryDialog(l);
                dialog.show();
            }
        }

        if(dialog != null) {
            // The whole pending list is pushed on every call, so a dialog that is already shown
            // refreshes its contents in place.
            dialog.updateEntries(entries);
        }
    }

    /**
     * True only when the wrapped Dialog exists, has an owner activity, and that activity is
     * finishing. A missing dialog or a missing owner gives false.
     */
    private static boolean isOrphaned(@NonNull ToDoDialog d) {
        Dialog inner = d instanceof SingleEntryDialog ? ((SingleEntryDialog) d).mDialog
                : d instanceof ListEntryDialog ? ((ListEntryDialog) d).mDialog : null;
        Activity owner = inner == null ? null : inner.getOwnerActivity();
        return owner != null && owner.isFinishing();
    }
}
