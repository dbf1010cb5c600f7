/*
 * Shows welcome pages in a ViewFlipper moved with the left and right D-pad keys, keeping page in
 * step with the shown child. Opening it stores newOrOld as true, and Enter or center on the last
 * page opens the login screen.
 */
package com.valrino.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ViewFlipper;

import com.valrino.fitness.utils.CommonUtils;

/**
 * Welcome pages shown in a ViewFlipper. page is the page index, from 0 to 3.
 */
public class WelcomeActivity extends CommonActivity {

	private static final String TAG="WelcomeActivity";
	private ViewFlipper mFlipper;
	private int page=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置当前的View为xml中描述的view
		setContentView(R.layout.welcom);
		// Stored as soon as the screen is created, before any page is viewed.
		CommonUtils.addToSharedPreferences(this,"newOrOld", "true");
		// 获得ViewFlipper
		mFlipper=(ViewFlipper)findViewById(R.id.welcome_flipper);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Enter or center only leads to login from the last page, page == 3.
		if(page==3){
			if(keyCode==KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
				Intent it=new Intent(this,LoginActivity.class);
				
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				overridePendingTransition(R.anim.enteranim,R.anim.outanim);
				finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Moves forward only below page 3, so page cannot pass the last page; uses platform slide
	// animations.
	if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
		if(page<3){
			mFlipper.setInAnimation(this,
					android.R.anim.slide_in_left);
			mFlipper.setOutAnimation(this,
					android.R.anim.slide_out_right);
			mFlipper.showNext();
			page++;
		}
			
	}
	// Moves back only above page 0, using the app's own animations.
	if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
		if(page>0){
			mFlipper.setInAnimation(this,
					R.anim.imageinanim);
			mFlipper.setOutAnimation(this,
					R.anim.imageoutanim);
			mFlipper.showPrevious();
			page--;
		}
	}
		// Both arrow keys are still passed on to the superclass.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Views are removed before the reference is dropped.
		mFlipper.removeAllViews();
		mFlipper=null;
		super.onDestroy();
	}

}
