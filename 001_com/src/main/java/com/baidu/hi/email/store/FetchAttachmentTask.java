/*
 * Downloads one file attachment of a mail item or appointment from Exchange straight into the
 * attachment's local file path, reporting progress as it goes. runRequest calls
 * fetchAttachmentFromServer. That method clears stored progress, binds the parent item with only
 * its attachments, picks the attachment whose server id matches, and loads it with this task as
 * download listener. onProgress turns byte callbacks into a percentage of the expected encoded
 * size. On success the attachment record is marked complete, delivered to the listener and written
 * back to the store.
 */
package com.baidu.hi.email.store;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ObjectUtils;

import java.net.UnknownHostException;
import java.util.Iterator;

import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.exception.http.EWSHttpException;
import microsoft.exchange.webservices.data.ExchangeService;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.Strings;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.definition.PropertyDefinitionBase;

/**
 * 邮件附件
 */
public class FetchAttachmentTask extends ExchangeSyncTask implements ExchangeService.DownloadProgressListener {
    private static final String TAG = "FetchAttachmentTask";
    /**
     * Running total of bytes reported through onProgress.
     */
    private int downloadedBytes;
    /**
     * Highest percentage already sent through setProgress.
     */
    private int lastProgress;
    /**
     * Expected size of the Base64 form of the attachment, used as the 100% mark.
     */
    private final int encodedSize;

    private final String mMessageId;
    private final HiEmailAttachment attachment;
    private final boolean isDraft;

    public FetchAttachmentTask(String messageId, HiEmailAttachment attachment, ResultListener listener, boolean isDarft) {
        super(listener);
        mMessageId = messageId;
        this.attachment = attachment;
        // Base64 writes 4 characters per 3 input bytes, rounding up: a 10-byte file gives 4 units
        // and an encodedSize of 16.
        int encodeUnits = attachment.getSize() / 3 + (attachment.getSize() % 3 > 0 ? 1 : 0);
        encodedSize = encodeUnits * 4;
        LogUtil.d(TAG, "FetchAttachmentTask: " + attachment);
        this.isDraft = isDarft;
    }

    /**
     * Adds a byte count, treating a negative one as 0, and returns downloadedBytes as a percentage
     * of encodedSize capped at 99. With encodedSize 16, 8 bytes give 50, and 16 bytes give 100,
     * reported as 99.
     */
    private int updateProgress(int overhead) {
        if (overhead < 0) {
            overhead = 0;
        }
        downloadedBytes += overhead;
        int progress = downloadedBytes * 100 / encodedSize;
        if (progress >= 100) {
            progress = 99;
        }
        return progress;
    }

    private HiEmailAttachment fetchAttachmentFromServer() {
        LogUtil.d(TAG, "Email::DEBUG fetchAttchmentDataFromServer start");
        // Clears earlier partial progress before a new download starts.
        resetDownloadedSize();
        Attachment att = null;
        try {
            // Only the id and the attachment list are requested, which is enough to find the
            // attachment by id.
            PropertySet properties = new PropertySet(BasePropertySet.IdOnly, new PropertyDefinitionBase[]{ItemSchema.Attachments});
            Object messageTemp= null;
            LogUtil.d(TAG, "Email::DEBUG message bind start");
            // isDraft selects how the item id is bound: as an email message when true, as an
            // appointment otherwise.
            if(isDraft){
                messageTemp=EmailMessage.bind(exchangeService,new ItemId(mMessageId),properties);
            }else{
                messageTemp= Appointment.bind(exchangeService,new ItemId(mMessageId),properties);
            }
            LogUtil.d(TAG, "Email::DEBUG message bind end");
            for (Iterator iter = ((Item) messageTemp).getAttachments().iterator(); iter.hasNext();) {
                Attachment curAtt = (Attachment) iter.next();
                // The server attachment id is compared with the value held in the attachment's
                // cachedFile field.
                if(curAtt.getId().equals(attachment.getCachedFile())){
                    att = curAtt;
                    break;
                }
            }

            // An attachment id no longer present on the item is reported with code 4.
            if (att == null) {
                notifyError(4, "无法连接到服务器");
                LogUtil.e(TAG, "cann't connntect to server");
                return null;
            }

            if (isCanceled()) {
                return null;
            }

            //假如不是文件型的附件，直接返回空
            if(!(att instanceof FileAttachment)){
                notifyError(4, "没找到附件");
                LogUtil.e(TAG, "attachment not found");
                return null;
            }

            // The local path and this listener are set on the shared service before load, so
            // onProgress fires during the download.
            exchangeService.setInterception(2, attachment.getLocalFilePath(), 0);
            exchangeService.setDownloadProgressListener(this);

            LogUtil.d(TAG, "Email::DEBUG load att start");
            ((FileAttachment) att).load(attachment.getLocalFilePath());
            LogUtil.d(TAG, "Email::DEBUG load att end");
            setReady(false);

            // Setting uiState to the full size marks the download finished; resetDownloadedSize
            // sets it back to 0 on a new attempt.
            attachment.setUiState(attachment.getSize());
            LogUtil.d("TAG", "Email::DEBUG" + "attachment: " + att.getName() + " dsize:" + attachment.getUiState());
            return attachment;
        } catch (EWSHttpException e) {
            notifyError(1, "HTTP 请求出错误");
            LogUtil.e(TAG, "", e);
        } catch (ServiceRequestException e) {
            if (e.getCause() instanceof UnknownHostException) {
                notifyError(1, "无法连接到服务器");
            } else {
                if (Strings.UserNameOrPasswordInvalid.equals(e.getMessage())) {
                    notifyError(2, "用户名或者密码错误");
                } else {
                    notifyError(3, "EWS 请求请求错误");
                }
            }
            LogUtil.e(TAG, "", e);
        } catch (Exception|Error e) {
            notifyError(3, "处理异常");
            LogUtil.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Writes to the store only when non-zero progress was recorded, so a fresh attachment causes
     * no update.
     */
    private void resetDownloadedSize() {
        if (attachment.getUiState() > 0) {
            attachment.setUiState(0);
            EmailAccountManager.getInstance().updateAttachment(attachment);
        }
    }

    @Override
    public boolean execute(EmailItem item) {
        boolean match = false;
        if (item instanceof HiEmailAttachment) {
            LogUtil.d(TAG, "Email::DEBUG" + item.getId() + " self: " + attachment.getId());
            if (item.getId() == attachment.getId()){
                match = true;
            }
        }
        return match;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o.getClass() != getClass()) {
            return false;
        } else {
            FetchAttachmentTask fat = (FetchAttachmentTask) o;
            return ObjectUtils.equals(mMessageId, fat.mMessageId)
                    && ObjectUtils.equals(Integer.valueOf(attachment.getId()), Integer.valueOf(fat.attachment.getId()));
        }
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(new Object[]{mMessageId, attachment.getId()});
    }

    @Override
    public void onProgress(int overhead) {
        int progress = updateProgress(overhead);
        if (progress > lastProgress) {
            setProgress(progress);
            lastProgress = progress;
        }
    }

    @Override
    public void runRequest() {
        LogUtil.d(TAG, "start:" + mMessageId);
        HiEmailAttachment att = fetchAttachmentFromServer();
        // Mail attachments (isDraft) are written to the mail table, the others to the calendar
        // table; the result is sent before either write.
        if (att != null) {
            notifyResult(attachment);
            if (!isDraft) {
                EmailAccountManager.getInstance().updateCalendarAttachment(attachment);
            } else {
                EmailAccountManager.getInstance().updateAttachment(attachment);
            }
        }
    }

}
