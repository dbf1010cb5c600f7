/*
 * Draws the axes, an optional horizontal target line and a polyline of the latest weight records,
 * with weight labels and dates, into an offscreen bitmap the size of the view. The two setters
 * store data, drop the cached bitmap and invalidate. onDraw rebuilds the bitmap only when it is
 * missing or the view size has changed, and otherwise just copies it. Records and target share one
 * weight scale, so the line and the points are directly comparable.
 */
package com.valrino.fitness.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valrino.fitness.database.dao.ExerciseRecordDao;
import com.valrino.fitness.manager.entity.ExerciseRecord;

import java.util.ArrayList;

/**
 * Weight chart of the plan screen (no camera): the latest weight records, up to
 * ExerciseRecordDao.RECORD_NUM, as a line with their dates, against the target weight.
 */
public class DrawChart extends View {

	private static final int AXIS_COLOR = 0xff629100;
	private static final int LINE_COLOR = 0xff324a00;
	private static final int TARGET_COLOR = 0xffc8ff00;

	/**
	 * Held by reference; later edits to this list appear only after a setter or recBitmaps drops
	 * the cached bitmap.
	 */
	private ArrayList<ExerciseRecord> mRecords;
	private ExerciseRecord mTarget;
	private Bitmap mChart;
	private Paint mPaint = new Paint();

	public DrawChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
	}

	public void setArrRecords(ArrayList<ExerciseRecord> records) {
		mRecords = records;
		recBitmaps();
		invalidate();
	}

	public void setTarRecord(ExerciseRecord target) {
		mTarget = target;
		recBitmaps();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// fills the space the chart layout gives it
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before the first layout the size is 0, and Bitmap.createBitmap rejects a zero size, so
		// nothing is drawn yet.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (mChart == null || mChart.getWidth() != getWidth() || mChart.getHeight() != getHeight()) {
			// The old bitmap is recycled before the new one replaces it, so a resize does not keep
			// both sets of pixels.
			recBitmaps();
			mChart = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			drawChart(new Canvas(mChart), getWidth(), getHeight());
		}
		canvas.drawBitmap(mChart, 0, 0, mPaint);
	}

	private void drawChart(Canvas canvas, int width, int height) {
		// Plot-area insets: 1/8 of the width on the left, 1/16 on the right, 1/8 of the height on
		// top, and 1/5 at the bottom for the date row. For an 800×400 view that gives x 100 to
		// 750, y 50 to 320, and text 33.3 px.
		float left = width / 8f, right = width - width / 16f;
		float top = height / 8f, bottom = height - height / 5f;
		float textSize = height / 12f;
		mPaint.setTextSize(textSize);
		mPaint.setStrokeWidth(2);

		// 坐标轴
		mPaint.setColor(AXIS_COLOR);
		canvas.drawLine(left, top, left, bottom, mPaint);
		canvas.drawLine(left, bottom, right, bottom, mPaint);

		int start = 0, count = 0;
		if (mRecords != null) {
			// Only the last N = RECORD_NUM entries of the list are shown, in list order from left
			// to right; start skips the ones before them.
			count = Math.min(mRecords.size(), ExerciseRecordDao.RECORD_NUM);
			start = mRecords.size() - count;
		}
		// With neither records nor a target, min and max would keep their extreme start values, so
		// only the axes are drawn.
		if (count == 0 && mTarget == null) {
			return;
		}

		// weight range of the records and the target, 5 kg spare on each side
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = start; i < start + count; i++) {
			double weight = mRecords.get(i).getWeight();
			min = Math.min(min, weight);
			max = Math.max(max, weight);
		}
		if (mTarget != null) {
			double weight = mTarget.getWeight();
			min = Math.min(min, weight);
			max = Math.max(max, weight);
		}
		// The 5 kg margin keeps points off the axes and makes max - min at least 10, so the
		// divisions below never divide by zero, even when every weight is equal. Weights 70 and 80
		// with a target of 65 give a range of 60 to 85.
		min -= 5;
		max += 5;

		// 目标体重
		if (mTarget != null) {
			// Linear map from kilograms to pixels: with the range 60 to 85 and plot y 50 to 320,
			// 65 kg lands at 320 - 5/25 × 270 = 266.
			float y = (float) (bottom - (mTarget.getWeight() - min) / (max - min) * (bottom - top));
			mPaint.setColor(TARGET_COLOR);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawLine(left, y, right, y, mPaint);
			canvas.drawText("目标" + mTarget.getWeight() + "kg", right, y - textSize / 2, mPaint);
		}

		// 体重记录
		float slot = (right - left) / ExerciseRecordDao.RECORD_NUM;
		// The width is always cut into RECORD_NUM slots, so a few records bunch up on the left
		// instead of spreading out. Each point sits at the centre of its slot.
		float lastX = 0, lastY = 0;
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < count; i++) {
			ExerciseRecord rec = mRecords.get(start + i);
			float x = left + slot * i + slot / 2;
			float y = (float) (bottom - (rec.getWeight() - min) / (max - min) * (bottom - top));
			mPaint.setColor(LINE_COLOR);
			// Each segment joins a point to the one before it, so the first point has no line.
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, mPaint);
			}
			canvas.drawCircle(x, y, textSize / 4, mPaint);
			canvas.drawText(rec.getWeight() + "kg", x, y - textSize / 2, mPaint);
			// Dates are drawn in the axis colour below the plot. The colour is set again on each
			// pass because this line changes it.
			mPaint.setColor(AXIS_COLOR);
			canvas.drawText(transDate(rec.getRecordDate()), x, bottom + textSize * 1.5f, mPaint);
			lastX = x;
			lastY = y;
		}
	}

	/**
	 * yyyy-MM-dd to MM.dd, as Album shows a record's date.
	 */
	private String transDate(String date) {
		// Drops the first five characters, the year and its dash, then turns the remaining dash
		// into a dot.
		return date.substring(5).replace('-', '.');
	}

	/**
	 * Recycles the bitmap the chart was drawn into; the next draw makes a new one.
	 */
	public void recBitmaps() {
		// Public, so a screen can free the pixels while the view is unused; the next onDraw
		// recreates them at the current size.
		if (mChart != null && !mChart.isRecycled()) {
			mChart.recycle();
		}
		mChart = null;
	}
}
