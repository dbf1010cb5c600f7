/*
 * Shows the summary screen after an exercise session and records training progress. onCreate reads
 * the elapsed time from the intent and the selected course from shared preferences, then shows
 * whole minutes and a calorie estimate built from weight, minutes and a category multiplier. When
 * the session meets the current stage's daily minutes, it counts one day toward the course plan,
 * at most once per date for each role and course. It then reports that progress to the server and
 * rewrites the local level row. The buttons and the back key leave the screen, either to home or
 * to the plan or step screen chosen by category.
 */
package com.valrino.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrino.fitness.database.dao.CourseDao;
import com.valrino.fitness.database.dao.ExerciseRecordDao;
import com.valrino.fitness.database.dao.PlanDao;
import com.valrino.fitness.database.dao.UserCourseLevelDao;
import com.valrino.fitness.entity.FitnessCourse;
import com.valrino.fitness.entity.FitnessLevel;
import com.valrino.fitness.entity.FitnessStage;
import com.valrino.fitness.entity.result.PlanLogResult;
import com.valrino.fitness.entity.result.Result;
import com.valrino.fitness.manager.PlanManager;
import com.valrino.fitness.manager.entity.CourseLevel;
import com.valrino.fitness.manager.entity.ExerciseRecord;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.server.MainServer;
import com.valrino.fitness.server.request.GetExcLogRequest;
import com.valrino.fitness.server.request.SetUserLogRequest;
import com.valrino.fitness.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ExerciseEndActivity extends CommonActivity{
	 private final String TAG = "ExerciseEndActivity" ;
	
	 private TextView mtime;
	 private TextView menergy;
	 private int minuteTime;//实际锻炼的分钟数
	 private int energy;//消耗的能力点
	 private Button btn1,btn3;
	 private int exeTime;//锻炼传递过来的时间
	 private FitnessStage fs1;
	 private String courseName;
	 private ExerciseRecordDao exDao;
	 private String role;//当前职业
	 private StringBuffer time;//传进去的时间
	 private MainServer mserver;
	 private String mDayFlag;//根据日期生成的标志 
	 private ArrayList<FitnessStage> fitnessSteps;//步骤
	    private CourseDao courseDao;   
	    private FitnessCourse fitnessCourse;
	    private int courseId;//锻炼的id
	 private int planMinute=0;//计划时长
	 private int dayNum=0;//计划天数
	 private ExerciseRecord rec;
	 private int exe_plan_time;//选择的锻炼的计划时间
	 private final int MALE_AVE=70;//男性平均体重
	 private final int FEMALE_AVE=55;//女性平均体重
	 private final int LOSE_WEIGHT=5;//减肥能量系数
	 private final int YOGA=6;//YOGA能量系数
	 private final int MUSCLE=3;//肌肉能量系数
	 private double multiplier;
	 private int dayAll;//总共锻炼的天数
	 private int heavy;
	 private int allEnergy;
	 private int planId;
	 private int stageMark;
	 private PlanManager planManager;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  Log.i(TAG,"ExerciseEndActivity@onCreate"); 
	  if (isResolution1080()) {
    	  setContentView(R.layout.exercise_end_1);
      } else {
    	  setContentView(R.layout.exercise_end);
      }
	  
	  mtime=(TextView)findViewById(R.id.exe_end_tv01);
	  menergy=(TextView)findViewById(R.id.exe_end_tv02); 
	  btn3=(Button)findViewById(R.id.exe_end_btn3);
	  btn1=(Button)findViewById(R.id.exe_end_btn1);
	  Intent it=getIntent();
	  exeTime=it.getIntExtra("exeTime", 0);
	  Log.i(TAG, "传递过来的锻炼时间"+exeTime);
	  
	  // Integer.valueOf throws NumberFormatException if the stored preference is not a decimal
	  // integer; "1" is used when the key is absent.
	  courseId=Integer.valueOf(CommonUtils.getValueOfSharedPreferences(this, "courseIdSelected", "1"));
		courseName=CommonUtils.getValueOfSharedPreferences(this, "courseNameSelected", "肌肉锻炼");
		exe_plan_time=Integer.valueOf(CommonUtils.getValueOfSharedPreferences(this, "exe_plan_toal_time", "0"));
		Log.i(TAG, "选择的courseId和计划锻炼时间"+courseId+"----"+exe_plan_time);
		//获取大卡消耗值
		courseDao = new CourseDao(this);
		fitnessCourse=courseDao.queryCourseById(courseId);
		energy=fitnessCourse.getUsePower();
		planId=fitnessCourse.getPlanId();
		Log.i(TAG, "锻炼消耗energy"+energy);
		
	 // Integer division drops the remainder, so 150 gives 2 and anything under 60 gives 0, which
	 // skips the whole progress update below.
	 minuteTime=exeTime/60;
	 Log.i(TAG,"锻炼时长+"+exeTime/60);//实际锻炼的时间
	 
	 mtime.setText(minuteTime+" min");
	  
	 //根据日期生成标志
	 Calendar calendar=Calendar.getInstance(); 
	 int month=calendar.get(Calendar.MONTH);
	 int day=calendar.get(Calendar.DATE);
	 // Year, zero-based month and day joined with separators, e.g. 2024, month index 2 and day 5
	 // give "2024-2-5". It is compared with the stored flag below to allow one progress step per day.
	 mDayFlag=calendar.get(Calendar.YEAR)+"-"+month+"-"+day;
	 
	 // Only starts the request for this month's log; dayAll is filled later by the listener in
	 // getDay, not before the next line runs.
	 getDay();//获取所有的运动数据
	 
	 //获取当前的男女
	 String roleId=CommonUtils.getValueOfSharedPreferences(this, "lastRole", "power");
	 Log.i(TAG,"roleId : " + roleId);
	 
	 // The course is queried a second time here, only to read its category id.
	 int cateId=courseDao.queryCourseById(courseId).getCateId();
	 // 根据课程类别确定能量系数
		if(cateId==MUSCLE){
			multiplier=3.0;
		}else if(cateId==YOGA){
			multiplier=2.5;
		}else{//减肥锻炼或其他类别系数为2.0
			multiplier=2.0;
		}
		
	 //从数据库获取最后保存的体重
	 exDao=new ExerciseRecordDao(this);
	 rec=exDao.queryLastRecord(roleId, courseId);
	 // A stored weight of 0 is treated the same as having no record, so the default weight
	 // applies.
	 if(rec!=null&&rec.getWeight()!=0){//有数据直接获取，null-表示第一次锻炼，
		 heavy=rec.getWeight();
	 }else{//无记录状态，走默认数据，    
 			// Roles "balance" and "power" get the 70 default; any other role id gets 55.
 			if (roleId.equals("balance")||roleId.equals("power")) {
 				heavy=MALE_AVE;//默认体重为70
 			} else {
 				heavy=FEMALE_AVE;//女生默认体重为55;
 			}
	 }
	 Log.i(TAG,"heavy&minuteTime&mul"+heavy+"@"+minuteTime+"@"+multiplier);
	// Weight times minutes times multiplier, divided by 60 and truncated, e.g. 70 × 30 × 3.0 / 60
	// = 105 cal.
	allEnergy= (int) ((heavy*minuteTime*multiplier)/60);
	 menergy.setText(allEnergy+" cal");
	 
	 
	
	 //获取今天是否已锻炼过的标志
	 String roleFlag=CommonUtils.getValueOfSharedPreferences(ExerciseEndActivity.this,
       		  roleId+courseId, "false");
	 Log.i(TAG,"得到是否锻炼过的标志"+roleFlag);
	 
	 if(!mDayFlag.equals(roleFlag)){//今天还没有计入进度，需要上报
		 Log.i(TAG,"没锻炼过，开始上报数据"+mDayFlag);
		 int stageId=0;
		 int stageMark=1;// 默认初始化都是在结业以前
		 int stageSite=0;//该阶段没完成
		 
		 if(minuteTime!=0){
			 
		 //从数据库查询数据
		 UserCourseLevelDao level=new UserCourseLevelDao(this);
		 // Without a saved level, progress starts at stage mark 1 with a day count of 0.
		 CourseLevel courseLevel=level.queryLevelByCourse(roleId, courseId);
		 if(null!=courseLevel){//已有该课程的进度
			 stageMark=courseLevel.getStage_mark();
			 stageSite=courseLevel.getStage_site();
			 
		 }
		  
		 //从数据库查询出当前阶段
		 PlanDao mPlanDao=new PlanDao(this);
		 ArrayList<FitnessStage> arrFs =mPlanDao.queryPlanById(String.valueOf(planId));
		 Log.i(TAG,"阶段的个数：："+arrFs.size());
		 
		 // If several stages share the mark, the last one wins. If none matches, planMinute and
		 // dayNum keep their earlier values, which are 0 on first use.
		 for(FitnessStage fs:arrFs){
		  if(fs.getStageMark()==stageMark){//判断stageMark
		   Log.i(TAG,"fs.getStageMark() "+fs.getStageMark());  
		   Log.i(TAG,"需要比较的mark"+stageMark);
		   fs1=fs;//找到该锻炼的stage，全局使用 
		   planMinute=fs.getStageMins();
		   Log.i(TAG,"计划时长"+planMinute);
		   dayNum=fs.getDayNum();
		   Log.i(TAG,"计划天数："+dayNum);
		  }
		 }
		 
		 // The date flag is saved only when the day qualifies. A shorter session leaves it unset,
		 // so a longer one later the same day can still count. For example, with planMinute 20,
		 // dayNum 5 and stageSite 4, a 25-minute session raises the count to 5, which equals
		 // dayNum.
		 if(minuteTime>=planMinute){//锻炼时间大于等于计划时间，stageSite计数器+1
		  stageSite++;
		  CommonUtils.addToSharedPreferences(ExerciseEndActivity.this,
		    				  roleId+courseId, mDayFlag);//缓存时间，防止重复增加
				 Log.i(TAG,"今天再锻炼不会增加！！");
	  
		  // The day counter wraps to 0 once it reaches the stage's day count, and only then does
		  // the stage advance.
		  if(stageSite==dayNum){//最后一天运动，stageSite重置为0
		   stageSite=0;
		   // Advancing stops once the mark reaches the number of stages, e.g. with 3 stages a mark
		   // of 3 stays 3.
		   if(stageMark<arrFs.size()){//最后一个stage不++,
			   stageMark++;
		   }
		  }
		  
		 }
		 
		 // The stage is looked up after stageMark may have advanced; it is both reported and, as
		 // fs1, saved locally below.
		 for(FitnessStage temp:arrFs){
			 if(stageMark==temp.getStageMark()){
				 stageId=temp.getId();
				 fs1=temp;
				 Log.i(TAG,"fsId@@@ "+stageId);
			 }
		 }
		// 上报服务器不管请求是否成功，都显示大卡和锻炼时间
		 Log.i(TAG, "上报用户数据"+CommonRequestData.getUSER_ID()+"@"+roleId+"@"+courseId+"@"+stageId+"@"+stageSite);
		 // Sends the updated day count, the stage id and the minutes. The listener only logs, so
		 // the local save below happens whatever the server answers.
		 SetUserLogRequest etUserLogRequest = new SetUserLogRequest(CommonRequestData.getUSER_ID(), roleId, String.valueOf(courseId),
		 		String.valueOf(stageId), String.valueOf(stageSite),String.valueOf(minuteTime));
		 MainServer server=new MainServer(this);
		 server.setOnServerListener(new MainServer.OnServerListener(){
		     @Override
		     public void onResult(Result result, int rsp) {
		      if(1==result.getResultCode()){
		    	  Log.i(TAG, "上报用户数据成功");	
		      }else{
		    	  Log.i(TAG, "上报用户数据失败");
		      }
		   
		  }
		 });
		 
		 server.requestServer(MainServer.REQUEST_STATE_SET_USER_LOG, etUserLogRequest);
			//保存到本地数据库
			UserCourseLevelDao mUserCourseLevelDao = new UserCourseLevelDao(this);
			FitnessLevel fitnessLevel=new FitnessLevel();
			fitnessLevel.setRoleId(roleId);
			fitnessLevel.setCourseId(courseId);
			fitnessLevel.setFstage(fs1);
			fitnessLevel.setStageSite(stageSite);
			fitnessLevel.setUserId(CommonRequestData.getUSER_ID());
			// Deleting before inserting leaves one level row for this role and course.
			mUserCourseLevelDao.delLevelByCourse(roleId, courseId);
			mUserCourseLevelDao.insertCourseLevel(fitnessLevel);
		  
		 }
		
	 }

		
	 btn1.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			  
			  // The category here comes from the "categoryid" preference, not from the course read
			  // in onCreate; 6 leads to the step screen and any other value to the plan screen.
			  int cateId=Integer.parseInt(CommonUtils.getValueOfSharedPreferences(ExerciseEndActivity.this, "categoryid", "1"));
			  final Intent it=new Intent();
			  if(cateId!=YOGA){//计划锻炼
				  it.setClass(ExerciseEndActivity.this, PlanActivity.class);
					 it.putExtra("PlanActivity", false);
					 it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 startActivity(it);
					 finish();
			  }else{//自选锻炼
				  it.setClass(ExerciseEndActivity.this, StepAcitivity.class);
					// planId is reread from the course because the same field is reused for the
					// step screen's extra.
					planId=fitnessCourse.getPlanId();
					 it.putExtra("planId", planId);
					 it.putExtra("roleId", CommonUtils.getValueOfSharedPreferences(ExerciseEndActivity.this, "lastRole", "power"));
					 
					 planManager=new PlanManager(ExerciseEndActivity.this);
					 fitnessSteps=planManager.getPlanStages(planId);
					 
					  //查看步骤是否为空，不为空，直接跳转
					 if (fitnessSteps.size()!=0) {
						  FitnessStage fitnessStage=fitnessSteps.get(0);
						  stageMark=fitnessStage.getStageMark();
						  it.putExtra("step", stageMark);
		   	    		  it.putExtra("PlanActivity", false);
		   	    		  it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   	    		  startActivity(it);
		   	    		  finish();
					 }else{//步骤为空，请求获取数据,有数据，直接跳转
						 
						  // The handler is built inside the click listener on the UI thread, so
						  // its messages are handled there. It reacts only to what 65536, the code
						  // passed to requsetPlan below.
						  Handler mhandler = new Handler() {
						       @Override
						       public void handleMessage(Message msg) {
						        super.handleMessage(msg);
						        switch (msg.what) {
						        case 65536://计划数据请求完成
						         // The stages are reloaded from planManager after the request,
						         // then the first stage's mark is sent as the step, as in the
						         // cached case.
						         fitnessSteps=planManager.getPlanStages(planId);
						         FitnessStage fitnessStage=fitnessSteps.get(0);
						         stageMark=fitnessStage.getStageMark();
						         it.putExtra("step", stageMark);//传递步骤---是步骤mark
						     	 it.putExtra("PlanActivity", false);
						     	 it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						         startActivity(it);	 
						         finish();
						         break;
						        }
						       }
						      };
						     
						  // The plan id and the completion code 65536 are handed to planManager,
						  // which is expected to signal mhandler with that code.
						  planManager.requsetPlan(planId,65536, mhandler);
						 
					 }
				  
			  }
		      
		}
	});
	 
	 btn3.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// CLEAR_TOP means an existing HomeActivity below in the stack is brought forward and
			// the activities above it are removed.
			Intent it=new Intent(ExerciseEndActivity.this,HomeActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    startActivity(it); 
    	      finish();
		}
	});
	}

	
	 
	
	 @Override
 public boolean onKeyUp(int keyCode, KeyEvent event) {
 
  // The back key takes the same route as btn3, and the event is still passed on to the superclass
  // afterward.
  if(keyCode==KeyEvent.KEYCODE_BACK){
   Intent it=new Intent(ExerciseEndActivity.this,HomeActivity.class);
   it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       startActivity(it); 
    finish();
  }
  
  return super.onKeyUp(keyCode, event);
 }
	 
 //查询当月的锻炼记录
 public void getDay() {
  // Builds the month as "yyyyMM" with a 1-based, zero-padded month, e.g. March 2024 gives
  // "202403". mDayFlag in onCreate uses an unpadded, zero-based month instead.
  role=CommonRequestData.getROLE_ID();
  time=new StringBuffer();
  Calendar c1 = Calendar.getInstance();
  time.append(c1.get(Calendar.YEAR));
  int month=c1.get(Calendar.MONTH)+1;
  if(month<10){
   time.append("0"+month);
  }else{
   time.append(month);
  }

  
  Log.i(TAG, "请求的时间:+"+time.toString());
  
  GetExcLogRequest req=new GetExcLogRequest(CommonRequestData.getUSER_ID(),role, time.toString());
  mserver = new MainServer(this);
  mserver.setOnServerListener(new MainServer.OnServerListener() {
   @Override
   public void onResult(Result result, int rsp) {
       // Results with a null value, another result code or another response type are ignored, and
       // dayAll keeps its previous value.
       if (result != null && 1 == result.getResultCode() && rsp == MainServer.RSP_STATE_GET_EXC_LOG) {//得到用户锻炼记录
         PlanLogResult res = (PlanLogResult) result;
         // dayAll is set only when the callback reports success with RSP_STATE_GET_EXC_LOG.
         dayAll=res.getPlanLogs().size();//总共锻炼的天数
         Log.i(TAG,"锻炼天数@"+dayAll);
       }
   }
  });
  mserver.requestServer(MainServer.REQUEST_STATE_GET_EXC_LOG, req);
 }
	 
 @Override
 protected void onResume() {
  Log.i(TAG,"ExerciseEndActivity@onResume");
 super.onResume();
 }
 
 @Override
 protected void onDestroy() {
  // The step list is emptied before the reference is dropped. The other fields are set to null so
  // the views and DAOs are not held after destroy, and System.gc only requests a collection.
  if (fitnessSteps != null) {
      fitnessSteps.clear();
      fitnessSteps = null;
     }
  menergy=null;
  courseName=null;
  mserver=null;
  fs1=null;
  mtime=null;
  btn1=btn3=null;
  exDao=null;
  courseDao=null;
  role=null;
  time=null;
  fitnessCourse=null;
  rec=null;
  planManager=null;
  System.gc();
  super.onDestroy();
 }
	 
}
