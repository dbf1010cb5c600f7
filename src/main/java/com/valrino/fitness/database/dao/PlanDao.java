/*
 * Stores the stages of exercise plans in the exerciseplan table and maps rows to FitnessStage
 * objects. Each call opens the helper's writable database, runs one transaction or query, and
 * closes it in finally. Exceptions become a false result, an empty list or null. Stages are
 * grouped by a text plan id, so a plan is inserted stage by stage and then read or deleted with a
 * single planid value.
 */
package com.valrino.fitness.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrino.fitness.database.SqliteOpenerHelper;
import com.valrino.fitness.entity.FitnessStage;

import java.util.ArrayList;

public class PlanDao {
	private SqliteOpenerHelper sqliteOpenerHelper;
	
	/** 计划阶段id */
	public static final String STAGE_ID = "id";
	/** 计划id */
	public static final String PLAN_ID = "planid";
	/** 阶段mark */
	public static final String PLAN_MARK = "stageMark";
	/** 阶段名字 */
	public static final String PLAN_NAME = "stageName";
	/** 阶段天数 */
	public static final String DAY_NUM = "day_num";
	/** 阶段训练时间 */
	public static final String TIME = "stageMins";
	
	/** 计划阶段id */
	public static final String ID = "id";
	
	
	public static final String KEY_TEXT = " text, ";
	public static final String KEY_INT = " INTEGER, ";
	
	public static final String TAG = "PlanDao";
	
	/**
	 * The table has no primary key or unique constraint, so the same stage id can be stored more
	 * than once, and plan ids are kept as text.
	 */
	public static final String TABLE_NAME = "exerciseplan";
	
	// 建表
	public static String CREATE_PLAN_SQL = "create table if not exists " + TABLE_NAME 
			+ " (" 
			+ STAGE_ID+ KEY_INT//计划阶段id
			+ PLAN_ID+ KEY_TEXT//计划id
			+ PLAN_MARK+ KEY_INT//阶段mark
			+ PLAN_NAME+ KEY_TEXT//阶段名字
			+ DAY_NUM+ KEY_INT//阶段天数
			+ TIME+ " INTEGER"//阶段训练时间
			+ ");";
	
	public PlanDao(Context context) {
		sqliteOpenerHelper = new SqliteOpenerHelper(context);
	}
	
	private SQLiteDatabase getSqLiteDatabase() {
		return sqliteOpenerHelper.getWritableDatabase();
	}
	
	/**
	 * Argument order must match the table's columns: id, planid, stageMark, stageName, day_num,
	 * stageMins. This is a plain insert, so inserting the same stage twice yields two rows, and
	 * queryPlanById returns both.
	 */
	public boolean insertPlan(FitnessStage plan){
		boolean flag = false;
		String strSql = "insert into " + TABLE_NAME + " values(?,?,?,?,?,?)";
		Object[] strArgs = {
				plan.getId(),
				plan.getPlanId(),
				plan.getStageMark(),
				plan.getStageName(),
				plan.getDayNum(),
				plan.getStageMins()
				};
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.execSQL(strSql, strArgs);
				sqLiteDatabase.setTransactionSuccessful();
			} finally {
				// Commits only when setTransactionSuccessful was reached; otherwise the insert is
				// rolled back and flag stays false.
				sqLiteDatabase.endTransaction();
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(sqLiteDatabase);
		}
		Log.d(TAG, "insertPlan flag = " + flag);
		return flag;
	}
	
	/**
	 * Deletes every stage belonging to the plan; a planid with no rows still returns true.
	 */
	public boolean delPlanById(String planid){
		boolean flag = false;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.delete(TABLE_NAME, PLAN_ID+"=?", new String[]{planid});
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
		Log.d(TAG, "delPlanById flag = " + flag);
		return flag;
	}
	
	/**
	 * Removes all stages of all plans from exerciseplan, leaving the table empty.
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
	 * Returns every stage of the given plan with no ORDER BY, so the order is whatever SQLite
	 * yields. The list is empty when nothing matches or the query fails.
	 */
	public ArrayList<FitnessStage> queryPlanById(String planid){
		ArrayList<FitnessStage> arrPlans = new ArrayList<FitnessStage>();
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		String querySql = "select * from "+TABLE_NAME+" where "+PLAN_ID+"=?";
		Log.d(TAG, "queryPlanById querySql = " + querySql);
		try {
			sqLiteDatabase = getSqLiteDatabase();
			cursor =sqLiteDatabase.rawQuery(querySql, new String[]{planid});
			while (cursor.moveToNext()) {
				FitnessStage plan = getPlanByCursor(cursor);
				arrPlans.add(plan);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			close(sqLiteDatabase);
		}
		Log.d(TAG, "queryPlanById arrPlans.size() = " + arrPlans.size());
		return arrPlans;
	}
	
	/**
	 * Returns the first stage whose id matches. When nothing matches, the cursor stays past the
	 * end, reading it throws, the exception is caught and null is returned.
	 */
	public FitnessStage queryPlanByStageId(String stageId){
		ArrayList<FitnessStage> arrPlans = new ArrayList<FitnessStage>();
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		FitnessStage plan = null;
		String querySql = "select * from "+TABLE_NAME+" where "+STAGE_ID+"=?";
		Log.d(TAG, "queryPlanById querySql = " + querySql);
		try {
			sqLiteDatabase = getSqLiteDatabase();
			cursor =sqLiteDatabase.rawQuery(querySql, new String[]{stageId});
			cursor.moveToNext();
			plan = getPlanByCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			close(sqLiteDatabase);
		}
		Log.d(TAG, "queryPlanById arrPlans.size() = " + arrPlans.size());
		return plan;
	}
	
	/**
	 * Columns are looked up by name; planid is read as a string to match how it is stored.
	 */
	private FitnessStage getPlanByCursor(Cursor cursor) {
		FitnessStage fs;
		int id = cursor.getInt(cursor.getColumnIndex(STAGE_ID));
		String planId = cursor.getString(cursor.getColumnIndex(PLAN_ID));
		int planMark = cursor.getInt(cursor.getColumnIndex(PLAN_MARK));
		String stageName = cursor.getString(cursor.getColumnIndex(PLAN_NAME));
		int dayNum = cursor.getInt(cursor.getColumnIndex(DAY_NUM));
		int stageMins = cursor.getInt(cursor.getColumnIndex(TIME));
		fs = new FitnessStage();
		fs.setId(id);
		fs.setPlanId(planId);
		fs.setStageMark(planMark);
		fs.setStageName(stageName);
		fs.setDayNum(dayNum);
		fs.setStageMins(stageMins);
		return fs;
	}
	
	/**
	 * Both close helpers accept null so the finally blocks work even when opening failed.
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
