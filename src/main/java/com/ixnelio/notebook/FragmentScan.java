/*
 * Inflates the scan page's layout and returns it; it keeps no state and sets no listeners, so the
 * page shows only what the layout holds.
 */
package com.ixnelio.notebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnelio.notebook.ui.base.BaseFragment;

/**
 * Name : 扫描 (page 1; the scan tab opens the scanner itself)
 */
public class FragmentScan extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragnemt_scan_layout, null);
	}
}
