/*
 * Receives callbacks from the core service and turns them into app actions, running each one on a
 * TaskExecutor thread rather than on the thread that delivered it. Event codes trigger XP login,
 * auto-login, login expiry or cipher key handling. Raw packets are parsed, matched against the
 * awaited command in NetManager's CommandTimeoutManager, possibly resent under a server retry
 * header, then parsed into a typed response and reported to the fail-retry manager. Login results
 * update NetManager's loginState and the cached server address before going to
 * LocalLoginDispatcher.
 */
package com.baidu.hi.net2;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.logic.XPLoginLogic;
import com.baidu.hi.logic.TimestampLogic;
import com.baidu.hi.push.hicore.ipc.CoreCallback;
import com.baidu.hi.push.hicore.local.LocalLoginResult;
import com.baidu.hi.push.hicore.local.LocalLoginState;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.LoginOpt;
import com.baidu.hi.utils.TaskExecutor;

import java.util.Locale;

class NetCallbackHandler extends CoreCallback.CoreCallbackStub {

    final NetManager netManager;

    NetCallbackHandler(NetManager netManager) {
        this.netManager = netManager;
    }
    @Override
    public void onReceiveMessage(final long errorCode, final int friendUid, final byte[] groupName, final int bIsTmpGroup) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.D("NetManager", "XPLogin === err = " + errorCode);
                // Codes not listed in this chain only produce an error log.
                if (errorCode == 1000006) {
                    /**
                     * 1000006 xp登陆成功
                     */
                    XPLoginLogic.getInstance().loginSuccess();
                } else if (errorCode == 1000007) {
                    /**
                     * 1000007 xp登陆失败重连
                     */
                    XPLoginLogic.getInstance().retryLogin();
                } else if (errorCode == 1000008) {
                    LoginLogic.getInstance().autoLogin(true);
                } else if(errorCode == 1000010) {
                    netManager.onLoginExpired();
                } else if (errorCode == 1000020){
                    // For code 1000020, friendUid selects what groupName carries: 0 passes it to
                    // doUserEncryptedProcess, 1 saves it as the encrypted key, and any other value
                    // is ignored. The bytes are decoded with the platform default charset, and
                    // only their length is logged.
                    if (friendUid == 0) {
                        String keyB = new String(groupName);
                        LogUtil.w("NetManager", "CipherDB::keyB received, length: " + keyB.length());
                        CipherDbKeyLogic.getInstance().doUserEncryptedProcess(keyB);
                    } else if (friendUid == 1) {
                        String keyC = new String(groupName);
                        LogUtil.w("NetManager", "CipherDB::keyC received, length: " + keyC.length());
                        CipherDbKeyLogic.getInstance().saveUserEncryptedKey(keyC);
                    }
                } else {
                    LogUtil.e("NetManager", "EvtCallback error: " + errorCode);
                }
            }
        });
    }

    @Override
    public void onReceiveBytes(final byte[] packet, final int bufferLength, final long logId) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 封包命令和内容
                    BaseResponse response = BaseResponse.parsePacket(packet);
                    if (response == null) {
                        return;
                    }

                    // Login responses are exempt from the SERVER_FAIL_LIMIT drop, while IM_UNKNOWN
                    // below is dropped for every command.
                    if (!"Login".equalsIgnoreCase(response.command)) {
                        // 服务器返回 SERVER_FAIL_LIMIT 时不再处理
                        if (response.statusCode == StausCode.SERVER_FAIL_LIMIT) {
                            LogUtil.w("NetManager", "code :" + StausCode.SERVER_FAIL_LIMIT.getValue());
                            return;
                        }
                    }

                    if (response.statusCode == StausCode.IM_UNKNOWN) {
                        // 错误报文
                        return;
                    }

                    LogUtil.w("NetManager", "response.header[UTF-8]:\n" + response.headerText);
                    LogUtil.w("NetManager", "response.xml[UTF-8]:\n" + response.xml);

                    BaseCommand command = null;

                    // A nonzero logId from the core is applied first; for a matched answer, the
                    // command's own logId then overrides it.
                    if(logId != 0) {
                        response.setLogId(logId);
                    }

                    // Only answers of type "A" are matched; the lookup removes the entry from the
                    // store whether it was still pending or had already timed out.
                    if (response.type.equals("A")) {
                        if(netManager.commandTimeoutManager != null) {
                            CommandTimeoutManager.CommandEntry commandEntry = netManager.commandTimeoutManager.removeCommand(response);
                            if(commandEntry != null) {
                                command = commandEntry.getCommand();
                                if (command != null) {
                                    response.setLogId(command.getLogId());
                                    // When the server asks for a retry, the command is resent and
                                    // this response is neither parsed nor reported to
                                    // failRetryManager.
                                    if(checkServerRetryStrategy(commandEntry, response)) {
                                        return;
                                    }
                                } else {
                                    LogUtil.e("NetManager", "can not find command");
                                }
                            }
                        }
                    }
                    // command is null for notifications and unmatched answers, and the parser
                    // receives it that way.
                    BaseResponse dispatchResponse = netManager.responseParser.parseResponse(response, command);
                    if (dispatchResponse == null) {
                        LogUtil.e("NetManager", "unknown packet");
                        return;
                    }

                    // The protocol key is the trimmed super command and command joined by an
                    // underscore and upper-cased in Locale.US; for example, " msg" and "ack " give
                    // "MSG_ACK".
                    String protocolType = (dispatchResponse.superCommand.trim() + "_" + dispatchResponse.command.trim()).toUpperCase(Locale.US);
                    netManager.failRetryManager.onSendFinished(dispatchResponse.seq, protocolType);
                } catch(Exception e) {
                    LogUtil.e("NetManager", "processing message error", e);
                }
            }
        });
    }

    /**
     * 根据服务器返回重发策略重发
     */
    boolean checkServerRetryStrategy(CommandTimeoutManager.CommandEntry commandEntry, BaseResponse response) {
        // Reads the "retry" header as retryId|delay and resends only when both parse to values of
        // zero or more. For example, "3|2000" resends with retry_id 3 and delay 2000, and "3"
        // resends with delay 0. An empty header, "1|2|3", "-1|0" or a non-number such as "x|5"
        // returns false, the last through the caught exception. The resend reuses the response's
        // seq and the original listener.
        BaseCommand command = commandEntry.getCommand();
        if (command != null) {
            //服务器返回重发策略:retry_id｜delay
            String retryTag = response.getHeaderOr("retry", "");
            try {
                int retryId, delay;
                if (retryTag == null || retryTag.isEmpty()) {
                    return false;
                }
                // A header of just "|" splits to an empty array, because trailing empty parts are
                // dropped, and the length check then rejects it.
                String[] mResponseList = retryTag.split("\\|");
                if (mResponseList.length == 0 || mResponseList.length > 2) {
                    return false;
                }
                retryId = Integer.valueOf(mResponseList[0]);
                if(mResponseList.length >= 2) {
                    delay = Integer.valueOf(mResponseList[1]);
                } else {
                    delay = 0;
                }

                if(delay > -1 && retryId > -1) {
                    //重发逻辑
                    command.putHeader("retry_id", String.valueOf(retryId));
                    // The server's delay is stored on the command before resending; the old entry
                    // was already taken out of the store when this response was matched.
                    command.setDelay(delay);
                    command.seq = response.seq;
                    netManager.resendCommand(command, commandEntry.getListener());
                    LogUtil.w("NetManager", "checkServerRetryStrategy response:" + response.toString());
                    LogUtil.w("NetManager", "checkServerRetryStrategy request:" + command.getCommandText() + "delay:" + delay + "retryId:" + retryId);
                    return true;
                } else {
                    LogUtil.w("NetManager", "checkServerRetryStrategy retryId or delay is valid " + retryId + ", " + delay);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("NetManager", "checkServerRetryStrategy error: " + e);
                return false;
            }
        }
        return false;
    }

    @Override
    public void onLoginResult(final LocalLoginState state, final long err, final LocalLoginResult result) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("NetManager", "state cb notify: state:  "+state.state+" err:" + err);
                // For LS_LOGGEDIN only SUCCESS changes anything here: loginState becomes 1, and
                // when the ack extension is present its cache address is stored and isRealLogin is
                // set from whether its flag equals 1. Other error codes still fall through to
                // dispatch.
                if (state.toStateEnum() == LocalLoginState.state_enum.LS_LOGGEDIN) {
                    switch (StausCode.valueOf((int)err)) {
                        case SUCCESS:
                            netManager.loginState = 1;
                            if (result.loginAckExt != null) {
                                LoginOpt.setCacheIpAndPort(result.loginAckExt.cacheIp, result.loginAckExt.cachePort);
                                TimestampLogic.isRealLogin = result.loginAckExt.isRealLogin == 1;
                            }
                            break;
                        default:
                            break;
                    }
                } else if(state.toStateEnum() == LocalLoginState.state_enum.LS_OFFLINE) {
                    netManager.loginState = 0;

                    // Error 100001 also clears the cached server address.
                    if (err == 100001) {
                        LoginOpt.clearCacheIpAndPort();
                    }
                } else if(state.toStateEnum() == LocalLoginState.state_enum.LS_UNLOGIN) {
                    // Handled like the offline case: loginState becomes 0, and for error 100001
                    // the cached address is cleared.
                    netManager.loginState = 0;
                    if (err == 100001) {
                        LoginOpt.clearCacheIpAndPort();
                    }
                } else {
                    // Any other state ends here without reaching LocalLoginDispatcher.
                    return;
                }

                LocalLoginDispatcher.getInstance().dispatchLoginState(state, err, result);
            }
        });
    }

}
