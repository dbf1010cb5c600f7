/*
 * Stores fitness course records in the course table of the helper's SQLite database and maps them
 * to and from FitnessCourse objects. Each public method opens the writable database itself and
 * closes it in a finally block, so no connection is held between calls. Writes run inside one
 * transaction and report success as a boolean that is false only when an exception was caught and
 * printed. Reads build objects through getCourseByCursor and give back null or an empty list on
 * failure. The column constants feed the create statement, the ContentValues keys and the cursor
 * lookups alike.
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

public class CourseDao {

	/**
	 * Created once per DAO instance in the constructor; every method asks it for a fresh database
	 * handle.
	 */
	private SqliteOpenerHelper sqliteOpenerHelper;
	
	/** 课程内容ID */
	public static final String ID = "id";
	/** 课程名称 */
	public static final String NAME = "name";
	/** 课程描述 */
	public static final String DESC = "desc";
	/** 是否推荐动作 */
	public static final String RECOM = "recom";
	/** 是否更新 */
	public static final String UPDATE = "update_num";
	/** 学习时间 */
	public static final String STUDY_TIME= "study_time";
	/** 消耗体力 */
	public static final String USE_POWER = "use_power";
	/** 对应阶段ID */
	public static final String PLAN_ID = "plan_id";
	/** 所属计划ID */
	public static final String CATE_ID = "cate_id";
	/** 海报 */
	public static final String IMG_URL = "img_url";
	/** 资源压缩包链接 */
	public static final String RES_URL = "res_url";
	
	/**
	 * These type fragments carry the comma and space that separate column definitions, so the last
	 * column of a create statement is written with its bare type instead.
	 */
	public static final String KEY_TEXT = " text, ";
	public static final String KEY_INT = " INTEGER, ";
	
	public static final String TAG = "CourseDao";
	
	/**
	 * Used by every statement in this class, including the create statement run by the helper.
	 */
	public static final String TABLE_NAME = "course";
	
	// 建表
	public static String CREATE_COURSE_SQL = "create table if not exists " + TABLE_NAME 
			+ " (" 
			+ ID+ " INTEGER primary key UNIQUE, "//课程内容ID
			+ NAME+ KEY_TEXT//课程名称
			+ DESC+ KEY_TEXT//课程描述
			+ RECOM+ KEY_INT//是否推荐
			+ UPDATE+ KEY_INT//是否更新
			+ STUDY_TIME+ KEY_INT//练习时间
			+ USE_POWER+ KEY_INT//消耗体力
			+ PLAN_ID+ KEY_INT//对应阶段ID
			+ CATE_ID+ KEY_INT//所属计划ID
			+ IMG_URL+ KEY_TEXT//海报
			+ RES_URL+" text"//资源压缩包链接
			+ ");";
	
	public CourseDao(Context context) {
		sqliteOpenerHelper = new SqliteOpenerHelper(context);
	}
	
	private SQLiteDatabase getSqLiteDatabase() {
		return sqliteOpenerHelper.getWritableDatabase();
	}
	
	/**
	 * Inserts one course with positional placeholders, so the argument order below must match the
	 * column order of CREATE_COURSE_SQL, id first and res_url last. Because of insert or IGNORE, a
	 * row whose id already exists is skipped without error and the method still returns true;
	 * updateCourse is the way to change an existing row.
	 */
	public boolean insertCourse(FitnessCourse course){
		boolean flag = false;
		String strSql = "insert or IGNORE into " + TABLE_NAME + " values(?,?,?,?,?,?,?,?,?,?,?)";
		Object[] strArgs = {
				course.getId(),
				course.getCourseName(),
				course.getCourseDesc(),
				course.getRecomMark(),
				course.getUpdateNum(),
				course.getStudyTime(),
				course.getUsePower(),
				course.getPlanId(),
				course.getCateId(),
				course.getImageUrl(),
				course.getZipUrl()
				};
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.execSQL(strSql, strArgs);
				sqLiteDatabase.setTransactionSuccessful();
			} finally {
				// endTransaction commits only if setTransactionSuccessful ran; if execSQL throws,
				// the change is rolled back and the exception reaches the outer catch, leaving
				// flag false.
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
	
	/**
	 * Overwrites every column except id for the row whose id equals course.getId(). The count of
	 * changed rows is not checked, so an id with no stored row returns true having changed
	 * nothing.
	 */
	public boolean updateCourse(FitnessCourse course){
		boolean flag = false;
		SQLiteDatabase sqLiteDatabase = null;
		ContentValues values = new ContentValues();
		values.put(NAME, course.getCourseName());
		values.put(DESC, course.getCourseDesc());
		values.put(RECOM, course.getRecomMark());
		values.put(UPDATE, course.getUpdateNum());
		values.put(STUDY_TIME, course.getStudyTime());
		values.put(USE_POWER, course.getUsePower());
		values.put(PLAN_ID, course.getPlanId());
		values.put(CATE_ID, course.getCateId());
		values.put(IMG_URL, course.getImageUrl());
		values.put(RES_URL, course.getZipUrl());
		try {
			sqLiteDatabase = getSqLiteDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.update(TABLE_NAME, values, ID+"=?", new String[]{String.valueOf(course.getId())});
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
		Log.d(TAG, "updateCourse flag = " + flag);
		return flag;
	}
	
	/**
	 * Removes the course with this id; an id that matches no row still returns true.
	 */
	public boolean delCourse(int id){
		boolean flag = false;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.delete(TABLE_NAME, ID+"=?", new String[]{String.valueOf(id)});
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
	
	/**
	 * Empties the course table but keeps the table itself, so later inserts work without
	 * recreating it.
	 */
	public boolean delAllCourse(){
		String strSql = "delete from " + TABLE_NAME;
		boolean flag = false;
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
	
	/**
	 * Returns the course with the given id, or null when no row matches or the query fails. Only
	 * the first row is read, and id is the unique primary key, so at most one can match.
	 */
	public FitnessCourse queryCourseById(int id){
		FitnessCourse course = null;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		String querySql = "select * from "+TABLE_NAME+" where "+ID+"=?";
		Log.d(TAG, "queryCourseById querySql = " + querySql);
		try {
			sqLiteDatabase = getSqLiteDatabase();
			cursor =sqLiteDatabase.rawQuery(querySql, new String[]{String.valueOf(id)});
			if (cursor.moveToNext()) {
				course = getCourseByCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the database that produced it.
			close(cursor);
			close(sqLiteDatabase);
		}
		Log.d(TAG, "queryCourseById course = " + course);
		return course;
	}
	
	/**
	 * Collects every course whose cate_id equals id, in the order SQLite returns them. The list is
	 * empty when nothing matches; if an exception occurs mid-loop, the rows read so far are still
	 * returned.
	 */
	public ArrayList<FitnessCourse> queryCourseByCateId(int id){
		ArrayList<FitnessCourse> arrCourse = new ArrayList<FitnessCourse>();
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		String querySql = "select * from "+TABLE_NAME+" where "+CATE_ID+"=?";
		Log.d(TAG, "queryCourseByCateId querySql = " + querySql);
		try {
			sqLiteDatabase = getSqLiteDatabase();
			cursor =sqLiteDatabase.rawQuery(querySql, new String[]{String.valueOf(id)});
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
		Log.d(TAG, "queryCourseByCateId arrCourse size = " + arrCourse.size());
		return arrCourse;
	}
	
	/**
	 * Reads the current row by column name, so it does not depend on the column order of select *;
	 * the cursor must already sit on a valid row.
	 */
	private FitnessCourse getCourseByCursor(Cursor cursor) {
		FitnessCourse course;
		int id = cursor.getInt(cursor.getColumnIndex(ID));
		String courseName = cursor.getString(cursor.getColumnIndex(NAME));
		String courseDesc = cursor.getString(cursor.getColumnIndex(DESC));
		int isRecom = cursor.getInt(cursor.getColumnIndex(RECOM));
		int isUpdate = cursor.getInt(cursor.getColumnIndex(UPDATE));
		int studyTime = cursor.getInt(cursor.getColumnIndex(STUDY_TIME));
		int usePower = cursor.getInt(cursor.getColumnIndex(USE_POWER));
		int cateId = cursor.getInt(cursor.getColumnIndex(CATE_ID));
		int planId =cursor.getInt(cursor.getColumnIndex(PLAN_ID));
		String imageUrl = cursor.getString(cursor.getColumnIndex(IMG_URL));
		String zipUrl = cursor.getString(cursor.getColumnIndex(RES_URL));
		course = new FitnessCourse();
		course.setId(id);
		course.setCourseName(courseName);
		course.setCourseDesc(courseDesc);
		course.setRecomMark(isRecom);
		course.setUpdateNum(isUpdate);
		course.setStudyTime(studyTime);
		course.setUsePower(usePower);
		course.setPlanId(planId);
		course.setCateId(cateId);
		course.setImageUrl(imageUrl);
		course.setZipUrl(zipUrl);
		return course;
	}
	
	/**
	 * Both close helpers accept null, because an exception before assignment leaves the variable
	 * unset.
	 */
	private void close(Cursor cursor) {
		if (cursor!=null) {
			cursor.close();
		}
	}
	
	private void close(SQLiteDatabase sqLiteDatabase) {
		if (sqLiteDatabase!=null) {
			sqLiteDatabase.close();
		}
	}
}
