/*
 * Answers an Exchange meeting invitation for one message. runRequest logs the current flags and
 * calls applyFlagChange, which binds the message's server id as an Appointment and then accepts,
 * declines or tentatively accepts it for action 2, 4 or 8. Only after the server call returns is
 * the action written into the message's flag bits and saved through EmailAccountManager. Any
 * failure goes to notifyError instead: code 1 for network trouble, 2 for bad credentials and 3
 * otherwise, matching MailExecutor's constants.
 */
package com.baidu.hi.email.store;

import com.baidu.hi.utils.LogUtil;

import java.net.UnknownHostException;

import microsoft.exchange.webservices.data.Strings;
import microsoft.exchange.webservices.data.core.exception.http.EWSHttpException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.property.complex.ItemId;

/**
 * Changes the flags of a message on the Exchange server.
 *
 */
public class FlagMessageTask extends ExchangeSyncTask {

    private static final String TAG = FlagMessageTask.class.getSimpleName();

    private final Message2 mMessage;

    private final int action;

    public FlagMessageTask(Message2 message, int action, ResultListener resultCallback) {
        super(resultCallback);
        mMessage = message;
        this.action = action;
    }

    private void applyFlagChange() {
        try {
            Appointment call = Appointment.bind(exchangeService, new ItemId(mMessage.getServerId()));
            // Any other action reports code 5 and returns before the flags are touched, so the
            // stored message stays as it was.
            switch (action) {
                case 2:
                    call.accept(true);
                    break;
                case 4:
                    call.decline(true);
                    break;
                case 8:
                    call.acceptTentatively(true);
                    break;
                default:
                    notifyError(5, "参数错误");
                    return;
            }
            // setFlagBits keeps only bits 0xe, so action 4 sets 0x4 and clears 0x2 and 0x8 without
            // touching the meeting or local bits.
            mMessage.setFlagBits(action);
            EmailAccountManager.getInstance().updateMessageFlags(mMessage);
        } catch (EWSHttpException e) {
            e.printStackTrace();
            notifyError(1, "HTTP 请求出错误");
        } catch (ServiceRequestException e) {
            // An unknown host is treated as a network error (1), and the library's fixed
            // invalid-credentials message is treated as an authentication error (2).
            if (e.getCause() instanceof UnknownHostException) {
                e.printStackTrace();
                notifyError(1, "无法连接到服务器");
            } else if (Strings.UserNameOrPasswordInvalid.equals(e.getMessage())) {
                notifyError(2, "用户名或者密码错误");
            } else {
                notifyError(3, "EWS 请求请求错误");
            }
            e.printStackTrace();
        } catch (Exception e) {
            notifyError(3, "处理异常");
            e.printStackTrace();
        }
    }

    @Override
    public boolean execute(EmailItem item) {
        if (!(item instanceof Message2)) {

        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FlagMessageTask)) return false;
        // MailExecutor.addTask uses this to skip a second task for the same message and action;
        // message equality compares account, folder and id.
        return mMessage.equals(((FlagMessageTask) o).mMessage) && action == ((FlagMessageTask) o).action;
    }

    @Override
    public void runRequest() {
        LogUtil.d(TAG, "start:" + mMessage.getFlags());
        applyFlagChange();
    }

}
