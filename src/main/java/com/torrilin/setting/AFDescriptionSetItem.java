/*
 * A setting item carrying a description that AFDescripSetItemView shows as the subtitle; the
 * description stays null with the five-argument constructor.
 */
package com.torrilin.setting;

public class AFDescriptionSetItem extends AFSetItem {
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public AFDescriptionSetItem(int id, ItemType type, AFSetEventListener listener, String title, int icon) {
		super(id, type, listener, title, icon);
	}
	
	public AFDescriptionSetItem(int id, ItemType type, AFSetEventListener listener, String title, int icon, String desc) {
		super(id, type, listener, title, icon);
		description = desc;
	}
}
