/*
 * Decodes a page photo in two passes: the first reads only its size, the second decodes it at a
 * reduced sample size.
 */
package com.ixnelio.notebook.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class QuicklyGoodsBimp {

	/**
	 * Decodes the image at path, halved until it fits the screen size in Constants.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int scale = 1;
		// Doubles until both sides fit: 2000x3000 on a 720x1280 screen goes to 2, then 4, which
		// decodes to 500x750.
		while (options.outWidth / scale > Constants.displayWidth
				|| options.outHeight / scale > Constants.displayHeight) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		in = new FileInputStream(path);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		// A file that is not an image ends here as an IOException instead of a null result.
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}
}
