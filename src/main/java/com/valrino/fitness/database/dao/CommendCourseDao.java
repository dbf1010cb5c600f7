/*
 * Keeps course records in the commendcourse table, keyed by a unique integer id, and converts them
 * to and from FitnessCourse objects. Each public method opens the database through
 * sqliteOpenerHelper, runs one statement, and closes the database in a finally block. Writes run
 * inside a transaction and report failure as false rather than throwing. The id lookup returns
 * null when nothing matches, and the list queries return an empty list. All three queries build
 * objects through getCourseByCursor, which reads the same columns that insertCourse and
 * updateCourse write.
 */
package com.valrino.fitness.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrino.fitness.database.SqliteOpenerHelper;
import com.valrino.fitness.entity.FitnessCourse;

import java.util.ArrayList;

public class CommendCourseDao {
	public static final String TAG = "CommendCourseDao";
	
	/**
	 * Supplies a writable database on each call. The database is closed again at the end of every
	 * method.
	 */
	private SqliteOpenerHelper sqliteOpenerHelper;
	
	public static final String TABLE_NAME = "commendcourse";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String DESC = "desc";
	public static final String RECOM = "recom";
	public static final String UPDATE = "update_num";
	public static final String STUDY_TIME = "study_time";
	public static final String USE_POWER = "use_power";
	public static final String CATE_ID = "cate_id";
	public static final String PLAN_ID = "plan_id";
	public static final String IMG_URL = "img_url";
	public static final String RES_URL = "res_url";
	//Type
	public static final String KEY_TEXT = " text, ";
	/**
	 * KEY_TEXT and KEY_INT end with a comma, so the last column, res_url, is spelled out without
	 * one. The table columns run id, name, desc, recom, update_num, study_time, use_power,
	 * plan_id, cate_id, img_url, res_url, with plan_id before cate_id.
	 */
	public static final String KEY_INT = " INTEGER, ";
    //table sql 
	public static String CREATE_COMMEND_COURSE_SQL = "create table if not exists "
											+ TABLE_NAME + " ("
											+ ID + " INTEGER primary key UNIQUE, "
											+ NAME + KEY_TEXT 
											+ DESC + KEY_TEXT
											+ RECOM + KEY_INT
											+ UPDATE + KEY_INT
											+ STUDY_TIME + KEY_INT
											+ USE_POWER + KEY_INT
											+ PLAN_ID + KEY_INT
											+ CATE_ID + KEY_INT
											+ IMG_URL + KEY_TEXT
											+ RES_URL + " text"
											+ ");";
	
	public CommendCourseDao(Context mContext){
		sqliteOpenerHelper = new SqliteOpenerHelper(mContext);
	}
	
	private SQLiteDatabase getSqLiteDatabase() {
		return sqliteOpenerHelper.getWritableDatabase();
	}
	
	/**
	 * id字段为unique，已存在相同id的记录时忽略此次插入
	 */
	public boolean insertCourse(FitnessCourse course){
		boolean flag = false;
		// The eleven positional placeholders must follow the table's column order, plan id before
		// cate id, as strArgs does. Reordering either side stores values in the wrong columns.
		// With OR IGNORE, an existing id keeps its old row and the call still returns true, so
		// changed data must go through updateCourse.
		String strSql = "insert or IGNORE into " + TABLE_NAME + " values(?,?,?,?,?,?,?,?,?,?,?)";
		Object[] strArgs = new Object[] { course.getId(),
				course.getCourseName(), course.getCourseDesc(),
				course.getRecomMark(), course.getUpdateNum(), course.getStudyTime(),
				course.getUsePower(), course.getPlanId(), course.getCateId(),
				course.getImageUrl(), course.getZipUrl() };
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.execSQL(strSql, strArgs);
				sqLiteDatabase.setTransactionSuccessful();
			} finally {
				// When execSQL threw, setTransactionSuccessful was skipped, so ending the
				// transaction rolls back. The outer catch then leaves flag false.
				sqLiteDatabase.endTransaction();
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(sqLiteDatabase);
		}
		
