/*
 * Builds a framed-photo poster: a cropped background fills the view, and a centred frame group
 * holds a photo slot with a border image drawn over it. updateData derives every size from the
 * view's current width and height. getImageSize repeats the photo-slot arithmetic so callers can
 * size images to match. The two image views carry tags, -1 for the background and 0 for the photo,
 * which setImage uses to choose a target and onClick forwards to the listener.
 */
package com.dalvonix.tianxigua.view.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.view.CanvasView;
import com.dalvonix.tianxigua.view.CustomImageView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Template17CanvasView extends CanvasView implements View.OnClickListener {

	private static final Xfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

	CustomImageView bgImageView;
	ViewGroup wrapView;
	CustomImageView photoView;
	ImageView borderView;
	TextView textView;
	int bgFontSize = 0;
	int frontFontSize = 0;

	public Template17CanvasView(Context context) {
		super(context);

		float scale = WWScreenUtils.getInstance(getContext()).getScale();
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
				bgImageView.setImageResource(R.drawable.template_17_bg);
			}

			{
				int viewWidth = this.getWidth();
				int viewHeight = this.getHeight();

				float scale = WWScreenUtils.getInstance(getContext()).getScale();

				wrapView = new RelativeLayout(getContext());
				// The frame takes 40% of the width and keeps a 303:320 width-to-height ratio, so
				// on a 1000 px wide view it is 400 by 422 px.
				int wrapWidth = (int) (viewWidth * 0.4);
				int wrapHeight = wrapWidth * 320 / 303;

				// Because offHeight is negative, the top margin grows and the bottom margin
				// shrinks by the same amount. The frame therefore moves 20 scaled units below the
				// exact centre while its total height stays the same; with a scale of 2.0 that is
				// a 40 px shift.
				int offHeight = -(int) (20 * scale);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wrapWidth, wrapHeight);
				params.setMargins((viewWidth - wrapWidth) / 2, (viewHeight - wrapHeight) / 2 - offHeight, (viewWidth - wrapWidth) / 2,
						(viewHeight - wrapHeight) / 2 + offHeight);

				borderView = new ImageView(getContext());
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				borderView.setScaleType(ScaleType.FIT_XY);
				borderView.setImageResource(R.drawable.template_17_border);

				{
					photoView = new CustomImageView(getContext());
					// The photo slot is 182/303 of the frame width wide, 200/303 tall and 56/303
					// from the top. In a 400 px frame that gives 240 by 264 at top 73, with a
					// bottom margin of 422 - 264 - 73 = 85.
					int imageViewWidth = wrapWidth * 182 / 303;
					int imageViewHeight = wrapWidth * 200 / 303;
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(imageViewWidth, imageViewHeight);
					int leftMargin = (wrapWidth - imageViewWidth) / 2;
					int rightMagin = (wrapWidth - imageViewWidth) / 2;
					int topMargin = wrapWidth * 56 / 303;
					int bottomMargin = wrapHeight - imageViewHeight - topMargin;

					params2.setMargins(leftMargin, topMargin, rightMagin, bottomMargin);

					photoView.setTag(0);
					photoView.setOnClickListener(this);

					photoView.setScaleType(ScaleType.FIT_XY);
					photoView.setImageResource(R.drawable.template_17_icon);

					wrapView.addView(photoView, params2);
				}

				// The border is added after the photo, so it is drawn over the photo's edges.
				wrapView.addView(borderView, params1);

				addView(wrapView, params);

			}

		}
	}

	/**
	 * Indexes other than -1 and 0 are ignored.
	 */
	public void setImage(int index, String path) {
		if (index == -1) {
			bgImageView.setLocalImage(path, 0);
		} else if (index == 0) {
			photoView.setLocalImage(path, 0);
		}
	}

	/**
	 * Every tag is forwarded as an image tap, since this template has no editable text.
	 */
	public void onClick(View v) {
		AFLog.d("" + v.getTag());
		int index = (Integer) v.getTag();
		listener.onImageClick(index);
	}

	@Override
	public Pair<Float, Float> getImageSize(int index) {
		Pair<Float, Float> pair;
		// Index -1 reports the whole view size; any other index reports the photo slot.
		if (index == -1) {
			pair = new Pair<Float, Float>((float) this.getWidth(), (float) this.getHeight());
		} else {
			// Repeats the frame width from updateData, so keep both in step. Integer division
			// happens before the float conversion, so a 1000 px wide view gives 240 x 264.
			int wrapWidth = (int) (this.getWidth() * 0.4);
			float width = wrapWidth * 182 / 303;
			float height = wrapWidth * 200 / 303;
			pair = new Pair<Float, Float>(width, height);
		}

		return pair;
	}
}
