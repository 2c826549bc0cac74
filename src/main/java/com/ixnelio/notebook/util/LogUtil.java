/*
 * Logs debug messages only in debug builds; release builds drop them.
 */
package com.ixnelio.notebook.util;

import android.util.Log;

import com.ixnelio.notebook.BuildConfig;

public class LogUtil {
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
