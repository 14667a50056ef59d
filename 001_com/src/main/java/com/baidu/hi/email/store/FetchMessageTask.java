/*
 * Finds one mail by its Internet message id, first in the local store and then on the Exchange
 * server, one folder at a time. runRequest splits the comma-separated folder list, asks
 * EmailAccountManager for matching local mailboxes and the message, and otherwise calls
 * fetchFromServer for each folder in turn. fetchFromServer searches with EWS, loads the full item,
 * converts sender, recipients, attachments and body into a Message2 and saves it. The listener
 * gets the message through notifyResult, and errors through notifyError only for the last folder
 * tried.
 */
package com.baidu.hi.email.store;

import android.text.TextUtils;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ObjectUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.TimeZone;

import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.exception.http.EWSHttpException;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.EmailAddressCollection;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.core.enumeration.search.ItemTraversal;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceVersionException;
import microsoft.exchange.webservices.data.Strings;

/**
 * Fetch Message from Exchange server
 *
 */
public class FetchMessageTask extends ExchangeSyncTask {

    /**
     * Comma-separated server folder ids, searched in the order they are listed.
     */
    private String folderIds;

    /**
     * The Internet message id searched for; together with folderIds it defines task identity in
     * equals and hashCode.
     */
    private String internetMessageId;

    FetchMessageTask(ResultListener listener) {
        super(listener);
    }

    public FetchMessageTask(String folders, String internetMessageId, ResultListener listener) {
        super(listener);
        this.folderIds = folders;
        this.internetMessageId = internetMessageId;
    }

    /**
     * Joins addresses with ','. A name containing a comma is quoted so that Message2's tokenizer
     * keeps it as one address: name "Doe, J" with j@x gives "Doe, J" <j@x> in quotes. An empty
     * collection gives "".
     */
    private String formatAddresses(EmailAddressCollection addressCollection) {
        StringBuilder builder = new StringBuilder();
        // The collection's iteration order decides the order of addresses in the result.
        for (EmailAddress emailAddress : addressCollection) {
            // A comma goes before every address except the first, with no space, so three
            // addresses give a,b,c.
            if (builder.length() > 0) {
                builder.append(',');
            }
            String name = emailAddress.getName();
            // Without a name, only the bare address is written, with no angle brackets.
            if (!TextUtils.isEmpty(name)) {
                if (name.contains(",")) {
                    builder.append("\"");
                }
                builder.append(name);
                if (name.contains(",")) {
                    builder.append("\"");
                }
                builder.append(" <");
                builder.append(emailAddress.getAddress());
                builder.append(">");
            } else {
                builder.append(emailAddress.getAddress());
            }
        }
        return builder.toString();
    }

    /**
     * String.split drops trailing empty entries: "a,b," gives two folders.
     */
    private String[] splitFolderIds(String folders) {
        // folders must not be null; an empty string gives one empty id, and "a,b" gives two.
        return folders.split(",");
    }


