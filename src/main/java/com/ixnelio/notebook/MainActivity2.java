/*
 * Hosts a four-page ViewPager of fragments under a three-tab bottom bar, and stores the screen
 * size in the static fields of Constants. Tab clicks and messages that the fragments post to a
 * shared Handler both move the pager. The scan tab starts a capture activity instead of turning
 * the page. Its result either opens CreateBookActivity or resets the bar to the notebook tab.
 */
package com.ixnelio.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnelio.notebook.scan.CaptureActivity;
import com.ixnelio.notebook.ui.base.BaseFragment;
import com.ixnelio.notebook.util.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity2 extends FragmentActivity implements View.OnClickListener {

	private RelativeLayout mRlNotebook;
	private ImageView mIvNotebook;
	private TextView mTvNotebook;

	private RelativeLayout mRlScan;
	private ImageView mIvScan;
	private TextView mTvScan;

	private RelativeLayout mRlSearch;

	private ImageView mIvSearch;
	private TextView mTvSearch;

	private BaseFragment fragmentNotebookList;
	private BaseFragment fragmentNotebook;
	private BaseFragment fragmentScan;
	private BaseFragment fragmentSearch;

	private ViewPager mVpMain;
	private FragmentPagerAdapter fpa;
	private FragmentManager fm;
	private ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

	private TextView mHelloWorld;

	// Switches the pager to the page index sent by the fragments
	Handler mTransectionHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mVpMain.setCurrentItem(msg.what, false);
		}
	};

	/**
	 * Request code for CaptureActivity; onActivityResult does not check it, so results for this
	 * code and for code 0 are handled alike.
	 */
	public static final int TO_SCAN = 99;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);

		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 窗口的宽度
		int screenWidth = dm.widthPixels;

		// 窗口高度
		int screenHeigh = dm.heightPixels;

		// The display size is stored in static fields before initView and initEvent create the
		// views and fragments.
		Constants.displayHeight = screenHeigh;
		Constants.displayWidth = screenWidth;

		// initView must run before initEvent, which uses the pager and bar views that initView
		// looks up.
		initEnv();
		initView();
		initEvent();

		// A VIEW intent skips the tabs and opens book creation at once, using the same extra and
		// request code 0 as a matching scan result.
		if (getIntent() != null && getIntent().getAction() != null
				&& Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			Intent mIntent = new Intent(this, CreateBookActivity.class);
			mIntent.putExtra("isToCover", true);
			startActivityForResult(mIntent, 0);
		}

	}

	/**
	 * Creates the app folder on external storage with an empty .nomedia file inside it.
	 */
	private void initEnv() {
		File sd = Environment.getExternalStorageDirectory();
		String path = sd.getPath() + "/linahua_notebook";
		String path2 = path + "/.nomedia";
		File file = new File(path);
		File file2 = new File(path2);
		// The .nomedia file is created only when the folder is first made, so it is never added to
		// a folder that already exists; a failure there is only logged.
		if (!file.exists()) {
			file.mkdir();
			try {
				file2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		mVpMain = (ViewPager) findViewById(R.id.vp_main);

		mRlNotebook = (RelativeLayout) findViewById(R.id.rl_notebook);
		mRlScan = (RelativeLayout) findViewById(R.id.rl_scan);
		mRlSearch = (RelativeLayout) findViewById(R.id.rl_search);

		mIvNotebook = (ImageView) findViewById(R.id.iv_notebook);
		mIvScan = (ImageView) findViewById(R.id.iv_scan);
		mIvSearch = (ImageView) findViewById(R.id.iv_search);

		mTvNotebook = (TextView) findViewById(R.id.tv_notebook);
		mTvScan = (TextView) findViewById(R.id.tv_scan);
		mTvSearch = (TextView) findViewById(R.id.tv_search);
	}

	private void initEvent() {
		fragmentNotebook = new FragmentNotebook();
		fragmentScan = new FragmentScan();
		fragmentSearch = new FragmentSearch();
		fragmentNotebookList = new FragmentNotebookList();

		// Adding order fixes the page indices: 0 notebook, 1 scan, 2 search, 3 notebook list.
		fragmentList.add(fragmentNotebook);
		fragmentList.add(fragmentScan);
		fragmentList.add(fragmentSearch);
		fragmentList.add(fragmentNotebookList);

		for (BaseFragment bf : fragmentList) {
			bf.setHandler(mTransectionHandler);
		}

		fm = getSupportFragmentManager();

		fpa = new MyFragmentPagerAdapter(fm, fragmentList);

		mVpMain.setAdapter(fpa);

		mRlNotebook.setOnClickListener(this);
		mRlScan.setOnClickListener(this);
		mRlSearch.setOnClickListener(this);

		// The notebook tab starts highlighted to match page 0, which the pager shows first.
		mIvNotebook.setImageResource(R.drawable.icon_book_onclick);
		mTvNotebook.setTextColor(getResources()
				.getColor(R.color.chengse));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success the returning activity must supply a "RESULT" string; only an exact match
		// with the fixed address reopens CreateBookActivity, and any other text shows a toast
		// asking for the sample notebook.
		if (resultCode == RESULT_OK) {
			if (data.getStringExtra("RESULT").equals("http://vendor.example/install.html")) {
				Intent mIntent = new Intent(this, CreateBookActivity.class);
				mIntent.putExtra("isToCover", true);
				startActivityForResult(mIntent, 0);
			} else {
				Toast.makeText(this, "请使用示例笔记本", Toast.LENGTH_SHORT).show();
			}
		} else {
			// A cancelled or failed result, such as backing out of the scanner, selects the
			// notebook tab and page 0 again.
			resetBarStatus();
			mIvNotebook.setImageResource(R.drawable.icon_book_onclick);
			mTvNotebook.setTextColor(getResources().getColor(
					R.color.chengse));
			mVpMain.setCurrentItem(0, false);
		}
	}

	@Override
	public void onClick(View v) {
		// Every tab is greyed first, so exactly one ends up highlighted.
		resetBarStatus();
		switch (v.getId()) {

		case R.id.rl_notebook:
			mIvNotebook.setImageResource(R.drawable.icon_book_onclick);
			mVpMain.setCurrentItem(0, false);
			mTvNotebook.setTextColor(getResources().getColor(
					R.color.chengse));
			break;
		// Scan does not change the pager page; the scan tab stays highlighted until
		// onActivityResult runs.
		case R.id.rl_scan:
			mIvScan.setImageResource(R.drawable.icon_scan_onclick);

			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("isCover", true);
			startActivityForResult(intent, TO_SCAN);

			mTvScan.setTextColor(getResources().getColor(
					R.color.chengse));
			break;
		case R.id.rl_search:
			mIvSearch.setImageResource(R.drawable.icon_search_onclick);
			mVpMain.setCurrentItem(2, false);
			mTvSearch.setTextColor(getResources().getColor(
					R.color.chengse));
			break;
		}
	}

	private void resetBarStatus() {
		mIvNotebook.setImageResource(R.drawable.icon_book);
		mIvScan.setImageResource(R.drawable.icon_scan);
		mIvSearch.setImageResource(R.drawable.icon_search);
		mTvNotebook.setTextColor(getResources()
				.getColor(R.color.huise));
		mTvScan.setTextColor(getResources()
				.getColor(R.color.huise));
		mTvSearch.setTextColor(getResources()
				.getColor(R.color.huise));
	}

	/**
	 * Serves the activity's own fragment instances, the ones already given the Handler, so
	 * getCount is 4 here.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<BaseFragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<BaseFragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	/**
	 * Runs on both gaining and losing focus, and each time asks the notebook-list fragment on page
	 * 3 to re-measure.
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		((FragmentNotebookList)fragmentNotebookList).mesure();
	}

}
