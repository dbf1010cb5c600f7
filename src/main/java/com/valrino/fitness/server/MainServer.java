/*
 * Sends one HTTP POST per request type to a backend and hands the parsed result to a single
 * listener. requestServer records the request code and request object, then starts a RequestThread
 * that copies both and switches on the code to one private method. Each method builds name/value
 * pairs, appends a path suffix to a base URL from CommonRequestData, posts through NetUtils and
 * parses the reply with a matching JsonUtils method. The listener is called on that background
 * thread with the RSP_STATE code, and with a null result when posting or parsing throws. A
 * listener must be set before requestServer, or no request is sent.
 */
package com.valrino.fitness.server;

import android.content.Context;
import android.util.Log;

import com.valrino.fitness.entity.result.CateResult;
import com.valrino.fitness.entity.result.CourseResult;
import com.valrino.fitness.entity.result.LoginResult;
import com.valrino.fitness.entity.result.PlanLogResult;
import com.valrino.fitness.entity.result.PlanResult;
import com.valrino.fitness.entity.result.Result;
import com.valrino.fitness.entity.result.UserInfoResult;
import com.valrino.fitness.entity.result.UserLogResult;
import com.valrino.fitness.server.request.CommonRequest;
import com.valrino.fitness.server.request.GetCourseUpdateRequest;
import com.valrino.fitness.server.request.GetExcLogRequest;
import com.valrino.fitness.server.request.GetPlanRequest;
import com.valrino.fitness.server.request.LoginRequest;
import com.valrino.fitness.server.request.SetUserLogRequest;
import com.valrino.fitness.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainServer {
	public static final String TAG = "MainServer";
	/**
	 * Path suffixes appended directly to a base URL; most use CommonRequestData.getServerUrl(),
	 * while URL_LOGIN and URL_EXIT use getLoginUrl().
	 */
	private static final String URL_GET_CATE = "getCateCourse";
	private static final String URL_GET_COURSE_UPDATE = "getCourseUpdate";
	private static final String URL_GET_USER_INFO = "getUserInfo";
	private static final String URL_GET_EXC_LOG = "getPlanLogs";
	private static final String URL_SET_USER_LOG = "saveUserLog";
	private static final String URL_GET_PLAN = "getStudyPlan";
	private static final String URL_GET_RECENT_LOG = "getNewestUserLog";
	private static final String URL_INSERT_USER = "insertUser";
	private static final String URL_LOGIN = "Login";
	private static final String URL_EXIT = "exit";

	/**
	 * Request codes passed to requestServer; each selects one case in RequestThread.run.
	 */
	public static final int REQUEST_STATE_GET_CATE = 0;
	public static final int REQUEST_STATE_GET_COURSE_UPDATE = 1;
	public static final int REQUEST_STATE_GET_USER_INFO = 2;
	public static final int REQUEST_STATE_GET_EXC_LOG = 3;
	public static final int REQUEST_STATE_SET_USER_LOG = 4;
	public static final int REQUEST_STATE_GET_PLAN = 5;
	public static final int REQUEST_STATE_GET_RECENT_LOG = 6;
	public static final int REQUEST_STATE_INSERT_USER = 7;
	public static final int REQUEST_STATE_LOGIN = 8;
	public static final int REQUEST_STATE_EXIT = 9;

	/**
	 * Response codes passed as the type to onResult; each is its request code plus 100, e.g.
	 * REQUEST_STATE_LOGIN (8) is answered with RSP_STATE_LOGIN (108).
	 */
	public static final int RSP_STATE_GET_CATE = 100;
	public static final int RSP_STATE_GET_COURSE_UPDATE = 101;
	public static final int RSP_STATE_GET_USER_INFO = 102;
	public static final int RSP_STATE_GET_EXC_LOG = 103;
	public static final int RSP_STATE_SET_USER_LOG = 104;
	public static final int RSP_STATE_GET_PLAN = 105;
	public static final int RSP_STATE_GET_RECENT_LOG = 106;
	public static final int RSP_STATE_INSERT_USER = 107;
	public static final int RSP_STATE_LOGIN = 108;
	public static final int RSP_STATE_EXIT = 109;

	/**
	 * Passed to NetUtils.getStringByPost on every request.
	 */
	private Context mContext = null;
	/**
	 * These two hold the latest requestServer arguments only until the next RequestThread copies
	 * them in its field initializers.
	 */
	private int mReqtState;
	/**
	 * Read by the worker thread when its result is ready, not copied at start, so a listener
	 * replaced in the meantime receives the pending result.
	 */
	private OnServerListener mOnServerListener;
	private CommonRequest mCommonRequest;

	public MainServer(Context context) {
		this.mContext = context;
	}

	/**
	 * Starts one background request. The thread takes the type and the request when it is
	 * created, so a second call on the same instance does not change what the first thread sends.
	 */
	public void requestServer(int state, CommonRequest common) {
		Log.d(TAG, "requestServer flag = " + state);
		mReqtState = state;
		mCommonRequest = common;
		// Without a listener no thread is started, so the request is dropped with only an error
		// log and no callback.
		if (mOnServerListener != null) {
			new RequestThread().start();
		} else {
			Log.e(TAG, "requestServer mOnServerListener = null");
		}
	}

	/**
	 * Has to be called before requestServer for any request to be sent.
	 */
	public void setOnServerListener(OnServerListener listener) {
		this.mOnServerListener = listener;
	}

	/**
	 * Callback for every finished request; it runs on the RequestThread, not on the thread that
	 * called requestServer, and result may be null.
	 */
	public interface OnServerListener {
		public void onResult(Result result, int type);
	}

	/**
	 * Field initializers run in the constructor, which requestServer calls right after assigning
	 * the outer fields, so each thread keeps the code and request it was started with.
	 */
	class RequestThread extends Thread {
		private final int mReqtState = MainServer.this.mReqtState;
		private final CommonRequest mCommonRequest = MainServer.this.mCommonRequest;

		@Override
		public void run() {
			Result result = null;
			// A code matching no case ends the thread without calling the listener. Cases that
			// cast need the matching request subclass, e.g. REQUEST_STATE_GET_PLAN needs a
			// GetPlanRequest; any other type throws ClassCastException here and no callback is
			// made.
			switch (mReqtState) {
			case REQUEST_STATE_GET_CATE:
				result = getCateResult(mCommonRequest);
				mOnServerListener.onResult(result, RSP_STATE_GET_CATE);
				break;
			case REQUEST_STATE_GET_COURSE_UPDATE:
				GetCourseUpdateRequest course = (GetCourseUpdateRequest) mCommonRequest;
				result = getCourseResult(course);
				mOnServerListener.onResult(result, RSP_STATE_GET_COURSE_UPDATE);
				break;
			case REQUEST_STATE_GET_USER_INFO:
				result = getUserInfoResult(mCommonRequest);
				mOnServerListener.onResult(result, RSP_STATE_GET_USER_INFO);
				break;
			case REQUEST_STATE_GET_EXC_LOG:
				GetExcLogRequest req = (GetExcLogRequest) mCommonRequest;
				result = getExcLogResult(req);
				mOnServerListener.onResult(result, RSP_STATE_GET_EXC_LOG);
				break;
			case REQUEST_STATE_SET_USER_LOG:
				SetUserLogRequest setUserLogRequest = (SetUserLogRequest) mCommonRequest;
				result = setUserLog(setUserLogRequest);
				mOnServerListener.onResult(result, RSP_STATE_SET_USER_LOG);
				break;
			case REQUEST_STATE_GET_PLAN:
				GetPlanRequest getPlanRequest = (GetPlanRequest) mCommonRequest;
				result = getPlanResult(getPlanRequest);
				mOnServerListener.onResult(result, RSP_STATE_GET_PLAN);
				break;
			case REQUEST_STATE_GET_RECENT_LOG:
				result = getRecentLogResult(mCommonRequest);
				mOnServerListener.onResult(result, RSP_STATE_GET_RECENT_LOG);
				break;
			// Both insertUserInfo and getRecentLogResult take a plain CommonRequest, so no cast is
			// needed.
			case REQUEST_STATE_INSERT_USER:
				result = insertUserInfo(mCommonRequest);
				mOnServerListener.onResult(result, RSP_STATE_INSERT_USER);
				break;
			case REQUEST_STATE_LOGIN:
				LoginRequest loginRequest = (LoginRequest) mCommonRequest;
				result = login(loginRequest);
				mOnServerListener.onResult(result, RSP_STATE_LOGIN);
				break;
			// Exit reuses LoginRequest, whose user id and token are sent as well as the login
			// fields.
			case REQUEST_STATE_EXIT:
				LoginRequest exitRequest = (LoginRequest) mCommonRequest;
				result = exit(exitRequest);
				mOnServerListener.onResult(result, RSP_STATE_EXIT);
				break;
			}
		}
	}

	/**
	 * Posts the three common fields (requestId, userId, roleId) and returns the parsed category
	 * result, or null if the post or parse throws.
	 */
	private CateResult getCateResult(CommonRequest common) {
		CateResult res = null;
		List<NameValuePair> commRequest = new ArrayList<NameValuePair>();
		commRequest.add(new BasicNameValuePair("requestId", common.getRequestid()));
		commRequest.add(new BasicNameValuePair("userId", common.getUserId()));
		commRequest.add(new BasicNameValuePair("roleId", common.getRoleId()));
		try {
			// No separator is inserted, so the base URL must already end with any slash the path
			// needs.
			String urlStr = CommonRequestData.getServerUrl() + URL_GET_CATE;
			Log.d(TAG, "getCateResult url :" + urlStr);
			// Blocks this worker thread until the response body comes back as a string.
			String sin = NetUtils.getStringByPost(mContext, commRequest, urlStr);
			Log.d(TAG, "getCateResult sin :" + sin);
			res = JsonUtils.paseCateResultJson(sin);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "getCateResult 获取数据失败!");
		}
		return res;
	}

	/**
	 * Same as the common request plus courseId and updateNum, all read from
	 * GetCourseUpdateRequest.
	 */
	private CourseResult getCourseResult(GetCourseUpdateRequest updateCourse) {
		CourseResult res = null;
		List<NameValuePair> commRequest = new ArrayList<NameValuePair>();
		commRequest.add(new BasicNameValuePair("requestId", updateCourse.getRequestid()));
		commRequest.add(new BasicNameValuePair("userId", updateCourse.getUserId()));
		commRequest.add(new BasicNameValuePair("roleId", updateCourse.getRoleId()));
		commRequest.add(new BasicNameValuePair("courseId", updateCourse.getCourseId()));
		commRequest.add(new BasicNameValuePair("updateNum", updateCourse.getUpdateNum()));
		try {
			String urlStr = CommonRequestData.getServerUrl() + URL_GET_COURSE_UPDATE;
			Log.d(TAG, "getCourseResult url :" + urlStr);
			String sin = NetUtils.getStringByPost(mContext, commRequest, urlStr);
			Log.d(TAG, "getCourseResult sin :" + sin);
			res = JsonUtils.paseCourseResultJson(sin);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "getCourseResult 获取数据失败!");
		}
		return res;
	}

	/**
	 * Sends only the three common fields and parses the reply into a UserInfoResult.
	 */
	private UserInfoResult getUserInfoResult(CommonRequest common) {
		UserInfoResult res = null;
		List<NameValuePair> commRequest = new ArrayList<NameValuePair>();
		commRequest.add(new BasicNameValuePair("requestId", common.getRequestid()));
		commRequest.add(new BasicNameValuePair("userId", common.getUserId()));
		commRequest.add(new BasicNameValuePair("roleId", common.getRoleId()));
		try {
			String urlStr = CommonRequestData.getServerUrl() + URL_GET_USER_INFO;
			Log.d(TAG, "getUserInfoResult url :" + urlStr);
			String sin = NetUtils.getStringByPost(mContext, commRequest, urlStr);
			Log.d(TAG, "getUserInfoResult sin :" + sin);
			res = JsonUtils.paseUserInfoResultJson(sin);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "getUserInfoResult 获取数据失败!");
		}
		return res;
	}

	/**
	 * Adds monthStr to the common fields; its log tag reads getExcResult rather than the method
	 * name.
	 */
	private PlanLogResult getExcLogResult(GetExcLogRequest logReq) {
		PlanLogResult res = null;
		List<NameValuePair> commRequest = new ArrayList<NameValuePair>();
		commRequest.add(new BasicNameValuePair("requestId", logReq.getRequestid()));
		commRequest.add(new BasicNameValuePair("userId", logReq.getUserId()));
		commRequest.add(new BasicNameValuePair("roleId", logReq.getRoleId()));
		commRequest.add(new BasicNameValuePair("monthStr", logReq.getMonthStr()));
		try {
			String urlStr = CommonRequestData.getServerUrl() + URL_GET_EXC_LOG;
			Log.d(TAG, "getExcResult url :" + urlStr);
			String sin = NetUtils.getStringByPost(mContext, commRequest, urlStr);
			Log.d(TAG, "getExcResult sin :" + sin);
			res = JsonUtils.paseGetExcLogResultJson(sin);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "getExcResult 获取数据失败!");
		}
		return res;
	}

	/**
	 * Same three common fields as getUserInfoResult, sent to a different path and parsed as a
	 * UserLogResult.
	 */
	private UserLogResult getRecentLogResult(CommonRequest common) {
		UserLogResult res = null;
		List<NameValuePair> commRequest = new ArrayList<NameValuePair>();
		commRequest.add(new BasicNameValuePair("requestId", common.getRequestid()));
		commRequest.add(new BasicNameValuePair("userId", common.getUserId()));
		commRequest.add(new BasicNameValuePair("roleId", common.getRoleId()));
		try {
			String urlStr = CommonRequestData.getServerUrl() + URL_GET_RECENT_LOG;
			Log.d(TAG, "getRecentLogResult url :" + urlStr);
			String sin = NetUtils.getStringByPost(mContext, commRequest, urlStr);
			Log.d(TAG, "getRecentLogResult sin :" + sin);
			res = JsonUtils.paseGetRecentLogResultJson(sin);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "getRecentLogResult 获取数据失败!");
		}
		return res;
	}

	/**
	 * Sends seven fields, the common three plus courseId, stageId, stageSite and exerciseLength,
	 * and returns a plain Result rather than a subclass.
	 */
	private Result setUserLog(SetUserLogRequest userLog) {
		Result res = null;
		List<NameValuePair> commRequest = new ArrayList<NameValuePair>();
		commRequest.add(new BasicNameValuePair("requestId", userLog.getRequestid()));
		commRequest.add(new BasicNameValuePair("userId", userLog.getUserId()));
		commRequest.add(new BasicNameValuePair("roleId", userLog.getRoleId()));
		commRequest.add(new BasicNameValuePair("courseId", userLog.getCourseId()));
		commRequest.add(new BasicNameValuePair("stageId", userLog.getStageId()));
		commRequest.add(new BasicNameValuePair("stageSite", userLog.getStageSite()));
		commRequest.add(new BasicNameValuePair("exerciseLength", userLog.getExerciseLength()));
		try {
			String urlStr = CommonRequestData.getServerUrl() + URL_SET_USER_LOG;
			Log.d(TAG, "setUserLog url :" + urlStr);
			String sin = NetUtils.getStringByPost(mContext, commRequest, urlStr);
			Log.d(TAG, "setUserLog sin :" + sin);
			res = JsonUtils.paseSetUserLogResultJson(sin);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "setUserLog 获取数据失败!");
		}
		return res;
	}

	/**
	 * Adds planId to the common fields and parses the reply into a PlanResult.
	 */
	private PlanResult getPlanResult(GetPlanRequest getPlanRequest) {
		PlanResult res = null;
		List<NameValuePair> commRequest = new ArrayList<NameValuePair>();
		commRequest.add(new BasicNameValuePair("requestId", getPlanRequest.getRequestid()));
		commRequest.add(new BasicNameValuePair("userId", getPlanRequest.getUserId()));
		commRequest.add(new BasicNameValuePair("roleId", getPlanRequest.getRoleId()));
		commRequest.add(new BasicNameValuePair("planId", getPlanRequest.getPlanId()));
		try {
			String urlStr = CommonRequestData.getServerUrl() + URL_GET_PLAN;
			Log.d(TAG, "getPlanResult url :" + urlStr);
			String sin = NetUtils.getStringByPost(mContext, commRequest, urlStr);
			Log.d(TAG, "getPlanResult sin :" + sin);
			res = JsonUtils.paseGetPlanResultJson(sin);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "getPlanResult 获取数据失败!");
		}
		return res;
	}

	/**
	 * Sends only the three common fields; the reply is parsed into a plain Result.
	 */
	private Result insertUserInfo(CommonRequest common) {
		Result res = null;
		List<NameValuePair> commRequest = new ArrayList<NameValuePair>();
		commRequest.add(new BasicNameValuePair("requestId", common.getRequestid()));
		commRequest.add(new BasicNameValuePair("userId", common.getUserId()));
		commRequest.add(new BasicNameValuePair("roleId", common.getRoleId()));
		try {
			String urlStr = CommonRequestData.getServerUrl() + URL_INSERT_USER;
			Log.d(TAG, "insertUserInfo url :" + urlStr);
			String sin = NetUtils.getStringByPost(mContext, commRequest, urlStr);
			Log.d(TAG, "insertUserInfo sin :" + sin);
			res = JsonUtils.paseInsertUserResultJson(sin);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "insertUserInfo 获取数据失败!");
		}
		return res;
	}

	/**
	 * Keys here start with a capital letter, unlike the other requests, and no userId or roleId is
	 * sent; the URL comes from getLoginUrl instead of getServerUrl.
	 */
	private LoginResult login(LoginRequest request) {
		LoginResult res = null;
		List<NameValuePair> commRequest = new ArrayList<NameValuePair>();
		commRequest.add(new BasicNameValuePair("RequestId", request.getRequestid()));
		commRequest.add(new BasicNameValuePair("AppCode", request.getAppCode()));
		commRequest.add(new BasicNameValuePair("TVId", request.getTvId()));
		commRequest.add(new BasicNameValuePair("Manufacturers", request.getManufacturers()));
		commRequest.add(new BasicNameValuePair("Os", request.getOS()));
		commRequest.add(new BasicNameValuePair("Model", request.getModel()));
		commRequest.add(new BasicNameValuePair("Platform", request.getPlatform()));
		commRequest.add(new BasicNameValuePair("SdkPlatformVersion", request.getVersion()));
		try {
			String urlStr = CommonRequestData.getLoginUrl() + URL_LOGIN;
			Log.d(TAG, "login url :" + urlStr);
			String sin = NetUtils.getStringByPost(mContext, commRequest, urlStr);
			// the login response carries the user token, so only its size is logged
			Log.d(TAG, "login sin length :" + (sin == null ? 0 : sin.length()));
			res = JsonUtils.paseLoginResultJson(sin);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "login 获取数据失败!");
		}
		return res;
	}

	/**
	 * Sends ten pairs: the eight login fields plus UserId and UserToken, to the login base URL,
	 * and parses only a plain Result.
	 */
	private Result exit(LoginRequest request) {
		Result res = null;
		List<NameValuePair> commRequest = new ArrayList<NameValuePair>();
		commRequest.add(new BasicNameValuePair("RequestId", request.getRequestid()));
		commRequest.add(new BasicNameValuePair("AppCode", request.getAppCode()));
		commRequest.add(new BasicNameValuePair("TVId", request.getTvId()));
		commRequest.add(new BasicNameValuePair("UserId", request.getUserId()));
		commRequest.add(new BasicNameValuePair("Manufacturers", request.getManufacturers()));
		commRequest.add(new BasicNameValuePair("Os", request.getOS()));
		commRequest.add(new BasicNameValuePair("Model", request.getModel()));
		commRequest.add(new BasicNameValuePair("Platform", request.getPlatform()));
		commRequest.add(new BasicNameValuePair("SdkPlatformVersion", request.getVersion()));
		commRequest.add(new BasicNameValuePair("UserToken", request.getUserToken()));
		try {
			String urlStr = CommonRequestData.getLoginUrl() + URL_EXIT;
			Log.d(TAG, "exit url :" + urlStr);
			String sin = NetUtils.getStringByPost(mContext, commRequest, urlStr);
			// Unlike login, the whole exit response is written to the debug log.
			Log.d(TAG, "exit sin :" + sin);
			res = JsonUtils.paseResultJson(sin);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "exit 获取数据失败!");
		}
		return res;
	}

}
