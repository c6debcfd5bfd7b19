/*
 * Base for cell views that redraw themselves from an AFData item through update.
 */
package com.torrilin.data;

import android.content.Context;
import android.widget.RelativeLayout;

import com.torrilin.network.AFData;

public abstract class AFCellView extends RelativeLayout {
	public AFCellView(Context context) {
		super(context);
	}
	public abstract void update(AFData data);
}