    /**
     * Looks up one message by Internet message id in a single server folder, loads it fully,
     * converts it and saves it locally. Returns null when canceled, not found or on any failure.
     * Errors are reported only when showError is true.
     */
    private Message2 fetchFromServer(String folderId, boolean showError) {
        Message2 result = null;
        try {
            LogUtil.d("FetchMessageTask", "Email::DEBUG fetchEmailDataFromServer start: " + internetMessageId);
            // Only the first match is used, so a one-item page from offset 0 is enough.
            final ItemView view = new ItemView(1);
            view.setOffset(0);

            SearchFilter.IsEqualTo searchFilter =
                    new SearchFilter.IsEqualTo(EmailMessageSchema.InternetMessageId, internetMessageId);
            // Shallow traversal searches only the items directly in this folder, not its
            // subfolders.
            view.setTraversal(ItemTraversal.Shallow);
            LogUtil.d("FetchMessageTask", "Email::DEBUG FolderId:" + folderId);
            // The folder id string goes to FolderId unchanged; a bad id surfaces as one of the
            // exceptions caught below.
            FindItemsResults serverResult =
                    exchangeService.findItems(new FolderId(folderId), searchFilter, view);

            // Checked after the network call: a canceled task neither saves nor notifies.
            if (isCanceled()) {
                return null;
            }

            ArrayList items = serverResult.getItems();
            if (items == null || items.size() == 0) {
                LogUtil.e("FetchMessageTask", "Email::DEBUG Message Not Found");
                if (showError) {
                    notifyError(4, "没有找到相关邮件");
                }
                return null;
            }

            LogUtil.d("FetchMessageTask", "Email::DEBUG Message Found");
            // From here on isReady() is false, so MailExecutor.cancelTask reports this task as no
            // longer cancelable.
            setReady(false);

            // Only the first hit is used; the view asked the server for at most one.
            EmailMessage message = (EmailMessage) items.get(0);

            LogUtil.d("FetchMessageTask", "Email::DEBUG Load Message start");
            // Fetches the item's full properties, such as body and attachments, before they are
            // read below.
            message.load();
            LogUtil.d("FetchMessageTask", "Email::DEBUG Load Message end");

            Message2 msg = new Message2();
            // Every fetched message gets id 1 before saving; Message2.getLocation, getHtmlFilePath
            // and equals all use this id.
            msg.setId(1);
            // If no local mailbox matches folderId and none can be made, the dereference below
            // throws and the last catch reports code 3.
            Mailbox folder = EmailAccountManager.getInstance().getOrCreateMailbox(account.getId(), folderId);
            // The local mailbox id and account come from the stored mailbox, while the server
            // folder id is kept as given.
            msg.setFolderId(folder.getId());
            msg.setAccountId(folder.getAccountId());
            msg.setFolderServerId(folderId);
            // formatAddress dereferences the sender, so a message without one throws into the last
            // catch and reports code 3.
            msg.setSender(formatAddress(message.getSender()));
            // The server item id is kept as text; InviteActionRequest later builds an ItemId from
            // this same string.
            msg.setServerId(message.getId().toString());
            msg.setMessageId(message.getInternetMessageId());
            msg.setSubject(message.getSubject());

            // The item class comparison is exact and case-sensitive.
            if ("IPM.Schedule.Meeting.Request".equals(message.getItemClass())) {
                msg.markMeetingRequest();
            }
            // Stores local wall-clock millis, not UTC: UTC+8 adds 28,800,000 ms. The raw offset
            // ignores daylight saving.
            msg.setTimeStamp(message.getDateTimeReceived().getTime() + TimeZone.getDefault().getRawOffset());
            msg.setTo(formatAddresses(message.getToRecipients()));
            msg.setCc(formatAddresses(message.getCcRecipients()));
            msg.setBcc(formatAddresses(message.getBccRecipients()));

            LogUtil.d("FetchMessageTask", "get message replayto:" + formatAddresses(message.getReplyTo()));
            msg.setReplyTo(formatAddresses(message.getReplyTo()));

            AttachmentCollection attachmentCollection = message.getAttachments();
            if (attachmentCollection != null) {
                // Stored as a 0/1 flag, not the real count: 3 attachments give 1.
                msg.setAttachmentCount(attachmentCollection.getCount() > 0 ? 1 : 0);
                // Must run before setBody, because applyInlineImages reads these attachments. With
                // no collection the list stays empty.
                msg.setAttachments(convertAttachments(attachmentCollection));
            }

            MessageBody body = message.getBody();
            EmailBody emailBody = new EmailBody();
            // Only HTML bodies are scanned for cid references; every other body type is stored as
            // text content.
            if (body.getBodyType() == BodyType.HTML) {
                emailBody.setHtmlContent(MessageBody.getStringFromMessageBody(body));
                // Attachments referenced as src="cid:<contentId>" in the HTML are treated as
                // inline even if the server did not mark them so.
                for (HiEmailAttachment attachment : msg.getAttachments()) {
                    if (!attachment.isInline()
                            && !TextUtils.isEmpty(attachment.getContentId())
                            && emailBody.getHtmlContent().contains("src=\"cid:" + attachment.getContentId())) {
                        attachment.setInline(true);
                    }
                }
            } else {
                emailBody.setTextContent(MessageBody.getStringFromMessageBody(body));
            }
            msg.setBody(emailBody, true);

            // Saved before returning, so when runRequest notifies the listener, the message is
            // already stored.
            EmailAccountManager.getInstance().saveMessage(msg);
            result = msg;
            LogUtil.d("FetchMessageTask", "Email::DEBUG fetchEmailDataFromServer end");
        } catch (EWSHttpException e) {
            if (showError) {
                notifyError(1, "HTTP 请求出错误");
            }
            LogUtil.e("FetchMessageTask", "", e);
        } catch (ServiceRequestException e) {
            if (showError) {
                // An unknown host is a name-resolution failure; it gets code 1, the same as an
                // HTTP error.
                if (e.getCause() instanceof UnknownHostException) {
                    notifyError(1, "无法连接到服务器");
                } else if (Strings.UserNameOrPasswordInvalid.equals(e.getMessage())) {
                    // Matched by comparing the exception message with the library's fixed
                    // invalid-credentials text.
                    notifyError(2, "用户名或者密码错误");
                } else {
                    notifyError(3, "EWS 请求请求错误");
                }
            }
            LogUtil.e("FetchMessageTask", "", e);
        } catch (Error | Exception e) {
            if (showError) {
                notifyError(3, "处理异常");
            }
            LogUtil.e("FetchMessageTask", "", e);
        }
        return result;
    }

