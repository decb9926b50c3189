/*
 * Builds the menu from menu_fragment and attaches a click handler to each row; most handlers open
 * an activity or an external dial or browser intent. When the view is created it starts
 * GetVersionTask, which clears the shared static AirApplication.mControlVersionInfo on the main
 * thread and then rebuilds it off-thread. It fills curVersion from the device reply and
 * remoteVersion from a web page. refreshFirmware reads that shared field from both onResume and
 * onPostExecute to show or hide the update badge. AirApplication.mControlDevice must be a
 * ManageDevice, or the casts in onResume and the task throw ClassCastException.
 */
package com.ralsadex.aircondition.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.AboutActivity;
import com.ralsadex.aircondition.activity.AccountManageActivity;
import com.ralsadex.aircondition.activity.BaseActivity;
import com.ralsadex.aircondition.activity.EnergyActivity;
import com.ralsadex.aircondition.activity.FAQActivity;
import com.ralsadex.aircondition.activity.FirmwareActivity;
import com.ralsadex.aircondition.activity.SoundActivity;
import com.ralsadex.aircondition.activity.UploadDeviceActivity;
import com.ralsadex.aircondition.activity.UserGuideActivity;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.json.net.JSONAccessor;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.net.data.FirmwareVersionResult;
import com.ralsadex.aircondition.net.data.VersionInfo;
import com.ralsadex.aircondition.view.OnSingleClickListener;

/**
 * Side menu for HomePageActivity and EasyPageActivity. Besides the links, it checks for newer control firmware and
 * marks the firmware row with a badge.
 */
public class MenuFragment extends Fragment {

    private RelativeLayout mLayoutAccount;

    /**
     * Its visibility is recomputed on every onResume, so the row follows the opened device's state
     * each time the menu returns.
     */
    private RelativeLayout mLayoutUpload;

    private RelativeLayout mLayoutFAQ;

    private RelativeLayout mLayoutTel;

    private RelativeLayout mLayoutSite;

    private RelativeLayout mLayoutAbout;

    private RelativeLayout mLayoutFirmWare;

    private RelativeLayout mLayoutEGuide;

    private RelativeLayout mLayoutSound;

    private RelativeLayout mLayoutEnergy;

    private RelativeLayout mLayoutTiWorld;

    private RelativeLayout mLayoutTiService;

    private RelativeLayout mLayoutTiMarket;

    /**
     * Shown by refreshFirmware only when a newer remote firmware number is known.
     */
    private ImageView mIVFirmwareUpdate;

