/*
 * Builds a transfer request: boxid, cid and tid go out as parameters, while the check code travels
 * only in the XML body.
 */
package com.baidu.hi.voice.multimedia;

public class TransferRequest extends MultimediaRequest {

    private final long boxId;
    private final long cid;
    private final long tid;
    private final String checkCode;


    public TransferRequest(long boxId, long cid, long tid, String checkCode) {
        super("transfer");

        this.boxId = boxId;
        this.cid = cid;
        this.tid = tid;
        this.checkCode = checkCode;
        // Parameters are added in the constructor only after every field is assigned.
        fillParams();
    }

    public static String getTransferCommand() {
        return MultimediaRequest.getCommand() + ":" + "transfer";
    }

    private void fillParams() {
        addParam("boxid",String.valueOf(boxId));
        addParam("cid", String.valueOf(cid));
        addParam("tid",String.valueOf(tid));
    }

    @Override
    protected String buildBody() {
        // Yields <transfer_info><info code="..." /></transfer_info> with checkCode inserted as
        // given.
        return new StringBuilder().append("<transfer_info>")
                .append("<info code=\"").append(checkCode).append("\" />")
                .append("</transfer_info>").toString();
    }
}
