/*
 * Account registration form with user name, password, password confirmation, phone and email. OK
 * runs formCheck, and only if it passes does RegisterTask call TCLXmppCommHelper.regist on a
 * background thread. On success the task also logs in with the same credentials and records them
 * through LoginTool.LoginSucc. A result of 1 means success, and any other value is turned into a
 * message by LoginTool.registErr.
 */
package com.ralsadex.aircondition.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.tools.LoginTool;
import com.ralsadex.aircondition.tools.TCLXmppCommHelper;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistActivity extends TitleActivity {

	private EditText mEtUser;
	private EditText mEtPwd;
	private EditText mEtCPwd;
	private EditText mEtPhone;
	private EditText mEtEmail;

	private Button mBtnCancel;
	private Button mBtnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_layout);

		findView();
		init();
		setListener();
	}

	private void findView() {
		mEtUser = (EditText) findViewById(R.id.et_user);
		mEtPwd = (EditText) findViewById(R.id.et_pwd);
		mEtCPwd = (EditText) findViewById(R.id.et_confirm);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtEmail = (EditText) findViewById(R.id.et_email);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnOK = (Button) findViewById(R.id.btn_ok);
	}

	private void init() {
		setBackVisible();
		setTitle(R.string.register);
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
				// A new task is created on each click because an AsyncTask instance can run only
				// once.
				if (formCheck()) {
					new RegisterTask().execute();
				}
			}
		});
	}

	/**
	 * Returns true only when all five fields are filled, the passwords match, the phone has
	 * exactly 11 characters and the email matches the pattern. Checks run in that order, and the
	 * first failure shows its own toast and returns false.
	 */
	private boolean formCheck() {
		if (!TextUtils.isEmpty(mEtUser.getText()) && !TextUtils.isEmpty(mEtPwd.getText())
				&& !TextUtils.isEmpty(mEtCPwd.getText()) && !TextUtils.isEmpty(mEtPhone.getText())
				&& !TextUtils.isEmpty(mEtEmail.getText())) {
			if (!mEtPwd.getText().toString().equals(mEtCPwd.getText().toString())) {
				CommonUnit.toastShow(this, R.string.error_pwd);
				return false;
			}

			// Only the length is checked here, not whether the characters are digits.
			if (mEtPhone.getText().toString().length() != 11) {
				CommonUnit.toastShow(this, R.string.error_phone);
				return false;
			}

			String check = "^[a-z0-9A-Z](?:[-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(mEtEmail.getText().toString());

			if (!matcher.matches()) {
				CommonUnit.toastShow(this, R.string.error_email);
				return false;
			}

			return true;
		} else {
			CommonUnit.toastShow(this, R.string.error_empty);
			return false;
		}
	}

	class RegisterTask extends AsyncTask<Void, Void, Integer> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(RegistActivity.this);
			myProgressDialog.setMessage(R.string.waiting);
			myProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = TCLXmppCommHelper.getInstance().regist(RegistActivity.this, mEtUser.getText().toString(),
					mEtPwd.getText().toString(), mEtEmail.getText().toString(), mEtPhone.getText().toString(), "");

            // log in right away after a successful registration
            if(result == 1) {
                // The login outcome does not change the returned result, so registration is still
                // reported as successful if this login fails.
                int loginResult = TCLXmppCommHelper.getInstance().login(RegistActivity.this, mEtUser.getText().toString(),
                        mEtPwd.getText().toString());
                if(loginResult == 1) {
                    LoginTool.LoginSucc(mEtUser.getText().toString(), mEtPwd.getText().toString());
                }
            }

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// 1 is success: toast, then leave the screen; any other code is mapped to a message.
			if (result == 1) {
				CommonUnit.toastShow(RegistActivity.this, R.string.regist_succ);
				back();
			} else {
				CommonUnit.toastShow(RegistActivity.this, LoginTool.registErr(result));
			}
		}

	}
}
