/*
 * Lets the user pick a gallery photo or take one with the camera, then pan and pinch-zoom it
 * behind a fixed crop window and save the covered region at the requested output size. onCreate
 * sizes the window and launches the picker or camera at once. onActivityResult decodes the
 * returned image for setImage, which sizes the ImageView so the image covers the window. Drags go
 * to adjustPosition through the two nested scroll views and pinches go to scale; both keep the
 * window inside the image. On OK, cropImage maps the window back to bitmap pixels, and the saved
 * file path is returned in the "bitmap" extra.
 */
package com.dalvonix.forum.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.torrilin.cacheimage.Picture;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.FileUtils;
import com.torrilin.tools.WWScreenUtils;
import com.torrilin.view.CropMaskView;
import com.dalvonix.forum.ForumConfigManager;
import com.dalvonix.forum.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCropActivity extends Activity implements View.OnClickListener{
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to choose how
	 * the returned image is loaded.
	 */
	public static final int SRC_CAMERA = 101;
	public static final int SRC_GALLERY = 102;
	private float width; // 输出图片宽度
	private float height; // 输出图片高度

	private float cropW; // 裁切窗口宽度，去掉左右背景后剩余
	private float cropH; // 裁切窗口高度

	private float imgWidth; // 图片宽度
	private float imgHeight;

	private float imgViewWidth; // ImageView的宽度 = 图片宽度*缩放系数
	private float imgViewHeight; // ImageView的高度
	
	private ScrollView vScrollView; // 垂直滚动
	private HorizontalScrollView hScrollView; // 水平滚动
	private Bitmap rawBitmap = null;
	private ImageView imageView; // 显示图片
	private String imagePath = null;
	/**
	 * 0, which is also the default when the extra is absent, opens the gallery picker; any other
	 * value opens the camera.
	 */
	private int type; // 裁切图片的来源
	
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int ROTATE = 3;
	/**
	 * Pinch distance in pixels at the last applied zoom step; 0 means the next two-finger move
	 * only records a new baseline.
	 */
	private float baseValue;
	/**
	 * Point the pending drag delta is measured from; it moves only when a drag step is applied, so
	 * moves below the threshold add up.
	 */
	private float touchStartX;
	private float touchStartY;
	
	/**
	 * A two-finger move sets ZOOM and only ACTION_UP resets it, so a finger left down after a
	 * pinch does not start a drag.
	 */
	int mode = NONE;
	/**
	 * Guards the one-time centring in onWindowFocusChanged, which needs laid-out view sizes.
	 */
	boolean inited = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Requested output size in pixels; both default to 300 when the caller passes none.
		width = getIntent().getFloatExtra("w", 300);
		height = getIntent().getFloatExtra("h", 300);
		int W = WWScreenUtils.getInstance(this).getWidthByPX();
		// The crop window must fit inside a square whose side is three quarters of the screen
		// width.
		float maxCropW = W * 0.75f;
		float maxCropH = W * 0.75f;
		float scale = 1.0f;
		// Scale the output size so its longer side fills that square. Example: a 1080 px screen
		// gives an 810 square; a 600x300 output has ratio 2 > 1, so scale = 810/600 = 1.35 and the
		// window is 810x405. A 300x600 output is scaled by height instead and gets 405x810.
		if (width / height > maxCropW / maxCropH) {
			scale = maxCropW / width;
		} else {
			scale = maxCropH / height;
		}
		cropW = width * scale;
		cropH = height * scale;

		setContentView(R.layout.image_crop);
		CropMaskView maskView = (CropMaskView) this
				.findViewById(R.id.crop_mask);
		// The mask receives the output size, not cropW/cropH.
		maskView.setSize((int) width, (int) height);

		vScrollView = (ScrollView) this.findViewById(R.id.vscroll_view);
		hScrollView = (HorizontalScrollView) this
				.findViewById(R.id.hscroll_view);

		this.findViewById(R.id.image_crop_ok).setOnClickListener(this);
		this.findViewById(R.id.image_crop_cancel).setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.crop_image_view);
		
		type = getIntent().getIntExtra("type", 0);
		if (type == 0){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra("scale",true);
			intent.setType("image/*");
			startActivityForResult(intent, SRC_GALLERY);
		}else{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");  
			String filename = timeStampFormat.format(new Date()); 
			imagePath = ForumConfigManager.getInstance().getTmpDir() + File.separator + filename + ".jpg";
			File file = new File(imagePath);
			Uri imageUri = Uri.fromFile(file);  
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			try {
				// If no camera app can take the intent, the activity closes without a result.
				startActivityForResult(intent, SRC_CAMERA);
			}catch (Exception e) {
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once, on the first focus change after layout, when the sizes below are known.
		// Scrolling each view to half its spare range puts the image centre at the viewport
		// centre, the xCenter = 0 origin used by adjustPosition, scale and cropImage.
		if (!inited) {
			updateImageView();
			int W, H;
			int sW = findViewById(R.id.hscroll_view).getWidth();
			int sH = findViewById(R.id.vscroll_view).getHeight();
			View wrap = findViewById(R.id.crop_image_wrap);
			W = wrap.getWidth();
			H = wrap.getHeight();
			vScrollView.scrollTo(0, (H - sH) / 2);
			hScrollView.scrollTo((W - sW) / 2, 0);
			inited = true;
		}
	}

	/**
	 * 用于加载来自摄像头和相册的图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick closes this screen without setResult, so the caller receives
		// RESULT_CANCELED.
		if (resultCode != Activity.RESULT_OK) {
			finish();
		} else {
			System.gc();
			switch (requestCode) {
			case SRC_CAMERA:
				File pic = new File(imagePath);
				if (!pic.exists()){
					finish();
				}else{
					// The EXIF orientation becomes an angle; any other tag value, or a read error,
					// leaves 0 and the bitmap is used unrotated.
					int angle = 0;
					try {
						ExifInterface exifInterface = new ExifInterface(imagePath);
						int orientation = exifInterface
								.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL); 
						switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							angle = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							angle =  180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							angle =  270;
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// Decode with a size limit and rotate, then recycle the decoded bitmap only
					// when rotate returned a different object; if both are the same object, it is
					// the image about to be shown.
					Bitmap scaleBitmap=Picture.getBitmapFromFileLimit(imagePath, 4096*1024);
					Bitmap copy = Picture.rotate(scaleBitmap,angle);
					if (scaleBitmap != copy && (!scaleBitmap.isRecycled())) {
						scaleBitmap.recycle();
					}
					setImage(copy);
				}
				break;
			case SRC_GALLERY:
				if (data == null) {
					finish();
				} else {
					// A null Uri closes the screen; a decode error is only logged and leaves the
					// screen open with no image.
					Uri uri = data.getData();
					if (uri != null) {
						Bitmap tmpBitmap = null;
						try {
							// Decoded within the camera's limit of 4096*1024 pixels.
							tmpBitmap = Picture.getBitmapFromUriLimit(this.getContentResolver(), uri, 4096*1024);
							setImage(tmpBitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						finish();
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The result is RESULT_OK even when no image was loaded; in that case the intent has no
		// "bitmap" extra, so callers must check for it. The file name uses the current time in
		// milliseconds.
		if (v.getId() == R.id.image_crop_ok) {
			Intent intent = new Intent();
			if (rawBitmap != null) {
				final String fileStr = ForumConfigManager.getInstance().getTmpDir() + File.separator + "tmp_" + (new Date()).getTime() + ".jpg";
				Bitmap scaleBitmap = cropImage();
				FileUtils.saveBitmap2SD(scaleBitmap, fileStr);
				intent.putExtra("bitmap", fileStr);
			}
			setResult(RESULT_OK, intent);
			finish();
		} else if (v.getId() == R.id.image_crop_cancel) {
			// Finishes without setResult, so the caller receives RESULT_CANCELED.
			finish();
		}
	}

	/**
	 * Stores the bitmap as the crop source and sizes the ImageView so the image covers the crop
	 * window.
	 */
	public void setImage(Bitmap bitmap) {
		if (bitmap != null && imageView != null) {
			final int orgW = bitmap.getWidth();
			final int orgH = bitmap.getHeight();
			imgWidth = orgW;
			imgHeight = orgH;
			AFLog.d("resize:" + imgWidth + "," + imgHeight);
			rawBitmap = bitmap;
			imageView.setImageBitmap(rawBitmap);

			float factor = 1.0f;
			// Choose the factor that makes one side match the window and lets the other overflow.
			// Example: a 2000x1000 image and an 810x405 window have equal ratios, so factor =
			// 405/1000 = 0.405 gives 810x405. A 1000x2000 image is narrower (0.5 < 2), so factor =
			// 810/1000 = 0.81 gives 810x1620.
			if (imgWidth / imgHeight < cropW / cropH) {
				factor = cropW / imgWidth;
			} else {
				factor = cropH / imgHeight;
			}
			imgViewWidth = imgWidth * factor;
			imgViewHeight = imgHeight * factor;
			updateImageView();
		}
	}

	/**
	 * Applies imgViewWidth and imgViewHeight, truncated to whole pixels, as the ImageView layout
	 * size, centred in its parent. It is called after every size change and once from
	 * onWindowFocusChanged.
	 */
	public void updateImageView() {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		p.width = (int) imgViewWidth;
		p.height = (int) imgViewHeight;
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(p);
		imageView.invalidate();
	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only DOWN, UP and MOVE are handled; returning true for every event keeps the whole
		// gesture coming to this activity.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float x = event.getX();
				float y = event.getY();
				AFLog.d("touch:" + x + "," + y);
				touchStartX = event.getX();
				touchStartY = event.getY();
				baseValue = 0.0f;
				break;
			case MotionEvent.ACTION_UP:
				mode = NONE;
				baseValue = 0.0f;
			break;
			case MotionEvent.ACTION_MOVE:
				AFLog.d("touch point: "+event.getPointerCount());
				// Pinch: the distance between the two pointers is compared with the last applied
				// distance. A change of at least 5 px either way zooms by their ratio, since 1 +
				// (value - baseValue) / baseValue equals value / baseValue. Example: base 200 and
				// value 212 give 1.06, and 212 becomes the new baseline, so the steps compound.
				if (event.getPointerCount() == 2){
					mode = ZOOM;
					float x1 = event.getX(0) - event.getX(1);
					float y1 = event.getY(0) - event.getY(1);
					float value = (float) Math.sqrt(x1*x1 + y1*y1);
					if (baseValue == 0.0){
						baseValue = value;
					}else{
						if ((value - baseValue >= 5.0f) || (value - baseValue <= -5.0f)) {
							float scale = 1.0f + (value - baseValue) / baseValue;
							baseValue = value;
							scale(scale);
						}
					}
					
				}else if (event.getPointerCount() == 1 && (mode != ZOOM)){
					// A drag is applied only after the finger has moved more than 2 px (squared
					// distance over 4). The scroll is the negative of the finger delta, so the
					// image follows the finger.
					float dX =  event.getX() - touchStartX;
					float dY =  event.getY() - touchStartY;
					AFLog.d("scrollby: " + dX + ":" + dY);
					if ((dX * dX ) + (dY * dY) > 4.0f){
						adjustPosition((int) (-dX), (int) (-dY));
						touchStartX = event.getX();
						touchStartY = event.getY();
					}
					mode = DRAG;
				}
			break;
		}
		return true;
	}

	/**
	 * Scrolls by (dX, dY) but corrects each delta so the crop window stays covered. xCenter is the
	 * image centre's offset from the centred scroll position after the move. The image's left
	 * edge, xCenter - imgViewWidth/2, must stay at or left of -cropW/2, and its right edge at or
	 * right of cropW/2. Otherwise dX is recomputed to put that edge exactly on the window edge.
	 * Example: when imgViewWidth equals cropW, only xCenter = 0 is allowed, so horizontal drags
	 * snap back to centre.
	 */
	private void adjustPosition(int dX, int dY) {
		int sX = hScrollView.getScrollX();
		int sY = vScrollView.getScrollY();
		int W = 0, H = 0;
		// The viewport size for both axes is read from the vertical scroll view.
		int sW = findViewById(R.id.vscroll_view).getWidth();
		int sH = findViewById(R.id.vscroll_view).getHeight();

		View wrap = findViewById(R.id.crop_image_wrap);
		W = wrap.getWidth();
		H = wrap.getHeight();

		int xCenter = (W - sW) / 2 - (sX + dX);
		if (xCenter - imgViewWidth / 2 > -cropW / 2) {
			dX = (int) (-imgViewWidth / 2 + cropW / 2 - sX + (W - sW) / 2);
		} else if (xCenter + imgViewWidth / 2 < cropW / 2) {
			dX = (int) (imgViewWidth / 2 - cropW / 2 - sX + (W - sW) / 2);
		}
		int yCenter = (H - sH) / 2 - (sY + dY);
		AFLog.d("yCenter:" + yCenter + " imageViewHeight: " + imgViewHeight + " cropH:" + cropH );
		if (yCenter - imgViewHeight / 2 > -cropH / 2) {
			dY = (int) (-imgViewHeight / 2 + cropH / 2 - sY + (H - sH) / 2);
		} else if (yCenter + imgViewHeight / 2 < cropH / 2) {
			dY = (int) (imgViewHeight / 2 - cropH / 2 - sY + (H - sH) / 2);
		}

		hScrollView.scrollBy(dX, 0);
		vScrollView.scrollBy(0, dY);
	}

	@SuppressWarnings("unused")
	private void rotateImg(int which) {
		Bitmap current = rawBitmap;
		switch (which) {
		case 0:
			current = Picture.rotate(rawBitmap, 90);
			break;
		case 1:
			current = Picture.rotate(rawBitmap, -90);
			break;
		case 2:
			current = Picture.flip(rawBitmap, Picture.FLIP_HORIZONTAL);
			break;
		case 3:
			current = Picture.flip(rawBitmap, Picture.FLIP_VERTICAL);
			break;
		}
		setImage(current);
		int sW = findViewById(R.id.hscroll_view).getWidth();
		int sH = findViewById(R.id.vscroll_view).getHeight();
		View wrap = findViewById(R.id.crop_image_wrap);
		int W = wrap.getWidth();
		int H = wrap.getHeight();
		vScrollView.scrollTo(0, (H - sH) / 2);
		hScrollView.scrollTo((W - sW) / 2, 0);
	}

	/**
	 * Resizes the image by _factor at the current scroll position, clamped per axis. A size whose
	 * edge would fall inside the crop window is raised so it just reaches that edge (2*xCenter +
	 * cropW or cropW - 2*xCenter); otherwise the size is capped at three times the window.
	 * Example: xCenter 0, cropW 810, imgViewWidth 900 and factor 0.8 propose 720; its left edge at
	 * -360 is inside -405, so the width becomes 810.
	 */
	private void scale(float _factor) {
		float current_w = imgViewWidth*_factor;
		float current_h = imgViewHeight*_factor;
		int sX = hScrollView.getScrollX();
		int sY = vScrollView.getScrollY();
		int W = 0, H = 0;
		int sW = 0, sH = 0;
		W = findViewById(R.id.crop_image_wrap).getWidth();
		H = findViewById(R.id.crop_image_wrap).getHeight();
		AFLog.d("scale: " + current_w + "," + current_h);
		sW = findViewById(R.id.vscroll_view).getWidth();
		sH = findViewById(R.id.vscroll_view).getHeight();

		int xCenter = (W - sW) / 2 - sX;
		AFLog.d("scale x:" + xCenter + ","
				+ (xCenter - current_w / 2 + cropW / 2) + ","
				+ (cropW / 2 - (xCenter + current_w / 2)));
		if (xCenter - current_w / 2 > -cropW / 2) {
			current_w = xCenter*2 +cropW;
		} else if (xCenter + current_w / 2 < cropW / 2) {
			current_w = cropW - xCenter * 2;
		}else if (current_w > cropW*3){
			current_w = cropW*3;
		}
		
		int yCenter = (H - sH) / 2 - sY;
		AFLog.d("scale y:" + yCenter + ","
				+ (yCenter - current_h / 2 + cropH / 2) + ","
				+ (cropH / 2 - (yCenter + current_h / 2)));
		if (yCenter - current_h / 2 > -cropH / 2) {
			current_h = yCenter*2 +cropH;
		} else if (yCenter + current_h / 2 < cropH / 2) {
			current_h = cropH - yCenter*2;
		}else if (current_h > cropH*3){
			current_h = cropH*3;
		}
		
		AFLog.d("limit scale: " + current_w + "," + current_h);
		// The larger of the two clamped ratios is applied to both sides, which keeps the aspect
		// ratio and keeps each axis at or above its minimum.
		_factor = Math.max(current_h/imgViewHeight,current_w/imgViewWidth);
		imgViewHeight = imgViewHeight*_factor;
		imgViewWidth = imgViewWidth*_factor;
		updateImageView();
	}

	/**
	 * Maps the crop window from view pixels back to bitmap pixels and draws that region, scaled,
	 * into a new ARGB_8888 bitmap of the output size.
	 */
	private Bitmap cropImage() {
		// Bitmap pixels per view pixel; one value serves both axes because setImage and scale keep
		// the view's aspect ratio.
		float ratio = imgWidth / imgViewWidth;
		int sX = hScrollView.getScrollX();
		int sY = vScrollView.getScrollY();
		int W, H;
		int sW = findViewById(R.id.vscroll_view).getWidth();
		int sH = findViewById(R.id.vscroll_view).getHeight();
		View wrap = findViewById(R.id.crop_image_wrap);
		W = wrap.getWidth();
		H = wrap.getHeight();

		int xCenter = (W - sW) / 2 - sX;
		int yCenter = (H - sH) / 2 - sY;
		// Distance from the ImageView's left or top edge to the window's left or top edge.
		// Example: a 2000 px wide bitmap shown 810 wide, with cropW 810 and xCenter 0, gives left
		// = 0 and a ratio of about 2.469, so src spans 0 to 2000.
		float left = imgViewWidth / 2 - xCenter - cropW / 2;
		float top = imgViewHeight / 2 - yCenter - cropH / 2;

		Rect src = new Rect();
		// Left and top are rounded to the nearest pixel; right and bottom are truncated.
		src.left = (int) (left * ratio + 0.5);
		src.top = (int) (top * ratio + 0.5);
		src.right = (int) ((cropW + left) * ratio);
		src.bottom = (int) ((cropH + top) * ratio);

		Rect dst = new Rect();
		dst.left = 0;
		dst.top = 0;
		dst.right = (int) (width + 0.5);
		dst.bottom = (int) (height + 0.5);
		Paint paint = new Paint();
		Bitmap resultBitmap = Bitmap.createBitmap((int) width, // 截取图片后的宽度
				(int) height, // 高度
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		// drawBitmap scales the src region into dst, stretching it where its aspect ratio differs
		// slightly from the output.
		canvas.drawBitmap(rawBitmap, src, dst, paint);
		canvas.save();
		return resultBitmap;
	}
}
