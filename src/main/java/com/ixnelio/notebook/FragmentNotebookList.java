/*
 * Shows the saved books as rows under letter headers, lets the user mark books and delete them,
 * and fills a side bar of letters that scrolls the list. onResume reads the saved list into
 * mBookList, and showList has the adapter rebuild mShowList from it. The select and delete buttons
 * act on the adapter's removal list and on the shared isSelecting flag. A deletion is saved at
 * once and the rows are rebuilt.
 */
package com.ixnelio.notebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnelio.notebook.adapter.MallListListViewAdapter;
import com.ixnelio.notebook.ui.base.BaseFragment;
import com.ixnelio.notebook.util.Book;
import com.ixnelio.notebook.util.CommonUtils;

import java.util.ArrayList;

/**
 * Name : 我的笔记本 as a list under pinyin letters, with a letter index bar
 * 
 */
public class FragmentNotebookList extends BaseFragment {
	private View mContentView;
	private ListView lv;
	private MallListListViewAdapter adapter;
	/**
	 * Null until onResume finds a saved list; the select button treats null as having no books.
	 */
	private ArrayList<Book> mBookList;
	/**
	 * The shown rows, letter headers and books. The adapter clears and rebuilds it from mBookList,
	 * so it must be another list object.
	 */
	private ArrayList<Book> mShowList = new ArrayList<Book>();
	private TextView tvSelect;
	private TextView tvDelete;
	private ImageView ivShowType;
	private LinearLayout llIndex;
	private TextView tvIndex;
	/**
	 * Static, so its value outlives this fragment; the shared test setup resets it before each
	 * test.
	 */
	public static boolean isSelecting = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragnemt_notebook_list_layout, null);
		initView();
		adapter = new MallListListViewAdapter(getActivity(), mShowList);
		// The adapter is given mShowList itself, so every refresh reaches the screen by clearing
		// and refilling that list and then calling notifyDataSetChanged.
		lv.setAdapter(adapter);
		return mContentView;
	}

	private void initView() {
		lv = (ListView) mContentView.findViewById(R.id.lv_home);
		ivShowType = (ImageView) mContentView.findViewById(R.id.show_type);
		tvDelete = (TextView) mContentView.findViewById(R.id.delete);
		tvSelect = (TextView) mContentView.findViewById(R.id.select);
		llIndex = (LinearLayout) mContentView.findViewById(R.id.layout);
		tvIndex = (TextView) mContentView.findViewById(R.id.tv);
		tvSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mBookList == null) {
					Toast.makeText(getActivity(), "您还没有笔记", Toast.LENGTH_SHORT).show();
				} else {
					if (isSelecting) {
						tvDelete.setVisibility(View.GONE);
						ivShowType.setVisibility(View.VISIBLE);
						tvSelect.setText("选择");
						isSelecting = false;
						// Leaving selection mode unmarks each book before the removal list is
						// emptied; clearing first would leave their selectedRmv flags set.
						for (Book book : adapter.getRmvList()) {
							book.setSelectedRmv(false);
						}
						adapter.getRmvList().clear();
					} else {
						tvDelete.setVisibility(View.VISIBLE);
						ivShowType.setVisibility(View.GONE);
						tvSelect.setText("完成");
						isSelecting = true;
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		ivShowType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends page index 0 to the host through the handler set by setHandler.
				mHandler.sendEmptyMessage(0);
			}
		});
		tvDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (adapter.getRmvList().isEmpty()) {
					Toast.makeText(getActivity(), "请先选择要删除的书本", Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					// Not cancelable, so the dialog ends only through 是 or 否.
					builder.setMessage("确认删除选中书本?")
							.setCancelable(false)
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											for (Book book : adapter.getRmvList()) {
												// Book does not override equals, so this removes by
												// identity: the removal list must hold the very
												// objects in mBookList.
												mBookList.remove(book);
											}
											adapter.getRmvList().clear();
											// The whole list is written again, so the deletion
											// survives a restart before showList redraws.
											CommonUtils.saveBookList(mBookList, getActivity());
											showList();
										}
									})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
	}

	/**
	 * Rebuilds the shown rows from mBookList the way the adapter's own delete does.
	 */
	private void showList() {
		mShowList.clear();
		adapter.sortList(adapter.sortIndex(mBookList));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume so changes saved elsewhere appear; when nothing was ever
		// saved it stays null and the rows are left as they were.
		mBookList = CommonUtils.readBookList(getActivity());
		if (mBookList != null) {
			adapter.setBookList(mBookList);
			showList();
		}
	}

	/**
	 * Fills the index bar once, when the view has its size: one letter for each letter header,
	 * each an equal share of the bar's height. Touching a letter scrolls the list to its header.
	 */
	public void mesure() {
		// Returns early before the view exists, once the bar already has letters, or before the
		// bar has been measured, so repeated calls fill the bar only once.
		if (mContentView == null || llIndex.getChildCount() > 0
				|| llIndex.getMeasuredHeight() == 0) {
			return;
		}
		final ArrayList<String> letters = new ArrayList<String>();
		for (Book book : mShowList) {
			if (book.getInnerPager() == null) {
				letters.add(book.getName());
			}
		}
		if (letters.isEmpty()) {
			return;
		}
		// Integer division: a 520 px bar with 26 letters gives 20 px each, and any leftover pixels
		// fall below the last letter.
		final int itemHeight = llIndex.getMeasuredHeight() / letters.size();
		for (String letter : letters) {
			TextView tv = new TextView(getActivity());
			tv.setText(letter);
			tv.setGravity(Gravity.CENTER);
			llIndex.addView(tv, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		llIndex.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Lifting the finger only hides the big letter; the list stays where the last
					// move put it.
					tvIndex.setVisibility(View.GONE);
					return true;
				}
				// A touch at y 130 with 20 px letters picks index 6; touches above the bar or
				// below the last letter clamp to the first or last letter.
				String letter = letters.get(Math.max(0,
						Math.min((int) (event.getY() / itemHeight), letters.size() - 1)));
				tvIndex.setVisibility(View.VISIBLE);
				tvIndex.setText(letter);
				for (int i = 0; i < mShowList.size(); i++) {
					if (mShowList.get(i).getInnerPager() == null
							&& letter.equals(mShowList.get(i).getName())) {
						lv.setSelection(i);
						break;
					}
				}
				return true;
			}
		});
	}
}
