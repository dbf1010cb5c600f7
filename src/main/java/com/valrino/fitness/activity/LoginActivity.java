package com.valrino.fitness.activity;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.android.download.DelayedEatThread;
import com.valrino.fitness.adapter.RoleAdapter;
import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.TipDao;
import com.valrino.fitness.database.dao.UserCourseLevelDao;
import com.valrino.fitness.entity.result.LoginResult;
import com.valrino.fitness.entity.result.Result;
import com.valrino.fitness.manager.entity.CourseLevel;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.server.MainServer;
import com.valrino.fitness.server.request.CommonRequest;
import com.valrino.fitness.server.request.LoginRequest;
import com.valrino.fitness.ui.RoleImageButton;
import com.valrino.fitness.upadte.UpdateServer;
import com.valrino.fitness.utils.CommonUtils;
import com.valrino.fitness.utils.CopyTips;
import com.valrino.fitness.utils.DisplayUtil;
import com.valrino.fitness.utils.LoadingDialog;
import com.valrino.fitness.utils.NetUtils;

import java.util.ArrayList;

/**
 * Role-selection screen. Startup checks storage, network, updates, tip data and the camera, logs
 * in once, then sends the chosen role to the server and opens the next screen.
 */
public class LoginActivity extends CommonActivity implements View.OnClickListener
{

	/**
	 * TAG
	 */
	public final String TAG = "LoginActivity";

	/**
	 * Handler
	 */
	private Handler handler;

	/**
	 * Dialog
	 */
	private Dialog dialog;

	/**
	 * RoleAdapter
	 */
	private RoleAdapter adapter;

	/**
	 * 角色1
	 */
	private RoleImageButton role1;

	/**
	 * 角色2
	 */
	private RoleImageButton role2;

	/**
	 * 角色3
	 */
	private RoleImageButton role3;

	/**
	 * 角色4
	 */
	private RoleImageButton role4;

	/**
	 * TipDao
	 */
	private TipDao tipDao;

	/**
	 * 服务器连接监听
	 */
	private MainServer.OnServerListener mOnServerListener = new MainServer.OnServerListener()
	{
		// Handles every reply from servers started on this screen. rsp 109 closes the screen, 108
		// stores the login, and any other rsp is only checked for failure.
		public void onResult(Result result, int rsp)
		{
			if (result != null)
			{
				// 109 is checked before the result code, so it ends the session even when the
				// result code is not 1.
				if (rsp == MainServer.RSP_STATE_EXIT)
				{
					CommonRequestData.isLogin = false;
					finish();
				}
				else
				{
					int code = result.getResultCode();
					if (code != 1)
					{// 返回不成功
						Log.d(TAG, "OnServerListener result 返回不成功");
					}
					else
					{

						if (rsp == MainServer.RSP_STATE_LOGIN)
						{// 登录: 108
							// A 108 reply with result code 1 is expected to be a LoginResult; the
							// user id and token saved here are read later by regesterRole and
							// onKeyDown.
							LoginResult lResult = (LoginResult) result;

							String user_id = String.valueOf(lResult.getUser().getId());
							CommonRequestData.setUSER_ID(user_id);

							String UserToken = new String(lResult.getUserToken());
							CommonRequestData.setUserToken(UserToken);
							CommonRequestData.isLogin = true;
						}
					}
				}
			}
		}
	};

	/*
	 * onCreate 事件
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new DelayedEatThread("Timer-109", this).start();
		DisplayUtil.getInstance(getApplicationContext());

		// 判断用户是否第一次进入应用
		String newOrOld = CommonUtils.getValueOfSharedPreferences(LoginActivity.this, "newOrOld", "false");
		// Only the exact stored value "false" (also the default) opens the welcome screen; this
		// activity still builds its layout underneath it.
		if (newOrOld.equals("false"))
		{
			Intent it = new Intent(this, WelcomeActivity.class);
			startActivity(it);
		}

		if (isResolution1080())
		{
			setContentView(R.layout.login_1);
		}
		else
		{
			setContentView(R.layout.login);
		}

		// init() looks up the role buttons, so it must run after setContentView.
		init();

		/**
		 * 判断SD卡是否存在
		 */
		checkSdCard();

