/*
 * Keeps per-role course progress rows in a local SQLite table of six columns: user, role, course,
 * plan, stage mark and stage site. Each public method opens the writable database through the
 * helper, runs one statement and closes the database in a finally block, so no connection is held
 * between calls. Writes run inside a transaction and report success as a boolean. Reads match rows
 * by role id, or by role id and course id, and turn each row into a CourseLevel through one shared
 * cursor mapper. Failures are printed and become false, null or an empty list rather than being
 * thrown.
 */
package com.valrino.fitness.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrino.fitness.database.SqliteOpenerHelper;
import com.valrino.fitness.entity.FitnessLevel;
import com.valrino.fitness.entity.FitnessStage;
import com.valrino.fitness.manager.entity.CourseLevel;

import java.util.ArrayList;

/**
 * 学习级别对应表
 */

public class UserCourseLevelDao {
    public static final String COURSE_ID = "courseid";
    /**
     * The type suffixes carry the trailing comma, so only the last column is appended without one.
     * CREATE_LEVEL_SQL therefore expands to create table if not exists courselevel (userid text,
     * roleid text, courseid INTEGER, planid INTEGER, stage_mark INTEGER, stage_site INTEGER);
     */
    public static final String KEY_INT = " INTEGER, ";
    public static final String KEY_TEXT = " text, ";
    public static final String PLAN_ID = "planid";
    public static final String ROLE_ID = "roleid";
    public static final String STAGE_MARK = "stage_mark";
    public static final String STAGE_SITE = "stage_site";
    public static final String TABLE_NAME = "courselevel";
    public static final String TAG = "UserCourseLevelDao";
    public static final String USER_ID = "userid";
    /**
     * Built once per DAO from the caller's context; each method below asks it for the database
     * again and closes what it returns.
     */
    private SqliteOpenerHelper sqliteOpenerHelper;

    /**
     * 创建表的sql语句
     */
    public static String CREATE_LEVEL_SQL = "create table if not exists " + TABLE_NAME + " (" + USER_ID + KEY_TEXT + ROLE_ID + KEY_TEXT + COURSE_ID + KEY_INT + PLAN_ID+KEY_INT+STAGE_MARK + KEY_INT + STAGE_SITE + " INTEGER);";

    public UserCourseLevelDao(Context context) {
        this.sqliteOpenerHelper = new SqliteOpenerHelper(context);
    }

    /**
     * 创建和初始化数据库对象
     */
    private SQLiteDatabase getSqLiteDatabase() {
        return sqliteOpenerHelper.getWritableDatabase();
    }

