/*
 * Shows course categories as a grid of images and opens the course screen for the chosen one.
 * onCreate asks CateManager for data, passing handlerFlag and mhandler. The handler reacts to
 * messages with that same what value: it reads the category list, loads one bitmap per category
 * from local files, and builds the adapter. It then restores the saved selection and closes the
 * loading dialog. Key presses page the adapter through offset, using the start and end flags set
 * by grid selection.
 */
package com.valrino.fitness.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrino.fitness.adapter.CategaryAdapter;
import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.manager.CateManager;
import com.valrino.fitness.manager.entity.CateCourse;
import com.valrino.fitness.utils.CommonUtils;
import com.valrino.fitness.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class CourseCategoryActivity extends CommonActivity {
	public final String TAG = "CourseCategoryActivity";
	private Dialog dialog;
	private GridView gv;
	private CategaryAdapter adapter;
	private List<CateCourse> cateCourses;
	private CateManager cateManager;
	private String path;
	private ArrayList<Integer> mCateIds;
	private ImageView mIvLeft;
	private ImageView mIvRight;
	private Boolean jumpFlage;
	private Boolean end = false;
	private Boolean start = false;
	private int offset = 1;
	private Bitmap[] images;
	private final int handlerFlag = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage touches the views on that thread.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == handlerFlag) {
				cateCourses = cateManager.getmCateCourses();
				Log.i(TAG, "cateCourses@@" + cateCourses);
				// With fewer than five categories both paging arrows are hidden, since paging is
				// never armed then: end needs more than four images.
				if (cateCourses.size() < 5) {
					mIvLeft.setVisibility(View.INVISIBLE);
					mIvRight.setVisibility(View.INVISIBLE);
				}
				// Lists are rebuilt on every load; index i in images, mCateIds and the grid
				// position always refer to the same category.
				mCateIds = new ArrayList<Integer>();
				images = new Bitmap[cateCourses.size()];
				for (int i = 0; i < cateCourses.size(); i++) {
					CateCourse cate = cateCourses.get(i);
					String fileType = cate.getFileType();
					int cateId = cate.getId();
					Log.i(TAG, "courseId@@" + cateId);
					mCateIds.add(cateId);
					String cateName = cate.getName();
					Log.i(TAG, CommonData.RES_PATH_CATE + cateName + fileType
							+ "path");
					// The file path is RES_PATH_CATE plus name plus fileType.
					// BitmapFactory.decodeFile returns null when the file is missing or
					// unreadable, leaving a null slot at that index.
					images[i] = BitmapFactory.decodeFile(CommonData.RES_PATH_CATE
							+ cateName + fileType);

				}
				adapter = new CategaryAdapter(CourseCategoryActivity.this,
						images);
				gv.setAdapter(adapter);
				// Restores the last grid position saved under "coursecategarylast", falling back
				// to "0" when nothing is stored yet.
				String last = CommonUtils.getValueOfSharedPreferences(
						CourseCategoryActivity.this, "coursecategarylast", "0");
				int id = Integer.parseInt(last);
				gv.setSelection(id);
				LoadingDialog.close(dialog);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "CourseCategoryActivity@onCreate");
		if(isResolution1080()){
			
			setContentView(R.layout.course_category_1);
		}else{
			
			setContentView(R.layout.course_category);
		}
		mIvLeft = (ImageView) findViewById(R.id.cource_category_iv01);
		mIvRight = (ImageView) findViewById(R.id.cource_category_iv02);
		gv = (GridView) findViewById(R.id.cource_category_gv);
		// Boolean.valueOf yields true only for the text "true", ignoring case, so any other stored
		// value makes back return to HomeActivity instead of LoginActivity.
		jumpFlage = Boolean.valueOf(CommonUtils.getValueOfSharedPreferences(
				this, "home_choose_jump_flag", "true"));
		// The request is started before the listeners are set and before the dialog is shown; the
		// handler later uses adapter, images and dialog from these steps.
		getDate();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = new Intent(CourseCategoryActivity.this,
						CourseActivity.class);
				// Position maps straight to mCateIds, which is filled only once the category data
				// has arrived.
				int cateId = mCateIds.get(position);
				// The chosen category id is saved as a string under "categoryidSelected" before
				// CourseActivity starts.
				CommonUtils.addToSharedPreferences(CourseCategoryActivity.this,
						"categoryidSelected", String.valueOf(cateId));

				Log.i(TAG, "cateId" + cateId);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			}
		});
		gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each selection change is forwarded to the adapter.
				adapter.sendPosition(position);
				// end is armed only on position 3 with more than four images, and start only on
				// position 0; onKeyDown pages only while the matching flag is set.
				if (position == 3 && images.length > 4) {
					end = true;
				} else {
					end = false;
				}
				if (position == 0) {
					start = true;
				} else {
					start = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		dialog = LoadingDialog.showDialog(this);
	}

	private void getDate() {
		cateManager = new CateManager(this);
		cateManager.requestInfo(handlerFlag, mhandler);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown");
		// Back opens LoginActivity or HomeActivity, chosen by jumpFlage, with CLEAR_TOP and
		// finishes this screen; execution still falls through to the checks below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (jumpFlage) {
				Intent it = new Intent(this, LoginActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			} else {
				Intent it = new Intent(this, HomeActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();

			}
		}
		// Either horizontal key first resets the arrows to right unselected and left selected; the
		// paging branches below may override one of them.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			mIvRight.setImageResource(R.drawable.cource_category_right_unsel);
			mIvLeft.setImageResource(R.drawable.cource_category_left_sel);
		}

		// offset is the adapter page, kept within 0..images.length/2. With 10 images the bound is 5:
		// right sends 1..4 and stops at 5; left from 5 drops to 4, then sends 3.
		if (start && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (offset == images.length / 2) {
				offset = offset - 1;
			}
			if (offset > 0 && offset < images.length / 2) {
				offset = offset - 1;
				adapter.sendMessage(offset);
			} else {
				mIvLeft.setImageResource(R.drawable.cource_category_left_unsel);
				Log.i(TAG, "start********");
			}
		}
		if (end && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (offset == 0) {
				offset = offset + 1;
			}
			if (offset > 0 && offset < images.length / 2) {
				adapter.sendMessage(offset);
				offset = offset + 1;
				Log.i(TAG, offset + "onKeyDown4");
			} else {
				mIvRight.setImageResource(R.drawable.cource_category_right_sel);
				Log.i(TAG, "end********");
			}
		}

		// Returning the superclass result keeps default key handling, including back, after the
		// custom steps.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "CourseCategoryActivity@onDestroy");
		// Stops the manager's work and then drops the handler, views and adapter references, so no
		// later message can rebuild the grid.
		cateManager.stop();
		mhandler = null;
		mIvLeft = null;
		mIvRight = null;
		adapter = null;
		gv.setAdapter(null);
		gv = null;
		path = null;
		System.gc();
		super.onDestroy();
	}
}
