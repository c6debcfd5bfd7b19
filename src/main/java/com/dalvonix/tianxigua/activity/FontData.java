package com.dalvonix.tianxigua.activity;

import com.torrilin.network.AFData;

/**
 * A font of the label editor: its name (the template's Font_Name), the label shown in the font
 * list, and its asset path (null for a system face).
 */
public class FontData extends AFData {
	private String name;
	private String preview;
	private String path;

	public FontData(String name, String preview, String path) {
		this.name = name;
		this.preview = preview;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPreview() {
		return preview;
	}

	public String getPath() {
		return path;
	}
}
