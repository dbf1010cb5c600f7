package com.valrino.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


public class ErrorActivity extends CommonActivity implements View.OnClickListener {
	private Button retry;
	private Button back;
	private TextView tv;
	private String errorType;
	private boolean retried;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error);
		if (getIntent().getExtras() != null) {
			// If any extras are present, "type" must be among them, or toString throws.
			errorType = (getIntent().getExtras().get("type")).toString();

		}
		retry = (Button) findViewById(R.id.error_retry);
		back = (Button) findViewById(R.id.error_back);
		tv = (TextView) findViewById(R.id.errorType);
		retry.setOnClickListener(this);
		back.setOnClickListener(this);
		// Empty or absent type keeps the layout's default text.
		if (errorType != null && !(errorType.equals("")))
			tv.setText(errorType);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_retry:
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			retried = true;
			finish();
			
			break;
		case R.id.error_back:
			finish();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// Leaving by back ends the whole process, so super.onDestroy is not reached then; the login
		// screen that retry started and a screen recreated after a configuration change live on.
		if (isFinishing() && !retried)
			System.exit(0);
		super.onDestroy();
	}

}
