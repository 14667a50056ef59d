/*
 * Runs a multi-turn voice assistant dialogue as a singleton state machine. executeCommand receives
 * each recognized utterance and takes one of two paths: a new command goes to executeFirstCommand,
 * which routes by domain and intent codes from Constant.VoiceAssistant, and while a command is
 * pending in currentCommand the new text is folded into it by executeMultiTimesCommand and the
 * command is re-dispatched. Handlers send messages, place calls, search contacts locally and
 * through StaffSearcher, open apps, create tasks and open web searches; anything else is posted to
 * a server whose reply handleServerResponse renders. Each handler either stores the command with a
 * new commandState to wait for the next utterance or clears currentCommand to end the dialogue,
 * and retry limits rest on the command's fail count. setContext must be called before any path
 * that reads string resources or starts an activity.
 */
package com.baidu.hi.voicecontrol.parse;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.activities.Chat;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.search.entity.StaffSearchItem;
import com.baidu.hi.search.logic.SearchCallback;
import com.baidu.hi.search.logic.StaffSearcher;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.utils.ActivityLauncher;
import com.baidu.hi.utils.CollectionUtil;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetCodec;
import com.baidu.hi.utils.StatEvents;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.utils.Digest;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voicecontrol.callback.VoiceCallback;
import com.baidu.hi.voicecontrol.holder.ChoiceEntity;
import com.baidu.hi.voicecontrol.holder.EntityListHolder;
import com.baidu.hi.voicecontrol.holder.DateTimeEntity;
import com.baidu.hi.voicecontrol.model.AlarmCommand;
import com.baidu.hi.voicecontrol.model.CustomInstructionCommand;
import com.baidu.hi.voicecontrol.model.InstructionCommand;
import com.baidu.hi.voicecontrol.model.MeetingCommand;
import com.baidu.hi.voicecontrol.model.MessageObject;
import com.baidu.hi.voicecontrol.model.SearchObject;
import com.baidu.hi.voicecontrol.model.TelephoneObject;
import com.baidu.hi.voicecontrol.model.VoiceCommand;
import com.baidu.hi.voicecontrol.presenter.VoiceCommandPresenter;
import com.baidu.hi.voicecontrol.result.Results;
import com.baidu.hi.voicecontrol.factory.CommandFactory;
import com.baidu.hi.voicecontrol.widget.VoiceChatItem;
import com.baidu.hi.webapp.utils.WebAppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 语音助手逻辑实现类.
 */
public class VoiceHelper {

    /**
     * Set only by setContext and read by every prompt, call, app launch and chat launch, so it
     * must be assigned before executeCommand or any public action method runs; until then it is
     * null.
     */
    Context context;

    //当前执行的命令对象
    private VoiceCommand currentCommand = null;

    /**
     * State seen on the previous follow-up turn, compared in executeMultiTimesCommand so the
     * pending command's fail count restarts at 0 whenever the dialogue moves to a different state;
     * starts at -1 and destory sets it to 0.
     */
    private int lastCommandType = -1;

    //是否处于联系人搜索多结果待选状态
    private boolean multiResultPending = false;

    /**
     * Lazily created by getInstance under the class lock; volatile so a thread that reads it
     * outside the lock sees a fully built object.
     */
    private static volatile VoiceHelper instance = null;

    /**
     * Private so that getInstance is the only way to obtain the shared dialogue state.
     */
    private VoiceHelper() {
    }

