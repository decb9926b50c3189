/*
 * Builds a menu from the shared menu_fragment layout, with click handlers that open account,
 * energy, sound, FAQ, about and guide screens, a dialer, and browser pages. The firmware row is
 * hidden in initView and its handler is empty, and no version lookup runs here. onCreateView runs
 * findView first, because init, setListener and initView all use the fields it sets.
 */
package com.ralsadex.aircondition.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.AboutActivity;
import com.ralsadex.aircondition.activity.AccountManageActivity;
import com.ralsadex.aircondition.activity.EnergyActivity;
import com.ralsadex.aircondition.activity.FAQActivity;
import com.ralsadex.aircondition.activity.SoundActivity;
import com.ralsadex.aircondition.activity.TclOwnHomePageActivity;
import com.ralsadex.aircondition.activity.UserGuideActivity;
import com.ralsadex.aircondition.view.OnSingleClickListener;

public class TclOwnMenuFragment extends Fragment {

    private RelativeLayout mLayoutAccount;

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

    private ImageView mIVFirmwareUpdate;

    /**
     * Set in init by casting the host; a host that is not a TclOwnHomePageActivity throws
     * ClassCastException.
     */
    private TclOwnHomePageActivity mActivity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.menu_fragment, container,
                false);
        findView(rootView);
        init();
        setListener();
        initView();

        return rootView;
    }

    /**
     * Nothing is refreshed when the menu returns to the foreground, unlike a menu that re-reads
     * shared state here.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * layout_upload is not looked up, so that row keeps whatever visibility the layout file gives
     * it.
     */
    private void findView(View v) {
        mLayoutAccount = (RelativeLayout) v.findViewById(R.id.layout_account);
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

    /**
     * Declared protected, so a subclass can override it; an override that skips the cast leaves
     * mActivity null.
     */
    protected void init() {
        mActivity = (TclOwnHomePageActivity) getActivity();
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
                // ACTION_DIAL only fills the number into the dialer and needs no call permission.
                Uri uri = Uri.parse("tel:4005550100");
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });

        // 进入手机官网
        mLayoutSite.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // ACTION_VIEW hands the Uri to whichever installed app handles http; if none does,
                // startActivity throws ActivityNotFoundException.
                Uri uri = Uri.parse("http://site.example");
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

        // 固件升级项已隐藏，点击无操作
        mLayoutFirmWare.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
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
                // Opens the page in the device's browser through the same ACTION_VIEW path as the
                // site row.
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

    private void initView() {
        // GONE rather than INVISIBLE, so the hidden row also gives up its space in the menu.
        mLayoutFirmWare.setVisibility(View.GONE);
    }
}
