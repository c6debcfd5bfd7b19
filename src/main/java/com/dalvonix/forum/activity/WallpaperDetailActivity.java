/*
 * Shows one wallpaper full screen from the URL in the "image" intent extra, with a bar of back and
 * download buttons. Tapping the image slides the bar in or out, back closes the screen, and
 * download saves the bitmap the view holds as a timestamped JPEG and reports the outcome in a
 * toast.
 */
package com.dalvonix.forum.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.torrilin.cacheimage.CacheProcessImageView;
import com.torrilin.tools.ToastUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.tools.ImageHelper;

import java.util.Date;

public class WallpaperDetailActivity extends Activity implements
        OnClickListener {
    String imageUrl;
    CacheProcessImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_detail);
        imageView = (CacheProcessImageView) findViewById(R.id.wallpaper_image);
        findViewById(R.id.wallpaper_detail_back).setOnClickListener(this);
        findViewById(R.id.wallpaper_detail_download).setOnClickListener(this);
        imageView.setOnClickListener(this);
        // WallpaperFragment puts the preview URL of a topic's first text entry under this key.
        imageUrl = getIntent().getStringExtra("image");
        imageView.setImage(imageUrl);
    }

    private void showBar() {
        View view = findViewById(R.id.wallpaper_detail_bar);
        view.setVisibility(View.VISIBLE);
        // The bar starts offset down by its own height and slides to its laid-out place over 300
        // ms, made visible first so the slide shows.
        TranslateAnimation upAnimation = new TranslateAnimation(0, 0,
                view.getHeight(), 0);
        upAnimation.setDuration(300);
        view.startAnimation(upAnimation);
    }

    private void hideBar() {
        final View view = findViewById(R.id.wallpaper_detail_bar);
        TranslateAnimation downAnimation = new TranslateAnimation(0, 0, 0,
                view.getHeight());
        downAnimation.setDuration(300);
        downAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar turns GONE only when the slide ends; until then it still reports
                // VISIBLE, so a tap during the slide calls hideBar again.
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(downAnimation);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wallpaper_image) {
            View view = findViewById(R.id.wallpaper_detail_bar);
            // The bar's visibility is the only show or hide state kept, so this check decides
            // which way the next tap goes.
            if (view.getVisibility() == View.VISIBLE) {
                hideBar();
            } else {
                showBar();
            }
        } else if (v.getId() == R.id.wallpaper_detail_back) {
            finish();
        } else if (v.getId() == R.id.wallpaper_detail_download) {
            if (imageView.getBitmap() != null) {
                // The name carries the current time in milliseconds, so a time of 1234 gives
                // xianyou_1234.jpg and saves in different milliseconds get different names.
                Date date = new Date();
                ImageHelper.saveImage(WallpaperDetailActivity.this,
                        imageView.getBitmap(), "xianyou_" + date.getTime()
                                + ".jpg");
                ToastUtils.showToast(WallpaperDetailActivity.this,
                        R.string.wallpaper_download);
            } else {
                ToastUtils.showToast(WallpaperDetailActivity.this,
                        R.string.wallpaper_no_download);
            }
        }
    }
}
