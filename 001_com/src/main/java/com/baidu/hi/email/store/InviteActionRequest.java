/*
 * Sends one reply to a meeting invitation through EWS. runRequest binds the server item by the
 * message's stored server id, as an Appointment for an EmailCalendarEvent and as a MeetingRequest
 * otherwise. It then calls accept, acceptTentatively or decline. Success returns the unchanged
 * message through notifyResult; every failure ends in notifyError with a numeric code.
 */
package com.baidu.hi.email.store;

import com.baidu.hi.utils.LogUtil;

import java.net.UnknownHostException;

import microsoft.exchange.webservices.data.Strings;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.MeetingRequest;
import microsoft.exchange.webservices.data.property.complex.ItemId;

/**
 * Answers a meeting invitation on the Exchange server: accept, tentatively accept or decline,
 * with a reply sent to the organizer. A calendar event is answered as an appointment, a mail as
 * the meeting request it carries. On success the listener gets the same message back.
 */
public class InviteActionRequest extends ExchangeSyncTask {
    private static final String TAG = InviteActionRequest.class.getSimpleName();

    /**
     * Action codes passed to the constructor; any other value reaches a default branch and is
     * reported as code 5, after the item has already been bound.
     */
    public static final int ACTION_ACCEPT = 1;
    public static final int ACTION_TENTATIVE = 2;
    public static final int ACTION_DECLINE = 3;

    /**
     * Supplies the server id, and through its runtime type decides which EWS item class is bound.
     */
    private final Message2 mMessage;
    private final int action;

    public InviteActionRequest(Message2 message, int action, ResultListener listener) {
        super(listener);
        mMessage = message;
        this.action = action;
    }

    /**
     * Never matches, so the executor does not attach another listener to this task.
     */
    @Override
    public boolean execute(EmailItem item) {
        return false;
    }

    @Override
    void runRequest() {
        LogUtil.d(TAG, "invite action " + action + " for " + mMessage.getServerId());
        try {
            ItemId id = new ItemId(mMessage.getServerId());
            // Calendar events are bound as appointments; every other message is bound as a meeting
            // request.
            if (mMessage instanceof EmailCalendarEvent) {
                Appointment appointment = Appointment.bind(exchangeService, id);
                switch (action) {
                    case ACTION_ACCEPT:
                        // The same true argument is passed in all six response calls, so a reply
                        // to the organizer is requested every time.
                        appointment.accept(true);
                        break;
                    case ACTION_TENTATIVE:
                        appointment.acceptTentatively(true);
                        break;
                    case ACTION_DECLINE:
                        appointment.decline(true);
                        break;
                    default:
                        // Code 5 is used only for an unknown action; the return skips
                        // notifyResult.
                        notifyError(5, "参数错误");
                        return;
                }
            } else {
                MeetingRequest request = MeetingRequest.bind(exchangeService, id);
                switch (action) {
                    case ACTION_ACCEPT:
                        request.accept(true);
                        break;
                    case ACTION_TENTATIVE:
                        request.acceptTentatively(true);
                        break;
                    case ACTION_DECLINE:
                        request.decline(true);
                        break;
                    default:
                        notifyError(5, "参数错误");
                        return;
                }
            }
            // Reached only after one of the three response calls returned without throwing.
            notifyResult(mMessage);
        } catch (ServiceRequestException e) {
            // Codes 1 to 3 follow the same split as in FetchMessageTask: unknown host, bad
            // credentials, any other request error.
            if (e.getCause() instanceof UnknownHostException) {
                notifyError(1, "无法连接到服务器");
            } else if (Strings.UserNameOrPasswordInvalid.equals(e.getMessage())) {
                notifyError(2, "用户名或者密码错误");
            } else {
                notifyError(3, "EWS 请求请求错误");
            }
            LogUtil.e(TAG, "", e);
        } catch (Exception e) {
            // Only Exception is caught here; an Error thrown above leaves runRequest.
            notifyError(3, "处理异常");
            LogUtil.e(TAG, "", e);
        }
    }
}
