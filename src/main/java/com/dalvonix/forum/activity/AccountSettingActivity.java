/*
 * Shows an account settings list with three one-item sections: change icon, change password and
 * log out. Log out first signs out of the third-party platform when the stored user has a login
 * type, then clears local user data and closes the screen. Changing the icon opens a source dialog
 * and starts a crop screen. On an OK result, a worker thread uploads the cropped file, sends the
 * new icon URL to the user-info API, saves it locally and reports the outcome as a toast through a
 * main-thread handler.
 */
package com.dalvonix.forum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.torrilin.setting.AFSectionItemAdapter;
import com.torrilin.setting.AFSectionListAdapter;
import com.torrilin.setting.AFSetEventListener;
import com.torrilin.setting.AFSetItem;
import com.torrilin.setting.AFSetItem.ItemType;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.HttpUtils;
import com.torrilin.tools.ToastUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.data.UserData;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.forum.services.Utils;
import com.dalvonix.forum.tools.UrlParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends Activity implements View.OnClickListener, AFSetEventListener {
	/**
	 * Message codes that PostThread sends to handler; each one maps to a single toast.
	 */
	public static final int MSG_ICON_FAIL = 202;
	public static final int MSG_ICON_OK = 201;

	private ArrayList<AFSetItem> base;
	private ArrayList<AFSetItem> accs;
	private ArrayList<AFSetItem> acts;
	private AFSectionListAdapter adapter;

	/**
	 * Ids given to each AFSetItem and handed back to onSetItemClick to choose the action.
	 */
	private final int ITEM_MODIFY_ICON = 0;
	private final int ITEM_MODIFY_PWD = 1;
	private final int ITEM_MODIFY_EMAIL = 2;
	private final int ITEM_EXIT = 3;

	/**
	 * SRC_CAMERA is the request code that modifyIcon uses for either dialog choice;
	 * onActivityResult does not read the request code.
	 */
	public static final int SRC_CAMERA = 101;
	public static final int SRC_GALLERY = 102;

	/**
	 * Path of the cropped image, set in onActivityResult and read by PostThread when it runs.
	 */
	private String imagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_setting);
		findViewById(R.id.acc_set_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, including each return from the password or crop
		// screens.
		update();
	}

	/**
	 * Builds three one-item lists, wraps each in its own section and replaces the list view's
	 * adapter; calling it again discards the previous lists and adapter.
	 */
	public void update(){
		Resources res = getResources();
		base = new ArrayList<AFSetItem>();
		base.add(new AFSetItem(ITEM_MODIFY_ICON, ItemType.SIMPLE_ITEM, this, res
				.getString(R.string.acc_update_icon)));

		accs = new ArrayList<AFSetItem>();
		accs.add(new AFSetItem(ITEM_MODIFY_PWD, ItemType.SIMPLE_ITEM, this, res
				.getString(R.string.acc_modify_pwd)));

		acts = new ArrayList<AFSetItem>();
		acts.add(new AFSetItem(ITEM_EXIT, ItemType.SIMPLE_ITEM, this, res
				.getString(R.string.acc_exit)));

		adapter = new AFSectionListAdapter(this);
		// The section titles differ only in their number of spaces, so the three headers are
		// distinct strings that all look blank.
		adapter.addSection(" ", new AFSectionItemAdapter(this, base));
		adapter.addSection("  ", new AFSectionItemAdapter(this, accs));
		adapter.addSection("   ", new AFSectionItemAdapter(this, acts));

		ListView list = (ListView) findViewById(R.id.set_list);
		list.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.acc_set_back) {
			finish();
		}
	}

	@Override
	public void onSetItemClick(View view, int item_id) {
		// item_id is the id passed to the AFSetItem constructor in update.
		switch (item_id) {
		case ITEM_MODIFY_EMAIL:
			break;
		case ITEM_MODIFY_PWD:
			Intent intent = new Intent();
			intent.setClass(this, PwdActivity.class);
			startActivity(intent);
			break;
		case ITEM_EXIT:
			UserData data = UserDataManager.getInstance(this).getUserData();
			//校验第三方登陆
			if(data.getLoginType()!=null){
				String platformName = null;
				// Any login type other than "weibo" is treated as QQ.
				if(data.getLoginType().equals("weibo")){
					platformName = SinaWeibo.NAME;
				}else{
					platformName = QQ.NAME;
				}
				// Removes the platform's stored account record and then the account itself, before
				// local user data is cleared below.
				Platform plat = ShareSDK.getPlatform(this, platformName);
				plat.getDb().removeAccount();
				plat.removeAccount(true);
			}
			UserDataManager.getInstance(this).clearUserData();
			finish();
			break;
		case ITEM_MODIFY_ICON:
			modifyIcon();
			break;
		}
	}

	@Override
	public void onToggleStateChange(View view, boolean isOn, int item_id) {

	}
	
	private void modifyIcon(){
		
		Resources res = getResources();
		// Index 0 is the gallery entry and 1 the camera entry; the click handler forwards that
		// index as the "type" extra.
		final String[] chooses = new String[] {res.getString(R.string.gallary), res.getString(R.string.camera)};
		new AlertDialog.Builder(this).setTitle(R.string.acc_update_icon)
				.setItems(chooses, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(AccountSettingActivity.this, ImageCropActivity.class);
						intent.putExtra("type", which);
						// Target crop size of 640 by 640, passed as floats.
						intent.putExtra("w",640.0f);
						intent.putExtra("h",640.0f);
						startActivityForResult(intent, SRC_CAMERA);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Created without a looper argument while the activity is being constructed, so it is bound to
	 * the main thread and can show toasts on behalf of PostThread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == MSG_ICON_FAIL) {
				ToastUtils.showToast(AccountSettingActivity.this, R.string.icon_update_fail);
			} else if (msg.what == MSG_ICON_OK) {
				ToastUtils.showToast(AccountSettingActivity.this, R.string.icon_update_ok);
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AFLog.d("crop gallery: " + resultCode);
		
		// Only an OK result that carries data starts an upload, so a cancelled crop does nothing.
		// The "bitmap" extra is used by updateImage as a file path.
		if (resultCode == RESULT_OK && data!=null) {
			imagePath = data.getStringExtra("bitmap");
			new PostThread().start();
		}
	}
	
	/**
	 * Works off the main thread in order: upload the file, set the user info, then save the icon
	 * locally. A null result at any step, or a caught exception, sends MSG_ICON_FAIL instead.
	 */
	public class PostThread extends Thread{
		@Override
		public void run() {
			String imgUrl;
			try {
				imgUrl = updateImage(imagePath);
				if (imgUrl != null) {
					boolean ret = setUserInfo(imgUrl);
					if (ret) {
						UserData data = UserDataManager.getInstance(AccountSettingActivity.this)
								.getUserData();
						// Local data changes only after the server confirms the update, so a
						// failed call leaves the old icon in place.
						data.setUpIcon(imgUrl);
						UserDataManager.getInstance(AccountSettingActivity.this).setUserData(data);
						handler.sendEmptyMessage(MSG_ICON_OK);
					} else {
						handler.sendEmptyMessage(MSG_ICON_FAIL);
					}
				} else {
					handler.sendEmptyMessage(MSG_ICON_FAIL);
				}
			} catch (JSONException e) {
				handler.sendEmptyMessage(MSG_ICON_FAIL);
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(MSG_ICON_FAIL);
				e.printStackTrace();
			}
		}
		
		/**
		 * Uploads the file under a name made of the current time in milliseconds plus ".jpg".
		 * Returns result.imgurl only when status.code is 200; any other code or a null reply gives
		 * null, and a reply missing those keys throws JSONException.
		 */
		protected String updateImage(String imagePath) throws JSONException, IOException {
			String res = null;
			String apiUrl = "http://img.sample-upload.example/images/upload";

			String fileName = (new Date()).getTime() + ".jpg";
			
			String mes = HttpUtils.uploadImage(imagePath, fileName, apiUrl);
			if (mes != null) {
				JSONObject resObject = new JSONObject(mes);
				if (resObject.getJSONObject("status").getInt("code") == 200) {
					res = resObject.getJSONObject("result").getString("imgurl");
				}
			}
			return res;
		}

		/**
		 * Posts the new icon with up_sex fixed to "u", app params in the query string and the
		 * saved cookies. Returns true only for a non-null reply whose status is "ok" in any letter
		 * case.
		 */
		private boolean setUserInfo(String iconUrl) throws JSONException {
			StringBuffer buf = new StringBuffer();
			buf.append("http://board.sample-host.example/api/user_info_set");
			buf.append("?" + UrlParams.getAppParams(AccountSettingActivity.this));

			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("up_icon", iconUrl);
			postParams.put("up_sex", "u");

			Map<String, String> cookies = Utils.loadCookies(AccountSettingActivity.this);
			JSONObject resp = HttpUtils.post(buf.toString(), postParams, cookies);
			return resp != null && "ok".equalsIgnoreCase(resp.getString("status"));
		}
		
	}
	
}
