/*
 * Supplies the Facebook application id used to build FacebookClient's session.
 */
package com.jalrarex.facebook;

public final class Common {
	
	public final static String getAppId(){
		return "YOUR_FACEBOOK_APP_ID";
	}
}
