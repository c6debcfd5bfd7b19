/*
 * Cell view that shows a template thumbnail in a list and, for locked templates, a flag icon over
 * it. The constructor inflates template_item and sizes the thumbnail from the thumbview_height
 * dimension. update then binds a Template to the cell. It picks the flag from the rating and share
 * booleans stored in the shared preferences file that ConfigManager names.
 */
package com.dalvonix.tianxigua.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.Template;

public class TempalteThumbView extends AFCellView {

	CacheImageView imageView;
	ImageView flagView;
	public TempalteThumbView(Context context) {
		super(context);
		RelativeLayout layout = (RelativeLayout)(((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.template_item, null));
		float rate = 1.775f;
		// The context must be an Activity, or this cast throws.
		float scale = DeviceUtils.GetScreenWidth((Activity)context) / 4.0f;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView = (CacheImageView)layout.findViewById(R.id.template_thumb);
		RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		imageParam.height = getResources().getDimensionPixelSize(R.dimen.thumbview_height);
		// Width follows height at a 1:1.775 ratio, so a height of 355 px gives a width of 200 px.
		imageParam.width = (int)(imageParam.height / rate);
		flagView = (ImageView)layout.findViewById(R.id.template_flag);
		flagView.invalidate();
		addView(layout, param);
	}

	@Override
	public void update(AFData data) {
		// Data of any other type is ignored and leaves the cell as it was.
		if(data instanceof Template) {
			Template template = (Template)data;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int maxWidth = Math.max(360, WWScreenUtils.getInstance(getContext()).getWidthByPX() / 3);
			imageView.setImage( template.getThumbImage());
			// The rate lock is checked before the share lock, so a template with both locks shows
			// only the rate flag state. Every branch either sets or hides the flag, so a reused
			// cell never keeps the flag of its previous template.
			if(template.isLockForRate()) {
				boolean rating = getContext().getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE).getBoolean("rating", false);
				if(!rating) {
					flagView.setVisibility(View.VISIBLE);
					flagView.setImageResource(R.drawable.flag_lock_rate);
				} else {
					flagView.setVisibility(View.GONE);
				}
			} else if(template.isLockForShare()) {
				boolean share = getContext().getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE).getBoolean("share", false);
				if(!share) {
					flagView.setVisibility(View.VISIBLE);
					flagView.setImageResource(R.drawable.flag_share_wechat);
				} else {
					flagView.setVisibility(View.GONE);
				}
			} else {
				flagView.setVisibility(View.GONE);
			}
			
		}

	}

}
