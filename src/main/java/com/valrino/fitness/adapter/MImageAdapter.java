/*
 * Pages a list of bitmaps for a paged view. The constructor splits the list into pages of
 * Config.PAGE_SIZE, and each page is one adapter item. getView builds a new three-column GridView
 * for a page, backed by a GridViewAdapter over that page's bitmaps. The page lists hold the same
 * Bitmap objects as the source list, and paging happens only once, so later changes to that list
 * are not seen.
 */
package com.valrino.fitness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.valrino.fitness.activity.R;
import com.valrino.fitness.ui.ViewFlow;

import java.util.ArrayList;
import java.util.List;

public class MImageAdapter extends BaseAdapter {

	private List<List<Bitmap>> list = new ArrayList<List<Bitmap>>();
	private int selectedPosition = 0;
	private ViewFlow mViewFlow;
	private Context mContext;
	
	public MImageAdapter(Context activity, List<Bitmap> bitmaps, ViewFlow viewFlow) {
		mContext=activity;
		mViewFlow = viewFlow;
		initList(bitmaps);
	}

	/**
	 * Pages are 1-based. With 20 bitmaps, page 3 starts at 18 and its end of 27 is clamped to 20,
	 * giving 2 bitmaps. A null or empty list gives an empty page.
	 */
	private List<Bitmap> getCurrentPageList(int page, List<Bitmap> bitmaps) {
		List<Bitmap> pageList = new ArrayList<Bitmap>();
		if (bitmaps != null && bitmaps.size() > 0) {
			int totalCount = bitmaps.size();
			int start = (page - 1) * Config.PAGE_SIZE;
			int end = start + Config.PAGE_SIZE;
			end = end > totalCount ? totalCount : end;
			for (int i = start; i < end; i++) {
				pageList.add(bitmaps.get(i));
			}
			return pageList;
		}
		return pageList;
	}

	private void initList(List<Bitmap> bitmaps) {
		if (bitmaps != null) {
			int totalCount = bitmaps.size();
			// Rounds up: 20 bitmaps give 2 full pages plus 1, 18 give exactly 2, and 0 give none,
			// so getCount returns 0.
			int pages = totalCount % Config.PAGE_SIZE == 0 ? totalCount
					/ Config.PAGE_SIZE : totalCount / Config.PAGE_SIZE + 1;
			for (int i = 1; i <= pages; i++) {
				list.add(getCurrentPageList(i, bitmaps));
			}
		}
	}



	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List<Bitmap> pageBitmaps = list.get(position);
		final GridView gridView=new GridView(mContext);
		gridView.setSelection(0);//gridview 默认选中第一位	
		gridView.setSelector(R.drawable.cource_light); //gridview 获得焦点的高亮效果背景
		// Height is fixed at 890 pixels whatever the screen size.
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 890));
		gridView.setVerticalSpacing(20); //设置行间距
		gridView.setNumColumns(3);
		gridView.setVerticalScrollBarEnabled(false);
		Log.i("out", "gridview 得到焦点"+gridView.isFocused()+mViewFlow.isFocused());
		GridViewAdapter adapter =  (GridViewAdapter)gridView.getAdapter();
		if(adapter==null){			
			adapter  = new GridViewAdapter(mContext, pageBitmaps);	
			gridView.setAdapter(adapter);
			
		}
		else{
			adapter.updateData(pageBitmaps);
			adapter.notifyDataSetChanged();
		}
		// Reapplies the highlight selector and redraws the grid whenever a cell becomes selected.
		gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {		
				gridView.setSelector(R.drawable.cource_light);
				gridView.invalidate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {		
			}
		});
		return gridView;
	}
	
}
