/*
 * Holds app-wide shared values: storage paths on internal storage and the SD card, process-wide
 * flags and string keys. Constants ending in _LOC are fixed internal paths and those ending in _SD
 * are their SD card counterparts, while the matching non-final RES_PATH fields start empty. The
 * static flags are plain mutable fields visible to all code in the process.
 */
package com.valrino.fitness.common;

/**
 * 应用程序的通用数据部分
 *
 */
public class CommonData {
	

    public static final String TAG = "CommonData";


    public static String SEPARATOR = "/";
    
    /**
     * Every path ends with a separator so a file name can be appended directly; RES_PATH_CATE_LOC,
     * for example, is the files directory plus fitness/cates/.
     */
    public static final String RES_PATH_LOC = "/data/data/com.valrino.fitness.activity/files/";
    public static String RES_PATH = "";
    public static final String RES_PATH_CATE_LOC =
            RES_PATH_LOC + "fitness/cates/";
    public static String RES_PATH_CATE = "";
    public static final String RES_PATH_COURSES_LOC =
            RES_PATH_LOC + "fitness/courses/";
    public static String RES_PATH_COURSES = "";
    /**
     * Downloads on internal storage go straight into the files directory, while on the SD card
     * they go in /sdcard/fitness/, one level above cates, courses and photos.
     */
    public static final String RES_PATH_DOWNLOAD_LOC = RES_PATH_LOC;
    public static String RES_PATH_DOWNLOAD = "";
    public static final String RES_PATH_PHOTOS_LOC =RES_PATH_LOC+"photos/";// 照片存放地址
    public static String RES_PATH_PHOTOS = "";// 照片存放地址
    
    public static final String RES_PATH_SD = "/sdcard/";
    public static final String RES_PATH_CATE_SD =
            RES_PATH_SD + "fitness/" +"cates/";
    public static final String RES_PATH_COURSES_SD =
            RES_PATH_SD + "fitness/" +"courses/";
    public static final String RES_PATH_DOWNLOAD_SD =
            RES_PATH_SD + "fitness/"; ///sdcard/fitness
    public static final String RES_PATH_PHOTOS_SD =
            RES_PATH_SD + "fitness/"+"photos/";// 照片存放地址
    
    
    
	/**
	 * All these flags start false except IS_HOME_PRESSED, which starts true.
	 */
	public static boolean HAS_SD_CARD = false;
	public static boolean IS_UPDATE_LATER = false;// 升级提示选择以后再说
	public static String APK_NAME = "fitness.apk";
	public static boolean IS_SERVICE_START = false;
	// 是否按下home键
	public static boolean IS_HOME_PRESSED = true;
	/**
	 * 设备是否有摄像头
	 */
	public static boolean HAS_CAMERA = false;
	/**
	 * 表示当前选中的是那个plan
	 */
	public static final String PLAN_ID_SELECTED = "planIdSelected";
	public static final String EXE_TOTAL_TIME = "exe_plan_toal_time";
	public static final String COURSE_ID_SELECTED = "courseIdSelected";
	public static final String COURSE_NAME_SELECTED = "courseNameSelected";
	public static final String CAT_ID_SELECTED = "categoryidSelected";
	public static final String CAT_ID = "categoryid";
	public static final String HOME_JUMP_FLAG = "home_choose_jump_flag";
	public static final String ROLE_SLIM = "slim";
	public static final String ROLE_BEAUTY = "beauty";
	public static final String ROLE_POWER = "power";
	public static final String ROLE_BALANCE = "balance";
	public static final String TIP_LOSE_WEIGHT = "LoseWeight";
	public static final String TIP_DIET = "Diet";
	public static final String TIP_HEALTH = "Health";
	
	public static final String STEP_LAST_ONCLICK = "lastclick";
	public static final String STEP_NUMBER = "stepNumberAll";
	public static final String NEW_OLD = "newOrOld";
}
