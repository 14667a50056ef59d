/*
 * Adds a public constructor over AttachmentFetchTask's package-private one, so code outside this
 * package can create a download.
 */
package com.baidu.hi.email.store;

/**
 * Downloads one attachment of the message with this server id; isDraft picks a mail message
 * (true) or a calendar item (false).
 */
public class AttachmentDownloadRequest extends AttachmentFetchTask {

    public AttachmentDownloadRequest(String messageServerId, HiEmailAttachment attachment, FetchCallback callback,
                                     boolean isDraft) {
        super(messageServerId, attachment, callback, isDraft);
    }
}