		// 判断是否更新
		if (!CommonData.IS_UPDATE_LATER)
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			UpdateServer updateServer = new UpdateServer(this, handler, i);
			updateServer.checkUpdate();
		}

		tipDao = new TipDao(this);
		/**
		 * 没有提示数据时复制提示数据
		 */
		if (tipDao.queryTotalTip() == 0)
		{
			handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
					case 1:
						LoadingDialog.close(dialog);
						break;
					}
					super.handleMessage(msg);
				}
			};

			CopyTips ct = new CopyTips(handler, this);
			ct.start();
			dialog = LoadingDialog.showDialog(this);
		}

		/**
		 * 判断照相功能是否可用
		 */
		checkCamera();

		// The default is "power"; any stored value other than power, slim or balance focuses
		// role4.
		String lastRole = CommonUtils.getValueOfSharedPreferences(this, "lastRole", "power");

		if ("power".equals(lastRole))
		{
			role1.requestFocus();
		}
		else if ("slim".equals(lastRole))
		{
			role2.requestFocus();
		}
		else if ("balance".equals(lastRole))
		{
			role3.requestFocus();
		}
		else
		{
			role4.requestFocus();
		}
	}

	/**
	 * 判断SD卡是否存在 SD卡存在使用sdcard路径，SD卡不存在使用内置存储路径
	 */
	private void checkSdCard()
	{
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");
		if (sdCardExist)
		{// sd卡存在
			CommonData.RES_PATH = "/sdcard/";
			CommonData.RES_PATH_CATE = "/sdcard/fitness/cates/";
			CommonData.RES_PATH_COURSES = "/sdcard/fitness/courses/";
			CommonData.RES_PATH_DOWNLOAD = "/sdcard/fitness/";
			CommonData.RES_PATH_PHOTOS = "/sdcard/fitness/photos/";
			CommonData.HAS_SD_CARD = true;
		}
		else
		{
			CommonData.RES_PATH = "/data/data/com.valrino.fitness.activity/files/";
			CommonData.RES_PATH_CATE = "/data/data/com.valrino.fitness.activity/files/fitness/cates/";
			CommonData.RES_PATH_COURSES = "/data/data/com.valrino.fitness.activity/files/fitness/courses/";
			CommonData.RES_PATH_DOWNLOAD = "/data/data/com.valrino.fitness.activity/files/";
			CommonData.RES_PATH_PHOTOS = "/data/data/com.valrino.fitness.activity/files/photos/";
			CommonData.HAS_SD_CARD = false;
		}
		Log.i("Avery", "CommonData.HAS_SD_CARD : " + CommonData.HAS_SD_CARD);
		boolean isNet = NetUtils.isNetConnected(this);

		// Without a network the error screen opens and no login is sent; this activity continues
		// its startup.
		if (isNet == false)
		{
			Intent it = new Intent(this, ErrorActivity.class);
			startActivity(it);
		}
		else
		{
			// Login is sent only while isLogin is false; it becomes true when a successful 108
			// reply arrives.
			if (!CommonRequestData.isLogin)
			{
				// 发送登录命令给服务器
				final MainServer mMainServer = new MainServer(this);
				mMainServer.setOnServerListener(mOnServerListener);
				String TV_ID = CommonRequestData.getTV_ID(this);
				// User id and token are null for a fresh login.
				final LoginRequest request = new LoginRequest(null, null, "fitness", TV_ID);
				request.setManufacturers(CommonRequestData.getManufacturers());
				request.setOS("android");
				request.setModel(CommonRequestData.getModel());
				request.setPlatform(CommonRequestData.PLATFORM_CODE);
				request.setVersion(CommonRequestData.getVersion(this));
				mMainServer.requestServer(MainServer.REQUEST_STATE_LOGIN, request);
			}
		}
	}

	private void checkCamera()
	{
		// Without an SD card the camera is reported unavailable without being opened.
		if (CommonData.HAS_SD_CARD)
		{
			Camera mCamera = null;
			try
			{
				// Camera.open() returns null when there is no back camera; startPreview then
				// throws, which is caught and reported as no camera.
				mCamera = Camera.open();
				mCamera.startPreview();
				CommonData.HAS_CAMERA = true;
			}
			catch (Exception e)
			{
				CommonData.HAS_CAMERA = false;
			}
			finally
			{
				// The camera is released in every case, so later screens can open it.
				if (mCamera != null)
				{
					mCamera.release();
				}

				Log.i("Avery", "CommonData.HAS_CAMERA : " + CommonData.HAS_CAMERA);
			}
		}
		else
		{
			CommonData.HAS_CAMERA = false;
		}
	}

	/*
	 * onDestroy 事件
	 */
	@Override
	protected void onDestroy()
	{
		adapter = null;
		role1 = null;
		role2 = null;
		role3 = null;
		role4 = null;
		dialog = null;
		tipDao = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void onClick(View view)
	{
		Log.i("LoginActivity", "ddddk");
		int id = view.getId();
		// This flag is written on every click, before the button id is checked.
		CommonUtils.addToSharedPreferences(this, "home_choose_jump_flag", "true");
		switch (id)
		{
		case R.id.login_role1:
			CommonUtils.addToSharedPreferences(this, "lastRole", "power");
			CommonUtils.addToSharedPreferences(this, "role", "power");
			CommonRequestData.setROLE_ID("power");
			// The registration reply arrives later; judge() finishes this screen without waiting
			// for it.
			regesterRole("power");
			judge("power");
			break;
		case R.id.login_role2:
			CommonUtils.addToSharedPreferences(this, "lastRole", "slim");
			CommonUtils.addToSharedPreferences(this, "role", "slim");
			CommonRequestData.setROLE_ID("slim");
			regesterRole("slim");
			judge("slim");
			break;
		case R.id.login_role3:
			CommonUtils.addToSharedPreferences(this, "lastRole", "balance");
			CommonUtils.addToSharedPreferences(this, "role", "balance");
			CommonRequestData.setROLE_ID("balance");
			regesterRole("balance");
			judge("balance");
			break;
		case R.id.login_role4:
			CommonUtils.addToSharedPreferences(this, "lastRole", "beauty");
			CommonUtils.addToSharedPreferences(this, "role", "beauty");
			CommonRequestData.setROLE_ID("beauty");
			regesterRole("beauty");
			judge("beauty");
			break;
		}

	}

	/**
	 * 判断跳转到何处
	 * 
	 * @param roleid
	 */
	public void judge(String roleid)
	{
		UserCourseLevelDao ucldao = new UserCourseLevelDao(this);
		ArrayList<CourseLevel> arrcourseLevel = ucldao.queryLevelByRole(roleid);
		// A role with no stored course level goes to course categories; otherwise it goes home.
		// Both clear the activities above the target.
		if (arrcourseLevel.size() == 0)
		{
			Intent it = new Intent(this, CourseCategoryActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
		}
		else
		{
			Intent it = new Intent(this, HomeActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
		}
	}

	/**
	 * 角色选择注册
	 * 
	 * @param roleid
	 */
	public void regesterRole(String roleid)
	{
		final MainServer mMainServer = new MainServer(this);
		mMainServer.setOnServerListener(mOnServerListener);
		CommonRequest commonRequest = new CommonRequest(CommonRequestData.getUSER_ID(), roleid);
		Log.i("LoginActivity", "roleid@@" + roleid);
		mMainServer.requestServer(MainServer.REQUEST_STATE_INSERT_USER, commonRequest);
	}

	/**
	 * 点击退出按钮事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed, so the key never closes this screen directly; finish() happens only
		// when a 109 reply reaches the listener.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			final MainServer mMainServer = new MainServer(this);
			mMainServer.setOnServerListener(mOnServerListener);
			String TV_ID = CommonRequestData.getTV_ID(this);
			String userid = CommonRequestData.getUSER_ID();
			final LoginRequest request = new LoginRequest(userid, null, "fitness", TV_ID);
			request.setManufacturers(CommonRequestData.getManufacturers());
			request.setOS("android");
			request.setModel(CommonRequestData.getModel());
			request.setPlatform(CommonRequestData.PLATFORM_CODE);
			request.setUserToken(CommonRequestData.getUserToken());
			request.setVersion(CommonRequestData.getVersion(this));
			mMainServer.requestServer(MainServer.REQUEST_STATE_EXIT, request);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 初始化界面
	 */
	public void init()
	{
		role1 = (RoleImageButton) this.findViewById(R.id.login_role1);
		role2 = (RoleImageButton) this.findViewById(R.id.login_role2);
		role3 = (RoleImageButton) this.findViewById(R.id.login_role3);
		role4 = (RoleImageButton) this.findViewById(R.id.login_role4);

		role1.setOnClickListener(this);
		role2.setOnClickListener(this);
		role3.setOnClickListener(this);
		role4.setOnClickListener(this);

		role1.setImage(R.drawable.login_role_jr_1, R.drawable.login_role_jr_2, R.string.login_role_jr);
		role2.setImage(R.drawable.login_role_qs_1, R.drawable.login_role_qs_2, R.string.login_role_qs);
		role3.setImage(R.drawable.login_role_ph_1, R.drawable.login_role_ph_2, R.string.login_role_ph);
		role4.setImage(R.drawable.login_role_jm_1, R.drawable.login_role_jm_2, R.string.login_role_jm);
	}
}
