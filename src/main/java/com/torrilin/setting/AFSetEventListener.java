/*
 * Callbacks from setting rows: a row click, or a checkbox change with its new state, each with the
 * item id.
 */
package com.torrilin.setting;

import android.view.View;

public interface AFSetEventListener {
	public abstract void onSetItemClick(View view, int id);
	public abstract void onToggleStateChange(View view,boolean on, int id);
}
