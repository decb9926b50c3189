/*
 * Shows a password field and hands its text back to the activity that started it, as the "pwd"
 * extra with RESULT_OK; the back icon returns RESULT_CANCELED with no extras.
 */
package com.tutk.Ui.Device.Set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.tordetix.R;
import com.tutk.Ui.MyActivity;

public class WiFiPwdSetActivity extends MyActivity {
	private EditText edtPwd;
	private ImageView btnSave;
	private ImageView btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	private View.OnClickListener btnSaveOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The text is returned as typed, an empty string included; the caller decides what to
			// send for open networks.
			String pwd = edtPwd.getText().toString();
			
			Bundle bundle = new Bundle();
			bundle.putString("pwd", pwd);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			animfinish();
		}
	};
	
	private View.OnClickListener btnBackOnClickListener = new View.OnClickListener(){

		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			animfinish();
		}
	};

	private void setupView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifipwd);

		edtPwd = (EditText) findViewById(R.id.edtWiFiPasssword);
		btnSave = (ImageView) findViewById(R.id.imageButtonSave);
		btnSave.setAdjustViewBounds(true);
		btnSave.setOnClickListener(btnSaveOnClickListener);

		btnBack = (ImageView) findViewById(R.id.lefticon);
		btnBack.setOnClickListener(btnBackOnClickListener);

		// With the back icon able to take focus in touch mode and the soft input set to hidden,
		// the keyboard is not shown when the screen opens.
		btnBack.setFocusable(true);
		btnBack.setFocusableInTouchMode(true);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
