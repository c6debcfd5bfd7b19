/*
 * Common base for settings rows; this constructor ignores the item it receives.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.torrilin.setting.AFSetItem;

public class AFSetItemView extends RelativeLayout {

	public AFSetItemView(Context context, AFSetItem data) {
		super(context);
	}
}
