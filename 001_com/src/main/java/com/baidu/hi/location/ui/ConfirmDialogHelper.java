/*
 * Shows a non-cancelable message dialog whose text is msgId itself, with no title and a single
 * confirm button that finishes the calling Activity. Non-Activity contexts are ignored.
 */
package com.baidu.hi.location.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.hi.baiduhilocationlib.R;
import com.baidu.hi.location.helper.DialogManager;

public class ConfirmDialogHelper {
	public static void showFinishDialog(final Context context, String msgId){
		if( !( context instanceof  Activity)){
			return;
		}
		DialogManager.getInstance().showMessageDialog(context, "", msgId, context.getString(R.string.button_confirm), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		}, false);
	}
}
