/*
 * Drives the main control screen for one air conditioner, whose state is read from the host
 * activity's device as a TCLInfo. Each button handler clones that state, changes a few fields and
 * passes the clone to the activity's controlEair, so the shared state is never edited in place.
 * The activity's device state flows back through initView, which redraws every indicator and
 * refreshes any open popup. Temperature taps are debounced: edits build up in mtemp/mhasHalf or
 * mFahrenheit, and a TempTimer sends the result once taps pause for 500 ms. A repeating timer
 * animates the fan bars while the fan speed is automatic.
 */
package com.ralsadex.aircondition.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.norvidor.parse.tclac.AirQualityInfo;
import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.CloseLocationActivity;
import com.ralsadex.aircondition.activity.EasyPageActivity;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.activity.OffTimeSetActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.FahrenheitTranser;
import com.ralsadex.aircondition.common.Settings;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.common.UserSettingUnit;
import com.ralsadex.aircondition.data.AirConstant;
import com.ralsadex.aircondition.data.ElectricInfo;
import com.ralsadex.aircondition.db.dao.ManageDeviceDao;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.net.ControlCallBack;
import com.ralsadex.aircondition.tools.AirControlHelper;
import com.ralsadex.aircondition.view.ArcMenu;
import com.ralsadex.aircondition.view.OnSingleClickListener;
import com.ralsadex.aircondition.view.PopupWindowAirQuality;
import com.ralsadex.aircondition.view.PopupWindowElectricCheck;
import com.ralsadex.aircondition.view.PopupWindowLocation;
import com.ralsadex.aircondition.view.PopupWindowSoundManager;
import com.ralsadex.aircondition.view.SleepPopupWindow;
import com.ralsadex.aircondition.view.SpeakPopupWindow;
import com.ralsadex.aircondition.view.SwingPopupWindow;
import com.ralsadex.aircondition.view.TimePopupWindow;
import com.tutk.Ui.Splash.SplashScreenActivity;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be hosted by HomePageActivity, because init casts getActivity() to it. Any other host fails
 * with a ClassCastException during onCreateView.
 */
public class ControlFragment extends Fragment {
	private View mRootView;
	private TextView mTVMode, mTVTemp, mTVTempHalf,mTVTempUnit;
	private ImageView mIVMinus, mIVPlus,mIVSkin;
	private Button mBtnControl;
	private HomePageActivity mHomeActivity;
	/**
	 * Mode labels loaded from R.array.mode, indexed in the same order as MAIN_MODES, so initView
	 * picks the icon and the label with one index.
	 */
	private String[] mModeString;

	/**
	 * Kept across clicks and set to null on dismiss, so null means not showing; initView and
	 * initAirQualityInfo push data only while it is set.
	 */
	private PopupWindowAirQuality mAirQualityPopupWindow = null;
	private PopupWindowSoundManager mSoundManager = null;
	private PopupWindowLocation mLocationPopupWindowOpen;

	private LinearLayout mNewLinearLayout;
	private View mViewEnd;
	
	private ImageButton ib_camera_open;
	private ImageButton ib_camera_close;
	// 闭合主页面
	private RelativeLayout mLayoutClose;
	private ImageView mIVClose;

	private RelativeLayout mCloseLayoutLocation;
	// 显示模式图标
	private static final int[] MAIN_MODES = { R.drawable.auto, R.drawable.arefaction, R.drawable.fan,
			R.drawable.heat, R.drawable.cool };
	// 弧形菜单模式选项
	private static final int[] MODES = { R.drawable.s_auto_selector, R.drawable.s_arefaction_selector,
			R.drawable.s_fan_selector, R.drawable.s_heat_selector, R.drawable.s_cool_selector, };
	/**
	 * Items are added in MODES order, so the position captured by each item's listener is its
	 * index in MODES.
	 */
	private ArcMenu mArcMode;
	// 滑动抽屉相关
	private SlidingDrawer mDrawer;
	/**
	 * Touch-absorbing overlay that is visible only while the drawer is open, as the drawer
	 * listeners set it.
	 */
	private View mVDisable;
	private UserSettingUnit mSettingUnit;
	// 风速相关
	private ImageView mIVFanAuto, mIVFanLow, mIVFanMid, mIVFanHigh;

	// 开启状态圆盘容器
	private RelativeLayout mLayoutOpen;
	private ImageView mIVFuncTag;
	private ImageView mIVLocationOn;
	/**
	 * Pending Celsius setting in the device's encoding: the shown value is 31 - mtemp, plus .5
	 * when mhasHalf is 1. For example, mtemp 6 with mhasHalf 0 shows 25.0. The button clamps keep
	 * mtemp in 0..15, so the shown range is 31.0 down to 16.0.
	 */
	private int mtemp, mhasHalf;
	private static final String TAG = "ControlFragment";
	/**
	 * Non-null while a temperature edit waits out its 500 ms pause. The buttons treat null as the
	 * start of a new edit and then seed the pending value from the device state.
	 */
	private Timer mTimerTemp;
	// 风速定时器
	private Timer mTimerWind;
	/**
	 * Step of the auto-fan animation, cycling 0..3. It is a field, so the cycle continues from
	 * where it stopped when the timer is recreated.
	 */
	private int mWindIndex;

	/**
	 * True from the first temperature tap until the send finishes or is dropped. While it is true,
	 * initView skips the temperature text, so incoming device reports do not overwrite the value
	 * being edited.
	 */
	private boolean mInControlTemp = false;
	private boolean isCheckUpdate = false;
	
	/**
	 * Pending Fahrenheit setting in whole degrees. The buttons keep it within 61..88.
	 */
	private int mFahrenheit;

	// 睡眠模式
	private ImageView mIVSleep;
	private TextView mTVSleep;
	private RelativeLayout mLayoutSleep;
	private SleepPopupWindow mSleepWindow;

	// 风向
	private RelativeLayout mLayoutSwing;
	private ImageView mIVSwing;
	private TextView mTVSwing;
	private SwingPopupWindow mSwingWindow;
	// 说话
	private RelativeLayout mLayoutSpeak;
	private ImageView mIVSpeak;
	private SpeakPopupWindow mSpeakWindow;
	// ECO
	private RelativeLayout mLayoutECO;
	private ImageView mIVECO;
	private TextView mTVECO;
	// 强力
	private RelativeLayout mLayoutPowerful;
	private ImageView mIVPowerful;
	private TextView mTVPowerful;
	// 辅助电热
	private RelativeLayout mLayoutElectricheating;
	private ImageView mIVElectricheating;
	private TextView mTVElectricheating;
	// 健康
	private RelativeLayout mLayoutHealth;
	private ImageView mIVHealth;
	private TextView mTVHealth;

	// 电量统计
	private RelativeLayout mLayoutElectric;
	private ImageView mIVElectric;
	private TextView mTVElectric;
	// 音效
	private RelativeLayout mLayoutSound;
	private ImageView mIVSound;
	private TextView mTVSound;
	// 空气质量
	private RelativeLayout mLayoutAirQuality;
	private ImageView mIVAirQuality;
	private TextView mTVAirQuality;
	// 风门
	private ImageView mIVAirFow;
	private TextView mTVAirFow;
	// 定义新功能时间模块
	private RelativeLayout mLayoutTime;
	private ImageView mIVTime;
	private TextView mTVTime;

	private TimePopupWindow mTimeWindow;

