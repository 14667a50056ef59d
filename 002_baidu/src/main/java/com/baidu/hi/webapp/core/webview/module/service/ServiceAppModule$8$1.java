/*
 * Builds and shows the share-confirmation dialog on the main thread. It renders a share view for
 * the resolved friend ids and the detail text, and sets the placeholder as the message hint. The
 * dialog uses the owner's title and confirm text, with a left-button string from resources; button
 * handling goes to $8$1$1.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ShareMultiHelper;

import java.util.List;

class ServiceAppModule$8$1 implements Runnable {
    final ServiceAppModule$8 parent;
    final List selectedFriendIds;

    ServiceAppModule$8$1(final ServiceAppModule$8 parent, final List selectedFriendIds) {
        this.parent = parent;
        this.selectedFriendIds = selectedFriendIds;
    }

    @Override
    public void run() {
        final View view = ShareMultiHelper.getInstance().createTextShareView(this.parent.owner.getContext(), this.selectedFriendIds, this.parent.finalDetail);
        final EditText leaveMsgETxt = (EditText)view.findViewById(2131233117);
        leaveMsgETxt.setHint((CharSequence)this.parent.finalPlaceholder);
        final Dialog dialog = DialogManager.getInstance().createDialog(this.parent.owner.getContext(), this.parent.finalTitle, view, this.parent.owner.getContext().getString(R.string.forward_dialog_leftbtn), this.parent.finalConfirm, new ServiceAppModule$8$1$1(this, leaveMsgETxt));
        dialog.show();
        // The extra click listener is attached only after show(), and only if the dialog has a
        // window. Clicks on it then open share details through $8$1$2.
        if (dialog.getWindow() != null) {
            dialog.getWindow().findViewById(2131232214).setOnClickListener(new ServiceAppModule$8$1$2(this));
        }
    }
}
