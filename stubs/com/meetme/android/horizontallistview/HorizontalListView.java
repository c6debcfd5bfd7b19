/*
 * Stand-in for MeetMe's HorizontalListView (com.meetme.android.horizontallistview): a small
 * horizontal AdapterView that lays its items out left to right, scrolls by drag, fling and
 * scrollTo(x), reports taps as item clicks and scroll states to its listener, and gives its x
 * offset by getScrollOffset(). Items are spaced by dividerWidth, with the divider drawn between.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.dalvonix.tianxigua.R;

import java.util.ArrayList;

public class HorizontalListView extends AdapterView<ListAdapter> {
	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	private ListAdapter mAdapter;
	private boolean mDataChanged = true;
	/** Measured width of each item from position 0 on, as far as layout has reached. */
	private final ArrayList<Integer> mWidths = new ArrayList<Integer>();
	private int mFirstPosition;
	private int mCurrentX;
	private int mMaxX = Integer.MAX_VALUE;
	private final Drawable mDivider;
	private final int mDividerWidth;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private boolean mTapOnItem;
	private OnScrollStateChangedListener.ScrollState mState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
	private OnScrollStateChangedListener mScrollListener;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mCurrentX = 0;
			onChanged();
		}
	};

	private final Runnable mFlingStep = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				mCurrentX = mScroller.getCurrX();
				requestLayout();
				postOnAnimation(this);
			} else {
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
				mDivider != null ? Math.max(0, mDivider.getIntrinsicWidth()) : 0);
		a.recycle();
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				getParent().requestDisallowInterceptTouchEvent(true);
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				mCurrentX += (int) dx;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				mScroller.fling(mCurrentX, 0, (int) -vx, 0, 0, mMaxX, 0, 0);
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
				postOnAnimation(mFlingStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect hit = new Rect();
				for (int i = 0; mTapOnItem && i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(hit);
					if (hit.contains((int) e.getX(), (int) e.getY())) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mCurrentX = 0;
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mScrollListener = listener;
	}

	/** Scrolls smoothly to x pixels from the start of the list. */
	public void scrollTo(int x) {
		mScroller.startScroll(mCurrentX, 0, x - mCurrentX, 0);
		setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
		postOnAnimation(mFlingStep);
	}

	/** How far the list is scrolled, in pixels from its start. */
	public int getScrollOffset() {
		return mCurrentX;
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}

	private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
		if (state != mState) {
			mState = state;
			if (mScrollListener != null) {
				mScrollListener.onScrollStateChanged(state);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mTapOnItem = false;
		}
		super.dispatchTouchEvent(ev);
		mGesture.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a drag has begun the items get no more of the gesture.
		return mState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached on a down only when no item view took it, so a tap here is an item click.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mTapOnItem = true;
		}
		return true;
	}

	private void measureItem(View child, int heightSpec) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		int w = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(w, getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height the list is as tall as its first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View child = getChildCount() > 0 ? getChildAt(0) : mAdapter.getView(0, null, this);
			measureItem(child, heightMeasureSpec);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Items still on screen keep their views unless the data changed.
		SparseArray<View> old = new SparseArray<View>();
		SparseArray<View> fresh = new SparseArray<View>();
		if (mDataChanged) {
			removeAllViewsInLayout();
			mWidths.clear();
			mMaxX = Integer.MAX_VALUE;
			mDataChanged = false;
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				old.put(mFirstPosition + i, getChildAt(i));
			}
			detachAllViewsFromParent();
		}
		mFirstPosition = 0;
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		int inner = getWidth() - getPaddingLeft() - getPaddingRight();
		int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
		// Measure items up to the right edge of the view, and find the end of the list once reached.
		int x = 0;
		for (int pos = 0; pos < count && x < mCurrentX + inner; pos++) {
			if (pos == mWidths.size()) {
				View child = mAdapter.getView(pos, null, this);
				measureItem(child, heightSpec);
				mWidths.add(child.getMeasuredWidth());
				fresh.put(pos, child);
			}
			x += mWidths.get(pos) + mDividerWidth;
		}
		if (mWidths.size() == count) {
			int total = 0;
			for (int w : mWidths) {
				total += w + mDividerWidth;
			}
			mMaxX = Math.max(0, total - mDividerWidth - inner);
		}
		mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));
		// Lay out the items that show.
		x = getPaddingLeft() - mCurrentX;
		for (int pos = 0; pos < mWidths.size() && x < getPaddingLeft() + inner; pos++) {
			int w = mWidths.get(pos);
			if (x + w > getPaddingLeft()) {
				if (getChildCount() == 0) {
					mFirstPosition = pos;
				}
				View child = old.get(pos);
				if (child != null) {
					old.remove(pos);
					measureItem(child, heightSpec);
					attachViewToParent(child, -1, child.getLayoutParams());
				} else {
					child = fresh.get(pos) != null ? fresh.get(pos) : mAdapter.getView(pos, null, this);
					measureItem(child, heightSpec);
					addViewInLayout(child, -1, child.getLayoutParams(), true);
				}
				child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			}
			x += w + mDividerWidth;
		}
		for (int i = 0; i < old.size(); i++) {
			removeDetachedView(old.valueAt(i), false);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDivider != null && mDividerWidth > 0) {
			for (int i = 0; i < getChildCount() - 1; i++) {
				int r = getChildAt(i).getRight();
				mDivider.setBounds(r, getPaddingTop(), r + mDividerWidth, getHeight() - getPaddingBottom());
				mDivider.draw(canvas);
			}
		}
	}
}
