/*
 * Confirm-dialog listener holding an int friendId: the left action only returns true, while the
 * right action calls NotesLogic.syncNoteById with that id and false and then shows the
 * delete_friend_success toast.
 */
package com.baidu.hi.notes.ui;

import com.baidu.hi.email.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.utils.ToastUtil;

class NotesListActivity$3 implements DialogManager.ChoiceListener {
    final NotesListActivity activity;
    final int friendId;

    NotesListActivity$3(NotesListActivity notesListActivity, int friendId) {
        this.activity = notesListActivity;
        this.friendId = friendId;
    }

    @Override
    public boolean leftLogic() {
        return true;
    }

    @Override
    public boolean rightLogic() {
        NotesLogic.getInstance().syncNoteById(friendId, false);
        ToastUtil.showToast(R.string.delete_friend_success);
        return true;
    }
}
