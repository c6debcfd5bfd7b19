/*
 * Grid cell that shows a template's thumbnail and, when the template is locked behind rating or
 * sharing and that unlock is not yet recorded, a badge over it. The constructor sizes the image
 * once from the screen width. update then loads the thumbnail and picks the badge from the
 * template's lock type and the "rating" and "share" flags in shared preferences, the same flags
 * SectionItemView sets.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.Template;

public class GridItem extends AFCellView {
	/**
	 * Badge image; in every Template branch update either shows it or sets it GONE, so a reused
	 * cell never keeps an earlier badge.
	 */
	ImageView flagView;
	public GridItem(Context context) {
		super(context);
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout) vi.inflate(
				R.layout.grid_view, null);
		int screenWidth = WWScreenUtils.getInstance(context).getWidthByPX();
		float scale = WWScreenUtils.getInstance(context).getScale();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(view, params);
		CacheImageView imageView = (CacheImageView) findViewById(R.id.item_image);
		RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		// Half the screen width less 8 scaled pixels: for 1080 px at scale 3 this is 540 - 24 =
		// 516 px, and the height below becomes (int)(516 * 1.775) = 915 px.
		ivLp.width = (int) (screenWidth / 2 - 8 * scale);
		ivLp.height = (int) (ivLp.width * 1.775f);
		flagView = (ImageView) view.findViewById(R.id.template_flag);
	}

	@Override
	public void update(AFData data) {
		CacheImageView imageView = (CacheImageView) findViewById(R.id.item_image);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (data instanceof Template) {
			Template template = (Template) data;
			// Requested thumbnail width is half the screen but never under 480: a 1080 px screen
			// asks for 540, a 720 px screen for 480.
			int thumbWidth = Math.max(WWScreenUtils.getInstance(getContext())
					.getWidthByPX() / 2, 480);
			imageView.setImage(template.getThumbImage() + "/s" + thumbWidth);
			((TextView)findViewById(R.id.item_template_name)).setText(template.getName());
			findViewById(R.id.item_template_name).setVisibility(View.GONE);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Rate lock is checked before share lock, so a template locked both ways only ever
			// shows the rating badge here.
			if(template.isLockForRate()){
				SharedPreferences settings = getContext().getSharedPreferences(ConfigManager.GetInstance().getSetting(), 0);
		        final boolean ratingUnLock = settings.getBoolean("rating", false);
		        if(!ratingUnLock){
		        	flagView.setVisibility(View.VISIBLE);
		        	flagView.setImageResource(R.drawable.flag_lock_rate);
		        }else{
		        	flagView.setVisibility(View.GONE);
		        }
			}else if(template.isLockForShare()){
				SharedPreferences settings = getContext().getSharedPreferences(ConfigManager.GetInstance().getSetting(), 0);
		        final boolean share = settings.getBoolean("share", false);
		        if(!share){
		        	flagView.setVisibility(View.VISIBLE);
		        	flagView.setImageResource(R.drawable.flag_share_wechat);
		        }else{
		        	flagView.setVisibility(View.GONE);
		        }
			}else{
				flagView.setVisibility(View.GONE);
			}
		}
	}

}
