/*
 * Shows a popup panel of indoor readings (temperature, humidity, PM2.5, TVOC, formaldehyde) for
 * the device held by HomePageActivity. The constructor sizes the window to the space left under
 * the status bar and a 37dp title bar. init() must run before show(), because it inflates the
 * layout, binds every view field and fills the views from the device's TCLInfo and AirQualityInfo.
 * show() places the window under the title bar and starts the activity's refresh thread, and the
 * cancel icon dismisses it and stops that thread. initView and initViewAirQuality are public and
 * repaint the bound views from new info objects.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvidor.parse.tclac.AirQualityInfo;
import com.norvidor.parse.tclac.BLTclAcParse;
import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;

import java.text.DecimalFormat;

/**
 *室内参数
 */
public class PopupWindowAirQuality extends PopupWindow {

	private static String TAG = "PopupWindowAirQuality";
	private HomePageActivity mContext;
	private LayoutInflater mInflater;
	private View mContentView; //PopupWindow的布局
	private View mView;
	private int mHeight;
	private int mTitleHeight;
	private int mStatusHeight;
	private ImageView mIVCancel;
	
	private TextView mTVTemp;
	
	/**检测参数*/
	private TextView mTVParamHumidity;
	private TextView mTVParamPm;
	private TextView mTVLevelPm;
	private TextView mTVParamTvoc;
	private TextView mTVLevelTvoc;
	private TextView mTVParamCascophen;
	private LinearLayout mCascophenLinearLayout;
	private TextView mTVLevelCascophen;
	
	/**检测提示*/
	private TextView mTVTempNotice;
	private TextView mTVHumidityNotice;
	private TextView mTVPmNotice;
	private TextView mTVTvocNotice;
	private TextView mTVCascophenNotice;

	BLTclAcParse mBLTclAcParse;//tcl解析库
	
