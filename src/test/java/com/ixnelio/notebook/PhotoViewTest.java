/*
 * Tests PhotoView's fitting, double-tap zoom, reset and tap callbacks. A 200 by 100 bitmap in a
 * 400 by 400 view fits at scale 2, and a double tap doubles that to 4. A single tap reports a
 * point in bitmap coordinates plus a fraction of the bitmap width to the photo listener, and the
 * raw view x to the view listener.
 */
package com.ixnelio.notebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixnelio.notebook.widget.PhotoView;
import com.ixnelio.notebook.widget.PhotoViewAttacher;

import org.junit.Test;

import java.time.Duration;

public class PhotoViewTest extends AppTestBase {
	/**
	 * Indexes 0 and 1 hold the photo tap's x and width fraction, index 2 holds the view tap's x,
	 * and index 3 is never written.
	 */
	private final float[] tapped = new float[4];

	/**
	 * Reads the horizontal scale from the image matrix, which here is equal in both directions.
	 */
	private static float scale(PhotoView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * The up event comes 20 ms after the down, short enough to count as a tap.
	 */
	private static void tap(View view, long at, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void fitsZoomsOnDoubleTapResetsAndReportsTaps() {
		PhotoView view = new PhotoView(app);
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		view.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View v, float x, float y, float xp, float yp) {
				tapped[0] = x;
				tapped[1] = xp;
			}

			@Override
			public void onGlobalLayout() {
			}
		});
		view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View v, float x, float y) {
				tapped[2] = x;
			}
		});
		view.layout(0, 0, 400, 400);
		assertEquals(2f, scale(view), 0.001f);

		long now = SystemClock.uptimeMillis();
		tap(view, now, 200, 200);
		// A second tap 100 ms after the first makes a double tap, zooming from 2 to 4.
		tap(view, now + 100, 200, 200);
		assertEquals(4f, scale(view), 0.001f);
		view.setDefault();
		assertEquals(2f, scale(view), 0.001f);

		// Starting this tap a second after the others stops it from joining them in a double tap.
		// Idling one second then lets the single tap be confirmed and delivered. View x 100
		// divided by scale 2 gives bitmap x 50, and 50 out of 200 gives 0.25.
		tap(view, now + 1000, 100, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(50f, tapped[0], 0.001f);
		assertEquals(0.25f, tapped[1], 0.001f);
		assertEquals(100f, tapped[2], 0.001f);
	}
}
