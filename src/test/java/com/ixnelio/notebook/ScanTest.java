/*
 * Tests the scan flows that start CaptureActivity from the main tab, from book creation and from
 * the reader. The scanned link decides the outcome: the cover link leads to book creation, a page
 * link leads to the ShowCurPageActivity preview, and any other link gets a refusal toast and
 * starts nothing. An accepted page photo path is kept in Constants.currentPagePath and joins the
 * book's page list once the preview returns RESULT_OK.
 */
package com.ixnelio.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.notebook.scan.CaptureActivity;
import com.ixnelio.notebook.util.Book;
import com.ixnelio.notebook.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class ScanTest extends AppTestBase {

	/**
	 * Checks that an intent targets the given activity class by its component name.
	 */
	private void assertStarted(Class<?> activity, Intent intent) {
		assertEquals(activity.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void coverCodeFromTheScanTabOpensBookCreation() throws Exception {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		View screen = main.getWindow().getDecorView();
		click(screen, R.id.rl_scan);
		Intent capture = nextStarted();
		// The scan tab asks the scanner for a cover code through the isCover extra.
		assertTrue(capture.getBooleanExtra("isCover", false));
		Intent result = scan(capture, "http://vendor.example/install.html");
		// No page photo path is set by a cover scan.
		assertNull(Constants.currentPagePath);
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, result);
		Intent create = nextStarted();
		assertStarted(CreateBookActivity.class, create);
		assertTrue(create.getBooleanExtra("isToCover", false));

		click(screen, R.id.rl_scan);
		capture = nextStarted();
		// A link that is not the cover link is refused with a toast, and nothing is started.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, scan(capture, "http://example.org/"));
		assertEquals("请使用示例笔记本", toast());
		assertNull(nextStarted());

		// After moving to the search tab, a cancelled scan still leaves the notebook tab
		// highlighted and the pager on page 0.
		click(screen, R.id.rl_search);
		click(screen, R.id.rl_scan);
		capture = nextStarted();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
		scanner.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
		shadowOf(main).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertTrue(shows((ImageView) main.findViewById(R.id.iv_notebook), R.drawable.icon_book_onclick));
		assertTrue(shows((ImageView) main.findViewById(R.id.iv_scan), R.drawable.icon_scan));
		assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
	}

	@Test
	public void aScannedPageIsPreviewedThenSavedWithTheNewBook() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/install.html"));
		Robolectric.buildActivity(MainActivity2.class, link).setup();
		CreateBookActivity create = Robolectric.buildActivity(CreateBookActivity.class, nextStarted())
				.setup().get();
		// Takes the cover picker intent that the creation screen starts on its own, so the next
		// intent read is the scanner's.
		nextStarted();
		View screen = create.getWindow().getDecorView();
		// scan_inner checks the name and the type before it starts the scanner, with the same
		// toasts as submit.
		click(screen, R.id.scan_inner);
		assertEquals("请输入书本名称", toast());
		((EditText) create.findViewById(R.id.book_name)).setText("数学");
		click(screen, R.id.scan_inner);
		assertEquals("请输入书本类型", toast());
		((EditText) create.findViewById(R.id.book_type)).setText("理科");
		click(screen, R.id.scan_inner);

		Intent capture = nextStarted();
		shadowOf(create).receiveResult(capture, Activity.RESULT_OK, scan(capture, "http://example.org/1"));
		// Book creation refuses a foreign link with its own toast text, which differs from the
		// main tab's.
		assertEquals("请使用联华笔记本", toast());
		assertNull(nextStarted());

		shadowOf(create).receiveResult(capture, Activity.RESULT_OK,
				scan(capture, "http://ixnelio-print.com/page/1"));
		Intent show = nextStarted();
		assertStarted(ShowCurPageActivity.class, show);
		// Cancelling the preview starts the scanner again.
		shadowOf(create).receiveResult(show, Activity.RESULT_CANCELED, null);
		assertStarted(CaptureActivity.class, nextStarted());

		shadowOf(create).receiveResult(capture, Activity.RESULT_OK,
				scan(capture, "http://ixnelio-print.com/page/2"));
		String photo = Constants.currentPagePath;
		Bitmap frame = BitmapFactory.decodeFile(photo);
		// The captured frame is 640 by 480 with red near its left edge, and the preview shows it
		// 320 wide.
		assertEquals(640, frame.getWidth());
		assertEquals(480, frame.getHeight());
		assertTrue(Color.red(frame.getPixel(60, 240)) > 200);
		ShowCurPageActivity preview = Robolectric.buildActivity(ShowCurPageActivity.class, nextStarted())
				.setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.cur_page)).getDrawable())
				.getBitmap();
		assertEquals(320, shown.getWidth());
		click(preview.getWindow().getDecorView(), R.id.ok);
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		// The OK result saves the book with just the scanned page, opens the reader on page 0 of
		// that book, and finishes the creation screen.
		shadowOf(create).receiveResult(show, Activity.RESULT_OK, null);

		Book book = saved().get(0);
		assertEquals(Arrays.asList(photo), book.getInnerPager());
		assertEquals(1, book.getPagerNum());
		Intent read = nextStarted();
		assertStarted(ReadBookActivity.class, read);
		assertEquals(book.getCreateTime(), read.getLongExtra("create_time", 0));
		assertEquals(0, read.getIntExtra("to_num", -1));
		assertTrue(create.isFinishing());
	}

	@Test
	public void aPageAddedInTheReaderGoesAfterTheShownPage() throws Exception {
		String first = pagePhoto("first", Color.RED);
		String last = pagePhoto("last", Color.BLUE);
		save(book("数学", "理科", 100, first, last));
		ReadBookActivity read = Robolectric.buildActivity(ReadBookActivity.class,
				new Intent(app, ReadBookActivity.class).putExtra("create_time", 100L)).setup().get();
		View screen = read.getWindow().getDecorView();

		// A foreign link scanned from the reader is also refused before an accepted one.
		click(screen, R.id.add);
		Intent capture = nextStarted();
		shadowOf(read).receiveResult(capture, Activity.RESULT_OK, scan(capture, "http://example.org/"));
		assertEquals("请使用示例笔记本", toast());

		click(screen, R.id.add);
		capture = nextStarted();
		shadowOf(read).receiveResult(capture, Activity.RESULT_OK,
				scan(capture, "http://notebook-pages.example/7"));
		Intent show = nextStarted();
		assertStarted(ShowCurPageActivity.class, show);
		shadowOf(read).receiveResult(show, Activity.RESULT_OK, null);

		Book book = saved().get(0);
		// With page 0 shown, the new page goes in at index 1, between first and last, and the
		// counter reads 2/3.
		assertEquals(Arrays.asList(first, Constants.currentPagePath, last), book.getInnerPager());
		assertEquals(3, book.getPagerNum());
		assertEquals("2/3", ((TextView) read.findViewById(R.id.page_num)).getText().toString());
		assertFalse(read.isFinishing());

		// The result intent is delivered again with a path that names no file, and the page is
		// still added, bringing the count to 4 while the counter reads 2/4.
		Constants.currentPagePath = last + ".lost";
		shadowOf(read).receiveResult(show, Activity.RESULT_OK, null);
		assertEquals(4, saved().get(0).getPagerNum());
		assertEquals("2/4", ((TextView) read.findViewById(R.id.page_num)).getText().toString());
	}
}
