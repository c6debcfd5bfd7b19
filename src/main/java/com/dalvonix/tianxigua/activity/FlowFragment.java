/*
 * Shows one sort and tag of templates in a paged grid, starting from a cached list and then
 * loading pages of twelve on a background thread. DownloadListThread calls
 * TemplateManager.loadMore up to three times and posts an OK, END or FAIL code to the handler,
 * which refreshes the adapter and hides the progress views on the handler's thread. Scrolling and
 * refresh only start a load while isFinished is true. Tapping a template asks the user to rate or
 * share first if it is locked and not yet unlocked, storing the unlock in shared preferences;
 * otherwise it becomes the current template and ProcessActivity opens.
 */
package com.dalvonix.tianxigua.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torrilin.data.AFListAdapter;
import com.torrilin.network.AFData;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.dalvonix.tianxigua.AppConstants;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.data.TemplateSortType;
import com.dalvonix.tianxigua.services.TemplateManager;
import com.torrilin.tools.ToastUtils;
import com.dalvonix.tianxigua.view.GridItem;
import com.dalvonix.tianxigua.view.SharePopDialog;

import java.util.HashMap;
import java.util.List;

@SuppressLint({ "ValidFragment", "HandlerLeak", "NewApi" })
public class FlowFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener, PlatformActionListener
{
	// Page size passed to every loadMore call; a result under it marks the last page.
	private static final int PageCount = 12;
	private GridView gridView;
	private View initLoadProgress;
	private View clickLoadView;
	private TextView clickMsgView;
	private View loadView;
	private String tag;
	private List<AFData> imageList;
	private AFListAdapter listAdapter;
	private int lastVisibleItem;
	private int totalItem;
	// True while no download is running; loadMore and the thread set it false, the thread's end
	// and the handler set it true.
	boolean isFinished = true;
	private TemplateSortType sort;