    public boolean insertCourseLevel(FitnessLevel fitnessLevel) {
        boolean flag = false;
        SQLiteDatabase sqLiteDatabase = null;
        FitnessStage fs=fitnessLevel.getFstage();
        Log.d(TAG, "insertCourseLevel fs.getPlanId():" + fs.getPlanId());
        String pid=fs.getPlanId();
        Log.d(TAG, "insertCourseLevel pid:" + pid);
        // Plan ids arrive as strings but are stored in an INTEGER column. This parse and the stage
        // lookup run before the try, so a missing stage or a non-numeric plan id throws to the
        // caller instead of yielding false.
        int planId=Integer.parseInt(pid);
        // The values are positional with no column list, so insertObj must follow the table's
        // column order. The stage mark comes from the nested stage, while the stage site comes
        // from the level itself.
        String insertSql = "insert into " + TABLE_NAME + " values(?,?,?,?,?,?)";
        Object[] insertObj = {fitnessLevel.getUserId(), fitnessLevel.getRoleId(), fitnessLevel.getCourseId(),planId, fs.getStageMark(),fitnessLevel.getStageSite()};
        try {
            sqLiteDatabase = getSqLiteDatabase();
            sqLiteDatabase.beginTransaction();
            try {
                sqLiteDatabase.execSQL(insertSql, insertObj);
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                // If execSQL threw, the transaction ends without being marked successful and is
                // rolled back. The exception then skips flag = true and lands in the catch below.
                sqLiteDatabase.endTransaction();
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            close(sqLiteDatabase);
        }
        Log.d(TAG, "insertCourseLevel flag = " + flag);
        return flag;
    }

    public boolean delLevelByCourse(String roleid, int courseid) {
        boolean flag = false;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getSqLiteDatabase();
            sqLiteDatabase.beginTransaction();
            try {
                // The count of deleted rows is ignored, so a delete that matches nothing still
                // returns true; only an exception gives false.
                sqLiteDatabase.delete(TABLE_NAME, ROLE_ID + "=? AND " + COURSE_ID + "=?", new String[]{roleid, String.valueOf(courseid)});
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            close(sqLiteDatabase);
        }
        Log.d(TAG, "delLevelByCourse flag = " + flag);
        return flag;
    }

    public boolean delLevelByRole(String roleid) {
        boolean flag = false;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getSqLiteDatabase();
            sqLiteDatabase.beginTransaction();
            try {
                sqLiteDatabase.delete(TABLE_NAME, ROLE_ID + "=?", new String[]{roleid});
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            close(sqLiteDatabase);
        }
        Log.d(TAG, "delLevelByRole flag = " + flag);
        return flag;
    }

    public CourseLevel queryLevelByCourse(String roleid, int courseid) {
        CourseLevel courseLevel = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        String querySql = "select * from " + TABLE_NAME + " where " + ROLE_ID + "=? AND " + COURSE_ID + "=?";
        Log.d(TAG, "queryLevelByCourse querySql = " + querySql);
        try {
            sqLiteDatabase = getSqLiteDatabase();
            cursor = sqLiteDatabase.rawQuery(querySql, new String[]{roleid, String.valueOf(courseid)});
            // Only the first matching row is read. The table has no unique key, so repeated
            // inserts for the same role and course can leave extra rows, and those are ignored.
            // Null comes back when nothing matches or the query fails.
            if (cursor.moveToNext()) {
                courseLevel = getLevelByCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
            close(sqLiteDatabase);
        }
        Log.d(TAG, "queryLevelByCourse level = " + courseLevel);
        return courseLevel;
    }

    public ArrayList<CourseLevel> queryLevelByRole(String roleid) {
        ArrayList<CourseLevel> arrCourseLevels = new ArrayList<CourseLevel>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        String querySql = "select * from " + TABLE_NAME + " where " + ROLE_ID + "=?";
        Log.d(TAG, "queryLevelByRole querySql = " + querySql);
        try {
            sqLiteDatabase = getSqLiteDatabase();
            cursor = sqLiteDatabase.rawQuery(querySql, new String[]{roleid});
            // Returns an empty list, never null, when nothing matches or the query fails; a
            // failure partway through keeps the rows already added.
            while (cursor.moveToNext()) {
                CourseLevel courseLevel = getLevelByCursor(cursor);
                arrCourseLevels.add(courseLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
            close(sqLiteDatabase);
        }
        Log.d(TAG, "queryLevelByRole arrCourseLevels.size() = " + arrCourseLevels.size());
        return arrCourseLevels;
    }

    /**
     * 根据cursor获取CourseLevel对象
     */
    private CourseLevel getLevelByCursor(Cursor cursor) {
        // Columns are found by name, so the column order of select * does not matter. The two id
        // columns are read as text and the other four as ints.
        String userid = cursor.getString(cursor.getColumnIndex(USER_ID));
        String roleid = cursor.getString(cursor.getColumnIndex(ROLE_ID));
        int courseid = cursor.getInt(cursor.getColumnIndex(COURSE_ID));
        int planid = cursor.getInt(cursor.getColumnIndex(PLAN_ID));
        int stage_mark = cursor.getInt(cursor.getColumnIndex(STAGE_MARK));
        int stage_site = cursor.getInt(cursor.getColumnIndex(STAGE_SITE));
        CourseLevel courseLevel = new CourseLevel();
        courseLevel.setUserid(userid);
        courseLevel.setRoleid(roleid);
        courseLevel.setCourseid(courseid);
        courseLevel.setPlanid(planid);
        courseLevel.setStage_mark(stage_mark);
        courseLevel.setStage_site(stage_site);
        return courseLevel;
    }

    /**
     * Both close helpers accept null because the finally blocks also run when opening the database
     * or running the query failed before the variable was set.
     */
    private void close(Cursor cursor) {
        if (null != cursor) {
            cursor.close();
        }
    }

    private void close(SQLiteDatabase sqLiteDatabase) {
        if (null != sqLiteDatabase) {
            sqLiteDatabase.close();
        }
    }
}
