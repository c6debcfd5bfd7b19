package com.torrilin.setting;

import android.content.Context;
import android.widget.RelativeLayout;

public class AFSetItemView extends RelativeLayout {

	// Base class for setting item views
	public AFSetItemView(Context context, AFSetItem data) {
		super(context);
	}


}
