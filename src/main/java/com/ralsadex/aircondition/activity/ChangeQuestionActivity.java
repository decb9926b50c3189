/*
 * Screen for replacing the account's security question and answer. The current question index
 * arrives as the QUESTION_FLAG extra and picks the label shown from the safe_question string
 * array. A spinner over the same array picks the new question. OK requires both answers to be
 * non-empty, then ChangeQuestionTask shows a progress dialog and posts the user name, old index
 * and answer, and new index and answer. A zero code toasts and finishes, a null result reports a
 * network error, and other codes show the server message if present.
 */
package com.ralsadex.aircondition.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.net.ApiAccessor;
import com.ralsadex.aircondition.net.ApiUrls;
import com.ralsadex.aircondition.net.BaseResult;
import com.ralsadex.aircondition.net.data.ChangeQuestionParam;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;

public class ChangeQuestionActivity extends TitleActivity {

	/**
	 * Index into safe_question; it defaults to 0 when the extra is missing, and a value outside
	 * the array makes initView throw ArrayIndexOutOfBoundsException.
	 */
	private int mFlag;
	
	private TextView mTVQuestion;
	private EditText mETOldAnswer;
	private EditText mETNewAnswer;
	private Spinner mSPNewQuestion;
	private ArrayAdapter mSPAdapter;
	private Button mBtnCancel;
	private Button mBtnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_question_layout);
		findView();
		init();
		setListener();
		initView();
	}

	private void findView() {
		mTVQuestion = (TextView) findViewById(R.id.tv_question);
		mETOldAnswer = (EditText) findViewById(R.id.et_old_answer);
		mETNewAnswer = (EditText) findViewById(R.id.et_new_answer);
		mSPNewQuestion = (Spinner) findViewById(R.id.sp_new_question);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnOK = (Button) findViewById(R.id.btn_ok);
	}

	private void init() {
		setBackVisible();
		setTitle(R.string.change_question);
		mFlag = getIntent().getIntExtra("QUESTION_FLAG", 0);
		// The spinner lists the same array as the label, so its selected position uses the same
		// numbering as mFlag.
		mSPAdapter = new ArrayAdapter(this, R.layout.item_spinner_layout, getResources().getStringArray(R.array.safe_question));
		mSPNewQuestion.setAdapter(mSPAdapter);
		// Rows use item_spinner_layout when closed and item_spinner_select_layout in the open
		// drop-down.
		mSPAdapter.setDropDownViewResource(R.layout.item_spinner_select_layout);
	}

	private void setListener() {
		mBtnCancel.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				back();
			}
		});
		mBtnOK.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				// Only the two answers are checked; choosing the same question as the current one
				// is not blocked.
				if (TextUtils.isEmpty(mETOldAnswer.getText().toString()) || TextUtils.isEmpty(mETNewAnswer.getText().toString())) {
					CommonUnit.toastShow(ChangeQuestionActivity.this, R.string.error_empty);
				} else {
					new ChangeQuestionTask().execute();
				}
			}
		});
	}

	private void initView() {
		// For example, QUESTION_FLAG 2 shows the third entry of safe_question.
		mTVQuestion.setText(getResources().getStringArray(R.array.safe_question)[mFlag]);
	}
	
	class ChangeQuestionTask extends AsyncTask<Void, Void, BaseResult> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(ChangeQuestionActivity.this);
			myProgressDialog.setMessage(R.string.waiting);
			myProgressDialog.show();
		}
		
		@Override
		protected BaseResult doInBackground(Void... params) {
			ApiAccessor postAccessor = new ApiAccessor(ChangeQuestionActivity.this);
			ChangeQuestionParam param = new ChangeQuestionParam();
			param.setUsername(AirApplication.mUserName);
			// The old answer is sent as typed, unlike the passwords in ChangePwdActivity, which go
			// through getMD5Str.
			param.setQflag(mFlag);
			param.setAnswer(mETOldAnswer.getText().toString());
			// The spinner position becomes newqflag, numbered the same way as the qflag sent
			// above.
			param.setNewqflag(mSPNewQuestion.getSelectedItemPosition());
			param.setNewanswer(mETNewAnswer.getText().toString());
			return postAccessor.execute(ApiUrls.changeQuestionString(), param);
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			// Dismissed before branching so the dialog closes on every result.
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit.toastShow(ChangeQuestionActivity.this, R.string.err_network);
			} else if (result.getCode() == 0) {
				// Success reuses the regist_succ text and closes this screen, returning to the
				// activity that started it.
				CommonUnit.toastShow(ChangeQuestionActivity.this, R.string.regist_succ);
				finish();
			} else {
				if (result.getMsg() != null)
					CommonUnit.toastShow(ChangeQuestionActivity.this, result.getMsg());
			}
		}
	}
}
