/*
 * Static values shared across the app's screens; the display size bounds image decoding in
 * QuicklyGoodsBimp.
 */
package com.ixnelio.notebook.util;

public class Constants {
	public static int displayWidth;
	public static int displayHeight;
	/** The cover chosen in the picker, 0 for none. */
	public static int curCover = 0;
	/** The photo of the last scanned page. */
	public static String currentPagePath;
}
