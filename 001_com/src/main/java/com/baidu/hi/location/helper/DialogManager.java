/*
 * Builds message and list dialogs through one lazily created DialogManager, using a fresh
 * DialogBuilder for each call. Each title, text, button or listener part is set when given and
 * hidden when empty or null. Both show methods put the dialog on screen only when the context is
 * an Activity that is not finishing. They return the built dialog either way, so callers can keep
 * it and dismiss it later.
 */
package com.baidu.hi.location.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.location.widget.DialogBuilder;
import com.baidu.hi.utils.StringUtils2;

public class DialogManager {
	/**
	 * volatile is needed for the double-checked locking below, so another thread can never see a
	 * partly constructed instance.
	 */
	private static volatile DialogManager instance;
	
	public static DialogManager getInstance(){
		if( instance == null ){
			synchronized (DialogManager.class) {
				// This second check runs inside the lock, so two threads that both pass the first
				// check still create only one instance.
				if( instance ==null ){
					instance = new DialogManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 只有处于活跃状态的activity才可以显示对话框
	 */
	private void showIfActive(@NonNull Context ctx, @NonNull Dialog dialog) {
		// A non-Activity context, such as the application context, never shows the dialog, but the
		// caller still receives it.
		if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
			dialog.show();
		}
	}

	public Dialog showMessageDialog(Context context, String title, String content, String confirmStr,
			View.OnClickListener onClickListener, boolean cancelable) {

		DialogBuilder mDialogBuilder = new DialogBuilder(context);
		
		if( StringUtils2.isNotEmpty(title) ){
			mDialogBuilder.setTitle(title);
		}else{
			mDialogBuilder.hideTitle();
		}
		
		if( StringUtils2.isNotEmpty(content) ){
			mDialogBuilder.setMessage(content);
		}else{
			mDialogBuilder.hideMiddle();
		}
		
		if( StringUtils2.isNotEmpty(confirmStr) ){
			mDialogBuilder.setLeftButtonText(confirmStr);
		}else{
			mDialogBuilder.hideLeftButton();
		}
		
		if ( onClickListener != null ) {
			mDialogBuilder.setLeftButtonListener(onClickListener);
		}

        // The message dialog has only the left button: the right one is hidden and its listener
        // cleared.
        mDialogBuilder.hideRightButton();
        mDialogBuilder.setRightButtonListener(null);

		mDialogBuilder.setCancelableAndOutsideTouch(cancelable);
		showIfActive(context, mDialogBuilder.dialog);
		// The dialog is returned even when showIfActive skipped showing it.
		return mDialogBuilder.dialog;
		
	}
	
	public Dialog showListDialog(Context context, String title, String[] elementArray, AdapterView.OnItemClickListener onItemClickListener){
		DialogBuilder mDialogBuilder = new DialogBuilder(context);
		
		if( StringUtils2.isNotEmpty(title) ){
			mDialogBuilder.setTitle(title);
		}else{
			mDialogBuilder.hideTitle();
		}
		
		// A null array hides the list area, while an empty array still goes to showContextMenu.
		if( elementArray != null ){
			mDialogBuilder.showContextMenu(context, elementArray);
		}else{
			mDialogBuilder.showBottomHideList();
		}

		if( onItemClickListener != null ){
			mDialogBuilder.setOnItemClickListener(onItemClickListener);
		}
		
		showIfActive(context, mDialogBuilder.dialog);
		return mDialogBuilder.dialog;
	}
	
}
