// Stands in for the maker's AppConfigData: Gson bean of the getAppConfig reply.
package com.wellebex.medclientengine.object;

public class AppConfigData {

	public String desKey;
}
