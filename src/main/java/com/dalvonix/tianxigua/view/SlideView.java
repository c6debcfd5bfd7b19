/*
 * Shows a row of template banners in a pager whose height is 220/640 of the screen width. Under
 * the pager is a strip of small bars that marks the current page. setData copies the list and
 * rebuilds every child view through initView. The adapter, the click handler and instantiateItem
 * all read the same banners list and the bannerImages array, and their indexes match. A delayed
 * MSG_SLIDE message drives the auto-slide: dragging cancels it, while settling, re-attaching and
 * each slide schedule it again, and detaching removes it.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.activity.ProcessActivity;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.TemplateManager;

import java.util.ArrayList;
import java.util.List;

public class SlideView extends LinearLayout implements ViewPager.OnPageChangeListener,
android.view.View.OnClickListener {
	private ViewPager bannerView;
	private CacheImageView[] bannerImages;
	private BannerAdapter bannerAdapter;
	private ViewGroup indicator;

	/**
	 * Code of the auto-slide message; removeMessages with this code cancels a pending slide.
	 */
	private int MSG_SLIDE = 101;
	private List<Template> banners = new ArrayList<Template>();
	
	public SlideView(Context context) {
		super(context);
	}

	private void initView() {
		// Clears the views from any earlier setData, so a repeated call rebuilds the banners
		// instead of stacking them.
		removeAllViews();
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		bannerView = new ViewPager(getContext());
		float width = WWScreenUtils.getInstance(getContext())
				.getWidthByPX();
		// Keeps a 640:220 ratio: for a width of 1080 px the pager is 1080*220/640 = 371.25, cut to
		// 371 px by the int cast.
		float height = width * 220 / 640;
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) height);
		p.bottomMargin = (int)(12*(WWScreenUtils.getInstance(getContext()).getScale()));
		bannerView.setLayoutParams(p);
		bannerView.setOnPageChangeListener(this);
		
		bannerImages = new CacheImageView[banners.size()];
		for (int i = 0; i < banners.size(); i++) {
			CacheImageView imageView = new CacheImageView(getContext());
			// The tag is the banner index that onClick reads to pick the template.
			imageView.setTag(i);
			bannerImages[i] = imageView;
			imageView.setOnClickListener(this);
		}
		bannerAdapter = new BannerAdapter();
		bannerView.setAdapter(bannerAdapter);
		bannerAdapter.notifyDataSetChanged();
		addView(bannerView);

		setOrientation(VERTICAL);
		indicator = new LinearLayout(getContext());
		float scale = WWScreenUtils.getInstance(getContext())
				.getScale();
		for (int i = 0; i < banners.size(); i++) {
			View item = new View(getContext());
			LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(
					(int) (16 * scale), (int) (2 * scale));
			item.setBackgroundColor(getContext().getResources().getColor(
					R.color.indicator_gray_color));
			indicator.addView(item, ip);
		}
		// Only the first bar starts highlighted, which matches the pager's first page; the check
		// skips this step when the list is empty.
		if (indicator.getChildCount() > 0) {
			indicator
					.getChildAt(0)
					.setBackgroundColor(
							getContext().getResources().getColor(R.color.main_color));
		}
		LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(indicator, ip);
		// Starts the first auto-slide 5 seconds after the views are built.
		handler.sendEmptyMessageDelayed(MSG_SLIDE, 5000);
	}

	public class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The modulo maps the position onto the array; because getCount equals banners.size, the
		 * result is the position itself.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(bannerImages[position
					% bannerImages.length]);
		}

		/**
		 * Adds the prebuilt image for this page and loads its banner picture; the returned view is
		 * the key that isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			CacheImageView curImage = bannerImages[position % bannerImages.length];
			((ViewPager) container).addView(curImage, 0);
			curImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			curImage.setImage(banners.get(position).getBarImage());
			return curImage;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A user drag cancels the pending slide, and a new 5 second wait starts once the page
		// settles, so the timer restarts after each swipe.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			handler.removeMessages(MSG_SLIDE);
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			handler.sendEmptyMessageDelayed(MSG_SLIDE, 5000);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Resets every bar to gray, then highlights the bar at the selected position.
		for (int i = 0; i < indicator.getChildCount(); i++) {
			indicator.getChildAt(i).setBackgroundColor(
					getResources().getColor(R.color.indicator_gray_color));
		}
		indicator.getChildAt(pos).setBackgroundColor(
				getResources().getColor(R.color.main_color));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(getContext(), ProcessActivity.class);
		getContext().startActivity(intent);
		int index = (Integer)v.getTag();
		TemplateManager.getInstance().setCurTemplate(banners.get(index));
	}
	
	public void setData(List<Template> list) {
		banners.clear();
		banners.addAll(list);
		initView();
	}

	// Sliding stops while the view is off the window, and starts again when it is back.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A null adapter means setData has not run yet, so there is nothing to slide.
		if (bannerAdapter != null) {
			handler.removeMessages(MSG_SLIDE);
			handler.sendEmptyMessageDelayed(MSG_SLIDE, 5000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeMessages(MSG_SLIDE);
	}

	// Advances to the next banner and schedules the following slide.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// With no banners the chain stops here and no further message is sent.
			if (bannerAdapter.getCount() == 0) {
				return;
			}
			// Wraps to the first page after the last one: with 3 banners, page 2 moves to (2+1)%3
			// = 0.
			bannerView.setCurrentItem(
					(bannerView.getCurrentItem() + 1) % bannerAdapter.getCount(),
					true);
			handler.removeMessages(MSG_SLIDE);
			handler.sendEmptyMessageDelayed(MSG_SLIDE, 5000);
		}

	};
}
