/*
 * Shows a bottom-anchored dialog with a fan-speed SeekBar and a grid of two swing toggles, all
 * driven by a shared static TCLInfo. The bar snaps to four stops (0, 33, 66, 100) that map to wind
 * values 0, 2, 3 and 5, and initView maps a wind value back to its stop. Releasing the bar or
 * tapping a swing cell sends a modified copy of the info to OnAlertSelect, and the dialog stays
 * open. refreshView, called after showAlert, reloads the device's info, re-syncs the bar and grid,
 * and closes the dialog when power is 0.
 */
package com.ralsadex.aircondition.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvidor.parse.tclac.BLTclAcParse;
import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.db.data.ManageDevice;

public class BLWindAlert {

	/**
	 * Static and set on each showAlert; the bar listener uses it to show the toast.
	 */
	private static Context mContext;
	
	private static BLTclAcParse mBLTclAcParse = BLTclAcParse.getInstance();
	private Dialog dlg;
	
	/**
	 * Static so that the static initView can reach the bar, and shared by all instances; showAlert
	 * replaces these fields each time.
	 */
	private static SwingAdapter swingAdapter;
	private static SeekBar windBar;
	/**
	 * Read by initView, the bar listener and SwingAdapter; replaced by showAlert and refreshView.
	 */
	private static TCLInfo mTCLInfo;
	private static boolean mInControl = false;
	private static ManageDevice mControlDevice;
	
	public Dialog showAlert(Context context, ManageDevice manageDevice, TCLInfo tclInfo, final OnAlertSelect alertDo) {
		
		mTCLInfo = tclInfo;
		mControlDevice = manageDevice;
		mContext = context;
		dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.alert_wind_layout, null);
		// A minimum width far wider than a phone screen stretches the content to the full width
		// the dialog window allows.
		layout.setMinimumWidth(10000);

		windBar = (SeekBar) layout.findViewById(R.id.wind_bar);
		
		GridView gridView = (GridView) layout.findViewById(R.id.swing_gridview);

		swingAdapter = new SwingAdapter(context);

