/*
 * Drives leaving a group in two network round trips. requestQuit asks for a verification
 * challenge. onResponse handles the verify reply in one of three ways: it sends the quit command
 * with the returned code, downloads a verification image from the returned URL, or reports
 * failure. The quit reply then removes the group locally and posts UI events. The shared group id
 * field and the static last verify reply link the two steps, so sendQuit should run only after a
 * verify reply has been stored.
 */
package com.baidu.hi.logic;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.GroupQuitCommand;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.UnspecifiedResponse;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.email.R;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.VerifyCodeLoader;

import java.util.ArrayList;
import java.util.List;

public class QuitGroupLogic implements CommandListener {
    /**
     * Volatile so that the unlocked first null check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile QuitGroupLogic instance = null;

    /**
     * Written by onResponse for each verify reply; sendQuit copies its vUrl, vTime and vPeriod
     * into the quit command.
     */
    public static VerifyResponse lastVerifyResponse;
    /**
     * Group being quit, overwritten by every requestQuit or sendQuit with a nonzero id; replies
     * read it, so one quit should finish before another starts.
     */
    private long gid;

    // 这是一个单例类
    private QuitGroupLogic() {
        // Registering here makes the dispatcher deliver responses for the keys in getCommandNames
        // to this single instance.
        NetManager.getInstance().getDispatcher().registerListener(this);
    }

    public static QuitGroupLogic getInstance() {
        if (null == instance) {
            synchronized (QuitGroupLogic.class) {
                // The second check under the lock keeps two racing threads from constructing, and
                // so registering, two listeners.
                if (null == instance) {
                    instance = new QuitGroupLogic();
                }
            }
        }
        return instance;
    }

    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        // 处理退群结果与验证码响应
        if (response instanceof UnspecifiedResponse) {
            UnspecifiedResponse uRes = (UnspecifiedResponse) response;
            switch (uRes.statusCode) {
                case SUCCESS:
                    // Uses the stored gid rather than reading it from the command.
                    GroupManager.getInstance().removeGroupLocal(gid, false);
                    UIEvent.getInstance().send(12397);
                    UIEvent.getInstance().sendWithData(4105, gid);
                    break;
                case VCODE_ERROR:
                    // 验证码错误
                    UIEvent.getInstance().send(4128);
                    break;
                default:
                    // 失败
                    UIEvent.getInstance().send(4112);
                    break;
            }
        } else if (response instanceof VerifyResponse) {
            lastVerifyResponse = (VerifyResponse) response;
            // Casting command to VerifyCommand relies on verify replies only arriving paired with
            // verify commands; other verify types only update lastVerifyResponse.
            if (command != null) {
                // 如果是VerifyCodeType.VerifyCodeQuitGroup
                if (((VerifyCommand) command).verifyType == VerifyCodeType.VerifyCodeQuitGroup) {
                    // 请求退群
                    if (lastVerifyResponse.vCode != null) {
                        sendQuit(gid, lastVerifyResponse.vCode);
                    } else if (!StringUtils2.isNull(lastVerifyResponse.vUrl)) {
                        // No quit is sent on this path; only the image download starts here.
                        VerifyCodeLoader.getInstance().downloadVerifyCode(lastVerifyResponse.vUrl, false);
                    } else {
                        // 直接退群失败
                        UIEvent.getInstance().send(4112);
                    }
                }
            }
        }
    }

    /**
     * A timeout posts no UI event, so the screen gets neither success nor failure.
     */
    @Override
    public void onCommandTimeout(BaseCommand command) {

    }

    @Override
    public List<String> getCommandNames() {
        // The dispatcher routes replies for these two keys to this listener.
        List<String> configResponse = new ArrayList<String>();
        configResponse.add(GroupQuitCommand.getCommandKey());
        configResponse.add(VerifyCommand.getCommandName());
        return configResponse;
    }

    public boolean requestQuit(long gid) {
        if (!NetworkUtil2.isConnected()) {
            ToastUtil.showToast(HiApplication.context.getResources().getString(R.string.group_net_null));

            return false;
        }

        // A zero gid sends nothing yet still returns true; false means only that the network is
        // down.
        if (gid != 0) {
            this.gid = gid;
            // 构造验证码请求
            VerifyCommand command = new VerifyCommand(VerifyCodeType.VerifyCodeQuitGroup, AccountManager.getInstance().getCurrentUid(), "", 0L, 0L);
            // The reply comes back through onResponse, which continues with sendQuit.
            NetManager.getInstance().sendCommand(command, this);
        }
        return true;
    }

    // 发送退群命令
    public boolean sendQuit(long gid, String verifCode) {
        if (!NetworkUtil2.isConnected()) {
            ToastUtil.showToast(HiApplication.context.getResources().getString(R.string.group_net_null));
            return false;
        }

        if (gid != 0) {
            this.gid = gid;
            // 构造退群命令
            GroupQuitCommand command = new GroupQuitCommand(gid, QuitGroupLogic.lastVerifyResponse.vUrl,
                    QuitGroupLogic.lastVerifyResponse.vTime, QuitGroupLogic.lastVerifyResponse.vPeriod, verifCode);
            // No listener is passed here; the quit reply reaches onResponse through the
            // constructor's registration.
            NetManager.getInstance().sendCommand(command);
        }
        return true;
    }
}
