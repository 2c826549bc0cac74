/*
 * Lays out books as a shelf grid in a ListView, three books per row, and tracks which books the
 * user marks while FragmentNotebook.isSelecting is on. getCount turns the book count into a row
 * count. getView fills the three slots of a row from list indexes row*3, row*3+1 and row*3+2. Each
 * cover's click handler either toggles that book's selection or opens ReadBookActivity. Selection
 * is held both in each Book's selectedRmv flag and in mRemoveList, which getRmvList hands to the
 * caller; each toggle updates both and redraws through notifyDataSetChanged.
 */
package com.ixnelio.notebook.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.notebook.FragmentNotebook;
import com.ixnelio.notebook.R;
import com.ixnelio.notebook.ReadBookActivity;
import com.ixnelio.notebook.util.Book;

import java.util.ArrayList;
import java.util.List;

public class HomeListViewAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Book list read by index in getView and again by the click handlers at click time; setList
	 * swaps it without calling notifyDataSetChanged.
	 */
	private List<Book> mList;
	private LayoutInflater inflater;
	/**
	 * Books currently marked for removal, in the order they were marked, kept in step with each
	 * Book's selectedRmv flag by the click handlers.
	 */
	private ArrayList<Book> mRemoveList = new ArrayList<Book>();

	public HomeListViewAdapter(Context context, ArrayList<Book> entities) {
		this.mContext = context;
		this.mList = entities;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(ArrayList<Book> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// Never fewer than three rows, so the shelf looks full even when nearly empty: with 4
		// books three rows are reported, and the third row's slots fall into the blank branches of
		// getView; with no books all three rows are blank.
		if (mList.size() <= 9) {
			return 3;
		}
		// Rounds the division by three up, e.g. 10 books give 3 + 1 = 4 rows and 12 books give
		// exactly 4.
		return mList.size() / 3 + (mList.size() % 3 == 0 ? 0 : 1);
	}

	@Override
	public Object getItem(int arg0) {
		return this.mList.get(0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override

	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		// A row and its nine child views are looked up once; recycled rows reuse the holder stored
		// as the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_list_item, null);
			holder.bookName1 = (TextView) convertView
					.findViewById(R.id.tv_book1);
			holder.bookName2 = (TextView) convertView
					.findViewById(R.id.tv_book2);
			holder.bookName3 = (TextView) convertView
					.findViewById(R.id.tv_book3);
			holder.book1 = (ImageView) convertView.findViewById(R.id.iv_book1);
			holder.book2 = (ImageView) convertView.findViewById(R.id.iv_book2);
			holder.book3 = (ImageView) convertView.findViewById(R.id.iv_book3);
			holder.tag1 = (ImageView) convertView.findViewById(R.id.iv_tag1);
			holder.tag2 = (ImageView) convertView.findViewById(R.id.iv_tag2);
			holder.tag3 = (ImageView) convertView.findViewById(R.id.iv_tag3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Slot one shows book position*3 when it exists; otherwise the slot gets a transparent
		// image, an empty name and a hidden tag so a recycled row shows nothing left over.
		if (mList.size() > position * 3) {
			final Book mBook1 = mList.get(position * 3);
			holder.bookName1.setText(mBook1.getName());
			holder.book1.setImageResource(mBook1.getCoverPager());
			// The tag icon appears only in selecting mode and shows the book's selectedRmv state.
			if (FragmentNotebook.isSelecting) {
				holder.tag1.setVisibility(View.VISIBLE);
				if (mBook1.isSelectedRmv()) {
					holder.tag1
							.setImageResource(R.drawable.icon_selected_onclick);
				} else {
					holder.tag1.setImageResource(R.drawable.icon_selected);
				}
			} else {
				holder.tag1.setVisibility(View.GONE);
			}
			holder.book1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// In selecting mode a tap toggles the book instead of opening it: remove-list
					// membership and the flag flip together, and notifyDataSetChanged redraws the
					// tag icons.
					if (FragmentNotebook.isSelecting) {
						if (mBook1.isSelectedRmv()) {
							mRemoveList.remove(mBook1);
						} else {
							mRemoveList.add(mBook1);
						}
						mBook1.setSelectedRmv(!mBook1.isSelectedRmv());
						notifyDataSetChanged();
						return;
					}
					Intent mIntent = new Intent(mContext,
							ReadBookActivity.class);
					// The list is read again at click time with the same index, and the book's
					// create time is the extra ReadBookActivity receives.
					mIntent.putExtra("create_time", mList.get(position * 3)
							.getCreateTime());
					mContext.startActivity(mIntent);

				}
			});
		} else {
			holder.book1.setImageResource(R.drawable.transparent);
			holder.bookName1.setText("");
			holder.tag1.setVisibility(View.GONE);
		}
		// Same binding as slot one, for index position*3+1.
		if (mList.size() > position * 3 + 1) {
			final Book mBook2 = mList.get(position * 3 + 1);
			holder.bookName2.setText(mBook2.getName());
			holder.book2.setImageResource(mBook2.getCoverPager());
			if (FragmentNotebook.isSelecting) {
				holder.tag2.setVisibility(View.VISIBLE);
				if (mBook2.isSelectedRmv()) {
					holder.tag2
							.setImageResource(R.drawable.icon_selected_onclick);
				} else {
					holder.tag2.setImageResource(R.drawable.icon_selected);
				}
			} else {
				holder.tag2.setVisibility(View.GONE);
			}
			holder.book2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (FragmentNotebook.isSelecting) {
						if (mBook2.isSelectedRmv()) {
							mRemoveList.remove(mBook2);
						} else {
							mRemoveList.add(mBook2);
						}
						mBook2.setSelectedRmv(!mBook2.isSelectedRmv());
						notifyDataSetChanged();
						return;
					}
					Intent mIntent = new Intent(mContext,
							ReadBookActivity.class);
					mIntent.putExtra("create_time", mList.get(position * 3 + 1)
							.getCreateTime());
					mContext.startActivity(mIntent);
				}
			});
		} else {
			holder.book2.setImageResource(R.drawable.transparent);
			holder.bookName2.setText("");
			holder.tag2.setVisibility(View.GONE);
		}
		// Same binding for index position*3+2, the last slot of the row.
		if (mList.size() > position * 3 + 2) {
			final Book mBook3 = mList.get(position * 3 + 2);
			holder.bookName3.setText(mBook3.getName());
			holder.book3.setImageResource(mBook3.getCoverPager());
			if (FragmentNotebook.isSelecting) {
				holder.tag3.setVisibility(View.VISIBLE);
				if (mBook3.isSelectedRmv()) {
					holder.tag3
							.setImageResource(R.drawable.icon_selected_onclick);
				} else {
					holder.tag3.setImageResource(R.drawable.icon_selected);
				}
			} else {
				holder.tag3.setVisibility(View.GONE);
			}
			holder.book3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (FragmentNotebook.isSelecting) {
						if (mBook3.isSelectedRmv()) {
							mRemoveList.remove(mBook3);
						} else {
							mRemoveList.add(mBook3);
						}
						mBook3.setSelectedRmv(!mBook3.isSelectedRmv());
						notifyDataSetChanged();
						return;
					}
					Intent mIntent = new Intent(mContext,
							ReadBookActivity.class);
					mIntent.putExtra("create_time", mList.get(position * 3 + 2)
							.getCreateTime());
					mContext.startActivity(mIntent);
				}
			});
		} else {
			holder.book3.setImageResource(R.drawable.transparent);
			holder.bookName3.setText("");
			holder.tag3.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView bookName1;
		TextView bookName2;
		TextView bookName3;
		ImageView book1;
		ImageView book2;
		ImageView book3;
		ImageView tag1;
		ImageView tag2;
		ImageView tag3;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so the caller also sees later toggles.
	 */
	public ArrayList<Book> getRmvList() {
		return mRemoveList;
	}

}
