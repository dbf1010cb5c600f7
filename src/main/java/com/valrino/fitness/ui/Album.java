/*
 * Renders a row of PhotoFrame views, one per ExerciseRecord, each showing a scaled photo, a weight
 * label and a month.day caption, and enlarges whichever frame has focus. Callers set imageBtns and
 * arrRec, then call addPhotoAndText to draw and place every frame and addImageBtnsListener to hook
 * focus changes, which route by view id to diplayBigPhoto or diplaySmallPhoto. Sizes and offsets
 * are static and switch to a larger set once, at class load, on 1080 displays. The last bitmaps
 * built stay in fields so recBitmaps can recycle them.
 */
package com.valrino.fitness.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrino.fitness.activity.R;
import com.valrino.fitness.manager.entity.ExerciseRecord;
import com.valrino.fitness.utils.DisplayUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Album{
	private final String TAG = "Album";
	
	/**
	 * Opaque ARGB colours: DATE_COLOR for normal captions, DATE_COLOR_BIG for the focused caption,
	 * TEXT_COLOR for the weight drawn onto the bitmap.
	 */
	private static final int DATE_COLOR = 0xff324a00;
	private static final int DATE_COLOR_BIG = 0xffc8ff00;
	private static final int TEXT_COLOR = 0xff629100;
	
	/**
	 * Pixel sizes for the default resolution; not final because the static block replaces every
	 * one of them on 1080 displays.
	 */
	private static int PHOTO_WIDTH  = 133;
	private static int PHOTO_HEIGHT  = 100;
	
	private static int BIG_PHOTO_WIDTH  = 210;
	private static int BIG_PHOTO_HEIGHT  = 160;
	
	private static int PHOTO_X = 18;
	private static int PHOTO_Y = 6;
	
	private static int BIG_PHOTO_X = 22;
	private static int BIG_PHOTO_Y = 6;
	
	private static int ALBUM_WIDTH = 160;
	private static int ALBUM_HEIGHT = 132;
	
	private static int BIG_ALBUM_WIDTH = 242;
	private static int BIG_ALBUM_HEIGHT = 198;
	
	private static int TEXT_X = 68;
	private static int TEXT_Y = 125;
	
	private static int BIG_TEXT_X = 95;
	private static int BIG_TEXT_Y = 190;
	
	private static int TEXT_SIZE = 20;
	private static int BIG_TEXT_SIZE = 28;
	
	private static int TEXT_DATE_SIZE = 16;
	private static int TEXT_DATE_SIZE_BIG= 24;
	
	private static int PHOTOS_START_X = 155;
	private static int PHOTOS_MARGIN_X=40;
	private static int PHOTOS_BIG_MARGIN_X=19;
	private static int PHOTOS_MARGIN_TOP= 66;
	
	
	static{
		// Runs once when the class loads, so the chosen set applies to every Album and cannot
		// change afterwards.
		DisplayUtil displayUtil = DisplayUtil.getInstance();
		if(displayUtil.isResolution1080()){
			PHOTO_WIDTH  = 200;
			PHOTO_HEIGHT  = 150;
			
			BIG_PHOTO_WIDTH  = 320;
			BIG_PHOTO_HEIGHT  = 240;
			
			PHOTO_X = 30;
			PHOTO_Y = 9;
			
			BIG_PHOTO_X = 30;
			BIG_PHOTO_Y = 9;
			
			ALBUM_WIDTH = 238;
			ALBUM_HEIGHT = 199;
			
			BIG_ALBUM_WIDTH = 361;
			BIG_ALBUM_HEIGHT = 298;
			
			TEXT_X = 100;
			TEXT_Y = 185;
			
			BIG_TEXT_X = 150;
			BIG_TEXT_Y = 285;
			
			TEXT_SIZE = 25;
			BIG_TEXT_SIZE = 35;
			
			TEXT_DATE_SIZE = 20;
			TEXT_DATE_SIZE_BIG= 26;
			
			PHOTOS_START_X = 224;
			PHOTOS_MARGIN_X=63;
			PHOTOS_BIG_MARGIN_X=32;
			PHOTOS_MARGIN_TOP= 99;
		}
	}
	
	/**
	 * Index i shows arrRec entry i, so the list must not be longer than this array; both fields
	 * must be set before any drawing or listener method runs.
	 */
	private PhotoFrame[] imageBtns;
	private ArrayList<ExerciseRecord> arrRec;
	
	
	public Album(){
		
		
	}
	
	
	public PhotoFrame[] getImageBtns() {
		return imageBtns;
	}

	public void setImageBtns(PhotoFrame[] imageBtns) {
		this.imageBtns = imageBtns;
	}
	
	public ArrayList<ExerciseRecord> getArrRec() {
		return arrRec;
	}

	public void setArrRec(ArrayList<ExerciseRecord> arrRec) {
		this.arrRec = arrRec;
	}
	
	/**
	 * For each record builds a fresh transparent ALBUM_WIDTH by ALBUM_HEIGHT bitmap, draws photo
	 * and weight onto it and sets it on the matching frame, then places every frame, with or
	 * without a record, in the normal unfocused row.
	 */
	public void addPhotoAndText(){
		
		Log.i(TAG, "addPhotoAndText");
		
		Log.i(TAG, "arrRec.size() : " + (arrRec != null ? arrRec.size() : 0));

		if (arrRec!=null && arrRec.size()!= 0) {
			for (int i = 0; i < arrRec.size(); i++){
				/*
				 * 显示相片，体重的灰框
				 */				
				newBitmap = Bitmap.createBitmap(ALBUM_WIDTH,  ALBUM_HEIGHT, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(newBitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
	
				// A null path or absent file leaves the photo area transparent; caption and weight
				// are still set.
				if (arrRec.get(i).getPhotoPath() != null && new File(arrRec.get(i).getPhotoPath()).exists()) {
					// 处理相片
	
					photo = BitmapFactory.decodeFile(arrRec.get(i).getPhotoPath());
					// Forces PHOTO_WIDTH by PHOTO_HEIGHT regardless of the photo's aspect ratio;
					// the field now points at the scaled copy.
					photo = Bitmap.createScaledBitmap(photo,PHOTO_WIDTH, PHOTO_HEIGHT, true);
					
			
					canvas.drawBitmap(photo, PHOTO_X, PHOTO_Y, paint);
					canvas.save(Canvas.ALL_SAVE_FLAG);
					canvas.restore();
				}
				imageBtns[i].setText(transDate(arrRec.get(i).getRecordDate()));
				imageBtns[i].setTextSize(TEXT_DATE_SIZE);
				imageBtns[i].setTextColor(DATE_COLOR);
	
				// 处理体重字体
				if (arrRec.get(i).getWeight() != 0) {
					
					// Reached only for a non-zero weight; zero leaves the weight area blank.
					paint.setColor(TEXT_COLOR);
					paint.setTextSize(TEXT_SIZE);
					paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	
					canvas.drawText(String.valueOf(arrRec.get(i).getWeight()) + "kg",
							TEXT_X, TEXT_Y, paint);
					canvas.save(Canvas.ALL_SAVE_FLAG);
					canvas.restore();
				}
	
				imageBtns[i].setImageBitmap(newBitmap);
			}
		}
			

		for(int i = 0;i<imageBtns.length;i++){
			imageBtns[i].setBackgroundResource(R.drawable.pic_no_photo);
		    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		    		RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		RelativeLayout.LayoutParams.WRAP_CONTENT);  
		    // Each slot adds ALBUM_WIDTH plus PHOTOS_MARGIN_X; with default sizes slot 2 sits at
		    // 155 + (160 + 40) * 2 = 555 px, top 66.
		    layoutParams.setMargins(PHOTOS_START_X+(ALBUM_WIDTH+PHOTOS_MARGIN_X)*i, PHOTOS_MARGIN_TOP, 0, 0);  
		    imageBtns[i].setLayoutParams(layoutParams);  
		}
		
	}
	
	/**
	 * Enlarges the frame at position: redraws its record at big sizes when one exists, lifts it to
	 * top 0, and re-spaces all frames with the smaller PHOTOS_BIG_MARGIN_X gap, pushing later
	 * frames right by the big frame's extra width.
	 */
	private void diplayBigPhoto(int position){
		Log.i(TAG, "position : " + position);
		if(arrRec!=null&&arrRec.size()>position){

			newBitmap = Bitmap.createBitmap(BIG_ALBUM_WIDTH,  BIG_ALBUM_HEIGHT, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
	
			if (arrRec.get(position).getPhotoPath() != null && new File(arrRec.get(position).getPhotoPath()).exists()) {
				// 处理相片
	
				photo = BitmapFactory.decodeFile(arrRec.get(position).getPhotoPath());
				photo = Bitmap.createScaledBitmap(photo,BIG_PHOTO_WIDTH, BIG_PHOTO_HEIGHT, true);
				
		
				canvas.drawBitmap(photo, BIG_PHOTO_X, BIG_PHOTO_Y, paint);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
			}
	
			imageBtns[position].setTextSize(TEXT_DATE_SIZE_BIG);
			imageBtns[position].setTextColor(DATE_COLOR_BIG);
			imageBtns[position].setText(transDate(arrRec.get(position).getRecordDate()));
	
			// 处理体重字体
			if (arrRec.get(position).getWeight() != 0) {
				paint.setColor(TEXT_COLOR);
				paint.setTextSize(BIG_TEXT_SIZE);
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	
				canvas.drawText(String.valueOf(arrRec.get(position).getWeight()) + "kg",
						BIG_TEXT_X, BIG_TEXT_Y, paint);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
			}
			imageBtns[position].setImageBitmap(newBitmap);
			

		}
		
		// Layout runs even without a record at position, so an empty frame still gets the big
		// background and moves.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT,
	    		RelativeLayout.LayoutParams.WRAP_CONTENT);  
		 imageBtns[position].setBackgroundResource(R.drawable.pic_big_photo_bg);
	    // Default sizes, position 1: 155 + (160 + 19) * 1 = 334 px from the left.
	    layoutParams.setMargins(PHOTOS_START_X+(ALBUM_WIDTH+PHOTOS_BIG_MARGIN_X)*position, 0, 0, 0);  
	    Log.i("Margins", position + " " + (PHOTOS_START_X+(ALBUM_WIDTH+PHOTOS_BIG_MARGIN_X)*position));

	    Log.i("Margins", "choose : " + position);
	    imageBtns[position].setLayoutParams(layoutParams);  
	    
		// Earlier frames keep normal size and top, spaced by the big-margin gap.
		for(int i = 0;i<position;i++){
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
		    		RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		RelativeLayout.LayoutParams.WRAP_CONTENT); 
			Log.i("Margins",  i + " is " +(PHOTOS_START_X+(ALBUM_WIDTH+PHOTOS_BIG_MARGIN_X)*i));
			layoutParams1.setMargins(PHOTOS_START_X+(ALBUM_WIDTH+PHOTOS_BIG_MARGIN_X)*i, PHOTOS_MARGIN_TOP, 0, 0);  
			imageBtns[i].setLayoutParams(layoutParams1);  
		}
		for(int i = position+1;i<imageBtns.length;i++){
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
		    		RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		RelativeLayout.LayoutParams.WRAP_CONTENT); 
			Log.i("Margins",  i + " is " +(PHOTOS_START_X+(ALBUM_WIDTH+PHOTOS_BIG_MARGIN_X)*i-ALBUM_WIDTH+BIG_ALBUM_WIDTH));
			// Adding BIG_ALBUM_WIDTH minus ALBUM_WIDTH keeps the gap after the big frame at
			// PHOTOS_BIG_MARGIN_X; with position 1, slot 2 lands at 155 + 179 * 2 - 160 + 242 =
			// 595, which is 19 px past the big frame's end at 334 + 242 = 576.
			layoutParams1.setMargins(PHOTOS_START_X+(ALBUM_WIDTH+PHOTOS_BIG_MARGIN_X)*i-ALBUM_WIDTH+BIG_ALBUM_WIDTH, PHOTOS_MARGIN_TOP, 0, 0);  
			imageBtns[i].setLayoutParams(layoutParams1);  
			
		}
	
	}
	
	/**
	 * Undoes diplayBigPhoto for position: redraws its record at normal sizes and restores for
	 * every frame the same margins addPhotoAndText sets.
	 */
	private void diplaySmallPhoto(int position){
		if(arrRec!=null&&arrRec.size()>position){

			newBitmap = Bitmap.createBitmap(ALBUM_WIDTH,  ALBUM_HEIGHT, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			if (arrRec.get(position).getPhotoPath() != null && new File(arrRec.get(position).getPhotoPath()).exists()) {
				// 处理相片
	
				photo = BitmapFactory.decodeFile(arrRec.get(position).getPhotoPath());
				photo = Bitmap.createScaledBitmap(photo,PHOTO_WIDTH, PHOTO_HEIGHT, true);
				
		
				canvas.drawBitmap(photo, PHOTO_X, PHOTO_Y, paint);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
			}
			
			imageBtns[position].setTextSize(TEXT_DATE_SIZE);
			imageBtns[position].setTextColor(DATE_COLOR);
			imageBtns[position].setText(transDate(arrRec.get(position).getRecordDate()));
	
			// 处理体重字体
			if (arrRec.get(position).getWeight() != 0) {
				
				paint.setColor(TEXT_COLOR);
				paint.setTextSize(TEXT_SIZE);
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	
				canvas.drawText(String.valueOf(arrRec.get(position).getWeight()) + "kg",
						TEXT_X, TEXT_Y, paint);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
			}
	
			imageBtns[position].setImageBitmap(newBitmap);
		}

		// Only this frame's background is reset, as it is the one diplayBigPhoto changed.
		imageBtns[position].setBackgroundResource(R.drawable.pic_no_photo);
		
	    // Every frame is repositioned, so whichever of diplayBigPhoto and diplaySmallPhoto runs
	    // last decides the row layout.
	    for(int i = 0;i<imageBtns.length;i++){
		    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		    		RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		RelativeLayout.LayoutParams.WRAP_CONTENT);   
		    Log.i("Margins", i + " is " +(PHOTOS_START_X+(ALBUM_WIDTH+PHOTOS_MARGIN_X)*i));
		    layoutParams.setMargins(PHOTOS_START_X+(ALBUM_WIDTH+PHOTOS_MARGIN_X)*i, PHOTOS_MARGIN_TOP, 0, 0);  
		    imageBtns[i].setLayoutParams(layoutParams);  
		    
		}

		
		
	}
	/**
	 * Gives each frame its index as id and routes focus gain to diplayBigPhoto and focus loss to
	 * diplaySmallPhoto; imageBtns must already be set.
	 */
	public void addImageBtnsListener(){
		for(int i = 0;i<imageBtns.length;i++){
			
			// the view id is the index into imageBtns, used by the focus listener
			imageBtns[i].setId(i);
			imageBtns[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						diplayBigPhoto(v.getId());
					}else{
						diplaySmallPhoto(v.getId());
					}
					
					
				}
			});
			
			imageBtns[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	

	/**
	 * Records hold dates as year-month-day; captions show month.day. Both formatters belong to
	 * this instance and are used only by transDate.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat labelFormat = new SimpleDateFormat("MM.dd");
	/**
	 * Parses with dateFormat and reformats with labelFormat; text that fails to parse gives an
	 * empty caption after the stack trace is printed.
	 */
	private String transDate(String str) {
		String ret = "";
		try {
			ret = labelFormat.format(dateFormat.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Hold only the bitmaps from the most recent draw; each drawing call overwrites them.
	 */
	private Bitmap newBitmap;
	private Bitmap photo;
	/**
	 * Call only once the frames no longer display these bitmaps, since a recycled bitmap cannot be
	 * drawn.
	 */
	public void recBitmaps(){
		recBitmap(newBitmap);
		recBitmap(photo);
	}
	/**
	 * Skips null and already recycled bitmaps, so calling recBitmaps twice does no harm.
	 */
	private void recBitmap(Bitmap bitmap){
		if(bitmap!= null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
}
