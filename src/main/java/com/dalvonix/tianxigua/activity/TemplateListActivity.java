/*
 * Two-tab screen whose ViewPager shows one FlowFragment per TemplateSortType, each built with the
 * tag passed in the starting intent. The inner adapter creates each fragment once and caches it by
 * sort type, so repeated getItem calls return the same instance, which GoToIdClickListener relies
 * on to scroll the visible page. The tab buttons and the pager stay in sync: a tab click moves the
 * pager, and a page change swaps the tab backgrounds.
 */
package com.dalvonix.tianxigua.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.TemplateSortType;
import com.dalvonix.tianxigua.view.FragmentTabs;
import com.dalvonix.tianxigua.viewpage.TitleFragmentPagerAdapter;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class TemplateListActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, FragmentTabs.FragmentTabsListener,
		View.OnLongClickListener {
	ViewPager mPager;
	TemplateFragmentAdapter mAdapter;
	Button tabLeft, tabRight;
	private String tag;
	private HashMap<String, Fragment> fragmentCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentCache = new HashMap<String, Fragment>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.template_list);
		findViewById(R.id.action_back).setOnClickListener(this);
		// Read before the adapter is built, because getItem hands it to each new fragment; it is
		// null when the intent has no such extra.
		tag = getIntent().getStringExtra("tag");
		mAdapter = new TemplateFragmentAdapter(getSupportFragmentManager(), this);
		mPager = (ViewPager) findViewById(R.id.template_list_pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		tabLeft = (Button) findViewById(R.id.tab_left);
		tabRight = (Button) findViewById(R.id.tab_right);
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		// Page 0 shows first, so the left tab starts selected.
		tabLeft.setBackgroundResource(R.drawable.tab_left_select);
		findViewById(R.id.debug_template_btn).setOnLongClickListener(this);
	}

	class TemplateFragmentAdapter extends TitleFragmentPagerAdapter {
		private Activity mContext;
		private HashMap<TemplateSortType, Fragment> fragmentMap;

		public TemplateFragmentAdapter(FragmentManager fm, Activity context) {
			super(fm);
			this.mContext = context;
			fragmentMap = new HashMap<TemplateSortType, Fragment>();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment rtn;
			// A position with no sort type yields null; GoToIdClickListener checks for that.
			TemplateSortType type = TemplateSortType.get(position);
			if (type == null) {
				rtn = null;
			} else {
				rtn = fragmentMap.get(type);
				if (rtn == null) {
					rtn = FlowFragment.newInstance(type, tag);
					fragmentMap.put(type, rtn);
				}
			}
			return rtn;
		}

		

		@Override
		public int getCount() {
			// Reports no pages until the activity is attached to its application, and after that
			// one page per sort type.
			if (mContext == null || mContext.getApplication() == null)
				return 0;
			return TemplateSortType.values().length;
		}

		@Override
		public String getTitle(int position) {
			return mContext.getResources().getString(
					TemplateSortType.get(position).getNameRes());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_back) {
			finish();
		} else if (v.getId() == R.id.tab_left) {
			// The two tab buttons map to the fixed pages 0 and 1.
			mPager.setCurrentItem(0);
		} else if (v.getId() == R.id.tab_right) {
			mPager.setCurrentItem(1);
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
		// Page 0 selects the left tab; any other page selects the right one.
		if (select == 0) {
			tabLeft.setBackgroundResource(R.drawable.tab_left_select);
			tabRight.setBackgroundResource(R.drawable.tab_right_unselect);
		} else {
			tabLeft.setBackgroundResource(R.drawable.tab_left_unselect);
			tabRight.setBackgroundResource(R.drawable.tab_right_select);
		}

	}

	@Override
	public void onTabChange(int from, int to) {
		mPager.setCurrentItem(to);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false, so the long press on the debug button is not consumed.
		return false;
	}

}
