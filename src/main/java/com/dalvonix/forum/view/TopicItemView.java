/*
 * Renders a compact topic cell for lists. update shows the author icon, name, date and bare
 * comment and like counts, plus a teaser taken from the topic's first TopicText. The teaser text
 * is that block's first item when it is plain text. The block's preview image, if any, is sized to
 * half the screen width at its own aspect ratio, and is hidden otherwise. This cell sets no click
 * listeners.
 */
package com.dalvonix.forum.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.data.TopicData;
import com.dalvonix.forum.data.TopicItem;
import com.dalvonix.forum.data.TopicText;
import com.dalvonix.forum.data.TopicTextItem;
import com.dalvonix.forum.tools.TimeUtils;

public class TopicItemView extends AFCellView 
{

	private CacheImageView imageView;
	
	private TextView textView;
	
	private CacheRoundImageView iconView;
	
	private TextView dateView;
	
	private TextView userView;
	
	private TextView commentView;
	
	private TextView dingView;
		
	private TopicData topic;
	
    private ProgressBar progressBar;
    
	private static int MSG_SAVE_IMAGE_FINISH = 102;
	private static int MSG_SAVE_IMAGE_FAIL = 106;
	private static int MSG_SET_WALLPAPER_OK = 104;
	private static int MSG_SET_WALLPAPER_FAIL = 105;
	private static int MSG_SHARE_IMAGE_FAIL = 108;
	private static int MSG_SHARE_IMAGE_FINISH = 109;
    static final int MSG_DONWLOAD_LOCAL_SUCCESS = 301;
	
	public TopicItemView(Context context) 
    {
        super(context);
        
        LayoutInflater layoutInflater = (LayoutInflater) context
       .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.topic_item_view, null);
        
        // The cast requires the context to be an Activity.
        int screenWidth = DeviceUtils.GetScreenWidth((Activity)context);
        
        textView = (TextView)view.findViewById(R.id.topic_item_text);
        
        imageView = (CacheImageView)view.findViewById(R.id.topic_item_image);
        
        userView = (TextView)view.findViewById(R.id.topic_item_user);
        
        commentView = (TextView)view.findViewById(R.id.topic_item_comment);
        
        dingView = (TextView)view.findViewById(R.id.topic_item_ding);

        iconView = (CacheRoundImageView)view.findViewById(R.id.topic_item_icon);
        
        dateView = (TextView)view.findViewById(R.id.topic_item_date);
                
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
       (ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        
        addView(view, lp);
    }
	
	@Override
    public void update(AFData data)
    {
		this.topic = (TopicData)data;
		
		iconView.setImage(topic.getAuthorIcon());
		
		// The topic must have at least one TopicText, since get(0) throws on an empty list.
		TopicText detail = topic.getText().get(0);
		
		// Cleared first so that a reused cell doesn't keep the previous topic's text when the new
		// one has none.
		textView.setText("");
		if(detail.getItems() != null)
		{
			// Only the first item is used, and only when it is a TopicTextItem; otherwise textView
			// stays empty.
			TopicItem firstItem = detail.getItems().get(0);
			if(firstItem instanceof TopicTextItem)
			{
				TopicTextItem textItem = (TopicTextItem)firstItem;
				
				textView.setText(textItem.getText());
			}
		}
		
		if(detail.getPreview() != null)
		{
			imageView.setVisibility(View.VISIBLE);
			imageView.setImage(detail.getPreview());
			
			float w = detail.getPreviewWidth();
			float h = detail.getPreviewHeight();
			
			// preview takes half the screen width, keeping its aspect ratio
			float viewWidth = WWScreenUtils.getInstance(getContext()).getWidthByPX()/2;
			
			// Example: a 1080 px screen gives viewWidth 540, and an 800x600 preview gives
			// 540*600/800 = 405; the preview width must be positive for a usable height.
			float viewHeight = viewWidth*h/w;
			
			// The cast means the image's parent in the layout is a RelativeLayout; the params are
			// changed in place and invalidate() asks for a redraw.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.width = (int)viewWidth;
			layoutParams.height = (int)viewHeight;
			invalidate();
		}
		else
		{
			// GONE rather than INVISIBLE, so a text-only topic reserves no space for the image.
			imageView.setVisibility(View.GONE);
		}
		
		userView.setText(topic.getAuthor());
		// Appending "" turns the count into a String for setText.
		commentView.setText(topic.getComments() + "");
		dingView.setText(topic.getUps() + "");
				
		dateView.setText(TimeUtils.convertTime(topic.getCreatedUTC()));
    }
	
	private boolean isMark(AFData curData)
	{
		return curData != null;
	}
    
}