	// 循环的定时时间设置
	private ImageView mIVEnableOn, mIVEnableOff, mIVEditClose;
	private TextView mTVTimeOff, mTVTimeOn;
	// 地理位置模块
	private RelativeLayout mLayoutLocation;
	private ImageView mIVLocation;
	private TextView mTVLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// findView must run first because init adds items to mArcMode, and setListener then
		// attaches handlers to the views just found.
		mRootView = inflater.inflate(R.layout.control_fragment, container, false);
		findView(mRootView);
		init();
		setListener();
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the current device state each time the fragment returns. This also restarts
		// the fan animation that onPause stopped, when the state still calls for it.
		TCLInfo info = mHomeActivity.mDevice.getTclInfo();
		initView(info); // 初始化界面
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the fan animation timer so it does not keep posting to the UI while the fragment
		// is paused. The field is cleared so initFanSpeed creates a new timer on the next
		// initView.
		if (mTimerWind != null) {
			mTimerWind.cancel();
			mTimerWind = null;
		}
	}

	private void findView(View view) {
		mLayoutOpen = (RelativeLayout) view.findViewById(R.id.layout_open);
		mLayoutClose = (RelativeLayout) view.findViewById(R.id.layout_close);
		// The location row and its switch live inside the powered-off layout, so they are looked
		// up under mLayoutClose.
		mCloseLayoutLocation = (RelativeLayout) mLayoutClose.findViewById(R.id.rl_location);
		mIVLocationOn = (ImageView) mLayoutClose.findViewById(R.id.iv_enable_location);
		mIVClose = (ImageView) view.findViewById(R.id.iv_close);
		mArcMode = (ArcMenu) view.findViewById(R.id.arc_mode);
		mTVMode = (TextView) view.findViewById(R.id.tv_mode);
		mTVTemp = (TextView) view.findViewById(R.id.tv_temp);
		mTVTempHalf = (TextView) view.findViewById(R.id.tv_temp_half);
		mTVTempUnit = (TextView) view.findViewById(R.id.tv_temp_unit);
		
		mIVMinus = (ImageView) view.findViewById(R.id.iv_minus);
		mIVPlus = (ImageView) view.findViewById(R.id.iv_plus);
		mIVFanAuto = (ImageView) view.findViewById(R.id.iv_fanspeed_auto);
		mIVFanLow = (ImageView) view.findViewById(R.id.iv_fanspeed_low);
		mIVFanMid = (ImageView) view.findViewById(R.id.iv_fanspeed_mid);
		mIVFanHigh = (ImageView) view.findViewById(R.id.iv_fanspeed_high);
		mIVFuncTag = (ImageView) view.findViewById(R.id.iv_functag);
		mBtnControl = (Button) view.findViewById(R.id.btn_control);
		
		ib_camera_open = (ImageButton) view.findViewById(R.id.ib_camera_open);
		ib_camera_close = (ImageButton) view.findViewById(R.id.ib_camera_close);

		mTVTimeOn = (TextView) view.findViewById(R.id.tv_ontime);
		mTVTimeOff = (TextView) view.findViewById(R.id.tv_offtime);
		mIVEnableOn = (ImageView) view.findViewById(R.id.iv_enable_on);
		mIVEnableOff = (ImageView) view.findViewById(R.id.iv_enable_off);
		mIVEditClose = (ImageView) view.findViewById(R.id.iv_edit_close);

		// 滑动抽屉
		mDrawer = (SlidingDrawer) view.findViewById(R.id.slidingdrawer);

		mLayoutAirQuality = (RelativeLayout) view.findViewById(R.id.layout_air_quality);
		mLayoutElectric = (RelativeLayout) view.findViewById(R.id.layout_electric);
		mLayoutSound = (RelativeLayout) view.findViewById(R.id.layout_sound);
		mLayoutLocation = (RelativeLayout) view.findViewById(R.id.layout_baidu_location);
		mLayoutTime = (RelativeLayout) view.findViewById(R.id.layout_time);

		mLayoutSleep = (RelativeLayout) view.findViewById(R.id.layout_sleep);
		mLayoutSwing = (RelativeLayout) view.findViewById(R.id.layout_swing);
		mLayoutSpeak = (RelativeLayout) view.findViewById(R.id.layout_speak);
		mLayoutECO = (RelativeLayout) view.findViewById(R.id.layout_eco);
		mLayoutPowerful = (RelativeLayout) view.findViewById(R.id.layout_powerful);
		mLayoutElectricheating = (RelativeLayout) view.findViewById(R.id.layout_electricheating);
		mLayoutHealth = (RelativeLayout) view.findViewById(R.id.layout_health);

		mIVAirQuality = (ImageView) view.findViewById(R.id.iv_air_quality);
		mIVElectric = (ImageView) view.findViewById(R.id.iv_electric);
		mIVLocation = (ImageView) view.findViewById(R.id.iv_location_service);
		mIVAirFow = (ImageView) view.findViewById(R.id.iv_location_service);
		mIVSound = (ImageView) view.findViewById(R.id.iv_sound);
		mIVTime = (ImageView) view.findViewById(R.id.iv_time);
		mIVSleep = (ImageView) view.findViewById(R.id.iv_sleep);
		mIVSwing = (ImageView) view.findViewById(R.id.iv_swing);
		mIVSpeak = (ImageView) view.findViewById(R.id.iv_speak);
		mIVECO = (ImageView) view.findViewById(R.id.iv_eco);
		mIVPowerful = (ImageView) view.findViewById(R.id.iv_powerful);
		mIVElectricheating = (ImageView) view.findViewById(R.id.iv_electricheating);
		mIVHealth = (ImageView) view.findViewById(R.id.iv_health);

		mTVAirQuality = (TextView) view.findViewById(R.id.tv_air_quality);
		mTVElectric = (TextView) view.findViewById(R.id.tv_electric);
		mTVLocation = (TextView) view.findViewById(R.id.tv_location_service);
		mTVAirFow = (TextView) view.findViewById(R.id.tv_location_service);
		mTVSound = (TextView) view.findViewById(R.id.tv_sound);
		mTVTime = (TextView) view.findViewById(R.id.tv_time);
		mTVSleep = (TextView) view.findViewById(R.id.tv_sleep);
		mTVSwing = (TextView) view.findViewById(R.id.tv_swing);
		mTVECO = (TextView) view.findViewById(R.id.tv_eco);
		mTVPowerful = (TextView) view.findViewById(R.id.tv_powerful);
		mTVElectricheating = (TextView) view.findViewById(R.id.tv_electricheating);
		mTVHealth = (TextView) view.findViewById(R.id.tv_health);

		mVDisable = view.findViewById(R.id.v_disable);
		
		mIVSkin = (ImageView) view.findViewById(R.id.iv_skin);

		mNewLinearLayout = (LinearLayout) view.findViewById(R.id.ll_new_function);

		mViewEnd = (View) view.findViewById(R.id.view_end);
		// Called last, once mDrawer, mNewLinearLayout and mViewEnd have been found, since it
		// resizes and shows them.
		showNewLayout();
	}


	/**
	 * Sets the drawer to 240 dp and writes the shared AirConstant.PopupWindowDefaultHeight, which
	 * every popup handler below subtracts from the screen height. Whatever IsNewDevice holds, the
	 * default ends at 210 and both new-function views end up VISIBLE.
	 */
	private void showNewLayout(){
		ViewGroup.LayoutParams param = mDrawer.getLayoutParams();
		int mDrawerHeight = 240;
		AirConstant.PopupWindowDefaultHeight = 136 ;
		AirConstant.PopupWindowDefaultHeight = 210;
		if (AirConstant.IsNewDevice) {
			AirConstant.PopupWindowDefaultHeight = 210;
		}
		// The height is given in dp and converted to pixels for the current display before it is
		// applied to the layout params.
		param.height = CommonUnit.dip2px(getActivity(), mDrawerHeight);
		mDrawer.setLayoutParams(param);
		int isShow= View.VISIBLE;
		if(AirConstant.IsNewDevice){
			isShow = View.VISIBLE;
		}
		mNewLinearLayout.setVisibility(isShow);
		mViewEnd.setVisibility(isShow);
	}

	private void init() {
		// The cast host is kept in a field because every handler reaches the device state and
		// controlEair through it.
		mHomeActivity = (HomePageActivity) getActivity();
		mModeString = getActivity().getResources().getStringArray(R.array.mode);
		for (int i = 0; i < MODES.length; i++) {
			ImageView item = new ImageView(getActivity());
			item.setImageResource(MODES[i]);
			item.setVisibility(View.GONE);
			// Copied into a final local so each anonymous listener keeps its own index; the loop
			// variable cannot be captured.
			final int position = i;
			mArcMode.addItem(item, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cloned so the mode helpers edit a copy; the device's own TCLInfo changes
					// only when a report comes back.
					TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());
					// Checks whether the tapped item is already the current mode, using the pairs
					// 0↔8, 1↔2, 2↔7, 3↔1, 4↔3, the same pairing initView uses for the center icon.
					// If it matches, the unchanged state is sent again without applying a mode
					// helper.
					if ((position == 0 && info.mode == 8) || (position == 1 && info.mode == 2)
							|| (position == 2 && info.mode == 7) || (position == 3 && info.mode == 1)
							|| (position == 4 && info.mode == 3)) {
						mHomeActivity.controlEair(info);
					} else {
						// Otherwise the helper matching the position rewrites the clone's mode
						// fields before the clone is sent.
						if (position == 0) {
							AirControlHelper.modeAuto(info);
						} else if (position == 1) {
							AirControlHelper.modeDehumi(info);
						} else if (position == 2) {
							AirControlHelper.modeFan(info);
						} else if (position == 3) {
							AirControlHelper.modeHeat(info);
						} else if (position == 4) {
							AirControlHelper.modeCool(info);
						}
						mHomeActivity.controlEair(info);
					}
				}
			});
		}
		mArcMode.setControlView(mBtnControl);
		// Holds the local user preferences read for the sound indicator and written by the skin
		// button.
		mSettingUnit = new UserSettingUnit(mHomeActivity);
	}

	private void setListener() {
		// The overlay returns true for every event, so touches never reach the controls beneath an
		// open drawer. Only ACTION_UP toggles the drawer, so one tap closes it once.
		mVDisable.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mDrawer.toggle();
				}
				return true;
			}
		});
		// These two listeners keep the overlay's visibility in step with the drawer's open state.
		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				Log.i("_broadlink", "onDrawerOpened");
				mVDisable.setVisibility(View.VISIBLE);
			}
		});

		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				Log.i("_broadlink", "onDrawerClosed");
				mVDisable.setVisibility(View.GONE);
			}
		});
		mIVClose.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Power button on the powered-off layout: it sends a clone with power switched on,
				// and initView then swaps to the open layout once the device reports back.
				TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());
				AirControlHelper.powerOn(info);
				mHomeActivity.controlEair(info);
			}
		});
		mIVEditClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mHomeActivity, OffTimeSetActivity.class);
				// Request code 100 is the one onActivityResult checks. A result code of 200 from
				// that screen triggers a full redraw.
				startActivityForResult(intent, 100);
			}
		});
		mIVFuncTag.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Only hides the tag on screen; no device command is sent.
				mIVFuncTag.setVisibility(View.GONE);
			}
		});

		mIVMinus.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo preInfo = mHomeActivity.mDevice.getTclInfo();
				// Temperature can be changed only when the device mode is 3 or 1; in any other
				// mode a toast is shown and nothing changes.
				if (preInfo.mode == 3 || preInfo.mode == 1) {
					mInControlTemp = true;
					// No edit is pending, so this tap seeds the pending value from the device
					// state. Later taps within 500 ms build on the fields instead.
					if (mTimerTemp == null) {
						if (preInfo.tempUit == 0) {
							mtemp = preInfo.temp;
							mhasHalf = preInfo.celsiusHalf;
							Log.w(TAG, "温度减....... mhasHalf= " + mhasHalf + " mtemp= " + mtemp);
							// Lowering by half a degree in the inverted encoding: from 25.0 (mtemp
							// 6, half 0) the half flag is set and mtemp goes to 7, showing 24.5.
							// The next tap clears the half flag, showing 24.0.
							if (mhasHalf == 1) {
								mhasHalf = 0;
							} else {
								mhasHalf = 1;
								mtemp++;
							}
							// Floor at mtemp 15 with no half, which shows 16.0; further taps stay
							// there.
							if(mtemp>15){
								mtemp =15;
								mhasHalf=0;
							}
							String half = mhasHalf == 1 ? ".5" : ".0";
							mTVTemp.setText(String.valueOf(31 - mtemp));
							mTVTempHalf.setText(half);
							mTVTempUnit.setText("℃");
						} else {
							// The first Fahrenheit tap starts from the number currently shown,
							// which initView wrote as a whole number.
							String text = mTVTemp.getText().toString();
							mFahrenheit = Integer.parseInt(text);
							mFahrenheit = mFahrenheit - 1;
							mTVTempHalf.setText("");
							// Floor: anything at or below 60 becomes 61.
							if (mFahrenheit <= 60) {
								mFahrenheit = 61;
							}
							mTVTemp.setText(String.valueOf(mFahrenheit));
							mTVTempUnit.setText("℉");
						}
						// The send is deferred 500 ms. TempTimer captures this new timer as its
						// owner when it is constructed here.
						mTimerTemp = new Timer();
						 mTimerTemp.schedule(new TempTimer(), 500);
					} else {

						// An edit is already pending, so the step is applied to the buffered
						// fields rather than to the device state.
						if (preInfo.tempUit == 0) {
							if (mhasHalf == 1) {
								mhasHalf = 0;
							} else {
								mhasHalf = 1;
								mtemp++;
							}
							if(mtemp>15){
								mtemp =15;
								mhasHalf=0;
							}
							String half = mhasHalf == 1 ? ".5" : ".0";
							mTVTemp.setText(String.valueOf(31 - mtemp));
							mTVTempHalf.setText(half);
							mTVTempUnit.setText("℃");
						} else {
							mFahrenheit = mFahrenheit - 1;
							if (mFahrenheit <= 60) {
								mFahrenheit = 61;
							}
							mTVTemp.setText(String.valueOf(mFahrenheit));
							mTVTempUnit.setText("℉");
						}

						// Cancelling the old timer stops its task if it has not started yet. The
						// new timer restarts the 500 ms wait, so only the last tap in a burst
						// sends.
						mTimerTemp.cancel();
						mTimerTemp = new Timer();
						mTimerTemp.schedule(new TempTimer(), 500);
					}
				} else {
					// Same toast as the other forbidden operations, shown whenever the mode is not
					// 3 or 1.
					CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
				}
			}
		});

		mIVPlus.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo preInfo = mHomeActivity.mDevice.getTclInfo();
				if (preInfo.mode == 3 || preInfo.mode == 1) {
					mInControlTemp = true;
					if (mTimerTemp == null) {
						if (preInfo.tempUit == 0) {
							mhasHalf = preInfo.celsiusHalf;
							mtemp = preInfo.temp;
							Log.w(TAG, "温度加....... mhasHalf= " + mhasHalf + " mtemp= " + mtemp);
							// Raising by half a degree: from 25.0 (mtemp 6, half 0) the half flag
							// is set, showing 25.5. The next tap clears it and drops mtemp to 5,
							// showing 26.0.
							if (mhasHalf == 1) {
								mhasHalf = 0;
								mtemp--;
							} else {
								mhasHalf = 1;
							}
							// Ceiling at mtemp 0 with no half, which shows 31.0. A tap from 31.0
							// sets the half flag, and this clamp clears it again.
							if (mtemp <= 0) {
								mtemp = 0;
								mhasHalf = 0;
							}
							String half = mhasHalf == 1 ? ".5" : ".0";
							Log.w(TAG, "温度加.......2222...... mhasHalf= " + mhasHalf + " mtemp= " + mtemp + " half= "
									+ half + " 真实温度: " + String.valueOf(31 - mtemp) + half);
							mTVTemp.setText(String.valueOf(31 - mtemp));
							mTVTempHalf.setText(half);
							mTVTempUnit.setText("℃");
						} else {
							String text = mTVTemp.getText().toString();
							mFahrenheit = Integer.parseInt(text);
							mFahrenheit = mFahrenheit + 1;
							mTVTempHalf.setText("");
							// Ceiling: anything at or above 89 becomes 88.
							if (mFahrenheit >= 89) {
								mFahrenheit = 88;
							}
							mTVTemp.setText(String.valueOf(mFahrenheit));
							mTVTempUnit.setText("℉");
						}
						mTimerTemp = new Timer();
						 mTimerTemp.schedule(new TempTimer(), 500);
					} else {
						// Repeat tap while an edit is pending: the same steps are applied to the
						// buffered values, then the 500 ms wait is restarted below.
						if (preInfo.tempUit == 0) {
							if (mhasHalf == 1) {
								mhasHalf = 0;
								mtemp--;
							} else {
								mhasHalf = 1;
							}
							if (mtemp <= 0) {
								mtemp = 0;
								mhasHalf = 0;
							}
							String half = mhasHalf == 1 ? ".5" : ".0";
							mTVTemp.setText(String.valueOf(31 - mtemp));
							mTVTempHalf.setText(half);
							mTVTempUnit.setText("℃");
						} else {
							mFahrenheit = mFahrenheit + 1;
							if (mFahrenheit >= 89) {
								mFahrenheit = 88;
							}
							mTVTemp.setText(String.valueOf(mFahrenheit));
							mTVTempUnit.setText("℉");
						}
						mTimerTemp.cancel();
						mTimerTemp = new Timer();
						mTimerTemp.schedule(new TempTimer(), 500);
					}
				} else {
					CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
				}
			}
		});
		mIVFanAuto.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());
				// Automatic fan is refused in modes 2 and 7 and whenever a sleep mode is set. The
				// low, mid and high buttons below refuse only mode 2 and sleep.
				if (info.mode == 2 || info.mode == 7 || info.sleepMode != 0) {
					CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
					return;
				}
				AirControlHelper.fanAuto(info);
				mHomeActivity.controlEair(info);
			}
		});
		mIVFanLow.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());
				if (info.mode == 2 || info.sleepMode != 0) {
					CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
					return;
				}
				AirControlHelper.fanLow(info);
				mHomeActivity.controlEair(info);
			}
		});
		mIVFanMid.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());
				if (info.mode == 2 || info.sleepMode != 0) {
					CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
					return;
				}
				AirControlHelper.fanMid(info);
				mHomeActivity.controlEair(info);
			}
		});
		mIVFanHigh.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());
				if (info.mode == 2 || info.sleepMode != 0) {
					CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
					return;
				}
				AirControlHelper.fanHigh(info);
				mHomeActivity.controlEair(info);
			}
		});
		ib_camera_open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// Both camera buttons open the same splash screen; initView shows them only when
				// cameraType is 1.
				it.setClass(getActivity(), SplashScreenActivity.class);
				startActivity(it);

			}
		});
		ib_camera_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(getActivity(), SplashScreenActivity.class);
				startActivity(it);

			}
		});

		mLayoutAirQuality.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// With the unit off, the popup is not opened and no message is shown.
				if (mHomeActivity.mDevice.getTclInfo().power == 0) {
					return;
				}
				// The popup height is the stored screen height minus the shared default popup
				// height after conversion to pixels.
				int height = Settings.P_HEIGHT - CommonUnit.dip2px(mHomeActivity, AirConstant.PopupWindowDefaultHeight);
				// Reused if it still exists. The dismiss listener is attached again on each click
				// and clears the field and stops the air quality refresh.
				if (mAirQualityPopupWindow == null) {
					mAirQualityPopupWindow = new PopupWindowAirQuality(mHomeActivity, mDrawer, height);
				}
				mAirQualityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mAirQualityPopupWindow = null;
						mHomeActivity.endRefreshAirQualityThread();
					}
				});

				mAirQualityPopupWindow.init().show();
			}
		});
		mLayoutElectric.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mHomeActivity.mDevice.getTclInfo().power == 0) {
					return;
				}
				int height = Settings.P_HEIGHT - CommonUnit.dip2px(mHomeActivity, AirConstant.PopupWindowDefaultHeight);
				// This popup is stored on the activity rather than here; initElectricInfo and the
				// activity's electric refresh both reach it there. Dismissing it clears that field
				// and stops the refresh thread.
				if (mHomeActivity.mPopupWindowElectricCheck == null) {
					mHomeActivity.mPopupWindowElectricCheck = new PopupWindowElectricCheck(mHomeActivity, mDrawer,
							height);
				}
				mHomeActivity.mPopupWindowElectricCheck.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mHomeActivity.mPopupWindowElectricCheck = null;
						mHomeActivity.endRefreshElectricThread();
					}
				});
				Log.i("tcl", "mPopupWindowElectricCheck....show");
				mHomeActivity.mPopupWindowElectricCheck.init().show();
			}
		});
		mLayoutSound.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mHomeActivity.mDevice.getTclInfo().power == 0) {
					return;
				}
				int height = Settings.P_HEIGHT - CommonUnit.dip2px(mHomeActivity, AirConstant.PopupWindowDefaultHeight);
				// A new popup is built on every click. Its dismiss listener clears the field, and
				// initView forwards device updates only while it is set.
				mSoundManager = new PopupWindowSoundManager(mHomeActivity, mDrawer, height);
				mSoundManager.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mSoundManager = null;
					}
				});
				mSoundManager.init().show();
			}
		});
		mLayoutLocation.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				int height = Settings.P_HEIGHT - CommonUnit.dip2px(mHomeActivity, AirConstant.PopupWindowDefaultHeight);
				// Opens regardless of power state; initView refreshes it while set and dismisses
				// it when the unit reports power off.
				mLocationPopupWindowOpen = new PopupWindowLocation(mHomeActivity, mDrawer, height);
				mLocationPopupWindowOpen.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mLocationPopupWindowOpen = null;
					}
				});
				mLocationPopupWindowOpen.init().show();
			}
		});

		mCloseLayoutLocation.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent i = new Intent(mHomeActivity, CloseLocationActivity.class);
				startActivity(i);
			}
		});

		mIVLocationOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the global location flag and its switch image. Only switching on also
				// opens CloseLocationActivity.
				if (AirConstant.LocationServiceInfo.IsOpen) {
					mIVLocationOn.setImageResource(R.drawable.switch_off);
					AirConstant.LocationServiceInfo.IsOpen = false;
				} else {
					mIVLocationOn.setImageResource(R.drawable.switch_on);
					AirConstant.LocationServiceInfo.IsOpen = true;
					Intent i = new Intent(mHomeActivity, CloseLocationActivity.class);
					startActivity(i);
				}

				try {
					// Persists the new flag on the stored record for this device's MAC; if no
					// record exists, nothing is written.
					ManageDeviceDao dao = AirApplication.mDatabaseHelper.getManageDeviceDao();
					ManageDevice tempManageDevice = dao.getDeviceByMac(mHomeActivity.mDevice.getDeviceMac());
					if (tempManageDevice != null) {
						tempManageDevice.setOpenAthome(AirConstant.LocationServiceInfo.IsOpen);
						if (dao != null) {
							dao.createOrUpdate(tempManageDevice);
						}
					}
				} catch (SQLException e) {
					// A database failure is only printed; the flag and the switch image keep their
					// new value.
					e.printStackTrace();
				}

			}
		});

		mLayoutTime.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				int height = Settings.P_HEIGHT - CommonUnit.dip2px(mHomeActivity, AirConstant.PopupWindowDefaultHeight);
				mTimeWindow = new TimePopupWindow(mHomeActivity, mDrawer, height);
				mTimeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mTimeWindow = null;
					}
				});
				mTimeWindow.init().show();
			}
		});
		// 定义一个睡眠模式的监测
		mLayoutSleep.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mHomeActivity.mDevice.getTclInfo().power == 0) {
					return;
				}
				// Sleep settings are refused in modes 8, 2 and 7, after the silent return for
				// power off.
				if (mHomeActivity.mDevice.getTclInfo().mode == 8 || mHomeActivity.mDevice.getTclInfo().mode == 2
						|| mHomeActivity.mDevice.getTclInfo().mode == 7) {
					CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
					return;
				}
				int height = Settings.P_HEIGHT - CommonUnit.dip2px(mHomeActivity, AirConstant.PopupWindowDefaultHeight);
				mSleepWindow = new SleepPopupWindow(mHomeActivity, mDrawer, height);
				mSleepWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mSleepWindow = null;
					}
				});
				mSleepWindow.init().show();
			}
		});
		// 定义SWING 摆风按钮
		mLayoutSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mHomeActivity.mDevice.getTclInfo().power == 0) {
					return;
				}
				int height = Settings.P_HEIGHT - CommonUnit.dip2px(mHomeActivity, AirConstant.PopupWindowDefaultHeight);
				mSwingWindow = new SwingPopupWindow(mHomeActivity, mDrawer, height);
				mSwingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mSwingWindow = null;
					}
				});
				mSwingWindow.init().show();
			}
		});
		// 定义说话功能按钮
		mLayoutSpeak.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Voice control only reports that it is unsupported; no popup is opened and no
				// command is sent.
				CommonUnit.toastShow(getActivity(), R.string.unsupport);
			}
		});
		// 完成经济模式的选择操作
		mLayoutECO.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mHomeActivity.mDevice.getTclInfo().power == 0) {
					return;
				}
				TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());
				// Turning ECO off is always allowed. Turning it on needs mode 3 or 1 and clears
				// powerful and sleepMode in the same command, so the three are never sent on
				// together.
				if (info.econemy == 1) {
					info.econemy = 0;
					mHomeActivity.controlEair(info);
				} else {
					if (info.mode == 3 || info.mode == 1) {
						info.powerful = 0;
						info.econemy = 1;
						info.sleepMode = 0;
						mHomeActivity.controlEair(info);
					} else {
						CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
					}
				}
			}
		});

		// 完成特强模式的选择操作
		mLayoutPowerful.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mHomeActivity.mDevice.getTclInfo().power == 0) {
					return;
				}

				TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());
				// Powerful is refused while a sleep mode is set or in modes 8 and 2.
				if (info.sleepMode != 0 || info.mode == 8 || info.mode == 2) {
					CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
					return;
				}

				if (info.powerful == 1) {
					info.powerful = 0; // false
					if (info.mode == 2) {
						info.wind = 0;
					}
					// When neither the sensing nor the 3D swing feature is active, turning
					// powerful off resets both pan fields to 0.
					if (info.humanSensetivefun == 0 && info.fun3D == 0) {
						info.updownPan = 0;
						info.leftRightPan = 0;
					}
					mHomeActivity.controlEair(info);
				} else {
					info.econemy = 0;
					info.powerful = 1; // true
					// 7 and 1 are the pan values initView treats as swing active, so the swing
					// indicator lights with powerful.
					if (info.humanSensetivefun == 0 && info.fun3D == 0) {
						info.updownPan = 7;
						info.leftRightPan = 1;
					}
					// Wind 0 is the value initFanSpeed animates as automatic.
					info.wind = 0;
					if (info.mode == 3) {
						// Pushes the setting to the end of the button range for the mode: temp 15
						// shows 16.0 in mode 3, and temp 0 shows 31.0 in mode 1.
						info.temp = 15;
						info.celsiusHalf = 0;
						info.fahrenheit = 0;
					} else if (info.mode == 1) {
						info.temp = 0;
						info.celsiusHalf = 0;
						info.fahrenheit = 0;
					}
					mHomeActivity.controlEair(info);
				}
			}
		});
		// 完成辅助电热的选择操作
		mLayoutElectricheating.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mHomeActivity.mDevice.getTclInfo().power == 0) {
					return;
				}
				TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());
				// Switching off is always allowed; switching on needs mode 1.
				if (info.electricalHeating == 1) {
					info.electricalHeating = 0;
					mHomeActivity.controlEair(info);
				} else {
					if (info.mode == 1) {
						info.electricalHeating = 1;
						mHomeActivity.controlEair(info);
					} else {
						CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
					}
				}
			}
		});
		// 完成健康的选择操作
		mLayoutHealth.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Unlike the other feature buttons, this one shows the forbidden toast when the
				// unit is off instead of returning silently.
				if (mHomeActivity.mDevice.getTclInfo().power == 0) {
					CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
					return;
				}
				TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());

				if (info.health == 1) {
					info.health = 0;
				} else {
					info.health = 1;
				}
				mHomeActivity.controlEair(info);
			}
		});

		mIVEnableOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());
				// If the on-timer is disabled, the timer screen opens to set it. If it is enabled,
				// the command disables both the on and off timers, with normalTimerSwitchFlag set
				// to 1.
				if (info.normalTimerOn == 0) {
					Intent intent = new Intent(mHomeActivity, OffTimeSetActivity.class);
					startActivityForResult(intent, 100);
				} else {
					info.normalTimerSwitchFlag = 1;
					info.normalTimerOn = 0;
					info.normalTimerOff = 0;
					mHomeActivity.controlEair(info);
				}

			}
		});

		mIVEnableOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(mHomeActivity.mDevice.getTclInfo());
				// Same pattern for the off-timer, except that disabling it leaves the on-timer
				// untouched.
				if (info.normalTimerOff == 0) {
					Intent intent = new Intent(mHomeActivity, OffTimeSetActivity.class);
					startActivityForResult(intent, 100);
				} else {
					info.normalTimerSwitchFlag = 1;
					info.normalTimerOff = 0;
					mHomeActivity.controlEair(info);
				}
			}
		});
		mIVSkin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the simple-page preference, opens EasyPageActivity and finishes the host,
				// so this fragment goes away with it.
				mSettingUnit.setUi(1);
				Intent intent = new Intent();
				intent.setClass(mHomeActivity, EasyPageActivity.class);
				mHomeActivity.startActivity(intent);
				mHomeActivity.finish();
			}
		});

	}

	// 更新主页面的所有view显示
	public void initView(TCLInfo info) {
		// Full redraw from a device state, called from onResume and by other classes through this
		// public method. It starts by reapplying the drawer size and popup height.
		showNewLayout();
		Log.e(TAG, "initView info");
		// 手机地理位置服务
		if (mLocationPopupWindowOpen == null) {
			PopupWindowLocation.IsOpen = false;
		} else {
			mLocationPopupWindowOpen.initOpen();
		}
		// Only cameraType 1 shows the two camera buttons. Type 0 and any other value hide them
		// with INVISIBLE, which keeps their layout space.
		System.out.println("testt---> "+info.cameraType);
		//控制首页摄像按钮
		
		if(info.cameraType==0){
			ib_camera_close.setVisibility(View.INVISIBLE);
			ib_camera_open.setVisibility(View.INVISIBLE);
		}else if(info.cameraType==1){
			ib_camera_close.setVisibility(View.VISIBLE);
			ib_camera_open.setVisibility(View.VISIBLE);
		}else{
			ib_camera_close.setVisibility(View.INVISIBLE);
			ib_camera_open.setVisibility(View.INVISIBLE);
		}
		
		// The location switch follows the global flag, which the switch handler and other screens
		// can change.
		if (mIVLocationOn != null) {
			if (AirConstant.LocationServiceInfo.IsOpen) {
				mIVLocationOn.setImageResource(R.drawable.switch_on);
			} else {
				mIVLocationOn.setImageResource(R.drawable.switch_off);
			}
		}

		// 开启状态和关闭状态的切换
		if (info.power == 0) {
			// Power 0 shows the closed layout and dismisses the location popup. Other popups are
			// closed at the end of this method.
			mLayoutOpen.setVisibility(View.GONE);
			mLayoutClose.setVisibility(View.VISIBLE);
			if (mLocationPopupWindowOpen != null) {
				mLocationPopupWindowOpen.dismiss();
			}
		} else {
			mLayoutOpen.setVisibility(View.VISIBLE);
			mLayoutClose.setVisibility(View.GONE);
		}

		// 初始化模式相关,包括中心图标和模式文字显示
		if (info.mode == 2) {
			// Mode codes map to the MAIN_MODES and mModeString index: 2→1, 7→2, 1→3, 3→4. Any
			// other code, including 8, falls through to index 0.
			mArcMode.setCenterImageResource(MAIN_MODES[1]);
			mTVMode.setText(mModeString[1]);
		} else if (info.mode == 7) {
			mArcMode.setCenterImageResource(MAIN_MODES[2]);
			mTVMode.setText(mModeString[2]);
		} else if (info.mode == 1) {
			mArcMode.setCenterImageResource(MAIN_MODES[3]);
			mTVMode.setText(mModeString[3]);
		} else if (info.mode == 3) {
			mArcMode.setCenterImageResource(MAIN_MODES[4]);
			mTVMode.setText(mModeString[4]);
		} else {
			mArcMode.setCenterImageResource(MAIN_MODES[0]);
			mTVMode.setText(mModeString[0]);
		}

		// 初始化温度
		if (!mInControlTemp) {
			// Skipped while a temperature edit is pending. TempTimer clears mInControlTemp, either
			// through the send callbacks or on its mode-changed path, so the text is redrawn after
			// that.
			if (info.tempUit == 0) {
				if (info.mode == 7) {
					// In mode 7 the indoor reading is shown instead of the setting: a ten-bit
					// value, minus 200, plus 5, then divided by 10. Example: high8 100 and high2 2
					// give 402, and (402 - 200 + 5) / 10 = 20 after integer division. The result
					// is clamped to -20..80.
					int indoorTempC = ((info.high8 << 2) + info.high2 - 200 + 5) / 10;
					if (indoorTempC < -20) {
						indoorTempC = -20;
					}else if(indoorTempC>80){
						indoorTempC = 80;
					}
					String showTemp = String.valueOf(indoorTempC);
					mTVTemp.setText(showTemp);
					mTVTempHalf.setText(".0");
					mTVTempUnit.setText("℃");
				} else {
					// Setting display with the same inverted encoding the buttons use: temp 6 with
					// celsiusHalf 1 shows 25.5.
					String half = info.celsiusHalf == 1 ? ".5" : ".0";
					mTVTemp.setText(String.valueOf(31 - info.temp));
					mTVTempHalf.setText(half);
					mTVTempUnit.setText("℃");
				}
				
			} else {
				mTVTempHalf.setText("");
				if (info.mode == 7) {
					// The same raw reading is scaled by 0.18, shifted by 32 and rounded. Example:
					// raw 402 gives 202 * 0.18 + 32 = 68.36, shown as 68. The
					// result is clamped to 0..99.
					int indoorTempF =  (int) Math.round(((info.high8 << 2) + info.high2 - 200) * 0.18 + 32);
					if (indoorTempF < 0) {
						indoorTempF = 0;
					}else if(indoorTempF>99){
						indoorTempF = 99;
					}
					mTVTemp.setText(String.valueOf(indoorTempF));
					mTVTempUnit.setText("℉");
				}else{
					// Outside mode 7, the Fahrenheit figure is derived from the Celsius code and
					// the separate fahrenheit field.
					mTVTemp.setText(String.valueOf(FahrenheitTranser.getFahrenheit(info.temp, info.fahrenheit)));
					mTVTempUnit.setText("℉");
				}
			}
		}

		// 初始化风速
		initFanSpeed(info);

		// 空气质量
		if (mAirQualityPopupWindow != null) {
			if (info != null)
				mAirQualityPopupWindow.initView(info);
		}
		int isAirQualityCheck = info.isAirQualityCheck;
		if (info.isAirQualityCheck == 1) { // 打开

			// Disabling the layout makes it ignore clicks, so the popup cannot be opened while the
			// unit reports the check as off.
			mLayoutAirQuality.setEnabled(true);
			mIVAirQuality.setImageResource(R.drawable.airquality_select);
			mTVAirQuality.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		} else { // 关闭
			mLayoutAirQuality.setEnabled(false);
			mLayoutAirQuality.setBackgroundDrawable(null);
			mIVAirQuality.setImageResource(R.drawable.airquality_normal);
			mTVAirQuality.setTextColor(mHomeActivity.getResources().getColor(R.color.text_grey2));

		}
		// 电量统计
		if (info.isElectricCheck == 1) {// 打开
			// Same enable rule for the electricity popup, driven by isElectricCheck.
			mLayoutElectric.setEnabled(true);
			mIVElectric.setImageResource(R.drawable.electric_select);
			mTVElectric.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		} else {// 关闭
			mLayoutElectric.setEnabled(false);
			mLayoutElectric.setBackgroundDrawable(null);
			mIVElectric.setImageResource(R.drawable.electric_normal);
			mTVElectric.setTextColor(mHomeActivity.getResources().getColor(R.color.text_grey2));
		}
		// 地理位置服务
		if (AirConstant.LocationServiceInfo.IsOpen) {
			mLayoutLocation.setBackgroundResource(R.drawable.shape_func);
			mIVLocation.setImageResource(R.drawable.location_select);
			mTVLocation.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		} else {
			mLayoutLocation.setBackgroundDrawable(null);
			mIVLocation.setImageResource(R.drawable.location_normal);
			mTVLocation.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		}
		// 音效
		if (mSettingUnit.isSound()) {
			// The sound indicator follows the local user preference, not a field of the device
			// state.
			mIVSound.setImageResource(R.drawable.sound_select);
			mTVSound.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		} else {
			mLayoutSound.setBackgroundDrawable(null);
			mIVSound.setImageResource(R.drawable.sound_normal);
			mTVSound.setTextColor(mHomeActivity.getResources().getColor(R.color.text_grey));
		}
		if (mSoundManager != null) {
			// Only while the sound popup is set does it receive the new device state.
			mSoundManager.initView(info);
		}
		// 定时设置
		mTVTimeOn.setText(String.format(CommonUnit.toTimeString(mHomeActivity, info.normalTimerOnHour, info.normalTimerOnMin)));
		mTVTimeOff.setText(String.format(CommonUnit.toTimeString(mHomeActivity, info.normalTimerOffHour, info.normalTimerOffMin)));
		// Each switch image mirrors its timer flag. The tapped handlers above read the same flags
		// to choose between opening the timer screen and disabling the timer.
		if (info.normalTimerOn == 1) {// 开启
			mIVEnableOn.setImageResource(R.drawable.switch_on);
		} else {// 不开启
			mIVEnableOn.setImageResource(R.drawable.switch_off);
		}
		if (info.normalTimerOff == 1) {// 开启
			mIVEnableOff.setImageResource(R.drawable.switch_on);
		} else {
			mIVEnableOff.setImageResource(R.drawable.switch_off);
		}
		// 初始化睡眠模式显示
		if (info.sleepMode != 0) {
			// Any non-zero sleepMode counts as on, the same test the fan and powerful buttons use
			// to refuse changes.
			mLayoutSleep.setBackgroundResource(R.drawable.shape_func);
			mIVSleep.setImageResource(R.drawable.sleep_selected);
			mTVSleep.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		} else {
			mLayoutSleep.setBackgroundDrawable(null);
			mIVSleep.setImageResource(R.drawable.sleep_normal);
			mTVSleep.setTextColor(mHomeActivity.getResources().getColor(R.color.text_grey));
		}
		// 经济模式的打开和关闭显示
		if (info.econemy == 1) {
			// The ECO, powerful, heating and health highlights each follow a 0/1 flag of the
			// device state.
			mLayoutECO.setBackgroundResource(R.drawable.shape_func);
			mIVECO.setImageResource(R.drawable.economic_selected);
			mTVECO.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		} else {
			mLayoutECO.setBackgroundDrawable(null);
			mIVECO.setImageResource(R.drawable.economic_normal);
			mTVECO.setTextColor(mHomeActivity.getResources().getColor(R.color.text_grey));
		}
		// 特强模式的打开和关闭显示
		if (info.powerful == 1) {
			mLayoutPowerful.setBackgroundResource(R.drawable.shape_func);
			mIVPowerful.setImageResource(R.drawable.powerful_selected);
			mTVPowerful.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		} else {
			mLayoutPowerful.setBackgroundDrawable(null);
			mIVPowerful.setImageResource(R.drawable.powerful_normal);
			mTVPowerful.setTextColor(mHomeActivity.getResources().getColor(R.color.text_grey));
		}
		// 定义辅助电热的打开和关闭显示
		if (info.electricalHeating == 1) {
			mLayoutElectricheating.setBackgroundResource(R.drawable.shape_func);
			mIVElectricheating.setImageResource(R.drawable.electricheating_selected);
			mTVElectricheating.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		} else {
			mLayoutElectricheating.setBackgroundDrawable(null);
			mIVElectricheating.setImageResource(R.drawable.electricheating_normal);
			mTVElectricheating.setTextColor(mHomeActivity.getResources().getColor(R.color.text_grey));
		}
		// 健康的打开和关闭显示
		if (info.health == 1) {
			mLayoutHealth.setBackgroundResource(R.drawable.shape_func);
			mIVHealth.setImageResource(R.drawable.health_selected);
			mTVHealth.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		} else {
			mLayoutHealth.setBackgroundDrawable(null);
			mIVHealth.setImageResource(R.drawable.health_normal);
			mTVHealth.setTextColor(mHomeActivity.getResources().getColor(R.color.text_grey));
		}
		// 时间的打开和关闭显示
		if (info.normalTimerOn == 1 || info.normalTimerOff == 1) {
			// The time highlight is lit when either the on-timer or the off-timer is enabled.
			mLayoutTime.setBackgroundResource(R.drawable.shape_func);
			mIVTime.setImageResource(R.drawable.time_selected);
			mTVTime.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		} else {
			mLayoutTime.setBackgroundDrawable(null);
			mIVTime.setImageResource(R.drawable.time_normal);
			mTVTime.setTextColor(mHomeActivity.getResources().getColor(R.color.text_grey));
		}
		// 摆风
		if (info.leftRightPan == 1 || info.updownPan == 7 || info.fun3D == 1 || info.humanSensetivefun != 0) {
			// Swing counts as active when leftRightPan is 1, updownPan is 7, 3D swing is on, or
			// the sensing feature is non-zero; these match the values the powerful button writes.
			mLayoutSwing.setBackgroundResource(R.drawable.shape_func);
			mIVSwing.setImageResource(R.drawable.fanspeed_selected);
			mTVSwing.setTextColor(mHomeActivity.getResources().getColor(R.color.white));
		} else {
			mLayoutSwing.setBackgroundDrawable(null);
			mIVSwing.setImageResource(R.drawable.fanspeed_normal);
			mTVSwing.setTextColor(mHomeActivity.getResources().getColor(R.color.text_grey));
		}

		// The swing popup, when it exists, receives the new state even if it is not currently
		// showing.
		if (mSwingWindow != null) {
			mSwingWindow.initView(info);
		}
		// Turning off closes the time, swing, sleep and speak popups, provided they exist and are
		// showing.
		if (info.power == 0) {
			if (mTimeWindow != null && mTimeWindow.isShowing()) {
				mTimeWindow.dismiss();
			}
			if (mSwingWindow != null && mSwingWindow.isShowing()) {
				mSwingWindow.dismiss();
			}
			if (mSleepWindow != null && mSleepWindow.isShowing()) {
				mSleepWindow.dismiss();
			}
			if (mSpeakWindow != null && mSpeakWindow.isShowing()) {
				mSpeakWindow.dismiss();
			}
		} else {
			if (mTimeWindow != null && mTimeWindow.isShowing()) {
				mTimeWindow.initView(info);
			}
			if (mSwingWindow != null && mSwingWindow.isShowing()) {
				mSwingWindow.initView(info);
			}
			if (mSleepWindow != null && mSleepWindow.isShowing()) {
				// While powered on, an open sleep popup is closed if the mode becomes 8 or 2;
				// otherwise it is refreshed.
				if (info.mode == 8 || info.mode == 2) {
					mSleepWindow.dismiss();
				} else {
					mSleepWindow.initView(info);
				}
			}
		}
	}

	private void initFanSpeed(TCLInfo info) {
		// Wind 0, or mode 7 with powerful on, is shown as automatic: a timer lights 0, 1, 2 and
		// then 3 bars in turn. It starts at once and steps once a second. A timer that already
		// exists is left running, so repeated redraws do not start a second one.
		if (info.wind == 0 || (info.mode == 7 && info.powerful == 1)) {
			if (mTimerWind == null) {
				mTimerWind = new Timer();
				mTimerWind.schedule(new TimerTask() {
					public void run() {
						// Runs on the timer thread; the index wraps from 4 back to 0, giving a
						// four-step cycle.
						mWindIndex++;
						if (mWindIndex == 4) {
							mWindIndex = 0;
						}
						if (mWindIndex == 0) {
							// Views may be touched only on the UI thread, so each step posts its
							// image changes to the activity.
							mHomeActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mIVFanLow.setImageResource(R.drawable.fan_switch_off);
									mIVFanMid.setImageResource(R.drawable.fan_switch_off);
									mIVFanHigh.setImageResource(R.drawable.fan_switch_off);
								}
							});
						} else if (mWindIndex == 1) {
							mHomeActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mIVFanLow.setImageResource(R.drawable.fan_switch_on);
									mIVFanMid.setImageResource(R.drawable.fan_switch_off);
									mIVFanHigh.setImageResource(R.drawable.fan_switch_off);
								}
							});

						} else if (mWindIndex == 2) {
							mHomeActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mIVFanLow.setImageResource(R.drawable.fan_switch_on);
									mIVFanMid.setImageResource(R.drawable.fan_switch_on);
									mIVFanHigh.setImageResource(R.drawable.fan_switch_off);
								}
							});
						} else if (mWindIndex == 3) {
							mHomeActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mIVFanLow.setImageResource(R.drawable.fan_switch_on);
									mIVFanMid.setImageResource(R.drawable.fan_switch_on);
									mIVFanHigh.setImageResource(R.drawable.fan_switch_on);
								}
							});
						}
					}
				}, 0, 1000);
			}
		} else {
			// Fixed speeds stop the animation and light a fixed number of bars: wind 2 lights one,
			// 3 lights two, 5 lights three. Any other value leaves both the images and the timer
			// as they are.
			if (info.wind == 2) {

				if (mTimerWind != null) {
					mTimerWind.cancel();
					mTimerWind = null;
				}
				mIVFanLow.setImageResource(R.drawable.fan_switch_on);
				mIVFanMid.setImageResource(R.drawable.fan_switch_off);
				mIVFanHigh.setImageResource(R.drawable.fan_switch_off);

			} else if (info.wind == 3) {

				if (mTimerWind != null) {
					mTimerWind.cancel();
					mTimerWind = null;
				}
				mIVFanLow.setImageResource(R.drawable.fan_switch_on);
				mIVFanMid.setImageResource(R.drawable.fan_switch_on);
				mIVFanHigh.setImageResource(R.drawable.fan_switch_off);

			} else if (info.wind == 5) {

				if (mTimerWind != null) {
					mTimerWind.cancel();
					mTimerWind = null;
				}
				mIVFanLow.setImageResource(R.drawable.fan_switch_on);
				mIVFanMid.setImageResource(R.drawable.fan_switch_on);
				mIVFanHigh.setImageResource(R.drawable.fan_switch_on);

			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the timer screen opened with request code 100, and only a result code of 200,
		// causes a redraw; the redraw goes through the activity.
		if (requestCode == 100 && resultCode == 200) {
			mHomeActivity.initView(mHomeActivity.mDevice.getTclInfo());
		}
	}

	public void initAirQualityInfo(AirQualityInfo airinfo) {
		// Air quality data is forwarded only while the popup exists and the data is non-null;
		// otherwise it is dropped.
		if (mAirQualityPopupWindow != null) {
			if (airinfo != null)
				mAirQualityPopupWindow.initViewAirQuality(airinfo);
		}
	}

	public void initElectricInfo(ElectricInfo electricInfo) {
		// Electricity data follows the same rule, using the popup stored on the activity.
		if (mHomeActivity.mPopupWindowElectricCheck != null) {
			if (electricInfo != null)
				mHomeActivity.mPopupWindowElectricCheck.initViewElectricInfo(electricInfo);
		}
	}

	/**
	 * Fires once, 500 ms after the last temperature tap, and turns the buffered value into a
	 * device command.
	 */
	private class TempTimer extends TimerTask {
		// Every caller assigns mTimerTemp just before creating the task, so this is its timer.
		private final Timer mOwner = mTimerTemp;

		@Override
		public void run() {
			// Reads the live device state at fire time, not the state seen at the tap, so a mode
			// change during the wait is caught.
			final TCLInfo preInfo = mHomeActivity.mDevice.getTclInfo();
			// The mode may have changed during the wait. If it is no longer 3 or 1, the edit is
			// dropped and the screen is redrawn from the device state. mInControlTemp is cleared
			// before that initView call, so the temperature text is redrawn too.
			if (preInfo.mode != 3 && preInfo.mode != 1) {
				mHomeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mInControlTemp = false;
						initView(preInfo);
						CommonUnit.toastShow(mHomeActivity, R.string.oprate_forbid);
					}
				});
			} else {
				// The buffered Celsius pair, or the converted Fahrenheit value, is written into a
				// clone of the current state, so all other fields keep their latest reported
				// values.
				final TCLInfo info = TCLDataParse.cloneTCLInfo(preInfo);
				if (info.tempUit == 0) {
					info.temp = mtemp;
					info.celsiusHalf = mhasHalf;
					Log.w(TAG, "温度....... info.temp= " + info.temp + " info.celsiusHalf= " + info.celsiusHalf);
				} else {
					// The Fahrenheit setting is converted back to the device's pair: index 0 goes
					// to temp and index 1 to fahrenheit.
					int[] fahrenheit = FahrenheitTranser.getTempSet(mFahrenheit);
					info.temp = fahrenheit[0];
					info.fahrenheit = fahrenheit[1];
				}
				// Clearing powerful also resets the pan fields to 0, the inverse of the swing
				// values the powerful button sets.
				if (info.powerful == 1) { // 温度调整后取消特强功能
					info.powerful = 0;
					info.updownPan = 0;
					info.leftRightPan = 0;
				}
				mHomeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A later tap has replaced this timer; its own task sends the newer value.
						if (mTimerTemp != mOwner) {
							return;
						}
						// Both outcomes clear mInControlTemp, so the next initView shows the
						// device's temperature again whether the command was accepted or not.
						mHomeActivity.controlEair(info, new ControlCallBack() {
							@Override
							public void succCallback() {
								mInControlTemp = false;
							}
							@Override
							public void failedCallback() {
								mInControlTemp = false;
							}
						});
					}
				});
			}
			// Cleared on the UI thread, and only if no later tap has replaced this timer. A tap
			// after that starts a fresh edit seeded from the device state.
			mHomeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mTimerTemp == mOwner) {
						mTimerTemp = null;
					}
				}
			});
		}
	}

	/**
	 * Converts a shown Celsius string into the buffered pair, set half a degree below the input so
	 * that startTempTimer's raising step lands on it. "24.5" gives mtemp 7 and mhasHalf 0 (24.0);
	 * "24.0" gives mtemp 8 and mhasHalf 1 (23.5). An unparseable string throws
	 * NumberFormatException from Float.parseFloat.
	 */
	public void getTempInfo(String tempString) {
		float temp = Float.parseFloat(tempString);
		int temp2 = (int) temp;
		float half = temp - temp2;
		mtemp = 31 - temp2;
		mhasHalf = 1;
		// 0.5 is exact in binary floating point, so ".5" inputs match here. Any other fraction,
		// such as 24.3, is treated as a whole degree and ends as 24.0.
		if (half == 0.5) {
			mhasHalf = 0;
		} else {
			mtemp++;
		}
		Log.w(TAG, "tempString = " + tempString + " mtemp= " + mtemp + " mhasHalf= " + mhasHalf);
	}

	/**
	 * Starts a Celsius edit from an outside value without changing the on-screen text.
	 * mInControlTemp is set first, so initView leaves the temperature text alone until the send
	 * finishes.
	 */
	public void startTempTimer(String temp) {
		mInControlTemp = true;
		getTempInfo(temp);
		Log.w(TAG, "温度加....... mhasHalf= " + mhasHalf + " mtemp= " + mtemp);
		// Same raising step as the plus button, which undoes getTempInfo's half-step offset:
		// "24.5" ends at mtemp 7 with mhasHalf 1, which is 24.5.
		if (mhasHalf == 1) {
			mhasHalf = 0;
			mtemp--;
		} else {
			mhasHalf = 1;
		}
		if (mtemp <= 0) {
			mtemp = 0;
			mhasHalf = 0;
		}
		// Replaces any pending timer without cancelling it; the earlier task then sees a different
		// mTimerTemp and skips its send.
		mTimerTemp = new Timer();
		mTimerTemp.schedule(new TempTimer(), 500);
	}
}
