/*
 * Shows the stored books whose name or type exactly equals a search string passed in the launching
 * intent, in two tabs: name matches and type matches. onResume reloads every stored book and
 * rebuilds both filtered lists. One adapter shows whichever list the selected tab points it at,
 * and the type field records that tab so row clicks index the same list. Each row can open the
 * book for reading, open it in the editor, or delete it after a confirmation dialog, which also
 * saves the remaining books.
 */
package com.ixnelio.notebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnelio.notebook.util.Book;
import com.ixnelio.notebook.util.CommonUtils;

import java.util.ArrayList;

public class ShowSearchResultActivity extends Activity{
	private String searchTxt = "";
	private TextView back;
	private ListView mList;
	private RelativeLayout btnName;
	private RelativeLayout btnType;
	private TextView tvType;//类型字体
	private TextView tvName;
	public static final int TYPE_TYPE = 0;
	public static final int TYPE_NAME = 1;
	/**
	 * Filled in place by onResume and handed to the adapter by reference, so clearing and
	 * refilling them changes what the adapter shows without swapping lists.
	 */
	private ArrayList<Book> mTypeBookList = new ArrayList<Book>();
	private ArrayList<Book> mNameBookList = new ArrayList<Book>();
	/**
	 * The full stored list as loaded in onResume; deletions remove from it before it is saved
	 * back, so the saved list loses only the deleted book.
	 */
	private ArrayList<Book> mBookList;
	private MyAdapter madapter;
	/**
	 * Starts on the name tab, matching the adapter's initial list and the selection set in
	 * onCreate.
	 */
	private int type = TYPE_NAME;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_layout);
		
		searchTxt = getIntent().getStringExtra("searchTxt");
		
		back = (TextView) findViewById(R.id.back);
		mList = (ListView) findViewById(R.id.listview);
		btnName = (RelativeLayout) findViewById(R.id.type_name);
		btnType = (RelativeLayout) findViewById(R.id.type_type);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvName = (TextView) findViewById(R.id.tv_name);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowSearchResultActivity.this.finish();
			}
		});
		btnName.setSelected(true);
		btnType.setSelected(false);
		btnName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// type must change together with the adapter's list, because the item click
				// handler uses it to pick which list the clicked position indexes.
				type = TYPE_NAME;
				madapter.changeList(mNameBookList);
				madapter.notifyDataSetChanged();
				
				btnName.setSelected(true);
				btnType.setSelected(false);
				// The selected tab's label turns white and the other tab's label takes
				// R.color.chengse.
				tvType.setTextColor(getResources().getColor(R.color.chengse));
				tvName.setTextColor(Color.parseColor("#ffffff"));
			}
		});
		btnType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				type = TYPE_TYPE;
				madapter.changeList(mTypeBookList);
				madapter.notifyDataSetChanged();
				
				btnName.setSelected(false);
				btnType.setSelected(true);
				tvName.setTextColor(getResources().getColor(R.color.chengse));
				tvType.setTextColor(Color.parseColor("#ffffff"));
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowSearchResultActivity.this.finish();
			}
		});
		
		// finish() only asks for the activity to close, so the setup below still runs.
		if(searchTxt==null)finish();
		madapter = new MyAdapter(mNameBookList,ShowSearchResultActivity.this);
		mList.setAdapter(madapter);
		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent mIntent = new Intent(ShowSearchResultActivity.this,ReadBookActivity.class);
				if(type==TYPE_NAME){
					// arg2 is the row position in the list the adapter currently shows, and the
					// book's create time is passed to ReadBookActivity as its key.
					mIntent.putExtra("create_time", mNameBookList.get(arg2).getCreateTime());
				}else{
					mIntent.putExtra("create_time", mTypeBookList.get(arg2).getCreateTime());
				}
				ShowSearchResultActivity.this.startActivity(mIntent);
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		mBookList = CommonUtils.readBookList(this);
		if(mBookList==null||mBookList.isEmpty()){
			Toast.makeText(this, "您还没有笔记", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		//首先清空
		mNameBookList.clear();
		mTypeBookList.clear();
		for(Book book:mBookList){
			// Only exact, case-sensitive equality counts. Inserting at index 0 reverses stored
			// order: matching books A, B, C are listed as C, B, A.
			if(book.getName().equals(searchTxt)){
				mNameBookList.add(0,book);
			}
			if(book.getType().equals(searchTxt)){
				mTypeBookList.add(0,book);
			}
		}
		// Refreshes whichever list is showing, because both lists were refilled in place.
		madapter.notifyDataSetChanged();
	}
	
	
	class MyAdapter extends BaseAdapter{
		ArrayList<Book> mbooklist;
		Context mContext;
		LayoutInflater inflater;
		public MyAdapter(){}
		public MyAdapter(ArrayList<Book> mbooklist,Context mContext){
			this.mbooklist = mbooklist;
			this.mContext = mContext;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		}
		@Override
		public int getCount() {
			return mbooklist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mbooklist.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			// Positions serve as ids, so an id is only valid until the list changes.
			return arg0;
		}
		@Override
		public View getView(int arg0, View contentView, ViewGroup arg2) {
			final Book book = mbooklist.get(arg0);
			ViewHolder mVh;
			// Recycled rows reuse their ViewHolder. The listeners below are set again on every
			// call so they act on the book now shown in the row, not the one it first showed.
			if(contentView==null){
				mVh = new ViewHolder();
				contentView = inflater.inflate(R.layout.search_list_item, null);
				mVh.bookCover = (ImageView) contentView.findViewById(R.id.book_cover);
				mVh.bookName = (TextView) contentView.findViewById(R.id.book_name);
				mVh.bookType = (TextView) contentView.findViewById(R.id.book_type);
				mVh.tvDel = (TextView) contentView.findViewById(R.id.item_delete);
				mVh.tvEdit = (TextView) contentView.findViewById(R.id.item_edit);
				contentView.setTag(mVh);
			}else{
				mVh = (ViewHolder) contentView.getTag();
			}
			mVh.bookCover.setImageResource(book.getCoverPager());
			mVh.bookName.setText(book.getName());
			mVh.bookType.setText("类别--"+book.getType());
			mVh.tvDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ShowSearchResultActivity.this);
					builder.setMessage("确认删除该书本?")
					       .setCancelable(false)
					       .setPositiveButton("是", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   // mbooklist is the same object as the current tab's list, so
					        	   // this removal also updates that field of the activity.
					        	   mbooklist.remove(book);
					        	   notifyDataSetChanged();
					        	   mBookList.remove(book);
					        	   CommonUtils.saveBookList(mBookList, mContext);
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
			});
			mVh.tvEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mIntent = new Intent(ShowSearchResultActivity.this,CreateBookActivity.class);
					Bundle mBundle = new Bundle();
					/**
					 * false 表示是编辑的
					 */
					mIntent.putExtra("isToCover", false);
					mBundle.putSerializable("book", book);
					mIntent.putExtras(mBundle);
					ShowSearchResultActivity.this.startActivity(mIntent);
				}
			});
			return contentView;
		}
		public void changeList(ArrayList<Book> mbooklist){
			// Only swaps the reference; callers must call notifyDataSetChanged afterwards, as both
			// tab handlers do.
			this.mbooklist = mbooklist;
		}
		
	}
	class ViewHolder{
		ImageView bookCover;
		TextView bookName;
		TextView bookType;
		TextView tvEdit;
		TextView tvDel;
	}
}
