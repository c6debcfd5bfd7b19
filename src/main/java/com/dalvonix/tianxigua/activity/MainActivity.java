package com.dalvonix.tianxigua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvonix.forum.activity.StreamActivity;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.view.TabView;
import com.torrilin.tools.ConfigManager;

/**
 * The launcher: the template home with a tab bar of TabViews under it; the other tabs open the
 * recommended wallpapers, the forum stream of the app's section and "me".
 */
public class MainActivity extends TemplateActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// template_home's root column, whose list takes the height the tab bar leaves
		ViewGroup home = (ViewGroup) findViewById(R.id.main_list).getParent();
		ViewGroup tabs = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_main, home, false);
		home.addView(tabs);
		addTab(tabs, R.drawable.tab_hot, null).setSelected(true);
		addTab(tabs, R.drawable.tab_wallpaper_normal, new Intent(this, RecommengWallpaperActivity.class));
		addTab(tabs, R.drawable.tab_stream, new Intent(this, StreamActivity.class).putExtra("section", ConfigManager.GetInstance().getSectionId()));
		addTab(tabs, R.drawable.tab_me, new Intent(this, LockMeActivity.class));
	}

	private TabView addTab(ViewGroup tabs, int icon, final Intent intent) {
		TabView tab = new TabView(this);
		tab.setIcon(icon);
		if (intent != null) {
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(intent);
				}
			});
		}
		tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return tab;
	}
}
