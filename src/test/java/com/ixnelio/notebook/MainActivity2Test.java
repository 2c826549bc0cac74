/*
 * Tests the main activity's start state and its bottom tabs. A fresh start highlights the notebook
 * tab, shows page 0 of the pager, and creates the app folder with a .nomedia file in external
 * storage. Each tab click turns the pager and makes only its own icon and label active, with
 * orange for the active label and grey for the others.
 */
package com.ixnelio.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.io.File;

public class MainActivity2Test extends AppTestBase {

	/**
	 * Reads the current text colour of a label, which is how a tab's highlight is checked.
	 */
	private int colorOf(MainActivity2 activity, int textView) {
		return ((TextView) activity.findViewById(textView)).getCurrentTextColor();
	}

	@Test
	public void startsOnTheShelfWithTheNotebookTabHighlighted() {
		MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();

		assertTrue(shows((ImageView) activity.findViewById(R.id.iv_notebook), R.drawable.icon_book_onclick));
		assertEquals(app.getResources().getColor(R.color.chengse), colorOf(activity, R.id.tv_notebook));
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
		// The shelf adapter reports three rows even though this test saves no books.
		assertEquals(3, ((ListView) page(activity, 0).findViewById(R.id.lv_home)).getAdapter().getCount());
		File folder = new File(Environment.getExternalStorageDirectory(), "linahua_notebook");
		assertTrue(new File(folder, ".nomedia").exists());
		// The options menu is inflated into a RoboMenu by hand, because setup alone does not call
		// onCreateOptionsMenu.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("设置", menu.findItem(R.id.action_settings).getTitle().toString());
	}

	@Test
	public void tabsHighlightTheirOwnAndTurnThePager() {
		MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main);
		int orange = app.getResources().getColor(R.color.chengse);
		int grey = app.getResources().getColor(R.color.huise);

		// The search tab turns the pager to page 2, and all other tabs lose their highlight.
		click(activity.getWindow().getDecorView(), R.id.rl_search);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(shows((ImageView) activity.findViewById(R.id.iv_search), R.drawable.icon_search_onclick));
		assertTrue(shows((ImageView) activity.findViewById(R.id.iv_notebook), R.drawable.icon_book));
		assertEquals(orange, colorOf(activity, R.id.tv_search));
		assertEquals(grey, colorOf(activity, R.id.tv_notebook));
		assertEquals(grey, colorOf(activity, R.id.tv_scan));

		click(activity.getWindow().getDecorView(), R.id.rl_notebook);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(shows((ImageView) activity.findViewById(R.id.iv_notebook), R.drawable.icon_book_onclick));
		assertTrue(shows((ImageView) activity.findViewById(R.id.iv_search), R.drawable.icon_search));
		assertEquals(orange, colorOf(activity, R.id.tv_notebook));
		assertEquals(grey, colorOf(activity, R.id.tv_search));
	}
}
