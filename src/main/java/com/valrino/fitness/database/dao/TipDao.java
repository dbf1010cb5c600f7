/*
 * Loads short tip texts from asset text files into the tips table and hands out a random tip of a
 * given type. getTips must run first: it reads the asset named fileName plus .txt line by line and
 * stores each line with fileName as its type. That same name is what queryTipByType later filters
 * on. Each database call opens the helper's writable database and closes it in finally, and
 * exceptions are printed rather than thrown.
 */
package com.valrino.fitness.database.dao;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrino.fitness.database.SqliteOpenerHelper;
import com.valrino.fitness.manager.entity.Tip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

public class TipDao {

	private SqliteOpenerHelper sqliteOpenerHelper;
	
	/**
	 * Shared by all queryTipByType calls on this instance to choose a row position.
	 */
	private Random random;
	
	/** id */
	public static final String ID = "_id";
	/** 内容 */
	public static final String CONTENT = "content";
	/** 类型 */
	public static final String TYPE = "type";
	
	public static final String KEY_TEXT = " text, ";
	public static final String KEY_INT = " INTEGER, ";
	/**
	 * Makes the column a rowid alias, so inserting null for _id lets SQLite assign the next id.
	 */
	public static final String KEY_PRIMARY = " INTEGER PRIMARY KEY, ";
			
	
	public static final String TAG = "TipDao";
	
	public static final String TABLE_NAME = "tips";
	
	
	public static final String FILE_TYPE = ".txt";
	
	public static String CREATE_TIP_SQL = "create table if not exists " + TABLE_NAME 
			+ " (" 
			+ ID+ KEY_PRIMARY//id
			+ CONTENT+ KEY_TEXT //内容
			+ TYPE+ " text" //类型
			+ ");";
	
	private Context context;
	
	public TipDao(Context context) {
		sqliteOpenerHelper = new SqliteOpenerHelper(context);
		this.context = context;
		random = new Random();
	}
	
	private SQLiteDatabase getSqLiteDatabase() {
		return sqliteOpenerHelper.getWritableDatabase();
	}
	
	/**
	 * Adds one tip; the null first value lets SQLite pick _id. Each call opens and closes the
	 * database and runs its own transaction, so loading a file costs one transaction per line.
	 */
	private boolean insertTips(String content, String type){
		boolean flag = false;
		String strSql = "insert into " + TABLE_NAME + " values(?,?,?)";
		Object[] strArgs = {
				null,
				content,
				type
				};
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
		Log.d(TAG, "insertTips flag = " + flag);
		return flag;
	}
	
	/**
	 * Picks a uniformly random row among the tips of this type: with 10 matching rows, nextInt(10)
	 * yields a position from 0 to 9. With no matching rows nextInt(0) throws
	 * IllegalArgumentException, which is caught, and null is returned.
	 */
	public Tip queryTipByType(String type){
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		Tip tip = null;
		String querySql = "select * from "+TABLE_NAME+" where "+TYPE+"=?";
		Log.d(TAG, "queryTipByType querySql = " + querySql);
		try {
			sqLiteDatabase = getSqLiteDatabase();
			cursor =sqLiteDatabase.rawQuery(querySql, new String[]{type});
			int index = random.nextInt(cursor.getCount());
			cursor.moveToPosition(index);
			tip = getTipByCursor(cursor);
			if(tip == null || tip.getContent() == null || "".equals(tip.getContent().trim())){//当取到的数据为空的时候，写死取第4待数据，因为第一待数据为空，用来返回一空行提交
				// This position counts only the rows of the requested type, since the cursor holds
				// nothing else.
				cursor.moveToPosition(3);
				tip = getTipByCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			close(sqLiteDatabase);
		}
		Log.d(TAG, "queryTipByType tip = " + tip);
		return tip;
	}
	
	/**
	 * Counts tips of every type together; returns 0 when the query fails.
	 */
	public int queryTotalTip(){
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		int total = 0;
		String querySql = "select count(*) AS count FROM "+TABLE_NAME;
		Log.d(TAG, "queryTotalTip querySql = " + querySql);
		try {
			sqLiteDatabase = getSqLiteDatabase();
			cursor =sqLiteDatabase.rawQuery(querySql, null);
			cursor.moveToNext();
			total = cursor.getInt(cursor.getColumnIndex("count"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			close(sqLiteDatabase);
		}
		Log.d(TAG, "queryTotalTip total = " + total);
		return total;
	}
	
	/**
	 * Reads the current row by column name; the cursor must already be positioned.
	 */
	private Tip getTipByCursor(Cursor cursor) {
		Tip tip;
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String content = cursor.getString(cursor.getColumnIndex("content"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		tip = new Tip();
		tip.setId(id);
		tip.setContent(content);
		tip.setType(type);
		return tip;
	}
	
	/**
	 * Reading stops at end of file or at the first blank or whitespace-only line, so lines after a
	 * blank one are never loaded. Calling this twice for the same file stores each tip again,
	 * since content has no uniqueness constraint. A missing asset raises IOException, which is
	 * caught and printed.
	 */
	public void getTips(String fileName){
		BufferedReader bufferedReader = null;
		InputStreamReader inputStreamReader = null;
		try {
			AssetManager asset = context.getAssets();
			inputStreamReader = new InputStreamReader(asset.open(fileName + FILE_TYPE)); 
			bufferedReader = new BufferedReader(inputStreamReader);
			String tip = bufferedReader.readLine();
			while(tip != null && !tip.trim().equals("")){
				Log.d(TAG, "tip " + tip+"");
				insertTips(tip, fileName);
				tip = bufferedReader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				// Closing the BufferedReader also closes the reader it wraps; the second close
				// then has no further effect.
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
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
