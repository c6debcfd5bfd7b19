/*
 * Shows topic images in a three-column pull-to-refresh grid, fed page by page from StreamManager,
 * either a section's stream or one user's stream depending on which newInstance built it. Each
 * load runs on a DownloadListThread from the cursor in after and sends the filtered page to the
 * handler, which appends it to the adapter and advances the cursor on the main thread. Tapping a
 * cell opens WallpaperDetailActivity with that topic's first preview image.
 */
package com.dalvonix.forum.activity;

import android.content.Context;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.torrilin.data.AFListAdapter;
import com.torrilin.network.AFData;
import com.dalvonix.forum.R;
import com.dalvonix.forum.data.ResponseData;
import com.dalvonix.forum.data.TopicData;
import com.dalvonix.forum.data.TopicStreamType;
import com.dalvonix.forum.data.UserStreamType;
import com.dalvonix.forum.services.StreamManager;
import com.dalvonix.forum.view.GridItemView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class WallpaperFragment extends Fragment implements OnItemClickListener {
    private PullToRefreshGridView listView;
    private View view;
    private AFListAdapter listAdapter;
    /**
     * Holds only the latest accepted page; updateInfo appends it to the adapter, which keeps every
     * page shown so far.
     */
    private ArrayList<AFData> newDatas = new ArrayList<AFData>();
    String tab;
    String userId;
    boolean isUser = false;
    /**
     * Paging cursor: 0 before the first load, then the value the last accepted response gave, with
     * -1 ending further loads.
     */
    long after = 0;
    int section = 0;

    /**
     * Builds a fragment for a section stream; isUser false makes loads call getStream with this
     * section and the tab type.
     */
    public static Fragment newInstance(TopicStreamType tab, int section) {
        WallpaperFragment fragment = new WallpaperFragment();
        fragment.tab = tab.getType();
        fragment.section = section;
        fragment.isUser = false;
        return fragment;
    }

    /**
     * Builds a fragment for one user's stream; isUser true makes loads call getStreamByUser with
     * userId and the tab type.
     */
    public static Fragment newInstance(UserStreamType tab, int section, String userId) {
        WallpaperFragment fragment = new WallpaperFragment();
        fragment.tab = tab.getType();
        fragment.section = section;
        fragment.isUser = true;
        fragment.userId = userId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment here, not in onCreateView, so loaded items
        // survive a rebuilt view and the count check there sees them.
        listAdapter = new AFListAdapter(getActivity(), GridItemView.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater mInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.wallpaper_fragment, null, false);
        listView = (PullToRefreshGridView) view
                .findViewById(R.id.wallpaper_fragment_grid);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.getRefreshableView().setNumColumns(3);
        // Both gestures start the same load, which continues from the current after cursor.
        listView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                new DownloadListThread().start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                new DownloadListThread().start();
            }
        });
        progressBar = view.findViewById(R.id.loading_progress);
        // Only an empty adapter triggers a first load with the spinner shown; a rebuilt view over
        // a filled adapter just hides it.
        if (listAdapter.getCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            new DownloadListThread().start();
        } else {
            progressBar.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Runs off the main thread. It fills a list of its own and posts it to handler, which moves it
     * into newDatas on the main thread.
     */
    private class DownloadListThread extends Thread {
        @Override
        public void run() {
            if (handler != null) {
                // After the last page (after == -1) nothing is fetched, or page one would come again.
                if (after == -1) {
                    handler.sendEmptyMessage(MSG_DOWNLOAD_STREAM_FAIL);
                    return;
                }
                Message msg = handler.obtainMessage();
                long from = after;
                ArrayList<AFData> page = new ArrayList<AFData>();
                ResponseData response = null;

                // Both calls pass the cursor and a page size of 24.
                if (isUser) {
                    response = StreamManager.getInstance().getStreamByUser(
                            getActivity(), from, 24, tab, userId);
                } else {
                    response = StreamManager.getInstance().getStream(
                            getActivity(), from, 24, section, tab);
                }
                if (response != null && !response.getDatas().isEmpty()) {
                    // only complex topics are shown in the wallpaper grid
                    for (AFData item : response.getDatas()) {
                        // Every item is cast to TopicData, so the stream must hold only TopicData
                        // objects or the cast throws on this thread.
                        TopicData topic = (TopicData) item;
                        if (topic.isComplex()) {
                            page.add(topic);
                        }
                    }
                    // The cursor moves only after a non-empty page, on the main thread.
                    msg.obj = page;
                    msg.getData().putLong("from", from);
                    msg.getData().putLong("after", response.getAfter());
                    // OK is sent even when filtering left the page empty, so the cursor still
                    // moves but no cells are added.
                    msg.what = MSG_DOWNLOAD_STREAM_OK;
                } else {
                    msg.what = MSG_DOWNLOAD_STREAM_FAIL;
                }
                handler.sendMessage(msg);
            }
        }
    }

    private View progressBar;
    private final static int MSG_DOWNLOAD_STREAM_OK = 101;
    private final static int MSG_DOWNLOAD_STREAM_FAIL = 102;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whether success, failure or stale, stops the spinner and the
            // pull-to-refresh indicator; a failure changes nothing else.
            progressBar.setVisibility(View.GONE);
            listView.onRefreshComplete();
            switch (msg.what) {
                case MSG_DOWNLOAD_STREAM_OK:
                    // A page asked from a cursor that has moved since (another load came back
                    // first) is dropped.
                    if (msg.getData().getLong("from") == after) {
                        newDatas.clear();
                        newDatas.addAll((ArrayList<AFData>) msg.obj);
                        // Example: two loads started while after is 0 both carry from 0; the first
                        // to arrive sets after to its response value, say 24, so the second finds
                        // 0 != 24 and is discarded.
                        after = msg.getData().getLong("after");
                        updateInfo();
                    }
                    break;
            }
        }
    };

    /**
     * Appends rather than replaces, so the grid grows with each accepted page.
     */
    public void updateInfo() {
        listAdapter.addAll(newDatas);
        listAdapter.notifyDataSetChanged();
    }

    public void refresh() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // The guard skips positions beyond the adapter's items, and a topic without text entries
        // opens nothing.
        if (pos < listAdapter.getCount()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WallpaperDetailActivity.class);
            TopicData data = (TopicData) listAdapter.getItem(pos);
            if (data == null || data.getText() == null
                    || data.getText().size() <= 0) {
                return;
            }
            intent.putExtra("image", data.getText().get(0).getPreview());
            startActivity(intent);
        }
    }
}
