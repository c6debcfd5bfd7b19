/*
 * Settings screen that rebuilds a three-section list (cache size, push toggle, then update check,
 * feedback and rating) on every resume, passing itself to each item so clicks and toggle changes
 * come back through AFSetEventListener. Cache size is measured and cleared on background threads,
 * which hand results to the UI thread through runOnUiThread before touching the adapter. An update
 * check runs a WWRequestTask behind a shared progress dialog, and onRequestFinish compares the
 * parsed remote version with the installed versionCode, offering a DownloadManager download when
 * the remote one is newer. The push toggle is saved to SharedPreferences and registers or
 * unregisters the push client.
 */
package com.dalvonix.tianxigua.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.torrilin.network.AFData;
import com.torrilin.network.WWRequestTask;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.FileUtils;
import com.torrilin.tools.NetWork;
import com.appdao.android.feedback.FeedBack;
import com.dalvonix.tianxigua.AppConstants;
import com.dalvonix.tianxigua.R;
import com.torrilin.setting.AFInfoSetItem;
import com.torrilin.setting.AFSectionItemAdapter;
import com.torrilin.setting.AFSectionListAdapter;
import com.torrilin.setting.AFSetEventListener;
import com.torrilin.setting.AFSetItem;
import com.torrilin.setting.AFCheckSetItem;
import com.torrilin.statistic.AFVersionInfo;
import com.torrilin.statistic.AFVersionInfoParser;
import com.dalvonix.tianxigua.tianxiguaApp;
import com.flurry.android.FlurryAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener,
		WWRequestTask.RequestTaskListener, AFSetEventListener {
	private ProgressDialog progressDialog;
	private AFSectionListAdapter adapter;
	private ArrayList<AFSetItem> cache;
	private ArrayList<AFSetItem> others;
	private ArrayList<AFSetItem> base;
	/**
	 * Item ids given to each AFSetItem and handed back in onSetItemClick and onToggleStateChange
	 * to choose the action.
	 */
	private final static int ITEM_CACHE = 101;
	private final static int ITEM_IMG_SHOW = 103;
	private final static int ITEM_PUSH = 102;
	private final static int ITEM_CHECK_VERSION = 201;
	private final static int ITEM_RATING = 202;
	private final static int ITEM_FEEDBACK = 203;
	private final static int ITEM_FONT = 204;
	private final static int ITEM_HELP = 205;
	private final static int MSG_CLEAR_CACHE = 501;
	private final static int MSG_COMPUTE_CACHE = 502;
	/**
	 * Kept so the background measuring and clearing threads can rewrite the cache row's info text
	 * in place.
	 */
	private AFInfoSetItem cacheItem;
	private AFSetItem notifyItem;
	final int minLen = 5;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configuration);
		findViewById(R.id.set_back).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The whole list is rebuilt on each resume, so the toggle shows the stored preference and
		// the cache size is measured again.
		update();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void update() {
		Resources res = getResources();
		cache = new ArrayList<AFSetItem>();
		cacheItem = new AFInfoSetItem(ITEM_CACHE, AFSetItem.ItemType.INFO_ITEM, this,
				res.getString(R.string.setting_cache),
				R.drawable.setting_cache,
				res.getString(R.string.computing_cache));
		cache.add(cacheItem);
		base = new ArrayList<AFSetItem>();
		// Defaults to true when the key was never written; onToggleStateChange writes the same key
		// in the same preferences file.
		boolean push = this
				.getSharedPreferences(ConfigManager.GetInstance().getSetting(),
						MODE_PRIVATE).getBoolean(AppConstants.KeyPushNotify, true);
		notifyItem = new AFCheckSetItem(ITEM_PUSH, AFSetItem.ItemType.TOGGLE_ITEM, this,
				res.getString(R.string.setting_open_push),
				R.drawable.setting_push, push);
		base.add(notifyItem);
		others = new ArrayList<AFSetItem>();
		others.add(new AFSetItem(ITEM_CHECK_VERSION, AFSetItem.ItemType.SIMPLE_ITEM,
				this, res.getString(R.string.setting_checking_update),
				R.drawable.setting_update));
		others.add(new AFSetItem(ITEM_FEEDBACK, AFSetItem.ItemType.SIMPLE_ITEM, this,
				res.getString(R.string.setting_feedback),
				R.drawable.setting_feedback));
		others.add(new AFSetItem(ITEM_RATING, AFSetItem.ItemType.SIMPLE_ITEM, this,
				res.getString(R.string.setting_suggest),
				R.drawable.setting_rate));
		// Sections appear in the order added: cache row, push toggle, then the remaining items.
		adapter = new AFSectionListAdapter(this);
		adapter.addSection("", new AFSectionItemAdapter(this, cache));
		adapter.addSection(" ", new AFSectionItemAdapter(this, base));
		adapter.addSection("  ", new AFSectionItemAdapter(this, others));
		ListView list = (ListView) findViewById(R.id.set_list);
		list.setAdapter(adapter);
		// The cache row shows the computing text until the background measurement posts its
		// result.
		computeCache();
	}

	private void computeCache() {

		new Thread() {
			public void run() {
				final int size = FileUtils.getDirSize(tianxiguaApp.cacheDir,
						System.currentTimeMillis());
				// Integer division first cuts the size to tenths of 1,000,000 bytes, e.g.
				// 2,345,678 gives 23, then 2.3, shown as "2.3M"; anything under 100,000 shows
				// "0.0M".
				final float m = (size / 100000) / 10.0F;
				final String cacheSize = m + "M";
				// The item and the adapter are only changed on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cacheItem.setInfo(cacheSize);
						adapter.notifyDataSetChanged();
					}
				});

			}
		}.start();
	}

	public void checkVersion() {
		// Without a network only a toast is shown; no request is sent and no progress dialog
		// opens.
		final boolean flag = NetWork.isNetworkAvailable(this);
		if (flag) {
			final StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("http://updates.example/");
			strBuilder.append("/public/android/xyzm.json");
			final String urlString = strBuilder.toString();
			showProgressDlg(R.string.checking_update);
			WWRequestTask task = new WWRequestTask(getApplicationContext(),
					urlString);
			// The result arrives in onRequestFinish, onRequestFail or onRequestCancel, and each of
			// them closes the progress dialog opened above.
			task.setListener(this);
			task.setParser(new AFVersionInfoParser());
			task.execute();

		} else {
			Toast.makeText(this, R.string.check_update_no_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void showProgressDlg(int title_id) {

		// One dialog is created lazily and reused, so later calls only change its message, and
		// dismissProgressDlg closes that same instance.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);

		String msg = getResources().getString(title_id);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void dismissProgressDlg() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showUpdateDialog(final AFVersionInfo version) {

		dismissProgressDlg();
		// The screen may have been left while the check ran; a dialog needs a live window.
		if (isFinishing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The download URL from the parsed version info goes to the system
								// DownloadManager, which saves it as xianyou.apk in the public
								// Downloads directory with the APK MIME type and shows it in a
								// notification and in the Downloads UI.
								String url = version.getDownloadUrl();
								Uri resource = Uri.parse(url);
								DownloadManager downloadManager;
								downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
								DownloadManager.Request request = new DownloadManager.Request(
										resource);
								request.setDestinationInExternalPublicDir(
										Environment.DIRECTORY_DOWNLOADS,
										"xianyou.apk");
								request.setMimeType("application/vnd.android.package-archive");
								request.setShowRunningNotification(true);
								request.setVisibleInDownloadsUi(true);
								downloadManager.enqueue(request);
							}
						})
				.setNegativeButton(R.string.later,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked Cancel */
							}
						});
		String title = getString(R.string.set_update_title);
		builder.setTitle(title);
		builder.create().show();

	}

	@Override
	public void onRequestCancel(String url) {
		dismissProgressDlg();
	}

	@Override
	public void onRequestFail(String url, int err_code) {
		dismissProgressDlg();
	}

	@Override
	public void onRequestProgress(long progress) {
	}

	@Override
	public void onRequestFinish(String url, ArrayList<AFData> resultArray,
			int totalNum) {
		// Only the first parsed entry is examined, and only when it is an AFVersionInfo; any other
		// result just closes the progress dialog.
		AFLog.d("result size:" + resultArray.size());
		dismissProgressDlg();
		if (resultArray.size() > 0) {

			AFData data = resultArray.get(0);
			if (data instanceof AFVersionInfo) {

				PackageManager manager = this.getPackageManager();
				// Stays 0 if this app's own package cannot be looked up, so then any remote
				// version above 0 counts as newer.
				int versionCode = 0;
				PackageInfo info;
				try {
					info = manager.getPackageInfo(this.getPackageName(), 0);
					versionCode = info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				final AFVersionInfo version = (AFVersionInfo) data;
				// E.g. installed versionCode 12 and remote version 13 opens the update dialog; a
				// remote version of 12 or less shows the already-latest toast.
				if (version.getVersion() > versionCode) {

					showUpdateDialog(version);
				} else {
					dismissProgressDlg();
					Toast.makeText(this, R.string.is_new_version,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the back button is handled; other views are ignored.
		switch (id) {
		case R.id.set_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSetItemClick(View view, int item_id) {
		// Ids that have no case here do nothing.
		switch (item_id) {
		case ITEM_CHECK_VERSION:
			checkVersion();
			break;
		case ITEM_FEEDBACK:
			Intent intent = new Intent(this, FeedBack.class);
			startActivity(intent);
			break;
		case ITEM_CACHE:
			clearCache();
			break;
		case ITEM_RATING:
			// Opens the app's store URL in whichever app handles it; if none is installed, the
			// exception is only logged.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(AppConstants.AppUrl)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case ITEM_HELP:
			Intent help = new Intent(this, HelperActivity.class);
			startActivity(help);
			break;
		}
	}

	private void clearCache() {
		// The dialog is closed from the UI thread once both directories have been emptied.
		showProgressDlg(R.string.clearing_cache);
		new Thread() {
			public void run() {
				// Each directory is emptied only if it exists, temp files first and then the
				// cache.
				if (FileUtils.isFileExist(tianxiguaApp.tmpDir))
					FileUtils.delAllFile(tianxiguaApp.tmpDir);

				if (FileUtils.isFileExist(tianxiguaApp.cacheDir))
					FileUtils.delAllFile(tianxiguaApp.cacheDir);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDlg();
						Toast.makeText(SettingActivity.this,
								R.string.finish_cache, Toast.LENGTH_SHORT)
								.show();
						// The row is set to zero directly instead of being measured again.
						cacheItem.setInfo("0 M");
						adapter.notifyDataSetChanged();
					}
				});
			};
		}.start();
	}

	@Override
	public void onToggleStateChange(View view, boolean state, int id) {
		switch (id) {

		case ITEM_PUSH:
			// Written to the same preferences file and key that update() reads, so the toggle
			// keeps its state when the list is rebuilt on resume; commit writes synchronously.
			SharedPreferences settings = this.getSharedPreferences(
					ConfigManager.GetInstance().getSetting(), MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean(AppConstants.KeyPushNotify, state);
			edit.commit();
			if (state) {
				// 初始化push推送服务
				MiPushClient
						.registerPush(this, "YOUR_MIPUSH_APP_ID",
								"YOUR_MIPUSH_APP_KEY");
			} else {
				// 禁用推送服务
				MiPushClient.unregisterPush(this);
			}

			break;
		}

	}

	/**
	 * Returns true only when a running process has this process's pid and a name equal to the
	 * package name, that is, when this code runs in the app's main process.
	 */
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

}
