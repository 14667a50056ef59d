/*
 * Holds one email message: its ids, address headers, subject, flags, body and attachments. Each
 * address setter stores the raw header together with its tokenized array, so the two stay in step.
 * mFlags packs a meeting-request bit 0x1, the reply bits 0xe written by setFlagBits, and a local
 * bit 0x10. setBody can rewrite cid: image links to local file names. Large bodies can be shrunk
 * or written to the file at getHtmlFilePath.
 */
package com.baidu.hi.email.store;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Message2 extends EmailItem {

    private long timeStamp;

    private String mServerId;

    private int accountId;

    private String mMessageId;

    private int folderId;

    private int attachmentCount;

    private String mSubject;

    private String sender;

    private String to;
    private String cc;
    private String bcc;
    private String replyTo;

    private String[] senderAddresses;
    private String[] toAddresses;
    private String[] ccAddresses;
    private String[] bccAddresses;
    private String[] replyToAddresses;
    private String folderServerId;

    private EmailBody body;

    /**
     * Starts as an empty list, so the loops in applyInlineImages work before any attachments are
     * set.
     */
    private ArrayList<HiEmailAttachment> mAttachments = new ArrayList<HiEmailAttachment>(0);
    /**
     * Bit layout: 0x1 meeting request, 0x2/0x4/0x8 the reply action stored by setFlagBits, 0x10
     * the local flag.
     */
    private int mFlags;

    public Message2() {
        // -1 marks account and folder as unset; getLocation returns null until both, and getId(),
        // differ from -1.
        folderId = -1;
        accountId = -1;
        mFlags = 0;
    }

    /**
     * Escapes braces, brackets, '+', parentheses, '^', '$' and '.'. Used as a replaceAll replacement,
     * it yields the name unchanged: "a.png" becomes "a\.png", which writes back "a.png". Null or
     * empty input gives "".
     */
    private static String escapeRegex(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        return input.replaceAll("\\{", "\\\\{")
                .replaceAll("\\}", "\\\\}")
                .replaceAll("\\[", "\\\\[")
                .replaceAll("\\]", "\\\\]")
                .replaceAll("\\+", "\\\\+")
                .replaceAll("\\(", "\\\\(")
                .replaceAll("\\)", "\\\\)")
                .replaceAll("\\^", "\\\\^")
                .replaceAll("\\$", "\\\\\\$")
                .replaceAll("\\.", "\\\\.");
    }

    private static String[] tokenizeAddresses(String address) {
        if (TextUtils.isEmpty(address)) {
            return new String[0];
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address);
        String[] result = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            result[i] = tokens[i].toString();
        }
        return result;
    }

    public String[] getSenderAddresses() {
        return senderAddresses;
    }

    public String[] getCcAddresses() {
        return ccAddresses;
    }

    public String[] getBccAddresses() {
        return bccAddresses;
    }

    public String[] getReplyToAddresses() {
        return replyToAddresses;
    }

    public String[] getToAddresses() {
        return toAddresses;
    }

    public boolean isMeetingRequest() {
        return (mFlags & 1) == 1;
    }

    public void markMeetingRequest() {
        mFlags |= 1;
    }

    public boolean isLocalFlagSet() {
        return (mFlags & 0x10) == 0x10;
    }

    public void setLocalFlagSet() {
        mFlags |= 0x10;
    }

    private void applyInlineImages() {
        String html = body.getHtmlContent();
        if (TextUtils.isEmpty(html)) {
            return;
        }

        for (HiEmailAttachment att : mAttachments) {
            // Each attachment gets the message's "account/folder/id" location, which is null while
            // any of those ids is unset.
            att.setLocation(getLocation());
            // "src=" and "cid" match in any case, and \Q..\E makes the content id literal; for
            // example, ` src="cid:img1"` for file "a.png" becomes ` src="./a.png"`.
            html = html.replaceAll("\\s+(?i)src=\"cid(?-i):\\Q" + att.getContentId() + "\\E\"",
                    " src=\"./" + escapeRegex(att.getFileName()) + "\"");
        }
        // The second pass deletes any link that points to a cid: URL and whose text is exactly the
        // attachment's file name; the escaped name makes "." match only a dot.
        for (HiEmailAttachment att : mAttachments) {
            html = html.replaceAll("<a\\s+href=\"cid(?-i):[^\"]*\">" + escapeRegex(att.getFileName()) + "</a>",
                    "");
        }
        body.setHtmlContent(html);
    }

    public void setBody(EmailBody body, boolean loadImages) {
        this.body = body;
        if (loadImages) {
            applyInlineImages();
        }
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }


    public void setFlagBits(int flags) {
        // Only bits 0xe are replaced; for example, flags 0x13 with setFlagBits(8) become 0x19,
        // keeping 0x1 and 0x10.
        mFlags &= ~0xe;
        mFlags |= flags & 0xe;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setServerId(String serverId) {
        this.mServerId = serverId;
    }

    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    public void setSender(String sender) {
        this.sender = sender;
        senderAddresses = tokenizeAddresses(sender);
    }

    public void setTo(String to) {
        this.to = to;
        toAddresses = tokenizeAddresses(to);
    }

    public void setCc(String cc) {
        this.cc = cc;
        ccAddresses = tokenizeAddresses(cc);
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
        bccAddresses = tokenizeAddresses(bcc);
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
        replyToAddresses = tokenizeAddresses(replyTo);
    }

    public void setFolderServerId(String folderServerId) {
        this.folderServerId = folderServerId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message2)) return false;

        // Server id, subject and content are ignored, so two objects with the same account, folder
        // and id are equal.
        return this.accountId == ((Message2) o).accountId &&
                this.folderId == ((Message2) o).folderId &&
                this.getId() == ((Message2) o).getId();

    }

    public void setAttachments(ArrayList<HiEmailAttachment> attachments) {
        this.mAttachments = attachments;
    }

    public ArrayList<HiEmailAttachment> getAttachments() {
        return this.mAttachments;
    }

    public int getFlags() {
        return mFlags;
    }


    public String getLocation() {
        // For example, account 3, folder 7 and id 42 give "3/7/42".
        if (accountId != -1 && folderId != -1 && getId() != -1) {
            return accountId + "/" + folderId + "/" + getId();
        }
        return null;
    }

    public String getSubject() {
        return mSubject;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setAttachmentList(ArrayList<HiEmailAttachment> attachmentList) {
        this.mAttachments = attachmentList;
    }

    public void setFlags(int flags) {
        this.mFlags = flags;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public String getServerId() {
        return mServerId;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getSender() {
        return sender;
    }

    public String getTo() {
        return to;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public ArrayList<HiEmailAttachment> getAttachmentList() {
        return this.mAttachments;
    }

    public EmailBody getBody() {
        // A missing body is replaced by a stored, empty text body, so repeated calls return the
        // same object.
        if (body == null) {
            body = new EmailBody();
            body.setTextContent("");
        }
        return body;
    }


    public String getFolderServerId() {
        return folderServerId;
    }

    public String getHtmlFilePath() {
        // For id 42, the result is the message directory followed by "/42.html".
        return EmailAccountManager.getMessageDirectory(accountId, folderId, getId()) + "/" + getId() + ".html";
    }

    /**
     * Drops images embedded in the HTML as data: URIs, which make up most of an oversized body;
     * the rest of the body is kept.
     */
    public void shrinkBody() {
        EmailBody emailBody = getBody();
        String html = emailBody.getHtmlContent();
        if (!TextUtils.isEmpty(html)) {
            // (?i) also matches SRC="data:..."; each match becomes an empty src, and the
            // surrounding markup is kept.
            emailBody.setHtmlContent(html.replaceAll("(?i)src=\"data:[^\"]*\"", "src=\"\""));
        }
    }

    /**
     * A body still too large for the database is written to the message's HTML file, which the
     * viewer reads, before the caller empties the stored copy.
     */
    public void clearLargeFields() {
        saveBodyToFile();
    }

    public void saveBodyToFile() {
        FileOutputStream output = null;
        try {
            // Opening the stream truncates any earlier file at this path.
            output = new FileOutputStream(getHtmlFilePath());
            // HTML is preferred and text is the fallback, encoded with the platform's default
            // charset. This reads the body field directly, so a null body throws inside the try
            // and is handled like a write failure.
            output.write(body.getHtmlContent() != null ? body.getHtmlContent().getBytes() : body.getTextContent().getBytes());
        } catch (Exception e) {
            // Failures are only printed, and the caller is not told whether the file was written.
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getAccountId() {
        return accountId;
    }

    public String getFileUrl() {
        return "file://" + EmailAccountManager.getMailRootPath() + "/"
                + getLocation() + "/";
    }
}
