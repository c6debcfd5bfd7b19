package com.dalvonix.tianxigua.view;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.ImageView;

import com.dalvonix.tianxigua.R;

@RunWith(RobolectricTestRunner.class)
public class TabViewTest {
	@Test
	public void inflatesTabViewWithItsIcon() {
		TabView tab = new TabView(RuntimeEnvironment.getApplication());
		ImageView icon = (ImageView) tab.findViewById(R.id.tab_icon);
		assertNotNull(icon);
		tab.setIcon(R.drawable.tab_hot);
		assertNotNull(icon.getDrawable());
	}
}
