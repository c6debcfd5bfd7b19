/*
 * A setting item that holds an on/off state and optional on and off labels. AFCheckSetItemView
 * reads the state into its checkbox and writes it back on each toggle.
 */
package com.torrilin.setting;

public class AFCheckSetItem extends AFSetItem {
	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	private boolean state; //button state  true : On,  false: Off
	private String onText;
	private String offText;

	/**
	 * The state starts off, and the on and off labels stay null.
	 */
	public AFCheckSetItem(int id, ItemType type, AFSetEventListener listener, String title, int icon) {
		super(id, type, listener, title, icon);
		state = false;
	}

	public AFCheckSetItem(int id, ItemType type, AFSetEventListener listener, String title, int icon, boolean state) {
		super(id, type, listener, title, icon);
		this.state = state;
	}
	
	/**
	 * Only this constructor sets the labels; it chains to the six-argument one for the state.
	 */
	public AFCheckSetItem(int id, ItemType type, AFSetEventListener listener, String title, int icon, boolean state, String onText, String offText) {
		this(id, type, listener, title, icon, state);
		this.onText = onText;
		this.offText = offText;
	}

	public String getOnText() {
		return onText;
	}

	public String getOffText() {
		return offText;
	}
}
