/*
 * Passes tap listeners and the reset call on to its PhotoViewAttacher, which is created in the
 * constructor, and has the attacher refit whenever the drawable changes.
 */
package com.ixnelio.notebook.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView whose picture zooms with a pinch or a double tap; see PhotoViewAttacher.
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		super(context);
		mAttacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor may set a drawable before the attacher exists.
		if (mAttacher != null) {
			// Refits, so a new picture of another size fills the view the same way.
			mAttacher.update();
		}
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	/**
	 * Returns the picture to its unzoomed fit.
	 */
	public void setDefault() {
		mAttacher.setDefault();
	}
}
