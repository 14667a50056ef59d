/*
 * Serializes a protocol command into the text frame it is sent as. The frame has a start line of
 * type, version, the letter R and the sequence number, then name:value lines, a CRLF and the body.
 * Subclasses supply the body through buildContent, which serialize calls again on every send, and
 * add headers through putHeader, addParam, addRouteParams or setAgentMode. Each serialize call
 * counts one send, which getRetryTime reads, and keeps the text for getCommandText. Timeout, send
 * time, log id and delay are only stored here for callers to read back.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.bean.parser.ProtocolType;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.StringUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * 命令的基类
 *
 */
public abstract class BaseCommand {
    /**
     * 命令类型
     */
    final String type;
    /**
     * 命令method
     */
    final String method;
    /**
     * 命令头
     */
    public final Map<String, String> headers = new HashMap<>();
    /**
     * protocolType
     */
    public final ProtocolType protocolType;
    /**
     * seq
     */
    public int seq;
    /**
     * body
     */
    public String body;
    /**
     * version
     */
    String version;
    /**
     * logId
     */
    private long logId;
    /**
     * 超时时间
     */
    private long timeout;
    /**
     * 是否可重发
     */
    private boolean resendable = true;

    /**
     * 内容类型
     */
    private final String contentType = "text";

    /**
     * 发送时间
     */
    private long sendTime;

    /**
     * 服务器要求重发时附加的延迟（毫秒）
     */
    private int delay;

    /**
     * serialize 的次数，第一次之后的每一次都是重发
     */
    private int sendCount;

    /**
     * 最近一次序列化的命令文本
     */
    private String commandText;

    /**
     * BaseCommand
     *
     * @param type    命令type
     * @param method  命令method
     * @param version 命令version
     */
    protected BaseCommand(String type, String method, String version) {
        this.type = type;
        this.method = method;
        this.version = version;
        protocolType = ProtocolType.valueOf(type, method);
        // The sequence id is taken once, at construction, so every serialize of the same object,
        // resends included, carries the same seq unless the public field is reassigned.
        seq = NetManager.nextSequenceId();
    }

    /**
     * @param sendTime 发送时间
     */
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * logid
     *
     * @return long
     */
    public long getLogId() {
        return logId;
    }

    /**
     * timeout
     *
     * @return long
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * Returns the body text; a null or empty result means the frame gets no content-length or
     * content-type line and no body.
     */
    protected abstract String buildContent() throws Exception;

    /**
     * 把命令序列化成字符串
     *
     * @return String
     * @throws Exception 异常
     */
    public String serialize() throws Exception {
        // The body is rebuilt on each call, replacing any body set by finishInit; if buildContent
        // throws, the exception propagates before sendCount changes.
        body = buildContent();
        StringBuilder sb = new StringBuilder();
        // Example: type query, version 1.0, seq 7 and method get_both_list give the lines "query
        // 1.0 R 7" and "method:get_both_list".
        sb.append(type).append(' ')
                .append(version).append(' ')
                .append('R').append(' ')
                .append(seq).append('\n');
        // build method txt
        if (StringUtil2.isNotEmpty(method)) {
            sb.append("method:").append(method).append('\n');
        }

        if (StringUtil2.isNotEmpty(body)) {
            // The length is the byte count from getBytes() in the platform default charset, not
            // the character count, so multi-byte text gives a larger number.
            sb.append("content-length").append(":").append(body.getBytes().length).append('\n');
            sb.append("content-type").append(":").append(contentType).append('\n');
        }

        // HashMap iteration writes header lines in no fixed order, and a key put twice appears
        // once with its last value.
        for (String key : headers.keySet()) {
            sb.append(key).append(":").append(headers.get(key)).append('\n');
        }
        // The CRLF separates headers from the body and is written even when there is no body.
        sb.append("\r\n");
        if (StringUtil2.isNotEmpty(body)) {
            sb.append(body);
        }
        // Incremented only after the text is built, so the first successful call makes it 1.
        sendCount++;
        commandText = sb.toString();
        return commandText;
    }

    /**
     * @return 最近一次序列化的命令文本，还没有序列化时为 toString()
     */
    public String getCommandText() {
        return commandText != null ? commandText : toString();
    }

    /**
     * @return 已重发的次数（第一次发送不算）
     */
    public int getRetryTime() {
        // Example: after three serialize calls sendCount is 3 and this returns 2; after zero or
        // one call it returns 0.
        return sendCount > 1 ? sendCount - 1 : 0;
    }

    /**
     * @return 重发时附加的延迟（毫秒）
     */
    public int getDelay() {
        return delay;
    }

    /**
     * @param delay 重发时附加的延迟（毫秒）
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * 是否等待服务器的响应包；等待的命令才会被超时管理
     */
    public boolean needResponse() {
        return true;
    }

    /**
     * setXpType
     */
    public void setXpType() {
        putHeader("xp-type", "1");
    }

    /**
     * 是否设置了xp-type
     *
     * @return boolean
     */
    public boolean hasXpType() {
        return headers.containsKey("xp-type");
    }

    /**
     * 是否可重发
     */
    public boolean isResendable() {
        return resendable;
    }

    /**
     * @return 发送时间
     */
    public long getSendTime() {
        return sendTime;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    /**
     * @param timeout 超时时间
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * @return 命令
     */
    @Override
    public String toString() {
        return type + ' ' + version + ' ' + 'R' + ' ' + seq + ' ' + "method:" + method;
    }

    /**
     * 放入命令头
     *
     * @param key   key
     * @param value 值
     */
    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * 放入命令参数（作为命令头发送）
     *
     * @param key   key
     * @param value 值
     */
    protected void addParam(String key, String value) {
        putHeader(key, value);
    }

    /**
     * 放入绑定设备的路由参数；bind key 为空时发送空串
     */
    protected void addRouteParams() {
        addParam("bind_device_id", PreferenceUtil.getDeviceId());
        String bindKey = AccountManager.getInstance().getBindKey();
        // A missing bind key is sent as an empty string, so the header is always present.
        addParam("bind_key", bindKey == null ? "" : bindKey);
    }

    /**
     * 构造完成：子类的字段都已赋值后生成一次命令体
     */
    protected void finishInit() {
        // Any exception from buildContent leaves body null instead of failing construction; call
        // this only after subclass fields are set, since buildContent may read them.
        try {
            body = buildContent();
        } catch (Exception e) {
            body = null;
        }
    }

    /**
     * 公众号（agent，聊天类型 7）会话的命令：走公众号通道（xp-type），带上路由参数
     */
    public void setAgentMode() {
        // Repeating this call only overwrites the same three header keys.
        setXpType();
        addRouteParams();
    }
}
