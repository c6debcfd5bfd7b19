/*
 * Home screen showing a banner slider as the list header and sections of templates in a
 * pull-to-refresh list. A DownloadListThread fills the shared banners and sections lists off the
 * main thread, retrying the load, then posts a success or failure message to the handler, which
 * moves the data into the adapter and ends the refresh animation. isFinished keeps a pull from
 * starting another download while one is running. The activity also listens to TemplateHistory so
 * the history section is updated in place, and it asks for confirmation before Back closes it.
 */
package com.dalvonix.tianxigua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.tools.AFLog;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.ListHeaderAdapter;
import com.dalvonix.tianxigua.data.SectionData;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.TemplateHistory;
import com.dalvonix.tianxigua.services.TemplateManager;
import com.dalvonix.tianxigua.view.SectionItemView;
import com.dalvonix.tianxigua.view.SlideView;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TemplateActivity extends Activity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, TemplateHistory.HistoryChangeListener {


    /**
     * Message codes set by DownloadListThread and read by the handler.
     */
    private static final int MSG_DOWNLOAD_OK = 101;
    private static final int MSG_DOWNLOAD_FAIL = 102;

    PullToRefreshListView listView;
    /**
     * False while a download thread runs; both the thread and the handler set it back to true once
     * the load ends.
     */
    private boolean isFinished = false;
    private SlideView bannerView;
    private List<Template> banners;
    private List<SectionData> sections;
    private ImageView settingImageView;
    private ListHeaderAdapter listAdapter;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; the refresh indicator is stopped for both outcomes.
            listView.onRefreshComplete();
            if (msg.what == MSG_DOWNLOAD_OK) {
                bannerView.setData(banners);
                // Adapter content is replaced, not merged: first the downloaded sections, then the
                // history section if TemplateHistory has one. That section is appended to the
                // shared sections list itself, which the next download clears.
                listAdapter.clear();
                SectionData history = TemplateHistory.getInstance(getApplicationContext()).getHistorySection();
                if (history != null) {
                    sections.add(history);
                }
                listAdapter.addAll(sections);
                listAdapter.notifyDataSetChanged();
            } else if (msg.what == MSG_DOWNLOAD_FAIL) {
                AFLog.d("download fail");
                Toast.makeText(TemplateActivity.this, "Load fail", Toast.LENGTH_SHORT).show();
            }
            isFinished = true;

        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.template_home);
        banners = new ArrayList<Template>();
        sections = new ArrayList<SectionData>();
        bannerView = new SlideView(this);

        listView = (PullToRefreshListView) findViewById(R.id.main_list);
        // bannerView is passed to the adapter to serve as the list header.
        listAdapter = new ListHeaderAdapter(this, SectionItemView.class, bannerView);
        listView.setAdapter(listAdapter);

        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(this);
        findViewById(R.id.main_action_bar_setting).setOnClickListener(this);

        // The first load starts at once; the history listener registered next is cleared in
        // onDestroy, so TemplateHistory stops calling back into this activity.
        new DownloadListThread().start();
        TemplateHistory.getInstance(getApplicationContext()).setListChangeListener(this);
        settingImageView = (ImageView) findViewById(R.id.main_action_bar_setting);
        settingImageView.setOnClickListener(this);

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TemplateHistory.getInstance(getApplicationContext()).setListChangeListener(null);
    }

    @Override
    public void onClick(View v) {
        // Clicks from CacheImageView views are ignored before the id is checked.
        if (v instanceof CacheImageView)
            return;
        switch (v.getId()) {
            case R.id.main_action_bar_setting:
                Intent intent = new Intent();
                intent.setClass(this, SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    private class DownloadListThread extends Thread {

        @Override
        public void run() {
            if (handler == null) return;
            isFinished = false;
            // The message is taken before loading and sent once at the end, carrying the outcome
            // code.
            Message msg = handler.obtainMessage();
            boolean load_resp = false;
            int try_cnt = 0;
            // Both shared lists are emptied and then filled by getBannersAndSections; the handler
            // reads them only after the message arrives.
            banners.clear();
            sections.clear();
            // At most three tries: try_cnt is 0, 1 and 2 on the passing checks, and the check with
            // 3 < 3 fails; a success stops the loop earlier.
            while (load_resp == false && try_cnt++ < 3) {
                load_resp = TemplateManager.getInstance().getBannersAndSections(TemplateActivity.this, banners, sections);
            }
            isFinished = true;
            if (load_resp) {
                msg.what = MSG_DOWNLOAD_OK;
            } else {
                msg.what = MSG_DOWNLOAD_FAIL;
            }
            handler.sendMessage(msg);

        }

    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull while a download is running starts nothing new.
        if (isFinished)
            new DownloadListThread().start();
    }


    @Override
    public void onHistoryChanged() {
        AFLog.d("update history");
        SectionData historySection = TemplateHistory.getInstance(getApplicationContext()).getHistorySection();
        boolean update = false;
        // Position 0 is skipped; the first later section whose tag equals the history tag under ==
        // has its template list replaced in place, otherwise the history section is appended at
        // the end.
        for (int i = 1; i < listAdapter.getCount(); i++) {
            SectionData data = (SectionData) listAdapter.getItem(i);
            if (data.getTag() == historySection.getTag()) {
                data.getTemplates().clear();
                data.getTemplates().addAll(historySection.getTemplates());
                update = true;
                break;
            }
        }
        if (update == false) {
            listAdapter.add(historySection);
        }
        listAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirmation dialog where only OK finishes the activity; false is returned
        // without calling super, so Back itself does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */
								}
							});

			builder.setMessage(R.string.exit_msg);
			builder.create().show();
        } else {
            // Other keys keep their default handling.
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }
}
