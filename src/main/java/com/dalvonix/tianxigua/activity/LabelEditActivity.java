/*
 * Lets the user edit a label's text and pick its colour and font, then returns the result to the
 * caller. onCreate reads the limits and starting values from the launching intent's extras, fills
 * the edit view and two horizontal pickers, and opens the soft keyboard. curColor and curFont are
 * shared: the picker listeners change them, and the OK handler reads them into the result intent.
 * Text watchers keep a remaining-character counter and cap the line count, while back, cancel and
 * keyboard-back all finish without setting a result.
 */
package com.dalvonix.tianxigua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrilin.data.AFListAdapter;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.ColorData;
import com.dalvonix.tianxigua.services.FontManager;
import com.dalvonix.tianxigua.view.ColorItemView;
import com.dalvonix.forum.view.CustomEditText;
import com.dalvonix.tianxigua.view.FontItemView;
import com.meetme.android.horizontallistview.HorizontalListView;

public class LabelEditActivity extends Activity implements View.OnClickListener, CustomEditText.CustomEditTextBackListener, TextWatcher {

	private ColorData curColor;
	private FontData curFont;
	private int maxLength;
	private int maxLines;
	private String text;
	
	private CustomEditText editView;
	private TextView maxLengthView;
	
	private AFListAdapter fontAdapter;
	private AFListAdapter colorAdapter;
	
	private ProgressBar progressView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds any content.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);		
		
		// Falls back to 16 characters and 1 line when the caller gives no limits.
		maxLength = getIntent().getIntExtra("max_length", 16);
		maxLines = getIntent().getIntExtra("max_lines", 1);
		text = getIntent().getStringExtra("text");
		curColor = new ColorData(getIntent().getIntExtra("color", Color.BLACK));
		curFont = FontManager.getInstance().getByName(getIntent().getStringExtra("font"));
		
		setContentView(R.layout.label_edit);
		findViewById(R.id.label_edit_cancel).setOnClickListener(this);
		findViewById(R.id.label_edit_ok).setOnClickListener(this);
		
		editView = (CustomEditText) findViewById(R.id.label_edit_input);
		editView.setBackListener(this);
		// The watcher is attached before setText, so filling in the preset text already fires it;
		// this is why onTextChanged checks maxLengthView for null.
		editView.addTextChangedListener(this);
		editView.setText(text);
		
		editView.setTextColor(curColor.getColor());
		
		// White text on a white background would be invisible, so white text gets a gray
		// background instead.
		if (curColor.getColor() == Color.WHITE) {
			editView.setBackgroundColor(getResources().getColor(R.color.edit_view_gray));
		} else {
			editView.setBackgroundColor(Color.WHITE);
		}
			
		editView.setTypeface(FontManager.getInstance().getTypeface(this, curFont));
	 	// Places the caret after the preset text so typing continues at its end.
	 	Editable etext = editView.getText();
	    if (etext instanceof Spannable) {
	        Spannable spannable = (Spannable)etext;
	        Selection.setSelection(spannable, etext.length());
	    }
	    
		
		maxLengthView = (TextView) findViewById(R.id.label_edit_number);
		// Shows characters left, e.g. a limit of 16 and the text "hello" gives 11; this expects
		// the text extra to be set.
		maxLengthView.setText(""+(maxLength - text.length()));
		
		HorizontalListView colorView = (HorizontalListView)findViewById(R.id.color_choose_view);
		colorAdapter = new AFListAdapter(this, ColorItemView.class);
		TypedArray colors = getResources().obtainTypedArray(R.array.font_colors);
		for (int i = 0; i < colors.length(); ++i) {
			// A palette entry that is not a colour is read as 0.
			colorAdapter.add(new ColorData(colors.getColor(i, 0)));
		}
		// TypedArray must be recycled once its values have been copied out.
		colors.recycle();
		colorView.setAdapter(colorAdapter);
		colorView.setOnItemClickListener(new ColorItemListener());
		colorAdapter.notifyDataSetChanged();
		
		fontAdapter = new AFListAdapter(this, FontItemView.class);
		fontAdapter.addAll(FontManager.getInstance().getFontList());
		HorizontalListView fontView = (HorizontalListView)findViewById(R.id.font_choose_view);
		fontView.setAdapter(fontAdapter);
		fontView.setOnItemClickListener(new FontItemListener());
		
		findViewById(R.id.label_edit_cancel).setOnClickListener(this);
		findViewById(R.id.label_edit_ok).setOnClickListener(this);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(editView, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Applies the tapped palette colour and repeats the onCreate rule that swaps in a gray
	 * background for white text.
	 */
	private class ColorItemListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			curColor = (ColorData) colorAdapter.getItem(position);
			editView.setTextColor(curColor.getColor());
			if (curColor.getColor() == Color.WHITE) {
				editView.setBackgroundColor(getResources().getColor(R.color.edit_view_gray));
			} else {
				editView.setBackgroundColor(Color.WHITE);
			}
		}

	}
	
	private class FontItemListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			curFont = (FontData) fontAdapter.getItem(position);
			editView.setTypeface(FontManager.getInstance().getTypeface(LabelEditActivity.this, curFont));
		}

	}

	public void onClick(View v) {
		if (v.getId() == R.id.label_edit_ok) {
			// OK only returns when the text fits the limit; e.g. 17 characters with a limit of 16
			// gives -1, and the tap does nothing.
			if (maxLength - editView.getText().toString().length() >= 0) {
				Intent intent = new Intent();
				intent.putExtra("text", editView.getText().toString());
				intent.putExtra("font", curFont.getName());
				intent.putExtra("color", curColor.getColor());
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (v.getId() == R.id.label_edit_cancel) {
			cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so it goes through cancel() alone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void cancel() {
		finish();
	}

	@Override
	public void onKeyboardBack() {
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the counter is updated here; an over-limit text is kept, and the OK check refuses
		// it.
		String text = editView.getText().toString();
		if (maxLengthView != null) {
			maxLengthView.setText(""+(maxLength - text.length()));
			// Gray while room remains, red at zero or below, e.g. 16 of 16 characters shows a red
			// 0.
			if (maxLength - text.length() > 0) {
				maxLengthView.setTextColor(Color.GRAY);
			} else {
				maxLengthView.setTextColor(Color.RED);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		int lines = editView.getLineCount();
		// Over the line limit one character is removed: the one before a collapsed caret when the
		// caret is inside the text, e.g. "ab|c" becomes "ac", otherwise the last one.
		if(lines > maxLines){
			String str = s.toString();
			int cursorStart = editView.getSelectionStart();
			int cursorEnd = editView.getSelectionEnd();
			if(cursorStart == cursorEnd && (cursorStart < str.length()) && cursorStart >= 1){
				str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
			}else{
				str = str.substring(0, s.length() - 1);
			}
			// setText runs the watchers again on the shortened text, and the caret is then moved
			// to the end.
			editView.setText(str);
			editView.setSelection(editView.getText().length());
			// Shows a short notice that includes the line limit.
			Toast.makeText(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+maxLines+"\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		}
	}

}
