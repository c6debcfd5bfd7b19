/*
 * Lets the user pick a photo from the gallery or take one with the camera, then pan, pinch-zoom,
 * rotate, flip and blur it under a fixed crop frame, and returns the cropped result as a file
 * path. onCreate sizes the on-screen frame from the requested output size and starts the picker or
 * camera. onActivityResult decodes the image and hands it to setImage, which sizes the image view
 * to cover the frame. Drags and pinches change the scroll offsets and the view size, both clamped
 * to keep the frame covered. On OK, cropImage maps the frame back to bitmap pixels and draws that
 * region, blurred if the seek bar is above zero, into a bitmap of the requested size.
 */
package com.dalvonix.tianxigua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.SeekBar;

import com.torrilin.cacheimage.ImageDownloadManager;
import com.torrilin.cacheimage.Picture;
import com.torrilin.imagefilter.Blur;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.WWScreenUtils;
import com.torrilin.view.CropMaskView;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.tianxiguaApp;
import com.torrilin.tools.ToastUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCropActivity extends Activity implements View.OnClickListener, 
	SeekBar.OnSeekBarChangeListener{
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to choose how to
	 * decode the image.
	 */
	public static final int SRC_CAMERA = 101;
	public static final int SRC_GALLERY = 102;
	/**
	 * Requested output size in pixels, from the "w" and "h" extras; cropImage draws into a bitmap
	 * of exactly this size.
	 */
	private float width, height;
	/**
	 * Size of the on-screen crop frame: the output size scaled to fit a square three quarters of
	 * the screen width wide.
	 */
	private float cropW, cropH;
	private ImageView imageView;
	private Bitmap rawBitmap = null;
	/**
	 * Image source from the "type" extra: 0 opens the gallery picker, and any other value opens
	 * the camera.
	 */
	private int type;

	private HorizontalScrollView hScrollView;
	private ScrollView vScrollView;
	private float touchStartX;
	private float touchStartY;
	private SeekBar blurSeek;

	/**
	 * Set while a blur preview is being computed, so a seek-bar release during that time is
	 * ignored.
	 */
	private boolean isBluring = false;
    /**
     * Finger distance at the last applied pinch step; 0 means the pinch has no base yet.
     */
    private float baseValue;
    /**
     * Displayed size of the image view; setImage and scale keep it at least large enough to cover
     * the crop frame.
     */
    private float imgViewWidth;
    private float imgViewHeight;
    /**
     * Pixel size of rawBitmap, used by cropImage to convert view coordinates back to bitmap
     * pixels.
     */
    private float imgWidth;
    private float imgHeight;
    /**
     * True while the current touch has not moved or pinched enough to count as a drag or zoom.
     */
    private boolean isClick = false;
    /**
     * Camera output file, set before the capture intent is sent and read back in onActivityResult.
     */
    private String imagePath = null;
	
	// Touch gesture states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int ROTATE = 3;
	/**
	 * Once two fingers pinch, this stays ZOOM until the touch ends, so the finger left down does
	 * not start a drag.
	 */
	int mode = NONE;
	/**
	 * Makes the first-focus sizing and centering in onWindowFocusChanged run only once.
	 */
	boolean inited = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		width = getIntent().getFloatExtra("w", 300);
		height = getIntent().getFloatExtra("h", 300);
		
		float scale = 1.0f;
		int W = WWScreenUtils.getInstance(this).getWidthByPX();
		float maxW = W*0.75f;
		float maxH = W*0.75f;
		// The wider aspect is fitted to maxW and otherwise the height to maxH. E.g. on a 1080 px
		// wide screen maxW = maxH = 810, and a 600x300 request gives ratio 2 > 1, scale 1.35 and
		// an 810x405 frame.
		if(width/height>maxW/maxH) {
			scale = maxW/width; 
		} else {
			scale = maxH/height;
		}
		cropW = width*scale;
		cropH = height*scale;
		
		setContentView(R.layout.crop_layout);

		CropMaskView maskView = (CropMaskView)findViewById(R.id.crop_mask);
		maskView.setSize((int)width, (int)height);
		// The mask lies over the scroll views, which would take the touches; the gestures are this screen's
		maskView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});

		vScrollView = (ScrollView)findViewById(R.id.vscroll_view);
		hScrollView = (HorizontalScrollView)findViewById(R.id.hscroll_view);
		
		imageView = (ImageView) findViewById(R.id.crop_image_view);

		type = getIntent().getIntExtra("type", 0);
		
		if(type == 0) {
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra("scale", true);
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, SRC_GALLERY);
		} else {
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// A timestamped name keeps each capture in its own file in tmpDir.
			String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss")
			.format(new Date());
			imagePath = tianxiguaApp.tmpDir + File.separator +  fileName + ".jpg";
			File file = new File(imagePath);
			Uri imageUri = Uri.fromFile(file);
			// The camera app writes the full image to this file, so onActivityResult reads it from
			// imagePath.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,  imageUri);
			try {
			    startActivityForResult(intent, SRC_CAMERA);
			} catch (Exception e) {
			    // No app may be available to handle the capture intent
				ToastUtils.showToast(this, R.string.fail_capture_image);
				this.finish();
			}
		}

		blurSeek = (SeekBar)findViewById(R.id.crop_blur_bar);
		blurSeek.setOnSeekBarChangeListener(this);

		findViewById(R.id.crop_action_ok).setOnClickListener(this);
		findViewById(R.id.crop_action_cancel).setOnClickListener(this);
		findViewById(R.id.crop_action_blur).setOnClickListener(this);
		findViewById(R.id.crop_action_rotate).setOnClickListener(this);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }
     
     @Override
     protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }	
    
    /**
     * Runs at first focus, once views have been laid out and report real sizes. It applies the
     * image size and scrolls both scroll views so the wrap's center sits in the viewport; e.g. a
     * 2000 px wrap in a 1080 px viewport scrolls to 460.
     */
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(!inited) {
        	updateImageView();
        	
    		int screenW = findViewById(R.id.hscroll_view).getWidth();
    		int screenH = findViewById(R.id.vscroll_view).getHeight();
    		
    		View view = findViewById(R.id.crop_image_wrap);
    		int W = view.getWidth();
    		int H = view.getHeight();
    		vScrollView.scrollTo(0, (H-screenH)/2);
    		hScrollView.scrollTo((W-screenW)/2, 0);
        	inited = true;
        	AFLog.d("crop wrap view:" + W + "," + H + ";screen:" + screenH+","+screenW);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/* 取得相片后返回本画面 */
		AFLog.d("crop gallery: " + resultCode);
		// Any cancel or failure from the picker or camera closes the screen, since there is
		// nothing to crop.
		if (resultCode != RESULT_OK) {
			finish();
		} else {
			System.gc();
			switch (requestCode) {
			case SRC_CAMERA:
				File file = new File(imagePath);
				if(!file.exists()) {
					finish();
					return;
				}
				// Stays 0 degrees when the EXIF data cannot be read.
				int orientation = 0; 
				try {
					ExifInterface exif = new ExifInterface(imagePath); 
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL); 
					// Maps the EXIF tag to degrees for Picture.rotate; mirrored and unknown tags
					// fall through to 0.
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90: 
						orientation = 90; 
						break; 
					case ExifInterface.ORIENTATION_ROTATE_180: 
						orientation = 180; 
						break; 
					case ExifInterface.ORIENTATION_ROTATE_270: 
						orientation = 270; 
						break; 
					case ExifInterface.ORIENTATION_NORMAL: 
					default: 
						orientation = 0;
						break; 
				 	} 
				} catch (IOException e) {
					e.printStackTrace();
				} 
				int limit = 4*1024*1024;
				Bitmap bitmap = Picture.getBitmapFromFileLimit(imagePath,limit);
				Bitmap bitmap2 = Picture.rotate(bitmap, orientation);
				
				// The unrotated bitmap is freed only when rotate returned a different object.
				if(bitmap!=bitmap2 && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				setImage(bitmap2);
				break;
			case SRC_GALLERY:
				// Gallery results carry the image as the intent's data Uri; without it nothing can
				// be decoded.
				if (data == null) {
					finish();
					return;
				}
				Uri result = data.getData(); // Gets the File Uri
				if (result == null) {
					finish();
					return;
				}

				try {
					// Decoded within the camera's limit.
					Bitmap tmpBitmap = Picture.getBitmapFromUriLimit(this.getContentResolver(), result, 4*1024*1024);
					setImage(tmpBitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					finish();
				} catch (IOException e) {
					e.printStackTrace();
					finish();
				}


				break;
			}
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_action_ok) {
			// The result is always RESULT_OK; the "bitmap" extra holding the saved file path is
			// present only when an image was loaded.
			Intent intent = new Intent();
		
			if(rawBitmap!=null) {
				// A millisecond timestamp gives each result its own file name in tmpDir.
				String fileStr = tianxiguaApp.tmpDir + File.separator + "tmp_" + new Date().getTime() + ".jpg";
				
				Bitmap scaleBitmap = cropImage();
				ImageDownloadManager.GetInstance().cacheImage(fileStr, scaleBitmap);
				
				intent.putExtra("bitmap", fileStr);
			}

			setResult(RESULT_OK, intent);
			
			finish();
		} else if(v.getId() == R.id.crop_action_blur){
			// Showing the blur bar hides the action bar and vice versa; a plain tap on the image
			// also closes the bar (see onTouchEvent).
			if(blurSeek.getVisibility()!=View.VISIBLE) {
				hideActionBar();
				blurSeek.setVisibility(View.VISIBLE);
			} else {
				showActionBar();
				blurSeek.setVisibility(View.GONE);
			}
		} else if(v.getId() == R.id.crop_action_rotate) {
			String[] arrs = getResources().getStringArray(R.array.rotate_choose);
			Dialog alertDialog = new AlertDialog.Builder(this)
				.setItems(arrs, new DialogInterface.OnClickListener() {
				
				// The chosen item's index goes to rotateImg, which treats 0 to 3 as rotate 90,
				// rotate -90 and the two flips.
				public void onClick(DialogInterface dialog, int which) {
					rotateImg(which);
				}
			})
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}

					})
			.create();
			alertDialog.show();
			
		} else if(v.getId() == R.id.crop_action_cancel) {
			
			// Finishing without setResult leaves the caller's result as RESULT_CANCELED.
			finish();
		}
	}

	/**
	 * Takes bitmap as rawBitmap and scales the view so the image covers the crop frame on both
	 * axes. E.g. a 4000x3000 image and an 810x810 frame: 1.33 is not below 1, so scale = 810/3000
	 * = 0.27 and the view becomes 1080x810. A null bitmap is ignored.
	 */
	public void setImage( Bitmap bitmap ){
		if( bitmap != null && imageView != null ){
			
			int orgW = bitmap.getWidth();
			int orgH = bitmap.getHeight();
			imgWidth = orgW;
			imgHeight = orgH;

			AFLog.d("resize:" + imgWidth + "," + imgHeight);
			
			rawBitmap = bitmap;
			imageView.setImageBitmap(rawBitmap);

			float scale = 1;
			if (imgWidth / imgHeight < cropW / cropH) {
				scale = cropW / imgWidth;
			} else {
				scale = cropH / imgHeight;
			}
			imgViewWidth = imgWidth * scale;
			imgViewHeight = imgHeight * scale;

			updateImageView();			
		}
	}
	
	/**
	 * Applies imgViewWidth/Height, truncated to int, and keeps the image centered in its wrap, so
	 * moving the image against the frame is done by scrolling.
	 */
	public void updateImageView() {
		final RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
		param.width = (int) imgViewWidth;
		param.height = (int) imgViewHeight;
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(param);
		imageView.invalidate();
	}
	
	/**
	 * Gesture handler, called by the activity and by the mask's listener; it always consumes the
	 * event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isClick = true;
			float x = event.getX();
			float y = event.getY();
			AFLog.d("touch:" + x + "," + y);
			this.touchStartX = event.getX();
			this.touchStartY = event.getY();
			baseValue = 0;
			break;
		case MotionEvent.ACTION_UP:
			// A tap with no drag or pinch while the blur bar is shown closes the bar and brings
			// the action bar back.
			if(isClick && blurSeek.getVisibility()==View.VISIBLE) {
				blurSeek.setVisibility(View.GONE);
				showActionBar();
				break;
			}
			mode = NONE;
			baseValue = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			AFLog.d("touch point: " + event.getPointerCount());
			if (event.getPointerCount()==2) {

				isClick = false;
				
				mode = ZOOM;
				float dist_x = event.getX(0) - event.getX(1);

				float dist_y = event.getY(0) - event.getY(1);

				float value = (float) Math.sqrt(dist_x * dist_x + dist_y * dist_y);

				// The first two-finger move only records the distance.
				if (baseValue == 0) {

					baseValue = value;

				}else{

					// Changes under 5 px are ignored. Otherwise the factor is the new distance
					// over the old one, e.g. 200 to 220 px gives 1.1, and the base moves to 220 so
					// that the steps compound.
					if (value - baseValue>=5.0f || value - baseValue<=-5.0f) {
						float scale = 1+((value - baseValue)/baseValue);

						baseValue = value;
						
						scale(scale);
					}

				}

			} else if(event.getPointerCount()==1 && mode!=ZOOM) {
				// Delta from the last applied point; moves of 2 px or less (squared 4) are ignored
				// and leave isClick set.
				float dX = event.getX() - touchStartX;
				float dY = event.getY() - touchStartY;
				
				AFLog.d("scrollby: " + dX + ":" + dY);
				if(dX*dX+dY*dY>4) {
					isClick = false;
					// Scrolling opposite to the finger's motion makes the image follow the finger.
					adjustPosition((int)(-dX), (int)(-dY));
					touchStartX = event.getX();
					touchStartY = event.getY();
				}
				mode = DRAG;
			}
		}
		return true;
	}
	
	/**
	 * Scrolls by (dX, dY), clamped so the image still covers the crop frame, which the code treats
	 * as centered in the viewport. xCenter is the image center's offset from the viewport center
	 * after the scroll; an edge passing the frame's edge cuts the delta to align them. E.g.
	 * centered scroll 200, image 1080, frame 810, dX -200: xCenter 200, left edge -340 > -405, so
	 * dX becomes -135.
	 */
	private void adjustPosition(int dX, int dY) {
		int scrollX = hScrollView.getScrollX();
		int scrollY = vScrollView.getScrollY();
		
		View view = findViewById(R.id.crop_image_wrap);
		int W = view.getWidth();
		int H = view.getHeight();
		int screenW = findViewById(R.id.vscroll_view).getWidth();
		int screenH = findViewById(R.id.vscroll_view).getHeight();
		
		int xCenter = ((W-screenW)/2 - (scrollX+dX));
		if(xCenter - imgViewWidth/2.0f > -cropW/2.0f) {
			dX =(int) (-imgViewWidth/2.0f + cropW/2.0f - scrollX + (W-screenW)/2);
		} else if(xCenter + imgViewWidth/2.0f < cropW/2.0f) {
			dX =(int) (imgViewWidth/2.0f - cropW/2.0f - scrollX + (W-screenW)/2);
		}

		int yCenter = ((H-screenH)/2 - (scrollY+dY));
		AFLog.d("yCenter:" + yCenter  + " imageViewHeight: " + imgViewHeight + " cropH:" + cropH);
		if(yCenter - imgViewHeight/2.0f > -cropH/2.0f) {
			dY =(int) (-imgViewHeight/2.0f + cropH/2.0f - scrollY + (H-screenH)/2);
		} else if(yCenter + imgViewHeight/2.0f < cropH/2.0f) {
			dY =(int) (imgViewHeight/2.0f - cropH/2.0f - scrollY + (H-screenH)/2);
		}	
		hScrollView.scrollBy(dX, 0);
		vScrollView.scrollBy(0, dY);	
	}
	
	/**
	 * Replaces rawBitmap with a rotated or flipped copy chosen by the dialog index; any other
	 * index keeps the same bitmap. setImage refits the view, the scroll views recenter, and an
	 * active blur is reapplied because setImage shows the unblurred bitmap.
	 */
	private void rotateImg(int which) {
		Bitmap rotateBitmap = rawBitmap;
		switch(which) {
		case 0: 
			rotateBitmap = Picture.rotate(rawBitmap, 90);
			break;
		case 1: 
			rotateBitmap = Picture.rotate(rawBitmap, -90);
			break;
		case 2: 
			rotateBitmap = Picture.flip(rawBitmap, 0);
			break;
		case 3: 
			rotateBitmap = Picture.flip(rawBitmap, 1);
			break;
		}

		setImage(rotateBitmap);
    
		int screenW = findViewById(R.id.hscroll_view).getWidth();
		int screenH = findViewById(R.id.vscroll_view).getHeight();
		
		View view = findViewById(R.id.crop_image_wrap);
		int W = view.getWidth();
		int H = view.getHeight();
		vScrollView.scrollTo(0, (H-screenH)/2);
		hScrollView.scrollTo((W-screenW)/2, 0);
		
		if(blurSeek.getProgress()>0) {
			Bitmap preBitmap = Blur.fastblur(this, rawBitmap, blurSeek.getProgress()/2);
			imageView.setImageBitmap(preBitmap);
		}
	}
	
	/**
	 * Resizes around the current center. Per axis, the size is raised to still reach both frame
	 * edges, or else capped at 3x the frame; the larger axis factor is then applied to both. E.g.
	 * a centered 1080x810 view, an 810x810 frame and ratio 0.5: the factors are 0.75 and 1.0, so
	 * the view stays 1080x810.
	 */
	private void scale(float ratio) {	
		float newImgViewW = imgViewWidth * ratio;
		float newImgViewH = imgViewHeight * ratio;
		
		int scrollX = hScrollView.getScrollX();
		int scrollY = vScrollView.getScrollY();
		
		View view = findViewById(R.id.crop_image_wrap);
		AFLog.d("scale: " + newImgViewW + "," + newImgViewH);
		int W = view.getWidth();
		int H = view.getHeight();
		int screenW = findViewById(R.id.vscroll_view).getWidth();
		int screenH = findViewById(R.id.vscroll_view).getHeight();
		
		int xCenter = ((W-screenW)/2 - scrollX);
		AFLog.d("scale x:" + xCenter + "," + (xCenter - newImgViewW/2.0f + cropW/2.0f) +"," + (cropW/2.0f - (xCenter + newImgViewW/2.0f)));
		if(xCenter - newImgViewW/2.0f > -cropW/2.0f) {
			newImgViewW = xCenter*2 + cropW;
		} else if(xCenter + newImgViewW/2.0f < cropW/2.0f) {
			newImgViewW = cropW - xCenter*2;
		} else if(newImgViewW>3*cropW){
			newImgViewW = 3*cropW;
		}
		int yCenter = ((H-screenH)/2 - scrollY);
		
		AFLog.d("scale y:" + yCenter + "," + (yCenter - newImgViewH/2.0f + cropH/2.0f) + "," + (cropH/2.0f - (yCenter + newImgViewH/2.0f)));
		if(yCenter - newImgViewH/2.0f > -cropH/2.0f) {
			newImgViewH = yCenter*2 + cropH;
		} else if(yCenter + newImgViewH/2.0f < cropH/2.0f) {
			newImgViewH = cropH - yCenter*2;
		} else if(newImgViewH>3*cropH){
			newImgViewH = 3*cropH;
		}
		
		AFLog.d("limit scale: " + newImgViewW + "," + newImgViewH);
		float max = Math.max(newImgViewH/imgViewHeight, newImgViewW/imgViewWidth);
		imgViewHeight*= max;
		imgViewWidth*= max;
	
  		updateImageView();	
	}

	/**
	 * Draws the frame's region into a width x height bitmap; left/top are the frame's corner in
	 * view coordinates and ratio converts them to pixels. E.g. a centered 4000 px bitmap shown
	 * 1080 wide: ratio ≈ 3.70, left = 540 - 405 = 135, so src spans x 500 to 3500.
	 */
	private Bitmap cropImage() {
		float ratio = imgWidth / imgViewWidth;
		

		int scrollX = hScrollView.getScrollX();
		int scrollY = vScrollView.getScrollY();
		
		View view = findViewById(R.id.crop_image_wrap);
		int W = view.getWidth();
		int H = view.getHeight();
		int screenW = findViewById(R.id.vscroll_view).getWidth();
		int screenH = findViewById(R.id.vscroll_view).getHeight();
		
		int xCenter = ((W-screenW)/2 - scrollX);
		int yCenter = ((H-screenH)/2 - scrollY);
		float left = imgViewWidth/2.0f - xCenter - cropW/2.0f;
		float top = imgViewHeight/2.0f - yCenter - cropH/2.0f;
		
		Rect src = new Rect();
		src.left = (int) ((left*ratio)+0.5);
		src.top = (int) ((top*ratio)+0.5);
		src.right = (int) ((cropW+left)*ratio);
		src.bottom = (int)((cropH+top)*ratio);
		AFLog.d("src: " + src.left + "," + src.top + "," + src.right + "," + src.bottom );
		Rect dst = new Rect();
		dst.left = 0;
		dst.top = 0;
		dst.right = (int) (width+0.5);
		dst.bottom = (int)(height+0.5);
		
		AFLog.d("dst: " + dst.left + "," + dst.top + "," + dst.right + "," + dst.bottom );
		Paint paint = new Paint();
		
		Bitmap resultBitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		final int blurProgress = blurSeek.getProgress();
		// Blurs the whole bitmap at the preview's radius before cropping, and frees the blurred
		// copy once it is drawn.
		if(blurProgress>0) {
			Bitmap blur = Blur.fastblur(this, rawBitmap, blurProgress/2);
			canvas.drawBitmap(blur, src, dst, paint);
			blur.recycle();
		} else {
			canvas.drawBitmap(rawBitmap, src, dst, paint);
		}
		canvas.save();

		return resultBitmap;
	}
	
	/**
	 * Blur is applied only when the thumb is released, not at each progress step.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A release while a blur is still running is dropped.
		if(isBluring)return;
		isBluring = true;
		final int progress = seekBar.getProgress();
		if(seekBar.getProgress()>0) {
			new Thread() {
				public void run() {
					// Same radius as the rotate preview and the final crop
					final Bitmap newBitmap = Blur.fastblur(PhotoCropActivity.this, rawBitmap, progress/2);
					
					// Views may be changed only on the UI thread, so the result and the flag reset
					// are posted there.
					PhotoCropActivity.this.runOnUiThread( new Runnable(){
						public void run(){
							isBluring = false;
							imageView.setImageBitmap(newBitmap);
						}
					});					
				}
			}.start();
		} else {
			// Progress 0 shows the unblurred bitmap at once, with no thread.
			imageView.setImageBitmap(rawBitmap);
			isBluring = false;
		}
	}
	
	private void showActionBar() {
		findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
	}
	
	private void hideActionBar() {
		findViewById(R.id.action_bar).setVisibility(View.GONE);
	}
	
	private boolean isActionBarVisible() {
		return findViewById(R.id.action_bar).getVisibility()==View.VISIBLE;
	}
}
