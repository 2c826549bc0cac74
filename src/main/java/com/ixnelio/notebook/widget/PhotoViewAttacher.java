/*
 * Keeps a fit matrix, which update makes from the drawable's and the view's sizes, and a zoom
 * matrix, which the gesture callbacks change; apply multiplies them into the matrix the ImageView
 * draws with. Every touch flows through onTouch into the scale and gesture detectors, which call
 * zoom, setDefault, a translation or onTap. A zoom of 1 means the picture is only fitted, and that
 * value decides whether drags move the picture and whether the parent may intercept.
 */
package com.ixnelio.notebook.widget;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * The zoom and tap handling of a PhotoView: the picture is fitted in the view, a pinch or a double
 * tap zooms it, a drag moves the zoomed picture and a tap calls the listeners.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	private static final float MAX_SCALE = 3f;

	public interface OnPhotoTapListener {
		/**
		 * x and y are the tap's place on the picture in its own pixels, xp and yp the same as
		 * fractions of its width and height.
		 */
		void onPhotoTap(View view, float x, float y, float xp, float yp);

		/** The view has been laid out and the picture fitted again. */
		void onGlobalLayout();
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	/** Fits the picture in the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The zoom and drag on top of the fit. */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * The fit followed by the zoom, rebuilt by apply; onTap inverts it to map a tap back onto the
	 * picture.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						onTap(e.getX(), e.getY());
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Double-tapping a zoomed picture returns it to the fit; double-tapping a
						// fitted one doubles it around the tap.
						if (getScale() > 1f) {
							setDefault();
						} else {
							zoom(2f, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						if (getScale() > 1f) {
							// Drags move the picture only while it is zoomed; a fitted picture
							// ignores them.
							mSuppMatrix.postTranslate(-dx, -dy);
							apply();
						}
						return true;
					}
				});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Reads only the zoom on top of the fit, so 1 means fitted whatever the picture's own
		// size.
		return values[Matrix.MSCALE_X];
	}

	public void setDefault() {
		mSuppMatrix.reset();
		apply();
	}

	/**
	 * Fits the current picture in the view again.
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			// Before the first layout the view's size is 0; onLayoutChange calls this again once
			// the view has a size.
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight()),
					Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Keeps the total zoom between 1 and 3: at 2.5 a factor of 1.5 is cut to 1.2, and at 1.2 a
		// factor of 0.5 becomes about 0.83.
		factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		if (getScale() <= 1f) {
			// Reset instead of left at 1, so a picture zoomed back out also loses any drag offset.
			mSuppMatrix.reset();
		}
		apply();
	}

	private void apply() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private void onTap(float x, float y) {
		Drawable d = mImageView.getDrawable();
		if (mPhotoTapListener != null && d != null) {
			Matrix inverse = new Matrix();
			mDrawMatrix.invert(inverse);
			float[] point = { x, y };
			inverse.mapPoints(point);
			int w = d.getIntrinsicWidth();
			int h = d.getIntrinsicHeight();
			// With a 100x200 picture fitted in a 400x400 view, a tap at 300, 200 maps to 100, 100,
			// giving fractions 1.0 and 0.5; taps beside the picture skip onPhotoTap.
			if (point[0] >= 0 && point[0] <= w && point[1] >= 0 && point[1] <= h) {
				mPhotoTapListener.onPhotoTap(mImageView, point[0], point[1], point[0] / w, point[1] / h);
			}
		}
		// The view tap fires for every tap, whether it lands on the picture or not.
		if (mViewTapListener != null) {
			mViewTapListener.onViewTap(mImageView, x, y);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A zoomed picture keeps the drag, so the pager does not turn the page under it.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			// Decided once per gesture, by the zoom at the moment the finger goes down.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Every touch is consumed, so the ImageView's own click handling never sees it.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		update();
		if (mPhotoTapListener != null) {
			mPhotoTapListener.onGlobalLayout();
		}
	}
}
