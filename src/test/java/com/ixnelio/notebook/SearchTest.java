/*
 * Drives the search flow under Robolectric. search() types a query on the main screen's search
 * page, checks the query that the submit button hands on, and starts ShowSearchResultActivity with
 * that intent. The results activity and its list are kept in fields, so shown() and textColor()
 * read whatever the last search() opened and must run after it.
 */
package com.ixnelio.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.notebook.util.Book;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestBase {
	private ShowSearchResultActivity results;
	private ListView list;

	/** Types text on the search tab and opens the results that its button asks for. */
	private void search(String text) {
		MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
		click(activity.getWindow().getDecorView(), R.id.rl_search);
		View page = page(activity, 2);
		((EditText) page.findViewById(R.id.search_txt)).setText(" " + text + " ");
		click(page, R.id.submit);
		Intent intent = nextStarted();
		assertEquals(text, intent.getStringExtra("searchTxt"));
		results = Robolectric.buildActivity(ShowSearchResultActivity.class, intent).setup().get();
		list = (ListView) results.findViewById(R.id.listview);
	}

	/**
	 * Joins the create time of each row, in adapter order, with spaces; an empty list gives "".
	 */
	private String shown() {
		StringBuilder times = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			times.append(((Book) list.getAdapter().getItem(i)).getCreateTime()).append(' ');
		}
		return times.toString().trim();
	}

	private int textColor(int id) {
		return ((TextView) results.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void namesMatchExactlyLastSavedFirstAndTypesOnTheirTab() {
		// Only books 1 and 3 have the exact name: 4 only contains it, and 2 has it as its type. So
		// the name tab shows "3 1", with the later book first.
		save(book("数学", "理科", 1), book("语文", "数学", 2), book("数学", "文科", 3),
				book("数学课", "理科", 4));
		search("数学");
		assertEquals("3 1", shown());

		click(results.getWindow().getDecorView(), R.id.type_type);
		// On the type tab only book 2 matches. The selected tab's text turns white, and the other
		// tab shows chengse.
		assertEquals("2", shown());
		assertTrue(results.findViewById(R.id.type_type).isSelected());
		assertEquals(0xffffffff, textColor(R.id.tv_type));
		assertEquals(app.getResources().getColor(R.color.chengse), textColor(R.id.tv_name));

		click(results.getWindow().getDecorView(), R.id.type_name);
		assertEquals("3 1", shown());
		assertTrue(results.findViewById(R.id.type_name).isSelected());
		assertEquals(0xffffffff, textColor(R.id.tv_name));
	}

	@Test
	public void rowsOpenEditAndDeleteTheirBook() {
		save(book("数学", "理科", 1), book("数学", "文科", 2));
		search("数学");

		// Rows run newest first, so row 0 is book 2 and row 1 is book 1.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent read = nextStarted();
		assertEquals(ReadBookActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(2, read.getLongExtra("create_time", 0));

		list.getAdapter().getView(1, null, list).findViewById(R.id.item_edit).performClick();
		Intent edit = nextStarted();
		assertEquals(CreateBookActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, ((Book) edit.getSerializableExtra("book")).getCreateTime());

		list.getAdapter().getView(0, null, list).findViewById(R.id.item_delete).performClick();
		confirm();
		// Deleting row 0 after confirming removes book 2 from both the list and storage.
		assertEquals("1", shown());
		assertEquals(1, saved().size());
		assertEquals(1, saved().get(0).getCreateTime());
	}

	@Test
	public void nothingSavedClosesTheResults() {
		search("数学");
		assertEquals("您还没有笔记", toast());
		assertTrue(results.isFinishing());
	}
}
