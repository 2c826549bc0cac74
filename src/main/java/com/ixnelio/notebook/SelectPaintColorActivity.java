/*
 * Lets the user mix a paint colour from red, green, blue and alpha sliders, preview it, and return
 * it to the caller. Each slider change recomputes a colour string and an opacity from all four
 * bars, whichever bar moved. Confirm puts both into the result intent as color and alpha.
 */
package com.ixnelio.notebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SelectPaintColorActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	private TextView tvBack;
	private TextView tvConfirm;
	private TextView tvShowColor;
	
	private SeekBar sbRed;
	private SeekBar sbGreen;
	private SeekBar sbBlue;
	private SeekBar sbAlpha;
	
	/**
	 * Starts as opaque black in #aarrggbb form; after the first slider change it holds only
	 * #rrggbb, with opacity kept apart in alpha.
	 */
	private String color = "#ff000000";
	private float alpha = 1.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_color_layout);
		
		tvBack = (TextView)findViewById(R.id.back);
		tvConfirm = (TextView)findViewById(R.id.confirm);
		tvShowColor = (TextView)findViewById(R.id.show_color);
		
		sbRed = (SeekBar)findViewById(R.id.pb_red);
		sbGreen = (SeekBar)findViewById(R.id.pb_green);
		sbBlue = (SeekBar)findViewById(R.id.pb_blue);
		sbAlpha = (SeekBar)findViewById(R.id.pb_alpha);
		
		sbAlpha.setOnSeekBarChangeListener(this);
		sbGreen.setOnSeekBarChangeListener(this);
		sbBlue.setOnSeekBarChangeListener(this);
		sbRed.setOnSeekBarChangeListener(this);
		
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPaintColorActivity.this.finish();
			}
		});
		
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent serves only as result data; setResult does not start the named class.
				Intent mIntent = new Intent(SelectPaintColorActivity.this, TuyaActivity.class);
				mIntent.putExtra("color", color);
				mIntent.putExtra("alpha", alpha);
				setResult(RESULT_OK, mIntent);
				SelectPaintColorActivity.this.finish();
			}
		});
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		// The alpha bar is inverted: progress 0 gives 1.0 and 255 gives 0.0. Each channel becomes
		// lowercase hex padded to two digits; example: red 10, green 255, blue 0 gives #0aff00.
		alpha = 1.0f - sbAlpha.getProgress() / 255.0f;
		color = "#" + (Integer.toHexString(sbRed.getProgress()).length() == 1?"0"+Integer.toHexString(sbRed.getProgress()):Integer.toHexString(sbRed.getProgress()))
		 + (Integer.toHexString(sbGreen.getProgress()).length() == 1?"0"+Integer.toHexString(sbGreen.getProgress()):Integer.toHexString(sbGreen.getProgress()))
		 + (Integer.toHexString(sbBlue.getProgress()).length() == 1?"0"+Integer.toHexString(sbBlue.getProgress()):Integer.toHexString(sbBlue.getProgress()));
		// Colour goes to the background and opacity to the view alpha, kept apart just as in the
		// result.
		tvShowColor.setBackgroundColor(Color.parseColor(color));
		tvShowColor.setAlpha(alpha);
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
