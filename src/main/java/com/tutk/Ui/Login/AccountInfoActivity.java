/*
 * Account settings screen showing the user's email and three options: notification mode,
 * lock-screen alarm dialog and storage path. Each option is chosen with a NumberPicker dialog
 * whose value is an index into a string-array resource. The dialog and storage-path choices are
 * saved to preferences straight away. The notification choice is sent by SetMessageNoticeThread
 * and is saved only when the handler receives a success message carrying it. The change-password
 * row is hidden in local mode.
 */
package com.tutk.Ui.Login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.tordetix.R;
import com.tutk.Http.SetMessageNoticeThread;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.Set;

import net.simonvt.numberpicker.NumberPicker;

public class AccountInfoActivity extends MyActivity implements OnClickListener {
	private ImageView mExit;
	private LinearLayout mChangePassword;
	private LinearLayout mStoragePath;
	private LinearLayout mMsgNotice;
	private LinearLayout mMsgNoticeDialog;
	private TextView pathText;
	private TextView nameText;
	private TextView noticeText;
	private TextView noticeDialogText;
	/**
	 * Holds the most recently shown picker dialog; each show method replaces it, and its OK and
	 * Cancel buttons dismiss it.
	 */
	private Dialog mSettingDialog;

	/**
	 * Request code matched in onActivityResult for a notification-mode result.
	 */
	private final int RESULT_MESSAGE_NOTICE = 0;

	String[] mMsgNoticeList;
	String[] mMsgNoticeDialogList;
	String[] mStoragePathList;

	/**
	 * These indexes mirror the stored "msgnotice", "dialog" and "storagepath" values and index the
	 * matching string arrays.
	 */
	private int mRecNotice;
	private int mRecDialog;
	private int mRecPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	private void setupView() {
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_accountinfo);
		mExit = (ImageView) findViewById(R.id.lefticon);
		mExit.setOnClickListener(this);

		mChangePassword = (LinearLayout) findViewById(R.id.LLChangePassword);
		mChangePassword.setOnClickListener(this);

		mStoragePath = (LinearLayout) findViewById(R.id.LLStoragePath);
		mStoragePath.setOnClickListener(this);
		mMsgNotice = (LinearLayout) findViewById(R.id.LLMsgNotice);
		mMsgNotice.setOnClickListener(this);
		mMsgNoticeDialog = (LinearLayout) findViewById(R.id.LLMsgDialog);
		mMsgNoticeDialog.setOnClickListener(this);

		nameText = (TextView) findViewById(R.id.user);
		String email = AoNiApplication.getInstance().getPreference()
				.getPreferenceStringValue("email", "");
		nameText.setText(email);

		noticeText = (TextView) findViewById(R.id.notice);
		mRecNotice = AoNiApplication.getInstance().getPreference()
				.getPreferenceIntValue("msgnotice", 0);
		mMsgNoticeList = getResources().getStringArray(R.array.msg_notice);
		// The stored value is used directly as an array index, so it has to stay within the
		// msg_notice array; JPushReceiver treats 0 as off and 1 to 3 as sound, vibrate and both.
		noticeText.setText(mMsgNoticeList[mRecNotice]);

		noticeDialogText = (TextView) findViewById(R.id.alarm_dialog);
		mRecDialog = AoNiApplication.getInstance().getPreference()
				.getPreferenceIntValue("dialog", 1);
		mMsgNoticeDialogList = getResources().getStringArray(R.array.io_alarm);
		noticeDialogText.setText(mMsgNoticeDialogList[mRecDialog]);

		pathText = (TextView) findViewById(R.id.path);
		mStoragePathList = getResources().getStringArray(R.array.storage_path);
		mRecPath = AoNiApplication.getInstance().getPreference()
				.getPreferenceIntValue("storagepath", 0);
		pathText.setText(mStoragePathList[mRecPath]);

		if (AoNiApplication.getInstance().getIsLocalMode()) {
			mChangePassword.setVisibility(View.GONE);
		} else {
			mChangePassword.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_MESSAGE_NOTICE:
			if (resultCode == RESULT_OK) {
				int select;
				// A missing extra counts as 0, and a request is sent only when the choice differs
				// from the current one.
				select = data.getIntExtra("select", 0);
				if (mRecNotice != select) {
					new SetMessageNoticeThread(handler, select).start();
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.lefticon) {
			animfinish();
		} else if (id == R.id.LLChangePassword) {
			Intent intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent);
			Utils.overridePendingTransitionEnter(this);
		} else if (id == R.id.LLMsgNotice) {
			showMessageNoticeDialog();
		} else if (id == R.id.LLStoragePath) {
			showStoragePathDialog();
		} else if (id == R.id.LLMsgDialog) {
			showMessageNoticeDialogDialog();
		}
	}

