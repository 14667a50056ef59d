/*
 * Integer codes for the kinds of statistics events.
 */
package com.baidu.browser.sailor.platform.stats;

public class EventType {
	
	/**
	 * Each TYPE_ name is the decimal form of its hex value, for example 0x2001 is 8193. Unlike the
	 * named constants below, these fields are not final.
	 */
	public static int TYPE_4097 = 0x1001;
	public static int TYPE_8193 = 0x2001;
	public static int TYPE_8194 = 0x2002;
	public static int TYPE_8195 = 0x2003;
	public static int TYPE_8196 = 0x2004;
	public static int TYPE_8197 = 0x2005;
	public static int TYPE_8198 = 0x2006;
	public static int TYPE_8199 = 0x2007;
	public static int TYPE_8200 = 0x2008;
	public static int TYPE_12289 = 0x3001;
	public static int TYPE_12290 = 0x3002;
	public static int TYPE_12291 = 0x3003;
	public static int TYPE_12292 = 0x3004;

	// The kinds of records under the names the events use: page timing, then the landing
	// page's records, then the feed page's.
	public static final int TIMING = 0x1001;
	/**
	 * The named constants share values with TYPE_ fields, for example VIEW_TIME_LANDING equals
	 * TYPE_8193. The values 0x2006 to 0x2008 and 0x3004 have no named counterpart.
	 */
	public static final int VIEW_TIME_LANDING = 0x2001;
	public static final int SCROLL_LANDING = 0x2002;
	public static final int JUMP = 0x2003;
	public static final int SCHEME_INVOKE = 0x2004;
	public static final int VIDEO_INFO_LANDING = 0x2005;
	public static final int VIEW_TIME_FEED = 0x3001;
	public static final int SCROLL_FEED = 0x3002;
	public static final int VIDEO_INFO_FEED = 0x3003;
}
