/*
 * Shows the signed-in user's name, or a login prompt when nobody is signed in, above a two-item
 * grid that opens that user's streams. User state is read from UserDataManager on every resume, so
 * returning from login or account settings refreshes the header. Grid taps lead to LoginActivity
 * when there is no user data, and the avatar opens account settings.
 */
package com.dalvonix.forum.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.data.AFListAdapter;
import com.torrilin.tools.AFLog;
import com.dalvonix.forum.R;
import com.dalvonix.forum.data.UserData;
import com.dalvonix.forum.data.UserItemData;
import com.dalvonix.forum.data.UserStreamType;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.forum.view.UserItemView;

public class MeActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private GridView gridView;
	private CacheImageView userIcon;
	private TextView userName;
	/**
	 * Both grid items carry the same stream type; StreamActivity can tell them apart only by grid
	 * position, which onItemClick passes as "type".
	 */
	AFListAdapter msgAdapter = new AFListAdapter(this, UserItemView.class);
	boolean isLogined = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me);
		findViewById(R.id.me_click_login).setOnClickListener(this);
		userIcon = (CacheImageView)findViewById(R.id.astro_me_icon);
		userName = (TextView) findViewById(R.id.astro_me_user_name);
		gridView = (GridView) findViewById(R.id.me_user_grid);
		msgAdapter.add(new UserItemData(R.drawable.ding, R.string.me_post, UserStreamType.POST));
		msgAdapter.add(new UserItemData(R.drawable.ding, R.string.me_comment, UserStreamType.POST));
		gridView.setAdapter(msgAdapter);
		gridView.setOnItemClickListener(this);
		userIcon.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		updateUserInfo();
		AFLog.d("resume");
	}
	/**
	 * When signed in, it sets only the name text and hides the login panel. When signed out, it
	 * resets the avatar to the default drawable, shows the not-logged-in text and makes the login
	 * panel visible.
	 */
	public void updateUserInfo(){
		UserData data = UserDataManager.getInstance(this).getUserData();
		if (data != null){
			userName.setText(data.getName());
			findViewById(R.id.me_login_view).setVisibility(View.GONE);
		}else{
			userIcon.setImageResource(R.drawable.default_user);
			userName.setText(R.string.no_login);
			findViewById(R.id.me_login_view).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int pos,
			long id) {
		// The grid position, 0 or 1, is sent as the "type" extra together with the current user's
		// id.
		if (isLogined()){
			UserData userData = UserDataManager.getInstance(this).getUserData();
			Intent intent = new Intent();
			intent.setClass(this, StreamActivity.class);
			intent.putExtra("type", pos);
			intent.putExtra("user_id", userData.getId());
			startActivity(intent);
		}else{
			login();
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.me_click_login){
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.astro_me_icon){
			Intent intent = new Intent();
			intent.setClass(this, AccountSettingActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Signed in means UserDataManager currently holds user data; nothing is cached here.
	 */
	public boolean isLogined(){
		UserData userData = UserDataManager.getInstance(this).getUserData();
		return userData != null;
	}
	
	/**
	 * Shows a reminder toast, then opens LoginActivity; onResume runs updateUserInfo again on
	 * return.
	 */
	public void login(){
		Toast.makeText(this, R.string.login_first, Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}
}