		gridView.setAdapter(swingAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean hasChange = true;
				// Changes go to a copy, so mTCLInfo still reflects the device until refreshView
				// reloads it.
				TCLInfo info = TCLDataParse.cloneTCLInfo(mTCLInfo);
				switch (position) {

				case 0:// 左右摆风
					// With 3D swing on, a left-right tap turns 3D off and leaves only left-right
					// swing on, setting updownPan to 0. Otherwise the tap toggles leftRightPan,
					// where any value other than 1 becomes 1, and turning it on clears
					// humanSensetivefun.
					if(info.fun3D == 1){//3d摆风
						info.fun3D = 0;
						info.leftRightPan = 1;//左右
						info.updownPan = 0;//上下
						
					}else if(info.leftRightPan == 1){
						info.leftRightPan = 0;
					}else{
						info.leftRightPan = 1;
						info.humanSensetivefun = 0;//人体无效状态
					}
					break;

				case 1:// 上下摆风
					// Up-down follows the same pattern with 7 as its on value. Leaving 3D gives
					// updownPan 7 and leftRightPan 0, and turning up-down on clears
					// humanSensetivefun.
					if(info.fun3D == 1){//3d摆风
						info.fun3D = 0;
						info.updownPan = 7;//上下
						info.leftRightPan = 0;//左右
						
					}else if(info.updownPan == 7){
						info.updownPan = 0;
					}else{
						info.updownPan = 7;
						info.humanSensetivefun = 0;//人体无效状态
					}
					break;
				}
                // The grid highlights change only after refreshView reloads the device's info,
                // since the tap touched only the copy.
                if(hasChange) {
                	if(alertDo != null) {						
						alertDo.onClick(info);
                	}
                }
			}

		});
		
		windBar.setMax(100);
		// initView sets the bar's starting stop from mTCLInfo.wind.
		initView();
		
		windBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// In mode 2, or with any sleepMode other than 0, speed changes are refused and
				// initView pulls the bar back to the stop for the current wind.
				if(mTCLInfo.mode == 2 || mTCLInfo.sleepMode != 0){//模式无效化
					CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					initView();
				}else{
					int progress = -1;
					// The bar snaps to the nearest stop using the midpoints 17, 50 and 83; for
					// example, releasing at 60 lands on 66. In mode 7 the lowest stop is skipped,
					// so a release below 17 lands on 33.
					if(seekBar.getProgress()<17){
						progress = 0;
						
						if(mTCLInfo.mode == 7){
							progress = 33;
							seekBar.setProgress(progress);
						}else{
							seekBar.setProgress(progress);
						}

					}else if(seekBar.getProgress()>=17&& seekBar.getProgress()<50){
						progress = 33;
						seekBar.setProgress(progress);

					}else if(seekBar.getProgress()>=50&& seekBar.getProgress()<83){
						progress = 66;
						seekBar.setProgress(progress);

					}else{
						progress = 100;
						seekBar.setProgress(progress);

					}

					TCLInfo info = TCLDataParse.cloneTCLInfo(mTCLInfo);

					// Stops map to wind values as 0 to 0, 33 to 2, 66 to 3 and 100 to 5; in the
					// example above, 66 gives wind 3.
					if (progress < 17) {
						info.wind = 0;
					} else if (progress >= 17 && progress < 50) {
						info.wind = 2;
					} else if (progress >= 50 && progress < 83) {
						info.wind = 3;
					} else {
						info.wind = 5;
					}

					// Choosing a speed while powerful is on cancels powerful and turns both swings
					// off.
					if(info.powerful == 1){//强劲
						info.powerful = 0;
						info.leftRightPan = 0;
						info.updownPan = 0;
					}

					if(alertDo != null) {
						alertDo.onClick(info);
					}

				}
			}

			// Only the release is handled, so nothing is sent while the user drags until the
			// finger lifts.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}



	/**
	 * The inverse of the mapping in onStopTrackingTouch; a wind value other than 0, 2, 3 or 5
	 * leaves the bar where it is. It needs showAlert to have set windBar and mTCLInfo first.
	 */
	private static void initView() {
		switch (mTCLInfo.wind) {
		case 0:
			windBar.setProgress(0);
			break;
		case 2:
			windBar.setProgress(33);
			break;
		case 3:
			windBar.setProgress(66);
			break;
		case 5:
			windBar.setProgress(100);
			break;
		}
	}

    public void refreshView()
    {
    	// Reads the current control device, which must be a ManageDevice, so both the bar and the
    	// grid reflect what the device reports after alertDo acted.
    	mTCLInfo = ((ManageDevice)AirApplication.mControlDevice).getTclInfo();
    	initView();
    	swingAdapter.notifyDataSetChanged();
    	if(mTCLInfo.power == 0){
    		dlg.dismiss();
    	}
    }
    
	/**
	 * Cells must follow the order of R.array.swing_array, matching the click switch.
	 */
	static class SwingAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private String[] moreArray;
		private Context context;

		public SwingAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			moreArray = context.getResources().getStringArray(
					R.array.swing_array);
		}

		@Override
		public int getCount() {
			return moreArray.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.alert_fan_item_layout,
						null);
				viewHolder.itemView = (TextView) convertView
						.findViewById(R.id.item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemView.setText(moreArray[position]);
			// Left-right counts as on only when leftRightPan is 1, and up-down only when updownPan
			// is 7. Both branches set colour and background because recycled cells keep their old
			// styling.
			switch (position) {
			case 0:// 左右摆风
				if (mTCLInfo.leftRightPan == 1) {
					viewHolder.itemView.setTextColor(context.getResources()
							.getColor(R.color.color_selected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
				} else {						
					viewHolder.itemView.setTextColor(context.getResources()
							.getColor(R.color.color_unselected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_unselected);
				}
				break;

			case 1:// 上下摆风
				if (mTCLInfo.updownPan == 7) {
					viewHolder.itemView.setTextColor(context.getResources()
							.getColor(R.color.color_selected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
				} else {						
					viewHolder.itemView.setTextColor(context.getResources()
							.getColor(R.color.color_unselected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_unselected);
				}
				break;
			}

			return convertView;
		}

		class ViewHolder {
			TextView itemView;
		}

	}

}
