/*
 * Shows the host's devices in a ListView through a DeviceAdapter, with an add entry that opens
 * AddDeviceActivity. The edit and done buttons swap with each other and switch the adapter's edit
 * mode. New device data arrives only from the host through notifyDataSetChanged(List).
 */
package com.ralsadex.aircondition.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.AddDeviceActivity;
import com.ralsadex.aircondition.activity.DeviceListActivity;
import com.ralsadex.aircondition.adapter.DeviceAdapter;
import com.ralsadex.aircondition.view.OnSingleClickListener;

import java.util.List;

public class TclOwnDeviceListFragment extends Fragment {

    private ListView mLVDevice;

    private TextView mTVAdd;

    private ImageButton mBtnEdit;

    private ImageButton mBtnQuite;

    private DeviceAdapter mAdapter;

    /**
     * The host must be a DeviceListActivity, or the cast in init throws ClassCastException.
     */
    private DeviceListActivity mActivity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_list_fragment,
                container, false);
        findView(rootView);
        init();
        setListener();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void init() {
        mActivity = (DeviceListActivity)getActivity();
        // The adapter is created here, after findView, so mLVDevice already exists.
        mAdapter = new DeviceAdapter(getActivity());
        mLVDevice.setAdapter(mAdapter);
    }

    private void findView(View v) {
        mLVDevice = (ListView) v.findViewById(R.id.lv_device);
        mTVAdd = (TextView) v.findViewById(R.id.tv_add);
        mBtnEdit = (ImageButton) v.findViewById(R.id.btn_edit);
        mBtnQuite = (ImageButton) v.findViewById(R.id.btn_quite);
    }

    private void setListener() {
        // 进入添加设备界面
        mTVAdd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Log.e("shmshmshm", "1111111111111111111");
                Intent intent = new Intent(getActivity(),AddDeviceActivity.class);
                startActivity(intent);
            }
        });

        // 点击进入编辑模式
        mBtnEdit.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The edit and done buttons replace each other, so one of the pair is visible at a
                // time. notifyDataSetChanged then redraws the rows in the new mode.
                mBtnEdit.setVisibility(View.GONE);
                mBtnQuite.setVisibility(View.VISIBLE);
                mAdapter.setmIsEditMode(true);
                mAdapter.notifyDataSetChanged();
            }
        });

        // 点击编辑设备信息完成
        mBtnQuite.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mBtnEdit.setVisibility(View.VISIBLE);
                mBtnQuite.setVisibility(View.GONE);
                mAdapter.setmIsEditMode(false);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * If the host calls this before onCreateView has created the adapter, the list is dropped
     * without being stored, so the host must push it again later.
     */
    public void notifyDataSetChanged(List<Object> listDevice) {
        if (mAdapter != null) {
            mAdapter.freshDevice(listDevice);
            mAdapter.notifyDataSetChanged();
        }
    }
}
