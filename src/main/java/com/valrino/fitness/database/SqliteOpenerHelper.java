/*
 * Supplies the fitness.db schema at version 6 to SDSQLiteOpenHelper. onCreate builds seven tables
 * from the CREATE statements held by the DAO classes, and onUpgrade runs only the
 * ExerciseRecordDao, BgmDao and TipDao statements. Each method runs its statements inside one
 * transaction.
 */
package com.valrino.fitness.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrino.fitness.database.dao.BgmDao;
import com.valrino.fitness.database.dao.CommendCourseDao;
import com.valrino.fitness.database.dao.CourseDao;
import com.valrino.fitness.database.dao.ExerciseRecordDao;
import com.valrino.fitness.database.dao.PlanDao;
import com.valrino.fitness.database.dao.TipDao;
import com.valrino.fitness.database.dao.UserCourseLevelDao;

public class SqliteOpenerHelper extends SDSQLiteOpenHelper {

    public static final String TAG = "MySqliteOpenerHelper";

    private static String DATABASE_NAME = "fitness.db"; // 数据库名称
    private static int DATABASE_VERSION = 6; // 数据库版本
    
    public SqliteOpenerHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "alex onCreate mSql");
        // Marking the transaction successful before endTransaction is what commits the creates;
        // ending without that mark rolls all of them back.
        db.beginTransaction();
        Log.d(TAG, "alex onCreate CREATE_COURSE_SQL = " + CourseDao.CREATE_COURSE_SQL);
        db.execSQL(CourseDao.CREATE_COURSE_SQL);
        Log.d(TAG, "alex onCreate CREATE_PLAN_SQL = " + PlanDao.CREATE_PLAN_SQL);
        db.execSQL(PlanDao.CREATE_PLAN_SQL);
        Log.d(TAG, "alex onCreate CREATE_LEVEL_SQL = " + UserCourseLevelDao.CREATE_LEVEL_SQL);
        db.execSQL(UserCourseLevelDao.CREATE_LEVEL_SQL);
        Log.d(TAG, "alex onCreate CREATE_LEVEL_SQL = " + CommendCourseDao.CREATE_COMMEND_COURSE_SQL);
        db.execSQL(CommendCourseDao.CREATE_COMMEND_COURSE_SQL);
        
        // These last three creates are the same statements onUpgrade runs, so keep the two lists
        // in step when adding a table here.
        Log.d(TAG, "robin onCreate CREATE_RECORD_SQL = " + ExerciseRecordDao.CREATE_RECORD_SQL);
        db.execSQL(ExerciseRecordDao.CREATE_RECORD_SQL);
        Log.d(TAG, "robin onCreate CREATE_BGM_SQL = " + BgmDao.CREATE_BGM_SQL);
        db.execSQL(BgmDao.CREATE_BGM_SQL);
        Log.d(TAG, "robin onCreate CREATE_TIP_SQL = " + TipDao.CREATE_TIP_SQL);
        db.execSQL(TipDao.CREATE_TIP_SQL);
        
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade ignores oldVersion and newVersion and drops nothing, so the course, plan,
        // level and commend course tables keep whatever shape they already had.
        db.beginTransaction();
        Log.d(TAG, "robin onCreate CREATE_RECORD_SQL = " + ExerciseRecordDao.CREATE_RECORD_SQL);
        db.execSQL(ExerciseRecordDao.CREATE_RECORD_SQL);
        Log.d(TAG, "robin onCreate CREATE_BGM_SQL = " + BgmDao.CREATE_BGM_SQL);
        db.execSQL(BgmDao.CREATE_BGM_SQL);
        Log.d(TAG, "robin onCreate CREATE_TIP_SQL = " + TipDao.CREATE_TIP_SQL);
        db.execSQL(TipDao.CREATE_TIP_SQL);
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
