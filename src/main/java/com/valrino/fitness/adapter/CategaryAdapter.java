/*
 * Shows up to four category images, each cropped from a wider source bitmap, with one item marked
 * as selected. The constructor fixes which bitmaps are shown, sendPosition moves the selection and
 * asks for a redraw, and getView picks the crop from that selection.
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
import com.valrino.fitness.utils.DisplayUtil;

import java.util.Arrays;

public class CategaryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Bitmap[] mimages;
	private Bitmap[] mimages4;
	/**
	 * Defaults to 0, so the first item is shown as selected until sendPosition is called.
	 */
	private int mposition;
	private int offset = 0;

	public CategaryAdapter(Context mContext, Bitmap[] mimages) {
		this.mimages = mimages;
		mInflater = LayoutInflater.from(mContext);

		// Offset is still 0 here, so 6 images give indices 0 to 3, and 3 images give all three.
		if (mimages.length > 4) {
			mimages4 = Arrays.copyOfRange(mimages, offset, offset + 4);
		} else {
			mimages4 = Arrays.copyOfRange(mimages, offset, offset + mimages.length);
		}

	}

	@Override
	public int getCount() {

		return mimages4.length;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		if(DisplayUtil.getInstance().isResolution1080())
		{
			view = mInflater.inflate(R.layout.course_category_adapter_1,
					null);
			
		}else {
			
			view = mInflater.inflate(R.layout.course_category_adapter, null);
		}
		
		ImageView miv = (ImageView) view.findViewById(R.id.coure_cate_adapter_iv);
		
		int width = 364;
		int height = 0;
		if(DisplayUtil.getInstance().isResolution1080())
		{
			height = 426;
		}
		else {
			
			height = 350;			
		}

		// Unselected items take the right half starting at x 364 and the selected one takes the
		// left half, so each source must be at least 728 pixels wide and as tall as the chosen
		// height, or createBitmap throws.
		if (mposition != position) {
			 miv.setImageBitmap(Bitmap.createBitmap(mimages4[position], width, 0, width, height));
		} else {
			 miv.setImageBitmap(Bitmap.createBitmap(mimages4[position], 0, 0, width, height));

		}
		return view;
	}

	public void sendPosition(int position) {
		this.mposition = position;
		notifyDataSetChanged();
	}

	public void sendMessage(int offset) {
		this.offset = offset;
		notifyDataSetChanged();
	}

}
