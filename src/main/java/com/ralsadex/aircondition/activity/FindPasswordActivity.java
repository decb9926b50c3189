/*
 * Recovers a password by answering a security question. The user name and question index arrive as
 * intent extras, and the question text is looked up from a string array. OK sends the name, index
 * and answer to the server on a background task. A zero result code opens ResetPasswordActivity
 * with the user name and the server's message as the password extra; other codes show the server
 * message.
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
import com.ralsadex.aircondition.net.data.FindPwdParam;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;

public class FindPasswordActivity extends TitleActivity {
	private TextView mTVQuestion;
	private EditText mETAnswer;
	private Button mBtnCancel;
	private Button mBtnOK;

	private int mQuesFlag;
	private String mUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_layout);
		findView();
		init();
		setListener();
		initView();
	}

	/* get resource ID */
	private void findView() {
		mTVQuestion = (TextView) findViewById(R.id.tv_question);
		mETAnswer = (EditText) findViewById(R.id.et_answer);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnOK = (Button) findViewById(R.id.btn_ok);
	}

	/* initialization */
	private void init() {
		mUserName = getIntent().getStringExtra("USERNAME");
		// Defaults to 0 when the extra is missing, which selects the first entry of the
		// safe_question array in initView.
		mQuesFlag = getIntent().getIntExtra("QUESTION_FLAG", 0);
		setTitle(R.string.find_pwd);
	}

	/* set listener */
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
				// An empty answer is rejected locally with a toast, and no request is sent.
				if(TextUtils.isEmpty(mETAnswer.getText())){
					CommonUnit.toastShow(FindPasswordActivity.this, R.string.error_empty);
				}else {
					new FindKeyTask().execute();
				}
			}
		});
	}

	/* display view information */
	private void initView() {
		// mQuesFlag indexes the array directly, so a value outside the array's bounds throws here.
		mTVQuestion.setText(getResources().getStringArray(R.array.safe_question)[mQuesFlag]);
	}

	class FindKeyTask extends AsyncTask<Void, Void, BaseResult> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(FindPasswordActivity.this);
			myProgressDialog.setMessage(R.string.waiting);
			myProgressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			ApiAccessor postAccessor = new ApiAccessor(FindPasswordActivity.this);
			FindPwdParam findPwdParam = new FindPwdParam();
			findPwdParam.setUsername(mUserName);
			findPwdParam.setQflag(mQuesFlag);
			// The answer is read from the EditText on the background thread, after the empty check
			// done on click.
			findPwdParam.setAnswer(mETAnswer.getText().toString());
			return postAccessor.execute(ApiUrls.findPwdString(), findPwdParam);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A null result is shown as a network failure; code 0 is success, and the message
			// field carries the password that is forwarded to ResetPasswordActivity.
			if (result == null) {
				CommonUnit.toastShow(FindPasswordActivity.this, R.string.err_network);
			}else if(result.getCode() == 0){
				Intent intent = new Intent(FindPasswordActivity.this, ResetPasswordActivity.class);
				intent.putExtra("USERNAME", mUserName);
				intent.putExtra("PASSWORD", result.getMsg());
				startActivity(intent);
			}else {
				// A non-zero code with no message shows nothing.
				if(result.getMsg() != null)
					CommonUnit.toastShow(FindPasswordActivity.this, result.getMsg());
			}
		}
	}
}
