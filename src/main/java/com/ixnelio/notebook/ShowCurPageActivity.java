/*
 * Shows the page image stored at Constants.currentPagePath for review and returns RESULT_OK on
 * confirm or RESULT_CANCELED on cancel; callers read only the result code. If decoding fails the
 * image stays empty and both buttons still work.
 */
package com.ixnelio.notebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.ixnelio.notebook.util.Constants;
import com.ixnelio.notebook.util.QuicklyGoodsBimp;

import java.io.IOException;

public class ShowCurPageActivity extends Activity {
	
	private ImageView mCurPage;

	private ImageView mIvConfirm;
	private ImageView mIvCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		setContentView(R.layout.show_cur_page_layout);
		
		mCurPage = (ImageView)findViewById(R.id.cur_page);
		mIvConfirm = (ImageView)findViewById(R.id.ok);
		mIvCancel = (ImageView)findViewById(R.id.cancel);
		
		try {
			// The path comes from the shared Constants field, not from the intent.
			mCurPage.setImageBitmap(QuicklyGoodsBimp.revitionImageSize(Constants.currentPagePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mIvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				ShowCurPageActivity.this.finish();
			}
		});
		
		mIvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same code as leaving with back; ReadBookActivity answers it by reopening the
				// scanner.
				setResult(RESULT_CANCELED);
				ShowCurPageActivity.this.finish();
			}
		});
	}
	
}
