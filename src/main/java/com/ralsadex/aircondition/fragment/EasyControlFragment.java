/*
 * Drives a simplified air-conditioner control page: on/off panels, a touch temperature slider, and
 * buttons that open mode, wind and more-option dialogs or timer screens. Each command starts from
 * TCLDataParse.cloneTCLInfo of the host EasyPageActivity's current device state, changes some
 * fields and passes the result to controlEair. onResume and the public initView redraw the page
 * from a TCLInfo, and initView also refreshes whichever alert is open. The slider fades in on tap,
 * and one shared Timer fades it out 8 seconds after the last interaction. onDestroyView cancels
 * that timer and releases the ORMLite helper that init obtained.
 */
package com.ralsadex.aircondition.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.parse.tclac.BLTclAcParse;
import com.norvidor.parse.tclac.TCLInfo;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.EasyPageActivity;
import com.ralsadex.aircondition.activity.EasyTimerOffActivity;
import com.ralsadex.aircondition.activity.EasyTimerOnActivity;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.common.FahrenheitTranser;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.common.UserSettingUnit;
import com.ralsadex.aircondition.db.dao.DatabaseHelper;
import com.ralsadex.aircondition.db.dao.ManageDeviceDao;
import com.ralsadex.aircondition.view.BLModeAlert;
import com.ralsadex.aircondition.view.BLMoreAlert;
import com.ralsadex.aircondition.view.BLWindAlert;
import com.ralsadex.aircondition.view.OnAlertSelect;
import com.ralsadex.aircondition.view.OnSingleClickListener;
import com.ralsadex.aircondition.view.TouchProgress;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

public class EasyControlFragment extends Fragment {

	/**
	 * Host activity, assigned in init; supplies mDevice, mPager and controlEair to every handler
	 * below.
	 */
	private EasyPageActivity mActivity;

	private View mRootView;

	// 简约界面开关控制区
	private RelativeLayout mOpenLayout;
	private RelativeLayout mCloseLayout;
	private Button mOpenButton;
	private Button mCloseButton;

	// 简约界面温度控制
	private TouchProgress mTemProgress;
	private Button mShowTemButton;
	private RelativeLayout mLayoutTemp;
	private TextView mTVTemp;
	private TextView mTVTempUnit;

	// 简约界面功能控制区
	private Button mTemRedButton;
	private Button mWindButton;
	private Button mModeButton;
	private TextView mOpenTimeButton;
	private Button mTimeButton;
	
	private ManageDeviceDao mManageDeviceDao;

	// 简约界面开机动画view
	private View mOpenAnimView;

	// 温度进度条动画
	private Animation mBigInAnim;
	private Animation mAlphaInAnim;
	private Animation mAlphaOutAnim;

	/**
	 * Pending fade-out of the slider; null means none is scheduled. startTimer only schedules when
	 * this is null, so code that wants a fresh 8-second window cancels and nulls it first.
	 */
	private Timer mTemProgressAlphaTimer;

	private boolean mInControl = false;
	
	private ImageView mIVMore;
	private ImageView mIVSkin;
	
	/**
	 * Each alert reference is non-null only while its dialog is showing; the dismiss listeners
	 * null it, and initView uses it to refresh the open dialog.
	 */
	private BLModeAlert mModeAlert;
	private BLWindAlert mBLWindAlert;
	private BLMoreAlert mBLMoreAlert;
	
	private BLTclAcParse mBLTclAcParse;
	
	private UserSettingUnit mSettingUnit;
	
	

	/**
	 * findView must run before init, because init already writes to mTemProgress and mTVTempUnit.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.easy_control_layout, container, false);

		findView(mRootView);

		init();

		setListener();

		return mRootView;
	}
	
	/**
	 * Redraws from current device state each time the page returns, for example after a timer
	 * screen closes; mActivity was set by init in onCreateView, which runs before this.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		
		initView(mActivity.mDevice.getTclInfo());
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	/**
	 * Cancelling here keeps a pending timer task from animating a destroyed view; releaseHelper
	 * balances the getHelper call in init.
	 */
	@Override
	public void onDestroyView() {
		
		if(mTemProgressAlphaTimer != null){
			
			mTemProgressAlphaTimer.cancel();
			mTemProgressAlphaTimer = null;
		}
		
		OpenHelperManager.releaseHelper();
		
		super.onDestroyView();
	}

