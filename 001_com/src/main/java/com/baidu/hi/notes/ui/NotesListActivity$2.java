/*
 * Confirm-dialog listener for sharing a note to a chat together with a message typed in an
 * EditText. The left action only returns true. The right action hides the keyboard, checks the
 * network, shares the note with the message, then hands RESULT_OK back to the caller and finishes
 * the activity.
 */
package com.baidu.hi.notes.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.logic.NotesLogic;

final class NotesListActivity$2 implements DialogManager.ChoiceListener {
    final Activity activity;
    final EditText leaveMsgEditText;
    final NoteDetailsEntity noteEntity;
    final int chatType;
    final long chatId;
    NotesListActivity$2(Activity mActivity, EditText mLeaveMsgEditText,
        NoteDetailsEntity mNote, int chatType, long chatId) {
      this.activity = mActivity;
      this.leaveMsgEditText = mLeaveMsgEditText;
      this.noteEntity = mNote;
      this.chatType = chatType;
      this.chatId = chatId;
    }

    @Override
    public boolean leftLogic() {
        return true;
    }

    @Override
    public boolean rightLogic() {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The manager can be null, so the keyboard is hidden only when one is returned.
        if (null != inputManager) {
            inputManager.hideSoftInputFromWindow(leaveMsgEditText.getWindowToken(), 0);
        }
        // 网络不可用不需要后续操作
        if (NotesLogic.checkNetworkUnavailable()) {
            // When the network is unavailable it returns false, which skips sharing and leaves the
            // activity open.
            return false;
        }
        NotesLogic.getInstance().shareNoteToChat(noteEntity, chatType, chatId, leaveMsgEditText.getText().toString());

        Intent intent = new Intent();
        // An empty intent is set so that a caller that started this activity for a result receives
        // RESULT_OK.
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();

        return true;
    }
}
