/*
 * Turns a version-check JSON object into a list holding one AFVersionInfo, which is always flagged
 * as an update. The list is created before parsing begins, so a missing or mistyped field is
 * logged and an empty list, not null, is returned. The item is added last, so a partly filled
 * object is never returned.
 */
package com.torrilin.statistic;

import com.torrilin.network.AFData;
import com.torrilin.network.AFJSONParser;
import com.torrilin.tools.AFLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AFVersionInfoParser extends AFJSONParser {
    @Override
    public ArrayList<AFData> parser(JSONObject jsonObj) {
        objects = new ArrayList<AFData>();

        try {
            AFVersionInfo data = new AFVersionInfo();
            data.setAppId(jsonObj.getString("app_id"));
            data.setDesc(jsonObj.getString("app_version_new"));
            data.setVersion((float) jsonObj.getDouble("app_version"));
            data.setVersionName(jsonObj.getString("app_version_name"));
            data.setDownloadUrl(jsonObj.getString("app_download_url"));
            data.setIsUpdate(true);
            objects.add(data);

        } catch (JSONException e) {
            e.printStackTrace();
            AFLog.e("fail ");
        }


        return objects;
    }
}