		Log.d(TAG, "insertCourse flag = " + flag);
		return flag;	
	}
	
	public boolean updateCourse(FitnessCourse course){
		boolean flag = false;
		// Every column except id is overwritten, and the id only selects the row. An id that is
		// not stored changes nothing and still returns true, because the row count from update is
		// not checked.
		ContentValues contentValues = new ContentValues();
		contentValues.put(NAME, course.getCourseName());
		contentValues.put(DESC, course.getCourseDesc());
		contentValues.put(RECOM, course.getRecomMark());
		contentValues.put(UPDATE, course.getUpdateNum());
		contentValues.put(STUDY_TIME, course.getStudyTime());
		contentValues.put(USE_POWER, course.getUsePower());
		contentValues.put(PLAN_ID, course.getPlanId());
		contentValues.put(CATE_ID, course.getCateId());
		contentValues.put(IMG_URL, course.getImageUrl());
		contentValues.put(RES_URL, course.getZipUrl());
        String strWhere = ID + "=?";
        String[] whereValue = { String.valueOf(course.getId()) };
        SQLiteDatabase sqLiteDatabase = null;
        try{
        	sqLiteDatabase = getSqLiteDatabase();
            sqLiteDatabase.beginTransaction();
            try {
                sqLiteDatabase.update(TABLE_NAME, contentValues, strWhere, whereValue);
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
            flag = true;
        }catch (Exception e) {
        	e.printStackTrace();
		}finally{
            close(sqLiteDatabase);
        }
        
        Log.d(TAG, "updateCourse flag = " + flag);
        return flag;
	}
	
	public boolean delAllCourse(){
		boolean flag = false;
		// Removes every row but keeps the table, so later inserts need no recreate.
		String strSql = "delete from " + TABLE_NAME;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.execSQL(strSql);
				sqLiteDatabase.setTransactionSuccessful();
			} finally {
				sqLiteDatabase.endTransaction();
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(sqLiteDatabase);
		}
		
		Log.d(TAG, "delAllCourse flag = " + flag);
		return flag;
	}
	
	public boolean delCourse(int courseId){
		boolean flag = false;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				// Removes at most one row, because id is the primary key. A missing id still
				// returns true.
				sqLiteDatabase.delete(TABLE_NAME, ID + "=?", new String[]{String.valueOf(courseId)});
				sqLiteDatabase.setTransactionSuccessful();
			} finally {
				sqLiteDatabase.endTransaction();
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(sqLiteDatabase);
		}
		
		Log.d(TAG, "delCourse flag = " + flag);
		return flag;
	}
	
	public FitnessCourse queryCourseById(int courseId) {
		FitnessCourse course = null;
		String querySql = "select * from " + TABLE_NAME + " where " + ID + "=?";
		Log.d(TAG, "queryCourseById querySql = " + querySql);
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			cursor = sqLiteDatabase.rawQuery(querySql, new String[]{String.valueOf(courseId)});
			// Since id is unique, at most one row can match, and only that first row is mapped.
			if (cursor.moveToNext()) {
				course = getCourseByCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			close(sqLiteDatabase);
		}

		Log.d(TAG, "queryCourseById course = " + course);
		return course;
	}
	
	public ArrayList<FitnessCourse> queryCourseByCateId(int cateId) {
		ArrayList<FitnessCourse> arrCourse = new ArrayList<FitnessCourse>();

		String querySql = "select * from " + TABLE_NAME + " where " + CATE_ID + "=?";
		Log.d(TAG, "queryCourseByCateId querySql = " + querySql);
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			cursor = sqLiteDatabase.rawQuery(querySql, new String[]{String.valueOf(cateId)});
			// Collects every course in the category, in cursor order. An unknown category yields
			// an empty list.
			while (cursor.moveToNext()) {
				FitnessCourse course = getCourseByCursor(cursor);
				arrCourse.add(course);
			}
		} catch (Exception e) {
			// If mapping throws partway through, the courses already added are still returned.
			e.printStackTrace();
		} finally {
			close(cursor);
			close(sqLiteDatabase);
		}

		Log.d(TAG, "queryCourseByCateId arrCourse size = " + arrCourse.size());		
		return arrCourse;
	}
	
	public ArrayList<FitnessCourse> queryCourse() {
		ArrayList<FitnessCourse> arrCourse = new ArrayList<FitnessCourse>();

		String querySql = "select * from " + TABLE_NAME;
		Log.d(TAG, "queryCourse querySql = " + querySql);
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			// The statement has no placeholders, so an empty argument array is passed.
			cursor = sqLiteDatabase.rawQuery(querySql, new String[]{});
			while (cursor.moveToNext()) {
				FitnessCourse course = getCourseByCursor(cursor);
				arrCourse.add(course);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			close(sqLiteDatabase);
		}

		Log.d(TAG, "queryCourse arrCourse size = " + arrCourse.size());		
		return arrCourse;
	}
	
	/**
	 * Reads each column by name, so it works with select * whatever the column order. The cursor
	 * must already be positioned on a row.
	 */
	private FitnessCourse getCourseByCursor(Cursor cursor){
		int id = cursor.getInt(cursor.getColumnIndex(ID));
		String name = cursor.getString(cursor.getColumnIndex(NAME));
		String desc = cursor.getString(cursor.getColumnIndex(DESC));
		int recom = cursor.getInt(cursor.getColumnIndex(RECOM));
		int update = cursor.getInt(cursor.getColumnIndex(UPDATE));
		int study_time = cursor.getInt(cursor.getColumnIndex(STUDY_TIME));
		int use_power = cursor.getInt(cursor.getColumnIndex(USE_POWER));
		int cate_id = cursor.getInt(cursor.getColumnIndex(CATE_ID));
		// plan_id is read after cate_id here, but each goes to its own setter, so the order has no
		// effect.
		int plan_id = cursor.getInt(cursor.getColumnIndex(PLAN_ID));	
		String img_url = cursor.getString(cursor.getColumnIndex(IMG_URL));
		String res_url = cursor.getString(cursor.getColumnIndex(RES_URL));
		
		FitnessCourse course = new FitnessCourse();
		course.setId(id);
		course.setCourseName(name);
		course.setCourseDesc(desc);
		course.setRecomMark(recom);
		course.setUpdateNum(update);
		course.setStudyTime(study_time);
		course.setUsePower(use_power);
		course.setPlanId(plan_id);
		course.setCateId(cate_id);
		course.setImageUrl(img_url);
		course.setZipUrl(res_url);
		
		return course;
	}
	
	/**
	 * Both close helpers accept null, because the finally blocks also run when getSqLiteDatabase
	 * or rawQuery threw before the variable was assigned.
	 */
	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	private void close(SQLiteDatabase sqLiteDatabase) {
		if (sqLiteDatabase != null) {
			sqLiteDatabase.close();
		}
	}
}
