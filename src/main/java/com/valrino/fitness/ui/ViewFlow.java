/*
 * AdapterView that builds every page up front: setAdapter asks the adapter for each view once,
 * adds it as the child at its index, and then selects page 0. setSelection toggles visibility so
 * only one child is VISIBLE. Measure and layout then size only that child to the full view.
 */
package com.valrino.fitness.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Horizontal pager: every adapter view is a child (child i is page i), and only the selected page
 * is shown, filling the whole view.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private Adapter mAdapter;
	private int mCurrent;

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// Views are not recycled: convertView is always null, and later changes to the
				// adapter's data show only after setAdapter is called again.
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = generateDefaultLayoutParams();
				}
				// addViewInLayout adds the child without a layout request for each one;
				// setSelection below requests a single layout for all of them.
				addViewInLayout(child, i, lp, true);
			}
		}
		// Also runs with no adapter or no pages: mCurrent becomes 0 and getSelectedView then
		// returns null.
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrent);
	}

	/**
	 * Shows page position and hides the others, so focus can only move inside the shown page.
	 */
	@Override
	public void setSelection(int position) {
		// The position is not range-checked; one outside the pages hides every child, and
		// getSelectedView then returns null.
		mCurrent = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		View child = getSelectedView();
		if (child != null) {
			// Measured to exactly this view's size, so the page fills it whatever its own layout
			// params ask for.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getSelectedView();
		if (child != null) {
			// Coordinates are relative to this view, so the page spans from 0,0 to its width and
			// height.
			child.layout(0, 0, right - left, bottom - top);
		}
	}
}
