/*
 * Reads and writes per-role, per-course weight and photo records in one SQLite table through a
 * helper that opens a writable database for each call. Every public method builds its own SQL from
 * the column constants, binds parameters, and closes the cursor and database before returning. On
 * insert, the first row for a role, course and stage is flagged as a node row. queryWeightRecs and
 * queryPhotoRecs then use the count queries to pick at most RECORD_NUM rows: node rows first,
 * topped up with non-node rows. Rows whose stage is STAGE_TARGET hold the target weight and are
 * kept out of every list and count.
 */
package com.valrino.fitness.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrino.fitness.database.SqliteOpenerHelper;
import com.valrino.fitness.manager.entity.ExerciseRecord;

import java.util.ArrayList;

public class ExerciseRecordDao {

	public static final String TAG = "ExerciseRecordDao";

	/**
	 * Built once in the constructor. getSqLiteDatabase asks it for a writable database on every
	 * call, and each method closes that database again before returning.
	 */
	private SqliteOpenerHelper sqliteOpenerHelper;


	/**
	 * Upper bound on how many rows queryWeightRecs and queryPhotoRecs aim to return, and the
	 * threshold that decides which branch they take.
	 */
	public final static int RECORD_NUM = 5;
	/**
	 * Values stored in the node column. insertExRec writes IS_NODE for the first row of a role,
	 * course and stage and NOT_NODE for every later one; the queries bind them as strings to
	 * filter on that column.
	 */
	public final static int IS_NODE = 1;
	public final static int NOT_NODE = 0;

	public final static String TABLE_NAME = "exerciserecord";
	/**
	 * Each type fragment ends with a comma and a space, so it can be chained straight after a
	 * column name in CREATE_RECORD_SQL. Only the last column, record_date, closes with its own "
	 * text);".
	 */
	public final static String KEY_TEXT = " text, ";
	public final static String KEY_INT = " INTEGER, ";
	public final static String ROLE_ID = "roleid";
	public final static String COURSE_ID = "courseid";
	public final static String WEIGHT = "weight";
	public final static String STAGE = "stage";
	public final static String NODE = "node";
	public final static String RECORD_DATE = "record_date";
	public final static String PHOTO_PATH = "photo_path";
	
	/**
	 * Stage values used in SQL: STAGE_TARGET marks target-weight rows, which queryTarRecord
	 * selects with "= -1" and every other query excludes with "!= -1". STAGE_MIN and STAGE_MAX are
	 * not referenced in this class.
	 */
	public final static int STAGE_MIN = 0;
	public final static int STAGE_MAX = 4;
	public final static int STAGE_TARGET = -1;


	/**
	 * Column order here is roleid, courseid, weight, photo_path, stage, node, record_date.
	 * insertExRec uses an unnamed values(?,?,?,?,?,?,?), so its parameter array must follow
	 * exactly this order. No column is declared NOT NULL, so weight or photo_path may be missing
	 * and the queries test for that with "is not null".
	 */
	public static String CREATE_RECORD_SQL = "create table if not exists " + TABLE_NAME + " ("
			+ ROLE_ID + KEY_TEXT + COURSE_ID + KEY_INT + WEIGHT + KEY_INT
			+ PHOTO_PATH + KEY_TEXT + STAGE + KEY_INT + NODE + KEY_INT
			+ RECORD_DATE + " text);";

	public ExerciseRecordDao(Context context) {
		super();
		sqliteOpenerHelper = new SqliteOpenerHelper(context);
	}

	/**
	 * 获得sqlLiteDatabase实例
	 * 
	 * @return
	 */
	private SQLiteDatabase getSqLiteDatabase() {
		// Each call returns a writable handle from the helper, and the caller must close it.
		// insertExRec therefore opens the database twice in a row: once inside isNodeRecord and
		// once for the insert itself.
		return sqliteOpenerHelper.getWritableDatabase();
	}

