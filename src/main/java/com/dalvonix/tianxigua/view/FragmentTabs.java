/*
 * Builds a row of tabs, one equal-width TextView per adapter title, with a colored foot bar under
 * the chosen tab. Tabs are built lazily in onLayout, only once the view has a width and the
 * adapter has titles, and the built flag stops rebuilding on later layouts until setDataAdapter
 * clears it. Colors and text size are read when the tabs are built or chosen, so they should be
 * set before layout. A tap reports the old and new index to the listener; recoloring and moving
 * the bar happen only in onTabChoose.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.viewpage.TitleFragmentPagerAdapter;

/**
 * A row of tabs built from a pager adapter's titles, with a foot bar under the chosen tab.
 */

public class FragmentTabs extends RelativeLayout implements View.OnClickListener{


    private TitleFragmentPagerAdapter mAdapter;
    /*the color of text when un-chosen*/
    private int textUnselectColor ;

    /*the color of text when chosen*/
    private int textSelectColor;

    /*the color of foot view*/
    private int footColor;

    /*the color of background view */
    private int bgColor;

    /*the size of the text in tab items*/
    private float textSize;

    /**
     * Width of one tab and height of the row, in pixels, set when the tabs are built.
     */
    private int height;
    private int width;

    private View footView;

    /*tabwrap is the layout which put tab-item views(every tab is a textView )*/
    private LinearLayout tabWrap;

    /*handle click and change of the tab choosing*/
    private FragmentTabsListener listener;

    /*current chosen tab's position in array*/
    private int curSel = 0;

    private int footHeight;

    /**
     * Set once the tabs have been built; setDataAdapter clears it so the next layout rebuilds the
     * tabs.
     */
    private boolean built = false;
    

    public FragmentTabs(Context context) {
        super(context);
        init();

    }

    public FragmentTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public FragmentTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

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

    public void setDataAdapter( TitleFragmentPagerAdapter adapter){

        mAdapter =adapter;
        built = false;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(mAdapter==null || mAdapter.getCount()==0 || getWidth()==0 || built)
            return ;

        tabWrap.removeAllViews();

        // The total width is split evenly, with any remainder dropped: 1080 px and 3 tabs give 360
        // px each.
        width = getWidth()/mAdapter.getCount();
        height = getHeight();

        for(int i=0;i<mAdapter.getCount();i++){

                TextView item = new TextView(getContext());
                item.setTag(i);
                item.setBackgroundColor(bgColor);
                item.setText(mAdapter.getTitle(i));
                // The plain setTextSize call treats textSize as scaled pixels.
                item.setTextSize(textSize);
                item.setGravity(Gravity.CENTER);

                item.setOnClickListener(this);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width,height);
                tabWrap.addView(item, itemParams);

        }

        footView.setBackgroundColor(footColor);
        // Applies any tab chosen before the tabs existed, which onTabChoose stored in curSel.
        onTabChoose(curSel);

        built = true;
    }

    /**
     * Adds the tab row and the foot bar once; the bar gets its real size and position only in
     * onTabChoose.
     */
    public void init(){

        tabWrap = new LinearLayout(getContext());
        tabWrap.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        addView(tabWrap,wrapParams);
        
        footHeight = (int) getContext().getResources().getDimension(R.dimen.fragment_tab_foot_height);
        footView = new View(getContext());
        RelativeLayout.LayoutParams footViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        addView(footView,footViewParams);

    }


    public void setFragmentTabsListener(FragmentTabsListener l){

        listener = l;

    }

    /**
     * Before the tabs are built this only remembers the index; afterwards it sets every tab to the
     * unselected color, highlights the chosen one and moves the bar, for example to a left margin
     * of 720 px for tab 2 at 360 px each.
     */
    public void onTabChoose(int to){

        if(tabWrap.getChildCount()==0){
            curSel = to;
            return;
        }

    	
    	for(int i=0;i<tabWrap.getChildCount();i++){
    		TextView fromView= (TextView) tabWrap.getChildAt(i);
    		fromView.setTextColor(textUnselectColor);
    	}
    	  /*change the text color */
        TextView toView = (TextView) tabWrap.getChildAt(to);

        toView.setTextColor(textSelectColor);
        
        RelativeLayout.LayoutParams footParam = new LayoutParams(width, footHeight);
        footParam.addRule(ALIGN_PARENT_BOTTOM);
        footParam.setMargins(width*to, 0, 0, 0);
        footView.setLayoutParams(footParam);
        

    }

    //the tab were chosen.
    @Override
    public void onClick(View v) {

        if(v.getTag() == null)
            return ;

        // curSel is updated only when a listener is set, and this method does not call onTabChoose
        // itself.
        int cur = (Integer) v.getTag();

        if(listener!=null){
            listener.onTabChange(curSel, cur);
            curSel = cur;

        }

    }


    /**
     * Called on a tap with the previously chosen index and the tapped one.
     */
    public interface FragmentTabsListener{
        public void onTabChange(int from,int to);
    }

}
