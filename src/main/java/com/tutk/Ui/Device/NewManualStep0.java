/*
 * Collects a camera UID and security code, typed or filled from a barcode scan, checks them, and
 * stores the new device. The scan button starts MipcaActivityCapture with request code 4.
 * onActivityResult keeps the SCAN_RESULT text in scanContents and posts a delayed message, and the
 * handler writes that text into the UID field 500 ms later. The next button and the password
 * field's Enter key and editor actions all call checkAndAdd. It alerts on bad input; otherwise it
 * adds a database row, may start an AddCameraThread, and finishes the host activity with the
 * device fields as its result.
 */
package com.tutk.Ui.Device;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.Http.AddCameraThread;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Scan.MipcaActivityCapture;
import com.tutk.Ui.Toolkit.Utils;

public class NewManualStep0 extends Fragment implements View.OnClickListener{
	// Fills the UID field with the scanned code shortly after returning from the scanner
	private Handler handler = new Handler() {
		// Writes to the UID field that this fragment's onCreateView stored.
		public void handleMessage(Message msg) {
			uidET.setText(scanContents);
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addmanual_step0, container, false);

		ImageView backBtn = (ImageView)view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);

		ImageView barcodeBtn = (ImageView)view.findViewById(R.id.barcode);
		barcodeBtn.setOnClickListener(this);

		TextView cancelTV = (TextView)view.findViewById(R.id.cancel);
		cancelTV.setOnClickListener(this);

		TextView nextTV = (TextView)view.findViewById(R.id.next);
		nextTV.setOnClickListener(this);

		// uidET and pwdET are assigned only here, so the handler and checkAndAdd depend on
		// onCreateView having run first.
		uidET = (EditText)view.findViewById(R.id.uid);
		pwdET = (EditText)view.findViewById(R.id.pwd);

		pwdET.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Only the key-down half of Enter triggers the add, so one press runs checkAndAdd
				// once; other keys return false so typing still reaches the field.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					checkAndAdd();
					consumed = true;
				}
				return consumed;
			}
		});
		pwdET.setOnEditorActionListener(new TextView.OnEditorActionListener() {


			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				System.out.println("id="+actionId);
				// 6 is EditorInfo.IME_ACTION_DONE and 0 is IME_ACTION_UNSPECIFIED/IME_NULL;
				// returning true consumes every editor action, not just these two.
				if(actionId == 6||actionId == 0) {
					checkAndAdd();
				}
				return true;
			}
		});

		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.lefticon) {
			// Back is forwarded as a synthetic key-down event so the activity's own back handling
			// decides what happens.
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
		}else if(id == R.id.next) {
			checkAndAdd();
		}else if(id == R.id.cancel) {
			((NewAddManualCameraActivity)getActivity()).gotoNewAddDeviceActivity();
		}else if(id == R.id.barcode) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 4);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes, and cancelled scans, leave the UID field untouched.
		if(requestCode == 4) {
			if(resultCode == Activity.RESULT_OK) {
				data.getStringExtra("SCAN_RESULT");
				scanContents = data.getStringExtra("SCAN_RESULT");
				// The message's what value 0 is not inspected; any message makes handleMessage
				// copy scanContents into the UID field.
				handler.sendEmptyMessageDelayed(0, 500);
			}
			return ;
		}else{
			return ;
		}
	}

	private EditText uidET;
	private EditText pwdET;
	private String scanContents;
	/**
	 * Checks run in this order and stop at the first failure with an alert: UID empty, UID not
	 * exactly 20 characters, nickname empty, nickname already used, nickname with special symbols,
	 * empty security code, and UID already added. The nickname is the UID's last six characters.
	 * For example, a 20-character UID ending in ABC123 gets the nickname ABC123.
	 */
	void checkAndAdd() {

		String dev_uid = uidET.getText().toString().trim();
		String dev_nickname = "";
		String dev_name = "";
		String dev_pwd = "";
		String view_pwd = pwdET.getText().toString().trim();
		int video_quality = 0;
		int channel = 0;

		if(dev_uid.length() == 0) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
					getText(R.string.tips_dev_uid), getText(R.string.ok));
			return;
		}else if(dev_uid.length()!=20){
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
					getText(R.string.tips_dev_uid_character), getText(R.string.ok));
			return;
		}else{
			dev_nickname = dev_uid.substring(dev_uid.length()-6);
		}

		if(dev_nickname.length() == 0) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
					getText(R.string.tips_camera_name), getText(R.string.ok));
			return;
		}

		boolean isDuplicated = false;
		// Compares against the names of the cameras already held by the application; equals is
		// case-sensitive, so ABC123 and abc123 both pass.
		for(MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
			if(dev_nickname.equals(camera.getName())) {
				isDuplicated = true;
				break;
			}
		}

		if(isDuplicated) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
					getText(R.string.tips_add_camera_name_duplicated), getText(R.string.ok));
			return;
		}

		if(Utils.checkContainSpecialSymbols(dev_nickname)) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
					getText(R.string.tips_camera_name_special_symbols), getText(R.string.ok));
			return;
		}

		if(view_pwd.length() == 0) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
					getText(R.string.tips_dev_security_code), getText(R.string.ok));
			return;
		}

		isDuplicated = false;
		for(MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
			if(dev_uid.equals(camera.getUID())) {
				isDuplicated = true;
				break;
			}
		}

		if(isDuplicated) {
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
					getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
			return;
		}

		DatabaseManager databaseManager = new DatabaseManager(getActivity());
		String view_acc = AoNiApplication.getInstance().getCurrentAcc();
		// The row stores empty dev_name and dev_pwd, the current account and the typed security
		// code; the returned row id goes back in the result bundle.
		long db_id = databaseManager.addDevice(dev_nickname, dev_uid, dev_name, dev_pwd, view_acc, view_pwd, 3, channel);

		// In local mode the device is only written to the local database; otherwise
		// AddCameraThread also receives UID, nickname and security code.
		if(!AoNiApplication.getInstance().getIsLocalMode())
			new AddCameraThread(dev_uid, dev_nickname, view_pwd).SafeStart();

		Utils.toast(getActivity(), R.string.tips_add_camera_ok);

		Bundle bundle = new Bundle();
		bundle.putLong("db_id", db_id);
		bundle.putString("dev_nickname", dev_nickname);
		bundle.putString("dev_uid", dev_uid);
		bundle.putString("dev_name", dev_name);
		bundle.putString("dev_pwd", dev_pwd);
		// The result carries the fixed account "admin", while the database row got the current
		// account from AoNiApplication.
		bundle.putString("view_acc", "admin");
		bundle.putString("view_pwd", view_pwd);
		bundle.putInt("video_quality", video_quality);
		bundle.putInt("camera_channel", channel);
		Intent startIntent = new Intent();
		startIntent.putExtras(bundle);
		// Whoever started the host activity for a result receives these extras with RESULT_OK
		// before the exit transition runs.
		getActivity().setResult(Activity.RESULT_OK, startIntent);
		getActivity().finish();
		Utils.overridePendingTransitionExit(getActivity());
	}
}
