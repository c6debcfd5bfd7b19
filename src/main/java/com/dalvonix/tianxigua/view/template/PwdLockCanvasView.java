/*
 * Canvas for a keypad template: a full-size background plus ten round image slots laid out like a
 * phone keypad, with three rows of three and one key centered below. updateData builds the views.
 * setImage loads a local file into a slot by index, where -1 is the background, and a tap reports
 * the slot index to the listener. getImageSize gives either the canvas size or the square key
 * size, so the caller can size the image to fit.
 */
package com.dalvonix.tianxigua.view.template;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.view.CanvasView;
import com.dalvonix.tianxigua.view.CustomImageView;

public class PwdLockCanvasView extends CanvasView {

	CustomImageView bgImageView;
	/**
	 * Side length of each key in px; it is set in updateData and stays zero until then.
	 */
	int size=0;
	public PwdLockCanvasView(Context context) {
		super(context);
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
		// Tag -1 marks the background, and the keys use tags 0 to 9.
		bgImageView.setTag(-1);
		bgImageView.setOnClickListener(this);
		bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bgImageView.setImageResource(R.drawable.template_pwd_bg);
		int width = WWScreenUtils.getInstance(getContext()).getWidthByPX();
		int height = WWScreenUtils.getInstance(getContext()).getHeightByPX();
		
		// For a width of 1080: size 216, itemSpace 86, grid height 906, offsetX 129, leaving
		// margins of 129 left and 131 right.
		size = width / 5;
		int itemSpace = 2*width/25;
		int gridHeight = 3*(size+itemSpace);
		
		// Centers the three rows vertically, so the tenth key sits below that block. With a height
		// of 1920: offsetY is (1920-906)/2 = 507, and the tenth key's top is 507+906 = 1413.
		int offsetY = (height-gridHeight)/2;
		int offsetX = (int) (itemSpace*1.5f);
		
		// 3x3 keypad grid, with the tenth key centered below it
		for(int index=0; index<10; index++)
		{
			CustomImageView imageView = new CustomImageView(getContext());
			imageView.setCorner(size/2);
			imageView.setBorder(2);
			imageView.setImageResource(R.drawable.pwd_image_bg);
			// Keys are stored in elementViews by index so that setImage can find them.
			elementViews.put(index, imageView);
			imageView.setTag(index);
			imageView.setOnClickListener(this);
			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					size, size);
			if(index != 9) {
				int col = index%3;
				int row = index/3;
				int left=offsetX+col*(size+itemSpace);
				int top=offsetY+row*(size+itemSpace);
				// Margins on all four sides pin the key at (left, top) within the full screen
				// size; the right and bottom margins are the space left after the key.
				itemParams.setMargins(left , top , width-left-size ,height- top-size);
			} else {
				int top=offsetY+(3)*(size+itemSpace);
				int left=offsetX+(1)*(size+itemSpace);
				itemParams.setMargins(left ,top , width-left-size ,height- top-size);
			}
			addView(imageView, itemParams);
		}
	
	}

	@Override
	public void setImage(int index, String filePath) {
		if(index == -1) {
			bgImageView.setLocalImage(filePath, 0);
		} else {
			((CustomImageView)elementViews.get(index)).setLocalImage(filePath, 0);
		}
	}
	@Override
	public void onClick(View v) {
		AFLog.d(v.getTag()+"");
		int index = (Integer) v.getTag();
		listener.onImageClick(index);
	}


	@Override
	public Pair<Float,Float> getImageSize(int selected) {
		float width = getWidth();
		float height = getHeight();
		if(selected!=-1) {
			width = size;
			height = size;
		} 
		return new Pair<Float,Float>(width,height);
	}

}
