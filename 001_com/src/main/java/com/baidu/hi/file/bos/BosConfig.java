package com.baidu.hi.file.bos;

import com.baidu.hi.common.Constant;

public class BosConfig {

	static private String endpoint = Constant.BOS_ENDPOINT;
	static private String host = Constant.BOS_ENDPOINT.replace("http://", "").replace("https://", "");
	
	public static String getEndpoint() { 
		synchronized (BosConfig.class) {
			return endpoint;
		}
	}
	
	public static String getHost() { 
		synchronized (BosConfig.class) {
			return host;
		}
	}
	
	/**
	 * Only endpoint changes here; host keeps its old value until setHost is called, so the two
	 * must be updated together to stay consistent.
	 */
	public static void setEndpoint(String ep) {
		synchronized (BosConfig.class) {
			endpoint = ep; 
		}
	}
	
	public static void setHost(String h) {
		synchronized (BosConfig.class) {
			host = h; 
		}
	}
}