	/**
	 * 该分期尚无记录时返回true，即新记录为节点记录
	 * 
	 * @param record
	 * @return
	 */
	public boolean isNodeRecord(ExerciseRecord record) {
		// Defaults to true: a role, course and stage with no rows yet means the new record will be
		// the node. A query that throws also leaves the answer at true.
		boolean result = true;
		String sql = "select * from "
				+ TABLE_NAME
				+ " where "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ STAGE
				+ "=?";
		Log.d(TAG, "isNodeRecord querySql = " + sql);
		SQLiteDatabase dbh = null;
		Cursor cursor = null;
		try {
			dbh = getSqLiteDatabase();
			cursor = dbh.rawQuery(sql, new String[] { record.getRoleId(),
					String.valueOf(record.getCourseId()),
					String.valueOf(record.getStage()) });
			if (cursor.moveToNext()) {
				// 该分期已有记录
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			close(dbh);
		}
		Log.d(TAG, "isNodeRecord flag = " + result);
		return result;
	}

	public boolean insertExRec(ExerciseRecord record) {
		boolean result = false;
		// The seven placeholders match the seven columns of CREATE_RECORD_SQL, in table order.
		String sql = "insert into " + TABLE_NAME + " values(?,?,?,?,?,?,?)";
		Object[] params;
		// Both branches build the same array and differ only in the node flag. For example, the
		// first stage-2 record for a course gets IS_NODE, and a second stage-2 record gets
		// NOT_NODE, because the first one now exists.
		if (isNodeRecord(record)) {
			params = new Object[] { record.getRoleId(), record.getCourseId(),
					record.getWeight(), record.getPhotoPath(),
					record.getStage(), IS_NODE, record.getRecordDate() };
			Log.d(TAG, "insertExRec strArgs 1 = " + params.toString());
		} else {
			params = new Object[] { record.getRoleId(), record.getCourseId(),
					record.getWeight(), record.getPhotoPath(),
					record.getStage(), NOT_NODE, record.getRecordDate() };
			Log.d(TAG, "insertExRec strArgs 2 = " + params.toString());
		}
		SQLiteDatabase dbs = null;
		try {
			dbs = getSqLiteDatabase();
			// setTransactionSuccessful runs before endTransaction, so the single statement is
			// committed. An exception skips setTransactionSuccessful, and endTransaction rolls it back.
			dbs.beginTransaction();
			try {
				Log.d(TAG, "insertExRec strArgs 3 = " + params.toString());
				dbs.execSQL(sql, params);
				dbs.setTransactionSuccessful();
			} finally {
				dbs.endTransaction();
			}
			// Reached only if execSQL did not throw. execSQL reports no row count, so true means
			// the statement ran, not that a particular number of rows changed.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(dbs);
		}
		Log.d(TAG, "insertExRec flag = " + result);
		return result;
	}

	/**
	 * 更新exerciserecord表上当前记录的体重
	 * 
	 * @return
	 */
	public boolean updateCurWeightRec(ExerciseRecord record) {
		boolean result = false;
		// Changes only the weight of rows that match all four keys: role, course, record date and
		// stage. If no row matches, nothing changes, yet the method still returns true because
		// execSQL reports no row count.
		String sql = "UPDATE "
				+ TABLE_NAME
				+ " SET "
				+ WEIGHT
				+ "=? WHERE "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ RECORD_DATE
				+ "=? AND "
				+ STAGE + "=?";
		Log.d(TAG, "updateCurWeightRec strSql = " + sql);
		// Parameter order follows the placeholders: the new weight first, then the four WHERE
		// keys.
		Object[] params = new Object[] { record.getWeight(),
				record.getRoleId(), record.getCourseId(),
				record.getRecordDate(), record.getStage() };
		SQLiteDatabase dbs = null;
		try {
			dbs = getSqLiteDatabase();
			dbs.beginTransaction();
			try {
				dbs.execSQL(sql, params);
				dbs.setTransactionSuccessful();
			} finally {
				dbs.endTransaction();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbs.close();
		}

		Log.d(TAG, "updateCurWeightRec flag = " + result);
		return result;
	}
	
	public boolean updateCurWeightPhotoPath(ExerciseRecord record) {
		boolean result = false;
		// Same matching as updateCurWeightRec, except that it sets photo_path instead of weight.
		String sql = "UPDATE "
				+ TABLE_NAME
				+ " SET "
				+ PHOTO_PATH
				+ "=? WHERE "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ RECORD_DATE
				+ "=? AND "
				+ STAGE + "=?";
		Log.d(TAG, "updateCurWeightRec strSql = " + sql);
		Object[] params = new Object[] { record.getPhotoPath(),
				record.getRoleId(), record.getCourseId(),
				record.getRecordDate(), record.getStage() };
		SQLiteDatabase dbs = null;
		try {
			dbs = getSqLiteDatabase();
			dbs.beginTransaction();
			try {
				dbs.execSQL(sql, params);
				dbs.setTransactionSuccessful();
			} finally {
				dbs.endTransaction();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbs.close();
		}

		Log.d(TAG, "updateCurWeightRec flag = " + result);
		return result;
	}
	
	/**
	 * 更新exerciserecord表上的目标体重记录
	 * 
	 * @return
	 */
	public boolean updateTarWeightRec(ExerciseRecord record) {
		boolean result = false;
		// Matches on role, course and stage only, so every row of that stage gets the new weight
		// and date. For a target row, the caller passes STAGE_TARGET as the stage; the method does
		// not force that value.
		String sql = "UPDATE "
				+ TABLE_NAME
				+ " SET "
				+ WEIGHT
				+ "=? , "
				+ RECORD_DATE
				+ "=? WHERE "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ STAGE + "=?";
		Object[] params = new Object[] { record.getWeight(),
				record.getRecordDate(), record.getRoleId(),
				record.getCourseId(), record.getStage() };
		SQLiteDatabase dbs = null;
		try {
			dbs = getSqLiteDatabase();
			dbs.beginTransaction();
			try {
				dbs.execSQL(sql, params);
				dbs.setTransactionSuccessful();
			} finally {
				dbs.endTransaction();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbs.close();
		}
		Log.d(TAG, "updateCurWeightRec flag = " + result);
		return result;
	}

	/**
	 * 查找当前分期是否有记录
	 * 
	 * @param record
	 * @return
	 */
	public boolean hasCurRecord(ExerciseRecord record) {
		// Like isNodeRecord, but the match also requires the record date. It answers whether this
		// exact date already has a row, rather than whether the stage has any row at all.
		boolean result = false;
		String sql = "select * from "
				+ TABLE_NAME
				+ " where "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ STAGE
				+ "=? AND "
				+ RECORD_DATE + "=?";
		Log.d(TAG, "hasCurRecord querySql = " + sql);
		SQLiteDatabase dbh = null;
		Cursor cursor = null;
		try {
			dbh = getSqLiteDatabase();
			cursor = dbh.rawQuery(sql, new String[] { record.getRoleId(),
					String.valueOf(record.getCourseId()),
					String.valueOf(record.getStage()), record.getRecordDate() });
			if (cursor.moveToNext()) {
				// 这个时间有记录
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			close(dbh);
		}
		Log.d(TAG, "hasCurRecord flag = " + result);
		return result;
	}

	/**
	 * 查找当前分期是否有目标体重记录
	 * 
	 * @param record
	 * @return
	 */
	public boolean hasTarRecord(ExerciseRecord record) {
		// Same query as isNodeRecord with the opposite result: true as soon as the stage has any
		// row. An exception leaves the answer at false.
		boolean result = false;
		String sql = "select * from "
				+ TABLE_NAME
				+ " where "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ STAGE + "=?";
		Log.d(TAG, "hasTarRecord querySql = " + sql);
		SQLiteDatabase dbh = null;
		Cursor cursor = null;
		try {
			dbh = getSqLiteDatabase();
			cursor = dbh.rawQuery(sql, new String[] { record.getRoleId(),
					String.valueOf(record.getCourseId()),
					String.valueOf(record.getStage())});
			if (cursor.moveToNext()) {
				// 该分期已有记录
				result = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			close(dbh);
		}
		Log.d(TAG, "hasTarRecord flag = " + result);
		return result;
	}

	/**
	 * 查询节点体重记录，按日期升序
	 * 
	 * @param roldID
	 * @param courseId
	 * @return
	 */
	public ArrayList<ExerciseRecord> queryNodeRec(String roldID, int courseId) {
		ArrayList<ExerciseRecord> records = new ArrayList<ExerciseRecord>();
		ExerciseRecord record = null;
		// Node rows with a weight, excluding target rows, sorted by record_date ascending. The
		// date is a text column, so the order comes from string comparison.
		String sql = "select * from "
				+ TABLE_NAME
				+ " where "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ NODE
				+ "=? AND "
				+ STAGE
				+ " != "
				+ STAGE_TARGET
				+ " AND "
				+ WEIGHT + " is not null order by " + RECORD_DATE + " asc";
		Log.d(TAG, "queryRecByNode querySql = " + sql);
		SQLiteDatabase dbs = null;
		Cursor cursor = null;
		try {
			dbs = getSqLiteDatabase();
			cursor = dbs.rawQuery(
					sql,
					new String[] { roldID, String.valueOf(courseId),
							String.valueOf(IS_NODE) });
			// Every matching row is mapped through getRecByCursor. The list is empty, never null,
			// when nothing matches or the query throws.
			while (cursor.moveToNext()) {
				record = getRecByCursor(cursor);
				records.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbs);
		}
		Log.d(TAG, "queryRecByNode record = " + record);
		return records;
	}

	/**
	 * Same as queryNodeRec, except that a row qualifies if it has either a weight or a photo path.
	 * queryPhotoRecs relies on this to list node rows that may have only a photo.
	 */
	public ArrayList<ExerciseRecord> queryPhotoNodeRec(String roldID, int courseId) {
		ArrayList<ExerciseRecord> records = new ArrayList<ExerciseRecord>();
		ExerciseRecord record = null;
		String sql = "select * from "
				+ TABLE_NAME
				+ " where "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ NODE
				+ "=? AND "
				+ STAGE
				+ " != "
				+ STAGE_TARGET
				+ " AND ( "
				+ WEIGHT
				+ " is not null or " + PHOTO_PATH + " is not null ) order by " + RECORD_DATE + " asc";
		Log.d(TAG, "queryRecByNode querySql = " + sql);
		SQLiteDatabase dbs = null;
		Cursor cursor = null;
		try {
			dbs = getSqLiteDatabase();
			cursor = dbs.rawQuery(
					sql,
					new String[] { roldID, String.valueOf(courseId),
							String.valueOf(IS_NODE) });
			while (cursor.moveToNext()) {
				record = getRecByCursor(cursor);
				records.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbs);
		}
		Log.d(TAG, "queryRecByNode record = " + record);
		return records;
	}

	/**
	 * Newest non-target row with a weight, newest by descending record_date text. Returns null
	 * when no row qualifies or the query throws.
	 */
	public ExerciseRecord queryLastRecord(String roldID, int courseId) {
		ExerciseRecord record = null;
		String sql = "select * from "
				+ TABLE_NAME
				+ " where "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=?"
				+ " AND "
				+ STAGE
				+ " != "
				+ STAGE_TARGET
				+ " AND "
				+ WEIGHT
				+ " is not null "
				+ "order by "
				+ RECORD_DATE + " desc limit 1";
		Log.d(TAG, "queryRecByNode querySql = " + sql);
		SQLiteDatabase dbs = null;
		Cursor cursor = null;
		try {
			dbs = getSqLiteDatabase();
			cursor = dbs.rawQuery(
					sql,
					new String[] { roldID, String.valueOf(courseId) });
			if (cursor.moveToNext()) {
				record = getRecByCursor(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbs);
		}
		Log.d(TAG, "queryRecByNode record = " + record);
		return record;
	}

	/**
	 * 分页查询非节点体重记录，按日期降序
	 * 
	 * @param roldID
	 * @param courseId
	 * @param offset
	 * @param length
	 * @return
	 */
	public ArrayList<ExerciseRecord> queryRecsByStage(String roldID,
			int courseId, int offset, int length) {
		ArrayList<ExerciseRecord> exRecs = new ArrayList<ExerciseRecord>();
		// Non-node rows with a weight, newest first. The two trailing placeholders form "limit
		// offset, count": offset 0 and length 2 give the two newest rows.
		String sql = "select * from "
				+ TABLE_NAME
				+ " where "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ NODE
				+ "=? AND "
				+ STAGE
				+ " != "
				+ STAGE_TARGET
				+ " AND "
				+ WEIGHT
				+ " is not null "
				+ "order by "
				+ RECORD_DATE
				+ " desc limit ? , ?";
		Log.d(TAG, "queryRecsByNode querySql = " + sql);
		SQLiteDatabase dbh = null;
		Cursor cursor = null;
		try {
			dbh = getSqLiteDatabase();
			cursor = dbh
					.rawQuery(
							sql,
							new String[] { roldID, String.valueOf(courseId),
									String.valueOf(NOT_NODE), String.valueOf(offset),
									String.valueOf(length) });
			while (cursor.moveToNext()) {
				ExerciseRecord record = getRecByCursor(cursor);
				exRecs.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbh);
		}
		Log.d(TAG, "queryRecsByNode arrExRecs.size() = " + exRecs.size());
		return exRecs;
	}


	/**
	 * Page of non-node rows that have a weight or a photo, ordered oldest first. With offset 0, it
	 * returns the oldest rows, unlike queryRecsByStage, which returns the newest.
	 */
	public ArrayList<ExerciseRecord> queryPhotoRecsByNode(String roldID,
			int courseId, int offset, int length) {
		ArrayList<ExerciseRecord> exRecs = new ArrayList<ExerciseRecord>();
		String sql = "select * from "
				+ TABLE_NAME
				+ " where "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ NODE
				+ "=? AND "
				+ STAGE
				+ " != "
				+ STAGE_TARGET
				+ " AND ( "
				+ WEIGHT
				+ " is not null or "
				+ PHOTO_PATH 
				+ " is not null ) order by "
				+ RECORD_DATE + " asc limit ? , ?";
		Log.d(TAG, "queryRecsByNode querySql = " + sql);
		SQLiteDatabase dbh = null;
		Cursor cursor = null;
		try {
			dbh = getSqLiteDatabase();
			cursor = dbh
					.rawQuery(
							sql,
							new String[] { roldID, String.valueOf(courseId),
									String.valueOf(NOT_NODE), String.valueOf(offset),
									String.valueOf(length)});
			while (cursor.moveToNext()) {
				ExerciseRecord record = getRecByCursor(cursor);
				exRecs.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbh);
		}
		Log.d(TAG, "queryRecsByNode arrExRecs.size() = " + exRecs.size());
		return exRecs;
	}

	/**
	 * 查询全部体重记录，按日期升序
	 * 
	 * @param roldID
	 * @param courseId
	 * @return
	 */
	public ArrayList<ExerciseRecord> queryWeightRecsByNode(String roldID,
			int courseId) {
		ArrayList<ExerciseRecord> exRecs = new ArrayList<ExerciseRecord>();
		// Every non-target row with a weight, node or not, oldest first. queryWeightRecs uses it
		// when the total is at most RECORD_NUM.
		String sql = "select * from "
				+ TABLE_NAME
				+ " where "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ STAGE
				+ " != "
				+ STAGE_TARGET
				+ " AND "
				+ WEIGHT
				+ " is not null "
				+ "order by "
				+ RECORD_DATE + " ASC ";
		Log.d(TAG, "queryWeightRecsByNode querySql = " + sql);
		SQLiteDatabase dbh = null;
		Cursor cursor = null;
		try {
			dbh = getSqLiteDatabase();
			cursor = dbh.rawQuery(sql,
					new String[] { roldID, String.valueOf(courseId) });
			while (cursor.moveToNext()) {
				ExerciseRecord record = getRecByCursor(cursor);
				exRecs.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbh);
		}
		Log.d(TAG, "queryWeightRecsByNode arrExRecs.size() = " + exRecs.size());
		return exRecs;
	}
	
	/**
	 * Two-argument variant: every non-target row with a weight or a photo, oldest first, with no
	 * paging and no node filter.
	 */
	public ArrayList<ExerciseRecord> queryPhotoRecsByNode(String roldID,
			int courseId) {
		ArrayList<ExerciseRecord> exRecs = new ArrayList<ExerciseRecord>();
		String sql = "select * from "
				+ TABLE_NAME
				+ " where "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ STAGE
				+ " != "
				+ STAGE_TARGET
				+ " AND ( "
				+ WEIGHT
				+ " is not null or "
				+ PHOTO_PATH
				+ " is not null ) order by " 
				+ RECORD_DATE + " ASC ";
		Log.d(TAG, "queryWeightRecsByNode querySql = " + sql);
		SQLiteDatabase dbh = null;
		Cursor cursor = null;
		try {
			dbh = getSqLiteDatabase();
			cursor = dbh.rawQuery(sql,
					new String[] { roldID, String.valueOf(courseId) });
			while (cursor.moveToNext()) {
				ExerciseRecord record = getRecByCursor(cursor);
				exRecs.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbh);
		}
		Log.d(TAG, "queryWeightRecsByNode arrExRecs.size() = " + exRecs.size());
		return exRecs;
	}


	/**
	 * 查询体重记录总数
	 * 
	 * @param roldID
	 * @param courseId
	 * @return
	 */
	public int queryTotalWeightRec(String roldID, int courseId) {
		int total = 0;
		
		// Counts non-target rows with a weight for one role and course, node and non-node alike.
		// queryWeightRecs compares this total with RECORD_NUM.
		String sql = "select count(*) AS count FROM " + TABLE_NAME + " where "
				+ WEIGHT + " is not null AND " + STAGE + " != "
				+ STAGE_TARGET + " AND " + ROLE_ID
				+ "=? AND " + COURSE_ID + "=?";
		Log.d(TAG, "queryTotalWeightRec querySql = " + sql);
		Log.d(TAG, roldID + "@" + courseId);
		SQLiteDatabase dbh = null;
		Cursor cursor = null;
		try {
			dbh = getSqLiteDatabase();
			cursor = dbh.rawQuery(sql,
					new String[] { roldID, String.valueOf(courseId) });
			// count(*) always yields exactly one row, so the result of moveToNext is not checked.
			// If the query throws, total stays 0.
			cursor.moveToNext();
			total = cursor.getInt(cursor.getColumnIndex("count"));
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbh);
		}
		Log.d(TAG, "queryTotalWeightRec total = " + total);
		return total;
	}
	
	public int queryTotalPhotoRec(String roldID, int courseId) {
		int total = 0;
		
		String sql = "select count(*) AS count FROM " + TABLE_NAME + " where ( "
				+ WEIGHT + " is not null or " + PHOTO_PATH + " is not null ) AND " + STAGE + " != "
				+ STAGE_TARGET + " AND " + ROLE_ID
				+ "=? AND " + COURSE_ID + "=?";
		Log.d(TAG, "queryTotalPhotoRec querySql = " + sql);
		Log.d(TAG, roldID + "@" + courseId);
		SQLiteDatabase dbh = null;
		Cursor cursor = null;
		try {
			dbh = getSqLiteDatabase();
			cursor = dbh.rawQuery(sql,
					new String[] { roldID, String.valueOf(courseId) });
			cursor.moveToNext();
			total = cursor.getInt(cursor.getColumnIndex("count"));
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbh);
		}
		Log.d(TAG, "queryTotalWeightRec total = " + total);
		return total;
	}
	
	/**
	 * 查询节点体重记录总数
	 * 
	 * @param roldID
	 * @param courseId
	 * @return
	 */
	private int queryTotalWeightNodeRec(String roldID, int courseId) {
		int total = 0;
		
		// count(*) runs over the inner select, so the result is one per matching row. Two node
		// rows with the same stage count as two, not as one stage.
		String sql = "select count(*) AS count from(SELECT " + STAGE
				+ " FROM " + TABLE_NAME + " where " + WEIGHT
				+ " is not null AND " + NODE + " = " + IS_NODE + " AND " + STAGE + " != " + STAGE_TARGET + " AND "
				+ ROLE_ID + "=? AND " + COURSE_ID + "=?)";
		Log.d(TAG, "queryTotalWeightStageRec querySql = " + sql);
		SQLiteDatabase dbh = null;
		Cursor cursor = null;
		try {
			dbh = getSqLiteDatabase();
			cursor = dbh.rawQuery(sql,
					new String[] { roldID, String.valueOf(courseId) });
			cursor.moveToNext();
			total = cursor.getInt(cursor.getColumnIndex("count"));
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbh);
		}
		Log.d(TAG, "queryTotalWeightStageRec total = " + total);
		return total;
	}

	/**
	 * 查询含体重或照片的节点记录总数
	 * 
	 * @param roldID
	 * @param courseId
	 * @return
	 */
	private int queryTotalPhotoStageRec(String roldID, int courseId) {
		int total = 0;
		
		// Photo counterpart of queryTotalWeightNodeRec: a node row counts when it has a weight or
		// a photo path.
		String sql = "select count(*) AS count from(SELECT " + STAGE
				+ " FROM " + TABLE_NAME + " where ( " + WEIGHT
				+ " is not null or " + PHOTO_PATH + " is not null) AND " + NODE + " = " + IS_NODE + " AND " + STAGE + " != " + STAGE_TARGET + " AND "
				+ ROLE_ID + "=? AND " + COURSE_ID + "=?)";
		Log.d(TAG, "queryTotalWeightStageRec querySql = " + sql);
		SQLiteDatabase dbh = null;
		Cursor cursor = null;
		try {
			dbh = getSqLiteDatabase();
			cursor = dbh.rawQuery(sql,
					new String[] { roldID, String.valueOf(courseId) });
			cursor.moveToNext();
			total = cursor.getInt(cursor.getColumnIndex("count"));
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbh);
		}
		Log.d(TAG, "queryTotalWeightStageRec total = " + total);
		return total;
	}

	/**
	 * 记录不多于RECORD_NUM条时全部返回，否则以节点记录为主，不足时用最近的非节点记录补齐
	 */
	public ArrayList<ExerciseRecord> queryWeightRecs(String roldID, int courseId) {
		ArrayList<ExerciseRecord> exRecs = new ArrayList<ExerciseRecord>();
		// Example: 4 weighted rows are at most 5, so all 4 come back oldest first, whatever their
		// node flag.
		if (queryTotalWeightRec(roldID, courseId) <= RECORD_NUM) {
			exRecs = queryWeightRecsByNode(roldID, courseId);
		} else if (queryTotalWeightNodeRec(roldID, courseId) != RECORD_NUM) {
			ArrayList<ExerciseRecord> arrExRecs = new ArrayList<ExerciseRecord>();
			ArrayList<ExerciseRecord> arrRec = queryNodeRec(roldID, courseId);
			Log.i("ForDB", arrRec.toString());
			// Example: 3 node rows give need = 5 − 3 = 2, so queryRecsByStage fetches the 2 newest
			// non-node rows.
			int need = RECORD_NUM - arrRec.size();
			Log.i("ForDB", need + "");
			ArrayList<ExerciseRecord> arrRecTemp = queryRecsByStage(roldID, courseId, 0, need);
			Log.i("ForDB", arrRecTemp.toString());
			// Builds the result in node order, oldest first. After each node, it appends the
			// fetched non-node rows of the same stage. A fetched row whose stage matches no node
			// is dropped, so the list can hold fewer than RECORD_NUM entries.
			for (int i = 0; i < arrRec.size(); i++) {
				arrExRecs.add(arrRec.get(i));
				// arrRecTemp is newest first, so walking it backwards places the non-node rows
				// under each node in ascending date order.
				for (int j = arrRecTemp.size() - 1; j >= 0; j--) {
					if (arrRecTemp.get(j).getStage() == arrRec.get(i)
							.getStage()) {
						arrExRecs.add(arrRecTemp.get(j));
					}
				}
			}
			Log.i("ForDB", arrExRecs.toString());
			return arrExRecs;
		} else {
			exRecs = queryNodeRec(roldID, courseId);
		}
		return exRecs;
	}
	
	public ArrayList<ExerciseRecord> queryPhotoRecs(String roldID, int courseId) {
		ArrayList<ExerciseRecord> exRecs = new ArrayList<ExerciseRecord>();
		// Photo version of queryWeightRecs. It counts rows that have a weight or a photo, and it
		// tests node-count equality before the mixing branch instead of after it.
		if (queryTotalPhotoRec(roldID, courseId) <= RECORD_NUM) {
			exRecs = queryPhotoRecsByNode(roldID, courseId);
		} else if (queryTotalPhotoStageRec(roldID, courseId) == RECORD_NUM){
			exRecs = queryPhotoNodeRec(roldID, courseId);
		}else {
			// Example: 2 photo node rows give need = 3. The 3 oldest non-node rows with a weight
			// or a photo are fetched and interleaved under the nodes of the same stage.
			ArrayList<ExerciseRecord> arrExRecs = new ArrayList<ExerciseRecord>();
			ArrayList<ExerciseRecord> arrRec = queryPhotoNodeRec(roldID, courseId);
			int need = RECORD_NUM - arrRec.size();
			ArrayList<ExerciseRecord> arrRecTemp = queryPhotoRecsByNode(roldID, courseId, 0, need);
			for (int i = 0; i < arrRec.size(); i++) {
				arrExRecs.add(arrRec.get(i));
				// The fetched page is oldest first, so the reverse walk puts the non-node rows
				// under each node newest first, the opposite of the weight version.
				for (int j = arrRecTemp.size() - 1; j >= 0; j--) {
					if (arrRecTemp.get(j).getStage() == arrRec.get(i)
							.getStage()) {
						arrExRecs.add(arrRecTemp.get(j));
					}
				}
			}
			exRecs = arrExRecs;
		}
		return exRecs;
	}

	/**
	 * Unlike the other methods, it opens the database before the try block, so a failure to open
	 * is not caught here. The finally block still closes the database after the query.
	 */
	public ExerciseRecord queryTarRecord(String roldID, int courseId) {
		SQLiteDatabase dbs = getSqLiteDatabase();
		ExerciseRecord record = null;
		// Returns only the first row of the target stage, ordered by descending record_date text,
		// so only the latest target is used.
		String sql = "select * from "
				+ TABLE_NAME
				+ " where "
				+ ROLE_ID
				+ "=? AND "
				+ COURSE_ID
				+ "=? AND "
				+ STAGE
				+ " = "
				+ STAGE_TARGET
				+ " order by "
				+ RECORD_DATE + " DESC ";
		Log.d(TAG, "queryTarRecord querySql = " + sql);
		Cursor cursor = null;
		try {
			cursor = dbs.rawQuery(
					sql,
					new String[] { roldID, String.valueOf(courseId) });
			if (cursor.moveToNext()) {
				record = getRecByCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			close(cursor);
			close(dbs);
		}
		Log.d(TAG, "queryTarRecord record = " + record);
		return record;
	}

	/**
	 * Maps the current cursor row by looking up column names, so it does not depend on column
	 * order. The node flag is not read and stays unset on the returned record.
	 */
	private ExerciseRecord getRecByCursor(Cursor cursor) {
		String RoleID = cursor.getString(cursor.getColumnIndex(ROLE_ID));
		int CourseId = cursor.getInt(cursor.getColumnIndex(COURSE_ID));
		int Weight = cursor.getInt(cursor.getColumnIndex(WEIGHT));
		String PhotoPath = cursor.getString(cursor.getColumnIndex(PHOTO_PATH));
		int Stage = cursor.getInt(cursor.getColumnIndex(STAGE));
		String RecordDate = cursor.getString(cursor
				.getColumnIndex(RECORD_DATE));
		ExerciseRecord record = new ExerciseRecord();
		record.setRoleId(RoleID);
		record.setCourseId(CourseId);
		record.setWeight(Weight);
		record.setPhotoPath(PhotoPath);
		record.setStage(Stage);
		record.setRecordDate(RecordDate);
		return record;
	}
	
	/**
	 * Null-safe close helpers. A finally block may reach them before the cursor or database was
	 * assigned, because opening or the query itself can throw.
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
