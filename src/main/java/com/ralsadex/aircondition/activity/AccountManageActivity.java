/*
 * Provides one screen for logging in and out of the user account and for reaching registration,
 * password recovery, password change and security-question change. init derives mIsLogin, and
 * initView redraws the fields and buttons from it. Both run in onCreate and again in onResume, so
 * returning from a screen opened here picks up any login change made there. The submit button acts
 * as login or logout depending on mIsLogin. Each server call runs in its own AsyncTask, which
 * reports back on the UI thread.
 */
package com.ralsadex.aircondition.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.net.ApiAccessor;
import com.ralsadex.aircondition.net.ApiUrls;
import com.ralsadex.aircondition.net.BaseResult;
import com.ralsadex.aircondition.net.data.GetFlagParam;
import com.ralsadex.aircondition.tools.LoginTool;
import com.ralsadex.aircondition.tools.TCLXmppCommHelper;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;

public class AccountManageActivity extends BaseActivity {
	private ImageView mIvBack; // 返回按钮
	private EditText mEtUser; // 用户名
	private EditText mEtPwd;// 用户密码
	private Button mBtnSubmit, mBtnRegist, mBtnForget;// 三个按钮
	private Button mBtnChangePwd, mBtnChangeQuestion; // shown while logged in

	/**
	 * Both conditions are required: a saved login flag with an empty in-memory user name counts as
	 * logged out.
	 */
	private boolean mIsLogin; // 是否已经登录账号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manage_layout);
		findView();
		init();
		setListener();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluated on every resume because the screens opened from here can change the login
		// state.
		init();
		initView();
	}

	/**
	 * @description 查找控件
	 */
	private void findView() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mEtUser = (EditText) findViewById(R.id.et_user);
		mEtPwd = (EditText) findViewById(R.id.et_pwd);
		mBtnSubmit = (Button) findViewById(R.id.btn_login);
		mBtnRegist = (Button) findViewById(R.id.btn_regist);
		mBtnForget = (Button) findViewById(R.id.btn_forget);
		mBtnChangePwd = (Button) findViewById(R.id.btn_change_pwd);
		mBtnChangeQuestion = (Button) findViewById(R.id.btn_change_question);
	}

	/**
	 * @description 类变量初始化
	 */
	private void init() {
		mIsLogin = AirApplication.mUserSettingUnit.isLogin() && !TextUtils.isEmpty(AirApplication.mUserName);
	}

	/**
	 * @description 监听器设置
	 */
	private void setListener() {
		mIvBack.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				back();
			}
		});

		mBtnSubmit.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (!mIsLogin) {
					// Login starts only when both fields are non-empty; otherwise error_empty is
					// shown and no task runs.
					if (!TextUtils.isEmpty(mEtUser.getText().toString()) && !TextUtils.isEmpty(mEtPwd.getText().toString())) {
						new LoginTask(mEtUser.getText().toString(), mEtPwd.getText().toString()).execute();
					} else {
						CommonUnit.toastShow(AccountManageActivity.this, R.string.error_empty);
					}
				} else {
					new LogoutTask().execute();
				}
			}
		});

		mBtnRegist.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(AccountManageActivity.this, RegistActivity.class);
				startActivity(intent);
			}
		});

		mBtnForget.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Only checks that a user name was typed; the intent below carries no extras.
				if (TextUtils.isEmpty(mEtUser.getText())) {
					CommonUnit.toastShow(AccountManageActivity.this, R.string.empty_user);
				} else {
					Intent intent = new Intent(AccountManageActivity.this, FindPasswordActivity2.class);
					startActivity(intent);
				}
			}
		});

		mBtnChangePwd.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				startActivity(new Intent(AccountManageActivity.this, ChangePwdActivity.class));
			}
		});

		mBtnChangeQuestion.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				new GetFlagTask().execute();
			}
		});
	}

	/**
	 * @description 控件初始化
	 */
	private void initView() {
		// The user name is refilled from stored settings in both states. The stored password is
		// restored only while logged in and is cleared otherwise.
		mEtUser.setText(AirApplication.mUserSettingUnit.getUserName());
		if (mIsLogin) {
			mEtPwd.setText(AirApplication.mUserSettingUnit.getUserPwd());
			mBtnSubmit.setText(R.string.exit);
		} else {
			mEtPwd.setText("");
			mBtnSubmit.setText(R.string.login);
		}
		mBtnChangePwd.setVisibility(mIsLogin ? View.VISIBLE : View.GONE);
		mBtnChangeQuestion.setVisibility(mIsLogin ? View.VISIBLE : View.GONE);
	}

	/**
	 * 登录 异步任务
	 */
	private class LoginTask extends AsyncTask<Void, Void, Integer> {

		MyProgressDialog mMyProgressDialog;
		private String mUserName;
		private String mUserPwd;

		public LoginTask(String userName, String userPwd) {
			mUserName = userName;
			mUserPwd = userPwd;
		}

		@Override
		protected void onPreExecute() {
			mMyProgressDialog = MyProgressDialog.createDialog(AccountManageActivity.this);
			mMyProgressDialog.setMessage(R.string.in_login);
			mMyProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 when login throws, so any exception ends in the login_failed toast.
			Integer i = -1;
			try {
				i = TCLXmppCommHelper.getInstance().login(AccountManageActivity.this, mUserName, mUserPwd);
			} catch (Exception e) {
			}
			return i;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mMyProgressDialog.dismiss();
			// Only a result of 1 counts as success: LoginTool records the credentials and the
			// screen closes.
			if (result == 1) {
				LoginTool.LoginSucc(mUserName, mUserPwd);
				back();
			} else {
				CommonUnit.toastShow(AccountManageActivity.this, R.string.login_failed);
			}
		}
	}

	/**
	 * 注销 异步任务
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Void> {

		MyProgressDialog mMyProgressDialog;

		@Override
		protected void onPreExecute() {
			mMyProgressDialog = MyProgressDialog.createDialog(AccountManageActivity.this);
			mMyProgressDialog.setMessage(R.string.in_logout);
			mMyProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Exceptions are swallowed, so onPostExecute always clears the local login state,
				// whatever the logout call did.
				TCLXmppCommHelper.getInstance().logout();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mMyProgressDialog.dismiss();
			// initView reads mIsLogin, so it is cleared before the redraw to show the logged-out
			// layout.
			mIsLogin = false;
			LoginTool.LogoutSucc();
			initView();
		}
	}

	/**
	 * Asks the account API for the user's current question, then opens the question change with it.
	 */
	private class GetFlagTask extends AsyncTask<Void, Void, BaseResult> {

		@Override
		protected BaseResult doInBackground(Void... params) {
			GetFlagParam param = new GetFlagParam();
			param.setUsername(AirApplication.mUserName);
			// Runs on the background thread, and a null return is reported as a network error in
			// onPostExecute.
			return new ApiAccessor(AccountManageActivity.this, 2).execute(ApiUrls.getFlagString(), param);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			if (result == null) {
				CommonUnit.toastShow(AccountManageActivity.this, R.string.err_network);
			} else if (result.getCode() == 0) {
				Intent intent = new Intent(AccountManageActivity.this, ChangeQuestionActivity.class);
				intent.putExtra("QUESTION_FLAG", Integer.parseInt(result.getMsg()));
				startActivity(intent);
			} else if (result.getMsg() != null) {
				CommonUnit.toastShow(AccountManageActivity.this, result.getMsg());
			}
		}
	}
}
