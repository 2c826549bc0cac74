/*
 * Tests the bookshelf page of the main screen, the first page of its pager. Saved books are laid
 * out three to a row, and each row view is built fresh from the list adapter. The tests cover
 * opening a book in the reader, refusing select mode when no books are saved, and deleting marked
 * books. They also check that the 完成 button clears marks so a stale mark cannot delete a book
 * later.
 */
package com.ixnelio.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.notebook.util.Book;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class BookshelfTest extends AppTestBase {
	private View shelf;

	/**
	 * Builds and sets up a new main activity, then keeps its page 0 in the shelf field, which row
	 * and name read from, so each test must call this before them.
	 */
	private View start() {
		MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
		shelf = page(activity, 0);
		return shelf;
	}

	/**
	 * Passing null as the convert view makes the adapter inflate a new row, so the assertions read
	 * current adapter state rather than a recycled view.
	 */
	private View row(int position) {
		ListView list = (ListView) shelf.findViewById(R.id.lv_home);
		return list.getAdapter().getView(position, null, list);
	}

	private String name(int position, int slot) {
		return ((TextView) row(position).findViewById(slot)).getText().toString();
	}

	@Test
	public void booksFillRowsOfThreeAndOpenInTheReader() {
		// Four books make two rows: row 0 holds 一, 二, 三 and row 1 holds 四 alone, so row 1's second
		// and third slots are empty.
		save(book("一", "a", 1), book("二", "a", 2), book("三", "a", 3), book("四", "a", 4));
		start();

		assertEquals("一", name(0, R.id.tv_book1));
		assertEquals("三", name(0, R.id.tv_book3));
		assertEquals("四", name(1, R.id.tv_book1));
		assertEquals("", name(1, R.id.tv_book2));
		// An empty slot has no name and shows the transparent drawable instead of a cover.
		assertTrue(shows((ImageView) row(1).findViewById(R.id.iv_book2), R.drawable.transparent));

		// The middle slot of row 0 is the book saved with create time 2, which the reader intent
		// must carry as create_time.
		row(0).findViewById(R.id.iv_book2).performClick();
		Intent read = nextStarted();
		assertEquals(ReadBookActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(2, read.getLongExtra("create_time", 0));
	}

	@Test
	public void selectingWithNothingSavedIsRefused() {
		start();
		click(shelf, R.id.select);
		assertEquals("您还没有笔记", toast());
		// The static flag must stay false after the refusal, or later tests would start in select
		// mode.
		assertFalse(FragmentNotebook.isSelecting);
	}

	@Test
	public void markedBooksAreDeletedAndDoneClearsTheMarks() {
		save(book("一", "a", 1), book("二", "a", 2), book("三", "a", 3));
		start();
		click(shelf, R.id.select);
		assertEquals("完成", ((TextView) shelf.findViewById(R.id.select)).getText().toString());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.delete).getVisibility());
		// Deleting before any book is marked only shows a toast, and no confirmation is needed.
		click(shelf, R.id.delete);
		assertEquals("请先选择要删除的书本", toast());

		// Marking the first book shows the clicked tag on it, while the unmarked book beside it
		// shows the plain selectable tag.
		row(0).findViewById(R.id.iv_book1).performClick();
		assertTrue(shows((ImageView) row(0).findViewById(R.id.iv_tag1), R.drawable.icon_selected_onclick));
		assertTrue(shows((ImageView) row(0).findViewById(R.id.iv_tag2), R.drawable.icon_selected));
		click(shelf, R.id.delete);
		confirm();
		assertEquals("二", name(0, R.id.tv_book1));
		assertEquals(2, saved().size());

		// A mark left by 完成 must not delete its book later.
		row(0).findViewById(R.id.iv_book1).performClick();
		// Pressing 完成 leaves select mode and hides the tags, and pressing select again shows the
		// earlier mark as cleared.
		click(shelf, R.id.select);
		assertEquals(View.GONE, row(0).findViewById(R.id.iv_tag1).getVisibility());
		click(shelf, R.id.select);
		assertTrue(shows((ImageView) row(0).findViewById(R.id.iv_tag1), R.drawable.icon_selected));
		// Only 三 is marked now, so a stale mark on 二 would wrongly delete it as well.
		row(0).findViewById(R.id.iv_book2).performClick();
		click(shelf, R.id.delete);
		confirm();
		ArrayList<Book> books = saved();
		assertEquals(1, books.size());
		assertEquals("二", books.get(0).getName());
	}
}
