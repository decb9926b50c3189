/*
 * Collects an old, a new and a repeated security code and returns the new one to the caller as an
 * activity result. A TextWatcher shared by all three fields turns the confirm button green and
 * sets canConfirm only while no field is empty. Confirm then checks the old code against the
 * OldPwd extra, and checks that the trimmed new code is non-empty and equal to the trimmed
 * confirmation. On a failed check it shows an alert and focuses the field that failed. On success
 * it returns RESULT_OK with newpwd and oldpwd extras, and Back returns RESULT_CANCELED.
 */
package com.tutk.Ui.Device.Set;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tordetix.R;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.MyActivity;

public class SecurityCodeActivity extends MyActivity {
	private EditText edtOld;
	private EditText edtNew;
	private EditText edtComfirm;
	
	private String mOldPwd;
	private ImageView btnBack;
	private Button confirmButton;
	
	//确定按钮能否激活
	private boolean canConfirm = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	private void setupView() {
		// requestWindowFeature has to be called before setContentView; Android throws if the order
		// is reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示窗口标题
		setContentView(R.layout.activity_securitycode);

		edtOld = (EditText) findViewById(R.id.edtOldSecurityCode);
		edtNew = (EditText) findViewById(R.id.edtNewSecurityCode);
		edtComfirm = (EditText) findViewById(R.id.edtComfirmSecurityCode);
		
		edtOld.addTextChangedListener(watcher);
		edtNew.addTextChangedListener(watcher);
		edtComfirm.addTextChangedListener(watcher);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(confirmClickListener);

		mOldPwd = getIntent().getStringExtra("OldPwd");

		btnBack = (ImageView) findViewById(R.id.lefticon);
		btnBack.setOnClickListener(btnBackOnClickListener);
		// The back icon is made focusable in touch mode, and together with
		// SOFT_INPUT_STATE_ALWAYS_HIDDEN this keeps the keyboard closed when the screen opens.
		btnBack.setFocusable(true);
		btnBack.setFocusableInTouchMode(true);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private OnClickListener btnBackOnClickListener = new OnClickListener() {
		
    	@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			animfinish();
		}
	};
	
	private OnClickListener confirmClickListener = new OnClickListener() {
		
    	@Override
		public void onClick(View view) {
    	// While canConfirm is false, taps do nothing at all.
    	if(canConfirm){
			String oldpwd = edtOld.getText().toString();
			String newpwd = edtNew.getText().toString().trim();
			String renewpwd = edtComfirm.getText().toString().trim();
			// The old code is compared untrimmed, while the new codes are trimmed. " 1234" fails
			// against "1234", but " abc " and "abc" count as the same new code.
			if (oldpwd.compareTo(mOldPwd) != 0) {
				edtOld.requestFocus();
				MainActivity.showAlert(SecurityCodeActivity.this,getText(R.string.tips_warning),getText(R.string.tips_old_password_is_wrong), getText(R.string.ok));
			} else if(newpwd.length() == 0){
				edtNew.requestFocus();
				MainActivity.showAlert(SecurityCodeActivity.this,getText(R.string.tips_warning),getText(R.string.tips_dev_security_code), getText(R.string.ok));
			} else if (newpwd.compareTo(renewpwd) != 0) {
				edtComfirm.requestFocus();
				MainActivity.showAlert(SecurityCodeActivity.this,getText(R.string.tips_warning),getText(R.string.error_notsame_password), getText(R.string.ok));
			} else {
				Bundle bundle = new Bundle();
				// At this point renewpwd equals newpwd, so either could be returned.
				bundle.putString("newpwd", renewpwd);
				bundle.putString("oldpwd", oldpwd);
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				animfinish();
			}
    	}
		}
	};
	
	private TextWatcher watcher = new TextWatcher() {

		// This runs for edits in any of the three fields and re-checks all of them each time.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The untrimmed text is tested here, so fields holding only spaces still enable the
			// button.
			if (!edtOld.getText().toString().isEmpty()&&
					!edtNew.getText().toString().isEmpty()&&
					!edtComfirm.getText().toString().isEmpty()) {
				confirmButton.setBackgroundResource(R.drawable.background_green_botton);
				canConfirm = true;
			} else {
				confirmButton.setBackgroundColor(getResources().getColor(R.color.gray));
				canConfirm = false;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void afterTextChanged(Editable s) {
			
		}
	};
}
