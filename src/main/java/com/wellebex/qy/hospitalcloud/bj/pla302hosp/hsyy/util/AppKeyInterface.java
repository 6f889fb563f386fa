/*
 * String keys for app preferences and settings.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

/**
 * App Key Interface
 *
 */

public interface AppKeyInterface {
	
	public static final String LOGINFINGER = "loginfinger";
	
	public static final String FINGERPASSWD = "fingerpasswd";
	
	public static final String ISFINGERDEC = "isfingerdec";
	
	public static final String APPCONFIG = "bjxh";
	
	/**
	 * getAppConfig saves the server's desKey under this key and reads its return value from it.
	 */
	public static final String KEYVALUE = "keyvalue";
	
	public static final String ISSETPWDQUES = "issetpwdques";

	public static final String NAVIGATEDATA = "navigatedata";

	public static final String ISLOADFINGER = "isloadfinger";

}
