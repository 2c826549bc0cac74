/*
 * Shows the saved notebooks through a HomeListViewAdapter and lets the user select books and
 * delete them. The list is read again from CommonUtils.readBookList on every onResume, so books
 * saved by other screens show up on return. The select button toggles selection mode, swapping the
 * delete button with the show-type icon. Leaving the mode clears the selection. Deleting asks for
 * confirmation, removes the chosen books from mBookList, refreshes the adapter and writes the
 * remaining list back.
 */
package com.ixnelio.notebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnelio.notebook.adapter.HomeListViewAdapter;
import com.ixnelio.notebook.ui.base.BaseFragment;
import com.ixnelio.notebook.util.Book;
import com.ixnelio.notebook.util.CommonUtils;
import com.ixnelio.notebool.entity.BookListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Name : 我的笔记本
 * 
 */

public class FragmentNotebook extends BaseFragment {
	private static final int SHOW_TYPE_GRID = 0;
	private static final int SHOW_TYPE_LIST = 1;
	private View mContentView;
	private ListView lv;
	private HomeListViewAdapter adapter;
	private int showType = SHOW_TYPE_GRID;
	private ArrayList<Book> mBookList;
	private TextView tvSelect;
	private TextView tvDelete;
	private ImageView ivShowType;
	/**
	 * Public and static, so the mode is shared by every instance and can be read by other classes
	 * without a reference to the fragment.
	 */
	public static boolean isSelecting = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragnemt_notebook_layout, null);
		initView();
		// The adapter starts empty and is filled in onResume, which runs after this view is
		// created.
		adapter = new HomeListViewAdapter(getActivity(), new ArrayList<Book>());
		lv.setAdapter(adapter);
		return mContentView;
	}

	/**
	 * 
	 * 初始化控件部分
	 * 
	 * 
	 */

	private void initView() {
		lv = (ListView) mContentView.findViewById(R.id.lv_home);
		ivShowType = (ImageView) mContentView.findViewById(R.id.show_type);
		tvDelete = (TextView) mContentView.findViewById(R.id.delete);
		tvSelect = (TextView) mContentView.findViewById(R.id.select);
		tvSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mBookList stays null while nothing has been stored, so selection is refused with
				// a toast.
				if (mBookList == null) {
					Toast.makeText(getActivity(), "您还没有笔记", Toast.LENGTH_SHORT).show();
				} else {
					if (isSelecting) {
						tvDelete.setVisibility(View.GONE);
						ivShowType.setVisibility(View.VISIBLE);
						tvSelect.setText("选择");
						isSelecting = false;
						// Leaving selection mode clears the selected flag on each book picked for
						// removal, and the list of them.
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
				mHandler.sendEmptyMessage(3);
			}
		});
		tvDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty removal list means nothing is selected, so no dialog is shown.
				if (adapter.getRmvList().isEmpty()) {
					Toast.makeText(getActivity(), "请先选择要删除的书本", Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("确认删除选中书本?")
							.setCancelable(false)
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											for (Book book : adapter.getRmvList()) {
												mBookList.remove(book);
											}
											// The removal list is cleared so the next deletion
											// starts empty, and the adapter gets the shortened
											// list before it redraws.
											adapter.getRmvList().clear();
											adapter.setList(mBookList);
											adapter.notifyDataSetChanged();
											// Saving last writes only the books that remain, so
											// deleted ones are gone on the next read.
											CommonUtils.saveBookList(mBookList, getActivity());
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
	 * 
	 * 构造假数据
	 * 
	 */
	private List<BookListEntity> makeData() {
		List<BookListEntity> mList = new ArrayList<BookListEntity>();
		BookListEntity entity = new BookListEntity();
		for (int i = 0; i < 5; i++) {
			entity.setBookName("book" + i);
			mList.add(entity);
		}
		return mList;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading again here picks up changes saved elsewhere; a null result leaves the adapter
		// showing what it already had.
		mBookList = CommonUtils.readBookList(getActivity());
		if (mBookList != null) {
			adapter.setList(mBookList);
			adapter.notifyDataSetChanged();
		}
	}
}
