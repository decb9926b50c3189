/*
 * Menu screen offering three ways to add a camera: Wi-Fi, LAN or manual entry. Each choice starts
 * its activity through the main activity's startActivityForResult with request code 0, plays the
 * enter transition and closes this screen. The back icon closes the screen with the exit
 * transition.
 */
package com.tutk.Ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordetix.R;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

public class NewAddDeviceActivity extends MyActivity implements OnClickListener{
    LinearLayout addWifiLL;
    LinearLayout addLanLL;
    LinearLayout addManualLL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws when
        // content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_searchdevice);
        ImageView nBackBtn = (ImageView) findViewById(R.id.lefticon);
        nBackBtn.setOnClickListener(this);
        addWifiLL = (LinearLayout) findViewById(R.id.ll_add_wifi);
        addLanLL = (LinearLayout) findViewById(R.id.ll_add_lan);
        addManualLL = (LinearLayout) findViewById(R.id.ll_add_manual);
        addWifiLL.setOnClickListener(this);
        addLanLL.setOnClickListener(this);
        addManualLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_add_wifi:
                gotoAddWifiCamera();
                break;
            case R.id.ll_add_lan:
                gotoAddLanCamera();
                break;
            case R.id.ll_add_manual:
                gotoAddManualCamera();
                break;
            case R.id.lefticon:
                // Same steps as MyActivity.animfinish.
                this.finish();
                Utils.overridePendingTransitionExit(this);
                break;
        }
    }

    void gotoAddWifiCamera(){
        Intent i = new Intent(this, NewAddWifiCameraActivity.class);
        // Started from the main activity so the result goes there instead of to this screen, which
        // finishes on the next lines.
        AoNiApplication.getInstance().getMainActivity().startActivityForResult(i, 0);
        Utils.overridePendingTransitionEnter(this);
        finish();
    }

    void gotoAddLanCamera(){
        Intent i = new Intent(this, NewAddLanCameraActivity.class);
        AoNiApplication.getInstance().getMainActivity().startActivityForResult(i, 0);
        Utils.overridePendingTransitionEnter(this);
        finish();
    }

    void gotoAddManualCamera(){
        Intent i = new Intent(this, NewAddManualCameraActivity.class);
        AoNiApplication.getInstance().getMainActivity().startActivityForResult(i, 0);
        Utils.overridePendingTransitionEnter(this);
        finish();
    }
}
