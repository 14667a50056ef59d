/*
 * Collects one image upload or download trace as a local log entry of type 3. Setters fill the
 * fields during a transfer. prepareContent writes them into the log header and body, and extra
 * key-value pairs gathered by addParam go under "param". isReportImmediately is true for any
 * report whose transfer type and return code don't count as success.
 */
package com.baidu.hi.image;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.entity.LocalLog;

public class ImageReport extends LocalLog implements Cloneable {

    private String action = "image_trace";

    /* 返回码 */
    private int retCode;
    /* 传输类型：download-下载；upload-上传 */
    private String transType;
    /* 图片id */
    private String picId;
    /* 图片类型 */
    private int picType;
    /* 聊天类型 */
    private int chatType;
    /* 聊天对象id */
    private long chatId;
    /* 图片文件的大小 */
    private long picSize;
    /* 耗时 */
    private long timeCost;
    /* 分流服务器 */
    private String relayServer;
    /* 分流方式 */
    private int relayType;
    /* 是否为重试，0:非重试；1：重试 */
    private int retryFlag;
    /* 进度 */
    private long progress;
    /* 图片是否进行分片 */
    private boolean isPiece;
    /* 每一片大小 */
    private int pieceSize;
    /* 其他参数，扩展用 */
    private JSONObject params;
    /* 开始时间戳 */
    private long startTime;

    public ImageReport() {
        init();
    }

    /**
     * 初始化log相关字段
     */
    public void init() {
        // Sets retCode and picType to -1 and the log type to 3; startTime, params and childReport
        // keep whatever they held.
        retCode = -1;
        transType = "";
        picId = "";
        picType = -1;
        chatType = 0;
        chatId = 0;
        picSize = 0;
        timeCost = 0;
        relayServer = "";
        relayType = 0;
        retryFlag = 0;
        progress = 0;
        isPiece = false;
        pieceSize = 0;
        setLogType(3);
    }

    /**
     * Maps task.type to a report type: 0 gives 6, 2 gives 5, 3 and 5 give 2, 4 gives 1, and any
     * other value, including 1, keeps 3.
     */
    public static int toReportType(ImageTask task) {
        int reportType = 3;
        switch (task.type) {
            case 0:
                reportType = 6;
                break;
            case 2:
                reportType = 5;
                break;
            case 3:
            case 5:
                reportType = 2;
                break;
            case 4:
                reportType = 1;
                break;
        }
        return reportType;
    }

    /**
     * A download succeeds only with retCode 0 and an upload with 0 or 1; any other transType,
     * including the default empty string, never succeeds.
     */
    private boolean isSuccess() {
        boolean ret = false;
        if (transType.equals("download")) {
            if (retCode == 0) {
                ret = true;
            }
        } else if (transType.equals("upload")) {
            if (retCode == 0 || retCode == 1) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Failures, including a report whose transType was never set, are reported at once.
     */
    public boolean isReportImmediately() {
        boolean ret = false;
        if (!isSuccess()) {
            ret = true;
        }
        return ret;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getPicId() {
        return picId;
    }

    public int getPicType() {
        return picType;
    }

    public boolean isRetrying() {
        if (retryFlag == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns null after printing the stack trace if super.clone throws.
     */
    public ImageReport cloneReport() {
        try {
            return (ImageReport) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to cloneReport, so both entry points make the copy the same way.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneReport();
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setTimeCost(long timeCost) {
        this.timeCost = timeCost;
    }

    public void setPicSize(long picSize) {
        this.picSize = picSize;
    }

    public void setRelayServer(String relayServer) {
        this.relayServer = relayServer;
    }

    public void setRelayType(int relayType) {
        this.relayType = relayType;
    }

    public void setRetry(boolean retry) {
        this.retryFlag = retry ? 1 : 0;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setPiece(boolean piece) {
        isPiece = piece;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * A report sent in place of this one, when set.
     */
    private ImageReport childReport;

    public ImageReport getChildReport() {
        return childReport;
    }

    /**
     * This setter and the three below store values in params, not in fields, so they reach the log
     * only under "param".
     */
    public void setFileHash(String fileHash) {
        addParam("file_hash", fileHash);
    }

    public void setStage(int stage) {
        addParam("stage", stage);
    }

    public void setAborted(boolean aborted) {
        addParam("aborted", aborted ? 1 : 0);
    }

    public void setLocalTimeout(long time) {
        addParam("local_timeout", time);
    }

    @Override
    protected void prepareContent() {
        super.prepareContent();
        addHeader("action", action);
        addBody("retcode", retCode);
        addBody("trans_type", transType);
        addBody("pic_id", picId);
        addBody("pic_type", picType);
        addBody("chat_type", chatType);
        addBody("chat_id", chatId);
        addBody("pic_size", picSize);
        addBody("time_cost", timeCost);
        addBody("relay_server", relayServer);
        addBody("relay_type", relayType);
        addBody("is_retry", retryFlag);
        addBody("progress", progress);
        addBody("is_piece", isPiece ? 1 : 0);
        addBody("piece_size", pieceSize);
        // "param" is written only after at least one addParam call has stored a value.
        if (params != null && !params.isEmpty()) {
            addBody("param", params);
        }
    }

    public void addParam(String key, Object value) {
        if (params == null) {
            // params is created on the first addParam and is never reset by init.
            params = new JSONObject();
        }
        params.put(key, value);
    }
}
