/*
 * Tests the letters list, the main pager's page 3, which is reached from the shelf's show_type
 * button. The list mixes letter header rows with book rows in letter order, so adapter positions
 * count headers too. The tests cover returning to the shelf, row edit and delete buttons that only
 * work outside select mode, deleting marked books from the list, shelf and storage together, and
 * scrolling to a header from the side letter bar.
 */
package com.ixnelio.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.notebook.util.Book;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FragmentNotebookListTest extends AppTestBase {
	private MainActivity2 activity;
	private ListView list;

	/** Starts on the shelf and turns to the list with the shelf's show_type. */
	private View openList() {
		activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
		click(page(activity, 0), R.id.show_type);
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
		View view = page(activity, 3);
		list = (ListView) view.findViewById(R.id.lv_home);
		return view;
	}

	/**
	 * Joins the adapter items' names with spaces. Header rows are also read through getName, which
	 * is how letters such as E appear in the result.
	 */
	private String rows() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(((Book) list.getAdapter().getItem(i)).getName()).append(' ');
		}
		return names.toString().trim();
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void showTypeTurnsBetweenShelfAndLettersList() {
		// Two books share the name 数学, and both appear under the single S header.
		save(book("数学", "理科", 1), book("语文", "文科", 2), book("English", "外语", 3),
				book("数学", "文科", 4));
		View view = openList();
		assertEquals("E English S 数学 数学 Y 语文", rows());

		click(view, R.id.show_type);
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
	}

	@Test
	public void rowEditAndDeleteWorkOutsideSelectMode() {
		save(book("数学", "理科", 1), book("语文", "文科", 2));
		View view = openList();
		// In select mode the row's edit and delete buttons start nothing and open no dialog.
		click(view, R.id.select);
		// Position 1 is 数学, because position 0 is its S header.
		row(1).findViewById(R.id.item_edit).performClick();
		row(1).findViewById(R.id.item_delete).performClick();
		assertNull(nextStarted());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(view, R.id.select);

		row(1).findViewById(R.id.item_edit).performClick();
		Intent edit = nextStarted();
		assertEquals(CreateBookActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("数学", ((Book) edit.getSerializableExtra("book")).getName());
		row(1).findViewById(R.id.item_delete).performClick();
		confirm();
		// Deleting 数学 also drops its S header, so only Y and 语文 remain.
		assertEquals("Y 语文", rows());
		assertEquals(1, saved().size());
	}

	@Test
	public void markedBooksAreDeletedFromListShelfAndStorage() {
		save(book("数学", "理科", 1), book("语文", "文科", 2), book("English", "外语", 3));
		View view = openList();
		click(view, R.id.select);
		// With books E, English, S, 数学, Y and 语文, position 3 is 数学.
		row(3).findViewById(R.id.book_cover).performClick();
		assertTrue(shows((ImageView) row(3).findViewById(R.id.book_tag), R.drawable.icon_selected_onclick));
		click(view, R.id.delete);
		confirm();
		assertEquals("E English Y 语文", rows());
		assertEquals(2, saved().size());

		// Leaving select mode and pressing show_type returns to the shelf, which must no longer
		// contain 数学 and now starts with 语文 and English.
		click(view, R.id.select);
		click(view, R.id.show_type);
		ListView shelf = (ListView) page(activity, 0).findViewById(R.id.lv_home);
		View shelfRow = shelf.getAdapter().getView(0, null, shelf);
		assertEquals("语文", ((TextView) shelfRow.findViewById(R.id.tv_book1)).getText().toString());
		assertEquals("English", ((TextView) shelfRow.findViewById(R.id.tv_book2)).getText().toString());
	}

	@Test
	public void touchingALetterScrollsTheListToItsHeader() {
		// The first three names fall under A, six under B and two under Y, giving a bar of three
		// letters and placing B's header at position 4, after the A header and three A books.
		String[] names = { "爱", "安", "奥", "八", "白", "班", "杯", "本", "帮", "雨", "月" };
		Book[] books = new Book[names.length];
		for (int i = 0; i < names.length; i++) {
			books[i] = book(names[i], "t", i + 1);
		}
		save(books);
		View view = openList();
		// Window focus and a looper pass come first, before the bar is read for its letters.
		activity.onWindowFocusChanged(true);
		idle();
		LinearLayout bar = (LinearLayout) view.findViewById(R.id.layout);
		assertEquals(3, bar.getChildCount());
		assertEquals("B", ((TextView) bar.getChildAt(1)).getText().toString());

		// One pixel below the top of the B view puts the touch inside that letter.
		float y = bar.getChildAt(1).getTop() + 1;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		idle();
		TextView overlay = (TextView) view.findViewById(R.id.tv);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("B", overlay.getText().toString());
		// The touch shows B in the overlay and scrolls the list so B's header at position 4 is the
		// first visible row.
		assertEquals(4, list.getFirstVisiblePosition());
	}
}
