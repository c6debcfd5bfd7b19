/*
 * Subclasses turn one JSON reply object into a list of AFData records.
 */
package com.torrilin.network;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AFJSONParser {
	protected ArrayList<AFData> objects;

	public abstract ArrayList<AFData> parser(JSONObject jsonObj);
}
