/*
 * Renders the header of a topic detail screen: update binds a TopicData to the author icon, name,
 * date, labelled comment and like counts, and one HeaderTopicItemView per TopicText body block.
 * Tapping the comment label opens TopicEditActivity to write a reply. Tapping the like label
 * toggles the user's vote through ActionCenter on a background thread and applies the result on
 * the UI thread. Both actions first look for a signed-in user in UserDataManager and call login
 * when there is none. update must run before any tap, since both click handlers read the stored
 * topic.
 */
package com.dalvonix.forum.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.ToastUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.activity.LoginActivity;
import com.dalvonix.forum.activity.TopicDetailActivity;
import com.dalvonix.forum.activity.TopicEditActivity;
import com.dalvonix.forum.data.TopicData;
import com.dalvonix.forum.data.TopicText;
import com.dalvonix.forum.data.UserData;
import com.dalvonix.forum.services.ActionCenter;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.forum.tools.TimeUtils;

import java.util.List;

import org.json.JSONException;

public class TopicDetailHeaderView extends AFCellView implements View.OnClickListener
{

	private CacheRoundImageView iconView;
	
	private TextView dateView;
	
	private TextView userView;
	
	private TextView commentView;
	
	private TextView dingView;
		
	private TopicData topic;
	
    private ProgressBar progressBar;
    
    private LinearLayout topicBodyList;
    
	private static int MSG_SAVE_IMAGE_FINISH = 102;
	private static int MSG_SAVE_IMAGE_FAIL = 106;
	private static int MSG_SET_WALLPAPER_OK = 104;
	private static int MSG_SET_WALLPAPER_FAIL = 105;
	private static int MSG_SHARE_IMAGE_FAIL = 108;
	private static int MSG_SHARE_IMAGE_FINISH = 109;
    static final int MSG_DONWLOAD_LOCAL_SUCCESS = 301;
	
	public TopicDetailHeaderView(Context context) 
    {
        super(context);
        
        LayoutInflater layoutInflater = (LayoutInflater) context
       .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflated without a parent, so the root is attached below with explicit fill-width,
        // wrap-height params.
        LinearLayout root = (LinearLayout) layoutInflater.inflate(R.layout.topic_detail_head_view, null);
        
        topicBodyList = (LinearLayout)root.findViewById(R.id.topic_body_list);
        
        userView = (TextView)root.findViewById(R.id.topic_item_user);
        
        commentView = (TextView)root.findViewById(R.id.topic_item_comment);
        
        dingView = (TextView)root.findViewById(R.id.topic_item_ding);

        iconView = (CacheRoundImageView)root.findViewById(R.id.topic_item_icon);
        
        dateView = (TextView)root.findViewById(R.id.topic_item_date);
        
        dingView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
       (ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        
        addView(root, lp);
    }
	
	@Override
    public void update(AFData data)
    {
		// The cast requires data to be a TopicData; the topic is kept for the click handlers and
		// the vote thread.
		this.topic = (TopicData)data;
		
		iconView.setImage(topic.getAuthorIcon());
		
		userView.setText(topic.getAuthor());
		
		commentView.setText("评论 " + topic.getComments());
		dingView.setText("喜欢 " + topic.getUps());
		
		commentView.setOnClickListener(this);
		dingView.setOnClickListener(this);
				
		dateView.setText(TimeUtils.convertTime(topic.getCreatedUTC()));
		
		// Clears body rows from an earlier update so that binding the view again doesn't stack
		// them.
		topicBodyList.removeAllViews();
		
		List<TopicText> listData =  topic.getText();
		
		// Adds one row per TopicText in order; an empty list leaves the body blank, and the list
		// must not be null.
		for(TopicText text: listData)
		{
			HeaderTopicItemView headerTopicItemView = new HeaderTopicItemView(getContext());
			headerTopicItemView.update(text);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
			       (ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			
			topicBodyList.addView(headerTopicItemView,lp);
		}
    }
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.topic_item_comment)
		{
			UserDataManager userDataManager = UserDataManager.getInstance(getContext());
			
			final UserData userData = userDataManager.getUserData();
			if(userData == null)
			{
				login();
			}
			else
			{
		        // Opens the editor in comment mode, with the topic id as parent and the author as
		        // reply target; the cast requires an Activity context, and the result returns to
		        // that activity under REQUEST_POST_COMMENT.
		        Intent intent = new Intent();  
		        intent.setClass(getContext(), TopicEditActivity.class);  
		        intent.putExtra("type", "comment");     
		        intent.putExtra("parent", topic.getId());  
		        intent.putExtra("reply", topic.getAuthor());  
		        ((Activity)getContext()).startActivityForResult(intent, TopicDetailActivity.REQUEST_POST_COMMENT);  
			}
		}
		else if(v.getId() == R.id.topic_item_ding)
		{
			ding();
		}
	}
	
	private void ding()
	{
		UserDataManager userDataManager = UserDataManager.getInstance(getContext());
		
		final UserData userData = userDataManager.getUserData();
		if(userData == null)
		{
			login();
		}
		else
		{
			// The vote request runs off the UI thread; post hands the outcome back so the count
			// and the toast are changed on the UI thread.
			new Thread()
			{
				public void run()
				{
					// 1 adds a vote, 0 takes an existing one back
					int vote = 1;
					if(topic.isDing())
					{
						vote = 0;
					}
					
					final int voteValue = vote;
					
					// Stays false if vote throws JSONException, so that case takes the failure
					// branch below.
					boolean ret = false;
					
					try 
					{
						// The flag is switched before the request, so the next tap sends the
						// opposite vote; a vote that fails switches it back.
						topic.setDing(vote == 1 ? true : false);
						ret = ActionCenter.getInstance(getContext().getApplicationContext()).vote(userData.getName(),topic.getId(), vote);
					}
					catch (JSONException e) 
					{
					}
					
					final boolean retSuccess = ret;
					
					post(new Runnable()
					{
						public void run()
						{
							if(retSuccess)
							{
								// Example: with 5 likes and the topic already liked, vote is 0,
								// and success gives 4 with the cancel toast; an unliked topic goes
								// to 6 instead.
								if(voteValue == 0)
								{
									topic.setUps(topic.getUps() - 1);
									ToastUtils.showToast(getContext(), R.string.topic_ding_cancel);
								}
								else
								{
									topic.setUps(topic.getUps() + 1);
									ToastUtils.showToast(getContext(), R.string.topic_ding_success);
								}
								dingView.setText("喜欢 " + topic.getUps());
							}
							else
							{
								// voteValue 0 means the topic was liked before the tap, so this
								// restores the flag that was switched before the request.
								topic.setDing(voteValue == 0);
								ToastUtils.showToast(getContext(), R.string.topic_ding_fail);
							}
						}
					});
					
				}
			}.start();
		}
	}
	
    private void hiden() {}
    
    /**
     * Shows a sign-in toast and starts LoginActivity; both tap actions call it when no UserData is
     * stored.
     */
    public void login()
    {
    	Toast.makeText(getContext(), R.string.login_first, Toast.LENGTH_LONG).show();
    	
        Intent intent = new Intent();  
        intent.setClass(getContext(), LoginActivity.class);  
        getContext().startActivity(intent);     
    }
    
    public void setDividerVisible()
    {

    }
    
}
