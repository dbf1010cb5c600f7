/*
 * Stores one background-music path per role and course in the bgm table, and lists the device's
 * audio files so the user can pick one. Each table method opens the database through
 * sqliteOpenerHelper, runs one statement, and closes the database in a finally block. Writes run
 * in a transaction and return false instead of throwing. Reads return null when nothing matches.
 * scanAllAudioFiles reads the media store through the stored Context instead.
 */
package com.valrino.fitness.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.util.Log;

import com.valrino.fitness.database.SqliteOpenerHelper;
import com.valrino.fitness.manager.entity.Bgm;

import java.util.ArrayList;
import java.util.HashMap;

public class BgmDao {
	public static final String TAG = "BgmDao";
	/**
	 * Used only by scanAllAudioFiles, which needs its ContentResolver.
	 */
	private Context context;

	private SqliteOpenerHelper sqliteOpenerHelper;
	
	
	public static final String TABLE_NAME = "bgm";
	public static final String ROLE_ID = "roleid";
	public static final String COURSE_ID = "courseid";
	public static final String MUSIC_PATH = "music_path";
	//type
	public static final String KEY_TEXT = " text, ";
	/**
	 * KEY_TEXT and KEY_INT carry the trailing comma, so the last column is written as " text" with
	 * none; the result reads create table if not exists bgm (roleid text, courseid INTEGER,
	 * music_path text);. No key is declared, so rows may repeat a role and course.
	 */
	public static final String KEY_INT = " INTEGER, ";
    //table sql 
	public static String CREATE_BGM_SQL = "create table if not exists " + TABLE_NAME + " ("
											+ ROLE_ID + KEY_TEXT
											+ COURSE_ID + KEY_INT
											+ MUSIC_PATH + " text"
											+ ");";
	
	
	public BgmDao(Context context) {
		sqliteOpenerHelper = new SqliteOpenerHelper(context);
		this.context = context;
	}
	
	private SQLiteDatabase getSqLiteDatabase() {
		return sqliteOpenerHelper.getWritableDatabase();
	}
	
	public boolean insertBgm(Bgm bgm) {
		boolean flag = false;
		// The positional values(?,?,?) follow the column order roleid, courseid, music_path, and
		// strArgs must keep that order. Nothing blocks a second row for the same pair, so callers
		// can test hasBgm and use updateBgm instead.
		String strSql = "insert into " + TABLE_NAME + " values(?,?,?)";
		Object[] strArgs = new Object[] { bgm.getRoleId(),
				bgm.getCourseId(), bgm.getMusicPath() };
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.execSQL(strSql, strArgs);
				sqLiteDatabase.setTransactionSuccessful();
			} finally {
				// If execSQL threw, setTransactionSuccessful was skipped, so this rolls the write
				// back and the outer catch leaves flag false.
				sqLiteDatabase.endTransaction();
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(sqLiteDatabase);
		}

