/*
 * Draws the current month over a background bitmap: a year-month title, a weekday header starting
 * on Sunday, and a grid of day numbers in which today and the check-in days get marker bitmaps.
 * The constructor picks pixel sizes from dimension resources, using the DisplayUtil 1080 flag
 * once. Check-in dates arrive through setCheckDate. Every onDraw reads the clock again, so the
 * month shown follows the device date without any extra call.
 */
package com.valrino.fitness.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valrino.fitness.activity.R;
import com.valrino.fitness.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The home screen calendar: the current month, with today and the check-in days marked.
 */
public class CalendarView extends View {

	/**
	 * Sunday comes first to match onDraw, which counts grid columns from Calendar.SUNDAY.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int TITLE_COLOR = 0xff629100;
	private static final int DAY_COLOR = 0xff324a00;
	private static final int MARK_COLOR = 0xffffffff;

	private Bitmap mBg, mCheck, mToday;
	/**
	 * Starts empty so onDraw works before setCheckDate. setCheckDate keeps the caller's list, not
	 * a copy, and does not call invalidate itself.
	 */
	private ArrayList<Date> mCheckDates = new ArrayList<Date>();
	private Paint mPaint = new Paint();
	private int mCellWidth, mCellHeight, mCellLeft, mCellTop, mCellTextSize;
	private int mTitleTextSize, mDateLeft, mDateTop, mWeekLeft, mWeekTop;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		// Each size below comes from its _1 resource when this flag is set, otherwise from the
		// plain one.
		boolean is1080 = DisplayUtil.getInstance().isResolution1080();
		mCellWidth = res.getDimensionPixelSize(is1080 ? R.dimen.cell_width_1 : R.dimen.cell_width);
		mCellHeight = res.getDimensionPixelSize(is1080 ? R.dimen.cell_heigh_1 : R.dimen.cell_heigh);
		mCellLeft = res.getDimensionPixelSize(is1080 ? R.dimen.cell_margin_left_1 : R.dimen.cell_margin_left);
		mCellTop = res.getDimensionPixelSize(is1080 ? R.dimen.cell_margin_top_1 : R.dimen.cell_margin_top);
		mCellTextSize = res.getDimensionPixelSize(is1080 ? R.dimen.cell_text_size_1 : R.dimen.cell_text_size);
		mTitleTextSize = res.getDimensionPixelSize(is1080 ? R.dimen.title_text_size_1 : R.dimen.title_text_size);
		mDateLeft = res.getDimensionPixelSize(is1080 ? R.dimen.date_left_1 : R.dimen.date_left);
		mDateTop = res.getDimensionPixelSize(is1080 ? R.dimen.date_top_1 : R.dimen.date_top);
		mWeekLeft = res.getDimensionPixelSize(is1080 ? R.dimen.week_left_margin_1 : R.dimen.week_left_margin);
		mWeekTop = res.getDimensionPixelSize(is1080 ? R.dimen.week_top_margin_1 : R.dimen.week_top_margin);
		// Decoded once per view; free recycles all three.
		mBg = BitmapFactory.decodeResource(res, R.drawable.home_cal);
		mCheck = BitmapFactory.decodeResource(res, R.drawable.home_cal_check);
		mToday = BitmapFactory.decodeResource(res, R.drawable.home_cal_today);
		mPaint.setAntiAlias(true);
	}

	public void setCheckDate(ArrayList<Date> dates) {
		mCheckDates = dates;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content takes the size of the calendar background
		setMeasuredDimension(resolveSize(mBg.getWidth(), widthMeasureSpec),
				resolveSize(mBg.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// mBg is null only after free.
		if (mBg == null) {
			return;
		}
		// Stretched to the view size, while the cell, title and week offsets stay fixed pixels. So
		// a view larger than the bitmap scales the background but not the grid.
		canvas.drawBitmap(mBg, null, new Rect(0, 0, getWidth(), getHeight()), mPaint);

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1 in the title. The same zero-based value is
		// compared with the check-in dates below.
		int month = cal.get(Calendar.MONTH);
		int today = cal.get(Calendar.DAY_OF_MONTH);

		// 标题: 年月
		mPaint.setColor(TITLE_COLOR);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(mTitleTextSize);
		canvas.drawText(year + "年" + (month + 1) + "月", mDateLeft, mDateTop, mPaint);

		// 星期
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mCellTextSize);
		for (int i = 0; i < WEEK.length; i++) {
			// x is the centre of column i: i = 2 gives mWeekLeft plus 2.5 cell widths, and CENTER
			// alignment centres the glyph there.
			canvas.drawText(WEEK[i], mWeekLeft + mCellWidth * i + mCellWidth / 2, mWeekTop, mPaint);
		}

		// the check-in days of this month
		boolean[] checked = new boolean[32];
		// Indexed by day of month, 1 to 31, so the array has 32 slots and slot 0 is never set.
		// Dates from another month or year are skipped, and duplicates set the same slot again.
		Calendar c = Calendar.getInstance();
		for (Date date : mCheckDates) {
			c.setTime(date);
			if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month) {
				checked[c.get(Calendar.DAY_OF_MONTH)] = true;
			}
		}

		// Moving cal to the 1st yields the weekday offset, Sunday 0 to Saturday 6. This must come
		// after today was read, because cal no longer points at today.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int first = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Length of the month cal is in, 28 to 31, so the loop stops at the last real day.
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			// Cell index in a 7-wide grid. If the 1st is a Wednesday, first = 3, and day 10 is
			// cell 12: column 12 % 7 = 5, row 12 / 7 = 1. A month can reach row 5, a sixth row.
			int cell = first + day - 1;
			int left = mCellLeft + mCellWidth * (cell % 7);
			int top = mCellTop + mCellHeight * (cell / 7);
			Rect rect = new Rect(left, top, left + mCellWidth, top + mCellHeight);
			// Today's marker is drawn first and the check mark on top, so a checked today shows
			// both layers.
			if (day == today) {
				canvas.drawBitmap(mToday, null, rect, mPaint);
			}
			if (checked[day]) {
				canvas.drawBitmap(mCheck, null, rect, mPaint);
			}
			// Any marked cell gets MARK_COLOR text; other days use DAY_COLOR. The colour is set
			// for every day because the paint is shared.
			mPaint.setColor(day == today || checked[day] ? MARK_COLOR : DAY_COLOR);
			// (cellHeight + textSize) / 2 puts the baseline about half a text height below the
			// cell centre. Subtracting half the descent lifts the digits so they sit centred.
			canvas.drawText(String.valueOf(day), left + mCellWidth / 2,
					top + (mCellHeight + mCellTextSize) / 2 - mPaint.descent() / 2, mPaint);
		}
	}

	/**
	 * Recycles the bitmaps; the view draws nothing afterwards.
	 */
	public void free() {
		// recycle skips bitmaps that are null or already recycled, so a second call to free does
		// nothing more.
		recycle(mBg);
		recycle(mCheck);
		recycle(mToday);
		mBg = null;
		mCheck = null;
		mToday = null;
		mCheckDates = null;
	}

	private void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
