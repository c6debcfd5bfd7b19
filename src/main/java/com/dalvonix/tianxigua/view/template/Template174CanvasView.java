/*
 * Builds a poster view with a cropped background, two horizontally centred lines of text and a
 * square image below them that shows text1 as a circular word bitmap from TextGen. updateData
 * creates and adds all four children, placing them from getWidth() and getHeight(), which are zero
 * until the view has been laid out. setImage and updateText work on the children updateData
 * created. Integer tags route taps: -1 is the background, 0 and 2 both edit the first text, and 1
 * edits the second, so editing the first text also redraws the circular image.
 */
package com.dalvonix.tianxigua.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.FontManager;
import com.dalvonix.tianxigua.utils.TextGen;
import com.dalvonix.tianxigua.view.CanvasView;
import com.dalvonix.tianxigua.view.CustomImageView;

public class Template174CanvasView extends CanvasView {

	CustomImageView bgImageView;
	TextView textView1;
	TextView textView2;
	ImageView wordImageView;

	/**
	 * These fields are both the defaults and the current state: updateText overwrites them, and
	 * onClick hands them to the listener so an editor opens on the current values.
	 */
	String text1 = "赵";
	String text2 = "zhao";
	String font1 = "FZJingLeiS-R-GB";
	String font2 = "FZJingLeiS-R-GB";
	int color1 = 0xff50C26B;
	int color2 = 0xff50C26B;
	int fontSize1 = 0;
	int fontSize2 = 0;

	/**
	 * Sizes come from the screen scale and are applied as raw pixels. With a scale of 2.0, the
	 * first text is 128 px and the second is 64 px.
	 */
	public Template174CanvasView(Context context) {
		super(context);

		float scale = WWScreenUtils.getInstance(getContext()).getScale();
		this.fontSize1 = (int) (64 * scale);
		this.fontSize2 = (int) (32 * scale);
	}

	/**
	 * A null template does nothing. Children are added in drawing order, so the background sits at
	 * the bottom and the word image on top.
	 */
	public void updateData(Template template) {
		if (template != null) {
			this.template = template;

			{
				bgImageView = new CustomImageView(getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				addView(bgImageView, params);
				// Tag -1 marks the background for onClick, which reports it as an image tap rather
				// than a text tap.
				bgImageView.setTag(-1);
				bgImageView.setOnClickListener(this);
				bgImageView.setScaleType(ScaleType.CENTER_CROP);
				bgImageView.setImageResource(R.drawable.template_174_bg);
			}

			{
				this.textView1 = new TextView(getContext());
				int leftMudge = 104 * this.getWidth() / 1242;

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Vertical positions scale with the view width over 1242. On a 621 px wide view,
				// this top margin is 320 px and the second text's is 480 px.
				params.topMargin = 640 * this.getWidth() / 1242;
				addView(textView1, params);
				textView1.setTag(0);
				textView1.setOnClickListener(this);
				textView1.setText(text1);
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fontSize1);
				textView1.setTextColor(color1);

				Typeface typeface = FontManager.getInstance().getTypeFaceByName(getContext(), font1);
				textView1.setTypeface(typeface);
			}

			{
				this.textView2 = new TextView(getContext());

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.topMargin = 960 * this.getWidth() / 1242;
				addView(textView2, params);
				textView2.setTag(1);
				textView2.setOnClickListener(this);
				textView2.setText(text2);
				textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fontSize2);
				textView2.setTextColor(color2);

				Typeface typeface = FontManager.getInstance().getTypeFaceByName(getContext(), font2);
				textView2.setTypeface(typeface);
			}

			{
				this.wordImageView = new CustomImageView(getContext());
				// The square is 400/1242 of the width and is centred by equal side margins. On a
				// 1242 by 2000 px view it is 400 px square, with a top margin of 1280 and a bottom
				// margin of 2000 - 400 - 1280 = 320.
				int imageViewSize = 400 * this.getWidth() / 1242;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageViewSize, imageViewSize);
				int leftMargin = (this.getWidth() - imageViewSize) / 2;
				int rightMagin = (this.getWidth() - imageViewSize) / 2;
				int topMargin = 1280 * this.getWidth() / 1242;
				int bottomMargin = this.getHeight() - imageViewSize - topMargin;

				params.setMargins(leftMargin, topMargin, rightMagin, bottomMargin);
				addView(wordImageView, params);

				wordImageView.setOnClickListener(this);
				wordImageView.setTag(2);
				wordImageView.setScaleType(ScaleType.FIT_XY);

				// 圆形字图与 text1 同步
				Typeface typeface = FontManager.getInstance().getTypeFaceByName(getContext(), font1);
				TextGen textGen = new TextGen(getContext(), text1, 0, color1, typeface, 640, 640);
				Bitmap bitmap = textGen.genCircelWord();
				// FIT_XY stretches the TextGen bitmap to fill the square at whatever size it comes
				// back.
				wordImageView.setImageBitmap(bitmap);
			}

		}
	}

	/**
	 * Only the background takes an image; the index does not pick a target.
	 */
	public void setImage(int index, String path) {
		bgImageView.setLocalImage(path, 0);
	}

	/**
	 * Indexes 0 and 2 share one branch because the word image mirrors text1, so the circular
	 * bitmap is rebuilt here with the new text, colour and typeface. Font sizes keep their
	 * constructor values, and any other index is ignored.
	 */
	public void updateText(int index, String text, int color, String fontString) {
		if (index == 0 || index == 2) {
			this.text1 = text;
			this.color1 = color;
			this.font1 = fontString;

			this.textView1.setText(text1);
			this.textView1.setTextColor(color1);
			Typeface typeface = FontManager.getInstance().getTypeFaceByName(getContext(), font1);
			this.textView1.setText(this.text1);
			this.textView1.setTypeface(typeface);

			TextGen textGen = new TextGen(getContext(), text1, 0, color1, typeface, 640, 640);
			Bitmap bitmap = textGen.genCircelWord();
			wordImageView.setImageBitmap(bitmap);
		} else if (index == 1) {
			this.text2 = text;
			this.color2 = color;
			this.font2 = fontString;

			this.textView2.setText(text2);
			this.textView2.setTextColor(color2);
			Typeface typeface = FontManager.getInstance().getTypeFaceByName(getContext(), font2);
			this.textView2.setText(this.text2);
			this.textView2.setTypeface(typeface);
		}
	}

	/**
	 * The tag set in updateData chooses which text state is reported. The last two numbers passed
	 * are 1, 1 for the first text and 1, 10 for the second.
	 */
	public void onClick(View v) {
		AFLog.d("" + v.getTag());
		int index = (Integer) v.getTag();
		if (index == -1) {
			listener.onImageClick(index);
		} else if (index == 0 || index == 2) {
			listener.onTextClick(index, text1, color1, font1, 1, 1);
		} else if (index == 1) {
			listener.onTextClick(index, text2, color2, font2, 1, 10);
		}
	}
}
