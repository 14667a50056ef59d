/*
 * Loads one calendar appointment from an Exchange server by its calendar id and caches it as an
 * EmailCalendarEvent. runRequest first looks up the stored event. If there is none, or its stored
 * sync stamp differs from lastSyncTime, it deletes the stale row and calls
 * fetchAppointmentByCalId. That method searches the Calendar folder, maps the appointment's
 * fields, attendees, attachments and body onto a new event, and saves it. Failures go to
 * notifyError with a numeric code, and any event obtained, whether cached or fetched, is passed to
 * notifyResult.
 */
package com.baidu.hi.email.store;

import android.text.TextUtils;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ObjectUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;
import microsoft.exchange.webservices.data.property.complex.ComplexPropertyCollection;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.DefaultExtendedPropertySet;
import microsoft.exchange.webservices.data.core.exception.http.EWSHttpException;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.core.enumeration.search.ItemTraversal;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.Strings;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;

public class FetchAppointmentTask extends FetchMessageTask {
    private static final String TAG = "FetchAppointment";
    private final String mCalendarId;
    /**
     * Sync stamp written into the event's totalSize field; runRequest compares it with the cached
     * copy to decide whether to fetch again.
     */
    private final long lastSyncTime;

    public FetchAppointmentTask(String calendarId,long lastSychTime, ResultListener listener) {
        super(listener);
        mCalendarId = calendarId;
        lastSyncTime = lastSychTime;

    }

    /**
     * Joins addresses into a comma-separated list, each written as `name <address>`, or as the
     * bare address when the name is empty. An entry equal to fromAddress is skipped only when the
     * collection has more than one entry. With organizer a@x and attendees [a@x, b@x] only b@x is
     * listed, but with [a@x] alone a@x stays.
     */
    private String formatAddresses(ComplexPropertyCollection<? extends EmailAddress> addresses, EmailAddress fromAddress) {
        StringBuilder sb = new StringBuilder();
        EmailAddress address = null;
        for (Iterator iter = addresses.iterator(); iter.hasNext();) {
            address = (EmailAddress) iter.next();
            if (fromAddress != null && address.getAddress().equals(fromAddress.getAddress()) && addresses.getCount() > 1) {
                // 列表多于一项时，排除与给定地址相同的项
                continue;
            }

            // 名字打印<>内邮件地址
            if (sb.length() > 0) {
                sb.append(',');
            }
            String name = address.getName();
            if (!TextUtils.isEmpty(name)) {
                // Quoting keeps a name such as `Sales, East` from being split at the list's comma
                // separator.
                if (name.contains(","))
                    sb.append("\"");
                sb.append(name);
                if (name.contains(","))
                    sb.append("\"");
                sb.append(" <");
                sb.append(address.getAddress());
                sb.append(">");
            } else {
                sb.append(address.getAddress());
            }

        }
        return sb.toString();
    }

