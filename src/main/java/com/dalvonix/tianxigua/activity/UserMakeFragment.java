/*
 * Shows the photo paths that TemplateMake returns from getMakePhotos in a three-column grid, and
 * opens MakePhotoPreview when one is tapped. The adapter is built once in onCreate and filled in
 * onCreateView only while it is empty, so a recreated view reuses the items already loaded.
 * onCreateView registers the fragment as TemplateMake's change listener, and onDestroy clears it
 * again. Each onHistoryChanged call empties the adapter and rebuilds it from getMakePhotos, so the
 * grid order follows that list.
 */
package com.dalvonix.tianxigua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torrilin.data.AFListAdapter;
import com.torrilin.network.AFData;
import com.dalvonix.forum.activity.WallpaperDetailActivity;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.MakePhotoItem;
import com.dalvonix.tianxigua.services.TemplateMake;
import com.dalvonix.tianxigua.view.MakeItemView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class UserMakeFragment extends Fragment  implements AdapterView.OnItemClickListener, TemplateMake.MakeChangeListener {

    private PullToRefreshGridView listView;
    private View view;
    private View progressBar;
    private AFListAdapter listAdapter;
    private ArrayList<AFData> newDatas = new ArrayList<AFData>();

    String tab;
    String userId;

    boolean isUser=false;
    long after=0;
    int section = 0;

    private static final int MSG_DOWNLOAD_STREAM_OK = 101;
    private static final int MSG_DOWNLOAD_STREAM_FAIL = 102;

    public static Fragment newInstance() {
        return new UserMakeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, not in onCreateView, so its items outlive a destroyed and
        // recreated view; each item is drawn by MakeItemView.
        listAdapter = new AFListAdapter(getActivity(), MakeItemView.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflate.inflate(R.layout.wallpaper_fragment, null, false);


        listView = (PullToRefreshGridView) view.findViewById(R.id.wallpaper_fragment_grid);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        listView.getRefreshableView().setNumColumns(3);

        // Pulling the grid does nothing; its contents change only through the fill below and
        // through onHistoryChanged.
        listView.setPullToRefreshEnabled(false);


        progressBar = view.findViewById(R.id.loading_progress);
        // The list is filled synchronously below from getMakePhotos, so the spinner is hidden at
        // once.
        progressBar.setVisibility(View.GONE);
        // From here on, each onHistoryChanged callback rebuilds the grid.
        TemplateMake.getInstance(getActivity()).setListChangeListener(this);

        // When a view is recreated, the adapter still holds its items, and adding them again would
        // show each photo twice.
        if (listAdapter.getCount()==0) {
            List<String> files = TemplateMake.getInstance(getActivity()).getMakePhotos();
            for (String fileName : files) {
                MakePhotoItem makeItem = new MakePhotoItem();
                makeItem.setPath(fileName);
                listAdapter.add(makeItem);
            }
        }

        return view;
    }

    public void refresh() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TemplateMake.getInstance(getActivity()).setListChangeListener(null);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // This guard keeps a click outside the adapter's range from reading an item that does not
        // exist.
        if (pos < listAdapter.getCount()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MakePhotoPreview.class);
            // The preview receives the photo's file path under the "data" extra.
            intent.putExtra("data", ((MakePhotoItem)listAdapter.getItem(pos)).getPath());
            startActivity(intent);
        }
    }

    @Override
    public void onHistoryChanged() {
        // The callback can arrive before onCreate or after the fragment has detached. getActivity
        // is needed for TemplateMake.getInstance, so either case is skipped.
        if (null==listAdapter || null==getActivity())
            return;
        // The adapter is cleared first so the rebuild replaces the old entries instead of
        // appending to them.
        listAdapter.clear();
        List<String> files = TemplateMake.getInstance(getActivity()).getMakePhotos();
        for (String fileName : files) {
            MakePhotoItem makeItem = new MakePhotoItem();
            makeItem.setPath(fileName);
            listAdapter.add(makeItem);
        }
        // The grid redraws only after this notification.
        listAdapter.notifyDataSetChanged();

    }

}