	void showMessageNoticeDialog() {
		View dialogView = LayoutInflater.from(AccountInfoActivity.this).inflate(
				R.layout.dialog_picker, null);
		TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title);
		ImageView dialogCancel = (ImageView) dialogView
				.findViewById(R.id.cancel);
		ImageView dialogOK = (ImageView) dialogView.findViewById(R.id.ok);
		final NumberPicker picker = (NumberPicker) dialogView
				.findViewById(R.id.numberPicker);
		picker.setTextColor(getResources().getColor(R.color.white), getResources().getColor(
				R.color.theme_color));
		// Limiting the range to 0 through length minus 1 keeps the picked value a valid index into
		// mMsgNoticeList.
		picker.setMaxValue(mMsgNoticeList.length - 1);
		picker.setMinValue(0);
		picker.setValue(mRecNotice);
		picker.setDisplayedValues(mMsgNoticeList);
		picker.setWrapSelectorWheel(false);
		picker.setBigText(false);
		dialogTitle.setText(R.string.txtMsgNotice);
		dialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
			}
		});
		dialogOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				int recType = picker.getValue();
				// Nothing is saved here; the preference, label and mRecNotice change only when the
				// handler gets message 3.
				new SetMessageNoticeThread(handler, recType).start();
			}
		});
		mSettingDialog = Utils.getDialog(AccountInfoActivity.this, dialogView);
	}

	void showMessageNoticeDialogDialog() {
		View dialogView = LayoutInflater.from(AccountInfoActivity.this).inflate(
				R.layout.dialog_picker, null);
		TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title);
		ImageView dialogCancel = (ImageView) dialogView
				.findViewById(R.id.cancel);
		ImageView dialogOK = (ImageView) dialogView.findViewById(R.id.ok);
		final NumberPicker picker = (NumberPicker) dialogView
				.findViewById(R.id.numberPicker);
		picker.setTextColor(getResources().getColor(R.color.white), getResources().getColor(
				R.color.theme_color));
		picker.setMaxValue(mMsgNoticeDialogList.length - 1);
		picker.setMinValue(0);
		picker.setValue(mRecDialog);
		picker.setDisplayedValues(mMsgNoticeDialogList);
		picker.setWrapSelectorWheel(false);
		picker.setBigText(false);
		dialogTitle.setText(R.string.txtMsgDialog);
		dialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
			}
		});
		dialogOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				int recType = picker.getValue();
				// Unlike the notification mode, this choice is stored locally right away with no
				// network request.
				mRecDialog = recType;
				AoNiApplication
						.getInstance()
						.getPreference()
						.setPreferenceIntValue("dialog",
								mRecDialog);
				noticeDialogText.setText(mMsgNoticeDialogList[mRecDialog]);
			}
		});
		mSettingDialog = Utils.getDialog(AccountInfoActivity.this, dialogView);
	}

	void showStoragePathDialog() {
		View dialogView = LayoutInflater.from(AccountInfoActivity.this).inflate(
				R.layout.dialog_picker, null);
		TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title);
		ImageView dialogCancel = (ImageView) dialogView
				.findViewById(R.id.cancel);
		ImageView dialogOK = (ImageView) dialogView.findViewById(R.id.ok);
		final NumberPicker picker = (NumberPicker) dialogView
				.findViewById(R.id.numberPicker);
		picker.setTextColor(getResources().getColor(R.color.white), getResources().getColor(
				R.color.theme_color));
		picker.setMaxValue(mStoragePathList.length - 1);
		picker.setMinValue(0);
		picker.setValue(mRecPath);
		picker.setDisplayedValues(mStoragePathList);
		picker.setWrapSelectorWheel(false);
		dialogTitle.setText(R.string.txtStoragePath);
		dialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
			}
		});
		dialogOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				int recType = picker.getValue();
				// The new index is saved and shown immediately.
				mRecPath = recType;
				AoNiApplication
						.getInstance()
						.getPreference()
						.setPreferenceIntValue("storagepath",
								mRecPath);
				pathText.setText(mStoragePathList[mRecPath]);
			}
		});
		mSettingDialog = Utils.getDialog(AccountInfoActivity.this, dialogView);
	}

	TagAliasCallback tagCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int responseCode, String alias, Set<String> tags) {
			// A response code of 0 is logged as success; any other code is ignored without a
			// message.
			if (responseCode == 0) {
				System.out.println("set JPush tags OK.");
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Utils.log("MSG_IN_PROGRESS");
				break;
			case 2:
				Utils.log("MSG_CONNECT_FAIL");
				// On failure the user sees a toast, and the stored mode and label stay as they
				// were.
				Utils.toast(AccountInfoActivity.this,
						getString(R.string.tips_wifi_connect_failed));
				break;
			case 3:
				Utils.log("MSG_CONNECT_SUCCESS");
				int select;
				// arg1 carries the chosen index. Updating mRecNotice keeps later comparisons in
				// onActivityResult and the picker's starting value in step with what was saved.
				select = msg.arg1;
				AoNiApplication.getInstance().getPreference()
						.setPreferenceIntValue("msgnotice", select);
				noticeText.setText(mMsgNoticeList[select]);
				mRecNotice = select;
				break;
			}

		}
	};
}
