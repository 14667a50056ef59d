/*
 * Long-press handler that builds a context menu for one note and acts on the chosen item. It reads
 * the note at the pressed position from the adapter, lets ChatMenuBuilder assemble the labels and
 * matching item codes, and shows them in a list dialog. The dialog's click listener looks up the
 * code for the tapped row and dispatches it to NotesLogic or to the activity.
 */
package com.baidu.hi.notes.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.logic.NotesLogic;

class NotesListActivity$13 implements OnItemLongClickListener {
    final NotesListActivity activity;

    NotesListActivity$13(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long id) {
        final NoteDetailsEntity note = (NoteDetailsEntity) activity.adapter.getItem(position);
        final ChatMenuBuilder menu = new ChatMenuBuilder(activity);

        // A stick flag of 1 adds the unstick item and any other value adds the stick item, so only
        // one of the two is offered.
        if (note.getIsSticked() == 1) {
            menu.addUnstickItem();
        } else {
            menu.addStickItem();
        }
        menu.addCommonItems();
        menu.addCancelItem();
        // The dialog indexes this array with the tapped row, so it is read only after every item
        // has been added.
        final Integer[] itemCodes = menu.getItemCodes();

        DialogManager.getInstance().showListDialog(
                0L,
                activity,
                null,
                menu.getItemLabels(),
                new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Code 38 moves the note, 18 sets it stuck, 19 clears the stuck flag and
                        // 21 calls activity.alert with the note id; any other code does nothing.
                        switch (itemCodes[position]) {
                            case 38:
                                NotesLogic.getInstance().moveNote(activity, note.getId());
                                break;
                            case 18:
                                NotesLogic.getInstance().setSticked(note.getId(), true);
                                break;
                            case 19:
                                NotesLogic.getInstance().setSticked(note.getId(), false);
                                break;
                            case 21:
                                activity.alert(note.getId());
                                break;
                            default:
                        }
                    }
                });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
