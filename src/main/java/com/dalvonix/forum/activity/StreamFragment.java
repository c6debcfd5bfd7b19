/*
 * Shows one topic stream in a pull-to-refresh list, loaded 18 items at a time by background
 * threads that post results to a main-thread Handler. The cursor after drives paging: 0 asks for
 * the first page, the value from each accepted reply asks for the next, and -1 ends paging.
 * Pulling down resets the cursor and clears the list; pulling up loads the next page. Which
 * factory built the fragment decides whether a user's stream or a section stream is fetched.
 */
package com.dalvonix.forum.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrilin.data.AFListAdapter;
import com.torrilin.network.AFData;
import com.torrilin.tools.ToastUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.data.ResponseData;
import com.dalvonix.forum.data.TopicData;
import com.dalvonix.forum.data.TopicStreamType;
import com.dalvonix.forum.data.UserStreamType;
import com.dalvonix.forum.services.DataCenter;
import com.dalvonix.forum.services.StreamManager;
import com.dalvonix.forum.view.TopicItemView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class StreamFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final int MSG_DOWNLOAD_STREAM_OK = 101;
	private static final int MSG_DOWNLOAD_STREAM_FAIL = MSG_DOWNLOAD_STREAM_OK + 1;
	private static final int MSG_DOWNLOAD_STREAM_END = MSG_DOWNLOAD_STREAM_OK + 2;
	/**
	 * Filled from a downloaded page and moved into the adapter by updateInfo, both on the main
	 * thread.
	 */
	private ArrayList<AFData> newDatas = new ArrayList<AFData>();

	private AFListAdapter listAdapter;
	private PullToRefreshListView listView;

	private View view, progressBar;
	private boolean isUser;
	String tab;
	// 当前的userid用于查看所需
	String userId;
	/**
	 * Written on the main thread by handler and the pull-down listener; each DownloadListThread
	 * copies it once when it starts.
	 */
	long after = 0;
	int section = 0;

	public static Fragment newInstance(TopicStreamType tab,int section) {
		StreamFragment instance = new StreamFragment();
		instance.tab = tab.getType();
		instance.isUser = false;
		instance.section = section;
		return instance;
	}

	public static Fragment newInstance(UserStreamType tab, String id) {
		StreamFragment instance = new StreamFragment();
		instance.tab = tab.getType();
		instance.userId = id;
		instance.isUser = true;
		return instance;
	}

	/**
	 * Messages are handled on the looper of the thread that creates the fragment, which is where
	 * the list views are updated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, success or not, hides the spinner and ends the pull animation.
			progressBar.setVisibility(View.GONE);
			listView.onRefreshComplete();

			switch (msg.what) {
			case MSG_DOWNLOAD_STREAM_OK: {
				// A page asked from a cursor that has moved since (a pull down, or another load
				// that came back first) is dropped.
				if (msg.getData().getLong("after") == after) {
					newDatas.addAll(((ResponseData) msg.obj).getDatas());
					// Example: a load started at after 0 returns a page with cursor 40; its stored
					// 0 matches, the items are appended, and the next pull up asks from 40.
					after = ((ResponseData) msg.obj).getAfter();
					updateInfo();
				}
				break;
			}
			case MSG_DOWNLOAD_STREAM_FAIL: {
				break;
			}
			case MSG_DOWNLOAD_STREAM_END: {
				ToastUtils.showToast(getActivity(), R.string.download_end);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is made here rather than in onCreateView, so its items outlive a recreated
		// view.
		listAdapter = new AFListAdapter(getActivity(), TopicItemView.class);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(R.layout.stream_fragment, null, false);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.stream_fragment_list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The cursor goes back to 0 before the thread starts, so the thread asks for the
				// first page and any older load still running is dropped when it arrives.
				after = 0;
				listAdapter.clear();
				new DownloadListThread().start();
			}


			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A -1 from the last reply means there are no further pages; the end toast is
				// posted after 500 ms and no thread is started.
				if (after == -1) {
					handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_STREAM_END,
							500);
				} else {
					new DownloadListThread().start();
				}				
			}

		});
		progressBar = view.findViewById(R.id.loading_progress);
		// An empty adapter means first display, so the spinner shows and the first page is
		// fetched; a view rebuilt over existing items fetches nothing.
		if (listAdapter.getCount() == 0) {
			progressBar.setVisibility(View.VISIBLE);
			new DownloadListThread().start();
		} else {
			progressBar.setVisibility(View.GONE);
		}
		return view;
	}

	
	//直接加入一个topic到顶部
	public void addTopic(TopicData topic){
		listAdapter.insert(topic, 0);
		listAdapter.notifyDataSetChanged();
	}

	public void updateInfo() {
		// Appends the queued page, then empties the queue so the next page does not add it again.
		listAdapter.addAll(newDatas);
		newDatas.clear();
		listAdapter.notifyDataSetChanged();
	}

	public void refresh() {

	}

	/**
	 * 下载的线程
	 */
	private class DownloadListThread extends Thread {
		@Override
		public void run() {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				ResponseData data = null;
				// The cursor is copied once so the request and the value sent back with the result
				// agree, even if after changes during the call.
				long from = after;
				//user 和普通的stream需要调用不同的接口获取数据
				if (isUser) {
					// User streams are keyed by tab and userId, section streams by section and
					// tab; both ask for 18 items from the cursor.
					data = StreamManager.getInstance().getStreamByUser(
							getActivity(), from, 18, tab, userId);
				} else {
					data = StreamManager.getInstance().getStream(getActivity(),
							from, 18, section,tab);
				}
				// A null or empty page counts as failure. The cursor is not advanced and the list
				// is left unchanged. The page and its cursor go to the main thread with the message.
				if (data != null && !data.getDatas().isEmpty()) {
					msg.obj = data;
					msg.getData().putLong("after", from);
					msg.what = MSG_DOWNLOAD_STREAM_OK;
				} else {
					msg.what = MSG_DOWNLOAD_STREAM_FAIL;
				}
				handler.sendMessage(msg);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// Positions are one ahead of the adapter, so position 1 reads item 0; the chosen topic is
		// stored in DataCenter for TopicDetailActivity.
		if (pos <= listAdapter.getCount()) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), TopicDetailActivity.class);
			// 取出topic放进data 让detail读取需要的topicd的帖子信息
			TopicData data = (TopicData) listAdapter.getItem(pos - 1);
			DataCenter.getInstance().setCurTopic(data);
			startActivity(intent);
		}
	}

}
