/*
 * Shows four role buttons from three parallel resource arrays indexed by position. The button at
 * the stored position gets the light image, a visible name label and highlight backgrounds, and
 * every other button gets the grey image and a hidden label. sendMessage changes that position and
 * redraws.
 */
package com.valrino.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrino.fitness.activity.R;
import com.valrino.fitness.utils.DisplayUtil;

public class RoleAdapter extends BaseAdapter {
	private Context mctx;
	private int mposition;
	private int[] mroleImgaeGrey;
	private int[] mrolesImageLight;
	private int[] mrolesName;

	public RoleAdapter(Context context, int[] roleImgaeGrey,
			int[] rolesImageLight, int[] rolesName) {
		this.mctx = context;
		this.mroleImgaeGrey = roleImgaeGrey;
		this.mrolesImageLight = rolesImageLight;
		this.mrolesName = rolesName;
	}

	@Override
	public int getCount() {

		// Fixed at four, so each of the three arrays needs at least four entries or getView throws
		// an index error.
		return 4;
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
		// Inflating a fresh view each time means a button that loses the selection has no leftover
		// highlight background, since the grey branch never clears it.
		View view = null;
		if (DisplayUtil.getInstance().isResolution1080()) {
			view = LayoutInflater.from(mctx).inflate(
					R.layout.role_dispaly_1, null);
		} else {
			view = LayoutInflater.from(mctx).inflate(R.layout.role_dispaly,
					null);
		}
		ImageView iv = (ImageView) view.findViewById(R.id.rolebtn_iv1);
		TextView tv = (TextView) view.findViewById(R.id.rolebtn_tv);
		if (mposition != position) {
			iv.setImageResource(mroleImgaeGrey[position]);
			tv.setVisibility(View.INVISIBLE);
		} else {

			view.setBackgroundResource(R.drawable.login_light);
			iv.setImageResource(mrolesImageLight[position]);
			tv.setVisibility(View.VISIBLE);
			tv.setText(mrolesName[position]);
			tv.setBackgroundResource(R.drawable.login_xx);

		}

		return view;
	}

	public void sendMessage(int position) {

		this.mposition = position;
		notifyDataSetChanged();
	}

}
