package com.baidu.hi.voicecontrol.model;

/**
 * Result of a meeting query. It does not extend BaseCommand, so create never returns it; only
 * parseMeetingCommand builds it.
 */
public class MeetingCommand {

    /**
     * Zero both when the response reports code 0 and when "error_code" is absent.
     */
    private int errorCode;

    /**
     * Written by the factory but has no getter; it is visible only through toString.
     */
    private String errorMsg;

    private String param;

    private String resultType;

    private String desc;

    private String url;

    private String title;

    private String subtitle;

    private String img;

    /**
     * Filled from the JSON key "jump_url" inside "result".
     */
    private String jumpUrl;

    /**
     * Filled from the "tts_text" key of the nested "result" object.
     */
    private String ttsText;

    /**
     * @return the ttsText
     */
    public String getTtsText() {
        return ttsText;
    }

    /**
     * @return the param
     */
    public String getParam() {
        return param;
    }

    /**
     * @return the resultType
     */
    public String getResultType() {
        return resultType;
    }

    /**
     * @return the desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param ttsText
     *            the ttsText to set
     */
    public void setTtsText(String ttsText) {
        this.ttsText = ttsText;
    }

    /**
     * @param resultType
     *            the resultType to set
     */
    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    /**
     * @param subtitle
     *            the subtitle to set
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * @param img
     *            the img to set
     */
    public void setImg(String img) {
        this.img = img;
    }

    /**
     * @param jumpUrl
     *            the jumpUrl to set
     */
    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * @param desc
     *            the desc to set
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * @param errorCode
     *            the errorCode to set
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @param errorMsg
     *            the errorMsg to set
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * @param param
     *            the param to set
     */
    public void setParam(String param) {
        this.param = param;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Lists all eleven fields, including errorMsg, title, subtitle, img and jumpUrl, which have no
     * getters.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MeetingCommand [errorCode=");
        builder.append(errorCode);
        builder.append(", errorMsg=");
        builder.append(errorMsg);
        builder.append(", param=");
        builder.append(param);
        builder.append(", resultType=");
        builder.append(resultType);
        builder.append(", desc=");
        builder.append(desc);
        builder.append(", url=");
        builder.append(url);
        builder.append(", title=");
        builder.append(title);
        builder.append(", subtitle=");
        builder.append(subtitle);
        builder.append(", img=");
        builder.append(img);
        builder.append(", jumpUrl=");
        builder.append(jumpUrl);
        builder.append(", ttsText=");
        builder.append(ttsText);
        builder.append("]");
        return builder.toString();
    }

}
