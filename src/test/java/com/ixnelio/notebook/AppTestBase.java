/*
 * Gives every test that extends it a Robolectric run with a clean start: resetStatics clears the
 * static flags and shared constants before each test. The helpers build and save books through
 * CommonUtils, write page photos where the scanner writes them, and click views while running the
 * main looper so posted work finishes. They also drive CaptureActivity end to end with a synthetic
 * camera frame.
 */
package com.ixnelio.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixnelio.notebook.scan.CaptureActivity;
import com.ixnelio.notebook.util.Book;
import com.ixnelio.notebook.util.CommonUtils;
import com.ixnelio.notebook.util.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * What the tests share: saved books, page photos, started activities, dialogs and scanned codes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void resetStatics() {
		app = RuntimeEnvironment.getApplication();
		// Statics outlive a test, so a selection mode or cover left by one test would otherwise
		// leak into the next.
		FragmentNotebook.isSelecting = false;
		FragmentNotebookList.isSelecting = false;
		Constants.curCover = 0;
		Constants.currentPagePath = null;
	}

	protected static Book book(String name, String type, long createTime, String... pages) {
		Book book = new Book();
		book.setName(name);
		book.setType(type);
		book.setCreateTime(createTime);
		book.setCoverPager(R.drawable.cover_default);
		// Copied into a real ArrayList, since Arrays.asList gives a fixed-size list of another
		// type and the field is an ArrayList.
		book.setInnerPager(new ArrayList<String>(Arrays.asList(pages)));
		// pagerNum follows the number of pages given; for example, two paths give 2.
		book.setPagerNum(pages.length);
		return book;
	}

	protected void save(Book... books) {
		CommonUtils.saveBookList(new ArrayList<Book>(Arrays.asList(books)), app);
	}

	protected ArrayList<Book> saved() {
		return CommonUtils.readBookList(app);
	}

	/** A page photo of one colour, as a JPEG file like the scanned ones. */
	protected static String pagePhoto(String name, int color) throws Exception {
		// The same folder that CaptureActivity writes scanned pages to.
		File dir = new File(Environment.getExternalStorageDirectory(), "linahua_notebook");
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file.getPath();
	}

	protected Intent nextStarted() {
		// Each call takes the next recorded start off the queue, so calls see the starts in order.
		return shadowOf(app).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void idle() {
		// Runs whatever is queued on the main looper, such as handler messages posted by a click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}

	/** Answers the latest confirmation dialog with 是. */
	protected static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		idle();
	}

	protected static boolean shows(ImageView view, int drawable) {
		// Drawables from one resource share a constant state, so this tells which resource an
		// ImageView shows.
		return view.getDrawable() != null && view.getDrawable().getConstantState() == view
				.getResources().getDrawable(drawable).getConstantState();
	}

	/** The view of MainActivity2's pager page. */
	protected static View page(FragmentActivity activity, int position) {
		// The tag under which FragmentPagerAdapter adds a page's fragment.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + position).getView();
	}

	/**
	 * Runs the scanner started by intent: the system creates its preview surface and the camera
	 * delivers a 640x480 NV21 frame holding the QR code of text. Returns the scanner's result.
	 */
	protected static Intent scan(Intent intent, String text) throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup()
				.get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Robolectric makes no real surface, so the callbacks are invoked by hand to open the
			// camera.
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		// 640 * 480 luma bytes plus half as many chroma bytes, 460800 in all; chroma 128 means no
		// colour.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The 400x400 code is centred: (640 - 400) / 2 gives x 120 and (480 - 400) / 2
				// gives y 40.
				boolean black = x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40);
				// Dark modules get luma 16 and light ones 235, far enough apart for the binarizer
				// to separate.
				frame[y * 640 + x] = (byte) (black ? 16 : 235);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// One frame must be enough: by now the scanner has finished, freed the camera and answered
		// RESULT_OK.
		assertTrue(capture.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		return shadowOf(capture).getResultIntent();
	}
}
