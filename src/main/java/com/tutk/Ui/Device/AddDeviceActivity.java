package com.tutk.Ui.Device;

import android.os.Bundle;
import android.widget.EditText;

import com.tordetix.R;

/**
 * Adds the camera picked in the LAN search list (or typed, or scanned): the manual add form with
 * its UID field filled from the extra "dev_uid". It returns the same result bundle.
 */
public class AddDeviceActivity extends NewAddManualCameraActivity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		((EditText) findViewById(R.id.uid)).setText(getIntent().getStringExtra("dev_uid"));
	}
}
