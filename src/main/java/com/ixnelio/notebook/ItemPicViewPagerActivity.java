/*
 * Lets the user page through a fixed set of covers, by swiping or with the left and right buttons,
 * and pick one by tapping it. The choice is handed on only through the static Constants.curCover,
 * so it outlives this activity.
 */
package com.ixnelio.notebook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnelio.notebook.util.Constants;

/**
 * Name : 选择封面. Tapping the shown cover puts its drawable id in Constants.curCover and closes.
 */
public class ItemPicViewPagerActivity extends Activity {
	/**
	 * Page order: a page's position indexes this array both for the picture and for the id stored
	 * on tap.
	 */
	private static final int[] COVERS = { R.drawable.cover01, R.drawable.cover02,
			R.drawable.cover03, R.drawable.cover04, R.drawable.cover05, R.drawable.cover06,
			R.drawable.cover07, R.drawable.cover08 };
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_cover_pager_layout);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new CoverPagerAdapter());
		findViewById(R.id.left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ViewPager keeps the index within its pages, so left on the first cover or right
				// on the last stays put.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			}
		});
		findViewById(R.id.right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
		});
	}

	class CoverPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return COVERS.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = getLayoutInflater().inflate(R.layout.cover_item_layout, null);
			ImageView cover = (ImageView) view.findViewById(R.id.cover);
			cover.setImageResource(COVERS[position]);
			cover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured per page, so each cover stores its own drawable id
					// whatever page is showing later.
					Constants.curCover = COVERS[position];
					finish();
				}
			});
			container.addView(view);
			// The inflated view is itself the page's key, which isViewFromObject compares by
			// identity and destroyItem removes.
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
