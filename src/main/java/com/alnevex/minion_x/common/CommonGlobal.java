/*
 * Android Application subclass holding process-wide static settings: a fixed real-server constant
 * plus mutable build version, server-setup and logging flags that any class can read or change.
 */
package com.alnevex.minion_x.common;

import android.app.Application;
import android.content.Context;

public class CommonGlobal extends Application {

	private static final String TAG = CommonGlobal.class.getClass().getName();
	
	private static Context ctx;

	public static final boolean SETUP_REAL_SERVER = false;

	public static int build_version = 0;
	
	public static boolean setup_real_flag =  false;
	public static boolean log_mode =  false;
	public static boolean LOG_E_MODE =  true;
}
