/*
 * Shows a bottom-anchored dialog with a grid of feature toggles (sleep, health, economy, electric
 * heating, powerful), each drawn as selected or not from the shared TCLInfo. A tap copies the
 * current info and applies that feature's rules, which often switch off conflicting features. The
 * copy then goes to OnAlertSelect; if the rules block the change, the oprate_forbid toast is shown
 * instead. The dialog stays open after a tap. refreshView, called after showAlert, reloads the
 * device's info so the grid shows the result, and closes the dialog once power is 0.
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
import android.widget.TextView;

import com.norvidor.parse.tclac.BLTclAcParse;
import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.db.data.ManageDevice;

public class BLMoreAlert {

	/**
	 * Static and set on each showAlert; the click handler uses it to show the toast.
	 */
	private static Context mContext;
	
	private static BLTclAcParse mBLTclAcParse = BLTclAcParse.getInstance();
	private Dialog dlg;
	
	/**
	 * Static, like mTCLInfo below, so every instance shares the adapter and info from the last
	 * showAlert; the static MoreAdapter reads mTCLInfo through this field.
	 */
	private static MoreAdapter moreAdapter;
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
				.inflate(R.layout.bl_more_type_hang_layout, null);
		// A minimum width far wider than a phone screen stretches the content to the full width
		// the dialog window allows.
		layout.setMinimumWidth(10000);

		GridView gridView = (GridView) layout.findViewById(R.id.more_grilview);

		moreAdapter = new MoreAdapter(context);

		gridView.setAdapter(moreAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cleared by any branch whose rule rejects the tap; it decides between calling
				// alertDo and showing the toast.
				boolean hasChange = true;
				// Changes go to a copy, so mTCLInfo still reflects the device until refreshView
				// reloads it.
				TCLInfo info = TCLDataParse.cloneTCLInfo(mTCLInfo);
				switch (position) {

				case 0:// 睡眠
					
					// Sleep values 1 to 4 all count as on, and a tap turns them off. Turning sleep
					// on is refused in mode 2 or 7, while powerful is 1, or while
					// humanSensetivefun is not 0; otherwise the tap sets sleepMode 1 and clears
					// economy.
					if(info.sleepMode == 1 || info.sleepMode == 2 || info.sleepMode == 3 || info.sleepMode == 4){
						info.sleepMode = 0;
					}else if(info.mode == 2 || info.mode == 7 || info.powerful == 1 || info.humanSensetivefun != 0){//模式无效化
						hasChange = false;
					}else{
						info.sleepMode = 1;
						info.econemy = 0;
					}
					
					break;
				case 1:// 健康
					// Any health value other than 1 counts as off and becomes 1.
					if (info.health == 1) {
						info.health = 0;
					} else {
						info.health = 1;
					}
					break;
				case 2:// 节能
					
				  // Turning economy off is always allowed. Turning it on is allowed only in mode 3
				  // or 1, and it switches powerful and sleep off, so this tap leaves neither of
				  // them on alongside economy.
				  if(info.econemy == 1){
					 info.econemy = 0;
				  }else if(info.mode == 3 || info.mode == 1){//节能仅支持制冷和制热，否则显示操作无效
					 info.powerful = 0;
					 info.econemy = 1;
					 info.sleepMode = 0;
				  }else{
					 hasChange = false;
				  }
				  break;

				case 3:// 电辅热
					
					// Turning electric heating off is always allowed; turning it on is allowed
					// only in mode 1 or 8.
					if (info.electricalHeating == 1) {
						info.electricalHeating = 0;
					} else {
						if(info.mode == 1 || info.mode == 8){//仅制热和自动可用，否则显示操作无效
							info.electricalHeating = 1;
						}else{
							hasChange = false;
						}
					}
					break;

				case 4:// 强劲

					// Powerful is refused in either direction while sleepMode is not 0 or the mode
					// is 8.
					if (info.sleepMode == 0  && info.mode != 8) {// 睡眠或自动模式下显示操作无效
						if (info.powerful == 1) {

							info.powerful = 0;
							// Turning powerful off in mode 2 also resets wind to 0.
							if (info.mode == 2) {
								info.wind = 0;
							}

						} else {

							// Turning powerful on clears economy and sets wind 0. Only when
							// neither humanSensetivefun nor fun3D is on does it set updownPan 7
							// and leftRightPan 1, the same values the swing dialog treats as on.
							info.econemy = 0;
							info.powerful = 1;
							
							if (info.humanSensetivefun == 0 && info.fun3D == 0) {// 3D 和 人体 均未开启时打开摆风
								info.updownPan = 7;
								info.leftRightPan = 1;
							}
							
							info.wind = 0;
							// Mode 3 sets temp 15 and mode 1 sets temp 0, and both clear
							// celsiusHalf and fahrenheit; other modes leave the temperature fields
							// unchanged.
							if (info.mode == 3) {
								info.temp = 15;
								info.celsiusHalf = 0;
								info.fahrenheit = 0;
							} else if (info.mode == 1) {
								info.temp = 0;
								info.celsiusHalf = 0;
								info.fahrenheit = 0;
							}
						}
					}else{
						hasChange = false;
					}

					break;
				}
				// The callback is optional. A blocked change shows the toast even when there is no
				// alertDo, and the dialog stays open in both cases.
				if(hasChange){					
					if(alertDo != null) {
						alertDo.onClick(info);
					}
				}else{
					CommonUnit.toastShow(mContext, R.string.oprate_forbid);
				}
			}

		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		// Bottom gravity anchors the window to the bottom edge, with the x and y values above
		// applied as offsets from it.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}
	
    public void refreshView()
    {
    	// Reads the current control device, which must be a ManageDevice, so the highlights follow
    	// whatever the device reports after alertDo acted.
    	mTCLInfo = ((ManageDevice)AirApplication.mControlDevice).getTclInfo();
    	moreAdapter.notifyDataSetChanged();
    	if(mTCLInfo.power == 0){
    		dlg.dismiss();
    	}
    }
    
	/**
	 * A static nested class, so it reads the outer static mTCLInfo; every adapter follows the info
	 * from the latest showAlert or refreshView.
	 */
	static class MoreAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private String[] moreArray;
		private Context context;

		public MoreAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			moreArray = context.getResources().getStringArray(R.array.more_array);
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
				convertView = mInflater.inflate(R.layout.alert_fan_item_layout, null);
				viewHolder.itemView = (TextView) convertView.findViewById(R.id.item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemView.setText(moreArray[position]);
			
			// Cell order must match R.array.more_array and the click switch. Each case sets both
			// colour and background because recycled cells keep their old styling. For example,
			// sleepMode 3 highlights the first cell just as sleepMode 1 does.
			switch (position) {

			case 0:// 睡眠
				if(mTCLInfo.sleepMode == 1 || mTCLInfo.sleepMode == 2 || mTCLInfo.sleepMode == 3 || mTCLInfo.sleepMode == 4){
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_selected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
				}else{						
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_unselected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_unselected);
				}
				break;

			case 1:// 健康
				if (mTCLInfo.health == 1) {
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_selected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
				} else {						
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_unselected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_unselected);
				}
				break;

			case 2:// 节能
			  if(mTCLInfo.econemy == 1){
				viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_selected));
				viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
			  }else{						
				viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_unselected));
				viewHolder.itemView.setBackgroundResource(R.drawable.bg_unselected);
			  }
			  break;
				
			case 3:// 电辅热
				if(mTCLInfo.electricalHeating == 1) {
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_selected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
				}else {						
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_unselected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_unselected);
				}
				break;

			case 4:// 强劲
				if(mTCLInfo.powerful == 1){
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_selected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
				}else{						
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_unselected));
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
