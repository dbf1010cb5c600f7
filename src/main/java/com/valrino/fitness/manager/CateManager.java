/*
 * Loads the fitness categories from the main server, keeps a display list of them, saves their
 * courses to the local database and downloads any missing images. The server listener runs
 * setCates, writeCoursesToDb and setCourseRes in that order. Only the download listener replies,
 * so by the time the caller hears back, getmCateCourses and getCourses already return the new
 * data. mHandler and mRspFlag are overwritten by each call, so only one request per instance
 * should be in flight at a time.
 */
package com.valrino.fitness.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.CommendCourseDao;
import com.valrino.fitness.database.dao.CourseDao;
import com.valrino.fitness.entity.FitnessCate;
import com.valrino.fitness.entity.FitnessCourse;
import com.valrino.fitness.entity.result.CateResult;
import com.valrino.fitness.entity.result.Result;
import com.valrino.fitness.manager.entity.CateCourse;
import com.valrino.fitness.manager.entity.DownLoadFlie;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.server.DownLoadServer;
import com.valrino.fitness.server.MainServer;
import com.valrino.fitness.server.request.CommonRequest;
import com.valrino.fitness.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CateManager {
	public static final String TAG = "CateManager";
	/**
	 * Category id whose courses are stored in and read from the CommendCourseDao table instead of
	 * the general course table.
	 */
	private static final int CATE_ID_COMMEND = 1;
	
	private Handler mHandler;
	private int mRspFlag;
	private List<FitnessCate> mCates;
	/**
	 * Refilled by setCates on every loaded list.
	 */
	private ArrayList<CateCourse> mCateCourses = new ArrayList<CateCourse>();
	private CommendCourseDao mCommendCourseDao;
	private CourseDao mCourseDao;
	
	private MainServer mMainServer;
	private DownLoadServer mDownLoadServer;
	
	public CateManager(Context context) {
		mCourseDao = new CourseDao(context);
		mCommendCourseDao = new CommendCourseDao(context);
		mMainServer = new MainServer(context);
		mDownLoadServer = new DownLoadServer(context);
	}

	/**
	 * The reply flag and handler are stored before the request is sent, because the listeners read
	 * them when the answers arrive later.
	 */
	public void requestInfo(int rspFlag, Handler handler) {
		this.mRspFlag = rspFlag;
		this.mHandler = handler;
		CommonRequest cr = new CommonRequest(CommonRequestData.getUSER_ID(), CommonRequestData.getROLE_ID());
		mMainServer.setOnServerListener(mOnServerListener);
		mMainServer.requestServer(MainServer.REQUEST_STATE_GET_CATE, cr);
	}
	
	private MainServer.OnServerListener mOnServerListener = new MainServer.OnServerListener() {
		@Override
		public void onResult(Result result, int rspFlag) {
			if(result != null) {
				switch (result.getResultCode()) {

				// Only result code 1 is handled; any other code, or a null result, updates nothing
				// and sends no message to the handler.
				case 1:
					CateResult cr = (CateResult)result;
					mCates = cr.getFcates();
					setCates(mCates);
					writeCoursesToDb(mCates);//保存课程到本地
					// Downloads start last, so the finish message cannot arrive before the list
					// and the database are updated.
					setCourseRes(mCates);
					break;
					
                default:
                	break;
				}
			}
		}
	};
	
	private void setCates(List<FitnessCate> cates) {
		mCateCourses.clear();
		for(FitnessCate fc : cates) {
			String name = fc.getCateName();
			int cateid = fc.getId();
			String imgUrl = fc.getCfile().getFileUrl();
			// Takes the text from the last dot, e.g. ".../yoga.png" gives ".png"; a URL with no
			// dot makes lastIndexOf return -1, and substring then throws.
			String fileType =  imgUrl.substring(imgUrl.lastIndexOf("."));
			
			Log.d(TAG, "setCates name:" + name + ", cateid:" + cateid + ", imgUrl:" + imgUrl + ", fileType:" + fileType);
			
			mCateCourses.add(new CateCourse(name, cateid, imgUrl, fileType));
		}
	}
	
	public ArrayList<CateCourse> getmCateCourses() {
		return mCateCourses;
	}

	/**
	 * Category 1 reads the whole CommendCourseDao table; any other id filters the general course
	 * table by category.
	 */
	public ArrayList<FitnessCourse> getCourses(int cateid) {
		if(cateid == CATE_ID_COMMEND) {
			return mCommendCourseDao.queryCourse();
		}
		return mCourseDao.queryCourseByCateId(cateid);
	}
	
	private DownLoadServer.OnDownLoadListener mOnDownLoadListener = new DownLoadServer.OnDownLoadListener() {
		@Override
		public void onResult(boolean isFinish) {
			// Replies with the stored flag whether or not the download finished, with no status in
			// arg1, and sends nothing once stop has cleared the handler.
			Message msg = new Message();
			msg.what = mRspFlag;
			if(mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	};
	
	private void setCourseRes(List<FitnessCate> cates) {
		FileUtils.setFolder(CommonData.RES_PATH_CATE);
		FileUtils.setFolder(CommonData.RES_PATH_COURSES);
		mDownLoadServer.clearDownLoadFile();
		mDownLoadServer.setOnDownLoadListener(mOnDownLoadListener);//设置下载监听器
		for(FitnessCate fc : cates) {
			
			
			String url = fc.getCfile().getFileUrl();
			String fileExt = url.substring(url.lastIndexOf("."));
			// The local name is the category name plus the URL's extension, e.g. "Yoga" with
			// "a.jpg" becomes RES_PATH_CATE + "Yoga.jpg"; course images below follow the same
			// rule, keyed by course name.
			String file = CommonData.RES_PATH_CATE + fc.getCateName() + fileExt;
			Log.d(TAG, "setCourseRes cate file:" + file);
			// A name that resolves outside the folder, such as one holding "../", is skipped, and
			// so is a file already on disk.
			if(isInFolder(CommonData.RES_PATH_CATE, file) && !FileUtils.isExits(file)) {
				DownLoadFlie dlf = new DownLoadFlie(url, file);
				mDownLoadServer.addDownLoadFile(dlf);//将下载的资源添加到队列中
			}
			
			
			
			for(FitnessCourse course : fc.getFcourses()) {
				url = course.getImageUrl();
				Log.d(TAG, "setCourseRes course url:" + url);
				fileExt = url.substring(url.lastIndexOf("."));
				file = CommonData.RES_PATH_CATE + course.getCourseName() + fileExt;
				Log.d(TAG, "setCourseRes course file:" + file);
				if(isInFolder(CommonData.RES_PATH_CATE, file) && !FileUtils.isExits(file)) {
					DownLoadFlie dlf = new DownLoadFlie(url, file);
					mDownLoadServer.addDownLoadFile(dlf);//将下载的资源添加到队列中
				}
			}
		}

		mDownLoadServer.startDownLoad();
		
	}

	/**
	 * Resolves both paths with getCanonicalPath, which removes ".." and links, then requires the
	 * target to start with the folder plus a separator, so "/res/cate2/x" does not pass for the
	 * folder "/res/cate". A path that fails to resolve counts as outside.
	 */
	private static boolean isInFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Category 1 is replaced wholesale. Other categories are rewritten only when the stored count
	 * differs, so same-count content changes are not picked up. The category's stored courses are
	 * deleted first, so courses the server dropped go too, and each course is deleted by id before
	 * insert to avoid duplicate rows.
	 */
	private void writeCoursesToDb(List<FitnessCate> cates) {
		Log.d(TAG, "writeCoursesToDb ");
		for(FitnessCate cate : cates) {
			Log.d(TAG, "writeCoursesToDb course size:" + cate.getFcourses().size());
			if(cate.getId() == CATE_ID_COMMEND) {
				Log.d(TAG, " writeCoursesToDb CATE_ID_COMMEND");
				mCommendCourseDao.delAllCourse();
				for(FitnessCourse course : cate.getFcourses()) {
					Log.d(TAG, "writeCoursesToDb insert :" + course);
					mCommendCourseDao.insertCourse(course);
				}
			} else {
				Log.d(TAG, " writeCoursesToDb not CATE_ID_COMMEND");
				// Compares the stored count with the count the server sent. For example, 3 stored
				// and 4 sent triggers the rewrite, while 4 and 4 leaves the rows as they are.
				ArrayList<FitnessCourse> arr = mCourseDao.queryCourseByCateId(cate.getId());
				if(arr.size() != cate.getFcourses().size()) {//课程数量不对就更新
					for(FitnessCourse old : arr) {
						mCourseDao.delCourse(old.getId());
					}
					for(FitnessCourse course : cate.getFcourses()) {
						Log.d(TAG, "writeCoursesToDb insert :" + course);
						mCourseDao.delCourse(course.getId());
						mCourseDao.insertCourse(course);
					}
				}
			}
			
		}
	}
	
	/**
	 * Only drops the handler: requests already sent still run and write the database, but their
	 * finish message is not delivered.
	 */
	public void stop() {
		mHandler = null;
	}
}
