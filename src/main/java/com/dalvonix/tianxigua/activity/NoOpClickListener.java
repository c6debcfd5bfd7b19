/*
 * Dialog button listener whose click handler does nothing; it keeps the activity it was built with
 * but never reads it.
 */
package com.dalvonix.tianxigua.activity;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final TemplateListActivity activity;

	NoOpClickListener(TemplateListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

	}
}