    /**
     * Returns the saved event. It returns null after notifyError when nothing matches or any step
     * throws, and returns null without an error when the task is canceled. A returned event has
     * already been persisted through saveCalendarEvent.
     */
    private EmailCalendarEvent fetchAppointmentByCalId(String calId) {
        EmailCalendarEvent calEvent = null;
        try {
            LogUtil.d(TAG, "Email::DEBUG fetchMessageIDFromServerByCalId start: " + calId);

            // A view of one item from offset 0, so only the first match is used.
            ItemView view = new ItemView(1);
            view.setOffset(0);

            // calId is compared with a binary extended property of the meeting property set, not
            // with the item id.
            SearchFilter.IsEqualTo searchFilter1 =new SearchFilter.IsEqualTo(
                    new ExtendedPropertyDefinition(DefaultExtendedPropertySet.Meeting, 3, MapiPropertyType.Binary), calId);

            FindItemsResults findResults=null;
            view.setTraversal(ItemTraversal.Shallow);
            LogUtil.d(TAG, "Email::DEBUG FolderId:" + calId );
            findResults = exchangeService.findItems(WellKnownFolderName.Calendar,searchFilter1, view);
            // A cancel after the search returns with nothing saved and no error reported.
            if (isCanceled()) {
                return calEvent;
            }

            ArrayList items=findResults.getItems();
            if (items!=null&&items.size()!=0) {

                LogUtil.d(TAG, "Email::DEBUG Appointment Found");
                setReady(false);

                Appointment appointment= (Appointment) items.get(0);
                LogUtil.d(TAG, "Email::DEBUG Load Appointment start");

                // The search result is loaded again so the body and attachments read below are
                // available.
                appointment.load();
                MessageBody body=appointment.getBody();

                calEvent = new EmailCalendarEvent();
                calEvent.setAccountId(account.getId());
                String subject = appointment.getSubject();
                calEvent.setSubject(subject == null ? "" : subject);

                String location =appointment.getLocation();
                // The location goes into the calendar-UID field, the organizer into To, required
                // attendees (minus the organizer) into Cc and optional attendees into Bcc.
                calEvent.setCalendarUid(location== null ? "" : location);
                // Start, end and sent times are shifted by the default zone's raw offset, which
                // ignores daylight saving; in UTC+8 that adds 28,800,000 ms.
                calEvent.setStartTime(appointment.getStart().getTime()+ TimeZone.getDefault().getRawOffset());
                calEvent.setEndTime(appointment.getEnd().getTime()+ TimeZone.getDefault().getRawOffset());
                calEvent.setTimeStamp(appointment.getDateTimeSent().getTime()
                        + TimeZone.getDefault().getRawOffset());
                calEvent.setTo(formatAddress(appointment.getOrganizer()));
                calEvent.setCc(formatAddresses(appointment.getRequiredAttendees(), appointment.getOrganizer()));
                calEvent.setBcc(formatAddresses(appointment.getOptionalAttendees(), null));
                // The calendar id is stored in the organizer field and lastSyncTime in totalSize;
                // runRequest reads totalSize back to detect a stale cache.
                calEvent.setOrganizer(calId);
                calEvent.setServerId(appointment.getId().toString());
                calEvent.setTotalSize(lastSyncTime);


                AttachmentCollection collection = appointment.getAttachments();
                if(collection!=null){
                    // attachmentCount is a 0/1 flag here, not the number of attachments.
                    calEvent.setAttachmentCount(collection.getCount()>0? 1:0);
                    calEvent.setAttachments(convertAttachments(collection));
                }

                //---------------------body -----------------------
                EmailBody emailBody = new EmailBody();
                if (body.getBodyType() == BodyType.HTML) {
                    String html = MessageBody.getStringFromMessageBody(body);
                    emailBody.setHtmlContent(html);
                    // Non-inline attachments whose content id is referenced as `src="cid:<id>` in
                    // the HTML are switched to inline.
                    for (HiEmailAttachment att : calEvent.getAttachments()) {
                        if (!att.isInline() && !TextUtils.isEmpty(att.getContentId())) {
                            if (emailBody.getHtmlContent().contains(
                                    "src=\"cid:" + att.getContentId())) {
                                att.setInline(true);
                            }
                        }
                    }
                } else {
                    String text = MessageBody.getStringFromMessageBody(body);
                    emailBody.setTextContent(text);
                }

                calEvent.setBody(emailBody, true);
                // Persisted before returning, so the next runRequest with the same lastSyncTime
                // finds it in the cache.
                EmailAccountManager.getInstance().saveCalendarEvent(calEvent);

                LogUtil.d(TAG, "Email::DEBUG fetchEmailDataFromServer end");
                return calEvent;
            }else{
                LogUtil.e(TAG, "Email::DEBUG Appointment Not Found");
                // Code 4 means no appointment matched calId; the method then falls through to
                // return null.
                notifyError(4, "没有找到相关邮件");
            }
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

    @Override
    protected String formatAddress(EmailAddress address) {
        StringBuilder sb = new StringBuilder();
        if (sb.length() > 0) {
            sb.append(',');
        }
        String name = address.getName();
        if (!TextUtils.isEmpty(name)) {
            if (name.contains(","))
                sb.append("\"");
            sb.append(name);
            if (name.contains(","))
                sb.append("\"");
            sb.append(" <");
            sb.append(address.getAddress());
            sb.append(">");
        } else {
            sb.append(address.getAddress());
        }
        return sb.toString();
    }

    @Override
    public boolean execute(EmailItem item) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o.getClass() != getClass()) {
            return false;
        } else {
            FetchAppointmentTask fmbt = (FetchAppointmentTask) o;
            return ObjectUtils.equals(mCalendarId, fmbt.mCalendarId);
        }
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(new Object[]{mCalendarId});
    }

    @Override
    public void runRequest() {
        LogUtil.d(TAG, "start:" + mCalendarId);
        EmailCalendarEvent  calendarEvent= EmailAccountManager.getInstance().findCalendarEvent(account.getId(),mCalendarId);
        if(  calendarEvent == null || calendarEvent.getTotalSize() != lastSyncTime){
            if(calendarEvent != null){
                EmailAccountManager.getInstance().deleteCalendarEvent(calendarEvent);
            }
            calendarEvent=fetchAppointmentByCalId(mCalendarId);
        }
        if (calendarEvent != null) {
            notifyResult(calendarEvent);
        }
    }
}
