/*
 * Builds one attachment row through the static getInstance factory. The private constructor means
 * every row is filled from a HiEmailAttachment.
 */
package com.baidu.hi.email.ui;

import android.content.Context;
import android.text.format.Formatter;

import com.baidu.hi.email.store.HiEmailAttachment;
import com.baidu.hi.utils.FileOpenUtils;

import java.util.Locale;

/**
 * The row a mail screen lists for one attachment: an AttachmentView showing its name, its size and
 * its file extension as the icon text. The caller sets the click listener.
 */
public class EmailAttachmentContainer extends AttachmentView {

    private EmailAttachmentContainer(Context context) {
        super(context, null);
    }

    public static EmailAttachmentContainer getInstance(HiEmailAttachment attachment, Context context) {
        EmailAttachmentContainer view = new EmailAttachmentContainer(context);
        view.setAttachment(attachment);
        view.setAttachmentName(attachment.getFileName());
        // Formatter turns the byte count into a short, locale-aware text with units.
        view.setAttachmentSize(Formatter.formatFileSize(context, attachment.getSize()));
        String extension = FileOpenUtils.getFileExtension(attachment.getFileName());
        // A missing extension gives blank icon text. Upper-casing with Locale.ROOT keeps the
        // letters the same whatever the device language, for example with the Turkish dotless i.
        view.setAttachmentText(extension == null ? "" : extension.toUpperCase(Locale.ROOT));
        return view;
    }
}
