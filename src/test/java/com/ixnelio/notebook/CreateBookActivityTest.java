/*
 * Tests creating and editing a book. The cover link given to the main activity starts book
 * creation, which at once opens the cover picker. The picked cover reaches the creation screen
 * even though the result intent is empty. The submit button checks the name and then the type,
 * saves the book, and finishes. Editing keeps the book's create time and moves the edited book to
 * the end of the stored list.
 */
package com.ixnelio.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.notebook.util.Book;
import com.ixnelio.notebook.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class CreateBookActivityTest extends AppTestBase {

	@Test
	public void theCoverLinkCreatesABookThatTheShelfShows() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/install.html"));
		// The main activity is launched with a view intent carrying the cover link, and that alone
		// must start CreateBookActivity.
		ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class, link).setup();
		Intent create = nextStarted();
		assertEquals(CreateBookActivity.class.getName(), create.getComponent().getClassName());
		CreateBookActivity activity = Robolectric.buildActivity(CreateBookActivity.class, create).setup().get();

		// CreateBookActivity starts the picker as soon as it is set up, before any click.
		Intent picker = nextStarted();
		assertEquals(ItemPicViewPagerActivity.class.getName(), picker.getComponent().getClassName());
		ItemPicViewPagerActivity pick = Robolectric.buildActivity(ItemPicViewPagerActivity.class, picker)
				.setup().get();
		ViewPager covers = (ViewPager) pick.findViewById(R.id.viewpager);
		// The right arrow moves the pager from page 0 to page 1.
		click(pick.getWindow().getDecorView(), R.id.right);
		assertEquals(1, covers.getCurrentItem());
		// The pager's child order need not match page order, so the loop finds the child that
		// shows cover02 and clicks that one.
		for (int i = 0; i < covers.getChildCount(); i++) {
			ImageView cover = (ImageView) covers.getChildAt(i).findViewById(R.id.cover);
			if (shows(cover, R.drawable.cover02)) {
				cover.performClick();
			}
		}
		assertTrue(pick.isFinishing());
		// The picker returns RESULT_CANCELED with no data, yet the chosen cover must appear, and
		// Constants.curCover is back to 0 afterwards.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(shows((ImageView) activity.findViewById(R.id.fengmian), R.drawable.cover02));
		assertEquals(0, Constants.curCover);

		View screen = activity.getWindow().getDecorView();
		// Submit checks the name first and the type second, showing one toast per missing field
		// and saving nothing until both are filled.
		click(screen, R.id.submit);
		assertEquals("请输入书本名称", toast());
		((EditText) activity.findViewById(R.id.book_name)).setText("数学");
		click(screen, R.id.submit);
		assertEquals("请输入书本类型", toast());
		((EditText) activity.findViewById(R.id.book_type)).setText("理科");
		click(screen, R.id.submit);
		assertEquals("创建成功", toast());
		assertTrue(activity.isFinishing());
		Book book = saved().get(0);
		assertEquals("理科", book.getType());
		assertEquals(R.drawable.cover02, book.getCoverPager());

		// Pausing and resuming the main activity makes the shelf show the new book in its first
		// slot.
		main.pause().resume();
		ListView shelf = (ListView) page(main.get(), 0).findViewById(R.id.lv_home);
		View row = shelf.getAdapter().getView(0, null, shelf);
		assertEquals("数学", ((TextView) row.findViewById(R.id.tv_book1)).getText().toString());
	}

	@Test
	public void leavingThePickerWithoutAChoiceKeepsTheDefaultCover() {
		// isToCover true makes the creation screen open the picker on start, as in the linked
		// flow.
		Intent create = new Intent(app, CreateBookActivity.class).putExtra("isToCover", true);
		CreateBookActivity activity = Robolectric.buildActivity(CreateBookActivity.class, create).setup().get();
		Intent picker = nextStarted();
		// Backing out of the picker without a choice must leave the default cover in place.
		Robolectric.buildActivity(ItemPicViewPagerActivity.class, picker).setup().get().onBackPressed();
		shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(shows((ImageView) activity.findViewById(R.id.fengmian), R.drawable.cover_default));
	}

	@Test
	public void editingReplacesTheStoredBookOfTheSameCreateTime() {
		Book math = book("数学", "理科", 100);
		math.setCoverPager(R.drawable.cover05);
		save(math, book("语文", "文科", 200));
		// isToCover false together with a book extra opens the screen in edit mode, prefilled from
		// that book.
		Intent edit = new Intent(app, CreateBookActivity.class).putExtra("isToCover", false)
				.putExtra("book", math);
		CreateBookActivity activity = Robolectric.buildActivity(CreateBookActivity.class, edit).setup().get();

		assertTrue(shows((ImageView) activity.findViewById(R.id.fengmian), R.drawable.cover05));
		EditText name = (EditText) activity.findViewById(R.id.book_name);
		assertEquals("数学", name.getText().toString());
		assertEquals("理科", ((EditText) activity.findViewById(R.id.book_type)).getText().toString());
		name.setText("高等数学");
		click(activity.getWindow().getDecorView(), R.id.submit);

		assertEquals("修改成功", toast());
		ArrayList<Book> books = saved();
		// The stored list still has two books, but the edited one now comes after 语文 and keeps its
		// create time of 100.
		assertEquals(2, books.size());
		assertEquals("语文", books.get(0).getName());
		assertEquals("高等数学", books.get(1).getName());
		assertEquals(100, books.get(1).getCreateTime());
	}
}
