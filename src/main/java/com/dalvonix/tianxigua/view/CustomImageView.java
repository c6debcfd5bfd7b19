/*
 * Image view that decodes bitmaps on a background thread and hands them to the UI thread, casting
 * its context to an Activity, so it can only be used inside an Activity. setImage loads a template
 * image, fits it inside a target box, then blurs it and applies a mask or a corner radius.
 * setLocalImage later replaces it with a file, reusing the mask kept from setImage. The mask field
 * is written by setImage's thread and read by setLocalImage's, so a local image is masked only
 * once the template mask has finished loading.
 */
package com.dalvonix.tianxigua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torrilin.cacheimage.ImageDownloadManager;
import com.torrilin.cacheimage.Picture;
import com.torrilin.imagefilter.Blur;
import com.torrilin.tools.AFLog;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.utils.ImageMerger;
import com.torrilin.tools.ToastUtils;

public class CustomImageView extends RoundImageView {

	/**
	 * Mask scaled to the template image's final size, kept so a later local image gets the same
	 * shape.
	 */
	private Bitmap maskBitmap;

	public CustomImageView(Context context) {
		super(context);
	}

	/**
	 * Loads the image at its natural size with no mask, blur or corner radius.
	 */
	public void setImage(String url) {
		setImage(url, null, 0, 0, 0, 0);
	}

	/**
	 * w and h set a box the image must fit inside; when either is 0 or less, the bitmap keeps its
	 * size and is not resized.
	 */
	public void setImage(final String url, final String mask, final int w,
			final int h, final int corner, final int blur) {

		Thread thread = new Thread() {

			@Override
			public void run() {

				ImageDownloadManager dm = ImageDownloadManager.GetInstance();

				Bitmap bm = dm.loadImageSyn(url);
				if (bm != null) {
					int targetW, targetH;

					float ratio = 1.0f;
					if (w > 0 && h > 0) {
						// Compares the aspect ratios. For example, a 1000 by 800 bitmap against
						// a 300 by 400 box compares 1.25 with 0.75, so the bitmap is scaled by
						// width to 300 by 240.
						if ((float) bm.getWidth() / bm.getHeight() < (float) w / h) {
							ratio = (float) h / bm.getHeight();

						} else {
							ratio = (float) w / bm.getWidth();
						}
					}
					targetW = (int) (bm.getWidth() * ratio);
					targetH = (int) (bm.getHeight() * ratio);
					AFLog.d("image view:" + targetW + "," + targetH);

					if (targetW > 0 && targetH > 0) {
						if (ratio != 1.0)
							bm = Picture.resize(bm, targetW, targetH);

						// Blur runs after resizing, so its radius acts on the final pixel size;
						// the bitmap before the blur is recycled.
						if (blur > 0) {
							Bitmap blurbm = bm;
							bm = Blur.fastblur(getContext(), bm, blur);

							blurbm.recycle();
						}
						// A mask is resized to the same target size before merging, and when a
						// mask is given the corner radius is not applied.
						if (mask != null) {

							maskBitmap = dm.loadImageSyn(mask);
							if (maskBitmap != null) {

								maskBitmap = Picture.resize(maskBitmap,
										targetW, targetH);
								bm = ImageMerger.merge(bm, maskBitmap);
							}
						} else
							setCorner(corner);

						AFLog.d("run on main:" + bm.getWidth());
						final Bitmap b = bm;
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {

								setScaleType(ImageView.ScaleType.CENTER_CROP);
								setImageBitmap(b);

							}
						});

					}
				}

			}

		};
		thread.start();

	}

	/**
	 * Loads a file on a worker thread; a failed decode shows a toast instead of changing the
	 * image. A stored mask takes precedence over corner; a corner of 0 leaves the bitmap square.
	 * The result is shown stretched to the view with FIT_XY.
	 */
	public void setLocalImage(final String filePath, final int corner) {

		Thread thread = new Thread() {

			@Override
			public void run() {

				ImageDownloadManager dm = ImageDownloadManager.GetInstance();

				Bitmap bm = dm.loadLocalImageSyn(filePath);
				if (bm == null) {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(getContext(),
									R.string.add_photo_fail);
						}
					});
				} else {

					if (maskBitmap != null) {
						bm = ImageMerger.merge(bm, maskBitmap);
					} else if (corner != 0) {
						Bitmap old = bm;
						bm = Picture.roundCorner(bm, corner);
						// The rounded copy replaces the original, so the original is recycled
						// unless it is the same bitmap.
						if (old != bm && !old.isRecycled())
							old.recycle();
					}
					final Bitmap b = bm;

					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {

							setScaleType(ImageView.ScaleType.FIT_XY);
							setImageBitmap(b);

						}
					});

				}

			}

		};
		thread.start();

	}
}
