/*
 * Creates a new notebook, or edits one passed in as the "book" extra, and keeps the stored book
 * list in step with it. The cover is chosen in ItemPicViewPagerActivity and comes back through the
 * shared Constants.curCover. Pages are scanned in CaptureActivity and then viewed in
 * ShowCurPageActivity, whose page path is read from Constants.currentPagePath. Books are matched
 * by creation time: a save removes the stored entry with the same time, appends mBook and writes
 * the whole list through CommonUtils.saveBookList.
 */
package com.ixnelio.notebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnelio.notebook.scan.CaptureActivity;
import com.ixnelio.notebook.util.Book;
import com.ixnelio.notebook.util.CommonUtils;
import com.ixnelio.notebook.util.Constants;

import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * Name : 创建新的笔记本页面
 * 
 */

public class CreateBookActivity extends Activity {
	/**
	 * Request codes for the three child screens; onActivityResult switches on them.
	 */
	public static final int TO_SELECT_COVER = 197;
	public static final int TO_SCAN_INNER_PAGE = 198;
	public static final int TO_SHOW_CUR_PAGE = 196;
	/**
	 * Every stored book, read at start and written back whole on each save.
	 */
	private ArrayList<Book> mBookList;
	private ImageView mFengmian;
	/**
	 * Number of scanned pages, kept equal to the size of mInnerPageList as pages are appended.
	 */
	private int pageCount = 0;
	private Book mBook;
	/**
	 * False once an existing book arrives in the extras, so saving replaces its stored entry
	 * instead of adding a second one.
	 */
	private boolean isNewBook = true;
	private Button scanInner;
	private EditText bookName;
	private EditText bookType;
	private TextView submit;
	/**
	 * Stored entry found by creation time, removed before mBook is appended.
	 */
	private Book mRmbBook = null;
	private ArrayList<String> mInnerPageList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_book);
		// May be null when nothing is stored yet; the check below replaces null with an empty
		// list.
		mBookList = CommonUtils.readBookList(this);
		mFengmian = (ImageView) findViewById(R.id.fengmian);
		mFengmian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(CreateBookActivity.this,
						ItemPicViewPagerActivity.class);
				startActivityForResult(mIntent,TO_SELECT_COVER);
			}
		});
		if (mBookList == null) {
			mBookList = new ArrayList<Book>();
		}
		// Defaults for a new book; the creation time set here is its identity key for every later
		// replace.
		mBook = new Book();
		mInnerPageList = new ArrayList<String>();
		mBook.setCoverPager(R.drawable.cover_default);
		mBook.setCreateTime(new Date().getTime());
		scanInner = (Button) findViewById(R.id.scan_inner);
		bookName = (EditText) findViewById(R.id.book_name);
		bookType = (EditText) findViewById(R.id.book_type);
		submit =  (TextView) findViewById(R.id.submit);
		// An existing book overrides the defaults and brings its cover, texts, pages and page
		// count.
		if (getIntent().getExtras().getSerializable("book") != null) {
			mBook = (Book) getIntent().getExtras().getSerializable("book");
			mFengmian.setImageResource(mBook.getCoverPager());
			bookName.setText(mBook.getName());
			bookType.setText(mBook.getType());
			mInnerPageList = mBook.getInnerPager();
			pageCount = mBook.getPagerNum();
			isNewBook = false;
		}
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (bookName.getText().toString().trim() == null
						|| bookName.getText().toString().trim().equals("")) {
					Toast.makeText(CreateBookActivity.this, "请输入书本名称", Toast.LENGTH_SHORT).show();
					return;
				}
				if (bookType.getText().toString().trim() == null
						|| bookType.getText().toString().trim().equals("")) {
					Toast.makeText(CreateBookActivity.this, "请输入书本类型", Toast.LENGTH_SHORT).show();
					return;
				}
				// When editing, the old entry is dropped first so the add below replaces it rather
				// than duplicating it.
				if (!isNewBook) {
					for (Book mbook : mBookList) {
						if (mbook.getCreateTime() == mBook.getCreateTime()) {
							mRmbBook = mbook;
							break;
						} 
					}
					mBookList.remove(mRmbBook);
				}
				mBook.setName(bookName.getText().toString().trim());
				mBook.setType(bookType.getText().toString().trim());
				mBook.setPagerNum(pageCount);
				mBook.setInnerPager(mInnerPageList);
				mBookList.add(mBook);
				CommonUtils.saveBookList(mBookList, CreateBookActivity.this);
				Toast.makeText(CreateBookActivity.this, isNewBook ? "创建成功": "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		scanInner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Scanning needs a name and a type, because a scanned page saves the book at once.
				if (bookName.getText().toString().trim() == null
						|| bookName.getText().toString().trim().equals("")) {
					Toast.makeText(CreateBookActivity.this, "请输入书本名称", Toast.LENGTH_SHORT).show();
					return;
				}
				if (bookType.getText().toString().trim() == null
						|| bookType.getText().toString().trim().equals("")) {
					Toast.makeText(CreateBookActivity.this, "请输入书本类型", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent mIntent = new Intent(CreateBookActivity.this, CaptureActivity.class);
				startActivityForResult(mIntent, TO_SCAN_INNER_PAGE);
			}
		});
		// With "isToCover" set, the cover picker opens straight away, as if the cover had been
		// tapped.
		if (getIntent().getBooleanExtra("isToCover", false)) {
			Intent mIntent = new Intent(CreateBookActivity.this,
					ItemPicViewPagerActivity.class);
			startActivityForResult(mIntent, TO_SELECT_COVER);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TO_SELECT_COVER:
			// A curCover of 0 means no cover was picked, so the default is used; it is reset to 0
			// so the next picker starts clean.
			mFengmian.setImageResource(Constants.curCover == 0 ? R.drawable.cover_default:Constants.curCover);
			mBook.setCoverPager(Constants.curCover == 0 ? R.drawable.cover_default:Constants.curCover);
			Constants.curCover = 0;
			break;
		case TO_SCAN_INNER_PAGE:
			if (resultCode == RESULT_OK) {
				// Only scan results containing the expected host string lead to the page view; any
				// other code shows a toast and nothing is saved.
				if (data.getStringExtra("RESULT").contains("ixnelio-print.com")) {
					Intent mIntent = new Intent(CreateBookActivity.this, ShowCurPageActivity.class);
					startActivityForResult(mIntent, TO_SHOW_CUR_PAGE);
				} else {
					Toast.makeText(this, "请使用联华笔记本", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case TO_SHOW_CUR_PAGE:

			if (resultCode == RESULT_OK) {
				// A new page is appended and counted. For example, with two pages stored, the
				// third scan makes pageCount 3, and "to_num" becomes 2, the index of that new
				// page.
				mInnerPageList.add(new String(Constants.currentPagePath));
				pageCount ++;
				//通知修改，不是添加
				if (!isNewBook) {
					for (Book mbook : mBookList) {
						if (mbook.getCreateTime() == mBook.getCreateTime()) {
							mRmbBook = mbook;
							break;
						} 
					}
					mBookList.remove(mRmbBook);
				}
				// The book is saved here without pressing submit, taking whatever name and type
				// are in the fields.
				mBook.setName(bookName.getText().toString().trim());
				mBook.setType(bookType.getText().toString().trim());
				mBook.setPagerNum(pageCount);
				mBook.setInnerPager(mInnerPageList);
				mBookList.add(mBook);	
				CommonUtils.saveBookList(mBookList, CreateBookActivity.this);
				
				//然后，我们将会打开书本，看一看刚才页面中的东西
				Intent mIntent = new Intent(CreateBookActivity.this, ReadBookActivity.class);
				mIntent.putExtra("create_time", mBook.getCreateTime());
				mIntent.putExtra("to_num", pageCount - 1);
				startActivity(mIntent);
				finish();
				
			} else {
				// Cancelling the page view reopens the scanner, so the user goes back to scanning.
				if (resultCode == RESULT_CANCELED) {
					Intent mIntent = new Intent(CreateBookActivity.this,
							CaptureActivity.class);
					startActivityForResult(mIntent, TO_SCAN_INNER_PAGE);
				}
			}
		break;
		default:
			break;
		}
	}

}
