/*
 * Draws a row of equal-width text tabs taken from a TitleFragmentPagerAdapter, with a coloured bar
 * under the selected tab. Tabs are built in onLayout only once per adapter, after the view has a
 * width; setDataAdapter clears the flag so the next layout rebuilds them. onTabChoose colours the
 * chosen tab and moves the bar by multiples of the tab width. A click only reports the current and
 * tapped indices to the listener, which must call onTabChoose itself to change the selection.
 */
package com.dalvonix.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.forum.R;
import com.dalvonix.forum.viewpage.TitleFragmentPagerAdapter;

public class FragmentTabs extends RelativeLayout implements View.OnClickListener{

	public interface FragmentTabsListener {
		void onTabChange(int curSel,int selected);
	}
	
	/**
	 * The colour and size setters take effect only when the tabs are next built in onLayout, or,
	 * for the text colours, on the next onTabChoose call.
	 */
	public int getFootColor() {
		return footColor;
	}


	public void setFootColor(int footColor) {
		this.footColor = footColor;
	}


	public int getTextSelectColor() {
		return textSelectColor;
	}


	public void setTextSelectColor(int textSelectColor) {
		this.textSelectColor = textSelectColor;
	}


	public int getTextUnselectColor() {
		return textUnselectColor;
	}


	public void setTextUnselectColor(int textUnselectColor) {
		this.textUnselectColor = textUnselectColor;
	}


	public int getBgColor() {
		return bgColor;
	}


	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}


	public float getTextSize() {
		return textSize;
	}


	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}


	private LinearLayout tabWrap;
	private View footView;
	private TitleFragmentPagerAdapter mAdapter;
	private int width;
	private int height;
	private int footHeight;
	private FragmentTabsListener listener;
	/**
	 * Selected index; it may be set before the tabs exist and is applied when they are built.
	 */
	private int curSel = 0;
	/**
	 * True once tabs are built for the current adapter, which stops them being rebuilt on every
	 * layout pass.
	 */
	private boolean first = false;


	private int footColor;

	private int textSelectColor;
	private int textUnselectColor;
	private int bgColor;
	private float textSize;

	public FragmentTabs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FragmentTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FragmentTabs(Context context) {
		super(context);
		init();
	}
	
	public void setDataAdapter(TitleFragmentPagerAdapter mAdapter){
		this.mAdapter = mAdapter;
		first = false;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Needs a measured width and a non-empty adapter; otherwise building waits for a later
		// layout pass.
		if (mAdapter == null || mAdapter.getCount() == 0 || getWidth() == 0)
			return;

		if (first)
			return;

		tabWrap.removeAllViews();

		// Integer division: a 1000 px wide view with 3 tabs gives 333 px each, leaving 1 px blank
		// at the right.
		width = getWidth() / mAdapter.getCount();
		height = getHeight();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			TextView tv = new TextView(getContext());
			tv.setTag(i);
			tv.setBackgroundColor(this.bgColor);
			tv.setText(mAdapter.getTitle(i));
			// TextView.setTextSize(float) reads the value as scaled pixels.
			tv.setTextSize(this.textSize);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(this);
			LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(width, height);
			tabWrap.addView(tv , tvlp);
		}
		
		footView.setBackgroundColor(this.footColor);
		
		onTabChoose(curSel);

		first = true;
	}
	
	public void init(){
		tabWrap = new LinearLayout(getContext());
		tabWrap.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(tabWrap, lp);
		
        footHeight = (int) getContext().getResources().getDimension(R.dimen.fragment_tab_foot_height);
		footView = new View(getContext());	
		// The bar's real size and position are set in onTabChoose, once the tab width is known.
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(footView,lp);
	}
	
	public void setFragmentTabsListener(FragmentTabsListener l){
		listener = l;
	}
	
	/**
	 * Stores the index; once the tabs exist it also highlights that tab, so to must be below the
	 * tab count.
	 */
	public void onTabChoose(int to){
		if(tabWrap.getChildCount() == 0){
			curSel = to;
		}else{
			curSel = to;
			for(int i=0; i<tabWrap.getChildCount(); i++){
				TextView tv = (TextView) tabWrap.getChildAt(i);
				tv.setTextColor(this.textUnselectColor);
			}
			TextView tv = (TextView) tabWrap.getChildAt(to);
			tv.setTextColor(this.textSelectColor);
			
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width, footHeight);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The bar's left margin is the tab index times the tab width, so index 2 with 270 px
			// tabs starts at 540 px.
			lp2.setMargins(width * to, 0, 0, 0);
			footView.setLayoutParams(lp2);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getTag() == null)
			return;
		int cur = (Integer) v.getTag();
		if(listener != null){
			// The selection is not changed here; the listener receives the old and new index and
			// decides what to do.
			listener.onTabChange(curSel, cur);
		}
	}


}
