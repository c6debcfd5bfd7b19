/*
 * Canvas for a template where text is drawn into a shape: a background image and a square preview,
 * which is replaced by a bitmap rendered from the text, color, font and the data's mask.
 * updateData and updateText read data, so the view must be built with the constructor that takes
 * LocalShapeTemplateData. updateData builds the views, and updateText stores the new values and
 * renders them off the UI thread. A tap on the background asks the listener for an image, and a
 * tap on the text asks for a text edit with the current values.
 */
package com.dalvonix.tianxigua.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.data.LocalShapeTemplateData;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.FontManager;
import com.dalvonix.tianxigua.utils.TextGen;
import com.dalvonix.tianxigua.view.CanvasView;
import com.dalvonix.tianxigua.view.CustomImageView;

public class ShapeTextCanvasView extends CanvasView {

	CustomImageView bgImageView;

	ImageView textView;

	String text = "鲜柚";
	String font = "sys";
	int color=Color.RED;
	
	private LocalShapeTemplateData data;
	
	public ShapeTextCanvasView(Context context) {
		super(context);
	}

	public ShapeTextCanvasView(Context context, LocalShapeTemplateData data) {
		super(context);
		this.data = data;
		this.text = "鲜柚";
		color = data.getColor();
	}
	
	@Override
	public void updateData(Template template) {
		if (template == null) {
			return;
		}

		this.template = template;

		bgImageView = new CustomImageView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(bgImageView, params);
		bgImageView.setTag(-1);
		bgImageView.setOnClickListener(this);
		bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bgImageView.setImageResource(data.getBg());

		int width = WWScreenUtils.getInstance(getContext()).getWidthByPX();
		int height = WWScreenUtils.getInstance(getContext()).getHeightByPX();

		textView = new ImageView (getContext());
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				(int)(width*0.8), (int)(width*0.8));
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.topMargin = (int)(height*0.5-width*0.4+width*data.getCenterY());
		addView(textView, params2);
		// Tag 0 marks the text view and -1 marks the background; onClick uses these tags to choose
		// the callback.
		textView.setTag(0);
		textView.setOnClickListener(this);
		textView.setScaleType(ImageView.ScaleType.FIT_XY);
		textView.setImageResource(data.getPreview());
	}

	@Override
	public void setImage(int index, String filePath) {
		// Every index loads into the background, since it is the only image slot.
		bgImageView.setLocalImage(filePath, 0);
	}

	// Renders the shaped text off the UI thread, then shows it.
	@Override
	public void updateText(int index, final String text, final int color, final String font) {
		this.text = text;
		this.color = color;
		this.font = font;
		new Thread() {
			
			public void run() {
				// Rendered at 640x640 off the UI thread, then posted back because views may only
				// be touched on the UI thread. If calls overlap, only the render of the latest
				// values is shown.
				Bitmap bitmap = new TextGen(getContext(), text, data.getMask(), color,
						FontManager.getInstance()
								.getTypeFaceByName(getContext(), font),640,640).gen();
				post(new Runnable() {
					
					@Override
					public void run() {
						if (text == ShapeTextCanvasView.this.text && color == ShapeTextCanvasView.this.color
								&& font == ShapeTextCanvasView.this.font)
							textView.setImageBitmap(bitmap);
					}
				});
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		AFLog.d(v.getTag() + "");
		int index = (Integer) v.getTag();
		if (index == -1) {
			listener.onImageClick(index);
		} else {
			// Passes the stored values so the editor opens with the current text, color and font.
			listener.onTextClick(index, text, color, font, 1, 4);
		}

	}

}
