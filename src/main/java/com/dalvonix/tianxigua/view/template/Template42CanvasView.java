/*
 * Builds a poster in which a full-size overlay image covers the background and multi-line text is
 * cut out of that overlay, so the background shows through the letters. genBgTextView draws the
 * overlay resource, erases the text block from createMask with DST_OUT at the view centre, and
 * resizes a transparent, empty TextView to that block so taps on the lettering reach onClick with
 * tag 0. The overlay bitmap is the view's own size, and Bitmap.createBitmap rejects a zero size,
 * so the view must be laid out first. frontTextView must also exist before genBgTextView runs.
 */
package com.dalvonix.tianxigua.view.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.os.Build;
import android.view.View;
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
public class Template42CanvasView extends CanvasView implements View.OnClickListener {

	CustomImageView bgImageView;
	ImageView bgTextView;
	TextView frontTextView;

	/**
	 * The default text holds a real newline, which createMask splits into two lines.
	 */
	String bgText = "这城市那么空\n回忆那么凶";
	int bgColor = 0xffFFFFFF;
	String bgFont = "迷你简菱心";
	int bgFontSize = 0;
	private static final Xfermode MASK_XFERMODE;
	private LocalShapeTemplateData data;

	static {
		MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	}

	public Template42CanvasView(Context context) {
		super(context);

		float scale = WWScreenUtils.getInstance(getContext()).getScale();
		// With a scale of 2.0, the text is 96 px.
		this.bgFontSize = (int) (48 * scale);
	}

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
				bgImageView.setImageResource(R.drawable.template_42_bg);
			}

			{
				// The overlay view fills the parent with FIT_XY, matching the view-sized bitmap.
				// It has no tag or listener.
				bgTextView = new ImageView(getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				addView(bgTextView, params);
				bgTextView.setScaleType(ScaleType.FIT_XY);
			}

			{
				// 透明的点击区域，尺寸在 genBgTextView 中与文字镂空对齐
				frontTextView = new TextView(getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				// It is added after the overlay so it lies above it and receives the taps.
				addView(frontTextView, params);
				frontTextView.setTag(0);
				frontTextView.setOnClickListener(this);
			}

			{
				// This runs after frontTextView is added because genBgTextView rewrites that
				// view's layout params.
				Bitmap bitmap = this.genBgTextView(bgText);
				bgTextView.setImageBitmap(bitmap);
			}
		}
	}

	public void setImage(int index, String path) {
		bgImageView.setLocalImage(path, 0);
	}

	/**
	 * Only index 0 exists. Text and font are stored first because createMask reads bgFont from the
	 * field.
	 */
	public void updateText(int index, String text, int color, String fontString) {
		if (index == 0) {
			this.bgText = text;
			this.bgFont = fontString;

			Bitmap bitmap = this.genBgTextView(bgText);
			bgTextView.setImageBitmap(bitmap);
		}
	}

	public Bitmap genBgTextView(String bgText) {
		Paint bgTextPaint = new Paint();
		bgTextPaint.setColor(bgColor);
		bgTextPaint.setAntiAlias(true);

		int width = this.getWidth();
		int height = this.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// The overlay is drawn from the top-left corner at its decoded size, without scaling to
		// the view.
		Bitmap mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.template_42_mask);
		canvas.drawBitmap(mask, 0, 0, bgTextPaint);

		bgTextPaint.setXfermode(MASK_XFERMODE);
		Bitmap textMask = createMask(bgText);
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		backgroundPaint.setTextSize(bgFontSize);
		// With DST_OUT the opaque glyphs of textMask erase the overlay, centered in the view.
		canvas.drawBitmap(textMask, width / 2 - textMask.getWidth() / 2, height / 2 - textMask.getHeight() / 2, bgTextPaint);

		{
			// The tap target takes the block's exact size. Both it and the block are centred in
			// the view, so it covers the cut-out letters.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frontTextView.getLayoutParams();
			params.width = textMask.getWidth();
			params.height = textMask.getHeight();
			frontTextView.setLayoutParams(params);
		}
		return bitmap;
	}

	public Bitmap createMask(String text) {
		Bitmap.Config config = Bitmap.Config.ARGB_8888;

		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(bgFontSize);
		textPaint.setAntiAlias(true);

		Typeface typeface = FontManager.getInstance().getTypeFaceByName(getContext(), bgFont);
		textPaint.setTypeface(typeface);

		int width = 0;
		int height = 0;

		int lines = 0;
		// Lines split on real newline characters. An empty text gives one empty line and a 0
		// width, which becomes one font size, so the block can still be tapped.
		for (String snippet : text.split("\n")) {
			int snippetWidth = (int) textPaint.measureText(snippet);
			if (width < snippetWidth) {
				width = snippetWidth;
			}
			lines++;
		}
		if (width == 0) {
			width = bgFontSize;
		}

		// 公式：行数*行高(1. 字号; 2. 行间距)
		int margin = (int) (bgFontSize * 0.1);
		// With size 96 the margin is 9 px, so two lines give 9 + 2 * (96 + 9) = 219 px.
		height = margin + lines * (bgFontSize + margin);

		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);

		// 从上到下逐行居中绘制
		int y = margin;
		for (String snippet : text.split("\n")) {
			int snippetWidth = (int) textPaint.measureText(snippet);
			// The baseline sits one font size below each line's top. At size 96, the first
			// baseline is at 105, the next line starts at 114, and its baseline is at 210, inside
			// the 219 px block.
			canvas.drawText(snippet, (width - snippetWidth) / 2, y + bgFontSize, textPaint);
			y += margin + bgFontSize;
		}

		return bitmap;
	}

	/**
	 * Text taps pass 4 and 99 as the last two arguments; other tags do nothing.
	 */
	public void onClick(View v) {
		AFLog.d("" + v.getTag());
		int index = (Integer) v.getTag();
		if (index == -1) {
			listener.onImageClick(index);
		} else if (index == 0) {
			listener.onTextClick(index, bgText, bgColor, bgFont, 4, 99);
		}
	}
}
