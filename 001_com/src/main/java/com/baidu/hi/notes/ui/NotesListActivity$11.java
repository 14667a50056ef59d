/*
 * Click listener whose target depends on the activity's mMode.
 */
package com.baidu.hi.notes.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class NotesListActivity$11 implements OnClickListener {
    final NotesListActivity activity;

    NotesListActivity$11(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    public void onClick(View view) {
        // When mMode is 1, NoteEditActivity is opened through cleanStartActivity.
        if (activity.mMode==1){
            Intent intent = new Intent(activity, NoteEditActivity.class);
            activity.cleanStartActivity(intent);
        } else {
            //来自转发
            Intent intent = new Intent(activity, NoteSearchActivity.class);
            // In any other mode, NoteSearchActivity is started for a result with request code 12;
            // the intent carries mode 2 and the activity's chat type and chat id.
            intent.putExtra("mode",2);
            intent.putExtra("chatType",activity.mChatType);
            intent.putExtra("chatId",activity.mChatId);
            activity.startActivityForResult(intent,12);
        }
    }
}
