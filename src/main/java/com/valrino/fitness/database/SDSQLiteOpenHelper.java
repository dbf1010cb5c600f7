/*
 * Opens and versions a SQLite database the way SQLiteOpenHelper does, but picks the file itself: a
 * fitness folder on mounted external storage, else the app's database path. Subclasses supply
 * onCreate and onUpgrade. getWritableDatabase caches the open handle and runs one of them when the
 * stored version is below the requested one.
 */
package com.valrino.fitness.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.os.Environment;

import java.io.File;

/**
 * 和 SQLiteOpenHelper 一样按版本建表/升级，但数据库文件放在 SD 卡的 fitness 目录下
 * （没有 SD 卡时用应用自己的数据库目录）
 */
public abstract class SDSQLiteOpenHelper {

	public static final String SD_FOLDER = "fitness";

	private final Context mContext;
	private final String mName;
	private final CursorFactory mFactory;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase;

	public SDSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		mContext = context;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	/**
	 * DAO 每次用完都会关闭数据库，所以关闭后再取时重新打开
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		File file;
		// The location is chosen on every reopen, so mounting or removing a card between opens
		// switches between two separate database files.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), SD_FOLDER);
			dir.mkdirs();
			file = new File(dir, mName);
		} else {
			file = mContext.getDatabasePath(mName);
			file.getParentFile().mkdirs();
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, mFactory);
		int version = db.getVersion();
		// Version 0 marks a new file, so onCreate runs; stored 2 with requested 3 runs
		// onUpgrade(db, 2, 3). A stored version above the requested one is left alone.
		if (version < mNewVersion) {
			if (version == 0) {
				onCreate(db);
			} else {
				onUpgrade(db, version, mNewVersion);
			}
			// Written only after the callback returns, so if the callback throws, the old version
			// stays and the callback runs again on the next open.
			db.setVersion(mNewVersion);
		}
		mDatabase = db;
		return db;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
