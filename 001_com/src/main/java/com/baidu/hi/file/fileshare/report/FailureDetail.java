/*
 * Holds the details of one failed transfer, fixed at construction, which FShareFileReport copies
 * field by field into its alarm body.
 */
package com.baidu.hi.file.fileshare.report;

public class FailureDetail {

    /**
     * Only the stage and the retry count are numbers; every other value is kept as the string the
     * caller passed, null included.
     */
    public final int failStage;
    public final String httpCode;
    public final String ecode;
    public final String emsg;
    public final String httpHead;
    public final String httpCookies;
    public final String proxy;
    public final String host;
    public final int retryTimes;
    public final String httpIp;

    public FailureDetail(int failStage, String httpCode, String ecode, String emsg, String httpHead, String httpCookies, String proxy, String host, int retryTimes, String httpIp){
        this.failStage = failStage;
        this.httpCode = httpCode;
        this.ecode = ecode;
        this.emsg = emsg;
        this.httpHead = httpHead;
        this.httpCookies = httpCookies;
        this.proxy = proxy;
        this.host = host;
        this.retryTimes = retryTimes;
        this.httpIp = httpIp;
    }

}
