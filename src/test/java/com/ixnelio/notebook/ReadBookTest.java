/*
 * Tests ReadBookActivity and the drawing screen it starts. A book is found by its create_time
 * extra, opens on to_num when given, and shows a counter such as 1/3. Deleting pages rewrites the
 * stored page list and count. Drawing goes to TuyaActivity with the page path; a saved drawing is
 * written to the page file and shown again, while leaving with back keeps the file's bytes
 * unchanged.
 */
package com.ixnelio.notebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnelio.notebook.util.Book;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class ReadBookTest extends AppTestBase {
	private ActivityController<ReadBookActivity> controller;
	private ReadBookActivity read;
	private ViewPager pager;

	/**
	 * Sets up the reader and keeps the controller, activity and pager, the first child of
	 * main_view, for the helpers and later steps.
	 */
	private View open(Intent intent) {
		controller = Robolectric.buildActivity(ReadBookActivity.class, intent).setup();
		read = controller.get();
		pager = (ViewPager) ((ViewGroup) read.findViewById(R.id.main_view)).getChildAt(0);
		return read.getWindow().getDecorView();
	}

	/**
	 * Overloads the base book factory to build a reader intent for the book saved with this create
	 * time.
	 */
	private Intent book(long createTime) {
		return new Intent(app, ReadBookActivity.class).putExtra("create_time", createTime);
	}

	private String counter() {
		return ((TextView) read.findViewById(R.id.page_num)).getText().toString();
	}

	/**
	 * Sends a horizontal drag from x 20 to 180 at the given height, so x 100 always lies on the
	 * line it draws.
	 */
	private static void stroke(View view, float y) {
		long now = SystemClock.uptimeMillis();
		float[] xs = { 20, 100, 180, 180 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i, actions[i], xs[i], y, 0));
		}
	}

	/**
	 * Draws the view into a new bitmap of its own size and reads one pixel, so it needs a laid-out
	 * view.
	 */
	private static int pixel(View view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void opensOnItsPageAndCountsPages() throws Exception {
		save(book("数学", "理科", 100, pagePhoto("a", Color.RED), pagePhoto("b", Color.GREEN),
				pagePhoto("c", Color.BLUE)));
		View screen = open(book(100));
		assertEquals("1/3", counter());
		pager.setCurrentItem(1);
		idle();
		assertEquals("2/3", counter());
		click(screen, R.id.back);
		assertTrue(read.isFinishing());

		// to_num is zero-based, so 2 opens the third page and the counter shows 3/3.
		screen = open(book(100).putExtra("to_num", 2));
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/3", counter());
		// The private mPhotoViewList is read by reflection to check that it holds one view per
		// pager child.
		assertEquals(pager.getChildCount(), ((List<?>) ReflectionHelpers.getField(read, "mPhotoViewList")).size());

		pager.setCurrentItem(0);
		click(screen, R.id.draw);
		// Pausing and resuming around the cancelled drawing result must leave the pager on page 0.
		controller.pause();
		shadowOf(read).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		controller.resume();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void aPageThatCannotBeReadKeepsItsPlace() throws Exception {
		String a = pagePhoto("a", Color.RED);
		// The middle path gets a .lost suffix and names no file, yet it still counts as a page.
		save(book("数学", "理科", 100, a, a + ".lost", pagePhoto("c", Color.BLUE)));
		View screen = open(book(100));
		assertEquals("1/3", counter());
		pager.setCurrentItem(1);
		click(screen, R.id.draw);
		TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class, nextStarted()).setup().get();
		// Opening the drawing screen on that unreadable page finishes it at once with
		// RESULT_CANCELED.
		assertTrue(tuya.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tuya).getResultCode());
	}

	@Test
	public void aMissingBookIsRefused() {
		// Only create is run, since no saved book has create time 0 and the activity refuses it
		// with a toast and finishes.
		read = Robolectric.buildActivity(ReadBookActivity.class, book(0)).create().get();
		assertEquals("书本不存在", toast());
		assertTrue(read.isFinishing());
	}

	@Test
	public void deletingPagesKeepsTheCountForDrawing() throws Exception {
		String a = pagePhoto("a", Color.RED);
		String c = pagePhoto("c", Color.BLUE);
		save(book("数学", "理科", 100, a, pagePhoto("b", Color.GREEN), c));
		View screen = open(book(100));
		pager.setCurrentItem(1);
		idle();
		// Deleting page 2 of 3 leaves a and c, and the stored page count falls to 2 with them.
		click(screen, R.id.del);
		confirm();
		assertEquals(2, pager.getAdapter().getCount());
		Book book = saved().get(0);
		assertEquals(Arrays.asList(a, c), book.getInnerPager());
		assertEquals(2, book.getPagerNum());

		click(screen, R.id.del);
		confirm();
		click(screen, R.id.del);
		confirm();
		assertEquals(0, saved().get(0).getPagerNum());
		// Once no pages remain, delete opens no new dialog and draw starts nothing.
		Dialog last = ShadowAlertDialog.getLatestDialog();
		click(screen, R.id.del);
		assertSame(last, ShadowAlertDialog.getLatestDialog());
		click(screen, R.id.draw);
		assertNull(nextStarted());
	}

	@Test
	public void drawingUndoRedoColourAndSave() throws Exception {
		String page = pagePhoto("a", Color.WHITE);
		save(book("数学", "理科", 100, page));
		View screen = open(book(100));
		click(screen, R.id.draw);
		Intent draw = nextStarted();
		assertEquals(page, draw.getStringExtra("path"));
		TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class, draw).setup().get();
		View canvas = ((ViewGroup) tuya.findViewById(R.id.tuya_view)).getChildAt(0);
		View tools = tuya.getWindow().getDecorView();

		stroke(canvas, 150);
		assertEquals(Color.BLACK, pixel(canvas, 100, 150));
		click(tools, R.id.undo);
		// Undo must bring back the white page. ORing with 0x030303 accepts channels up to 3 below
		// 255, so small rounding in the stored image still passes.
		assertEquals(Color.WHITE, pixel(canvas, 100, 150) | 0x030303);
		click(tools, R.id.redo);
		assertEquals(Color.BLACK, pixel(canvas, 100, 150));

		click(tools, R.id.select_color);
		Intent choose = nextStarted();
		SelectPaintColorActivity colors = Robolectric.buildActivity(SelectPaintColorActivity.class, choose)
				.setup().get();
		((SeekBar) colors.findViewById(R.id.pb_red)).setProgress(255);
		((SeekBar) colors.findViewById(R.id.pb_green)).setProgress(10);
		((SeekBar) colors.findViewById(R.id.pb_alpha)).setProgress(51);
		click(colors.getWindow().getDecorView(), R.id.confirm);
		Intent chosen = shadowOf(colors).getResultIntent();
		assertEquals("#ff0a00", chosen.getStringExtra("color"));
		assertEquals(0.8f, chosen.getFloatExtra("alpha", 0), 0.001f);
		shadowOf(tuya).receiveResult(choose, Activity.RESULT_OK, chosen);
		stroke(canvas, 50);
		// At 0.8 over white, green is 10 × 0.8 + 255 × 0.2 = 59 and blue is 0 × 0.8 + 255 × 0.2 =
		// 51, while red stays 255.
		assertEquals(Color.rgb(255, 59, 51), pixel(canvas, 100, 50));

		click(tools, R.id.save);
		assertEquals(Activity.RESULT_OK, shadowOf(tuya).getResultCode());
		shadowOf(read).receiveResult(draw, Activity.RESULT_OK, null);
		int saved = BitmapFactory.decodeFile(page).getPixel(100, 50);
		// The file is checked with loose bounds, and the reader's first page must show exactly
		// that decoded pixel.
		assertTrue(Color.red(saved) > 200 && Color.green(saved) < 100);
		Bitmap shown = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(saved, shown.getPixel(100, 50));

		// Bytes are read before a second stroke so that leaving with back can be shown to change
		// nothing.
		byte[] before = Files.readAllBytes(Paths.get(page));
		click(screen, R.id.draw);
		tuya = Robolectric.buildActivity(TuyaActivity.class, nextStarted()).setup().get();
		stroke(((ViewGroup) tuya.findViewById(R.id.tuya_view)).getChildAt(0), 250);
		click(tuya.getWindow().getDecorView(), R.id.back);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tuya).getResultCode());
		assertArrayEquals(before, Files.readAllBytes(Paths.get(page)));
	}
}
