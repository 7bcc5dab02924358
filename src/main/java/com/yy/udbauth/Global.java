package com.yy.udbauth;

import android.content.Context;

/**
 * Process-wide SDK state set by AuthSDK.init: the application context and the app's id and key.
 * The context is null before init.
 */
public class Global {

	/**
	 * Each field is volatile on its own. A reader racing with init can see some fields set and
	 * others still null.
	 */
	private static volatile Context sContext = null;
	private static volatile String sAppId = null;
	private static volatile String sAppKey = null;

	public static void setContext(Context c) {
		sContext = c;
	}

	public static Context getContext() {
		return sContext;
	}

	public static void setAppId(String appid) {
		sAppId = appid;
	}

	public static String getAppId() {
		return sAppId;
	}

	public static void setAppKey(String appkey) {
		sAppKey = appkey;
	}

	public static String getVersion() {
		return Version.NAME;
	}
}
