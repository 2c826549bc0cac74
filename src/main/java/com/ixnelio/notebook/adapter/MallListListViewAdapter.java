/*
 * Shows books in a ListView grouped under letter headers, with per-book delete and edit actions
 * and a multi-select mode driven by FragmentNotebookList.isSelecting. sortIndex gathers the head
 * letters and getPingYin names of mBookList into one array sorted case-insensitively. sortList
 * turns that array into the displayed list, inserting header Books between the groups. Rows whose
 * Book has a null inner pager are headers, with their own layout and view type, and are disabled.
 * A delete removes the book from mBookList, saves that list through CommonUtils and rebuilds the
 * displayed list, so setBookList must be called before any delete.
 */
package com.ixnelio.notebook.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.notebook.CreateBookActivity;
import com.ixnelio.notebook.FragmentNotebookList;
import com.ixnelio.notebook.R;
import com.ixnelio.notebook.util.Book;
import com.ixnelio.notebook.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class MallListListViewAdapter extends BaseAdapter {

	/**
	 * Full book collection used to rebuild list and to save on delete; set by setBookList.
	 */
	private ArrayList<Book> mBookList;

	private Context context;
	/**
	 * Displayed rows, books and header Books mixed; sortList only appends to it.
	 */
	private List<Book> list;
	private ViewHolder viewHolder;
	/**
	 * Books marked for removal in selecting mode, kept in step with each Book's selectedRmv flag.
	 */
	private ArrayList<Book> mRmvList = new ArrayList<Book>();

	public MallListListViewAdapter(Context context, List<Book> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected in the list.
		return list.get(position).getInnerPager() == null ? false : super
				.isEnabled(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is for headers and 1 for books; with getViewTypeCount returning 2 the ListView
		// only recycles a view into a row of the same type, which keeps the tag casts below valid.
		return list.get(position).getInnerPager() == null ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Book book = list.get(position);
		// Reset on every call because the field outlives the call; only the holder matching this
		// row's type gets filled.
		viewHolder = null;
		TitleViewHolder tvh = null;
		if (convertView == null) {
			if (book.getInnerPager() == null) { // 条目索引
				tvh = new TitleViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mall_list_new_index, null);
				tvh.indexTv = (TextView) convertView.findViewById(R.id.indexTv);

				convertView.setTag(tvh);
			} else { // 条目数据
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_list_item, null);
				viewHolder.bookCover = (ImageView) convertView
						.findViewById(R.id.book_cover);
				viewHolder.bookName = (TextView) convertView
						.findViewById(R.id.book_name);
				viewHolder.bookType = (TextView) convertView
						.findViewById(R.id.book_type);
				viewHolder.bookTag = (ImageView) convertView
						.findViewById(R.id.book_tag);
				viewHolder.tvDel = (TextView) convertView
						.findViewById(R.id.item_delete);
				viewHolder.tvEdit = (TextView) convertView
						.findViewById(R.id.item_edit);

				convertView.setTag(viewHolder);
			}
		} else {
			if (book.getInnerPager() == null) {
				tvh = (TitleViewHolder) convertView.getTag();
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}
		if (book.getInnerPager() == null) {
			tvh.indexTv.setText(list.get(position).getName());
		} else {
			viewHolder.bookCover.setImageResource(book.getCoverPager());
			viewHolder.bookName.setText(book.getName());
			viewHolder.bookType.setText("类别--" + book.getType());
			// The tag icon shows only in selecting mode and reflects the book's selectedRmv flag.
			if (FragmentNotebookList.isSelecting) {
				viewHolder.bookTag.setVisibility(View.VISIBLE);
				if (book.isSelectedRmv()) {
					viewHolder.bookTag
							.setImageResource(R.drawable.icon_selected_onclick);
				} else {
					viewHolder.bookTag.setImageResource(R.drawable.icon_selected);
				}
			} else {
				viewHolder.bookTag.setVisibility(View.GONE);
			}
			viewHolder.bookCover.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A cover tap does nothing outside selecting mode; inside it, the book's
					// mRmvList membership and flag flip together, then the list redraws.
					if (FragmentNotebookList.isSelecting) {
						if (book.isSelectedRmv()) {
							mRmvList.remove(book);
						} else {
							mRmvList.add(book);
						}
						book.setSelectedRmv(!book.isSelectedRmv());
						notifyDataSetChanged();
						return;
					}
				}
			});

			viewHolder.tvDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Delete is ignored while selecting, as edit is below, so these taps don't mix
					// with the multi-select.
					if (FragmentNotebookList.isSelecting) {
						return;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage("确认删除该书本?")
							.setCancelable(false)
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											mBookList.remove(book);// 删除
											CommonUtils.saveBookList(mBookList,
													context);

											// list is cleared first because sortList only appends
											// and skips books already present, so the rebuilt list
											// holds only what remains in mBookList plus new
											// headers.
											list.clear();
											sortList(sortIndex(mBookList));
											notifyDataSetChanged();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			viewHolder.tvEdit.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if (FragmentNotebookList.isSelecting) {
						return;
					}
					Intent mIntent = new Intent(context,
							CreateBookActivity.class);
					Bundle mBundle = new Bundle();
					// The book itself travels as a serializable extra for CreateBookActivity to
					// edit, with isToCover set to false.
					mIntent.putExtra("isToCover", false);
					mBundle.putSerializable("book", book);
					mIntent.putExtras(mBundle);
					context.startActivity(mIntent);
				}
			});

		}
		return convertView;
	}

	public ArrayList<Book> getRmvList() {
		return mRmvList;
	}

	public void setList(ArrayList<Book> mBookList) {
		this.list = mBookList;
	}

	public void setBookList(ArrayList<Book> mBookList) {
		this.mBookList = mBookList;
	}

	/**
	 * Rebuilds list in the order of allNames. A one-character entry that does not repeat the one
	 * before it, case aside, becomes a header Book carrying only that letter; sortIndex puts the
	 * letters first, so a one-letter pinyin such as "a" follows its header. Any other entry adds
	 * every book not listed yet whose pinyin name equals it.
	 */
	public void sortList(String[] allNames) {
		for (int i = 0; i < allNames.length; i++) {

			if (allNames[i].length() != 1 || (i > 0 && allNames[i].equalsIgnoreCase(allNames[i - 1]))) {

				for (int j = 0; j < mBookList.size(); j++) {
					// When two books share a pinyin name, that name occurs twice in allNames and
					// each pass matches both books; the contains check keeps each book from being
					// added twice.
					if (allNames[i].equals(mBookList.get(j).getPinYinName()) && !list.contains(mBookList.get(j))) {
						list.add(mBookList.get(j));
					}
				}

			} else {
				// getView and isEnabled tell header rows apart by a null inner pager.
				Book header = new Book();
				header.setName(allNames[i]);
				list.add(header);
			}
		}

	}

	public String[] sortIndex(List<Book> mBookList) {

		// The TreeSet keeps one copy of each head letter, already sorted.
		TreeSet<String> set = new TreeSet<String>();

		for (Book book : mBookList) {

			set.add(StringHelper.getPinYinHeadChar(book.getName())
					.substring(0, 1));

		}

		// 总数组
		String[] names = new String[mBookList.size() + set.size()];

		int i = 0;

		// 把set的数据放入总数组中
		for (String string : set) {
			names[i] = string;
			i++;
		}

		// 名字数组
		String[] pinYinNames = new String[mBookList.size()];

		// 把拼音放入原有的list 并且保存一份在pinyinnames数组中。
		for (int j = 0; j < mBookList.size(); j++) {
			// Also stores each name's getPingYin value on the Book, which sortList compares
			// against, so sortIndex must run before sortList.
			mBookList.get(j).setPinYinName(
					StringHelper.getPingYin(mBookList.get(j).getName()
							.toString()));
			pinYinNames[j] = StringHelper.getPingYin(mBookList.get(j).getName()
					.toString());
		}
		// 把拼音数组的数据放入总数组中
		System.arraycopy(pinYinNames, 0, names, set.size(), pinYinNames.length);

		// 数组排序
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);

		// For example, head letters b and a with names bei and an give [a, an, b, bei].
		return names;

	}

	private class TitleViewHolder {
		private TextView indexTv;
		private TextView itemTv;
	}

	private class ViewHolder {
		ImageView bookCover;
		TextView bookName;
		TextView bookType;
		ImageView bookTag;

		TextView tvDel;
		TextView tvEdit;
	}

}
