/*
 * Shows the image whose path comes in the "data" extra, center-cropped to fill the screen. Tapping
 * the image toggles a detail bar, which slides in or out vertically over 300 ms.
 */
package com.dalvonix.tianxigua.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.torrilin.cacheimage.CacheProcessImageView;
import com.dalvonix.tianxigua.R;

public class MakePhotoPreview extends Activity implements View.OnClickListener {

	CacheProcessImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_detail);
		imageView = (CacheProcessImageView) findViewById(R.id.wallpaper_image);
		imageView.setOnClickListener(this);
		final String path = getIntent().getStringExtra("data");
		imageView.setImagePath(path, 1024 * 1024 * 1024);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	private void showBar() {
		final View view = findViewById(R.id.wallpaper_detail_bar);
		// The bar is made visible before animating so the slide-in can be seen; it moves from one
		// bar height below its place up to it.
		view.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, view.getHeight(), 0);
		animation.setDuration(300);
		view.startAnimation(animation);
	}
	
	private void hideBar() {
		final View view = findViewById(R.id.wallpaper_detail_bar);
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, view.getHeight());
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The bar is hidden only after the slide-out ends, so the animation shows first.
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
		});
		view.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		final View view = findViewById(R.id.wallpaper_detail_bar);
		// The bar's current visibility decides whether this tap hides or shows it.
		if (view.getVisibility() == View.VISIBLE) {
			hideBar();
		} else {
			showBar();
		}
	}

	
}
