/*
 * Builds the reject command from the conference type, ids, reason and sid, sent as parameters with
 * no body. notifyName is commandName followed by "_notify".
 */
package com.baidu.hi.voice.multimedia;

public class MultimediaRejectRequest extends MultimediaRequest {

	public final int type;
	public final long cid;
	private final long id;
	private final int reason;
	private final String sid;
	
	public MultimediaRejectRequest(int confType, long id, long cid, int reason, String sid) {
		super("reject");
		this.type = confType;
		this.id = id;
		this.cid = cid;
		this.reason = reason;
		this.sid = sid;
		// Must come after the field assignments, since initParams reads them to add the type, id,
		// cid, reason and sid parameters.
		initParams();
	}
	
	@Override
	protected String buildBody() {
		return null;
	}
	
	private void initParams() {
		addParam("type", String.valueOf(type));
		addParam("id", String.valueOf(id));
		addParam("cid", String.valueOf(cid));
		addParam("reason", String.valueOf(reason));
		addParam("sid", sid);
	}
	
	public static String commandName(){
		return getCommand() + ":" + "reject";
	}

    public static String notifyName(){
        return commandName() + "_notify";
    }
}
