/*
 * Describes one share entry by its target name, icon and title resource; getAllShare builds the
 * fixed set of entries.
 */
package com.dalvonix.tianxigua.data;

import android.content.Context;

import com.dalvonix.tianxigua.R;
import com.torrilin.network.AFData;

import java.util.ArrayList;
import java.util.List;

/**
 * A share target of the editor's share bar: a ShareSDK platform name, "DISCUSS" for a forum
 * topic, or null for the system chooser.
 */
public class ShareItemData extends AFData {
    /**
     * Null only for the chooser entry; otherwise a platform name or "DISCUSS".
     */
    private String name;
    /**
     * icon and title hold resource ids from the app's R class.
     */
    private int icon;
    private int title;

    public ShareItemData(String name, int icon, int title) {
        this.name = name;
        this.icon = icon;
        this.title = title;
    }

    /**
     * Builds a new list of eight entries on each call. The entries come in list order, the forum
     * entry is seventh, and the chooser entry with the null name is last.
     */
    public static List<ShareItemData> getAllShare(Context context) {
        List<ShareItemData> list = new ArrayList<ShareItemData>();
        list.add(new ShareItemData("Wechat", R.drawable.wechat, R.string.share_wechat));
        list.add(new ShareItemData("WechatMoments", R.drawable.wechat_friend, R.string.share_wechat_friend));
        list.add(new ShareItemData("QZone", R.drawable.qzone, R.string.share_qzone));
        list.add(new ShareItemData("QQ", R.drawable.qq, R.string.share_qq));
        list.add(new ShareItemData("SinaWeibo", R.drawable.sina, R.string.share_sina));
        list.add(new ShareItemData("TencentWeibo", R.drawable.qq_weibo, R.string.share_qq_weibo));
        list.add(new ShareItemData("DISCUSS", R.drawable.discuss_share, R.string.share_discuss));
        list.add(new ShareItemData(null, R.drawable.share_more, R.string.share_more));
        return list;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
