/*
 * Feeds a grid from a list of bitmaps: count, item and id follow list positions, and each cell
 * shows the bitmap at its position. updateData swaps the list but does not notify the grid, so
 * callers follow it with notifyDataSetChanged.
 */
package com.valrino.fitness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrino.fitness.activity.R;

import java.util.List;

/**
 * One cell per course poster of a page (course_imageview, image in imageView1).
 */
public class GridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference, so changes the caller makes to this list show on the next redraw.
	 */
	private List<Bitmap> mBitmaps;

	public GridViewAdapter(Context context, List<Bitmap> bitmaps) {
		mInflater = LayoutInflater.from(context);
		mBitmaps = bitmaps;
	}

	public void updateData(List<Bitmap> bitmaps) {
		mBitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return mBitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return mBitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled cell is reused as is. attachToRoot false lets the grid add the view itself
		// while still applying the parent's layout params.
		if (view == null) {
			view = mInflater.inflate(R.layout.course_imageview, parent, false);
		}
		ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
		// a missing poster file gives a null bitmap: the cell stays empty
		iv.setImageBitmap(mBitmaps.get(position));
		return view;
	}
}
