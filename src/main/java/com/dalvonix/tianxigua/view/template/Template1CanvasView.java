/*
 * Builds a poster whose large background word is rendered into a bitmap with a horizontal band cut
 * out of its middle, with a one-line front text shown inside that band. genBgTextView draws the
 * word through createBg, then erases a strip from createMask using DST_OUT, so the background
 * image shows through the gap where the front text sits. The front TextView is centred in the same
 * wrapper as the bitmap, and its height equals the strip height, frontFontSize * 1.4, which is why
 * updateData and updateText both pass that value. Tags route taps: -1 is the background, 0 the
 * word bitmap, and anything else the front text.
 */
package com.dalvonix.tianxigua.view.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.LocalShapeTemplateData;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.FontManager;
import com.dalvonix.tianxigua.view.CanvasView;
import com.dalvonix.tianxigua.view.CustomImageView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Template1CanvasView extends CanvasView implements View.OnClickListener {

	CustomImageView bgImageView;
	ImageView bgTextView;
	TextView frontTextView;

	/**
	 * These fields are the current texts, colours and font names. updateText replaces them, and
	 * onClick reports them to the listener.
	 */
	String bgText = "孤单";
	String frontText = "是一个人的狂欢 狂欢是一个人的";
	int bgColor = 0xffFFFFFF;
	int frontColor = 0xffFFFFFF;
	String bgFont = "迷你简菱心";
	String frontFont = "迷你简菱心";
	int bgFontSize = 0;
	int frontFontSize = 0;

	/**
	 * DST_OUT keeps the destination only where the source is transparent, so drawing an opaque
	 * shape with it erases that area.
	 */
	private static final Xfermode MASK_XFERMODE;
	private LocalShapeTemplateData data;

	static {
		MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	}

	/**
	 * With a screen scale of 2.0, the word is 192 px and the front text 48 px. The band is then 67
	 * px tall, since 48 * 1.4 = 67.2 is truncated.
	 */
	public Template1CanvasView(Context context) {
		super(context);

		float scale = WWScreenUtils.getInstance(getContext()).getScale();
		this.bgFontSize = (int) (96 * scale);
		this.frontFontSize = (int) (24 * scale);
	}

	/**
	 * A null template does nothing.
	 */
	public void updateData(Template template) {
		if (template != null) {
			this.template = template;

			{
				bgImageView = new CustomImageView(getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				addView(bgImageView, params);
				bgImageView.setTag(-1);
				bgImageView.setOnClickListener(this);
				bgImageView.setScaleType(ScaleType.CENTER_CROP);
				bgImageView.setImageResource(R.drawable.template_1_bg);
			}

			{
				bgTextView = new ImageView(getContext());
				ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);

				RelativeLayout wrap = new RelativeLayout(getContext());
				// The wrapper's child is fixed at 1.2 times the word font size, the same height
				// genBgTextView gives its bitmap, so FIT_XY does not stretch the bitmap
				// vertically. At size 192 both are 230 px.
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						(int) (bgFontSize * 1.2));
				params2.addRule(RelativeLayout.CENTER_IN_PARENT);
				wrap.addView(bgTextView, params2);
				bgTextView.setTag(0);
				bgTextView.setOnClickListener(this);
				bgTextView.setScaleType(ScaleType.FIT_XY);
				// 背景大字，中间挖空一条用于放置前景文字
				Bitmap bitmap = this.genBgTextView(bgText, bgFontSize, frontText, (int) (frontFontSize * 1.4));
				bgTextView.setImageBitmap(bitmap);

				frontTextView = new TextView(getContext());
				RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (frontFontSize * 1.4));
				params3.addRule(RelativeLayout.CENTER_IN_PARENT);
				wrap.addView(frontTextView, params3);
				frontTextView.setTag(1);
				frontTextView.setTextColor(frontColor);
				frontTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, frontFontSize);
				frontTextView.setOnClickListener(this);
				frontTextView.setText(frontText);
				// One line, no font padding and centre gravity keep the text within the band
				// height, so it does not spill past the cut-out.
				frontTextView.setLines(1);
				frontTextView.setIncludeFontPadding(false);
				frontTextView.setGravity(Gravity.CENTER);
				Typeface typeface = FontManager.getInstance().getTypeFaceByName(getContext(), frontFont);
				frontTextView.setTypeface(typeface);

				// The wrapper is centred in the view, which places the band at the middle of the
				// screen.
				this.addView(wrap, params);
			}

		}
	}

	public void setImage(int index, String path) {
		bgImageView.setLocalImage(path, 0);
	}

	/**
	 * The fields are set before the bitmap is rebuilt because genBgTextView and createBg read
	 * bgColor and bgFont from the fields, not from parameters. Index 1 only restyles the TextView,
	 * since the band size depends on frontFontSize alone; other indexes are ignored.
	 */
	public void updateText(int index, String text, int color, String fontString) {
		if (index == 0) {
			this.bgText = text;
			this.bgColor = color;
			this.bgFont = fontString;

			Bitmap bitmap = this.genBgTextView(bgText, bgFontSize, frontText, (int) (frontFontSize * 1.4));
			bgTextView.setImageBitmap(bitmap);
		} else if (index == 1) {
			this.frontText = text;
			this.frontColor = color;
			this.frontFont = fontString;

			frontTextView.setText(frontText);
			frontTextView.setTextColor(frontColor);
			Typeface typeface = FontManager.getInstance().getTypeFaceByName(getContext(), frontFont);
			frontTextView.setTypeface(typeface);
		}
	}

	/**
	 * The bitmap is as wide as the measured word and 1.2 font sizes tall. The word is drawn first,
	 * then a full-width strip frontFontSize high is erased, centred vertically. With bgFontSize
	 * 192 and frontFontSize 67, the bitmap is 230 tall and the strip runs from y 82 (115 - 33) to
	 * 149.
	 */
	public Bitmap genBgTextView(String bgText, int bgFontSize, String frontText, int frontFontSize) {
		Paint bgTextPaint = new Paint();
		bgTextPaint.setTextSize(bgFontSize);
		bgTextPaint.setColor(bgColor);
		bgTextPaint.setAntiAlias(true);

		// Measured in the font it is drawn in. An empty bgText measures 0 wide, which
		// Bitmap.createBitmap rejects, so it keeps a block one font size wide instead.
		bgTextPaint.setTypeface(FontManager.getInstance().getTypeFaceByName(getContext(), this.bgFont));
		int width = (int) bgTextPaint.measureText(bgText);
		if (width == 0) {
			width = bgFontSize;
		}
		int height = (int) (bgFontSize * 1.2);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Bitmap bgBitmap = this.createBg(bgText, bgFontSize, width, height);
		canvas.drawBitmap(bgBitmap, 0, 0, bgTextPaint);

		// The transfer mode is set only after the word is drawn, so the word paints normally and
		// only the strip erases.
		bgTextPaint.setXfermode(MASK_XFERMODE);

		Bitmap bandMask = this.createMask(width, frontFontSize);

		float scale = WWScreenUtils.getInstance(getContext()).getScale();
		canvas.drawBitmap(bandMask, 0, height / 2 - frontFontSize / 2, bgTextPaint);

		return bitmap;
	}

	/**
	 * The baseline sits at 0.9 of the font size, leaving room for descenders within the 1.2-size
	 * height; at size 192 the baseline is at y 172.
	 */
	public Bitmap createBg(String text, int fontSize, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(bgColor);
		paint.setTextSize(fontSize);
		Typeface typeface = FontManager.getInstance().getTypeFaceByName(getContext(), this.bgFont);
		paint.setTypeface(typeface);
		canvas.drawText(bgText, 0, (int) (fontSize * 0.9f), paint);
		return bitmap;
	}

	/**
	 * The strip's colour does not matter as long as it is opaque, because DST_OUT uses only the
	 * source alpha.
	 */
	public Bitmap createMask(int width, int height) {
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);

		RectF rectF = new RectF(0, 0, width, height);
		canvas.drawRect(rectF, paint);

		return bitmap;
	}

	/**
	 * Both texts pass 1 and 4 as the last two arguments.
	 */
	public void onClick(View v) {
		AFLog.d("" + v.getTag());
		int index = (Integer) v.getTag();
		if (index == -1) {
			listener.onImageClick(index);
		} else if (index == 0) {
			listener.onTextClick(index, bgText, bgColor, bgFont, 1, 4);
		} else {
			listener.onTextClick(index, frontText, frontColor, frontFont, 1, 4);
		}
	}
}
