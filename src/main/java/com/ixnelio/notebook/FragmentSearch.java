/*
 * Shows a search box whose submit button starts ShowSearchResultActivity with the box's text as
 * the "searchTxt" extra.
 */
package com.ixnelio.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixnelio.notebook.ui.base.BaseFragment;

/**
 * Name : 搜索
 */
public class FragmentSearch extends BaseFragment {
	private EditText etSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragnemt_search_layout, null);
		etSearch = (EditText) contentView.findViewById(R.id.search_txt);
		contentView.findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(getActivity(), ShowSearchResultActivity.class);
				// The text is read when the button is pressed and trimmed of surrounding spaces;
				// an empty box still starts the search activity.
				mIntent.putExtra("searchTxt", etSearch.getText().toString().trim());
				startActivity(mIntent);
			}
		});
		return contentView;
	}
}
