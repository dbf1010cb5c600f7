/*
 * Builds the home screen: the user's role picture and name, a calendar of check-in days, and a bar
 * chart of up to four recent workouts. onCreate binds views through init and calls getData, which
 * sends only the recent-log request. A successful reply reaches onResult, which posts message 1 to
 * handler. Case 1 then sends the check-in request and sizes the bars, and the check-in reply posts
 * message 0, which marks the calendar. The continue button reads the category and course id that
 * case 1 stored to decide which screen to open next.
 */
package com.valrino.fitness.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrino.fitness.database.dao.CourseDao;
import com.valrino.fitness.database.dao.PlanDao;
import com.valrino.fitness.entity.FitnessCourse;
import com.valrino.fitness.entity.FitnessLog;
import com.valrino.fitness.entity.FitnessPlanLog;
import com.valrino.fitness.entity.FitnessStage;
import com.valrino.fitness.entity.result.PlanLogResult;
import com.valrino.fitness.entity.result.Result;
import com.valrino.fitness.entity.result.UserLogResult;
import com.valrino.fitness.manager.PlanManager;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.server.MainServer;
import com.valrino.fitness.server.request.CommonRequest;
import com.valrino.fitness.server.request.GetExcLogRequest;
import com.valrino.fitness.ui.CalendarView;
import com.valrino.fitness.utils.CommonUtils;
import com.valrino.fitness.utils.DisplayUtil;
import com.valrino.fitness.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeActivity extends CommonActivity implements MainServer.OnServerListener {

    public final String TAG = "HomeActivity";

    /**
     * keepStudy is the continue button whose label and target come from the newest log; mChoose
     * opens the course category screen.
     */
    private Button keepStudy, mChoose;
    // 主页布局和角色背景
    private ViewGroup homeLayout, mroleImage;
    // 日期控件
    private CalendarView clv;
    /**
     * Bar images, one per shown workout; index i matches layout[i], tv[i] and tvName[i] in handler
     * case 1.
     */
    private ImageView iv[] = new ImageView[4];
    // 锻炼柱状图背景控件
    private ImageView ivBg[] = new ImageView[4];
    // 布局信息
    private ViewGroup layout[] = new ViewGroup[4];
    // 文字控件TextView
    private TextView tv[] = new TextView[5];
    // 锻炼的课程名称控件
    private TextView tvName[] = new TextView[5];
    // 角色类型名称：肌肉型(power)、纤瘦型(slim)、平衡型(balance)，其他为健美型
    private TextView roleTv;

    private Button btnAbout;
    /**
     * Loading dialog closed by handler case 0, case 3, or a failed check-in reply in onResult.
     */
    private Dialog dialog;

    /**
     * Created in getData and reused by handler case 1 to send the second request.
     */
    private MainServer server;

    /**
     * Filled from a successful check-in reply and read by handler case 0.
     */
    private List<FitnessPlanLog> fitnessPlanLogs;

    // 要签到的日期集合
    private ArrayList<Date> mCheckDays = new ArrayList<Date>();
    // 锻炼的数据集合
    private List<FitnessLog> fitnessLog;

    /**
     * Built in getData but sent only from handler case 1, so check-in days are fetched only after
     * the recent-log request succeeds.
     */
    private GetExcLogRequest req;

    /**
     * Course name of the first log entry, also stored under courseNameSelected.
     */
    private String lastCourseName;

    // 锻炼的课程类别ID
    private int mCatId;

    /**
     * 用来显示锻炼课程的条数
     */
    private static final int NUMBERZHU = 4;

    /**
     * 步骤信息
     */
    private ArrayList<FitnessStage> fitnessSteps;

    /**
     * 第一个阶段的mark
     */
    private int stageMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isResolution1080 picks the 1080-specific layout; init expects both layouts to hold the
        // same view ids.
        if (isResolution1080()) {
            setContentView(R.layout.home_1);
        } else {
            setContentView(R.layout.home);
        }
        init();
        getData();
        keepStudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // Category 6 courses open the stage page and all others open the plan page; mCatId
                // stays 0 when no log was processed, so those cases go to the plan page.
                if (mCatId != 6) {
                    it.setClass(HomeActivity.this, PlanActivity.class);
                    it.putExtra("PlanActivity", false);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    finish();
                } else {
                    // 跳转到阶段页面
                    it.setClass(HomeActivity.this, StepAcitivity.class);
                    CourseDao courseDao = new CourseDao(HomeActivity.this);
                    // Course id saved by handler case 1, defaulting to "1"; a non-numeric stored
                    // value would make Integer.valueOf throw.
                    int courseId = Integer.valueOf(CommonUtils.getValueOfSharedPreferences(
                            HomeActivity.this, "courseIdSelected", "1"));
                    String role = CommonUtils.getValueOfSharedPreferences(HomeActivity.this,
                            "lastRole", "power");
                    FitnessCourse fitnessCourse = courseDao.queryCourseById(courseId);
                    final int planId = fitnessCourse.getPlanId();
                    it.putExtra("planId", planId);
                    it.putExtra("roleId", role);
                    final PlanManager planManager = new PlanManager(HomeActivity.this);
                    fitnessSteps = planManager.getPlanStages(planId);
                    // Opens on the first stage when the plan's stages are already local; otherwise
                    // it fetches the plan and waits for the handler below.
                    if (fitnessSteps.size() != 0) {
                        FitnessStage fitnessStage = fitnessSteps.get(0);
                        stageMark = fitnessStage.getStageMark();
                        it.putExtra("step", stageMark);
                        it.putExtra("PlanActivity", false);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                        finish();
                    } else {
                        Handler mhandler = new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // 0x10000 matches the code passed to requsetPlan below. After the
                                // fetch, stages are reloaded and get(0) expects at least one; an
                                // empty list would throw.
                                if (msg.what == 0x10000) {
                                    fitnessSteps = planManager.getPlanStages(planId);
                                    FitnessStage fitnessStage = fitnessSteps.get(0);
                                    stageMark = fitnessStage.getStageMark();
                                    it.putExtra("step", stageMark);
                                    it.putExtra("PlanActivity", false);
                                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(it);
                                    finish();
                                }
                            }

                        };
                        planManager.requsetPlan(planId, 0x10000, mhandler);
                    }
                }
            }
        });
        mChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到课程分类界面
                Intent it = new Intent(HomeActivity.this, CourseCategoryActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Both the stored flag and the extra are set to false before leaving for the
                // category screen.
                CommonUtils.addToSharedPreferences(HomeActivity.this, "home_choose_jump_flag",
                        "false");
                it.putExtra("jumpFlage", false);
                startActivity(it);
                finish();

            }
        });

        // Reads the "role" key, not the "lastRole" key used by the continue button. Any value
        // other than power, slim or balance shows the fourth image and name.
        String role = CommonUtils
                .getValueOfSharedPreferences(HomeActivity.this, "role", "power");
        Log.i(TAG, role);
        // 判断是哪种角色
        if (role.equals("power")) {
            mroleImage.setBackgroundResource(R.drawable.home_jr);
            roleTv.setText("肌肉型");
        } else if (role.equals("slim")) {
            mroleImage.setBackgroundResource(R.drawable.home_qs);
            roleTv.setText("纤瘦型");
        } else if (role.equals("balance")) {
            mroleImage.setBackgroundResource(R.drawable.home_ph);
            roleTv.setText("平衡型");
        } else {
            mroleImage.setBackgroundResource(R.drawable.home_jm);
            roleTv.setText("健美型");
        }

        // Shown last in onCreate; closed later by the handler or onResult.
        dialog = LoadingDialog.showDialog(this);
    }

    /**
     * 获取签到，锻炼信息
     */
    private void getData() {
        server = new MainServer(this);
        // Role id and user id come from CommonRequestData and go into both requests. The month is
        // zero-padded, so March (index 2) becomes 3 and then "03", giving year followed by two
        // digits.
        String role = CommonRequestData.getROLE_ID();

        StringBuffer time = new StringBuffer();
        time.append(Calendar.getInstance().get(Calendar.YEAR));
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        if (month < 10) {
            time.append("0" + month);
        } else {
            time.append(month);
        }
        Log.i(TAG, "请求的时间:+" + time.toString());
        req = new GetExcLogRequest(CommonRequestData.getUSER_ID(), role, time.toString());
        CommonRequest commonRequest = new CommonRequest(CommonRequestData.getUSER_ID(), role);
        server.setOnServerListener(this);

        // Only the recent-log request starts here. If it fails, case 3 runs and req is never sent.
        server.requestServer(MainServer.REQUEST_STATE_GET_RECENT_LOG, commonRequest);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 跳转到登录页面
                Intent it = new Intent(this, LoginActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();
                break;

        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 网络请求返回
     */
    @Override
    public void onResult(Result result, int rsp) {
        // handler is set to null in onDestroy, so replies that arrive after destruction are
        // dropped here.
        if (result != null && handler != null) {
            if (rsp == MainServer.RSP_STATE_GET_EXC_LOG) {
                if (1 == result.getResultCode()) {
                    PlanLogResult r = (PlanLogResult) result;
                    fitnessPlanLogs = r.getPlanLogs();
                    handler.sendEmptyMessage(0);// 签到日志获取成功
                } else {
                    LoadingDialog.close(dialog);
                    Log.i(TAG, "获取签到日期失败");
                }
            }

            // A failed recent-log reply posts 3 rather than closing the dialog here; case 3 closes
            // it and disables the continue button.
            if (rsp == MainServer.RSP_STATE_GET_RECENT_LOG) {
                if (1 == result.getResultCode()) {
                    UserLogResult userLogResult = (UserLogResult) result;
                    fitnessLog = userLogResult.getUserLogs();
                    handler.sendEmptyMessage(1);// 处理锻炼日志
                } else {
                    handler.sendEmptyMessage(3);// 获取日志失败
                    Log.i(TAG, "获取日志失败");
                }
            }
        }
    }

    /**
     * Runs each reply on the main thread, since views are updated here. The message codes are 0
     * for check-in days, 1 for workout logs, 3 for a failed log request and NUMBERZHU for a
     * re-fetched plan.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 处理签到日期
                    for (FitnessPlanLog logs : fitnessPlanLogs) {
                        // studyDate is split on "-" into year, month and day. Years are reduced by
                        // 1900 and months by 1 because the java.util.Date constructor counts years
                        // from 1900 and months from 0.
                        String date = logs.getStudyDate();
                        // 分割出时间
                        String exeDate[] = date.split("-");
                        Log.i(TAG, "要签到的日期" + date);
                        mCheckDays.add(new Date(Integer.parseInt(exeDate[0]) - 1900, Integer
                                .parseInt(exeDate[1]) - 1, Integer.parseInt(exeDate[2])));
                    }

                    // 重新分配日期
                    clv.setCheckDate(mCheckDays);
                    // Layout and redraw are requested so the calendar shows the new check days.
                    clv.requestLayout();
                    clv.invalidate();
                    LoadingDialog.close(dialog);
                    break;
                case 1:
                    // 获取签到日期
                    server.requestServer(MainServer.REQUEST_STATE_GET_EXC_LOG, req);
                    // 处理锻炼日志
                    int logSize = fitnessLog.size();// 获取锻炼的课程条数
                    Log.i(TAG, "logSize--->" + logSize);
                    if (logSize != 0) {
                        // 如果锻炼条数大于NUMBERZHU就只显示NUMBERZHU，默认显示NUMBERZHU条课程信息
                        if (fitnessLog.size() > NUMBERZHU) {
                            logSize = NUMBERZHU;
                        }
                        // 遍历服务器数据来设置锻炼日志内容
                        PlanDao planDao = new PlanDao(HomeActivity.this);
                        for (int i = 0; i < logSize; i++) {
                            Log.i(TAG, "可见--->" + i);
                            FitnessLog logs = fitnessLog.get(i);

                            if (i == 0) {
                                // 最近一次锻炼的课程
                                lastCourseName = logs.getCourseName();
                                // 把最近锻炼课程名称保存到本地
                                CommonUtils.addToSharedPreferences(HomeActivity.this,
                                        "courseNameSelected", lastCourseName);
                                // Stores the newest course id under courseIdSelected and its
                                // category in mCatId; the continue button reads both to choose its
                                // target.
                                keepStudy.setText("继续" + lastCourseName);

                                // 获取课程数据的Id
                                int courseId = logs.getCourseId();
                                CourseDao courseDao = new CourseDao(HomeActivity.this);
                                FitnessCourse fitnessCourse = courseDao.queryCourseById(courseId);
                                mCatId = fitnessCourse.getCateId();

                                CommonUtils.addToSharedPreferences(HomeActivity.this,
                                        "courseIdSelected", String.valueOf(courseId));
                            }

                            // 设置柱体锻炼时间
                            int exeLength = logs.getExcLength();

                            // 根据阶段ID从数据库查询阶段信息
                            int stageId = logs.getStageId();
                            Log.i(TAG, "stageId--->" + stageId);
                            // 通过stageId查询出FitnessStage实体
                            FitnessStage fitnessStage = planDao.queryPlanByStageId(String
                                    .valueOf(stageId));
                            Log.i(TAG, "FitnessStage--->" + fitnessStage);
                            if (fitnessStage != null) {
                                layout[i].setVisibility(View.VISIBLE);
                                tv[i].setVisibility(View.VISIBLE);
                                // stageMins is a double, so exeLength / stageMins is not integer
                                // division. For example, 10 minutes against a 20-minute stage
                                // gives 0.5, adding 58 pixels (0.5*116) in the 1080 layout or 12.5
                                // otherwise above the base dimension.
                                double stageMins = fitnessStage.getStageMins();
                                Log.i(TAG, "锻炼的时长stageMins和柱状图的高度" + exeLength + "@" + stageMins + "@"
                                        + (int) (79 + (exeLength / stageMins) * 116));

                                // 判断分辨率
                                RelativeLayout.LayoutParams lp;
                                // Bars are 150 px wide with a factor of 116 on the 1080 layout,
                                // and 94 px wide with a factor of 25 otherwise.
                                if (DisplayUtil.getInstance().isResolution1080()) {
                                    lp = new RelativeLayout.LayoutParams(
                                            150,
                                            (int) ((exeLength / stageMins) * 116 + getResources()
                                                    .getDimension(R.dimen.zhu_high_1)));
                                } else {
                                    lp = new RelativeLayout.LayoutParams(94, (int) ((exeLength
                                            / stageMins * 25 + getResources().getDimension(
                                            R.dimen.zhu_high))));
                                }
                                // Aligning to the parent bottom makes the bars grow upward from a
                                // shared baseline.
                                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                iv[i].setLayoutParams(lp);
                                // 设置锻炼时长
                                tv[i].setText(exeLength + "min");

                                // 设置锻炼课程名称
                                String courseName = logs.getCourseName();
                                Log.i(TAG, "锻炼课程名称" + courseName);
                                tvName[i].setText(courseName);
                            }

                            // 本地没有，请求服务器
                            else {
                                // The stage is not in the local database, so plan 0 is requested
                                // with code NUMBERZHU. The return stops the loop, leaving earlier
                                // bars in place.
                                PlanManager plan = new PlanManager(HomeActivity.this);
                                plan.requsetPlan(0, NUMBERZHU, handler);
                                Log.i(TAG, "重新请求——————>");
                                return;
                            }
                        }
                    }

                    break;
                // The log request failed: the background changes, continue is disabled, and focus
                // moves to the choose button.
                case 3:
                    homeLayout.setBackgroundResource(R.drawable.home_bg2);
                    keepStudy.setEnabled(false);
                    mChoose.requestFocus();
                    LoadingDialog.close(dialog);
                    Log.i(TAG, "关闭对话框");
                    break;
                // NUMBERZHU (4) is reused as a message code. Reposting 1 reruns the bar loop from
                // index 0 with the fetched stages and sends the check-in request again.
                case NUMBERZHU:
                    handler.sendEmptyMessage(1);
                    break;

            }
        }
    };

    /**
     * Must run before any listener or handler touches these views, as onCreate does. It binds four
     * entries in each array.
     */
    public void init() {
        clv = (CalendarView) findViewById(R.id.home_calendar);
        homeLayout = (ViewGroup) findViewById(R.id.home_layout);
        mroleImage = (ViewGroup) findViewById(R.id.home_role_bg);

        iv[0] = (ImageView) findViewById(R.id.home_zhu_1);
        iv[1] = (ImageView) findViewById(R.id.home_zhu_2);
        iv[2] = (ImageView) findViewById(R.id.home_zhu_3);
        iv[3] = (ImageView) findViewById(R.id.home_zhu_4);

        layout[0] = (ViewGroup) findViewById(R.id.home_layout_zhu01);
        layout[1] = (ViewGroup) findViewById(R.id.home_layout_zhu02);
        layout[2] = (ViewGroup) findViewById(R.id.home_layout_zhu03);
        layout[3] = (ViewGroup) findViewById(R.id.home_layout_zhu04);

        roleTv = (TextView) findViewById(R.id.home_rolename_tv);

        tv[0] = (TextView) findViewById(R.id.home_exe_time1);
        tv[1] = (TextView) findViewById(R.id.home_exe_time2);
        tv[2] = (TextView) findViewById(R.id.home_exe_time3);
        tv[3] = (TextView) findViewById(R.id.home_exe_time4);

        tvName[0] = (TextView) findViewById(R.id.home_exe_name1);
        tvName[1] = (TextView) findViewById(R.id.home_exe_name2);
        tvName[2] = (TextView) findViewById(R.id.home_exe_name3);
        tvName[3] = (TextView) findViewById(R.id.home_exe_name4);

        mChoose = (Button) findViewById(R.id.home_btn2);
        keepStudy = (Button) findViewById(R.id.home_btn1);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "homeonDestroy");
        // Drops references so late callbacks and the dialog no longer hold views; nulling handler
        // makes onResult ignore later replies.
        if (fitnessSteps != null) {

            fitnessSteps.clear();
            fitnessSteps = null;
        }
        // clv.free runs before the reference is dropped.
        clv.free();
        clv = null;
        handler = null;
        mChoose = null;
        keepStudy = null;
        mroleImage = null;
        homeLayout = null;
        dialog = null;
        mCheckDays.clear();
        mCheckDays = null;
        server = null;

        iv = null;
        layout = null;
        tvName = null;
        tv = null;
        roleTv = null;
        fitnessPlanLogs = null;
        fitnessLog = null;
        req = null;
        lastCourseName = null;
        // 告诉虚拟机尽快进行垃圾回收
        System.gc();
        // super.onDestroy is called last, after all fields are cleared.
        super.onDestroy();
    }

}
