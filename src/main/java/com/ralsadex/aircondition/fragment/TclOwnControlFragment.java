/*
 * Runs the air conditioner control screen inside TclOwnHomePageActivity. initView paints every
 * widget from a TCLInfo status: on each resume it uses AirApplication.mControlInfo, and other
 * callers can use it because it is public. The listeners wired in setListener turn taps into
 * commands. Each command handler takes a cloneTCLInfo copy of the shared status and checks power
 * and mode rules, showing the oprate_forbid toast for most refusals. It then edits fields and
 * passes the copy to mHomeActivity.controlEair. Temperature taps are held locally and sent as one
 * command by a debounced TempTimer, and an auto fan speed is animated by a repeating timer that
 * onPause stops.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.EasyPageActivity;
import com.ralsadex.aircondition.activity.TclOwnHomePageActivity;
import com.ralsadex.aircondition.activity.TclOwnOffTimeSetActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.FahrenheitTranser;
import com.ralsadex.aircondition.common.Settings;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.common.UserSettingUnit;
import com.ralsadex.aircondition.net.ControlCallBack;
import com.ralsadex.aircondition.tools.AirControlHelper;
import com.ralsadex.aircondition.view.ArcMenu;
import com.ralsadex.aircondition.view.OnSingleClickListener;
import com.ralsadex.aircondition.view.SpeakPopupWindow;
import com.ralsadex.aircondition.view.TclOwnSleepPopupWindow;
import com.ralsadex.aircondition.view.TclOwnSwingPopupWindow;
import com.ralsadex.aircondition.view.TclOwnTimePopupWindow;

import java.util.Timer;
import java.util.TimerTask;

public class TclOwnControlFragment extends Fragment {
	/**
	 * Center icons for the current mode, in the order auto, arefaction, fan, heat, cool. initView
	 * maps device mode 2 to index 1, 7 to 2, 1 to 3 and 3 to 4, and mode 8 or any other value to
	 * 0.
	 */
	private final static int[] MAIN_MODES = new int[] {
			R.drawable.auto, R.drawable.arefaction, R.drawable.fan,
			R.drawable.heat, R.drawable.cool };
	/**
	 * Arc menu item selectors in the same order as MAIN_MODES. The index becomes the position
	 * checked by the item click handler in init, so this array, MAIN_MODES and the mode strings
	 * must stay aligned.
	 */
	private final static int[] MODES = new int[] {
			R.drawable.s_auto_selector, R.drawable.s_arefaction_selector,
			R.drawable.s_fan_selector, R.drawable.s_heat_selector,
			R.drawable.s_cool_selector };

	private TclOwnHomePageActivity mHomeActivity;

	private View mRootView;

	private RelativeLayout mLayoutOpen;
	private RelativeLayout mLayoutClose;
	private ImageView mIVClose;

	private ArcMenu mArcMode;
	private TextView mTVMode;
	private TextView mTVTemp;
	private TextView mTVTempHalf;
	private TextView mTVTempUnit;
	private ImageView mIVPlus;
	private ImageView mIVMinus;
	private ImageView mIVFanAuto;
	private ImageView mIVFanLow;
	private ImageView mIVFanMid;
	private ImageView mIVFanHigh;
	private ImageView mIVFuncTag;
	private Button mBtnControl;

	private TextView mTVTimeOn;
	private TextView mTVTimeOff;
	private ImageView mIVEnableOn;
	private ImageView mIVEnableOff;
	private ImageView mIVEditClose;

	private View mVDisable;
	private SlidingDrawer mDrawer;
	private TclOwnTimePopupWindow mTimeWindow;
	private TclOwnSleepPopupWindow mSleepWindow;
	private TclOwnSwingPopupWindow mSwingWindow;
	private SpeakPopupWindow mSpeakWindow;

	private RelativeLayout mLayoutAirQuality;
	private RelativeLayout mLayoutElectric;
	private RelativeLayout mLayoutTime;
	private RelativeLayout mLayoutSleep;
	private RelativeLayout mLayoutSwing;
	private RelativeLayout mLayoutSound;
	private RelativeLayout mLayoutLocation;
	private RelativeLayout mLayoutSpeak;
	private RelativeLayout mLayoutECO;
	private RelativeLayout mLayoutPowerful;
	private RelativeLayout mLayoutElectricheating;
	private RelativeLayout mLayoutHealth;
	private ImageView mIVAirQuality;
	private ImageView mIVElectric;
	private ImageView mIVAirFow;
	private ImageView mIVSound;
	private ImageView mIVTime;
	private ImageView mIVSleep;
	private ImageView mIVSwing;
	private ImageView mIVSpeak;
	private ImageView mIVECO;
	private ImageView mIVPowerful;
	private ImageView mIVElectricheating;
	private ImageView mIVHealth;
	private TextView mTVAirQuality;
	private TextView mTVElectric;
	private TextView mTVAirFow;
	private TextView mTVSound;
	private TextView mTVTime;
	private TextView mTVSleep;
	private TextView mTVSwing;
	private TextView mTVECO;
	private TextView mTVPowerful;
	private TextView mTVElectricheating;
	private TextView mTVHealth;

	/**
	 * Mode labels from R.array.mode, indexed like MAIN_MODES. initView reads indexes 0 to 4, so
	 * the array needs at least five entries.
	 */
	private String[] mModeString;
	
	private ImageView mIVSkin;
	private UserSettingUnit mSettingUnit;

	/**
	 * True from a +/- tap until the debounced command is answered. While it is set, initView
	 * leaves the temperature text alone, so a status refresh cannot overwrite the value the user
	 * is still adjusting.
	 */
	private boolean mInControlTemp = false;
	/**
	 * Debounce timer for +/- taps. Null means no change is pending, so the next tap reseeds the
	 * pending value from AirApplication.mControlInfo. Non-null means further taps keep stepping
	 * the value already pending.
	 */
	private Timer mTimerTemp;
	/**
	 * Pending Celsius value in device encoding. The shown degrees are 31 - mtemp, so mtemp runs
	 * from 0 (31) to 15 (16), and mhasHalf 1 adds .5.
	 */
	private int mtemp, mhasHalf;
	/**
	 * Pending Fahrenheit value, which the +/- handlers keep between 61 and 88.
	 */
	private int mFahrenheit;
	/**
	 * Animation frame, 0 to 3, for the auto fan speed display. It is never reset, so a restarted
	 * animation continues from the last frame.
	 */
	private int mWindIndex;
	/**
	 * Repeating timer for the auto fan animation. It is non-null while the animation runs, which
	 * stops initFanSpeed from starting a second one.
	 */
	private Timer mTimerWind;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView must run first, because init and setListener use the views it stores.
		mRootView = inflater.inflate(R.layout.control_fragment, container,
				false);

		findView(mRootView);
		init();
		setListener();

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repaints from the shared status each time the fragment resumes. This also restarts the
		// auto fan animation stopped by onPause, since mTimerWind is null again.
		initView(AirApplication.mControlInfo);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the fan animation so its timer thread does not keep posting indicator updates
		// while the fragment is paused.
		if (mTimerWind != null) {
			mTimerWind.cancel();
			mTimerWind = null;
		}
	}
	
	/**
	 * Looks up each widget once by id in the inflated layout. The casts require each id to name a
	 * view of the stated class.
	 */
	private void findView(View view) {
		mLayoutOpen = (RelativeLayout) view.findViewById(R.id.layout_open);
		mLayoutClose = (RelativeLayout) view.findViewById(R.id.layout_close);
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

		mTVTimeOn = (TextView) view.findViewById(R.id.tv_ontime);
		mTVTimeOff = (TextView) view.findViewById(R.id.tv_offtime);
		mIVEnableOn = (ImageView) view.findViewById(R.id.iv_enable_on);
		mIVEnableOff = (ImageView) view.findViewById(R.id.iv_enable_off);
		mIVEditClose = (ImageView) view.findViewById(R.id.iv_edit_close);

		mDrawer = (SlidingDrawer) view.findViewById(R.id.slidingdrawer);
		// Shrinks the drawer to two thirds of the height the layout gives it, so 600 px becomes
		// 400. The cast requires the drawer's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams parsms = (RelativeLayout.LayoutParams) mDrawer.getLayoutParams();
		parsms.height = (int) (parsms.height * 2.0f / 3.0f);
		mDrawer.setLayoutParams(parsms);
		mLayoutAirQuality = (RelativeLayout) view
				.findViewById(R.id.layout_air_quality);
		mLayoutElectric = (RelativeLayout) view
				.findViewById(R.id.layout_electric);
		mLayoutSound = (RelativeLayout) view.findViewById(R.id.layout_sound);
		mLayoutLocation = (RelativeLayout) view
				.findViewById(R.id.layout_baidu_location);
		mLayoutTime = (RelativeLayout) view.findViewById(R.id.layout_time);
		mLayoutSleep = (RelativeLayout) view.findViewById(R.id.layout_sleep);
		mLayoutSwing = (RelativeLayout) view.findViewById(R.id.layout_swing);
		mLayoutSpeak = (RelativeLayout) view.findViewById(R.id.layout_speak);
		mLayoutECO = (RelativeLayout) view.findViewById(R.id.layout_eco);
		mLayoutPowerful = (RelativeLayout) view
				.findViewById(R.id.layout_powerful);
		mLayoutElectricheating = (RelativeLayout) view
				.findViewById(R.id.layout_electricheating);
		mLayoutHealth = (RelativeLayout) view.findViewById(R.id.layout_health);
		mIVAirQuality = (ImageView) view.findViewById(R.id.iv_air_quality);
		mIVElectric = (ImageView) view.findViewById(R.id.iv_electric);
		mIVAirFow = (ImageView) view.findViewById(R.id.iv_location_service);
		mIVSound = (ImageView) view.findViewById(R.id.iv_sound);
		mIVTime = (ImageView) view.findViewById(R.id.iv_time);
		mIVSleep = (ImageView) view.findViewById(R.id.iv_sleep);
		mIVSwing = (ImageView) view.findViewById(R.id.iv_swing);
		mIVSpeak = (ImageView) view.findViewById(R.id.iv_speak);
		mIVECO = (ImageView) view.findViewById(R.id.iv_eco);
		mIVPowerful = (ImageView) view.findViewById(R.id.iv_powerful);
		mIVElectricheating = (ImageView) view
				.findViewById(R.id.iv_electricheating);
		mIVHealth = (ImageView) view.findViewById(R.id.iv_health);
		mTVAirQuality = (TextView) view.findViewById(R.id.tv_air_quality);
		mTVElectric = (TextView) view.findViewById(R.id.tv_electric);
		mTVAirFow = (TextView) view.findViewById(R.id.tv_location_service);
		mTVSound = (TextView) view.findViewById(R.id.tv_sound);
		mTVTime = (TextView) view.findViewById(R.id.tv_time);
		mTVSleep = (TextView) view.findViewById(R.id.tv_sleep);
		mTVSwing = (TextView) view.findViewById(R.id.tv_swing);
		mTVECO = (TextView) view.findViewById(R.id.tv_eco);
		mTVPowerful = (TextView) view.findViewById(R.id.tv_powerful);
		mTVElectricheating = (TextView) view
				.findViewById(R.id.tv_electricheating);
		mTVHealth = (TextView) view.findViewById(R.id.tv_health);
		// Cover view that is visible only while the drawer is open; see the touch and drawer
		// listeners in setListener.
		mVDisable = view.findViewById(R.id.v_disable);
		
		mIVSkin = (ImageView) view.findViewById(R.id.iv_skin);
		// No easy page for TCL devices: EasyPageActivity knows only Broadlink ones.
		mIVSkin.setVisibility(View.GONE);
	}

	/**
	 * Fills the mode arc menu and creates the settings helper. It runs after findView because it
	 * uses mArcMode and mBtnControl.
	 */
	private void init() {
		// The cast requires the fragment to be hosted by TclOwnHomePageActivity, through whose
		// controlEair every command is sent.
		mHomeActivity = (TclOwnHomePageActivity) getActivity();
		mModeString = getActivity().getResources().getStringArray(R.array.mode);

		// Builds one hidden arc menu item per MODES entry. position is copied into a final local
		// so each click handler keeps its own index.
		for (int i = 0, count = MODES.length; i < count; i++) {
			ImageView item = new ImageView(getActivity());
			item.setImageResource(MODES[i]);
			item.setVisibility(View.GONE);

			final int position = i;
			mArcMode.addItem(item, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
					// Position maps to device mode as 0 to 8, 1 to 2, 2 to 7, 3 to 1 and 4 to 3,
					// the same mapping initView uses. Picking the mode that is already active
					// resends the status unchanged. Otherwise AirControlHelper rewrites the clone
					// for the new mode before it is sent.
					if ((position == 0 && info.mode == 8)
							|| (position == 1 && info.mode == 2)
							|| (position == 2 && info.mode == 7)
							|| (position == 3 && info.mode == 1)
							|| (position == 4 && info.mode == 3)) {
						mHomeActivity.controlEair(info);
					} else {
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
		
		// Used only by the skin button, which findView hides.
		mSettingUnit = new UserSettingUnit(mHomeActivity);
	}

	private void setListener() {
		// The cover consumes every touch by returning true, so controls under the open drawer
		// cannot be pressed. Lifting a finger on it toggles the drawer, which closes it because
		// the cover only shows while the drawer is open.
		mVDisable.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mDrawer.toggle();
				}
				return true;
			}
		});
		// The open and close listeners keep the cover's visibility in step with the drawer.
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
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				// mIVClose sits in the layout shown while power is 0, so this sends a clone that
				// AirControlHelper.powerOn has switched on.
				AirControlHelper.powerOn(info);
				mHomeActivity.controlEair(info);
			}
		});
		mIVEditClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 100 is matched in onActivityResult, which repaints when the result
				// code is 200.
				Intent intent = new Intent(mHomeActivity,
						TclOwnOffTimeSetActivity.class);
				startActivityForResult(intent, 100);
			}
		});

		mIVFuncTag.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Hides the function hint image locally; nothing is sent to the unit.
				mIVFuncTag.setVisibility(View.GONE);
			}
		});
		mIVMinus.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Minus lowers the set point by 0.5 ℃ or 1 ℉. It is allowed only in modes 3 and 1,
				// which initView shows as cool and heat.
				final TCLInfo preInfo = AirApplication.mControlInfo;
				if (preInfo.mode != 3
						&& preInfo.mode != 1) {
					CommonUnit.toastShow(mHomeActivity,
							R.string.oprate_forbid);
				} else {
					mInControlTemp = true;
					// First tap of a burst. It seeds the pending value from the status in Celsius,
					// or from the number on screen in Fahrenheit, steps it once and starts a 500
					// ms countdown.
					if (mTimerTemp == null) {
						if (preInfo.tempUit == 0) {
							mtemp = preInfo.temp;
							mhasHalf = preInfo.celsiusHalf;
							// Lowering the shown value raises mtemp. For example, 26.0 (mtemp 5,
							// half 0) becomes 25.5 (mtemp 6, half 1), and 25.5 becomes 25.0 (mtemp
							// 6, half 0).
							if (mhasHalf == 1) {
								mhasHalf = 0;
							} else {
								mhasHalf = 1;
								mtemp++;
							}
							// Floor at mtemp 15, shown as 16.0. Stepping 16.0 down would give 15.5
							// (mtemp 16), which this pulls back to 16.0.
							if (mtemp > 15) {
								mtemp = 15;
								mhasHalf = 0;
							}

							String half = mhasHalf == 1 ? ".5" : ".0";
							mTVTemp.setText(String.valueOf(31 - mtemp));
							mTVTempHalf.setText(half);
							mTVTempUnit.setText("℃");
						} else {
							// Fahrenheit starts from the number currently on screen rather than
							// from the status fields.
							String text = mTVTemp.getText().toString();
							mFahrenheit = Integer.parseInt(text);
							mFahrenheit = mFahrenheit - 1;
							
							// Floor of 61 ℉: stepping 61 down gives 60, which is raised back to
							// 61.
							if(mFahrenheit <= 60){
								mFahrenheit = 61;
							}
							mTVTemp.setText(String.valueOf(mFahrenheit));
							mTVTempUnit.setText("℉");
						}
						mTimerTemp = new Timer();
						mTimerTemp.schedule(new TempTimer(), 500);
					} else {
						// Later taps within 500 ms step the pending value without rereading the
						// status, then push the countdown back by replacing the timer.
						if (preInfo.tempUit == 0) {
							if (mhasHalf == 1) {
								mhasHalf = 0;
							} else {
								mhasHalf = 1;
								mtemp++;
							}
							if (mtemp > 15) {
								mtemp = 15;
								mhasHalf = 0;
							}

							String half = mhasHalf == 1 ? ".5" : ".0";
							mTVTemp.setText(String.valueOf(31 - mtemp));
							mTVTempHalf.setText(half);
							mTVTempUnit.setText("℃");
						} else {
							mFahrenheit = mFahrenheit - 1;
							
							if(mFahrenheit <= 60){
								mFahrenheit = 61;
							}
							mTVTemp.setText(String.valueOf(mFahrenheit));
							mTVTempUnit.setText("℉");
						}
						// The timer is cancelled and recreated because a cancelled java.util.Timer
						// cannot schedule again. The new TempTimer records the new timer as its
						// owner, so only the last tap of a burst sends.
						mTimerTemp.cancel();
						mTimerTemp = new Timer();
						mTimerTemp.schedule(new TempTimer(), 500);
					}
				}
			}
		});
		mIVPlus.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Plus raises the set point by 0.5 ℃ or 1 ℉, under the same mode rule and debounce
				// as minus.
				final TCLInfo preInfo = AirApplication.mControlInfo;
				if (preInfo.mode != 3
						&& preInfo.mode != 1) {
					CommonUnit.toastShow(mHomeActivity,
							R.string.oprate_forbid);
				} else {
					mInControlTemp = true;
					if (mTimerTemp == null) {
						if (preInfo.tempUit == 0) {
							mhasHalf = preInfo.celsiusHalf;
							mtemp = preInfo.temp;
							// Raising the shown value lowers mtemp. For example, 25.0 (mtemp 6,
							// half 0) becomes 25.5 (mtemp 6, half 1), and 25.5 becomes 26.0 (mtemp
							// 5, half 0).
							if (mhasHalf == 1) {
								mhasHalf = 0;
								mtemp--;
							} else {
								mhasHalf = 1;
							}

							// Ceiling at mtemp 0, shown as 31.0. From 31.0 the half step would
							// give 31.5, so the half is cleared back to .0.
							if (mtemp <= 0) {
								mtemp = 0;
								mhasHalf = 0;
							}

							String half = mhasHalf == 1 ? ".5" : ".0";
							mTVTemp.setText(String.valueOf(31 - mtemp));
							mTVTempHalf.setText(half);
							mTVTempUnit.setText("℃");
						} else {
							String text = mTVTemp.getText().toString();
							mFahrenheit = Integer.parseInt(text);
							mFahrenheit = mFahrenheit + 1;
							
							// Ceiling of 88 ℉: stepping 88 up gives 89, which is pulled back to
							// 88.
							if(mFahrenheit >= 89){
								mFahrenheit = 88;
							}
							
							mTVTemp.setText(String.valueOf(mFahrenheit));
							mTVTempUnit.setText("℉");
						}
						mTimerTemp = new Timer();
						mTimerTemp.schedule(new TempTimer(), 500);
					} else {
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

							if(mFahrenheit >= 89){
								mFahrenheit = 88;
							}
							
							mTVTemp.setText(String.valueOf(mFahrenheit));
							mTVTempUnit.setText("℉");
						}
						mTimerTemp.cancel();
						mTimerTemp = new Timer();
						mTimerTemp.schedule(new TempTimer(), 500);
					}
				}
			}
		});
		mIVFanAuto.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				// Auto fan speed is refused in modes 2 and 7 and while any sleep mode is on. The
				// fixed speeds below are refused only in mode 2 or during sleep, so they remain
				// allowed in mode 7.
				if (info.mode == 2
						|| info.mode == 7
						|| info.sleepMode != 0) {
					CommonUnit.toastShow(mHomeActivity,
							R.string.oprate_forbid);
				} else {
					AirControlHelper.fanAuto(info);
					mHomeActivity.controlEair(info);
				}
			}
		});
		mIVFanLow.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				if (info.mode == 2 || info.sleepMode != 0) {
					CommonUnit.toastShow(mHomeActivity,
							R.string.oprate_forbid);
				} else {
					AirControlHelper.fanLow(info);
					mHomeActivity.controlEair(info);
				}
			}
		});
		mIVFanMid.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				if (info.mode == 2 || info.sleepMode != 0) {
					CommonUnit.toastShow(mHomeActivity,
							R.string.oprate_forbid);
				} else {
					AirControlHelper.fanMid(info);
					mHomeActivity.controlEair(info);
				}
			}
		});
		mIVFanHigh.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				if (info.mode == 2 || info.sleepMode != 0) {
					CommonUnit.toastShow(mHomeActivity,
							R.string.oprate_forbid);
				} else {
					AirControlHelper.fanHigh(info);
					mHomeActivity.controlEair(info);
				}
			}
		});

		mLayoutTime.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The popup height is Settings.P_HEIGHT minus 136 dp converted to pixels for this
				// device. The swing popup subtracts 204 dp instead.
				int height = Settings.P_HEIGHT - CommonUnit.dip2px(mHomeActivity, 136.0f);
				mTimeWindow = new TclOwnTimePopupWindow(mHomeActivity, mDrawer, height);
				// Clearing the field on dismiss lets initView tell whether the popup is still open
				// and refresh it with new status.
				mTimeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mTimeWindow = null;
					}
				});
				mTimeWindow.init().show();
			}
		});

		mLayoutSleep.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// With power off the tap does nothing and shows no toast. With power on, sleep is
				// refused in modes 7, 2 and 8.
				if (AirApplication.mControlInfo.power != 0) {
					if (AirApplication.mControlInfo.mode == 7
							|| AirApplication.mControlInfo.mode == 2
							|| AirApplication.mControlInfo.mode == 8) {
						CommonUnit.toastShow(mHomeActivity,
								R.string.oprate_forbid);
					} else {
						int height = Settings.P_HEIGHT - CommonUnit.dip2px(mHomeActivity, 136.0f);
						mSleepWindow = new TclOwnSleepPopupWindow(mHomeActivity, mDrawer, height);
		
						mSleepWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								mSleepWindow = null;
							}
						});
						mSleepWindow.init().show();
					}
				}
			}
		});
		// This listener is on the swing icon itself rather than on its layout. With power off the
		// tap is ignored.
		mIVSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (AirApplication.mControlInfo.power != 0) {
					int height = Settings.P_HEIGHT - CommonUnit.dip2px(mHomeActivity, 204.0f);
					mSwingWindow = new TclOwnSwingPopupWindow(mHomeActivity, mDrawer, height);
					mSwingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							mSwingWindow = null;
						}
					});
					mSwingWindow.init().show();
				}
			}
		});
		mLayoutSpeak.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Voice control is not offered here; the tap only shows the unsupported toast.
				CommonUnit.toastShow(getActivity(), R.string.unsupport);
			}
		});
		mLayoutECO.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (AirApplication.mControlInfo.power != 0) {
					TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
					// ECO can always be switched off. Switching it on needs mode 3 or 1, and the
					// same command clears powerful and sleep.
					if (info.econemy == 1) {
						info.econemy = 0;
						mHomeActivity.controlEair(info);
					} else {
						if (info.mode == 3
								|| info.mode == 1) {
							info.powerful = 0;
							info.econemy = 1;
							info.sleepMode = 0;
							mHomeActivity.controlEair(info);
						} else {
							CommonUnit.toastShow(mHomeActivity,
									R.string.oprate_forbid);
						}
					}
				}
			}
		});
		mLayoutPowerful.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (AirApplication.mControlInfo.power != 0) {
					TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
					// Powerful is refused during sleep and in modes 8 and 2.
					if (info.sleepMode != 0 || info.mode == 8
							|| info.mode == 2) {
						CommonUnit.toastShow(mHomeActivity,
								R.string.oprate_forbid);
					} else {
						if (info.powerful == 1) {
							info.powerful = 0;
							if (info.mode == 2) {
								info.wind = 0;
							}
							mHomeActivity.controlEair(info);
						} else {
							// Turning powerful on also clears ECO and sets wind 0, which
							// initFanSpeed draws as auto. Unless humanSensetivefun or fun3D is on,
							// it also sets updownPan 7 and leftRightPan 1.
							info.econemy = 0;
							info.powerful = 1;
							if(info.humanSensetivefun == 0 && info.fun3D == 0){
								info.updownPan = 7;
								info.leftRightPan = 1;
							}
							info.wind = 0;
							// The set point jumps to one end of the range: mode 3 gets temp 15
							// (16.0 ℃) and mode 1 gets temp 0 (31.0 ℃). Both the celsiusHalf and
							// fahrenheit fields are cleared.
							if (info.mode == 3) {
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
				}
			}
		});
		mLayoutElectricheating.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (AirApplication.mControlInfo.power != 0) {
					TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
					// Electric heating can always be switched off, but switching it on is allowed
					// only in mode 1.
					if (info.electricalHeating == 1) {
						info.electricalHeating = 0;
						mHomeActivity.controlEair(info);
					} else {
						if (info.mode == 1) {
							info.electricalHeating = 1;
							mHomeActivity.controlEair(info);
						} else {
							CommonUnit.toastShow(mHomeActivity,
									R.string.oprate_forbid);
						}
					}
				}
			}
		});
		mLayoutHealth.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Health flips between 0 and 1. With power off this handler shows a toast, whereas
				// the ECO, powerful and electric heating handlers ignore the tap silently.
				if (AirApplication.mControlInfo.power != 0) {
					TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
					if (info.health == 1) {
						info.health = 0;
					} else {
						info.health = 1;
					}
					mHomeActivity.controlEair(info);
				} else {
					CommonUnit.toastShow(mHomeActivity,
							R.string.oprate_forbid);
				}
			}
		});
		mIVEnableOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				// With the on timer disabled, the tap opens the timer editor. With it enabled, the
				// tap clears both the on and the off timer and sends the clone with
				// normalTimerSwitchFlag set to 1.
				if(info.normalTimerOn == 0){
					Intent intent = new Intent(mHomeActivity, TclOwnOffTimeSetActivity.class);
					startActivityForResult(intent, 100);
				}else{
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
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				// Works like the on switch, except that disabling clears only the off timer.
				if(info.normalTimerOff == 0){
					Intent intent = new Intent(mHomeActivity, TclOwnOffTimeSetActivity.class);
					startActivityForResult(intent, 100);
				}else{
					info.normalTimerSwitchFlag = 1;
					info.normalTimerOff = 0;
					mHomeActivity.controlEair(info);
				}
			}
		});
		mIVSkin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records UI choice 1, then starts EasyPageActivity. finish() ends the home
				// activity, so Back does not return to it.
				mSettingUnit.setUi(1);
				Intent intent = new Intent();
				intent.setClass(mHomeActivity, EasyPageActivity.class);
				mHomeActivity.startActivity(intent);
				mHomeActivity.finish();
			}
		});
	}

	/**
	 * Paints the whole screen from info. It touches views, so it needs a non-null info and must
	 * run on the UI thread. It only reads info and sends nothing.
	 */
	public void initView(TCLInfo info) {
		if (info.power == 0) {
			mLayoutOpen.setVisibility(View.GONE);
			mLayoutClose.setVisibility(View.VISIBLE);
		} else {
			mLayoutOpen.setVisibility(View.VISIBLE);
			mLayoutClose.setVisibility(View.GONE);
		}

		// Any mode value not listed, including 8, falls through to the auto icon and label.
		if (info.mode == 2) {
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
		// Skipped while a +/- change is pending, so the pending value stays on screen until
		// TempTimer's command completes.
		if(!mInControlTemp){
			if (info.tempUit == 0) {
				// Mode 7 shows high2 as the Celsius number with a fixed .0. Mode 8 shows a fixed
				// 23.0.
				if (info.mode == 7) {
					String showTemp = String.valueOf(info.high2);
					mTVTemp.setText(showTemp);
					mTVTempHalf.setText(".0");
					mTVTempUnit.setText("℃");
				} else if((info.mode == 8)){
					mTVTemp.setText("23");
					mTVTempHalf.setText(".0");
					mTVTempUnit.setText("℃");
				} else {
					String half = "";
					if (info.celsiusHalf == 1) {
						half = ".5";
					} else {
						half = ".0";
					}
					// The device temp counts down from 31, so temp 6 with celsiusHalf 1 is shown
					// as 25.5.
					mTVTemp.setText(String.valueOf(31 - info.temp));
					mTVTempHalf.setText(half);
					mTVTempUnit.setText("℃");
				}
			} else {
				if (info.mode == 7) {
					// Mode 7 in Fahrenheit. For example, high8 100 and high2 50 give (400 + 50 -
					// 200) * 0.18 + 32 = 77, which is rounded and then clamped to 0..99.
					int indoorTempF = (int) Math.round((((info.high8 << 2)
							+ info.high2 - 200) * 0.18 + 32));
					if (indoorTempF < 0) {
						indoorTempF = 0;
					} else if (indoorTempF > 99) {
						indoorTempF = 99;
					}
					mTVTemp.setText(String.valueOf(indoorTempF));
					mTVTempUnit.setText("℉");
				} else if((info.mode == 8)){
					// Mode 8 shows a fixed 73. No Fahrenheit branch updates the half field, so it
					// keeps whatever text it had.
					mTVTemp.setText("73");
					mTVTempUnit.setText("℉");
				} else {
					// FahrenheitTranser.getFahrenheit combines temp with the fahrenheit field into
					// whole degrees. TempTimer uses getTempSet to split degrees back into the two
					// fields.
					mTVTemp.setText(String.valueOf(FahrenheitTranser
							.getFahrenheit(info.temp, info.fahrenheit)));
					mTVTempUnit.setText("℉");
				}
			}
		}
		
		initFanSpeed(info);
		
		// The air quality, electric, sound and swing panels all light up under the same pan, fun3D
		// or humanSensetivefun condition and reuse the fan speed icons.
		if (info.leftRightPan == 1 || info.updownPan == 7 || info.fun3D == 1 || info.humanSensetivefun != 0) {
			mLayoutAirQuality
					.setBackgroundResource(R.drawable.shape_func);
			mIVAirQuality
					.setImageResource(R.drawable.fanspeed_selected);
			mTVAirQuality.setTextColor(mHomeActivity.getResources()
					.getColor(R.color.white));
		} else {
			mLayoutAirQuality.setBackgroundDrawable(null);
			mIVAirQuality.setImageResource(R.drawable.fanspeed_normal);
			mTVAirQuality.setTextColor(mHomeActivity.getResources()
					.getColor(R.color.text_grey));
		}
		if(info.leftRightPan == 1 || info.updownPan == 7 || info.fun3D == 1 || info.humanSensetivefun != 0 ){
			mLayoutElectric.setBackgroundResource(R.drawable.shape_func);
			mIVElectric.setImageResource(R.drawable.fanspeed_selected);
			mTVElectric.setTextColor(mHomeActivity.getResources().getColor(
					R.color.white));
		}else{
			mLayoutElectric.setBackgroundDrawable(null);
			mIVElectric.setImageResource(R.drawable.fanspeed_normal);
			mTVElectric.setTextColor(mHomeActivity.getResources().getColor(
					R.color.text_grey));
		}
		if(info.leftRightPan == 1 || info.updownPan == 7 || info.fun3D == 1 || info.humanSensetivefun != 0 ){
			mLayoutSound
					.setBackgroundResource(R.drawable.shape_func);
			mIVSound.setImageResource(R.drawable.fanspeed_selected);
			mTVSound.setTextColor(mHomeActivity.getResources()
					.getColor(R.color.white));
		}else{
			mLayoutSound.setBackgroundDrawable(null);
			mIVSound.setImageResource(R.drawable.fanspeed_normal);
			mTVSound.setTextColor(mHomeActivity.getResources()
					.getColor(R.color.text_grey));
		}

		mTVTimeOn.setText(String.format(CommonUnit.toTimeString(
				mHomeActivity, info.normalTimerOnHour,
				info.normalTimerOnMin)));
		mTVTimeOff.setText(String.format(CommonUnit.toTimeString(
				mHomeActivity, info.normalTimerOffHour,
				info.normalTimerOffMin)));
		if (info.normalTimerOn == 1) {
			mIVEnableOn.setImageResource(R.drawable.switch_on);
		} else {
			mIVEnableOn.setImageResource(R.drawable.switch_off);
		}
		if (info.normalTimerOff == 1) {
			mIVEnableOff.setImageResource(R.drawable.switch_on);
		} else {
			mIVEnableOff.setImageResource(R.drawable.switch_off);
		}

		if (info.sleepMode != 0) {
			mLayoutSleep
					.setBackgroundResource(R.drawable.shape_func);
			mIVSleep.setImageResource(R.drawable.sleep_selected);
			mTVSleep.setTextColor(mHomeActivity.getResources().getColor(
					R.color.white));
		} else {
			mLayoutSleep.setBackgroundDrawable(null);
			mIVSleep.setImageResource(R.drawable.sleep_normal);
			mTVSleep.setTextColor(mHomeActivity.getResources().getColor(
					R.color.text_grey));
		}
		if (info.econemy == 1) {
			mLayoutECO.setBackgroundResource(R.drawable.shape_func);
			mIVECO.setImageResource(R.drawable.economic_selected);
			mTVECO.setTextColor(mHomeActivity.getResources().getColor(
					R.color.white));
		} else {
			mLayoutECO.setBackgroundDrawable(null);
			mIVECO.setImageResource(R.drawable.economic_normal);
			mTVECO.setTextColor(mHomeActivity.getResources().getColor(
					R.color.text_grey));
		}
		if (info.powerful == 1) {
			mLayoutPowerful
					.setBackgroundResource(R.drawable.shape_func);
			mIVPowerful.setImageResource(R.drawable.powerful_selected);
			mTVPowerful.setTextColor(mHomeActivity.getResources().getColor(
					R.color.white));
		} else {
			mLayoutPowerful.setBackgroundDrawable(null);
			mIVPowerful.setImageResource(R.drawable.powerful_normal);
			mTVPowerful.setTextColor(mHomeActivity.getResources().getColor(
					R.color.text_grey));
		}
		if (info.electricalHeating == 1) {
			mLayoutElectricheating
					.setBackgroundResource(R.drawable.shape_func);
			mIVElectricheating
					.setImageResource(R.drawable.electricheating_selected);
			mTVElectricheating.setTextColor(mHomeActivity.getResources()
					.getColor(R.color.white));
		} else {
			mLayoutElectricheating.setBackgroundDrawable(null);
			mIVElectricheating
					.setImageResource(R.drawable.electricheating_normal);
			mTVElectricheating.setTextColor(mHomeActivity.getResources()
					.getColor(R.color.text_grey));
		}
		if (info.health == 1) {
			mLayoutHealth
					.setBackgroundResource(R.drawable.shape_func);
			mIVHealth.setImageResource(R.drawable.health_selected);
			mTVHealth.setTextColor(mHomeActivity.getResources().getColor(
					R.color.white));
		} else {
			mLayoutHealth.setBackgroundDrawable(null);
			mIVHealth.setImageResource(R.drawable.health_normal);
			mTVHealth.setTextColor(mHomeActivity.getResources().getColor(
					R.color.text_grey));
		}
		// The time panel lights up while either timer is enabled.
		if (info.normalTimerOn == 1 || info.normalTimerOff == 1) {
			mLayoutTime.setBackgroundResource(R.drawable.shape_func);
			mIVTime.setImageResource(R.drawable.time_selected);
			mTVTime.setTextColor(mHomeActivity.getResources().getColor(
					R.color.white));
		} else {
			mLayoutTime.setBackgroundDrawable(null);
			mIVTime.setImageResource(R.drawable.time_normal);
			mTVTime.setTextColor(mHomeActivity.getResources().getColor(
					R.color.text_grey));
		}
		if (info.leftRightPan == 1 || info.updownPan == 7 || info.fun3D == 1 || info.humanSensetivefun != 0 ) {
			mLayoutSwing
					.setBackgroundResource(R.drawable.shape_func);
			mIVSwing.setImageResource(R.drawable.fanspeed_selected);
			mTVSwing.setTextColor(mHomeActivity.getResources().getColor(
					R.color.white));
		} else {
			mLayoutSwing.setBackgroundDrawable(null);
			mIVSwing.setImageResource(R.drawable.fanspeed_normal);
			mTVSwing.setTextColor(mHomeActivity.getResources().getColor(
					R.color.text_grey));
		}

		// Open popups follow the power state. Power off dismisses each one, and the dismiss
		// listeners set in setListener null the time, sleep and swing fields.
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
				// The sleep popup is closed if the mode becomes 2 or 8 while it is open; otherwise
				// it is refreshed.
				if (info.mode == 2
						|| info.mode == 8) {
					mSleepWindow.dismiss();
				} else {
					mSleepWindow.initView(info);
				}
			}
		}
	}

	/**
	 * Draws the three fan speed indicators from info.wind. Wind 0, or mode 7 with powerful on,
	 * counts as auto and is animated; wind 2 lights low, 3 lights low and mid, and 5 lights all
	 * three. Any other wind value changes nothing and leaves a running animation alone.
	 */
	private void initFanSpeed(TCLInfo info) {
		if (info.wind == 0 || (info.mode == 7 && info.powerful == 1)) {
			// Auto fan speed: cycle the speed indicators once per second
			if(mTimerWind == null){
				mTimerWind = new Timer();
				// Runs every 1000 ms starting immediately. Frames go 1, 2, 3, 0, lighting one,
				// two, three and then no indicators. Each frame posts to the UI thread because a
				// TimerTask runs on its timer's own thread.
				mTimerWind.schedule(new TimerTask() {
					@Override
					public void run() {
						mWindIndex ++;
						if(mWindIndex == 4){
							mWindIndex = 0;
						}
						if(mWindIndex == 0){
							mHomeActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mIVFanLow.setImageResource(R.drawable.fan_switch_off);
									mIVFanMid.setImageResource(R.drawable.fan_switch_off);
									mIVFanHigh.setImageResource(R.drawable.fan_switch_off);
								}
							});
						}else if(mWindIndex == 1){
							mHomeActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mIVFanLow.setImageResource(R.drawable.fan_switch_on);
									mIVFanMid.setImageResource(R.drawable.fan_switch_off);
									mIVFanHigh.setImageResource(R.drawable.fan_switch_off);
								}
							});
						}else if(mWindIndex == 2){
							mHomeActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mIVFanLow.setImageResource(R.drawable.fan_switch_on);
									mIVFanMid.setImageResource(R.drawable.fan_switch_on);
									mIVFanHigh.setImageResource(R.drawable.fan_switch_off);
								}
							});
						}else if(mWindIndex == 3){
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
			return;
		} else if (info.wind == 2) {
			// A fixed speed stops the animation first; otherwise its next tick would overwrite the
			// indicators set below.
			if(mTimerWind != null){
				mTimerWind.cancel();
				mTimerWind = null;
			}
			mIVFanLow.setImageResource(R.drawable.fan_switch_on);
			mIVFanMid.setImageResource(R.drawable.fan_switch_off);
			mIVFanHigh.setImageResource(R.drawable.fan_switch_off);
		} else if (info.wind == 3) {
			if(mTimerWind != null){
				mTimerWind.cancel();
				mTimerWind = null;
			}
			mIVFanLow.setImageResource(R.drawable.fan_switch_on);
			mIVFanMid.setImageResource(R.drawable.fan_switch_on);
			mIVFanHigh.setImageResource(R.drawable.fan_switch_off);
		} else if (info.wind == 5) {
			if(mTimerWind != null){
				mTimerWind.cancel();
				mTimerWind = null;
			}
			mIVFanLow.setImageResource(R.drawable.fan_switch_on);
			mIVFanMid.setImageResource(R.drawable.fan_switch_on);
			mIVFanHigh.setImageResource(R.drawable.fan_switch_on);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 200 for request 100 triggers a repaint, and it goes through the
		// activity's initView.
		if(requestCode == 100 && resultCode == 200){
			mHomeActivity.initView(AirApplication.mControlInfo);
		}
	}

	// Sends the adjusted temperature once the user stops pressing +/- for 500 ms
	private class TempTimer extends TimerTask {
		// The Timer this task was scheduled on; a later tap replaces mTimerTemp with a new one.
		private final Timer mOwner = mTimerTemp;

		/**
		 * Fires on the Timer thread 500 ms after the last tap and moves the work to the UI thread.
		 * The tap handlers also read and write mTimerTemp there.
		 */
		@Override
		public void run() {
			mHomeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sendTemp();
				}
			});
		}

		/**
		 * Builds and sends the command for the pending value, or drops the value if the current
		 * mode no longer allows temperature changes.
		 */
		private void sendTemp() {
			// Runs on the UI thread; a task whose Timer was replaced by a later tap does nothing.
			if (mTimerTemp != mOwner) {
				return;
			}
			// Clearing the timer ends the burst, so the next tap reseeds from the status.
			mTimerTemp = null;
			final TCLInfo preInfo = AirApplication.mControlInfo;
			// The mode may have changed during the countdown. In that case the pending value is
			// dropped, the screen is repainted from the status and the forbid toast is shown.
			if (preInfo.mode != 3
					&& preInfo.mode != 1) {
				mHomeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mInControlTemp = false;
						initView(preInfo);
						CommonUnit.toastShow(mHomeActivity,
								R.string.oprate_forbid);
					}
				});
			} else {
				// Copies the pending value into a clone. Celsius goes in as mtemp and mhasHalf
				// directly; Fahrenheit is split by getTempSet into the temp and fahrenheit fields.
				final TCLInfo info = TCLDataParse.cloneTCLInfo(preInfo);
				if (info.tempUit == 0) {
					info.temp = mtemp;
					info.celsiusHalf = mhasHalf;
				} else {
					int[] fahrenheit = FahrenheitTranser.getTempSet(mFahrenheit);
					info.temp = fahrenheit[0];
					info.fahrenheit = fahrenheit[1];
				}
				// A manual set point ends powerful mode and resets both pans to 0 in the same
				// command.
				if (info.powerful == 1) {
					info.powerful = 0;
					info.updownPan = 0;
					info.leftRightPan = 0;
				}
				mHomeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// mInControlTemp stays true until the command finishes either way, so
						// initView keeps showing the pending value in the meantime.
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
		}
	}
}
