package com.ixnelio.notebook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
	@Test
	public void starts() {
		MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
		android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_main);
		assertEquals(0, vp.getCurrentItem());
	}
}
