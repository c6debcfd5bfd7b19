/*
 * Title-less dialog with a share button and a close button; the share button calls the listener's
 * onShare and then dismisses, while close only dismisses.
 */
package com.dalvonix.tianxigua.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonix.tianxigua.R;

public class SharePopDialog extends Dialog implements android.view.View.OnClickListener{
	ImageView closeBtn;
	TextView shareBtn;
	SharePopDialogListener listener;
	String content;
	String title;

	public SharePopDialog(Context context, SharePopDialogListener listener){
		super(context);
		this.listener=listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_pop_dlg);
		// Touches outside do not close it; the back key still cancels it without calling the
		// listener.
		setCanceledOnTouchOutside(false);
		shareBtn=(TextView) findViewById(R.id.share_pop_unclock);
		closeBtn=(ImageView) findViewById(R.id.share_pop_close);
		shareBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.share_pop_close)
			dismiss();
		else{
			// The listener is called without a null check, so one must be passed to the
			// constructor.
			listener.onShare();
			dismiss();
		}
	}
	public interface SharePopDialogListener{
		public void onShare ();
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
