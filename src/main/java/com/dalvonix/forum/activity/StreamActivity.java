/*
 * Hosts a two-page ViewPager of stream fragments with two tab buttons and a post button. Tab
 * clicks, swipes and FragmentTabs callbacks all move the pager, and the tab backgrounds are kept
 * matching the current page. The post button sends a signed-in user to the topic editor for a
 * result, or sends everyone else to login. A successful post is parsed and put at the top of the
 * fragment the adapter returns for page 1.
 */
package com.dalvonix.forum.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalvonix.forum.R;
import com.dalvonix.forum.data.StreamFragmentAdapter;
import com.dalvonix.forum.data.TopicData;
import com.dalvonix.forum.data.UserData;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.forum.view.FragmentTabs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamActivity extends FragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener, FragmentTabs.FragmentTabsListener {
	/**
	 * Request code that ties the editor's result in onActivityResult to a post started from this
	 * screen.
	 */
	private static final int REQUEST_POST_TOPIC = 201;
	private HashMap<String, Fragment> fragmentCache = new HashMap<String, Fragment>();
	StreamFragmentAdapter mAdapter;
	ViewPager mPager;
	Button tabLeft;
	Button tabRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stream);

		// Section from the launching intent, or 0 when the extra is absent, given to the adapter
		// along with the fragment manager.
		int section = getIntent().getIntExtra("section",0);

		mAdapter = new StreamFragmentAdapter(getSupportFragmentManager(),
				this,section);

		mPager = (ViewPager) findViewById(R.id.stream_pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);

		tabLeft = (Button) findViewById(R.id.tab_left);
		tabRight = (Button) findViewById(R.id.tab_right);

		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);

		// Page 0 is shown first, so the left tab starts selected; the right tab keeps its layout
		// background until the first page change.
		tabLeft.setBackgroundResource(R.drawable.tab_left_select);

		findViewById(R.id.stream_edit).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.stream_edit) {
			UserData userData = UserDataManager.getInstance(this).getUserData();
			// No stored user means nobody is signed in, so the login screen opens; it is started
			// without a request code, so no result comes back here.
			if (userData == null){
				Toast.makeText(this, R.string.login_first, Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent();
				intent.setClass(this, TopicEditActivity.class);
				intent.putExtra("type", "topic");
				startActivityForResult(intent, REQUEST_POST_TOPIC);
				
			}
		}else if (v.getId() == R.id.tab_left){
			// The tab buttons set both backgrounds themselves as well as moving the pager.
			mPager.setCurrentItem(0);
			tabLeft.setBackgroundResource(R.drawable.tab_left_select);
			tabRight.setBackgroundResource(R.drawable.tab_right_unselect);
		}
		else if (v.getId() == R.id.tab_right){
			mPager.setCurrentItem(1);
			tabLeft.setBackgroundResource(R.drawable.tab_left_unselect);
			tabRight.setBackgroundResource(R.drawable.tab_right_select);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int select) {
		// Runs on swipes and on setCurrentItem page changes; page 0 lights the left tab and any
		// other page lights the right one.
		if (select == 0) {
			tabLeft.setBackgroundResource(R.drawable.tab_left_select);
			tabRight.setBackgroundResource(R.drawable.tab_right_unselect);
		}
		else{
			tabLeft.setBackgroundResource(R.drawable.tab_left_unselect);
			tabRight.setBackgroundResource(R.drawable.tab_right_select);
		}
	}
	
	
	@Override
	public void onTabChange(int from, int to) {
		// Only moves the pager; the tab backgrounds follow through onPageSelected.
		mPager.setCurrentItem(to);
	}
	
	//发帖请求返回， 把新发送的帖子加入stream提供较为快速的反应
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_POST_TOPIC) {
            if (resultCode == RESULT_OK) {
            	// The editor's reply is read from the "resp" extra as a JSON object; a parse error
            	// is printed and leaves topic null, so nothing is added.
            	String resp = data.getStringExtra("resp");
            	TopicData topic = null;
            	try {
					topic = TopicData.parse(new JSONObject(resp));
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	UserData userData = UserDataManager.getInstance(this).getUserData();
            	if (topic != null && userData != null){
            		// The author name, icon and badge are copied from the signed-in user; if no
            		// user is stored any more, the topic is dropped.
            		topic.setAuthor(userData.getName());
            		topic.setAuthorIcon(userData.getUpIcon());
            		topic.setAuthorBadgeImg(userData.getBadgeImg());

                	// The page 1 item is cast to StreamFragment, and the topic goes on top of its
                	// list through addTopic.
                	if (mAdapter.getItem(1) != null){
                		StreamFragment frag = (StreamFragment)mAdapter.getItem(1);
                		frag.addTopic(topic);
                	}
            	}
            }
        }
    }	

}
