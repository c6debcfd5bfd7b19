/*
 * A setting item carrying an info string that AFInfoSetItemView shows beside the title; the info
 * stays null unless it is passed in or set.
 */
package com.torrilin.setting;

public class AFInfoSetItem extends AFSetItem {
	private String info;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public AFInfoSetItem(int id, ItemType type, AFSetEventListener listener, String title, int icon) {
		super(id, type, listener, title, icon);
	}
	
	public AFInfoSetItem(int id, ItemType type, AFSetEventListener listener, String title, int icon, String info) {
		super(id, type, listener, title, icon);
		this.info = info;
	}
}
