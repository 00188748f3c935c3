package com.dorsatec.game.mzsss;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
