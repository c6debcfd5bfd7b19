/*
 * Reads the number typed into the dialog's EditText and, when the pager's current page is a
 * FlowFragment, asks that fragment to scroll to that id.
 */
package com.dalvonix.tianxigua.activity;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.EditText;

class GoToIdClickListener implements DialogInterface.OnClickListener {
	final TemplateListActivity activity;
	final EditText input;

	GoToIdClickListener(TemplateListActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		String id_str = input.getText().toString();
		int id;
		try {
			// Input that is not a whole number, such as "abc" or "1.5", ends the click without any
			// action.
			id = Integer.parseInt(id_str);
		} catch (NumberFormatException e) {
			return;
		}
		// The adapter caches one fragment per page, so this is the instance currently on screen.
		Fragment frag = activity.mAdapter.getItem(activity.mPager
				.getCurrentItem());
		if (frag == null)
			return;
		if (frag instanceof FlowFragment) {
			((FlowFragment) frag).scrollToId(id);
		}
	}
}
