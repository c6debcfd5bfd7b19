/*
 * Reports the Back key to a listener before the input method handles it.
 */
package com.dalvonix.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that tells its listener when Back is pressed while the keyboard is up.
 */
public class CustomEditText extends EditText {
	private CustomEditTextBackListener backListener;

	public interface CustomEditTextBackListener {
		void onKeyboardBack();
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackListener(CustomEditTextBackListener backListener) {
		this.backListener = backListener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// onKeyPreIme sees Back while the soft keyboard is still up; checking ACTION_UP fires the
		// listener once per press, and with no listener set nothing happens.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
			backListener.onKeyboardBack();
		}
		// Still passed on, so the keyboard closes as usual after the callback.
		return super.onKeyPreIme(keyCode, event);
	}
}