	private void findView(View view) {

		mOpenLayout = (RelativeLayout) view.findViewById(R.id.open_layout);
		mCloseLayout = (RelativeLayout) view.findViewById(R.id.close_layout);
		mTemProgress = (TouchProgress) view.findViewById(R.id.tem_progress);
		mOpenButton = (Button) view.findViewById(R.id.btn_open);
		mCloseButton = (Button) view.findViewById(R.id.btn_close);
		mShowTemButton = (Button) view.findViewById(R.id.btn_show_tem);
		mTemRedButton = (Button) view.findViewById(R.id.btn_tem_red);
		mWindButton = (Button) view.findViewById(R.id.btn_weed);
		mModeButton = (Button) view.findViewById(R.id.btn_mode);
		mOpenTimeButton = (TextView) view.findViewById(R.id.tv_open_time);
		mTimeButton = (Button) view.findViewById(R.id.btn_time);
		mOpenAnimView = view.findViewById(R.id.open_view);
		mLayoutTemp = (RelativeLayout) view.findViewById(R.id.layout_temp);
		mTVTemp = (TextView) view.findViewById(R.id.tv_temp);
		mTVTempUnit = (TextView) view.findViewById(R.id.tv_temp_unit);
		mIVSkin = (ImageView) view.findViewById(R.id.iv_skin);
	}