    /**
     * Same format as formatAddresses for a single address, which must not be null.
     */
    protected String formatAddress(EmailAddress address) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(address.getName())) {
            if (address.getName().contains(",")) {
                builder.append("\"");
            }
            builder.append(address.getName());
            if (address.getName().contains(",")) {
                builder.append("\"");
            }
            builder.append(" <");
            builder.append(address.getAddress());
            builder.append(">");
        } else {
            builder.append(address.getAddress());
        }
        return builder.toString();
    }

    /**
     * A ServiceVersionException on inline or size leaves that field at its default, and conversion
     * of the remaining attachments continues.
     */
    ArrayList<HiEmailAttachment> convertAttachments(AttachmentCollection attachmentCollection) {
        ArrayList<HiEmailAttachment> attachments = new ArrayList<HiEmailAttachment>();
        // One HiEmailAttachment per server attachment, in collection order.
        for (Attachment newAttachment : attachmentCollection) {
            HiEmailAttachment attachment = new HiEmailAttachment();
            attachment.setAccountKey(account.getId());
            attachment.setUiState(0);
            attachment.setFileName(newAttachment.getName());
            // A null content type is stored as an empty string.
            attachment.setMimeType(newAttachment.getContentType() == null ? "" : newAttachment.getContentType());
            attachment.setContentId(newAttachment.getContentId());
            try {
                attachment.setInline(newAttachment.getIsInline());
            } catch (ServiceVersionException e) {
                e.printStackTrace();
            }
            try {
                attachment.setSize(newAttachment.getSize());
            } catch (ServiceVersionException e) {
                e.printStackTrace();
            }
            // The cached-file field receives the server attachment id at this point.
            attachment.setCachedFile(newAttachment.getId());
            attachments.add(attachment);
        }
        return attachments;
    }


    /**
     * Always false, so MailExecutor.findTask and cancelTask never match this task by item.
     */
    @Override
    public boolean execute(EmailItem item) {
        return false;
    }

    /**
     * Requires the exact same class plus equal folder list and message id; MailExecutor.addTask
     * relies on this to drop duplicate requests.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so a subclass instance never equals a FetchMessageTask.
        if (o.getClass() != this.getClass()) return false;
        FetchMessageTask that = (FetchMessageTask) o;
        return ObjectUtils.equals(this.folderIds, that.folderIds) &&
                ObjectUtils.equals(this.internetMessageId, that.internetMessageId);
    }

    /**
     * Uses the same fields as equals, so equal tasks hash alike.
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hash(folderIds, internetMessageId);
    }

    /**
     * Checks the local store first and asks the server only on a miss. Failures are never notified
     * here; they go through notifyError inside fetchFromServer.
     */
    @Override
    public void runRequest() {

        LogUtil.d("FetchMessageTask", "start:" + internetMessageId);

        // The local lookup covers only mailboxes that already exist locally for these folder ids.
        ArrayList<Mailbox> templist = EmailAccountManager.getInstance().loadMailboxes(account.getId(), splitFolderIds(folderIds));
        Message2 result = null;
        // No matching local mailboxes means the local lookup is skipped.
        if (!templist.isEmpty()) {
            result = EmailAccountManager.getInstance().findMessageInMailboxes(account.getId(), templist, internetMessageId);
        }

        if (result == null) {
            // Not found locally: query each folder on the server; only the last attempt reports errors.
            String[] folders = splitFolderIds(folderIds);
            // Example: folders "a,b" first tries a without error reports, then b with them; a hit
            // in a stops the loop before b.
            for (int i = 0; i < folders.length; i++) {
                String tempFolderId = folders[i];
                result = fetchFromServer(tempFolderId, i == folders.length - 1);
                if (result != null) {
                    break;
                }
            }
        }

        // A canceled fetch also ends with null here, so the listener then hears nothing at all.
        if (result != null) {
            notifyResult(result);
        }
    }
}