	// Sort and tag choose which templates the cache and every later loadMore call return.
	public static FlowFragment newInstance(TemplateSortType sort, String tag)
	{
		FlowFragment f = new FlowFragment();
		f.sort = sort;
		f.tag = tag;
		return f;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = null;
		// With no container the fragment shows no view at all.
		if(container==null) {
			return v;
		}
		AFLog.d("create view");
		// An existing list is kept when the view is recreated, so pages loaded earlier stay; only
		// the first creation reads the cache.
		if(imageList == null) {
			imageList = TemplateManager.getInstance().getCacheTemplates(sort, tag);
		}
		v = inflater.inflate(R.layout.flow, container, false);
		listAdapter = new AFListAdapter(getActivity(), GridItem.class);
		gridView = (GridView) v.findViewById(R.id.image_grid);
		gridView.setAdapter(listAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		gridView.setVisibility(View.VISIBLE);
		initLoadProgress = v.findViewById(R.id.flow_loading);
		clickLoadView = v.findViewById(R.id.click_load_more);
		clickLoadView.setVisibility(View.GONE);
		clickMsgView = (TextView) v.findViewById(R.id.click_load_msg);
		clickMsgView.setVisibility(View.GONE);
		// This retry area is shown only after a failed load left the list empty; tapping it starts
		// a new download and hides itself.
		v.findViewById(R.id.click_load_wrap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initLoadProgress.setVisibility(View.VISIBLE);
				DownloadListThread thread = new DownloadListThread();
				thread.start();
				clickLoadView.setVisibility(View.GONE);
				clickMsgView.setVisibility(View.GONE);
			}
		});
		((TextView)v.findViewById(R.id.flow_loading_msg)).setText("鲜柚桌面");
		loadView = v.findViewById(R.id.footer_view_layout);
		// The footer spinner stays hidden unless a load is running.
		if(isFinished) {
			loadView.setVisibility(View.GONE);
		}
		listAdapter.setList(imageList);
		// An empty cache starts the first page at once, with the full-screen progress rather than
		// the footer.
		if(imageList.size() == 0) {
			initLoadProgress.setVisibility(View.VISIBLE);
			DownloadListThread thread = new DownloadListThread();
			thread.start();
		}
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		AFLog.d("fragment on resume");
	}

	public void longClickFlow(int position)
	{

	}

	// Does nothing while a load runs; otherwise empties list and adapter, so loadMore sees a count
	// of 0, passes its page check and shows the full-screen progress.
	public void refresh() {
		if(isFinished) {
			imageList.clear();
			listAdapter.clear();
			listAdapter.setList(imageList);
			loadMore();
		}
	}
	
	public void loadMore() {
		// A count that is not a multiple of the page size means the last page came back short: 24
		// loads more, 30 stops, 0 loads.
		if(listAdapter.getCount()%PageCount!=0) {
			ToastUtils.showToast(getActivity(), R.string.load_end);
			return ;
		}
		// Set before the thread starts, so a scroll event in between cannot start a second load.
		isFinished = false;
		// An empty list gets the full-screen progress; a filled one gets the footer spinner below
		// the grid.
		if(imageList.isEmpty())
			initLoadProgress.setVisibility(View.VISIBLE);
		else
			loadView.setVisibility(View.VISIBLE);
		DownloadListThread thread = new DownloadListThread();
		thread.start();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle and fling both load the next page once the last visible position reaches the total;
		// lastVisibleItem > 0 keeps an empty grid, where both are 0, from loading.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (lastVisibleItem > 0 && lastVisibleItem == totalItem && isFinished) {
				loadMore();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING: 
			if (lastVisibleItem > 0 && lastVisibleItem == totalItem && isFinished) {
				loadMore();
			}
			break;
		}
	}
	
	// Records positions for onScrollStateChanged: first 10 with 14 visible of 24 gives
	// lastVisibleItem 24, equal to totalItem, so the next idle or fling loads.
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItem = totalItemCount;
	}
	
	// Runs the network load off the UI thread; its only output is one message to the handler.
	private class DownloadListThread extends Thread
	{
		@Override
		public void run()
		{
			if (handler != null)
			{
				// 下载图片列表
				isFinished = false;
				Message message = handler.obtainMessage();
				int load_resp = -1;
				// Up to three tries, stopping at the first result other than -1; a missing
				// TemplateManager or detached activity ends the loop with load_resp still -1,
				// which reports a failure.
				for (int i = 0; i < 3; i++)
				{
					if (TemplateManager.getInstance() != null && getActivity()!=null)
					{
						load_resp = TemplateManager.getInstance().loadMore(getActivity(), sort, tag, PageCount);
						if(load_resp != -1)
							break;
					}
					else
						break;
				}
				// With PageCount 12: -1 gives FAIL, 5 (or 0) gives END, 12 gives OK.
				int msgType = 0;
				if (load_resp == -1)
				{
					msgType = MSG_DOWNLOAD_FAIL;
				}
				else if (load_resp < PageCount)
				{
					msgType = MSG_DOWNLOAD_END;
				}
				else
				{
					msgType = MSG_DOWNLOAD_OK;
				}
				// Cleared here and again in the handler, so the flag is already true before the
				// message is handled.
				isFinished = true;
				message.what = msgType;
				handler.sendMessage(message);
			}
		}
	}

	// 点击图片
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The rate lock is checked before the share lock, so a template with both needs a rating
		// before the share dialog appears.
		Template t = (Template) listAdapter.getItem(position);
		SharedPreferences settings = getActivity().getSharedPreferences(ConfigManager.GetInstance().getSetting(), 0);
		boolean rating = settings.getBoolean(AppConstants.KeyRating, false);
		boolean share = settings.getBoolean(AppConstants.KeyShare, false);
		if(t.isLockForRate() && !rating) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConstants.AppId)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					// The flag is stored once the store page is opened, or found missing, whether
					// or not a rating is left.
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(AppConstants.KeyRating, true);
					editor.commit();
					listAdapter.notifyDataSetChanged();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dialog.setMessage(R.string.rating_unlock);
			dialog.create().show();
		} else if(t.isLockForShare() && !share) {
			// Only the sharing step starts here; the unlock flag is stored in onComplete once
			// sharing succeeds.
			SharePopDialog dialog = new SharePopDialog(getActivity(), new SharePopDialog.SharePopDialogListener() {
				@Override
				public void onShare() {
					FlowFragment.this.share();
				}
			});
			dialog.show();
		} else {
			// The chosen template is handed over through TemplateManager, not the intent, so it
			// must be set before the activity starts.
			Intent intent = new Intent(getActivity(), ProcessActivity.class);
			TemplateManager.getInstance().setCurTemplate(t);
			startActivity(intent);
		}
	}
	
	public boolean isLoading() {
		return !isFinished;
	}

	@Override
	public void onClick(View v)
	{

	}
	
	/*set top*/
	public void scrollToId(int id) {
		// After the loop i is the first matching index, or getCount() when none ends with "Web"
		// plus the id, in which case nothing moves.
		int i = 0;
		for(i = 0;i<listAdapter.getCount();i++) {
			AFData data = listAdapter.getItem(i);
			if(((Template)data).getName().endsWith("Web"+id)) {
				break;
			}
		}
		if(i!=listAdapter.getCount()) {
			AFData data = listAdapter.getItem(i);
			// Removing and reinserting at position 0 moves the match to the top of the grid
			// without scrolling.
			listAdapter.remove(data);
			listAdapter.insert(data, 0);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/** 下载列表ok */
	private static final int MSG_DOWNLOAD_OK = 201;
	/** 下载列表到最后一页 */
	private static final int MSG_DOWNLOAD_END = 202;
	/** 下载列表失败 */
	private static final int MSG_DOWNLOAD_FAIL = 203;

	// Bound to the looper of the thread that builds the fragment; it turns the download thread's
	// result code into view updates.
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			AFLog.d("image list:" + imageList.size());
			if (msg.what == MSG_DOWNLOAD_OK)
			{
				listAdapter.notifyDataSetChanged();
				AFLog.d("update view");
				clickLoadView.setVisibility(View.GONE);
				clickMsgView.setVisibility(View.GONE);
			}
			else if (msg.what == MSG_DOWNLOAD_END)
			{
				if (getActivity() != null)
				{
					ToastUtils.showToast(getActivity(), R.string.load_end);
				}
				listAdapter.notifyDataSetChanged();
				clickLoadView.setVisibility(View.GONE);
				clickMsgView.setVisibility(View.GONE);
			}
			else if (msg.what == MSG_DOWNLOAD_FAIL)
			{
				AFLog.d("download fail");
				if (getActivity() != null)
				{
					ToastUtils.showToast(getActivity(), R.string.load_fail);
				}
				// The retry area appears only when nothing is shown; with items already listed a
				// failure just shows the toast.
				if(imageList.size() == 0) {
					clickLoadView.setVisibility(View.VISIBLE);
					clickMsgView.setVisibility(View.VISIBLE);
					clickMsgView.setText(R.string.click_load_more);
				}
			}
			// Every outcome, including an unknown code, hides both progress views and marks
			// loading finished.
			initLoadProgress.setVisibility(View.GONE);
			loadView.setVisibility(View.GONE);
			isFinished = true;
		}
	};
	
	// Shares a web page link to WeChat Moments through ShareSDK, with this fragment receiving the
	// complete, error or cancel callback.
	public void share() {
		Platform plat = ShareSDK.getPlatform(getActivity(), WechatMoments.NAME);
		plat.setPlatformActionListener(this);
		Platform.ShareParams st = new Platform.ShareParams();
		st.setText("[个性锁屏制作]想要与众不同？轻松制作最个性的专属壁纸>>;壁纸千篇一律太乏味？自己做点新鲜的—>");
		st.setShareType(Platform.SHARE_WEBPAGE);
		st.setUrl(AppConstants.SiteUrl);
		st.setSite("鲜柚桌面");
		st.setSiteUrl(AppConstants.SiteUrl);
		plat.share(st);
	}

	// Stores the share unlock, then posts the adapter refresh to the UI thread with runOnUiThread.
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (getActivity() == null)
			return;
		SharedPreferences settings = getActivity().getSharedPreferences(ConfigManager.GetInstance().getSetting(), 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(AppConstants.KeyShare, true);
		editor.commit();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(getActivity(), R.string.share_fail);
			}
		});
	}

	// Cancelling stores nothing, so share-locked templates stay locked.
	@Override
	public void onCancel(Platform platform, int action) {
	}
}
