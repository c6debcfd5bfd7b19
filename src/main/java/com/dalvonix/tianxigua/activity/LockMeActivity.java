/*
 * Shows the signed-in user's icon and name, or a login prompt, above a two-page pager whose footer
 * markers follow the selected page. Login state is read from UserDataManager on each check.
 * updateUserInfo runs on every resume and after the login screen returns. Footer markers are set
 * both from onPageSelected, for swipes and tab changes, and directly in the click handler for the
 * two page buttons. Item clicks go through isLogined first and start login for result when no user
 * is present.
 */
package com.dalvonix.tianxigua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.tools.AFLog;
import com.dalvonix.forum.activity.AccountSettingActivity;
import com.dalvonix.forum.activity.LoginActivity;
import com.dalvonix.forum.activity.StreamFragment;
import com.dalvonix.forum.data.UserData;
import com.dalvonix.forum.data.UserStreamType;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.forum.view.FragmentTabs;
import com.dalvonix.forum.viewpage.TitleFragmentPagerAdapter;
import com.dalvonix.tianxigua.R;

import java.util.HashMap;

public class LockMeActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
	View.OnClickListener, FragmentTabs.FragmentTabsListener, ViewPager.OnPageChangeListener {
	boolean isLogined = false;
	private CacheImageView userIcon;
	private TextView userName;
	private String userId;
	/**
	 * Request code matched in onActivityResult to know the login screen has returned.
	 */
	private static int LOGIN_REQUEST = 101;
	
	// ViewPager
	MeFragmentAdapter mAdapter;
	ViewPager mPager;
	FragmentTabs tabs;
	
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.lock_me);
		findViewById(R.id.me_click_login).setOnClickListener(this);
		userIcon = (CacheImageView) findViewById(R.id.me_icon);
		userName = (TextView) findViewById(R.id.me_user_name);
		userIcon.setOnClickListener(this);
		userName.setOnClickListener(this);
		
		mAdapter = new MeFragmentAdapter(getSupportFragmentManager(), this, 0);
		mPager = (ViewPager) findViewById(R.id.me_fragment);
		mPager.setAdapter(mAdapter);
		// Keeps the footer markers in step when the user swipes between pages.
		mPager.setOnPageChangeListener(this);
		
		findViewById(R.id.me_fragment_make).setOnClickListener(this);
		findViewById(R.id.me_fragment_share).setOnClickListener(this);
		// Initial footer state matches page 0, which the pager shows first.
		findViewById(R.id.me_fragment_make_foot).setVisibility(View.VISIBLE);
		findViewById(R.id.me_fragment_share_foot).setVisibility(View.GONE);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up changes made in the login or account screens started
		// from here.
		updateUserInfo();
		AFLog.d("resume");
	}
	
	public void updateUserInfo() {
		UserData userData = UserDataManager.getInstance(LockMeActivity.this).getUserData();
		if (userData != null) {
			if (userData.getUpIcon() != null) {
				// The icon address gets the "/s80/" suffix appended; without an icon the default
				// image is used.
				userIcon.setImage(userData.getUpIcon()+"/s80/");
			} else {
				userIcon.setImageResource(R.drawable.default_user);
			}
			userName.setText(userData.getName());
			findViewById(R.id.me_login_view).setVisibility(View.GONE);
		} else {
			userIcon.setImageResource(R.drawable.default_user);
			userName.setText(R.string.no_login);
			findViewById(R.id.me_login_view).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes the clicked position as "type" and the user's id; logged-out users are sent to login
	 * instead.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {	
		if (isLogined()) {
			UserData userData = UserDataManager.getInstance(LockMeActivity.this).getUserData();
			Intent intent = new Intent();
			intent.putExtra("type", position);
			intent.putExtra("user_id", userData.getId());
			startActivity(intent);
		} else {
			login();
		}
		
	}
	
	public boolean isLogined() {
		UserData userData = UserDataManager.getInstance(LockMeActivity.this).getUserData();
		return userData != null;
	}
	
	/**
	 * Started for result so onActivityResult can refresh the header when login returns.
	 */
	public void login() {
		Toast.makeText(this, R.string.login_first, Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivityForResult(intent, LOGIN_REQUEST);
	}
	
	public void onTabChange(int current, int newIndex) {
		// Footer markers follow through onPageSelected once the pager moves.
		mPager.setCurrentItem(newIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 marks the make footer; any other page marks the share footer.
		if (position == 0) {
			findViewById(R.id.me_fragment_make_foot).setVisibility(View.VISIBLE);
			findViewById(R.id.me_fragment_share_foot).setVisibility(View.GONE);
		} else {
			findViewById(R.id.me_fragment_make_foot).setVisibility(View.GONE);
			findViewById(R.id.me_fragment_share_foot).setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.me_click_login) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.me_icon) {
			Intent intent = new Intent();
			intent.setClass(this, AccountSettingActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.me_user_name) {
			Intent intent = new Intent();
			intent.setClass(this, AccountSettingActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.me_fragment_make) {
			// Footers are set here as well as in onPageSelected, so they are right even when the
			// page does not change.
			mPager.setCurrentItem(0);
			findViewById(R.id.me_fragment_make_foot).setVisibility(View.VISIBLE);
			findViewById(R.id.me_fragment_share_foot).setVisibility(View.GONE);
		} else if (v.getId() == R.id.me_fragment_share) {
			mPager.setCurrentItem(1);
			findViewById(R.id.me_fragment_make_foot).setVisibility(View.GONE);
			findViewById(R.id.me_fragment_share_foot).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes whatever the result code is, since the stored user data decides what is shown.
		if (requestCode == LOGIN_REQUEST) {
			updateUserInfo();
		}
	}
	
	/**
	 * Builds each page's fragment once and caches it by stream type, so later getItem calls for
	 * the same position return the same instance.
	 */
	public class MeFragmentAdapter extends TitleFragmentPagerAdapter {
		private Activity mContext;
		private HashMap<UserStreamType, Fragment> fragmentMap;
		private int section;

		public MeFragmentAdapter(FragmentManager fm, Activity context, int section) {
			super(fm);
			mContext = context;
			this.section = section;
			fragmentMap = new HashMap<UserStreamType, Fragment>();
		}

		@Override
		public Fragment getItem(int position) {
			UserStreamType type = UserStreamType.get(position);
			Fragment rtn = fragmentMap.get(type);
			if (rtn == null) {
				// The user name is read when the fragment is first built; a cached fragment keeps
				// that value, and it is null when logged out.
				UserData userData = UserDataManager.getInstance(LockMeActivity.this).getUserData();
				String userId = null;
				if (userData != null) {
					userId = userData.getName();
				}
				// The POST type gets its own fragment; every other type uses a StreamFragment.
				if (type == UserStreamType.POST) {
					rtn = UserMakeFragment.newInstance();
				} else {
					rtn = StreamFragment.newInstance(type, userId);
				}
				fragmentMap.put(type, rtn);
			}
			return rtn;
		}

		@Override
		public int getCount() {
			// Reports no pages while the context or its application is unavailable, otherwise the
			// fixed two pages.
			if (mContext == null || mContext.getApplication() == null) {
				return 0;
			}
			return 2;
		}

		@Override
		public String getTitle(int position) {
			// Titles come from the stream type's name resource for that position.
			return mContext.getResources().getString(UserStreamType.get(position).getNameRes());
		}

	}
}