	/**
	 * The popup's height is the given height minus the title bar and status bar heights. For
	 * example, with height 1920, a title bar converted to 111 px and a status bar top of 72, the
	 * popup gets 1920 - 111 - 72 = 1737 px.
	 */
	public PopupWindowAirQuality(Context context, View view, int height) {
		super(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The cast requires the context to be a HomePageActivity, since its mDevice and
		// refresh-thread methods are used later; any other Context throws ClassCastException here.
		mContext = (HomePageActivity) context;
		mInflater = LayoutInflater.from(mContext);
		mView = view;
		mHeight = height;
		mTitleHeight = CommonUnit.dip2px(mContext, 37f);
		Rect rect = new Rect();
		mView.getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is taken as the status bar height. It is reused in
		// show() as part of the y offset.
		mStatusHeight = rect.top;
		mBLTclAcParse = BLTclAcParse.getInstance();//TCL解析
		setHeight(mHeight - mTitleHeight - mStatusHeight);
	}

	/**
	 * The order matters: findView must fill the fields before setListener and the two initView
	 * calls use them. Returns this so creation, init and show can be chained.
	 */
	public PopupWindowAirQuality init() {
		mContentView = mInflater.inflate(R.layout.popup_window_airquality, null);
		setContentView(mContentView);
		findView();
		setListener();
		// 00000000 is an octal literal equal to 0, which gives a fully transparent color.
		setBackgroundDrawable(new ColorDrawable(00000000));
		setFocusable(true);//点击返回键是否会消失窗口
		
		initView(mContext.mDevice.getTclInfo());
		initViewAirQuality(mContext.mDevice.getAirQualityInfo());
		
		return this;
	}
	
	private void findView() {
		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
		mTVTemp = (TextView) mContentView.findViewById(R.id.tv_param_temp);
		mTVParamHumidity = (TextView) mContentView.findViewById(R.id.tv_param__humidity);
		mTVParamPm = (TextView) mContentView.findViewById(R.id.tv_param_pm);
		mTVLevelPm = (TextView) mContentView.findViewById(R.id.tv_level_pm);
		mTVParamTvoc = (TextView) mContentView.findViewById(R.id.tv_param_tvoc);
		mTVLevelTvoc = (TextView) mContentView.findViewById(R.id.tv_level_tvoc);
		mTVParamCascophen = (TextView) mContentView.findViewById(R.id.tv_param_formaldehyde);
		mTVLevelCascophen = (TextView) mContentView.findViewById(R.id.tv_level_formaldehyde);
		mCascophenLinearLayout = (LinearLayout) mContentView.findViewById(R.id.layout_row5);
		
		mTVTempNotice = (TextView) mContentView.findViewById(R.id.tv_remind_temp);
		mTVHumidityNotice = (TextView) mContentView.findViewById(R.id.tv_remind__humidity);
		mTVPmNotice = (TextView) mContentView.findViewById(R.id.tv_remind_pm);
		mTVTvocNotice = (TextView) mContentView.findViewById(R.id.tv_remind_tvoc);
		mTVCascophenNotice = (TextView) mContentView.findViewById(R.id.tv_remind_formaldehyde);
	}

	private void setListener() {
		// Dismissing and stopping the refresh thread together undo what show() started.
		mIVCancel.setOnClickListener( new OnSingleClickListener() {
			public void doOnClick(View v) {
				PopupWindowAirQuality.this.dismiss();
				mContext.endRefreshAirQualityThread();
			}
		});
	}
	
	/**
	 * 显示弹出窗口
	 */
	public void show() {
		// The y offset puts the popup's top edge directly below the title bar, matching the height
		// removed in the constructor.
		showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
		mContext.startRefreshAirQualityThread();
	}
	
	public void initView(TCLInfo info) {	
		if(info != null) {	
			String showTemp;
			// The two fields are combined as (high8 * 4 + high2) into tenths of a degree with an
			// offset of 200, then rounded to whole degrees. For example, high8=100 and high2=2
			// give 402, then (402 - 200 + 5) / 10 = 20. Integer division truncates toward zero, so
			// 0 and 0 give -195 / 10 = -19.
			int indoorTempC = ((info.high8 << 2) + info.high2 - 200 + 5) / 10;	
			// The result is clamped to the range -20 to 80. With null info the text is left
			// unchanged.
			if (indoorTempC < -20) {			
				indoorTempC = -20;			
			}
			if (indoorTempC > 80) {			
				indoorTempC = 80;		
			}		
			showTemp = String.valueOf(indoorTempC);		
			mTVTemp.setText(showTemp + "℃");		
		}		
	}
	
	
	/**
	 * Each sensor row follows the same steps: format the raw value, take the level name and color
	 * by flag index when it is in range, replace both with "--" in gray when the sensor flag is 0,
	 * then show the error notice when its error slot is 1. The error slots are 4 for humidity, 0
	 * for PM2.5, 3 for TVOC and 1 for formaldehyde. With null info only the temperature notice
	 * changes.
	 */
	public void initViewAirQuality(AirQualityInfo info) {
		Log.e(TAG, "initViewAirQuality");
		/**flag对应的数据*/
		int[] colorFlag = new int[]{R.color.green,R.color.yellow,R.color.orange,
									R.color.red,R.color.purple,R.color.brown};
		String[] levelFlag = mContentView.getResources().getStringArray(R.array.pm_level_flag);
		/**无此传感器,显示的颜色*/
		int textColorDefalt = R.color.text_white;
		int textColorGray = R.color.gray;
		String perHumidity;//湿度
		String perPm;//PM2.5
		int textColorPm = textColorDefalt;
		String levelPm = null;//空气质量名
		int textColorLevelPm = textColorDefalt;//空气质量等级
		int textColorTvoc = textColorDefalt;
		String perTvoc1;//tvoc显示字符串
		String levelTvoc = "";//tvoc显示字符串
		int textColorLevelTvoc = textColorDefalt;//tvoc级别
		String perCascophen;//甲醛
		int textColorCascophen = textColorDefalt;
		String default1 = "--";
		
		/**提示字符*/
		mTVTempNotice.setText("");//温度
		if(info != null) {
			// sensor_temp, not a humidity field, decides whether the humidity value is shown.
			int hasHumidity = info.sensor_temp;//传感器标识，是否支持湿度
			// The humidity value is in tenths, so 553 is shown as "55.3%".
			perHumidity =  info.humidityNum/10.0f + "%";//湿度
			int textColorHumidity = textColorDefalt;
			mTVHumidityNotice.setText("");//湿度
			if(info.error[4] == 1){
				mTVHumidityNotice.setText(R.string.notice_wrong);
			}
			if (hasHumidity == 0) {//无传感器
				Log.e(TAG, "无湿度传感器");
				perHumidity = default1;//湿度
				textColorHumidity = textColorGray;
			} 
			mTVParamHumidity.setText(perHumidity);
			mTVParamHumidity.setTextColor(mContext.getResources().getColor(textColorHumidity));
			((TextView) mContentView.findViewById(R.id.tv_type_humidity)).setTextColor(mContentView.getResources().getColor(textColorHumidity));
			
			int hasPm = info.sensor_pm;
			perPm = info.pmNum + "ug/m\u00B3";//PM2.5
			int levelPmFlag = info.pm_flag;
			// If the flag is out of range, levelPm stays null, so the level text shows empty in
			// the default white.
			if (levelPmFlag >= 0 && levelPmFlag < levelFlag.length) {
				levelPm = levelFlag[levelPmFlag];
				textColorLevelPm = colorFlag[levelPmFlag];
			}
			if(hasPm == 0) {//无传感器
				Log.e(TAG, "无pm2.5传感器");
				perPm = default1;//PM2.5
				textColorPm = textColorGray;
				levelPm = default1;
				textColorLevelPm = textColorGray;
			}
			mTVPmNotice.setText("");
			if(info.error[0] == 1){ 
				mTVPmNotice.setText(R.string.notice_wrong);
			}
			((TextView) mContentView.findViewById(R.id.tv_type_pm)).setTextColor(mContentView.getResources().getColor(textColorPm));
			mTVParamPm.setText(perPm);
			mTVParamPm.setTextColor(mContext.getResources().getColor(textColorPm));
			mTVLevelPm.setText(levelPm);
			mTVLevelPm.setTextColor(mContext.getResources().getColor(textColorLevelPm));
				
					
			int hasTvoc = info.sensor_tvoc;
			// The pattern always prints three decimals and at least one integer digit, so 125
			// becomes "0.125". The decimal separator follows the default locale.
			DecimalFormat decimalFormat = new DecimalFormat("##0.000");
			String tvocdata = decimalFormat.format(info.tvocQualityNum/1000f);
			perTvoc1 = tvocdata + "mg/m\u00B3";//TVOC
			String[] tvocFlag = mContentView.getResources().getStringArray(R.array.tvoc_level_flag);
			int levelTvocFlag = info.tvoc_flag;
			// levelTvoc starts as "", so an out-of-range flag shows an empty level.
			if (levelTvocFlag >= 0 && levelTvocFlag < tvocFlag.length) {
				levelTvoc = tvocFlag[levelTvocFlag];
				textColorLevelTvoc = colorFlag[levelTvocFlag];
			}
			if(hasTvoc == 0) {//无传感器
				Log.e(TAG, "无tvoc传感器");
				perTvoc1 = default1;//TVOC
				textColorTvoc = textColorGray;
				levelTvoc = default1;
				textColorLevelTvoc = textColorGray;
			}
			mTVTvocNotice.setText("");
			if(info.error[3] == 1){
				mTVTvocNotice.setText(R.string.notice_wrong);
			}
			((TextView) mContentView.findViewById(R.id.tv_type_tvoc)).setTextColor(mContentView.getResources().getColor(textColorTvoc));
			mTVParamTvoc.setText(perTvoc1);
			mTVParamTvoc.setTextColor(mContext.getResources().getColor(textColorTvoc));
			mTVLevelTvoc.setText(levelTvoc);
			mTVLevelTvoc.setTextColor(mContext.getResources().getColor(textColorLevelTvoc));
			
			
			int hasCascophen = info.sensor_cascophen;
			perCascophen = info.cascophenNum + "ppm";//甲醛
			if(hasCascophen == 0) {//无传感器
				perCascophen = default1;//甲醛
				textColorCascophen = textColorGray;
			}
			// The formaldehyde row is hidden on every call; its value and notice are still written
			// below.
			mCascophenLinearLayout.setVisibility(View.GONE);
			mTVCascophenNotice.setText("");
			if(info.error[1] == 1){
				mTVCascophenNotice.setText(R.string.notice_wrong);
			}
			mTVParamCascophen.setText(perCascophen);
			mTVParamCascophen.setTextColor(mContext.getResources().getColor(textColorCascophen));
			
		}
		
	}

}