    /**
     * Held as BaseActivity so the background task can pass it to JSONAccessor as its context.
     */
    private BaseActivity mActivity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.menu_fragment, container,
                false);
        findView(rootView);
        init();
        setListener();
        // execute runs onPreExecute synchronously, so the shared version info is already null by
        // the time onResume first runs.
        new GetVersionTask().execute();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the version info is usually still null or half built, so the badge
        // starts hidden; onPostExecute refreshes it later.
        refreshFirmware();
        // The serial upload is offered until the opened AC's serial has been registered.
        mLayoutUpload.setVisibility(((ManageDevice) AirApplication.mControlDevice).isNews() ? View.VISIBLE : View.GONE);
    }

    private void init() {
        // The host must be a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        mActivity = (BaseActivity) getActivity();
    }

    private void findView(View v) {
        mLayoutAccount = (RelativeLayout) v.findViewById(R.id.layout_account);
        mLayoutUpload = (RelativeLayout) v.findViewById(R.id.layout_upload);
        mLayoutEnergy = (RelativeLayout) v.findViewById(R.id.layout_energy);
        mLayoutSound = (RelativeLayout) v.findViewById(R.id.layout_sound);
        mLayoutFAQ = (RelativeLayout) v.findViewById(R.id.layout_faq);
        mLayoutTel = (RelativeLayout) v.findViewById(R.id.layout_tel);
        mLayoutSite = (RelativeLayout) v.findViewById(R.id.layout_site);
        mLayoutAbout = (RelativeLayout) v.findViewById(R.id.layout_about);
        mLayoutFirmWare = (RelativeLayout) v.findViewById(R.id.layout_firmware);
        mLayoutEGuide = (RelativeLayout) v.findViewById(R.id.layout_e_guide);
        mLayoutTiWorld = (RelativeLayout) v.findViewById(R.id.layout_ti_world);
        mLayoutTiMarket = (RelativeLayout) v.findViewById(R.id.layout_ti_market);
        mLayoutTiService = (RelativeLayout) v.findViewById(R.id.layout_ti_service);
        mIVFirmwareUpdate = (ImageView) v.findViewById(R.id.iv_firmware_update);
    }

    private void setListener() {
        // 进入账号管理界面
        mLayoutAccount.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(getActivity(),
                        AccountManageActivity.class);
                startActivity(intent);
            }
        });

        mLayoutUpload.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                startActivity(new Intent(getActivity(), UploadDeviceActivity.class));
            }
        });

        // 进入能耗统计界面
        mLayoutEnergy.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(getActivity(), EnergyActivity.class);
                startActivity(intent);
            }
        });

        // 进入语音声音设置界面
        mLayoutSound.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(getActivity(), SoundActivity.class);
                startActivity(intent);
            }
        });

        // 进入FAQ界面
        mLayoutFAQ.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(getActivity(), FAQActivity.class);
                startActivity(intent);
            }
        });

        // 点击拨打服务电话
        mLayoutTel.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Uri uri = Uri.parse("tel:4005550100");
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });

        // 进入手机官网
        mLayoutSite.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Uri uri = Uri.parse("http://site.example");
                // ACTION_VIEW with an http Uri lets the system choose a browser; if no app can
                // handle it, startActivity throws ActivityNotFoundException.
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        // 进入关于界面
        mLayoutAbout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(getActivity(),AboutActivity.class);
                startActivity(intent);
            }
        });

        // 进入固件升级界面
        mLayoutFirmWare.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(getActivity(), FirmwareActivity.class);
                startActivity(intent);
            }
        });

        // 进入使用指南
        mLayoutEGuide.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(getActivity(), UserGuideActivity.class);
                startActivity(intent);
            }
        });


        // 进入微站首页
        mLayoutTiWorld.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Uri uri = Uri.parse("http://shop.example/weisite/home?pid=100001&bid=200001&wechatid=fromUsername");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        // 进入京东商城
        mLayoutTiMarket.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Uri uri = Uri.parse("http://m.jd.com/ware/search.action?sid=e2d90015bf28bac78350a88596046dc9&keyword=TCL%E7%A9%BA%E8%B0%83&catelogyList=");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        // 进入微站服务频道
        mLayoutTiService.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Uri uri = Uri.parse("http://shop.example/weisite/channel?pid=100001&bid=200001&wechatid=fromUsername&categoryid=300001&wxref=mp.weixin.qq.com");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
    }

    /**
     * The badge shows only when info exists and remoteVersion > curVersion. For example, cur 3 and
     * remote 5 shows it; cur 3 and remote 0 (not fetched, or text that did not parse) hides it.
     */
    private void refreshFirmware() {
        if (null != AirApplication.mControlVersionInfo) {
            if (AirApplication.mControlVersionInfo.remoteVersion > AirApplication.mControlVersionInfo.curVersion) {
                mIVFirmwareUpdate.setVisibility(View.VISIBLE);
            } else {
                mIVFirmwareUpdate.setVisibility(View.GONE);
            }
        } else {
            mIVFirmwareUpdate.setVisibility(View.GONE);
        }

    }

    /**
     * Declared as an inner class so its callbacks can reach refreshFirmware and mActivity on this
     * fragment.
     */
    class GetVersionTask extends
            AsyncTask<Void, Void, FirmwareVersionResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the field first keeps refreshFirmware from showing a badge based on an
            // earlier device's numbers while this fetch runs.
            AirApplication.mControlVersionInfo = null;
        }

        @Override
        protected FirmwareVersionResult doInBackground(Void... params) {
            // Both hosts control the device the list opened.
            String sendData = BLNetworkParser.getFirmwareVersion(((ManageDevice) AirApplication.mControlDevice).getDeviceMac());
            // Gson.fromJson returns null for a null or empty reply, which the null check below
            // covers.
            Gson gson = new Gson();
            FirmwareVersionResult result = gson.fromJson(
                    AirApplication.mBlNetwork.requestDispatch(sendData),
                    FirmwareVersionResult.class);
            // Only code 0 builds a new VersionInfo; any other reply leaves the shared field null,
            // so the badge stays hidden.
            if (result != null && result.code == 0) {
                VersionInfo info = new VersionInfo();
                // The object is published before its fields are set, so readers in the meantime
                // see default values, including remoteVersion 0.
                AirApplication.mControlVersionInfo = info;
                info.curVersion = result.version;
                // The remote number is fetched as plain text from a web page rather than from the
                // device.
                JSONAccessor jsonAccessor = new JSONAccessor(mActivity, 2);
                jsonAccessor.enableJsonLog(true);
                info.remoteVersion = 0;
                String version = jsonAccessor.execute("http://cloud.example/soft/ac_version.html", null, String.class);
                // The field is static and shared, so another task's onPreExecute may have set it
                // to null meanwhile; the local info covers that. Until this write, remoteVersion
                // is 0, so a refresh from onResume hides the badge.
                if (!TextUtils.isEmpty(version) && AirApplication.mControlVersionInfo != null) {
                    try {
                        // trim lets a body such as "5\n" parse to 5.
                        info.remoteVersion = Integer.parseInt(version.trim());
                    } catch (NumberFormatException e) {
                        // Text that does not parse counts as 0, which refreshFirmware treats as no
                        // newer firmware.
                        info.remoteVersion = 0;
                    }
                }
            }
            // The caller ignores the returned result; onPostExecute reads only the shared static
            // field.
            return result;
        }

        @Override
        protected void onPostExecute(FirmwareVersionResult resultData) {
            super.onPostExecute(resultData);
            // onPostExecute runs on the main thread, so refreshFirmware may touch the badge here.
            // When remoteVersion is 0 no refresh is made, and the badge keeps what the last
            // refresh set.
            if (null != AirApplication.mControlVersionInfo
                    && AirApplication.mControlVersionInfo.remoteVersion != 0) {
                refreshFirmware();
            }
        }
    }
}