    /**
     * 构造url的query部分
     * @param url url
     * @param command 语音助手指令对象
     */
    private String buildCommandUrl(String url, VoiceCommand command, JSONObject jo) {
        // Builds the request URL for a remote-service turn; the JSON object passed in is usually
        // the command's own, so entries put into it below persist on the command, and a fresh
        // object is made only when the command has none yet.
        if (jo == null) {
            jo = new JSONObject();
        }
        // Two modes: when a param name is set (by handleServerResponse from the server's reply, or
        // by applyUrlParams) the spoken text becomes that param's value on a rebuilt URL; with no
        // param the URL is kept and its query is copied into the command instead.
        String param = command.getParam();
        String baseUrl = Digest.removeQuery(url);
        if (param != null) {
            try {
                // The query is rebuilt on the base that Digest.removeQuery returns; for example
                // param "q" and display text "a b" give "?q=a+b", because URLEncoder turns spaces
                // into "+", and the previous JSON object is appended URL-encoded as
                // expected_params so applyUrlParams can restore it.
                url = baseUrl + "?" + param + "=" + URLEncoder.encode(command.getDisplayMsg(), "UTF-8");
                if (command.getJsonObject() != null) {
                    url += "&expected_params=" + URLEncoder.encode(command.getJsonObject().toString(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The answer is added to the JSON only after the URL is built, so expected_params in
            // this request holds the earlier turns' values and the current answer travels only as
            // the named param.
            try {
                jo.put(param, command.getDisplayMsg());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Writes the object back so it is present on the command even when it was freshly
            // created above.
            command.setJsonObject(jo);
        } else {
            // With no param the query pairs of the URL, including any expected_params, are loaded
            // into the command's JSON object and the URL is returned unchanged.
            applyUrlParams(url, command);
        }
        return url;
    }

    /**
     * 执行无法识别的命令
     *
     * @param command 命令
     * @description 将用户信息上传至服务器,由服务器处理
     */
    private void executeFailCommand(final VoiceCommand command) {
        LogUtil.i("VoiceLogic", "executeFailCommand：" + command);
        // Domain is read only for logging; results may be null for input that was not recognized
        // at all.
        String domain = null;
        if (command.getResults() != null) {
            domain = command.getResults().getDomain();
        }
        //语音识别结果未识别出领域
        if (TextUtils.isEmpty(domain) || !Constant.VoiceAssistant.DOMAINS.containsKey(domain)) {
            LogUtil.i("VoiceLogic", "executeFailCommand::" + command.getJsonRes());
        } else {
            LogUtil.i("VoiceLogic", "executeFailCommand::" + command.getJsonRes());
        }
        // The raw recognition JSON is sent as the form field "json"; the reply comes back
        // asynchronously through postCommand into handleServerResponse, which decides whether the
        // dialogue continues.
        Map paramMap = new HashMap();
        paramMap.put("json", command.getJsonRes());
        postCommand(command, "https://assistant.example/mod/voiceassistant/dispatch", paramMap);
    }

    /**
     * 根据指令对象的domain和intent执行相应命令
     *
     * @param command 指令对象
     * @param results 网络解析结果
     * @description 根据不同的domain执行相应的command
     * @description 如果无法处理此用户语音命令,则交给嘟嘟API接口处理
     */
    private void executeFirstCommand(final VoiceCommand command, final Results results) {
        LogUtil.i("VoiceLogic", "executeFirstCommand：" + command);

        // Dispatch rule: both the domain and the intent must be keys of the
        // Constant.VoiceAssistant maps, otherwise the utterance goes to the server fallback; the
        // codes they map to then pick the handler in the nested switch below.
        String domain = results.getDomain();
        String intent = results.getIntent();
        if (TextUtils.isEmpty(domain) || !Constant.VoiceAssistant.DOMAINS.containsKey(domain)) {
            executeFailCommand(command);
            return;
        }
        if (TextUtils.isEmpty(intent) || !Constant.VoiceAssistant.INTENTS.containsKey(intent)) {
            executeFailCommand(command);
            return;
        }
        // Example trace: a domain mapping to 1 with an intent mapping to 11 reaches
        // handleCallCommand, while domain 1 with any other intent code goes to executeFailCommand;
        // domain 4 opens a web search whatever the intent code is, as long as the intent is a
        // known key.
        int typecode = Constant.VoiceAssistant.INTENTS.get(intent);
        switch (Constant.VoiceAssistant.DOMAINS.get(domain)) {
            case 2:
                switch (typecode) {
                    case 21:
                        handlePersonCommand(command);
                        break;
                    default:
                        //无法处理此用户语音命令,交给嘟嘟API接口处理
                        executeFailCommand(command);
                        break;
                }
                break;
            case 1:
                switch (typecode) {
                    case 11:
                        handleCallCommand(command);
                        break;
                    default:
                        executeFailCommand(command);
                        break;
                }
                break;
            case 4:
                searchWeb(command);
                break;
            case 3:
                switch (typecode) {
                    case 31:
                        createOaTask(command);
                        break;
                    default:
                        executeFailCommand(command);
                        break;
                }
                break;
            case 5:
                // For this domain the choice comes from the instruction id carried in the result
                // object, which must be a CustomInstructionCommand; id 1 opens an app and id 2
                // calls a remote service.
                CustomInstructionCommand instruction = (CustomInstructionCommand) results.getObject();
                switch (instruction.getId()) {
                    case 1:
                        //打开服务菜单中某个应用
                        openApp(command);
                        break;
                    case 2:
                        //网络请求
                        requestRemoteService(command);
                        break;
                    default:
                        executeFailCommand(command);
                        break;
                }
                break;
            default:
                // A domain code outside the listed cases continues a pending dialogue when one
                // exists; only with nothing pending is it treated as unhandled input.
                if (currentCommand != null) {
                    executeMultiTimesCommand(command);
                } else {
                    //用户语音命令无法处理,交给嘟嘟API接口处理
                    executeFailCommand(command);
                    //语音验证未通过,次数加1,进入错误命令判断逻辑.
                    command.incrementMsgFailCount();
                }
                break;
        }
    }

    /**
     * 向服务器发送命令并处理返回结果
     *
     * @param command 语音助手指令对象
     * @param url 请求地址
     */
    private void postCommand(final VoiceCommand command, String url, Map<String, String> paramMap) {
        // Asynchronous: this method returns before the request completes. A failure with code 413
        // leads to the security verification prompt, which ends the dialogue; any other failure
        // produces no reply and leaves currentCommand as it was.
        HttpClientMgr.getInstance().request(url, paramMap, null, new MessageListener() {

            @Override
            public void fail(int errorCode, String errorMessage) {
                if (errorCode == 413) {
                    requireSecurityVerify(command);
                }
            }

            @Override
            public void receive(String response) {
                // A reply that CommandFactory cannot turn into a MeetingCommand yields null, which
                // handleServerResponse ignores, so the dialogue state is not changed.
                MeetingCommand meetingCommand = CommandFactory.parseMeetingCommand(response);
                handleServerResponse(meetingCommand, command);
            }
        });
    }

    /**
     * 解析url中的query部分，并填充到VoiceCommand的params中
     * @param url 需要解析的url
     * @param command VoiceCommand对象
     */
    private void applyUrlParams(String url, VoiceCommand command) {
        // Every query pair ends up in the command's JSON object as a string, and each key also
        // becomes the command's param, so after both loops the param is whichever key was visited
        // last.
        Map<String, String> uparams = Digest.parseQuery(url);
        // expected_params is removed before the plain pairs are copied so that it is unpacked into
        // its own keys instead of being stored as a single text value.
        String params = uparams.remove("expected_params");
        if (params != null) {
            try {
                // Reverses the URLEncoder.encode that buildCommandUrl applied, for example
                // "%7B%22a%22%3A%221%22%7D" back to {"a":"1"}.
                params = URLDecoder.decode(params, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //提交断言参数
            try {
                JSONObject jo = new JSONObject(params);
                Iterator<String> itor = jo.keys();
                while (itor.hasNext()) {
                    String key = itor.next();
                    // optString renders non-string JSON values as text, so a number 5 is stored as
                    // "5".
                    String value = jo.optString(key);
                    command.setParam(key);
                    try {
                        // The command's JSON object is created lazily on the first key; later keys
                        // are added to that same object.
                        if (command.getJsonObject() != null) {
                            command.getJsonObject().put(key, value);
                        } else {
                            JSONObject pjo = new JSONObject();
                            pjo.put(key, value);
                            command.setJsonObject(pjo);
                        }
                    } catch (JSONException e) {
                        LogUtil.e("VoiceLogic", "json error!", e);
                    } catch (Exception e) {
                        LogUtil.e("VoiceLogic", "createUrl error!", e);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Plain pairs are stored after the unpacked expected_params values, so a key present in
        // both ends up with the plain query value because put replaces earlier entries.
        for (String key : uparams.keySet()) {
            String value = uparams.get(key);
            try {
                value = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            command.setParam(key);
            try {
                if (command.getJsonObject() != null) {
                    command.getJsonObject().put(key, value);
                } else {
                    JSONObject pjo = new JSONObject();
                    pjo.put(key, value);
                    command.setJsonObject(pjo);
                }
            } catch (JSONException e) {
                LogUtil.e("VoiceLogic", "json error!", e);
            } catch (Exception e) {
                LogUtil.e("VoiceLogic", "createUrl error!", e);
            }
        }
    }

    /**
     * The class lock is taken on every call, so exactly one instance is created even when several
     * threads call this at the same time.
     */
    public static VoiceHelper getInstance() {
        synchronized (VoiceHelper.class) {
            if (instance == null) {
                instance = new VoiceHelper();
            }
        }
        return instance;
    }

    private void cancelCommand() {
        // Ends the current dialogue: the cancel tip is spoken and shown, posted as event 10002
        // rather than the 10000 used for ordinary replies, and both the pending command and the
        // multi-result flag are cleared.
        String msg_cancel = context.getString(R.string.voice_msg_cancel_tips);
        //播放取消消息语音
        VoiceCommandPresenter.getInstance().onSpokenText(msg_cancel);
        //取消命令
        VoiceChatItem<String> chatinfo = new VoiceChatItem<String>();
        chatinfo.setId(1);
        chatinfo.setData(msg_cancel);
        chatinfo.setFrom(1);//消息为机器人发出的消息
        //取消命令使用发送失败的内容类型
        chatinfo.setContentType(11);
        UIEvent.getInstance().sendEvent(10002, chatinfo);
        currentCommand = null;
        //取消搜索多结果状态
        multiResultPending = false;
    }

    private boolean hasCorp() {
        // True only when there is a current user whose corpId is above 0; this decides whether
        // contact searches also query StaffSearcher.
        UserAccount userInfo = AccountManager2.getInstance().getCurrentUser();
        if (userInfo == null || userInfo.getCorpId() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 是否是企业管理员
     *
     * @return boolean
     */
    private boolean isCorpAdmin() {
        UserAccount userInfo = AccountManager2.getInstance().getCurrentUser();
        // hasCorp runs first, so a missing current user returns false before isAdmin() is called
        // on it.
        if (hasCorp() && userInfo.isAdmin()) {
            return true;
        }
        return false;
    }

    /**
     * 执行多轮交互中的后续命令
     */
    private void executeMultiTimesCommand(VoiceCommand command) {
        // The incoming utterance's own results are not dispatched here: its text is merged into
        // the pending command according to the state that command waits in, and the pending
        // command is then re-dispatched with its original domain and intent.
        LogUtil.i("VoiceLogic", "executeMuitlTimesCommand：" + command);
        Results results = currentCommand.getResults();
        String content = command.getDisplayMsg();
        // Retry budgets count per state: if the dialogue failed once while searching and has since
        // moved to picking from a list, the count restarts at 0, so one more failure still earns a
        // retry prompt instead of the twice_fail message.
        if (currentCommand.getCommandState() != lastCommandType) {
            currentCommand.setMsgFailCount(0);
            lastCommandType = currentCommand.getCommandState();
        }
        switch (currentCommand.getCommandState()) {
            //第一次打电话命令没有指定打电话对象,用户通过语音提供对象名称
            case 101:
                // The spoken text becomes the callee's name; handleCallCommand, reached through
                // executeFirstCommand below, then searches contacts with it.
                TelephoneObject telobj = (TelephoneObject) results.getObject();
                telobj.setName(content);
                results.setObject(telobj);
                currentCommand.setResults(results);
                //设定当前命令的内容为用户在提示之后的说的内容
                currentCommand.setDisplayMsg(content);
                LogUtil.i("VoiceLogic", "preCommand：" + currentCommand);
                break;
            //第一次发信息命令没有指定收信息对象,用户通过语音提供对象名称
            case 202:
                // The spoken text becomes the recipient name, and handlePersonCommand searches for
                // it while the state stays at 202.
                MessageObject msgobj = (MessageObject) results.getObject();
                msgobj.setName(content);
                results.setObject(msgobj);
                currentCommand.setResults(results);
                //重新赋值为用户在提示之后的说的内容
                currentCommand.setDisplayMsg(content);
                break;
            //用户补全信息内容
            case 206:
                // The spoken text becomes the message body; in state 206 handlePersonCommand then
                // asks for confirmation.
                MessageObject sobj = (MessageObject) results.getObject();
                sobj.setMsgbody(content);
                results.setObject(sobj);
                currentCommand.setResults(results);
                currentCommand.setDisplayMsg(content);
                break;
            case 204:
                // Like the 202 case, except the state is moved to 202 explicitly so that
                // handlePersonCommand runs a contact search with the new name.
                MessageObject objfill = (MessageObject) results.getObject();
                objfill.setName(content);
                results.setObject(objfill);
                currentCommand.setCommandState(202);
                currentCommand.setResults(results);
                currentCommand.setDisplayMsg(content);
                break;
            case 207:
                // Only the text is updated: the yes, no or refresh decision travels in the
                // instruction that executeCommand sets, or in the display text that
                // handlePersonCommand checks for the retry phrase.
                currentCommand.setDisplayMsg(content);
                break;
            case 501:
            case 502:
            case 503:
                currentCommand.setDisplayMsg(content);
                break;
            case 601:
                // The spoken text becomes the search content, which searchWeb opens on the next
                // dispatch.
                SearchObject searchobj = (SearchObject) results.getObject();
                searchobj.setContent(content);
                results.setObject(searchobj);
                currentCommand.setResults(results);
                currentCommand.setDisplayMsg(content);
                break;
            default:
                break;
        }
        // currentCommand's stored results are passed, so the same domain and intent handler runs
        // again with the updated object.
        executeFirstCommand(currentCommand, results);
    }

    /**
     * 发信息
     *
     * @param command 语音助手指令对象
     */
    private void sendMessage(VoiceCommand command, String msgbody) {
        // Requires a selected staff; names from search results may carry <em> highlight tags,
        // which are stripped for display.
        String name = command.getStaff().getName();
        if (name == null) {
            name = "";
        } else {
            name = name.replace("<em>", "").replace("</em>", "");
        }
        String message = context.getString(R.string.voice_sending_message);
        VoiceCommandPresenter.getInstance().onSpokenText(message);
        showVoiceMessage(1, message);
        VoiceChatItem<ChoiceEntity> chatinfo = new VoiceChatItem<ChoiceEntity>();
        ChoiceEntity holder = new ChoiceEntity();
        holder.setContent(msgbody);
        holder.setName(name);
        chatinfo.setId(1);
        chatinfo.setData(holder);
        chatinfo.setFrom(2);
        chatinfo.setContentType(16);
        UIEvent.getInstance().sendEvent(10000, chatinfo);
        // State 200 is kept as the pending command rather than cleared: isFinish treats 200 as
        // finished and openChatWithUser will not open a chat for it.
        command.setCommandState(200);
        currentCommand = command;
        // 发送机器人消息
        long imid = command.getStaff().getUid();
        // The text goes to the staff's uid, which searchContacts fills from the friend's imId.
        MessageManager.getInstance().sendText(imid, 1, msgbody);

        StatEvents.reportVaSendMsgDone();
    }

    /**
     * 提示用户填补发信息信息的收信人
     *
     * @param command 语音助手指令对象
     */
    private void askFillName(VoiceCommand command) {
        // After this prompt the state is 202, so executeMultiTimesCommand stores the next
        // utterance as the recipient name.
        String msg_fill_name = context.getString(R.string.voice_msg_fill_name);
        VoiceCommandPresenter.getInstance().onSpokenText(msg_fill_name);

        showVoiceMessage(1, msg_fill_name);

        command.setCommandState(202);
        currentCommand = command;
    }

    /**
     * 重新提示用户补全信息内容
     *
     * @param command 语音助手指令对象
     */
    private void refillContent(VoiceCommand command) {
        // Re-prompts for the message body and sets state 206; callers clear the old body first
        // with clearCommandContent so the old text is not kept.
        askFillContent(command);
    }

    /**
     * 直接打电话
     *
     * @param command 语音助手指令对象
     */
    private void makeCall(VoiceCommand command, String phone) {
        // Dials the given number directly; a SecurityException from the dial attempt replaces the
        // reply with a fixed no-permission text. The dialogue always ends here because
        // currentCommand is cleared after the state is set.
        String message;
        try {
            message = String.format(context.getString(R.string.voice_calling), phone);
            SystemIntentUtil.startTelCall(context, phone);
            StatEvents.reportVaPhoneCallDone();
        } catch (SecurityException e) {
            message = "没有权限";
        }

        command.setCommandState(100);

        showVoiceMessage(1, message);
        VoiceCommandPresenter.getInstance().onSpokenText(message);
        currentCommand = null;
    }

    /**
     * 清除内容
     *
     * @param command 命令
     */
    private void clearCommandContent(VoiceCommand command) {
        // Requires results whose object is a MessageObject; the body is emptied in place so the
        // next fill replaces it.
        Results results = command.getResults();
        MessageObject message = (MessageObject) results.getObject();
        message.setMsgbody("");
        results.setObject(message);
        command.setResults(results);
    }

    /**
     * 处理发信息的命令
     *
     * @param command 语音助手指令对象
     */
    private void handlePersonCommand(VoiceCommand command) {
        // Message flow by state: 201 asks for a recipient, 202 searches for the recipient, 205
        // picks from a list of matches, 206 has the body and asks for confirmation, and 207 waits
        // for yes, no or retry.
        StatEvents.reportVaSendMsgUsed();
        LogUtil.i("VoiceLogic", command.toString());
        int commandState = command.getCommandState();
        Results results = command.getResults();
        MessageObject messageObject = (MessageObject) results.getObject();
        //收信人
        String name = messageObject.getName();
        //信息内容
        final String msgbody = messageObject.getMsgbody();
        final String instruction = command.getInstruction();
        //收信人信息是否为空
        if (commandState != 202 && TextUtils.isEmpty(name) == true) {
            commandState = 201;
            command.setCommandState(commandState);
        } else if (commandState == 0) {
            commandState = 202;
            command.setCommandState(commandState);
        }
        switch (commandState) {
            //当前用户命令没有信息收件人信息,提示用户去填补
            case 201:
                askFillName(command);
                break;
            //指定联系人
            case 202:
                //有团队
                if (hasCorp() == true) {
                    //是企业管理员
                    if (isCorpAdmin()) {
                        // Admin path: the local friend search runs first and its list is captured
                        // by both callbacks, then the staff search runs; results are applied only
                        // when the callback fires, after this method has returned.
                        final String finalName = name;
                        final List<StaffSearchItem> searchResult = searchContacts(name);
                        SearchCallback<StaffSearchItem> callback = new SearchCallback<StaffSearchItem>() {
                            // When the staff search fails, the outcome rests on the local list
                            // alone: none reports no result, one match is selected, and several
                            // are offered as a list.
                            @Override
                            public void onSearchFailed(String keyword, int query_sources, int requestID, int totalResultCount, int count) {
                                //服务器获取失败
                                //退化成本地搜索
                                if (searchResult == null || searchResult.size() == 0) {
                                    handleNoResult(command, finalName);
                                } else if (searchResult.size() == 1) {
                                    command.setResult(searchResult);
                                    StaffSearchItem staff = searchResult.get(0);
                                    command.setStaff(staff);
                                    //当信息内容为空时需要进一步补全信息
                                    if (TextUtils.isEmpty(msgbody) == true) {
                                        setContactName(command, staff.getName());
                                        askFillContent(command);
                                    } else {
                                        promptSendConfirm(command, msgbody);
                                    }
                                } else {
                                    //显示多结果选取支持语音确认
                                    command.setResult(searchResult);
                                    showMultiResultWithName(command, msgbody);
                                }
                            }

                            // mergeResults returns null only when the server list is null and
                            // there are no local matches; otherwise it returns at most 10 entries.
                            @Override
                            public void onSearchSucceeded(String keyword, List<StaffSearchItem> staffsList, int query_sources, int totalResultCount) {
                                //服务器请求成功后
                                //将本地结果与服务器结果合并
                                List<StaffSearchItem> mergeResult = mergeResults(searchResult, staffsList);

                                if (mergeResult != null) {
                                    command.setResult(mergeResult);
                                    //如果结果只有一个就执行单结果的命令
                                    if (mergeResult.size() == 1) {
                                        StaffSearchItem staff = mergeResult.get(0);
                                        command.setStaff(staff);
                                        //当信息内容为空时需要进一步补全信息
                                        if (TextUtils.isEmpty(msgbody) == true) {
                                            setContactName(command, staff.getName());
                                            askFillContent(command);
                                        } else {
                                            promptSendConfirm(command, msgbody);
                                        }

                                    } else {
                                        //显示多结果选取支持语音确认
                                        showMultiResultWithName(command, msgbody);
                                    }
                                } else {
                                    handleNoResult(command, finalName);
                                }
                            }
                        };
                        // The keyword searched is the raw spoken name; the outcome arrives only
                        // through the callback above.
                        StaffSearcher.getInstance().search(name, 1, 10, callback);
                    } else {
                        // Corporate users who are not admins get the security verification prompt,
                        // which clears currentCommand and ends the dialogue.
                        requireSecurityVerify(command);
                    }
                } else {
                    // Users without a corporation search only their local friend list, with the
                    // same none, one or many branching as the callbacks.
                    List<StaffSearchItem> staffList = searchContacts(name);
                    //找到了联系人
                    if (staffList != null && staffList.size() != 0) {
                        //单个结果执行单结果命令
                        if (staffList.size() == 1) {
                            command.setResult(staffList);
                            StaffSearchItem staff = staffList.get(0);
                            command.setStaff(staff);
                            //当信息内容为空时需要进一步补全信息
                            if (TextUtils.isEmpty(msgbody) == true) {
                                setContactName(command, staff.getName());
                                askFillContent(command);
                            } else {
                                promptSendConfirm(command, msgbody);
                            }
                        } else {
                            //多个结果显示多结果选种,同时要求选择通过语音通道
                            command.setResult(staffList);
                            showMultiResultWithName(command, msgbody);
                        }
                    } else {
                        //未找到该联系人
                        handleNoResult(command, name);
                    }
                }
                break;
            case 207:
                // The instruction comes from executeCommand's intent mapping or from
                // confirmSelection, rejectConfirm and requestRetryInput; any other input counts as
                // a failure, and a second failure ends the dialogue through handleNoResult.
                if ("no".equals(instruction)) {
                    cancelCommand();
                } else if ("yes".equals(instruction)) {
                    //用户决定发送消息,进入发送消息阶段
                    sendMessage(command, msgbody);
                } else if ("refresh".equals(instruction)) {
                    //进入重新补全信息人阶段
                    clearCommandContent(command);
                    refillContent(command);
                } else if ("重新输入".equals(command.getDisplayMsg())) {
                    //进入重新补全信息人阶段
                    clearCommandContent(command);
                    refillContent(command);
                } else {
                    //无法理解指令,提示用户
                    handleNoResult(command, null);
                }
                break;
            //当前为联系人选择状态
            case 205:
                // The instruction is a 1-based list position, set either by a spoken selection or
                // by selectStaffByTouch as position+1; with three matches, "2" picks the second
                // entry (index 1), while "0" or "4" is handled as a failure. isDigitsOnly rejects
                // signs and spaces, so "-1" also fails.
                LogUtil.i("VoiceLogic", "instruction:" + instruction);
                if (!TextUtils.isEmpty(instruction)) {
                    //如果是用户指定的列表序号
                    if (TextUtils.isDigitsOnly(instruction)) {
                        int selected = Integer.valueOf(instruction);
                        List<StaffSearchItem> staffList = command.getResult();
                        //确保用户指定操作合法
                        if (selected >= 1 && selected <= staffList.size()) {
                            StaffSearchItem staff = staffList.get(selected - 1);
                            command.setStaff(staff);
                            //当信息内容为空时需要进一步补全信息
                            if (TextUtils.isEmpty(msgbody) == true) {
                                askFillContent(command);
                            } else {
                                promptSendConfirm(command, msgbody);
                            }
                        } else {
                            //用户指定操作不正确,提示用户
                            handleNoResult(command, null);
                        }
                    } else {
                        //无法理解的表情
                        handleNoResult(command, null);
                    }
                } else {
                    //无法理解指令
                    handleNoResult(command, null);
                }
                break;
            //当前为数据填写状态
            case 206:
                // The body is now present; the name is copied with tags stripped so the
                // confirmation card shows it, and promptSendConfirm moves the state to 207.
                setContactName(command, name);
                promptSendConfirm(command, msgbody);
                break;
            default:
                break;
        }
    }

    /**
     * 处理打电话的命令
     *
     * @param command 语音助手指令对象
     */
    private void handleCallCommand(VoiceCommand command) {
        // Call flow: with no name the command dials a given number or asks for a name (state 101);
        // state 102 picks from a list; any other state searches contacts for the name.
        StatEvents.reportVaPhoneCallUsed();
        int commandState = command.getCommandState();
        Results results = command.getResults();
        TelephoneObject observer = (TelephoneObject) results.getObject();
        String name = observer.getName();
        //没有姓名则按照号码打电话
        if (TextUtils.isEmpty(name)) {
            String number = observer.getNumber();
            if (!TextUtils.isEmpty(number)) {
                makeCall(command, number);
            } else {
                askTelName(command);
            }
            return;
        }
        //当前用户处于联系人选择的模式
        if (commandState == 102) {
            // Same 1-based selection rule as the message flow, but failures go through
            // handleNoPhoneResult, which in state 102 asks again and ends the dialogue on the
            // second failure.
            List<StaffSearchItem> staffList = command.getResult();
            String instruction = command.getInstruction();
            LogUtil.i("VoiceLogic", "instruction:" + instruction);
            if (!TextUtils.isEmpty(instruction)) {
                if (TextUtils.isDigitsOnly(instruction)) {
                    int selected = Integer.parseInt(instruction);
                    if (selected >= 1 && selected <= staffList.size()) {
                        StaffSearchItem staff = staffList.get(selected - 1);
                        command.setStaff(staff);
                        selectSearchResult(command, staff);
                    } else {
                        //用户指定操作不正确,提示用户
                        handleNoPhoneResult(command, name);
                    }
                } else {
                    //无法理解的表情
                    handleNoPhoneResult(command, name);
                }
            } else {
                //无法理解指令
                handleNoPhoneResult(command, name);
            }
        } else {
            //企业用户在企业内搜索
            if (hasCorp() == true) {
                //是企业管理员
                if (isCorpAdmin()) {
                    // Same local-plus-staff search as the message flow; results are applied when
                    // the callback fires.
                    final String finalName = name;
                    final List<StaffSearchItem> searchResult = searchContacts(name);
                    SearchCallback<StaffSearchItem> callback = new SearchCallback<StaffSearchItem>() {
                        @Override
                        public void onSearchFailed(String keyword, int query_sources, int requestID, int totalResultCount, int count) {
                            //服务器获取失败
                            //退化成本地搜索
                            if (searchResult == null || searchResult.size() == 0) {
                                // State 101 is set before reporting, so handleNoPhoneResult speaks
                                // the no-result text with the name, and executeMultiTimesCommand
                                // treats the next utterance as a new name.
                                command.setCommandState(101);
                                //提示用户未找到联系人
                                handleNoPhoneResult(command, finalName);
                            } else if (searchResult.size() == 1) {
                                StaffSearchItem staff = searchResult.get(0);
                                command.setStaff(staff);
                                // selectSearchResult may place the call at once and clear
                                // currentCommand; the result list is still stored on the command
                                // object afterwards.
                                selectSearchResult(command, searchResult.get(0));
                                command.setResult(searchResult);
                            } else {
                                //找到多个联系人,请用户选择
                                command.setResult(searchResult);
                                showMultiPhoneResult(command);
                            }
                        }

                        @Override
                        public void onSearchSucceeded(String keyword, List<StaffSearchItem> staffsList, int query_sources, int totalResultCount) {
                            //服务器请求成功后
                            //将本地结果与服务器结果合并
                            List<StaffSearchItem> mergeResult = mergeResults(searchResult, staffsList);
                            if (mergeResult != null) {
                                command.setResult(mergeResult);
                                //如果结果只有一个就执行单结果的命令
                                if (mergeResult.size() == 1) {
                                    StaffSearchItem staff = mergeResult.get(0);
                                    command.setStaff(staff);
                                    selectSearchResult(command, staff);
                                } else {
                                    //显示多结果选取支持语音确认
                                    showMultiPhoneResult(command);
                                }
                            } else {
                                command.setCommandState(101);
                                //提示用户未找到联系人
                                handleNoPhoneResult(command, finalName);
                            }
                        }
                    };
                    StaffSearcher.getInstance().search(name, 1, 10, callback);
                } else {
                    requireSecurityVerify(command);
                }
            } else {
                // 本地查找通讯录
                List<StaffSearchItem> staffList = searchContacts(name);
                if (staffList != null && staffList.size() != 0) {
                    //如果结果只有一个就执行单结果的命令
                    if (staffList.size() == 1) {
                        StaffSearchItem staff = staffList.get(0);
                        command.setStaff(staff);
                        selectSearchResult(command, staff);
                        command.setResult(staffList);
                    } else {
                        //找到多个联系人,请用户选择
                        command.setResult(staffList);
                        showMultiPhoneResult(command);
                    }
                } else {
                    command.setCommandState(101);
                    //提示用户未找到联系人
                    handleNoPhoneResult(command, name);
                }
            }
        }
    }

    /**
     * 将字符串转换为unicode码组成的数组
     *
     * @param s 必须为字符串
     * @return unicode码组成的数组
     */
    private int[] toCodePoints(String s) {
        //最多取50个字符
        int dim = Math.min(50, s.length());
        // Same layout as the keyword array in searchContacts: up to 50 code points followed by a 0
        // terminator, with 51 slots so a 50-character input still has room for the 0; for example
        // "abc" gives 97, 98, 99, then 0.
        int[] searchKeyword = new int[51];
        int i = 0;
        for (; i < dim; i++) {
            searchKeyword[i] = s.codePointAt(i);
        }
        //以0作为结束
        searchKeyword[i] = 0;

        return searchKeyword;
    }

    /**
     * 提示用户说出联系人名称
     *
     * @param command 语音助手命令对象
     */
    private void askTelName(VoiceCommand command) {
        // State 101 makes the next utterance the callee's name through executeMultiTimesCommand.
        String tel_name = context.getString(R.string.voice_tel_fill_name);
        showVoiceMessage(1, tel_name);
        VoiceCommandPresenter.getInstance().onSpokenText(tel_name);
        command.setCommandState(101);
        currentCommand = command;
    }

    /**
     * 网络请求
     * @param command 语音助手指令对象
     */
    private void requestRemoteService(VoiceCommand command) {
        // Multi-turn server flow: the URL template comes from the instruction's answer,
        // buildCommandUrl adds the spoken text, and the request is sent with no form map. A reply
        // with error code 210 keeps the command pending with the server's param, so the next
        // utterance comes back here and is sent as that param's value.
        StatEvents.reportVaOrderMeetingRoomUsed();

        Results results = command.getResults();
        CustomInstructionCommand instruction = null;
        if (results != null) {
            instruction = (CustomInstructionCommand) results.getObject();
        }
        String requrl = instruction.getAnswer();
        requrl = buildCommandUrl(requrl, command, command.getJsonObject());
        LogUtil.i("VoiceLogic", "请求：" + requrl);
        results.setObject(instruction);
        command.setResults(results);
        postCommand(command, requrl, null);
    }

    /**
     * Non-empty content opens the search page and ends the dialogue with a shown, not spoken,
     * reply. Empty content bumps the fail count: after the first bump (count 1) it prompts and
     * waits in 601, and once the count passes 1 it ends with the twice_fail message. The count is
     * the command's own and executeMultiTimesCommand resets it when the pending state changes.
     */
    private void searchWeb(VoiceCommand command) {
        StatEvents.reportVaSearchUsed();
        String msg = ((SearchObject) command.getResults().getObject()).getContent();
        if (!TextUtils.isEmpty(msg)) {
            StatEvents.reportVaSearchDone();
            WebAppUtils.openUrl(context, "http://m.baidu.com/s?word=" + msg);
            String ttsMsg = String.format(context.getString(R.string.voice_search), msg);
            showVoiceMessage(1, ttsMsg);
            currentCommand = null;
        } else {
            command.incrementMsgFailCount();
            if (command.getMsgFailCount() > 1) {
                msg = context.getString(R.string.twice_fail);
                VoiceCommandPresenter.getInstance().onSpokenText(msg);
                showVoiceMessage(1, msg);
                currentCommand = null;
            } else {
                msg = context.getString(R.string.voice_search_no_content);
                VoiceCommandPresenter.getInstance().onSpokenText(msg);

                showVoiceMessage(1, msg);
                command.setCommandState(601);
                currentCommand = command;
            }
        }
    }

    /**
     * 创建待办
     * @param date 日期
     * @param time 时间
     */
    private void createTodo(String date, String time, String appName) {

        // Only the reply side: a spoken and shown confirmation plus a card (content type 12) with
        // date, time and title; the task itself is created by the caller beforehand.
        StatEvents.reportVaTodo();

        String ttsMsg = context.getString(R.string.voice_create_todo);
        VoiceCommandPresenter.getInstance().onSpokenText(ttsMsg);
        showVoiceMessage(1, ttsMsg);

        VoiceChatItem<DateTimeEntity> chatinfo = new VoiceChatItem<DateTimeEntity>();
        DateTimeEntity holder = new DateTimeEntity();
        holder.setDate(date);
        holder.setTime(time);
        holder.setTitle(appName);
        chatinfo.setId(1);
        chatinfo.setData(holder);
        chatinfo.setFrom(2);
        chatinfo.setContentType(12);
        UIEvent.getInstance().sendEvent(10000, chatinfo);
    }

    /**
     * 打开服务菜单中的应用
     * @param command 语音助手指令对象
     */
    private void openApp(VoiceCommand command) {
        String msg;
        // The app name comes from the instruction's answer. The current corporation is searched
        // first, and only users with a corporation fall back to a lookup under corp id 0; either
        // way the reply is shown, not spoken, and the dialogue ends.
        CustomInstructionCommand instruction = (CustomInstructionCommand) command.getResults().getObject();
        String appName = instruction.getAnswer();
        final long corpId = AccountManager2.getInstance().getCorpId();
        EappEntity app = EappDao.getInstance().getEappByName(appName, corpId);
        if (app == null) {
            // 当前企业中未找到时再查找个人应用
            if (corpId > 0) {
                app = EappDao.getInstance().getEappByName(appName, 0L);
            }
            if (app == null) {
                msg = context.getString(R.string.voice_no_app);
            } else {
                StatEvents.reportVaOpenApp();

                msg = String.format(context.getString(R.string.voice_open_app), appName);
                EappLogic.getInstance().startEappByType(context, app.getAgentId(), String.valueOf(app.getType()), null);
            }
        } else {
            StatEvents.reportVaOpenApp();

            msg = String.format(context.getString(R.string.voice_open_app), appName);
            EappLogic.getInstance().startEappByType(context, app.getAgentId(), String.valueOf(app.getType()), null);
        }

        showVoiceMessage(1, msg);
        currentCommand = null;
    }

    /**
     * 创建待办
     * @param command 语音助手指令对象
     */
    private void createOaTask(VoiceCommand command) {
        // Builds a task whose only recipient is the current user and whose due time comes from the
        // alarm data; currentCommand is cleared at the end in every branch.
        AlarmCommand cmd = (AlarmCommand) command.getResults().getObject();
        String type = cmd.getType();
        String data = cmd.getData();
        String time = cmd.getTime();

        String appName = cmd.getEvent();
        int interval = cmd.getInterval();

        OATask mOATask = new OATask();
        List<ContactsSelectSort> mContactsSelectSortRecipientList = new ArrayList<>();
        mOATask.recipients = new ArrayList<>();
        mOATask.title = appName;
        mOATask.description = null;

        ContactsSelectSort contactsSelectSort = new ContactsSelectSort();
        contactsSelectSort.setBaiduId(AccountManager2.getInstance().getCurrentUser().account);
        contactsSelectSort.setAlias(AccountManager2.getInstance().getCurrentUser().nickname);
        contactsSelectSort.setImid(AccountManager2.getInstance().getCurrentUser().imid);
        contactsSelectSort.setDisplayName(AccountManager2.getInstance().getCurrentUser().getDisplayName());

        mContactsSelectSortRecipientList.add(contactsSelectSort);

        mOATask.recipients.addAll(mContactsSelectSortRecipientList);
        // Set to the recipient count, which here is always 1.
        mOATask.reservedIntP = mContactsSelectSortRecipientList.size();


        mOATask.creatorAccount =  AccountManager2.getInstance().getCurrentUser().account;
        mOATask.src = 1;
        mOATask.target = 1;
        mOATask.cType = 3;
        mOATask.cTarget = AccountManager2.getInstance().getImid();
        mOATask.cbdTarget = AccountManager2.getInstance().getCbdImid();
        mOATask.startTime = System.currentTimeMillis();
        mOATask.status = -1;

        // "absolute" and "relative" are matched ignoring case; any other type sends the utterance
        // to the server fallback without creating a task.
        if ("absolute".equalsIgnoreCase(type)) {
            // 绝对日期
            String origin = data + " " + time;
            Date myDate = DateUtil.parseDate(origin, "yyyy-MM-dd HH:mm:ss");
            long timestr = myDate.getTime();
            mOATask.endTime = timestr;
            TaskLogic.getInstance().createTask(mOATask);

            createTodo(data, time, appName);
        } else if ("relative".equalsIgnoreCase(type)) {
            // 相对时间
            mOATask.endTime = System.currentTimeMillis() + interval * 1000L;
            Date myDate = new Date(mOATask.endTime);
            String mydate = DateUtil.dateToString(myDate, "yyyy-MM-dd");
            String mytime = DateUtil.dateToString(myDate, "HH:mm:ss");
            TaskLogic.getInstance().createTask(mOATask);

            createTodo(mydate, mytime, appName);
        } else {
            executeFailCommand(command);
        }

        currentCommand = null;
    }

    /**
     * 搜索联系人
     *
     * @param key 关键字
     */
    private List<StaffSearchItem> searchContacts(String key) {
        // Returns null for an empty key and when the friend list is null or empty, but an empty
        // list when friends exist and none match; callers treat both alike.
        int length = key.length();
        if (length == 0) {
            return null;
        }
        //非中英文，如果字符个数小于1个，直接返回
        if (!ToastUtil.isChineseOrLetter(key) && key.length() < 1) {
            return null;
        }
        // Keys are cut to 50 characters so they fit the 51-slot keyword array with its terminator.
        if (length > 50) {
            key = key.substring(0, 50);
        }
        List<FriendInfo> allValidContacts = ContactManager.getInstance().getFriends(null, null, null);
        //实际用于搜索的关键字字数最多为50
        int[] searchKeyword = new int[51];
        // Scratch buffer handed to every NetCodec.encodeDefault call below and reused across them;
        // its contents are not read in this method.
        byte[] searchResult = new byte[50];
        //按照用户输入的字符数取关键字
        int i = 0;
        for (; i < key.length(); i++) {
            searchKeyword[i] = key.codePointAt(i);
        }
        //以0作为结束
        searchKeyword[i] = 0;
        if (allValidContacts != null && allValidContacts.size() > 0) {
            int count = allValidContacts.size();
            //收集搜索结果
            List<StaffSearchItem> searchResults = new ArrayList<StaffSearchItem>();
            for (int j = 0; j < count; j++) {
                FriendInfo friendInfo = allValidContacts.get(j);
                //过滤掉自己
                if (friendInfo.imId == AccountManager2.getInstance().getImid()) {
                    continue;
                }
                //分别用 账号、昵称、备注、别名进行匹配
                String account = friendInfo.account;
                String alias = friendInfo.moniker;
                String remark = friendInfo.getRemark();
                String nick = friendInfo.displayName;
                int score = 0;
                if (StringUtils2.isNotEmpty(account)) {
                    int[] stringKeyword = toCodePoints(account);
                    // The value returned by NetCodec.encodeDefault is used as a match score, where
                    // 0 means no match.
                    score = NetCodec.encodeDefault(stringKeyword, searchKeyword, searchResult);
                }
                if (StringUtils2.isNotEmpty(nick)) {
                    int[] stringKeyword = toCodePoints(nick);
                    // The nick score replaces the account score, so an account match followed by a
                    // non-matching nick leaves 0, and then remark and alias are tried in that
                    // order.
                    score = NetCodec.encodeDefault(stringKeyword, searchKeyword, searchResult);
                }
                if (score == 0 && StringUtils2.isNotEmpty(remark)) {
                    int[] stringKeyword = toCodePoints(remark);
                    score = NetCodec.encodeDefault(stringKeyword, searchKeyword, searchResult);
                }
                if (score == 0 && StringUtils2.isNotEmpty(alias)) {
                    int[] stringKeyword = toCodePoints(alias);
                    score = NetCodec.encodeDefault(stringKeyword, searchKeyword, searchResult);
                }
                // Only friends with verifyType 1 are returned, however well they matched.
                if (score != 0 && friendInfo.getVerifyType() == 1) {
                    StaffSearchItem staff = new StaffSearchItem();
                    staff.setProvinceId(friendInfo.getProvinceId());
                    String staffName = friendInfo.getShowName();
                    staff.setName(staffName);
                    //加入手机字段
                    String phone = friendInfo.getPhone();
                    // The phone is copied into both phone and mobile so that selectSearchResult
                    // and callCurrentContact, which read getMobile, find it.
                    staff.setPhone(phone);
                    //加入手机字段
                    staff.setMobile(phone);
                    //加入email字段
                    String email = friendInfo.getEmail();
                    staff.setEmail(email);
                    staff.setMuserId(friendInfo.muserId);
                    staff.setCorpId(friendInfo.imId);
                    // Uid is the friend's imId, used later for sending text and opening the chat.
                    staff.setUid(friendInfo.imId);
                    searchResults.add(staff);

                    LogUtil.i("VoiceLogic", "找到的好友信息" + friendInfo.toString());
                    LogUtil.i("VoiceLogic", "生成的结果对象信息" + staff.toString());
                }
            }
            return searchResults;
        }
        return null;
    }


    /**
     * 通知文本内容
     * @param message 文本内容
     */
    private void showNotice(int ID, final String message) {
        // Posts a chat item with content type 18; handleServerResponse uses it with from 2 to pass
        // the webview URL.
        VoiceChatItem<String> chatinfo = new VoiceChatItem<String>();
        chatinfo.setId(1);
        chatinfo.setData(message);
        chatinfo.setFrom(ID);
        chatinfo.setContentType(18);
        UIEvent.getInstance().sendEvent(10000, chatinfo);
    }

    /**
     * 处理服务器返回的结果信息
     *
     * @param meetingCommand 服务器返回的结果
     */
    void handleServerResponse(MeetingCommand meetingCommand, VoiceCommand command) {
        // A null reply leaves currentCommand untouched. Otherwise the server's param is stored for
        // the next buildCommandUrl, and the spoken text falls back to desc when ttsText is empty.
        if (meetingCommand == null) {
            return;
        }
        String param = meetingCommand.getParam();
        int errorCode = meetingCommand.getErrorCode();
        // 设置参数字符串
        command.setParam(param);

        String resultType = meetingCommand.getResultType();
        String desc = meetingCommand.getDesc();
        String ttsText = meetingCommand.getTtsText();
        if (TextUtils.isEmpty(ttsText)) {
            ttsText = desc;
        }

        // Only "webview", "text" and "url" produce output; any other result type shows and speaks
        // nothing, though the error code below still applies.
        if ("webview".equals(resultType)) {
            showVoiceMessage(1, desc);
            VoiceCommandPresenter.getInstance().onSpokenText(ttsText);
            // webview消息
            showNotice(2, meetingCommand.getUrl());
        } else if ("text".equals(resultType)) {
            // 显示结果文本
            showVoiceMessage(1, desc);
            VoiceCommandPresenter.getInstance().onSpokenText(ttsText);
        } else if ("url".equals(resultType)) {
            showVoiceMessage(1, desc);
            // For "url" the text is passed with an empty callback through setCallback instead of
            // onSpokenText.
            VoiceCommandPresenter.getInstance().setCallback(ttsText, new VoiceCallback() {
            });
        }

        // Codes 200, 400 and 500 end the dialogue, 210 keeps this command pending for another
        // turn, and any other code leaves currentCommand as it was.
        switch (errorCode) {
            case 200:
                // 执行语音控制完毕
                currentCommand = null;
                break;
            case 210:
                // 等待进一步控制
                currentCommand = command;
                break;
            case 400:
                currentCommand = null;
                LogUtil.i("VoiceLogic", "服务器错误");
                break;
            case 500:
                // 执行语音控制完毕
                currentCommand = null;
                LogUtil.i("VoiceLogic", "服务器错误");
                break;
            default:
                break;
        }
    }

    /**
     * 联系人搜索成功后的后续处理 -- 例如用户选择了一个联系人后的逻辑
     *
     * @param command 操作指令
     * @param staff   选择的联系人
     */
    void selectSearchResult(VoiceCommand command, StaffSearchItem staff) {
        // Makes the staff the pending call target. Without a mobile number a contact-info fetch is
        // requested and no call is placed here (checkVoice is the later hook for that); with one,
        // callCurrentContact dials at once and clears currentCommand.
        command.setStaff(staff);
        currentCommand = command;
        String phone = staff.getMobile();
        if (TextUtils.isEmpty(phone)) {
            ContactManager.getInstance().fetchContactInfo(staff.getUid());
            LogUtil.i("VoiceLogic", "电话信息：" + phone);
        }
        if (!TextUtils.isEmpty(phone)) {
            callCurrentContact();
        }
    }

    /**
     * 提示出用于进行二次确认
     *
     * @param msg_body 信息内容
     */
    void promptSendConfirm(VoiceCommand command, String msg_body) {
        // Strips highlight tags from the name, shows a confirmation card (content type 15), and
        // waits in state 207 for yes, no or retry.
        String name = command.getStaff().getName();
        if (name == null) {
            name = "";
        } else {
            name = name.replace("<em>", "").replace("</em>", "");
        }
        String message = context.getString(R.string.voice_msg_send_for_sure);
        //生成回复
        VoiceCommandPresenter.getInstance().onSpokenText(message);
        //显示最新回复消息
        showVoiceMessage(1, message);
        //发送消息命令,指定对象后再确认
        VoiceChatItem<ChoiceEntity> chatinfo = new VoiceChatItem<ChoiceEntity>();
        ChoiceEntity holder = new ChoiceEntity();
        holder.setContent(msg_body);
        holder.setName(name);
        chatinfo.setId(1);
        chatinfo.setData(holder);
        chatinfo.setFrom(2);
        chatinfo.setContentType(15);
        UIEvent.getInstance().sendEvent(10000, chatinfo);
        command.setCommandState(207);
        currentCommand = command;
    }

    /**
     * Lets callers clear the flag that showMultiResultWithName and showMultiPhoneResult set.
     */
    public void clearMultiResultFlag() {
        multiResultPending = false;
    }

    /**
     * 当前联系人搜索是否处于多结果状态
     *
     * @return 是否处于多结果状态
     */
    public boolean isMultiResultPending() {
        // Set when a list of matches is shown; cleared by cancelCommand, destory,
        // clearMultiResultFlag and handleNoResult's second failure, but not by a successful
        // selection.
        return multiResultPending;
    }

    /**
     * 跳转至发送消息界面
     */
    public void openChatWithUser() {
        if (currentCommand == null) {
            return;
        }
        // Requires a selected staff and a MessageObject in results. In state 200 the message was
        // already sent, so no chat is opened; in other states the body is passed along when
        // present. The dialogue ends either way.
        StaffSearchItem staff = currentCommand.getStaff();
        if (currentCommand.getCommandState() != 200) {
            Results results = currentCommand.getResults();
            MessageObject message = (MessageObject) results.getObject();
            String msgContent = message.getMsgbody();
            if (!TextUtils.isEmpty(msgContent)) {
                //存在消息内容,跳转时注入消息内容
                ActivityLauncher.startActivityWithLongAndStringExtra(context,
                        Chat.class,
                        "chatUserImid", staff.getUid(),
                        "msg_body", msgContent);
            } else {
                //不存在消息内容,不注入消息内容
                ActivityLauncher.launch(context,
                        Chat.class,
                        "chatUserImid", staff.getUid());
            }
        }
        currentCommand = null;
    }

    /**
     * 拒绝二次确认
     */
    public void rejectConfirm() {
        if (currentCommand == null) {
            return;
        }
        // The "no" instruction matters in state 207, where handlePersonCommand cancels; in a
        // list-picking state it is not digits and counts as a failure.
        currentCommand.setInstruction("no");
        executeFirstCommand(currentCommand, currentCommand.getResults());
    }

    /**
     * 确认二次确认
     */
    public void confirmSelection() {
        if (currentCommand == null) {
            return;
        }
        // In state 207 the "yes" instruction makes handlePersonCommand send the stored body to the
        // selected staff.
        currentCommand.setInstruction("yes");
        executeFirstCommand(currentCommand, currentCommand.getResults());
    }

    /**
     * 重新输入
     */
    public void requestRetryInput() {
        if (currentCommand == null) {
            return;
        }
        // In state 207 "refresh" clears the body and asks for it again, and the display text is
        // set to the same retry phrase handlePersonCommand also checks for.
        String reinput = context.getString(R.string.re_input);
        currentCommand.setInstruction("refresh");
        currentCommand.setDisplayMsg(reinput);
        executeFirstCommand(currentCommand, currentCommand.getResults());
    }

    /**
     * 直接给指定人打电话
     */
    public void callCurrentContact() {
        // The number comes from the staff's mobile, falling back to the contact record's phone.
        // The reply is spoken and shown, event 10001 is posted, and currentCommand is cleared
        // whether or not a call was placed.
        if (currentCommand == null || currentCommand.getStaff() == null) {
            return;
        }
        StaffSearchItem staff = currentCommand.getStaff();
        String name = staff.getName();
        if (name == null) {
            name = "";
        } else {
            name = name.replace("<em>", "").replace("</em>", "");
        }
        String phone = staff.getMobile();
        if (TextUtils.isEmpty(phone)) {
            phone = ContactManager.getInstance().getContact(staff.getUid()).getPhone();
        }
        String message;
        if (TextUtils.isEmpty(phone)) {
            message = "该联系人没有电话信息";
        } else {
            try {
                message = String.format(context.getString(R.string.voice_calling), name);
                SystemIntentUtil.startTelCall(context, phone);
                StatEvents.reportVaPhoneCallDone();
            } catch (SecurityException e) {
                message = "没有权限";
            }
        }
        //检查播报内容
        VoiceCommandPresenter.getInstance().onSpokenText(message);
        //显示最新回复消息
        showVoiceMessage(1, message);
        UIEvent.getInstance().sendEmptyEvent(10001);
        currentCommand = null;
    }

    /**
     * Contact data has come in: a call whose contact had no number when it was picked (see
     * selectSearchResult) is placed now. Any other dialogue is left as it is.
     */
    public void checkVoice() {
        // The domain must be exactly "telephone"; since callCurrentContact clears currentCommand,
        // a second call to this method does nothing.
        if (currentCommand != null && currentCommand.getStaff() != null
                && currentCommand.getResults() != null
                && "telephone".equals(currentCommand.getResults().getDomain())) {
            callCurrentContact();
        }
    }

    /**
     * 以给定的消息显示联系人多结果
     *
     * @param command 当前命令
     * @param name    消息内容
     */
    void showMultiResultWithName(VoiceCommand command, String name) {
        // The second argument is the message body: it is stored on the MessageObject so it
        // survives the selection turn, then the list card (content type 13) is shown and the state
        // becomes 205.
        multiResultPending = true;
        List<StaffSearchItem> searchResults = command.getResult();
        if (!TextUtils.isEmpty(name)) {
            Results results = command.getResults();
            MessageObject msgObj = (MessageObject) results.getObject();
            msgObj.setMsgbody(name);
            results.setObject(msgObj);
            command.setResults(results);
        }

        String message = context.getString(R.string.voice_search_person_multi_result_msg);
        VoiceCommandPresenter.getInstance().onSpokenText(message);
        //显示最新回复消息
        showVoiceMessage(1, message);
        VoiceChatItem<EntityListHolder> chatinfo = new VoiceChatItem<EntityListHolder>();
        EntityListHolder holder = new EntityListHolder();
        holder.setEntities(searchResults);
        chatinfo.setId(1);
        chatinfo.setData(holder);
        chatinfo.setFrom(2);
        chatinfo.setContentType(13);
        UIEvent.getInstance().sendEvent(10000, chatinfo);
        command.setCommandState(205);
        currentCommand = command;
    }

    /**
     * 执行命令
     *
     * @param command 具体命令对象
     */
    public void executeCommand(VoiceCommand command) {
        // The recognized text is echoed with from 3 before any handling, so it appears even if no
        // handler replies.
        LogUtil.i("VoiceLogic", "executeCommand：" + command);
        showVoiceMessage(3, command.getDisplayMsg());
        Results results = command.getResults();
        if (results != null) {
            // While a command is pending, the new text replaces its display text and the intent is
            // turned into an instruction; "clear" is mapped to the same "refresh" as "refresh".
            if (currentCommand != null) {
                //设定当前命令的内容为用户在提示之后的说的内容
                currentCommand.setDisplayMsg(command.getDisplayMsg());
                if ("instruction".equals(results.getDomain())) {
                    if ("select".equals(results.getIntent())) {
                        // 命令为用户员工点击选择
                        int commandState = currentCommand.getCommandState();
                        // A spoken selection is used only while a list is shown (102 for calls,
                        // 205 for messages); in other states the option is ignored.
                        if (commandState == 102 || commandState == 205) {
                            InstructionCommand iCommand = (InstructionCommand) results.getObject();
                            currentCommand.setInstruction(iCommand.getOption());
                            StatEvents.reportVaChooseContactByVoice();
                        }
                    } else if ("yes".equals(results.getIntent())) {
                        currentCommand.setInstruction("yes");
                    } else if ("no".equals(results.getIntent())) {
                        currentCommand.setInstruction("no");
                    } else if ("refresh".equals(results.getIntent())) {
                        currentCommand.setInstruction("refresh");
                    } else if ("clear".equals(results.getIntent())) {
                        currentCommand.setInstruction("refresh");
                    }
                }
                // The pending command, not the new one, is re-dispatched, so the original domain
                // and intent keep handling the dialogue.
                executeMultiTimesCommand(currentCommand);
            } else {
                // With nothing pending, an unknown domain goes straight to the server fallback;
                // executeFirstCommand also checks the intent.
                if (Constant.VoiceAssistant.DOMAINS.containsKey(results.getDomain())) {
                    executeFirstCommand(command, results);
                } else {
                    executeFailCommand(command);
                }
            }
        } else {
            if (currentCommand != null) {
                //设定当前命令的内容为用户在提示之后的说的内容
                currentCommand.setDisplayMsg(command.getDisplayMsg());
                executeMultiTimesCommand(command);
            } else {
                executeFailCommand(command);
            }
        }
    }

    /**
     * 装配命令封装的联系人名称,为生成的信息面板准备原始数据
     *
     * @param command 操作指令
     * @param name    联系人名称
     */
    VoiceCommand setContactName(VoiceCommand command, String name) {
        // Strips <em> tags, or uses "" for null, and writes the name into the MessageObject;
        // returns the same command, which current callers ignore.
        if (name == null) {
            name = "";
        } else {
            name = name.replace("<em>", "").replace("</em>", "");
        }
        Results results = command.getResults();
        MessageObject messageObject = (MessageObject) results.getObject();
        messageObject.setName(name);
        results.setObject(messageObject);
        command.setResults(results);
        return command;
    }

    /**
     * Resets all dialogue state; lastCommandType becomes 0 rather than its initial -1.
     */
    public void destory() {
        currentCommand = null;
        lastCommandType = 0;
        multiResultPending = false;
    }

    /**
     * 提示用户填补信息内容
     *
     * @param command 操作指令
     */
    void askFillContent(VoiceCommand command) {
        // Requires a selected staff; the name is put into the prompt text, a content-input card
        // (content type 14) is shown, and state 206 makes the next utterance the message body.
        String name = command.getStaff().getName();
        if (name == null) {
            name = "";
        } else {
            name = name.replace("<em>", "").replace("</em>", "");
        }
        String message = String.format(context.getString(R.string.voice_msg_fill_content), name);
        VoiceCommandPresenter.getInstance().onSpokenText(message);
        //显示最新回复消息
        showVoiceMessage(1, message);
        VoiceChatItem<ChoiceEntity> chatinfo = new VoiceChatItem<ChoiceEntity>();
        ChoiceEntity holder = new ChoiceEntity();
        holder.setName(name);
        chatinfo.setId(1);
        chatinfo.setData(holder);
        chatinfo.setFrom(2);
        chatinfo.setContentType(14);
        UIEvent.getInstance().sendEvent(10000, chatinfo);
        command.setCommandState(206);
        currentCommand = command;
    }

    /**
     * 处理无法识别的联系人语音情况,依据命令的状态进行不同的提示
     *
     * @param command 操作指令
     */
    void handleNoResult(VoiceCommand command, String name) {
        // The count is bumped first, so the first failure (count 1) prompts again and keeps the
        // command pending, and the second (count 2) speaks twice_fail and ends the dialogue. Only
        // states 202, 205 and 207 reply; in any other state the failure is only counted.
        command.incrementMsgFailCount();
        switch (command.getCommandState()) {
            case 202:
                if (command.getMsgFailCount() > 1) {
                    String message = context.getString(R.string.twice_fail);
                    VoiceCommandPresenter.getInstance().onSpokenText(message);
                    //显示最新回复消息
                    showVoiceMessage(1, message);
                    currentCommand = null;
                    multiResultPending = false;
                } else {
                    String message = String.format(context.getString(R.string.voice_search_person_no_result_msg), name);
                    VoiceCommandPresenter.getInstance().onSpokenText(message);
                    //显示最新回复消息
                    showVoiceMessage(1, message);
                    currentCommand = command;
                }
                break;
            case 205:
                if (command.getMsgFailCount() > 1) {
                    String message = context.getString(R.string.twice_fail);
                    VoiceCommandPresenter.getInstance().onSpokenText(message);
                    //显示最新回复消息
                    showVoiceMessage(1, message);
                    currentCommand = null;
                    multiResultPending = false;
                } else {
                    String message = context.getString(R.string.voice_can_not_understand);
                    VoiceCommandPresenter.getInstance().onSpokenText(message);
                    //显示最新回复消息
                    showVoiceMessage(1, message);
                    currentCommand = command;
                }
                break;
            case 207:
                if (command.getMsgFailCount() > 1) {
                    String message = context.getString(R.string.twice_fail);
                    VoiceCommandPresenter.getInstance().onSpokenText(message);
                    //显示最新回复消息
                    showVoiceMessage(1, message);
                    currentCommand = null;
                    multiResultPending = false;
                } else {
                    String message = context.getString(R.string.voice_can_not_understand);
                    VoiceCommandPresenter.getInstance().onSpokenText(message);
                    //显示最新回复消息
                    showVoiceMessage(1, message);
                    currentCommand = command;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理无法识别的联系人选择电话的语音情况,依据命令的状态进行不同的提示
     *
     * @param command 操作指令
     */
    void handleNoPhoneResult(VoiceCommand command, String name) {
        // Same two-strike rule as handleNoResult: state 102 asks the user to choose again, other
        // states report the name as not found, and the second failure ends the dialogue; unlike
        // handleNoResult the multi-result flag is left set.
        command.incrementMsgFailCount();
        if (command.getCommandState() == 102) {
            if (command.getMsgFailCount() > 1) {
                String message = context.getString(R.string.twice_fail);
                VoiceCommandPresenter.getInstance().onSpokenText(message);
                //显示最新回复消息
                showVoiceMessage(1, message);
                currentCommand = null;
            } else {
                String message = context.getString(R.string.voice_can_not_understand);
                VoiceCommandPresenter.getInstance().onSpokenText(message);
                //显示最新回复消息
                showVoiceMessage(1, message);
                currentCommand = command;
            }
        } else {
            if (command.getMsgFailCount() > 1) {
                String message = context.getString(R.string.twice_fail);
                VoiceCommandPresenter.getInstance().onSpokenText(message);
                //显示最新回复消息
                showVoiceMessage(1, message);
                currentCommand = null;
            } else {
                String message = String.format(context.getString(R.string.voice_search_person_no_result_phone), name);
                VoiceCommandPresenter.getInstance().onSpokenText(message);
                //显示最新回复消息
                showVoiceMessage(1, message);
                currentCommand = command;
            }
        }
    }

    /**
     * 通过点击选择员工
     * @param position 索引
     */
    public void selectStaffByTouch(int position) {
        // Rows are 0-based and the instruction 1-based, so tapping the first row sends "1". This
        // goes straight to executeFirstCommand, so executeMultiTimesCommand's fail-count reset is
        // skipped.
        LogUtil.i("VoiceLogic", "executeStaffChoiceCommandbyTouch:" + position);
        if (currentCommand != null) {
            StatEvents.reportVaChooseContactByTouch();

            currentCommand.setInstruction(String.valueOf(position + 1));
            executeFirstCommand(currentCommand, currentCommand.getResults());
        }
    }

    /**
     * 当前指令是否已结束
     *
     * @return true:没有进行中的指令或消息已发送
     */
    public boolean isFinish() {
        // True when nothing is pending or the pending message has already been sent (state 200).
        if (currentCommand != null && currentCommand.getCommandState() != 200) {
            return false;
        }
        return true;
    }

    /**
     * 提示用户安全认证
     *
     * @param command 语音助手指令对象
     */
    void requireSecurityVerify(VoiceCommand command) {
        // Shows the verification notice, hands it to the presenter with an empty callback, and
        // ends the dialogue.
        String message = context.getString(R.string.security_verify);
        showVoiceMessage(1, message);
        VoiceCommandPresenter.getInstance().setCallback(message, new VoiceCallback() {
        });
        currentCommand = null;
    }

    /**
     * 显示多结果的手机号码
     *
     * @param command 操作指令
     */
    void showMultiPhoneResult(VoiceCommand command) {
        // Same list card as the message flow but waits in state 102, so the call flow handles the
        // next selection.
        multiResultPending = true;
        List<StaffSearchItem> results = command.getResult();
        String message = context.getString(R.string.voice_search_person_multi_result_phone);
        VoiceCommandPresenter.getInstance().onSpokenText(message);
        //显示最新回复消息
        showVoiceMessage(1, message);

        VoiceChatItem<EntityListHolder> chatinfo = new VoiceChatItem<EntityListHolder>();
        EntityListHolder holder = new EntityListHolder();
        holder.setEntities(results);
        chatinfo.setId(1);
        chatinfo.setData(holder);
        chatinfo.setFrom(2);
        chatinfo.setContentType(13);
        UIEvent.getInstance().sendEvent(10000, chatinfo);
        command.setCommandState(102);
        currentCommand = command;
    }

    /**
     * Must be called before any method that reads strings or starts activities.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 合并去重本地结果与服务结果
     *
     * @param localResults  本地结果
     * @param serverResults 服务器结果
     * @return 合并去重后的结果
     */
    List<StaffSearchItem> mergeResults(List<StaffSearchItem> localResults, List<StaffSearchItem> serverResults) {
        // Mutates localResults in place: entries that CollectionUtil.removeAll finds in the server
        // list are dropped, then the server entries are appended. For example, if B matches, local
        // [A,B] and server [B,C] give [A,B,C]. A 12-entry merge is trimmed from the end to 10.
        List<StaffSearchItem> mergeResult = null;
        if (serverResults == null) {
            if (localResults != null && localResults.size() > 0) {
                mergeResult = localResults;
            }
        } else {
            if (localResults == null || localResults.size() == 0) {
                mergeResult = serverResults;
            } else {
                LogUtil.i("VoiceLogic", "1" + localResults.toString());
                CollectionUtil.removeAll(localResults, serverResults);
                LogUtil.i("VoiceLogic", "2" + localResults.toString());
                localResults.addAll(serverResults);
                mergeResult = localResults;
                LogUtil.i("VoiceLogic", "3" + localResults.toString());
            }
        }
        if (mergeResult != null) {
            while (mergeResult.size() > 10) {
                mergeResult.remove(mergeResult.size() - 1);
            }
        }
        return mergeResult;
    }

    /**
     * 显示语音助手返回信息
     * @param resultMessage 返回信息
     */
    public void showVoiceMessage(int from, String resultMessage) {
        //显示最新回复消息
        VoiceChatItem<String> chatinfo = new VoiceChatItem<String>();
        // Every plain reply goes through here as content type 11 on event 10000; assistant replies
        // use from 1 and executeCommand uses 3 for the recognized text.
        chatinfo.setId(1);
        chatinfo.setData(resultMessage);
        chatinfo.setFrom(from);
        chatinfo.setContentType(11);
        UIEvent.getInstance().sendEvent(10000, chatinfo);
    }

    /**
     * 显示语音助手返回错误信息
     * @param resultMessage 返回信息
     */
    public void showErrorMessage(final int replyFrom, final String resultMessage) {

        // Errors count against a pending command: the first bump (count 1) still shows
        // resultMessage, and once the count passes 1 the twice_fail message replaces it and the
        // dialogue ends. With nothing pending, resultMessage is always spoken and shown.
        if (currentCommand != null) {
            currentCommand.incrementMsgFailCount();
            String message = null;
            if (currentCommand.getMsgFailCount() > 1) {
                message = context.getString(R.string.twice_fail);
                VoiceCommandPresenter.getInstance().onSpokenText(message);
                //显示最新回复消息
                showVoiceMessage(1, message);

                currentCommand = null;
                return;
            }
        }

        //生成回复
        VoiceCommandPresenter.getInstance().onSpokenText(resultMessage);
        //显示最新回复消息
        VoiceChatItem<String> chatinfo = new VoiceChatItem<String>();
        chatinfo.setId(1);
        chatinfo.setData(resultMessage);
        chatinfo.setFrom(replyFrom);
        chatinfo.setContentType(11);
        UIEvent.getInstance().sendEvent(10000, chatinfo);
    }


}
