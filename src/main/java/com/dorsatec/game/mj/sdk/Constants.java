/*
 * Static settings shared by the SDK code; cache is built from game, giving "/yfsd_mzsss/".
 */
package com.dorsatec.game.mj.sdk;

public final class Constants {
	// 你的appKey
	public static final String appID = "YOUR_WX_APP_ID";
	public static final String game = "mzsss";
	public static final String cache = "/yfsd_" + game + "/";
}
