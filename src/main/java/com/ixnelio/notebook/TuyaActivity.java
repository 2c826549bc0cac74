package com.ixnelio.notebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnelio.notebook.util.QuicklyGoodsBimp;
import com.ixnelio.notebook.widget.TuyaView;

import java.io.IOException;

/**
 * 涂鸦页面
 */
public class TuyaActivity extends Activity {
	
	private TuyaView tuyaView = null;
	private RelativeLayout mRl;
	private TextView tvColor;
	private TextView tvBack;
	private TextView tvSave;
	private TextView tvUndo;
	private TextView tvRedo;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		path = getIntent().getStringExtra("path");
		try {
			// The decoded image is copied as a mutable ARGB_8888 bitmap so the drawing view can
			// paint onto it. Its width and height set the canvas size.
			Bitmap bm =  QuicklyGoodsBimp.revitionImageSize(path).copy(Bitmap.Config.ARGB_8888, true);
			tuyaView = new TuyaView(this, bm.getWidth(), bm.getHeight(),bm);
		} catch (IOException e) {
			e.printStackTrace();
			// Without a readable image there is nothing to draw on; the caller gets RESULT_CANCELED.
			finish();
			return;
		}
		setContentView(R.layout.tuya_layout);
		
		//set view
		mRl = (RelativeLayout) findViewById(R.id.tuya_view);
		tvColor = (TextView) findViewById(R.id.select_color);
		tvColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(TuyaActivity.this,SelectPaintColorActivity.class);
				// Request code 0. The chosen colour and alpha come back in onActivityResult.
				startActivityForResult(mIntent, 0);
			}
		});
		mRl.addView(tuyaView);
		tvUndo = (TextView) findViewById(R.id.undo);
		tvRedo = (TextView) findViewById(R.id.redo);
		tvSave = (TextView) findViewById(R.id.save);
		tvBack = (TextView) findViewById(R.id.back);
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// RESULT_CANCELED tells the caller the image was not saved.
				TuyaActivity.this.setResult(RESULT_CANCELED);
				TuyaActivity.this.finish();
			}
		});
		tvUndo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tuyaView.undo();
			}
		});
		tvRedo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tuyaView.redo();
			}
		});
		tvSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Saves back to the path the image was loaded from, then reports RESULT_OK.
				tuyaView.saveToSDCard(path);
				TuyaActivity.this.setResult(RESULT_OK);
				TuyaActivity.this.finish();
			}
		});
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK keeps the current paint. Alpha arrives as 0..1 and
		// is scaled and truncated to 0..255: 0.5 gives 127. A missing alpha defaults to 1, which
		// gives 255.
		if(resultCode==RESULT_OK){
			tuyaView.setPaintColor(Color.parseColor(data.getStringExtra("color")));
			tuyaView.setPaintAlpha((int)(data.getFloatExtra("alpha", 1f)*255));
		}
	}
	
}
