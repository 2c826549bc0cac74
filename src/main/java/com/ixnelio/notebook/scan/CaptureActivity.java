/*
 * Opens the camera once the preview surface exists, tries to read a QR code in every preview
 * frame, and stops at the first frame that reads. That frame is converted from NV21 to RGB and
 * written as a JPEG before the result is returned. The camera is held from surfaceCreated until
 * the first of a successful read, onPause or surfaceDestroyed, and releaseCamera may run more than
 * once.
 */
package com.ixnelio.notebook.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixnelio.notebook.R;
import com.ixnelio.notebook.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads a QR code from the camera's preview. Unless started with "isCover" true, the frame that
 * read is kept as the page's photo in Constants.currentPagePath. The code's text is returned as
 * the "RESULT" extra.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Null whenever no camera is held; releaseCamera checks it, so each of the release paths can
	 * call it.
	 */
	private Camera mCamera;
	private QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// Frees a camera that opened but could not take the surface, then closes with
			// RESULT_CANCELED.
			releaseCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Set only after the surface is attached, so frames arrive only from a fully set-up
		// camera.
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The Y plane of an NV21 frame is its grey picture.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code was found in this frame; the next frame tries again.
			return;
		}
		// Released first, so no further frame calls back while the result is built.
		releaseCamera();
		if (!getIntent().getBooleanExtra("isCover", false)) {
			savePage(data, size);
		}
		setResult(RESULT_OK, new Intent().putExtra("RESULT", result.getText()));
		finish();
	}

	/**
	 * Writes the NV21 frame as a JPEG in the app's folder and puts its path in
	 * Constants.currentPagePath.
	 */
	private void savePage(byte[] data, Camera.Size size) {
		int[] pixels = new int[size.width * size.height];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				int lum = data[y * size.width + x] & 0xff;
				// After the Y plane, each 2x2 block shares one V and one U byte.
				int uv = size.width * size.height + (y / 2) * size.width + (x & ~1);
				int v = (data[uv] & 0xff) - 128;
				int u = (data[uv + 1] & 0xff) - 128;
				pixels[y * size.width + x] = Color.rgb(clamp(lum + 1.402f * v),
						clamp(lum - 0.344f * u - 0.714f * v), clamp(lum + 1.772f * u));
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
		File file = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/linahua_notebook", System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Set only when the write succeeds; on failure it keeps its earlier value.
			Constants.currentPagePath = file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static int clamp(float value) {
		// Truncates toward zero, then bounds the result: 270.5 gives 255 and -3.2 gives 0.
		return Math.max(0, Math.min(255, (int) value));
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The callback is removed before stopping, so no frame reaches this activity after
			// release.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
