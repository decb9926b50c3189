/*
 * Sets a new password for the user named in the launching intent. init reads the USERNAME and
 * PASSWORD extras. OK requires both fields to be filled and equal before ResetPwdTask runs. The
 * task posts the user name, the passed-in password and the MD5 of the new password through
 * ApiAccessor to ApiUrls.changePwdString(). Code 0 opens LoginActivity; otherwise the server's
 * message or a network error is shown.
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

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.net.ApiAccessor;
import com.ralsadex.aircondition.net.ApiUrls;
import com.ralsadex.aircondition.net.BaseResult;
import com.ralsadex.aircondition.net.data.ResetPwdParam;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;

public class ResetPasswordActivity extends TitleActivity {

	private Button mBtnCancel;
	private Button mBtnOK;
	private EditText mETPwd;
	private EditText mETCPwd;
	private TextView mTVUser;

	private String mUserName;
	/**
	 * Sent as-is in the passwd field; unlike the new password, it is not hashed here.
	 */
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd_layout);

		findView();
		init();
		setListener();
		initView();
	}

	private void findView() {
		mTVUser = (TextView) findViewById(R.id.tv_user);
		mETPwd = (EditText) findViewById(R.id.et_pwd);
		mETCPwd = (EditText) findViewById(R.id.et_confirm);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnOK = (Button) findViewById(R.id.btn_ok);
	}

	private void init() {
		mUserName = getIntent().getStringExtra("USERNAME");
		mPassword = getIntent().getStringExtra("PASSWORD");
		setTitle(R.string.change_pwd);
	}

	private void setListener() {
		mBtnCancel.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				back();
			}
		});

		mBtnOK.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Emptiness is checked before equality, so a blank field always shows the
				// empty-field error.
				if (!TextUtils.isEmpty(mETPwd.getText().toString()) && !TextUtils.isEmpty(mETCPwd.getText().toString())) {
					if (!mETPwd.getText().toString().equals(mETCPwd.getText().toString())) {
						CommonUnit.toastShow(ResetPasswordActivity.this, R.string.error_pwd);
						return;
					}
					new ResetPwdTask().execute();
				} else {
					CommonUnit.toastShow(ResetPasswordActivity.this, R.string.error_empty);
				}
			}
		});
	}

	private void initView() {
		mTVUser.setText(mUserName);
	}

	class ResetPwdTask extends AsyncTask<Void, Void, BaseResult> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(ResetPasswordActivity.this);
			myProgressDialog.setMessage(R.string.waiting);
			myProgressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			ApiAccessor postAccessor = new ApiAccessor(ResetPasswordActivity.this);
			ResetPwdParam param = new ResetPwdParam();
			param.setUsername(mUserName);
			param.setPasswd(mPassword);
			// Only the new password is hashed, through ApiUrls.getMD5Str.
			param.setNewpasswd(ApiUrls.getMD5Str(mETPwd.getText().toString()));
			return postAccessor.execute(ApiUrls.changePwdString(), param);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A null result is treated as a network failure.
			if (result == null) {
				CommonUnit.toastShow(ResetPasswordActivity.this, R.string.err_network);
			} else {
				// On success LoginActivity is started without finishing this screen.
				if (result.getCode() == 0) {
					Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
					startActivity(intent);
				} else if (result.getMsg() != null) {
					CommonUnit.toastShow(ResetPasswordActivity.this, result.getMsg());
				}
			}
		}

	}
}
