/*
 * Builds the network command for one outgoing message and queues it on the shared RetryControl.
 * The three constructors choose the command: a verify check for a temporary session, a normal send
 * chosen by chat type, or a temporary-session send that carries a verify response. send records
 * the message's identity key in MessageKeyFilter and then enqueues the command with the retry
 * callback, which MessageSendProcessor sets in its own constructor.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.MsgRequestCommand;
import com.baidu.hi.bean.command.TmsgRequestCommand;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.common.request.TcpRequest;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.message.MessageKeyFilter;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.net2.RetryControl;
import com.baidu.hi.utils.LogUtil;

public class MessageSendRequest extends TcpRequest {

    private final long uid;

    private long chatId;
    private int chatType;
    private final boolean tmsgMode;

    private final BaseMessage sendHolder;
    private final BaseCommand requestCommand;

    /**
     * Null until setRetryCallback is called; send hands RetryControl whatever is set at that
     * moment.
     */
    private RetryControl.ResultListener retryCallback;

    /**
     * Request of verify-check before send message.
     */
    public MessageSendRequest(final long uid, final long chatId, final int chatType,
            final BaseMessage holder) {
        this.uid = uid;
        // chatId is assigned before createVerifyCommand runs, because that method reads the field
        // and passes it as both of the last two arguments.
        this.chatId = chatId;
        this.chatType = chatType;
        this.sendHolder = holder;
        this.tmsgMode = true;

        requestCommand = createVerifyCommand();
        setCommand(requestCommand);
    }

    /**
     * Request of send message.
     */
    public MessageSendRequest(final long uid, final long id, final int type,
            final BaseMessage holder, final boolean isTmsg) {
        this.uid = uid;
        this.chatId = id;
        this.chatType = type;
        this.sendHolder = holder;
        // chatType and tmsgMode must be set before createCommand, which reads both fields.
        this.tmsgMode = isTmsg;

        requestCommand = createCommand();
        setCommand(requestCommand);
    }

    /**
     * Request of send message after verify-check resp.
     */
    public MessageSendRequest(final long uid, final BaseMessage holder,
            final VerifyResponse response) {
        this.uid = uid;
        this.sendHolder = holder;
        // chatId and chatType stay 0 in this case; the command is built only from the holder's
        // chat information and the response.
        this.tmsgMode = true;

        LogUtil.d("MsgSendRequest", "make tmsg_request command with verify code.");
        final ChatMessage2 chatMessage = holder.getChatInformation();
        // uid + "" gives the decimal text of the id, so uid 1024 becomes "1024".
        requestCommand = new TmsgRequestCommand(uid + "", chatMessage, response);
        setCommand(requestCommand);
    }

    private BaseCommand createCommand() {
        final ChatMessage2 chatMessage = sendHolder.getChatInformation();

        // Chat types 2 and 6 always get a plain MsgRequestCommand, and 7 gets one in agent mode.
        // Only the other types use tmsgMode, so tmsgMode true on a type-2 request still builds a
        // MsgRequestCommand.
        switch (chatType) {
            case 2: {
                return new MsgRequestCommand(uid + "", chatMessage);
            }
            case 6: {
                return new MsgRequestCommand(uid + "", chatMessage);
            }
            case 7: {
                final BaseCommand command = new MsgRequestCommand(uid + "", chatMessage);
                command.setAgentMode();
                return command;
            }
            default: {
                if (tmsgMode) {
                    LogUtil.d("MsgSendRequest", "make tmsg_request command.");
                    return new TmsgRequestCommand(uid + "", chatMessage);
                } else {
                    return new MsgRequestCommand(uid + "", chatMessage);
                }
            }
        }
    }

    private BaseCommand createVerifyCommand() {
        LogUtil.d("MsgSendRequest", "make security::verify command.");
        final UserAccount account = AccountManager.getInstance().getCurrentAccount();
        return new VerifyCommand(VerifyCodeType.VerifyCodeTmpSession, account.imid, account.account,
                chatId, chatId);
    }

    public void setRetryCallback(final RetryControl.ResultListener callback) {
        this.retryCallback = callback;
    }

    //发送消息
    @Override
    public int send() {
        // The holder's chat information must be non-null, even for a verify request, because its
        // identity key is built and added to the filter before the command is queued. This method
        // always returns 0.
        final ChatMessage2 information = sendHolder.getChatInformation();
        final String key = information.buildIdentityKey();
        MessageKeyFilter.getInstance().add(key);

        final RetryControl control = NetManager.getInstance().getRetryControl();
        control.enqueueMessage(requestCommand, retryCallback);
        return 0;
    }

    public BaseMessage getHolder() {
        return sendHolder;
    }
}