		Log.d(TAG, "insertBgm flag = " + flag);
		return flag;
	}
	
	public boolean updateBgm(Bgm bgm){
    	String strSql = "UPDATE " + TABLE_NAME
				+ " SET " + MUSIC_PATH + "=?"
				+ " WHERE " + ROLE_ID + "=? AND " + COURSE_ID + "=?";
    	
    	Log.d(TAG, "updateBgm strSql = " + strSql);
    	
    	boolean flag = false;
		// The path comes first to match the SET placeholder, which precedes the two WHERE
		// placeholders. Zero matching rows still returns true, because execSQL reports no count.
		Object[] strArgs = new Object[] { bgm.getMusicPath(),
				bgm.getRoleId(), bgm.getCourseId() };
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.execSQL(strSql, strArgs);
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

		Log.d(TAG, "updateCurWeightRec flag = " + flag);
		return flag;
    }
	
	public boolean delBgm(String roleid, int courseId){
		boolean flag = false;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				// Removes every row with this role and course. A miss still counts as success.
				sqLiteDatabase.delete(TABLE_NAME, ROLE_ID + "=? AND " + COURSE_ID + "=?", new String[]{roleid, String.valueOf(courseId)});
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
		Log.d(TAG, "delRecByDate flag = " + flag);
		return flag;
	}
	
	public boolean hasBgm(Bgm bgm){
		boolean flag = false;
		String querySql = "select * from " + TABLE_NAME
				+ " where " + ROLE_ID + "=? AND " + COURSE_ID + "=?";
		Log.d(TAG, "hasBgm querySql = " + querySql);
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try{
			sqLiteDatabase = getSqLiteDatabase();
			cursor = sqLiteDatabase.rawQuery(querySql, new String[]{bgm.getRoleId(), String.valueOf(bgm.getCourseId())});
			// Only whether a first row exists matters. Its contents are not read.
			if(cursor.moveToNext()) {
				flag = true;
			}
			cursor.close();
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			close(cursor);
			close(sqLiteDatabase);
		}
		
		Log.d(TAG, "hasCurRecord flag = " + flag);
		return flag;
	}
	
	public Bgm queryBgm(String roleid, int courseId) {
		Bgm record = null;

		String querySql = "select * from " + TABLE_NAME
				+ " where " + ROLE_ID + "=? AND " + COURSE_ID + "=?";
		Log.d(TAG, "queryBgm querySql = " + querySql);
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = getSqLiteDatabase();
			cursor = sqLiteDatabase.rawQuery(querySql, new String[]{roleid, String.valueOf(courseId)});
			// If several rows share the pair, only the first returned is mapped.
			if (cursor.moveToNext()) {
				record = getBgmByCursor(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			close(sqLiteDatabase);
		}

		Log.d(TAG, "queryBgm record = " + record);
		return record;
	}
	
	/**
	 * Columns are found by name, so the mapping does not depend on column order. The cursor must
	 * already be on a row.
	 */
	private Bgm getBgmByCursor(Cursor cursor){
		String roleid = cursor.getString(cursor.getColumnIndex(ROLE_ID));
		int courseid = cursor.getInt(cursor.getColumnIndex(COURSE_ID));
		String musicPath = cursor.getString(cursor.getColumnIndex(MUSIC_PATH));
		
		Bgm bgm = new Bgm();
		bgm.setRoleId(roleid);
		bgm.setCourseId(courseid);
		bgm.setMusicPath(musicPath);
		
		return bgm;
	}
	
	/**
	 * 根据扫描结果把媒体库字段组中标题、路径、时长赋予到指定的数组集合中
	 * 系统自带音乐放在首位
	 */
	public ArrayList<HashMap<String, Object>> scanAllAudioFiles() {
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		// The built-in entry is added before the scan, so it stays first even when no files are
		// found. Its url is the literal "default", not a path.
		HashMap<String, Object> map0 = new HashMap<String, Object>();
		//default bgm
		map0.put("musicTitle", "系统音乐");
		map0.put("musicFileUrl" ,"default");
		map0.put("time","3:00");
		mylist.add(map0);

		// 生成动态数组，加入数据
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
		Log.i(TAG, "cursor：" + cursor);
		// Results are sorted by TITLE_KEY. A null or empty cursor skips the loop, leaving only the
		// default entry.
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {

				Long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));// 文件大小
				Log.i(TAG, size + "");
				// 忽略不大于10KB的文件
				if (size > 10 * 1024) {
					String tilte = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));// 路径
					// DURATION is in milliseconds. DATA gives the file path stored as
					// musicFileUrl.
					int time = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));// 时长

					String totaltime = "";

					// Formats the duration as minutes:seconds with the seconds padded to two
					// digits. For example, 125000 ms gives 125000/60000 = 2 and 125 % 60 = 5, so
					// "2:05", while 600000 ms gives "10:00".
					if ((time / 1000 % 60) < 10) {
						totaltime = time / 60000 + ":0" + time / 1000 % 60;
					} else {
						totaltime = time / 60000 + ":" + time / 1000 % 60;
					}
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("musicTitle", tilte);
					map.put("musicFileUrl", url);
					map.put("time", totaltime);
					mylist.add(map);
				}
				cursor.moveToNext();
			}
			close(cursor);
			return mylist;
		}
		close(cursor);
		return mylist;
	}
	
	/**
	 * Both close helpers accept null, because the finally blocks also run when opening the
	 * database or the cursor threw before assignment.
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
