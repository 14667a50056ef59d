/*
 * Request for the query_usrconf command that sends no parameters and no body; commandName prefixes
 * it with the shared command.
 */
package com.baidu.hi.voice.multimedia;

public class MultimediaQueryUsrConfRequest extends MultimediaRequest {

	public MultimediaQueryUsrConfRequest() {
		super("query_usrconf");
		initParams();
	}
	
	@Override
	protected String buildBody() {
		return null;
	}
	
	private void initParams() {
		
	}

    public static String commandName(){
        return getCommand() + ":" + "query_usrconf";
    }
}
