/*
 * Lays out adapter items in two staggered columns inside one tall view. fillItems creates a view
 * for every item whenever the adapter is set or reports a change, with no recycling. onMeasure
 * then assigns each item a column and a top offset and stores them in mItemColumn and mItemTop,
 * which onLayout reads back, so layout depends on the latest measure pass. onTouchEvent tracks one
 * pressed item in mMotionView, which drives both the click and the selector drawing.
 */
package com.alnora.tiananmen.multilist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Staggered list in two columns: each item goes below the shorter column, so items of different
 * heights pack without gaps. Every item's view is made once when the adapter is set or changes;
 * the list is as tall as its longer column, to be scrolled by a ScrollView around it. A tap on an
 * item tells the OnItemClickListener; the selector is drawn over (or under) the pressed item.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * Column arithmetic in onMeasure and onLayout is written for any count, but the shorter-column
	 * search prefers the lowest index on ties.
	 */
	private static final int COLUMNS = 2;

	private ListAdapter mAdapter;
	/**
	 * Both a change and an invalidation rebuild every item view from scratch.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	// space in pixels between the columns and between the items of a column
	private final int mSpacing;

	// column and top of each item, worked out when measuring
	private int[] mItemColumn = new int[0];
	private int[] mItemTop = new int[0];
	private int mColumnWidth;

	private Drawable mSelector;
	private boolean mDrawSelectorOnTop = false;

	// the item under the finger, null when none
	private View mMotionView;

	public MultiColumnListView(Context context) {
		this(context, null);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp in whole pixels, truncated; for example density 1.5 gives 6 and density 2 gives 8.
		mSpacing = (int) (4 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops the old adapter from triggering rebuilds after it is replaced.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Runs even for a null adapter, which empties the list.
		fillItems();
	}

	public void setSelector(Drawable selector) {
		// The old selector is detached so that it no longer asks this view to redraw.
		if (mSelector != null) {
			mSelector.setCallback(null);
		}
		mSelector = selector;
		if (mSelector != null) {
			mSelector.setCallback(this);
		}
		invalidate();
	}

	public void setDrawSelectorOnTop(boolean onTop) {
		mDrawSelectorOnTop = onTop;
	}

	// one view per item of the adapter, made anew
	private void fillItems() {
		// The pressed view is about to be removed, so the reference to it is dropped first.
		mMotionView = null;
		// The in-layout variants skip a layout request per child; a single requestLayout follows
		// at the end.
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// No convert view is passed, so every item view is created anew on each rebuild.
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			// Index -1 appends, so child index equals adapter position, which onTouchEvent relies
			// on through indexOfChild.
			addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width left after padding and the gaps, split evenly. For example, width 400, no padding
		// and spacing 4 give (400 - 4) / 2 = 198. Math.max keeps it from going negative on very
		// narrow widths.
		mColumnWidth = Math.max(0,
				(width - getPaddingLeft() - getPaddingRight() - mSpacing * (COLUMNS - 1)) / COLUMNS);
		int count = getChildCount();
		mItemColumn = new int[count];
		mItemTop = new int[count];
		int[] columnBottom = new int[COLUMNS];
		int childWidthSpec = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
		// UNSPECIFIED lets each item take its natural height at the fixed column width.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			// the shorter column, the left one when both are as long
			int column = 0;
			for (int c = 1; c < COLUMNS; c++) {
				if (columnBottom[c] < columnBottom[column]) {
					column = c;
				}
			}
			mItemColumn[i] = column;
			// The gap is added only when the column already has an item. With spacing 4 and item
			// heights 100, 60 and 50: item 0 goes left at top 0 (bottoms 100, 0); item 1 goes
			// right at top 0 (bottoms 100, 60); item 2 goes right at 60 + 4 = 64 (bottoms 100,
			// 114).
			mItemTop[i] = columnBottom[column] + (columnBottom[column] > 0 ? mSpacing : 0);
			columnBottom[column] = mItemTop[i] + child.getMeasuredHeight();
		}
		int height = 0;
		for (int bottom : columnBottom) {
			height = Math.max(height, bottom);
		}
		height += getPaddingTop() + getPaddingBottom();
		// The height is the longer column plus vertical padding, so with the example above it is
		// 114 plus the padding. resolveSize lets an unbounded parent such as a ScrollView take the
		// full height.
		setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The length check guards against children added since the last measure, whose column and
		// top are not known yet.
		for (int i = 0; i < getChildCount() && i < mItemTop.length; i++) {
			View child = getChildAt(i);
			// With the 198-pixel columns and spacing 4, column 1 starts at padding + 202.
			int left = getPaddingLeft() + mItemColumn[i] * (mColumnWidth + mSpacing);
			int top = getPaddingTop() + mItemTop[i];
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	private View itemAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Touch coordinates and child bounds are both in this view's own coordinates, because
			// the children are never scrolled inside it.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	private void release() {
		if (mMotionView != null) {
			mMotionView.setPressed(false);
			mMotionView = null;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMotionView = itemAt(ev.getX(), ev.getY());
			if (mMotionView != null) {
				mMotionView.setPressed(true);
				invalidate();
			}
			// Down is taken even when no item is hit, so the rest of the gesture still comes to
			// this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Sliding off the pressed item cancels the press for the rest of the gesture; coming
			// back does not press it again.
			if (mMotionView != null && itemAt(ev.getX(), ev.getY()) != mMotionView) {
				release();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Kept aside because release() clears mMotionView.
			View view = mMotionView;
			release();
			// A click counts only when the finger lifts over the same item it went down on. The
			// adapter is non-null here, since items exist only while an adapter is set.
			if (view != null && itemAt(ev.getX(), ev.getY()) == view) {
				int position = indexOfChild(view);
				performItemClick(view, position, mAdapter.getItemId(position));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The selector goes either under the items or over them, depending on mDrawSelectorOnTop.
		if (!mDrawSelectorOnTop) {
			drawSelector(canvas);
		}
		super.dispatchDraw(canvas);
		if (mDrawSelectorOnTop) {
			drawSelector(canvas);
		}
	}

	// the selector in its pressed state over the pressed item
	private void drawSelector(Canvas canvas) {
		// Nothing is drawn without a selector or a pressed item, which also covers every frame
		// after release().
		if (mSelector == null || mMotionView == null) {
			return;
		}
		mSelector.setBounds(mMotionView.getLeft(), mMotionView.getTop(), mMotionView.getRight(), mMotionView.getBottom());
		// The pressed state is forced on every draw, so the drawable always shows its pressed look
		// while an item is held.
		mSelector.setState(new int[] { android.R.attr.state_pressed });
		mSelector.draw(canvas);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Together with the callback set in setSelector, this lets the selector's own redraw
		// requests reach this view.
		return who == mSelector || super.verifyDrawable(who);
	}
}
