/*
 * Lets the user enter a current and a target weight for a role and course, prefilling the target
 * from a stored non-zero target record. On the button, saveRecord() parses each non-empty field as
 * an integer and either updates an existing record or inserts one through ExerciseRecordDao, the
 * current one under stage node and the target under STAGE_TARGET. The screen finishes after every
 * save attempt, whether it succeeded or not.
 */
package com.valrino.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrino.fitness.database.dao.ExerciseRecordDao;
import com.valrino.fitness.manager.entity.ExerciseRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeightDialog extends CommonActivity {

	private static final String TAG = "WeightDialog";
	private EditText etCur;
	private String roleId;
	private int courseId;
	private int node;
	private EditText etTar;
	private Button btn;
	private SimpleDateFormat sdf;
	private ExerciseRecordDao recDao;
	/**
	 * Set when either record is written; stays false if both fields are empty.
	 */
	private boolean show;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isResolution1080()){
			setContentView(R.layout.weight_dialog_1);
		}else{
			setContentView(R.layout.weight_dialog);
		}
		
		etCur = (EditText) findViewById(R.id.et_cur_weight);
		etTar = (EditText) findViewById(R.id.et_tar_weight);
		btn = (Button) findViewById(R.id.btn_weight);
		// Date only, no time of day, for recordDate.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		recDao = new ExerciseRecordDao(this);
		
		Intent it = getIntent();
		roleId = it.getStringExtra("roleId");
		// Missing extras give courseId -1 and node -2.
		courseId = it.getIntExtra("courseId", -1);
		node = it.getIntExtra("node", -2);
		
		// The target field is left empty when there is no target record or its weight is 0.
		if(recDao.queryTarRecord(roleId, courseId) != null && recDao.queryTarRecord(roleId, courseId).getWeight() != 0)
			etTar.setText(recDao.queryTarRecord(roleId, courseId).getWeight()+"");
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRecord();
			}
		});
	}

	private void saveRecord() {
		try {
			Date date = new Date();
			String recordDate = sdf.format(date);
			
			String strCur = etCur.getText().toString();
			String strTar = etTar.getText().toString();
			// Empty or whitespace-only input is skipped; parseInt gets the untrimmed text, so "
			// 60" fails and goes to the catch.
			if(strCur != null && !strCur.trim().equals("")) {
				int curWeight = Integer.parseInt(strCur);
				ExerciseRecord curRecord = new ExerciseRecord();
				curRecord.setWeight(curWeight);
				curRecord.setCourseId(courseId);
				curRecord.setRoleId(roleId);
				curRecord.setRecordDate(recordDate);
				curRecord.setStage(node);
				
				// Existing current record is updated, otherwise a new row is inserted.
				if(recDao.hasCurRecord(curRecord)) {
					recDao.updateCurWeightRec(curRecord);
					show = true;
				} else {
					recDao.insertExRec(curRecord);
					show = true;
				}
					
				Log.i(TAG, curRecord.toString());
			}
			
			// If the current weight was already saved and this parse fails, that save stays and
			// only the error toast is shown.
			if(strTar != null && !strTar.trim().equals("")) {
				int tarWeight = Integer.parseInt(strTar);
				ExerciseRecord tarRecord = new ExerciseRecord();
				tarRecord.setWeight(tarWeight);
				tarRecord.setCourseId(courseId);
				tarRecord.setRoleId(roleId);
				tarRecord.setRecordDate(recordDate);
				tarRecord.setStage(ExerciseRecordDao.STAGE_TARGET);
				if(recDao.hasTarRecord(tarRecord)) {
					recDao.updateTarWeightRec(tarRecord);
					show = true;
				} else {
					recDao.insertExRec(tarRecord);
					show = true;
				}
			}

			if(show) {
				Toast.makeText(this, "体重已更新", Toast.LENGTH_SHORT).show();
			}
		} catch (NumberFormatException e) {
			// Any parse failure ends here, so the success toast is skipped.
			Toast.makeText(this, "请输入正确的体重", Toast.LENGTH_SHORT).show();
		} finally {
			// Finishes in every case, including bad input.
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		etCur = null;
		etTar = null;
		btn = null;
		roleId = null;
		sdf = null;
		recDao = null;
		System.gc();
		super.onDestroy();
	}
}
