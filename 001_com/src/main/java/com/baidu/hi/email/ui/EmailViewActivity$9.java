/*
 * Runnable that fills the attachment area. It shows the container, writes the attachment count,
 * and adds one AttachmentItemView per non-null attachment with its icon, extension text, name and
 * formatted size.
 */
package com.baidu.hi.email.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.email.store.HiEmailAttachment;
import com.baidu.hi.utils.AccountManager;
import com.baidu.hi.utils.FileTypeUtils;
import com.baidu.hi.utils.FileUtil3;

class EmailViewActivity$9 implements Runnable {
    final EmailViewActivity activity;
    final int attachmentCount;

    EmailViewActivity$9(EmailViewActivity activity, int attachmentCount) {
        this.activity = activity;
        this.attachmentCount = attachmentCount;
    }

	public void run() {
		this.activity.mAttachmentContainer.setVisibility(View.VISIBLE);
		
		((TextView)this.activity.findViewById(R.id.attachment_count)).setText(this.activity.getString(R.string.attachments_count, new Object[] {Integer.valueOf(this.attachmentCount)}));
		
		for ( HiEmailAttachment attachment : this.activity.mAttachments) {
			if (null != attachment) {
		        AttachmentItemView item = new AttachmentItemView(this.activity, this.activity);
				String mimeType = attachment.getMimeType();
				String extension = "";
				// The extension comes from the MIME type first and from the file name only if that
				// yields nothing; for example, with no MIME type and a file named report.pdf,
				// FileTypeUtils.getFileExtension supplies the extension.
				if(!TextUtils.isEmpty(mimeType)) {
					extension = AccountManager.getExtensionFromMimeType(mimeType);
				} 
					
				if (TextUtils.isEmpty(extension) ) {
					String fileName = attachment.getFileName();
					if(!TextUtils.isEmpty(fileName)) {
						extension = FileTypeUtils.getFileExtension(fileName);
					}
				}
				
				// With no extension from either source, the icon and extension text are never set
				// on the item.
				if (!TextUtils.isEmpty(extension) ) {
					item.setAttachmentImg(FileUtil3.getFileIconRes(extension));
					
					item.setAttachmentText(extension);
				}
				item.setAttachmentName(attachment.getFileName());
				// The raw size is formatted by FileUtil3 into display text before it reaches the
				// item.
				item.setAttachmentSize(FileUtil3.formatFileSize(attachment.getSize()));
				
				item.setAttachment(attachment);
				this.activity.mAttachmentContainer.addView(item);
			}
		}
	}
}
