/*
 * Shows a topic's header. update walks the topic's items, writing text items into one TextView and
 * image items into one CacheImageView. That image view is sized to the screen width minus padding
 * and keeps the image's aspect ratio. Tapping the image opens WallpaperDetailActivity with the
 * image URL read from the view's tag.
 */
package com.dalvonix.forum.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.activity.WallpaperDetailActivity;
import com.dalvonix.forum.data.TopicImageItem;
import com.dalvonix.forum.data.TopicItem;
import com.dalvonix.forum.data.TopicText;
import com.dalvonix.forum.data.TopicTextItem;

public class HeaderTopicItemView extends AFCellView implements View.OnClickListener {

	private TextView textView;
	private CacheImageView imageView;
	static final int MSG_DONWLOAD_LOCAL_SUCCESS = 301;

	private TopicText topic;
	public HeaderTopicItemView(Context context) {
		super(context);
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflate.inflate(R.layout.topic_head_item_view, null);
		// The Activity cast means this view has to be built with an Activity context.
		int width = DeviceUtils.GetScreenWidth((Activity) context);
		textView = (TextView) view.findViewById(R.id.topic_item_text);
		imageView = (CacheImageView) view.findViewById(R.id.topic_item_image);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, layoutParams);
	}

	@Override
	public void update(AFData data) {
	    topic = ((TopicText) data);
	    // When items are null, both views keep whatever an earlier update set.
	    if (topic.getItems() != null) {
		    // The image stays hidden unless an image item is found; with several items of one kind
		    // the last one wins, because each overwrites the same view.
		    imageView.setVisibility(View.GONE);
	    	for (TopicItem item : topic.getItems()) {
	    		if (item instanceof TopicTextItem) {
					TopicTextItem textItem = (TopicTextItem) item;
					textView.setText(textItem.getText());
	    		}else if(item instanceof TopicImageItem){
	    			TopicImageItem imageItem = (TopicImageItem) item;
	    	        imageView.setVisibility(View.VISIBLE);
					imageView.setImage(imageItem.getImgUrl());
					// The URL is stored as the tag so that onClick can read it back.
					imageView.setTag(imageItem.getImgUrl());
					imageView.setOnClickListener(this); 
					float imageWidth = imageItem.getWidth();
					float imageHeight = imageItem.getHeight();
					// A 1000x1500 image gives 1.5; on a 1080 px screen at scale 3, padding is 48
					// px, the width is 984 px and the height is 1476 px.
					float scale = imageHeight / imageWidth;
					float padding = 16 * WWScreenUtils.getInstance(getContext()).getScale();
					float imageViewWidth = WWScreenUtils.getInstance(getContext())
							.getWidthByPX()
							- padding * 2;
					float imageViewHeight = scale * imageViewWidth;
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					lp.width = (int) imageViewWidth;
					lp.height = (int) imageViewHeight;
					lp.leftMargin = (int) padding;
					lp.rightMargin = (int) padding;	
					invalidate();
	    		}
	    	}
	    }
	}

	private boolean isMark(AFData curData){
		return curData != null;
	}

	@Override
	public void onClick(View v) {
		// Only the image view gets this listener, and the activity is started only when its URL
		// tag is set.
		if(v instanceof CacheImageView){
			String imgUrl = (String) v.getTag();
			Intent intent = new Intent();
			intent.setClass(getContext(), WallpaperDetailActivity.class);
			if(imgUrl != null){
				intent.putExtra("image", imgUrl);
				getContext().startActivity(intent);
			}
		}
	}
}
