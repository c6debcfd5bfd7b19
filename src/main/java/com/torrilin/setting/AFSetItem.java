/*
 * An immutable settings row: an id, which AFSectionItemAdapter also uses as the item id, a type
 * that picks the row view, a title, an icon resource and a listener for the row's events.
 */
package com.torrilin.setting;

/**
 * One row of a settings list. The type picks the row view; icon 0 means no icon.
 */
public class AFSetItem {
	/**
	 * AFSectionItemAdapter gives INFO_ITEM and TOGGLE_ITEM views of their own and shows every
	 * other type, SIMPLE_ITEM included, with the simple view.
	 */
	public enum ItemType {
		SIMPLE_ITEM, INFO_ITEM, TOGGLE_ITEM
	}

	private int id;
	private ItemType type;
	private AFSetEventListener listener;
	private String title;
	private int icon;

	public AFSetItem(int id, ItemType type, AFSetEventListener listener, String title, int icon) {
		this.id = id;
		this.type = type;
		this.listener = listener;
		this.title = title;
		this.icon = icon;
	}

	public AFSetItem(int id, ItemType type, AFSetEventListener listener, String title) {
		this(id, type, listener, title, 0);
	}

	public int getId() {
		return id;
	}

	public ItemType getType() {
		return type;
	}

	public AFSetEventListener getListener() {
		return listener;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
