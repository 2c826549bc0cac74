/*
 * Holds the handler that a pager page uses to reach its host; it stays null until setHandler is
 * called.
 */
package com.ixnelio.notebook.ui.base;

import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * The pages of MainActivity2's pager; they send it a page index through mHandler.
 */
public class BaseFragment extends Fragment {
	protected Handler mHandler;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}
}
