/*
 * Draws each stroke into mBitmap through mCanvas when the finger lifts, while onDraw shows the
 * stroke in progress on top. Each finished stroke keeps its own copy of the paint in mStrokes.
 * Undo repaints all but the last stroke onto a fresh copy of mOriginal, and redo paints the popped
 * stroke back; a new stroke empties the redo stack.
 */
package com.ixnelio.notebook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows a page's picture and paints finger strokes onto it with the current paint. Strokes can be
 * taken back and put back again.
 */
public class TuyaView extends View {
	private final int mWidth;
	private final int mHeight;
	/** The picture as it was given, which undo draws the remaining strokes on again. */
	private final Bitmap mOriginal;
	/**
	 * Starts as the bitmap passed in, which mCanvas draws into, so that bitmap must be mutable;
	 * after an undo it is a new copy.
	 */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mPaint;
	private Path mPath;
	/**
	 * The previous touch point, which is the control point of the next curve piece.
	 */
	private float mX;
	private float mY;
	private ArrayList<Stroke> mStrokes = new ArrayList<Stroke>();
	private ArrayList<Stroke> mUndoneStrokes = new ArrayList<Stroke>();

	private static class Stroke {
		final Path path;
		final Paint paint;

		Stroke(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;
		}
	}

	public TuyaView(Context context, int width, int height, Bitmap bitmap) {
		super(context);
		mWidth = width;
		mHeight = height;
		mBitmap = bitmap;
		mOriginal = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		mCanvas = new Canvas(mBitmap);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(8);
		mPaint.setColor(Color.BLACK);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always the size given to the constructor, whatever the parent asks for.
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
		if (mPath != null) {
			canvas.drawPath(mPath, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath = new Path();
			mPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// From a last point of 10, 10 to a new point of 20, 30, this curves toward 15, 20 with
			// 10, 10 as the control point, which smooths the line.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			// The paint is copied so that later colour or alpha changes do not alter strokes
			// already kept.
			Stroke stroke = new Stroke(mPath, new Paint(mPaint));
			mCanvas.drawPath(stroke.path, stroke.paint);
			mStrokes.add(stroke);
			// Redo only works straight after undo; a new stroke discards whatever was undone.
			mUndoneStrokes.clear();
			mPath = null;
			break;
		}
		mX = x;
		mY = y;
		invalidate();
		return true;
	}

	public void setPaintColor(int color) {
		mPaint.setColor(color);
	}

	public void setPaintAlpha(int alpha) {
		// Paint.setColor also replaces the alpha, so set the colour before the alpha.
		mPaint.setAlpha(alpha);
	}

	/**
	 * Takes the last stroke back.
	 */
	public void undo() {
		if (mStrokes.isEmpty()) {
			return;
		}
		mUndoneStrokes.add(mStrokes.remove(mStrokes.size() - 1));
		// Drawn pixels cannot be taken off, so the picture is rebuilt from the original plus every
		// kept stroke.
		mBitmap = mOriginal.copy(Bitmap.Config.ARGB_8888, true);
		mCanvas = new Canvas(mBitmap);
		for (Stroke stroke : mStrokes) {
			mCanvas.drawPath(stroke.path, stroke.paint);
		}
		invalidate();
	}

	/**
	 * Puts the last stroke taken back again.
	 */
	public void redo() {
		if (mUndoneStrokes.isEmpty()) {
			return;
		}
		Stroke stroke = mUndoneStrokes.remove(mUndoneStrokes.size() - 1);
		mCanvas.drawPath(stroke.path, stroke.paint);
		mStrokes.add(stroke);
		invalidate();
	}

	/**
	 * Writes the drawn picture to path as a JPEG.
	 */
	public void saveToSDCard(String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
