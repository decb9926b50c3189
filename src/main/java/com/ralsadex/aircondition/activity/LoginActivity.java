/*
 * Login screen: restores the saved user name, and the saved password when remember-password is on,
 * then logs in through the API or starts password recovery. Each network call runs in an AsyncTask
 * that shows a progress dialog in onPreExecute and dismisses it in onPostExecute. Only then does
 * it act on the BaseResult: null is reported as a network error and code 0 means success. A
 * successful login stores the credentials with the remember flag and opens the device list. A
 * successful flag lookup opens FindPasswordActivity.
 */
package com.ralsadex.aircondition.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.UserInfoUnit;
import com.ralsadex.aircondition.net.ApiAccessor;
import com.ralsadex.aircondition.net.ApiUrls;
import com.ralsadex.aircondition.net.BaseResult;
import com.ralsadex.aircondition.net.data.GetFlagParam;
import com.ralsadex.aircondition.net.data.LoginParam;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;

public class LoginActivity extends BaseActivity{
	private EditText mETUser,mETPwd;
	private Button mBtnRegist,mBtnLogin,mBtnForget,mBtnRemember;
	private UserInfoUnit mUserInfoUnit;
	/**
	 * Remember-password state, toggled by its button; the button background mirrors it, white when
	 * on and none when off.
	 */
	private boolean mIsRemember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// Created before initView, which reads the stored user name, password and remember flag
		// from it.
		mUserInfoUnit=new UserInfoUnit(this);
		findView();
		setListener();
		// Runs after findView because it fills the views found there.
		initView();
	}
	private void findView(){
		mBtnRegist=(Button)findViewById(R.id.btn_regist);
		mBtnLogin=(Button)findViewById(R.id.btn_login);
		mBtnForget=(Button)findViewById(R.id.btn_forget);
		mETUser=(EditText)findViewById(R.id.et_user);
		mETPwd=(EditText)findViewById(R.id.et_pwd);
		mBtnRemember=(Button)findViewById(R.id.btn_remember);
	}
	
	private void setListener(){
		mBtnRegist.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent=new Intent(LoginActivity.this,RegistActivity.class);
				startActivity(intent);
			}
		});
		
		mBtnLogin.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// A new task is created on each click, since an AsyncTask instance can only be
				// executed once.
				new LoginTask().execute();
			}
		});
		
		mBtnForget.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Recovery needs a user name; with an empty field only a toast is shown and no
				// request is sent.
				if (TextUtils.isEmpty(mETUser.getText())) {
					CommonUnit.toastShow(LoginActivity.this, R.string.empty_user);
				}else{
					GetFlagTask task=new GetFlagTask();
					task.execute();
				}
			}
		});
		
		
		mBtnRemember.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mIsRemember=!mIsRemember;
				if (mIsRemember) {
					mBtnRemember.setBackgroundResource(R.drawable.shape_solid_white);
				}else{
					mBtnRemember.setBackgroundResource(R.drawable.shape_solid_none);
				}
			}
		});
	}
	
	/**
	 * Always restores the user name. The password is filled in only when the stored remember flag
	 * is set, and the button background is set to match that flag.
	 */
	private void initView(){
		mETUser.setText(mUserInfoUnit.getUserName());
		mIsRemember=mUserInfoUnit.isRememberPassword();
		if (mIsRemember) {
			mBtnRemember.setBackgroundResource(R.drawable.shape_solid_white);
			mETPwd.setText(mUserInfoUnit.getPassword());
		}else{
			mBtnRemember.setBackgroundResource(R.drawable.shape_solid_none);
		}
	}
	
	class LoginTask extends AsyncTask<Void, Void, BaseResult>{
		MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(LoginActivity.this);
			myProgressDialog.setMessage(R.string.waiting);
			myProgressDialog.show();
		}
		@Override
		protected BaseResult doInBackground(Void... params) {
			 ApiAccessor postAccessor = new ApiAccessor(LoginActivity.this);
			 LoginParam param=new LoginParam();
			 param.setUsername(mETUser.getText().toString());
			 // Only the MD5 digest of the password goes into the request.
			 param.setPasswd(ApiUrls.getMD5Str(mETPwd.getText().toString()));
			 BaseResult result = postAccessor.execute(ApiUrls.loginString(), param);
			 return result;
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit.toastShow(LoginActivity.this, R.string.err_network);
			} else {
				if (result.getCode()==0) {
					// The plain field text is stored, not the digest; initView later puts it back
					// into the password field when remember is on.
					mUserInfoUnit.login(mETUser.getText().toString(), 
							mETPwd.getText().toString(), mIsRemember);
					AirApplication.mUserName=mETUser.getText().toString();
					Intent intent=new Intent(LoginActivity.this, DeviceListActivity.class);
					startActivity(intent);
				}else{
					// A non-zero code shows the server message if one is present; otherwise
					// nothing is shown.
					if (result.getMsg()!=null) {
						CommonUnit.toastShow(LoginActivity.this, result.getMsg());
					}
				}
			}
		}
	}	
	
	class GetFlagTask extends AsyncTask<Void, Void, BaseResult>{
		MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(LoginActivity.this);
			myProgressDialog.setMessage(R.string.waiting);
			myProgressDialog.show();
		}
		@Override
		protected BaseResult doInBackground(Void... params) {
			 // Uses the two-argument ApiAccessor constructor, unlike the login task.
			 ApiAccessor postAccessor = new ApiAccessor(LoginActivity.this,2);
			 GetFlagParam param=new GetFlagParam();
			 param.setUsername(mETUser.getText().toString());
			 BaseResult result = postAccessor.execute(ApiUrls.getFlagString(), param);
			 return result;
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit.toastShow(LoginActivity.this, R.string.err_network);
			} else {
				if (result.getCode()==0) {
					Intent intent=new Intent(LoginActivity.this, FindPasswordActivity.class);
					intent.putExtra("USERNAME", mETUser.getText().toString());
					// On success the server message carries the question flag as a decimal string,
					// so "2" is passed on as the int 2. A message that is not a decimal integer
					// makes parseInt throw NumberFormatException.
					intent.putExtra("QUESTION_FLAG", Integer.parseInt(result.getMsg()));
					startActivity(intent);
				}else{
					if (result.getMsg()!=null) {
						CommonUnit.toastShow(LoginActivity.this, result.getMsg());
					}
				}
			}
		}
	}
	
}
