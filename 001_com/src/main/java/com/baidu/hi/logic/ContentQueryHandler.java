/*
 * Subclasses AsyncQueryHandler and overrides all four completion callbacks only to pass each one
 * unchanged to the superclass, so a subclass can override them to act on the token, cookie and
 * result.
 */
package com.baidu.hi.logic;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class ContentQueryHandler extends AsyncQueryHandler {

	/**
	 * Protected, so only subclasses or classes in this package can create the handler.
	 */
	protected ContentQueryHandler(ContentResolver cr) {
		super(cr);
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		super.onDeleteComplete(token, cookie, result);
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		super.onInsertComplete(token, cookie, uri);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		super.onQueryComplete(token, cookie, cursor);
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		super.onUpdateComplete(token, cookie, result);
	}

}