	private void init() {

		// The cast requires the host to be an EasyPageActivity.
		mActivity = (EasyPageActivity) getActivity();

		mTemProgress.setMyViewPager(mActivity.mPager);
		
		try {
			// If this throws, mManageDeviceDao stays null.
			mManageDeviceDao = new ManageDeviceDao(OpenHelperManager.getHelper(mActivity, DatabaseHelper.class));
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
		mBLTclAcParse = BLTclAcParse.getInstance();
		
		loadAnim();

		// tempUit 0 selects the Celsius sign, any other value the Fahrenheit sign; this label is
		// set only here, whereas initView rereads tempUit on every call.
		if(mActivity.mDevice.getTclInfo().tempUit == 0){
			
			mTVTempUnit.setText("\u2103");
		}else{
			
			mTVTempUnit.setText("\u2109");
		}
		
		mSettingUnit = new UserSettingUnit(mActivity);
	}

	private void setListener() {

		mOpenButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				
				// Plays the enlarge animation over the open view; its end listener in loadAnim
				// hides that view again.
				mOpenAnimView.startAnimation(mBigInAnim);
				
				// Power-on command: power and digital display on, the listed extra functions and
				// both swing directions off, and both normal timers reset with switch flag 1.
				TCLInfo clearAirInfo = TCLDataParse.cloneTCLInfo(mActivity.mDevice.getTclInfo());
				clearAirInfo.power = 1;
				clearAirInfo.digitalShow = 1;
				clearAirInfo.mouldProof = 0;
				clearAirInfo.fun3D = 0;
				clearAirInfo.powerful = 0;
				clearAirInfo.updownPan = 0;
				clearAirInfo.leftRightPan = 0;

				clearAirInfo.humanSensetivefun = 0;
				clearAirInfo.health = 0;
				clearAirInfo.econemy = 0;
				clearAirInfo.sleepMode = 0;
				// Electric heating is enabled only for modes 1 and 8, which initView labels as
				// heat and auto.
				if(clearAirInfo.mode == 1 || clearAirInfo.mode == 8){
					
					clearAirInfo.electricalHeating = 1;
				}
				
				clearAirInfo.normalTimerSwitchFlag = 1;
				clearAirInfo.normalTimerOn = 0;
				clearAirInfo.normalTimerOff = 0;

				mActivity.controlEair(clearAirInfo);
			}

		});

		mCloseButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				
				TCLInfo clearAirInfo = TCLDataParse.cloneTCLInfo(mActivity.mDevice.getTclInfo());
				clearAirInfo.power = 0;
				// Mould-proof is kept only in modes 3 and 2 (cool and dry labels); for example
				// mode 1 clears it.
				if(clearAirInfo.mode != 3 && clearAirInfo.mode != 2){
					
					clearAirInfo.mouldProof = 0;
				}
				
				clearAirInfo.fun3D = 0;
				clearAirInfo.powerful = 0;
				clearAirInfo.updownPan = 0;
				clearAirInfo.leftRightPan = 0;

				clearAirInfo.humanSensetivefun = 0;
				clearAirInfo.health = 0;
				clearAirInfo.econemy = 0;
				clearAirInfo.electricalHeating = 0;
				clearAirInfo.sleepMode = 0;
				
				clearAirInfo.normalTimerSwitchFlag = 1;
				clearAirInfo.normalTimerOn = 0;
				clearAirInfo.normalTimerOff = 0;
				
				mActivity.controlEair(clearAirInfo);
			}
		});

		mShowTemButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				
				
		    	TCLInfo info = mActivity.mDevice.getTclInfo();
		    	
		    	// The slider is offered only in modes 3 and 1 (cool and heat); the fade-in's start
		    	// listener makes it visible and its end listener starts the hide timer.
		    	if(info.mode == 3 || info.mode == 1){
		    		
		    		mTemProgress.startAnimation(mAlphaInAnim);
		    	}
			}
		});
		
		mLayoutTemp.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				
				TCLInfo info = mActivity.mDevice.getTclInfo();
				
				// Only reacts while the slider is hidden, so a tap during display does not restart
				// the fade-in.
				if(mTemProgress.getVisibility() == View.INVISIBLE){
					
					if(info.mode == 3 || info.mode == 1){
						
						mTemProgress.startAnimation(mAlphaInAnim);
					}
				}
			}
		});

		mModeButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				// A new alert per click; the selection is sent straight to controlEair.
				mModeAlert = new BLModeAlert(mActivity);
				TCLInfo info = mActivity.mDevice.getTclInfo();
				
				Dialog dialog = mModeAlert.showAlert(mActivity, info, new OnAlertSelect() {
					
					@Override
					public void onClick(TCLInfo info) {
						
						mActivity.controlEair(info);
					}
				});
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						mModeAlert = null;
					}
				});
			}
		});
		

		mWindButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				mBLWindAlert = new BLWindAlert();
				TCLInfo info = mActivity.mDevice.getTclInfo();
				
				Dialog dialog = mBLWindAlert.showAlert(mActivity, mActivity.mDevice, info, new OnAlertSelect(){

					@Override
					public void onClick(TCLInfo clearAirInfo) {
						
						mActivity.controlEair(clearAirInfo);
					}
				});
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						mBLWindAlert = null;
					}
				});
			}

		});

		mTemRedButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				mBLMoreAlert = new BLMoreAlert();
				TCLInfo info = mActivity.mDevice.getTclInfo();
				
				Dialog dialog = mBLMoreAlert.showAlert(mActivity, mActivity.mDevice, info, new OnAlertSelect(){

					@Override
					public void onClick(TCLInfo clearAirInfo) {
						
						mActivity.controlEair(clearAirInfo);
					}
				});
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						mBLMoreAlert = null;
					}
				});
			}
		});

		mTemProgress.setOnTouchProgressListener(new TouchProgress.OnTouchProgressListener() {

			@Override
			public void onTouch(int progress) {
				
				// Touch only previews the value; no command is sent until onTouchEnd.
				if(mTemProgress.getVisibility() == View.INVISIBLE){
					
					mTemProgress.setVisibility(View.VISIBLE);
				}
				
				// Dropping the pending fade keeps the slider on screen while the user drags.
				if(mTemProgressAlphaTimer != null){
					
					mTemProgressAlphaTimer.cancel();
					mTemProgressAlphaTimer = null;
				}
				
				TCLInfo info = TCLDataParse.cloneTCLInfo(mActivity.mDevice.getTclInfo());
				// The clone is only read for tempUit here. Progress 0 is raised to 1, so Celsius
				// text runs 16 to 31; for example progress 10 shows 25.
				if(info.tempUit == 0){
					
					// progress 1..16 shows 16..31 degrees Celsius
					if (progress == 0) {

						progress = 1;
					} else if (progress > 16) {

						progress = 16;
					}

					mTVTemp.setText(String.valueOf(progress + 15));
				}else{
					
					// progress 1..28 shows 61..88 degrees Fahrenheit
					if (progress == 0) {

						progress = 1;
					} else if (progress > 28) {

						progress = 28;
					}

					// Fahrenheit text is progress plus 60; for example progress 28 shows 88.
					mTVTemp.setText(String.valueOf(progress + 60));
				}
			}

			@Override
			public void onTouchEnd(int progress) {
				
				// onTouch already nulled the timer, so this schedules a fresh 8-second fade.
				startTimer();
				
				TCLInfo info = TCLDataParse.cloneTCLInfo(mActivity.mDevice.getTclInfo());
				
				if(info.tempUit == 0){
					
					if (progress == 0) {

						progress = 1;
					} else if (progress > 16) {

						progress = 16;
					}

					// Celsius is sent as 16 minus progress: progress 1 (16 degrees) gives 15,
					// progress 16 (31 degrees) gives 0, so temp falls as degrees rise.
					info.temp = 15 - (progress - 1);
					info.fahrenheit = 0;
					info.celsiusHalf = 0;
				}else{
					
					if (progress == 0) {

						progress = 1;
					} else if (progress > 28) {

						progress = 28;
					}

					// getTempSet turns a Fahrenheit value, here 61 to 88, into the pair stored as
					// temp (index 0) and fahrenheit (index 1).
					int[] reuslt = FahrenheitTranser.getTempSet(progress + 60);
					info.temp = reuslt[0];
					info.fahrenheit = reuslt[1];
				}

				mActivity.controlEair(info);
			}
		});
		
		// Timer buttons use plain click listeners and open separate activities; the page redraws
		// in onResume when they return.
		mOpenTimeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mActivity, EasyTimerOnActivity.class);
				startActivity(intent);
			}
		});
		
		mTimeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mActivity, EasyTimerOffActivity.class);
				startActivity(intent);
			}
		});
		
		mIVSkin.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Stores UI setting 0, then replaces this activity with HomePageActivity.
				mSettingUnit.setUi(0);
				
				Intent intent = new Intent();
				intent.setClass(mActivity, HomePageActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		});
	}

	public void initView(TCLInfo info) {
		
		// The alert refreshes at the end run even when info is null.
		if (info != null) {

		if (info.tempUit == 0) {

			// Maximum progress is one above the clamp limit used by the touch handlers: 17 for the
			// 16 Celsius steps, 29 for the 28 Fahrenheit steps.
			mTemProgress.setMaxProgress(17);
		} else {

			mTemProgress.setMaxProgress(29);
		}

			// Value and position are only rewritten while the slider is hidden, so incoming state
			// does not move a value the user is dragging or has just set.
			if (mTemProgress.getVisibility() != View.VISIBLE) {

				if (info.tempUit == 0) {

					// Inverse of onTouchEnd: temp 15 shows 16 with progress 1, temp 0 shows 31
					// with progress 16.
					mTVTemp.setText(String.valueOf(15 - info.temp + 16));
					mTemProgress.setMainProgress(15 - info.temp + 1);
				} else {

					mTVTemp.setText(String.valueOf(FahrenheitTranser.getFahrenheit(info.temp, info.fahrenheit)));
					// For example 75 degrees Fahrenheit puts the slider at progress 15.
					mTemProgress.setMainProgress(FahrenheitTranser.getFahrenheit(info.temp, info.fahrenheit) - 60);
				}

			}

			// Power 1 shows the open layout; any other value shows the close layout.
			if (info.power == 1) {

				mOpenLayout.setVisibility(View.VISIBLE);
				mCloseLayout.setVisibility(View.GONE);
				
			} else {

				mOpenLayout.setVisibility(View.GONE);
				mCloseLayout.setVisibility(View.VISIBLE);
			}

			switch (info.mode) {

			case 1:
				
				mModeButton.setText(R.string.mode_hot);
				break;

			case 2:
				
				mModeButton.setText(R.string.mode_arefaction);
				break;

			case 3:
				
				mModeButton.setText(R.string.mode_cool);
				break;

			case 7:
				
				mModeButton.setText(R.string.mode_blast);
				break;

			case 8:
				
				mModeButton.setText(R.string.mode_auto);
				break;

			// Unlisted modes leave the previous label in place.
			default:
				break;
			}
		}
		
		if(mModeAlert != null){
			
			mModeAlert.refreshView();
		}
		
		if(mBLWindAlert != null){
			
			mBLWindAlert.refreshView();
		}
		
		if(mBLMoreAlert != null){
			
			mBLMoreAlert.refreshView();
		}
	}
	
	private void loadAnim() {

		mBigInAnim = AnimationUtils.loadAnimation(mActivity, R.anim.dialog_enter);
		mAlphaInAnim = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_in_anim);
		mAlphaOutAnim = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_out_anim);

		// Hides the open view once the power-on animation ends.
		mBigInAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				mOpenAnimView.setVisibility(View.INVISIBLE);
			}
		});

		// Fade-in: the slider becomes visible at the start, and the hide timer starts at the end.
		mAlphaInAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				mTemProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				startTimer();
			}

		});

		// Fade-out: the slider stays visible while fading and is hidden at the end. Nulling the
		// timer lets the next startTimer schedule again.
		mAlphaOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				mTemProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				mTemProgress.setVisibility(View.INVISIBLE);
				
				if(mTemProgressAlphaTimer != null){
					
					mTemProgressAlphaTimer.cancel();
				}
				mTemProgressAlphaTimer = null;
			}
		});

	}

	// hides the temperature progress after 8 seconds without interaction
	private void startTimer() {

		// Timer runs its task on its own thread, so the fade-out is posted to the UI thread. The
		// timer is one-shot, and its thread lasts until it is cancelled in the fade-out end
		// listener, onTouch or onDestroyView.
		if (mTemProgressAlphaTimer == null) {

			mTemProgressAlphaTimer = new Timer();
			mTemProgressAlphaTimer.schedule(new TimerTask() {

				@Override
				public void run() {

					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							mTemProgress.startAnimation(mAlphaOutAnim);
						}
					});
				}
			}, 8000);
		}
	}


}
