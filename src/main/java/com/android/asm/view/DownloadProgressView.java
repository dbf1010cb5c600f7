/*
 * Builds a download panel in code: a title, a coloured bar whose width tracks progress, a percent
 * label, a size label and a cancel button, placed in a RelativeLayout by numeric view ids. The
 * caller feeds byte counts to updateProgress, which rewrites both labels, switches the title on
 * completion and resizes the bar. Cancel requests reach the ProgressActionListener by two paths, a
 * button click through CancelClickListener2 and confirm or gamepad keys through dispatchKeyEvent,
 * and each path skips a null listener. setLargeText swaps the layout for a title-and-button
 * message that no longer shows the progress widgets.
 */
package com.android.asm.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DownloadProgressView extends RelativeLayout {
	private Context context;
	private TextView titleText;
	private TextView percentText;
	private TextView sizeText;
	private TextView cancelButton;
	private TextView progressBar;
	/**
	 * Package-private so CancelClickListener2 can read it at click time; it may be null, and both
	 * places that call it check first.
	 */
	ProgressActionListener listener ;
	
	public DownloadProgressView(Context context, Handler handler, ProgressActionListener listener) {
		super(context);
		this.context = context;
		this.listener = listener ;
		initViews();
	}

	//初始化控件
	public void initViews() {
		
		titleText = new TextView(context);
		// Ids 1 to 5 are what the layout rules below refer to: BELOW 1 puts the bar and the
		// percent label under the title, BELOW 2 puts the size label under the bar.
		titleText.setId(1);
		
		progressBar = new TextView(context);
		progressBar.setId(2);
		sizeText = new TextView(context);
		sizeText.setId(3);
		percentText = new TextView(context);
		percentText.setId(4);
		
		cancelButton = new TextView(context);
		cancelButton.setId(5);
		
		setBackgroundColor(0xcccccccc);

		titleText.setText("正在下载更新...");
		titleText.setTextSize(26);
		titleText.setTextColor(Color.BLACK);
		progressBar.setBackgroundColor(0xff6c11a6);
		// The bar is a plain TextView painted with a background colour; its height is fixed here
		// and its width is set only by updateProgress.
		progressBar.setHeight(50);
		percentText.setText("0%");
		percentText.setHeight(50);
		percentText.setTextSize(20);
		percentText.setGravity(Gravity.CENTER_VERTICAL);
		percentText.setTextColor(Color.BLACK);
		sizeText.setText("-- / --");
		sizeText.setTextSize(20);
		sizeText.setTextColor(Color.BLACK);
		cancelButton.setText("取 消");
		cancelButton.setTextSize(24);
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setWidth(420);
		cancelButton.setBackgroundColor(0xff6c11a6);
		cancelButton.setPadding(30, 10, 30, 10);
		cancelButton.setOnClickListener(new CancelClickListener2(this));
		RelativeLayout.LayoutParams layoutParams = null;
		
		// Title
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(30, 120, 30, 0);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(titleText, layoutParams);
		// Progress
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, 1);
		layoutParams.setMargins(30, 30, 30, 20);
		addView(progressBar, layoutParams);
		// Percent
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 50);
		// Same BELOW 1 rule as the bar but aligned to the right edge, so the percent label sits on
		// the bar's row at its right end, at the bar's 50 px height.
		layoutParams.addRule(RelativeLayout.BELOW, 1);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.setMargins(30, 30, 30, 20);
		addView(percentText, layoutParams);
		// Size
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, 2);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(sizeText, layoutParams);
		
		
		// Button
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The button is pinned to the bottom centre, independent of the other views.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutParams.setMargins(0, 20, 0, 20);
		addView(cancelButton, layoutParams);
		
	}

	//更新下载进度
	public void updateProgress(long currentSize, long size) {
		// Percent to one decimal: 1,234,567 of 2,500,000 bytes gives 0.4938 * 1000 = 493.8,
		// rounded to 494, divided by 10 = 49.4. size must be above zero for a meaningful result.
		float percent = (float)Math.round((float)currentSize / size * 1000)/10;
		percentText.setText(percent + "%");
		
		// Above 1,024,000 bytes sizes are shown in MB with one decimal, otherwise in KB. The
		// division by 100000 is on longs and drops the remainder before rounding: 1,234,567 /
		// 100000 = 12, then 12 / 10 = 1.2, so 1,234,567 of 2,500,000 reads 1.2MB/2.5MB.
		if(size > 1024000){
			float curMSize = (float)Math.round(currentSize/100000) / 10;
			float sizeMSize = (float)Math.round(size/100000) / 10;
			sizeText.setText(curMSize + "MB/" + sizeMSize + "MB");
		}else{
			// KB case: 512,000 bytes gives 512,000 / 100 = 5120, then / 10 = 512.0, shown as
			// 512.0KB.
			float curKSize = (float)Math.round(currentSize/100) / 10;
			float sizeKSize = (float)Math.round(size/100) / 10;
			sizeText.setText(curKSize + "KB/" + sizeKSize + "KB");
		}
		// Only an exact match of the two counts marks completion; the title text changes but the
		// panel stays up.
		if(currentSize == size){
			setMainInfo("下载完成");
		}
		// The bar spans the view width minus the 30 px margins on each side: at 49.4% of a 1000 px
		// view it becomes 49.4 * 940 / 100 = 464 px.
		progressBar.setWidth((int)(percent * (getWidth() - 60) / 100.0f));
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		   // Never passes events on to super, so child views get no key events. Only an
		   // ACTION_DOWN of menu, volume, escape, mute or back returns false, leaving it
		   // unhandled; every other event, including every key release, is reported as consumed.
		   boolean sysKey = true ;
		   if (event.getAction() == KeyEvent.ACTION_DOWN) {
			    int keyCode = event.getKeyCode();
	            switch (keyCode) {
	                case KeyEvent.KEYCODE_MENU:
	                case KeyEvent.KEYCODE_VOLUME_UP:
		        	case KeyEvent.KEYCODE_VOLUME_DOWN:
		            case KeyEvent.KEYCODE_ESCAPE:
		        	case KeyEvent.KEYCODE_VOLUME_MUTE:
		        	case KeyEvent.KEYCODE_BACK:
	                    sysKey = false;
	                    break ;
	                default:
	                    // confirm keys and gamepad buttons cancel the download
	                    if ((keyCode == KeyEvent.KEYCODE_ENTER
	                            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
	                            || (keyCode >= KeyEvent.KEYCODE_BUTTON_A && keyCode <= KeyEvent.KEYCODE_BUTTON_MODE)
	                            || (keyCode >= KeyEvent.KEYCODE_BUTTON_1 && keyCode <= KeyEvent.KEYCODE_BUTTON_16))
	                            && listener != null) {
	            			listener.onCancel() ;
	            		}
	                    break ;
	            }
	        }
	        
	        if(sysKey){
	    		 return true;
	        }else{
		         return sysKey;
	        }
	}
	
	public void setButtonInfo(String text){
		cancelButton.setText(text);
	}
	
	public void setLargeText(String text){
		// Removing all views and re-adding only the title and button hides the bar and both
		// labels; updateProgress still writes to them, but they are no longer shown. The title
		// moves down to a 180 px top margin.
		removeAllViews() ;
		titleText.setText(text);
		RelativeLayout.LayoutParams layoutParams = null;
		
		// Title
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleText.setLayoutParams(layoutParams);
		// The params passed to addView replace the ones set on the line above.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(30, 180, 30, 0);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(titleText, layoutParams);
		
		// Button
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutParams.setMargins(0, 20, 0, 20);
		addView(cancelButton, layoutParams);
	}
	
	public void setMainInfo(String text){
		titleText.setText(text);
	}
}
