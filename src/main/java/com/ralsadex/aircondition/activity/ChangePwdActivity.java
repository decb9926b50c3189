/*
 * Screen that lets the logged-in user change their password. Clicking OK first checks that all
 * three fields are filled and that the new password equals the confirmation. ResetPwdTask then
 * shows a progress dialog and posts the user name with the old and new passwords passed through
 * ApiUrls.getMD5Str. A zero result code opens LoginActivity, a null result shows a network error,
 * and any other code shows the server's message if one was sent.
 */
package com.ralsadex.aircondition.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.net.ApiAccessor;
import com.ralsadex.aircondition.net.ApiUrls;
import com.ralsadex.aircondition.net.BaseResult;
import com.ralsadex.aircondition.net.data.ResetPwdParam;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;

public class ChangePwdActivity extends TitleActivity {

	private TextView mTVUser;
	private EditText mETOldPwd;
	private EditText mETNewPwd;
	private EditText mETConfirm;
	private Button mBtnCancel;
	private Button mBtnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd_layout);
		// Order matters: views must be looked up before listeners attach to them and before
		// initView fills in the user name.
		findView();
		init();
		setListener();
		initView();
	}

	private void findView() {
		mTVUser = (TextView) findViewById(R.id.tv_user);
		mETOldPwd = (EditText) findViewById(R.id.et_opwd);
		mETNewPwd = (EditText) findViewById(R.id.et_npwd);
		mETConfirm = (EditText) findViewById(R.id.et_confirm);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnOK = (Button) findViewById(R.id.btn_ok);
	}

	private void init() {
		setBackVisible();
		setTitle(R.string.change_pwd);
	}

	private void setListener() {
		mBtnCancel.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				back();
			}
		});
		mBtnOK.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				// The empty check runs first, so blank fields report error_empty rather than a
				// mismatch; new "abc" with confirm "abd" passes it and reaches error_pwd.
				if (TextUtils.isEmpty(mETOldPwd.getText().toString())
						|| TextUtils.isEmpty(mETNewPwd.getText().toString())
						|| TextUtils.isEmpty(mETConfirm.getText().toString())) {
					CommonUnit.toastShow(ChangePwdActivity.this, R.string.error_empty);
				} else if (!mETNewPwd.getText().toString().equals(mETConfirm.getText().toString())) {
					CommonUnit.toastShow(ChangePwdActivity.this, R.string.error_pwd);
				} else {
					new ResetPwdTask().execute();
				}
			}
		});
	}

	private void initView() {
		// Shows the user name kept on AirApplication, the same account sent in the request.
		mTVUser.setText(AirApplication.mUserName);
	}
	
	class ResetPwdTask extends AsyncTask<Void, Void, BaseResult> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(ChangePwdActivity.this);
			myProgressDialog.setMessage(R.string.waiting);
			myProgressDialog.show();
		}
		
		@Override
		protected BaseResult doInBackground(Void... params) {
			ApiAccessor postAccessor = new ApiAccessor(ChangePwdActivity.this);
			ResetPwdParam param = new ResetPwdParam();
			param.setUsername(AirApplication.mUserName);
			// The request carries only the getMD5Str forms of the passwords, not the typed text.
			param.setPasswd(ApiUrls.getMD5Str(mETOldPwd.getText().toString()));
			param.setNewpasswd(ApiUrls.getMD5Str(mETNewPwd.getText().toString()));
			return postAccessor.execute(ApiUrls.changePwdString(), param);
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			// Dismissed before branching so the dialog closes whatever the outcome.
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit.toastShow(ChangePwdActivity.this, R.string.err_network);
			} else if (result.getCode() == 0) {
				// On success the user goes to LoginActivity to sign in with the new password; this
				// screen is not finished here.
				Intent intent = new Intent(ChangePwdActivity.this,LoginActivity.class);
				ChangePwdActivity.this.startActivity(intent);
			} else {
				// A non-zero code with no message shows nothing to the user.
				if (result.getMsg() != null)
					CommonUnit.toastShow(ChangePwdActivity.this, result.getMsg());
			}
		}
	}
}
