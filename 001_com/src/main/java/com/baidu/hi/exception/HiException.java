/*
 * Unchecked exception that carries an error name, code and description alongside the usual message
 * and cause. Most constructors route the name through setErrName, which splits "code:desc" strings
 * or falls back to "NA" and "999999". Constructors given a HiException cause can copy its three
 * error fields instead. Extra detail text can be appended with addMessage, and toString prints
 * code, description, message and cause on separate lines.
 */
package com.baidu.hi.exception;

/**
 * @description：自定义异常基类。
 */
public class HiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private static final String CRLT_DELIM = "\n";
    protected int level;
    protected String errName;
    protected String errCode;
    protected String errDesc;
    protected StringBuilder detailMessage;

    /**
     * No name is given, so the fields take the defaults NA, 999999 and an empty description.
     */
    public HiException() {
        setErrName(null);
    }

    /**
     * The message doubles as the error name, so a message like "1001:timeout" also sets code 1001
     * and description timeout.
     */
    public HiException(String message) {
        super(message);
        setErrName(message);
    }

    public HiException(String errName, String message) {
        super(message);
        setErrName(errName);
    }

    /**
     * A null or empty errName means the three error fields are inherited from a HiException cause,
     * or set to the defaults otherwise. A non-empty errName wins over the cause.
     */
    public HiException(String errName, String message, Throwable t) {
        super(message, t);
        if (errName == null || errName.length() == 0) {
            if (t instanceof HiException) {
                this.errName = ((HiException) t).getErrName();
                this.errCode = ((HiException) t).getErrCode();
                this.errDesc = ((HiException) t).getErrDesc();
            } else {
                setErrName(null);
            }
        } else {
            setErrName(errName);
        }
    }

    /**
     * Does not call setErrName, so errName, errCode and errDesc stay null with this constructor.
     */
    public HiException(Throwable t) {
        super(t);
    }

    /**
     * The message is not parsed as an error name here; only the cause decides the error fields.
     */
    public HiException(String message, Throwable t) {
        super(message, t);
        if (t instanceof HiException) {
            this.errName = ((HiException) t).getErrName();
            this.errCode = ((HiException) t).getErrCode();
            this.errDesc = ((HiException) t).getErrDesc();
        } else {
            setErrName(null);
        }
    }

    /**
     * add error detail tips.
     *
     * @param tips error tips
     */
    public void addMessage(String tips) {
        // Built lazily on first use. Tips are appended back to back with no separator.
        if (detailMessage == null) {
            detailMessage = new StringBuilder();
        }
        detailMessage.append(tips);
    }

    /**
     * add error detail tips.
     *
     * @param entry entry of error
     * @param value value of error
     */
    public void addMessage(String entry, String value) {
        if (detailMessage == null) {
            detailMessage = new StringBuilder();
        }
        // Each call adds "entry : value" with no line break between successive entries.
        detailMessage.append(entry + " : " + value);
    }

    /**
     * get error code
     *
     * @return code
     */
    public String getErrCode() {
        return errCode;
    }

    /**
     * get error describe
     *
     * @return describe
     */
    public String getErrDesc() {
        return errDesc;
    }

    /**
     * get error name
     *
     * @return name
     */
    public String getErrName() {
        return errName;
    }

    /**
     * set error code
     *
     * @param errCode code
     */
    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    /**
     * set error describe
     *
     * @param errDesc describe
     */
    public void setErrDesc(String errDesc) {
        this.errDesc = errDesc;
    }

    /**
     * set error name
     *
     * @param errName name
     */
    public void setErrName(String errName) {
        // Worked cases: null or "" gives NA, 999999, "". "1001:timeout" gives NA, 1001, timeout.
        // "timeout" gives timeout, timeout, "". A colon at index 0, as in ":x", fails pos > 0, so
        // the whole string becomes both name and code.
        if (errName == null || errName.length() == 0) {
            this.errName = "NA";
            this.errCode = "999999";
            this.errDesc = "";
        } else {
            int pos = errName.indexOf(":");
            if (pos > 0) {
                this.errName = "NA";
                this.errCode = errName.substring(0, pos);
                this.errDesc = errName.substring(pos + 1);
            } else {
                this.errName = errName;
                this.errCode = errName;
                this.errDesc = "";
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("错误代码:").append(this.errCode).append(CRLT_DELIM);
        buff.append("错误描述:").append(this.errDesc).append(CRLT_DELIM);
        // Uses the stored message, not the error name or the detail text collected by addMessage.
        buff.append("错误信息:").append(super.getMessage()).append(CRLT_DELIM);
        Throwable cause = this.getCause();
        if (cause != null) {
            buff.append("错误原因:").append(CRLT_DELIM);
            // The cause's own toString is appended after a header line, with no trailing newline.
            buff.append(cause.toString());
        }
        return buff.toString();
    }
}
