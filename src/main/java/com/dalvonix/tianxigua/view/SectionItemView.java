/*
 * List row for one section: a coloured flag, a title, a horizontally scrolling list of template
 * thumbnails and, when the section has more, a header "more" view and a tail button that both open
 * TemplateListActivity for the section's tag. update stores the SectionData in curData, which the
 * click and scroll callbacks read, so it must run before them. Tapping a template opens
 * ProcessActivity through TemplateManager unless it is locked for rating or sharing and the
 * matching "rating" or "share" preference is still false; the rating dialog or a completed share
 * then sets that preference and refreshes the adapter.
 */
package com.dalvonix.tianxigua.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.activity.ProcessActivity;
import com.dalvonix.tianxigua.activity.TemplateListActivity;
import com.dalvonix.tianxigua.data.SectionAdapter;
import com.dalvonix.tianxigua.data.SectionData;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.services.TemplateManager;
import com.torrilin.tools.ToastUtils;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.HashMap;

public class SectionItemView extends AFCellView 
	implements AdapterView.OnItemClickListener, View.OnClickListener, HorizontalListView.OnScrollStateChangedListener, PlatformActionListener{
	private TextView sectionTitleView;
	private View sectionMoreView;
	private HorizontalListView listView;
	private View flagView;
	/**
	 * Holds the section's templates plus the tail view passed to its constructor, shown or hidden
	 * through setShowTail.
	 */
	SectionAdapter listAdapter;
	private Button tailButton;
	private SectionData curData;
	public SectionItemView(Context context) {
		super(context);
		
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout) vi.inflate(
				R.layout.section_view, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The tail view is built first because the adapter below takes it as a constructor
		// argument; its button shares this view's onClick with the header more view.
		View tailView = initTailView();
		
		flagView = view.findViewById(R.id.section_flag);
		listAdapter = new SectionAdapter(getContext(), TempalteThumbView.class, tailView);
		sectionTitleView = (TextView)view.findViewById(R.id.section_title);
		sectionMoreView = view.findViewById(R.id.section_more);
		listView = (HorizontalListView)view.findViewById(R.id.section_templates);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		sectionMoreView.setOnClickListener(this);
		listView.setOnScrollStateChangedListener(this);
		this.addView(view, params);
	}

	@Override
	public void update(AFData data) {
		if(data instanceof SectionData){
			SectionData sectionData = (SectionData)data;
			curData = sectionData;
			flagView.setBackgroundColor(sectionData.getDecoColor());
			sectionTitleView.setText(sectionData.getTitle());
			listAdapter.clear();
			if(sectionData.getTemplates() != null){
				listAdapter.addAll(sectionData.getTemplates());
				listAdapter.notifyDataSetChanged();
			}
			
			if(sectionData.isShowMore()){
				sectionMoreView.setVisibility(VISIBLE);
				listAdapter.setShowTail(true);
			}else{
				sectionMoreView.setVisibility(GONE);
				listAdapter.setShowTail(false);
			}
			// The saved offset is used once: after scrolling to it the stored value is zeroed, so
			// a later update with the same data starts at 0 unless onItemClick has saved a new
			// offset.
			listView.scrollTo((int)sectionData.getScrollPos());
			sectionData.setScrollPos(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// the tail "more" cell is not a template
		if (curData.isShowMore() && position == listAdapter.getCount()-1) {
			return;
		}
		
		// The current offset is stored in the section data so the next update with this data
		// scrolls back to it.
		curData.setScrollPos(listView.getScrollOffset());
		Template template = (Template) listAdapter.getItem(position);
		final SharedPreferences settings = getContext().getSharedPreferences(ConfigManager.GetInstance().getSetting(), 0);
        final boolean ratingUnLock = settings.getBoolean("rating", false);
        final boolean share = settings.getBoolean("share", false);
        // Rating lock is tested first: a template locked both ways with neither flag set shows
        // only the rating dialog, and the share check applies once rating is recorded.
        if (template.isLockForRate() && !ratingUnLock) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	// With no app store to open the page, the flag is still saved.
			    	try {
			    		getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalvonix.tianxigua")));
			    	} catch (ActivityNotFoundException exception) {
			    		Log.d("Anim", exception.getMessage());
			    	}
			    	SharedPreferences.Editor editor = settings.edit();
	                editor.putBoolean("rating", true);
	                editor.commit();
	                // Redraws the row's cells after the flag changes.
	                listAdapter.notifyDataSetChanged();
			    }
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
			});
			builder.setMessage(R.string.rating_unlock);
			AlertDialog alert = builder.create();
			alert.show();
		}else if (template.isLockForShare() && !share) {
			SharePopDialog dialog = new SharePopDialog(getContext(), new SharePopDialog.SharePopDialogListener() {
				@Override
				public void onShare() {
					share();
				}
			});
			dialog.show();
		} else{
			Intent intent = new Intent();
			intent.setClass(getContext(), ProcessActivity.class);
			// The chosen template is handed over through the TemplateManager singleton rather than
			// the intent, so it must be set before startActivity.
			TemplateManager.getInstance().setCurTemplate(template);
			getContext().startActivity(intent);
		}
	}
	
	public void share(){
		// Sharing is asynchronous: the result arrives at onComplete, onError or onCancel of this
		// view, which is set as the platform's listener.
		Platform plat = ShareSDK.getPlatform(getContext(), WechatMoments.NAME);
		plat.setPlatformActionListener(this);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("[个性锁屏制作]想要与众不同？轻松制作最个性的专属壁纸>>;壁纸千篇一律太乏味？自己做点新鲜的—>");
		sp.setShareType(4);
		sp.setUrl("http://share.example/app/");
        sp.setSite("鲜柚桌面");
        sp.setSiteUrl("http://share.example/app/");
		plat.share(sp);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(getContext(), TemplateListActivity.class);
		// Both the header more view and the tail button land here, each passing the current
		// section's tag under the key "tag".
		intent.putExtra("tag", curData.getTag());
		try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException exception) {
        	Log.d("Anim", exception.getMessage());
        }
	}
	
	private View initTailView(){
		RelativeLayout view = new RelativeLayout(getContext());
		tailButton = new Button(getContext());
		tailButton.setText(getResources().getString(R.string.section_more));
		tailButton.setOnClickListener(this);
		tailButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.more_font_size));
		tailButton.setTextColor(Color.WHITE);
		tailButton.setPadding(0, 0, 0, 0);
		tailButton.setBackgroundResource(R.drawable.more);
		float scale = WWScreenUtils.getInstance(getContext()).getScale();
		// Button of 48 by 24 scaled units centred in a cell 96 units wide and as tall as the list;
		// at scale 2 that is a 96 by 48 px button in a 192 px cell.
		int tw = (int)(48f * scale);
		int th = (int)(24f * scale);
		RelativeLayout.LayoutParams tbp = new RelativeLayout.LayoutParams(tw, th);
		tbp.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.addView(tailButton, tbp);
		
		AbsListView.LayoutParams vp = new AbsListView.LayoutParams((int)(96f * scale), AbsListView.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(vp);
		
		return view;
	}

	@Override
	public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
		if(curData.isShowMore()){
			// The tail cell sits at index getTemplates().size(), after templates 0 to size-1; with
			// 5 templates, a last visible position of 5 means the tail button is on screen, and
			// the header more view is hidden while it is.
			if(listView.getLastVisiblePosition() == curData.getTemplates().size()){
				sectionMoreView.setVisibility(GONE);
			}else{
				sectionMoreView.setVisibility(VISIBLE);
			}
		}
	}
	
	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		// Only a completed share records the unlock; a cancel leaves the flag false and the lock
		// in place.
		SharedPreferences settings = getContext().getSharedPreferences(ConfigManager.GetInstance().getSetting(), 0);
		SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("share", true);
        editor.commit();
		// Posted like onError, since the SDK may call back off the UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(getContext(), R.string.share_fail);
			}
		});
	}
}
