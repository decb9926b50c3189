/*
 * Shows a dialog anchored to the bottom of the screen with a grid of mode choices for the air
 * conditioner, and highlights the cell that matches the mode in the current TCLInfo. showAlert
 * stores that info and builds the grid through ModeAdapter. A tap hands a modified copy of the
 * info to the caller's OnAlertSelect and then closes the dialog. refreshView only works after
 * showAlert, because it uses the dialog and adapter created there; it reloads the info from the
 * application's current device, redraws the highlights and closes the dialog once power reads 0.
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

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.tools.AirControlHelper;

public class BLModeAlert {
	/**
	 * A new dialog is created by each showAlert call; it is dismissed by a tap, by a touch outside
	 * it, or by refreshView.
	 */
	private Dialog dlg;

	private Context mContext;
	
	/**
	 * Static, so it holds the adapter of the most recently shown alert, shared by all instances.
	 */
	private static ModeAdapter modeAdapter;
	/**
	 * Decides which cell is highlighted; ModeAdapter.getView reads it, and each tap clones it.
	 */
	private TCLInfo mTCLInfo;
	
	public BLModeAlert(Context context)
	{
		this.mContext = context;
	}
	
	public Dialog showAlert(Context context, TCLInfo tclInfo, final OnAlertSelect alertDo)
	{
		mTCLInfo = tclInfo;
		dlg = new Dialog(mContext, R.style.MMTheme_DataSheet);
		LinearLayout layout = (LinearLayout)((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_mode_layout, null);
		// A minimum width far wider than a phone screen stretches the content to the full width
		// the dialog window allows.
		layout.setMinimumWidth(10000);
		
		GridView gridView = (GridView) layout.findViewById(R.id.mode_grilview);
		
		modeAdapter = new ModeAdapter(context);
		
		gridView.setAdapter(modeAdapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tap works on a copy, so mTCLInfo keeps the state currently shown until
				// refreshView reloads it from the device; the caller receives only the copy.
				TCLInfo info = TCLDataParse.cloneTCLInfo(mTCLInfo);
				
				// Positions must match the order of R.array.mode and the highlight checks in
				// getView; a position outside 0 to 4 passes the copy on unchanged.
				switch(position){
				case 0:
					AirControlHelper.modeAuto(info);
					break;
				case 1:
					AirControlHelper.modeDehumi(info);
					break;
				case 2:
					AirControlHelper.modeFan(info);
					break;
				case 3:
					AirControlHelper.modeHeat(info);
					break;
				case 4:
					AirControlHelper.modeCool(info);
					break;
				}
				// The dialog closes after any tap, so each showing allows one selection.
				alertDo.onClick(info);
				dlg.dismiss();
			}
		});
		
		Window w = dlg.getWindow();  
		WindowManager.LayoutParams lp = w.getAttributes();  
		lp.x = 0;  
		lp.y = -1000;// 设置Dialog距离底部的距离
		// Bottom gravity anchors the window to the bottom edge, and x 0 and the y value above are
		// applied as offsets from that edge through onWindowAttributesChanged.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// A touch outside the dialog cancels it without calling alertDo.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}
	
    public void refreshView()
    {
    	// Takes the latest state from the application's current control device, which must be a
    	// ManageDevice, instead of the TCLInfo passed to showAlert.
    	mTCLInfo = ((ManageDevice)AirApplication.mControlDevice).getTclInfo();
    	modeAdapter.notifyDataSetChanged();
    	if(mTCLInfo.power == 0){
    		dlg.dismiss();
    	}
    }
	
	
	/**
	 * An inner, non-static class, so getView can read the outer mTCLInfo directly; there is one
	 * grid cell per entry in R.array.mode.
	 */
	class ModeAdapter extends BaseAdapter{

		private LayoutInflater mInflater; 
		private String[] modeArray;
		private Context context;
		
		public ModeAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			modeArray = context.getResources().getStringArray(R.array.mode);
		}

		@Override
		public int getCount() {
			return modeArray.length;
		}

		@Override
		public Object getItem(int position) {
			// Item and id are both just the position; the click handler works from the position
			// alone.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			
			// A recycled cell carries its TextView in its tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.alert_fan_item_layout, null);
				viewHolder.itemView = (TextView) convertView.findViewById(R.id.item);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemView.setText(modeArray[position]);
			
			// Each branch sets both the colour and the background, because a recycled cell keeps
			// the styling of the position it last showed. Positions map to highlighted mode values
			// as 0 to 8, 1 to 2, 2 to 7, 3 to 1 and 4 to 3; for example, with mode 2 only the
			// second cell is drawn as selected.
			switch (position) {
			case 0:
				if(mTCLInfo.mode == 8){
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_selected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
				}else{
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_unselected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_unselected);
				}
				break;
			case 1:
				if(mTCLInfo.mode == 2){
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_selected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
				}else{						
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_unselected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_unselected);
				}
				break;
			case 2:
				if(mTCLInfo.mode == 7){
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_selected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
				}else{
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_unselected));						
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_unselected);
				}
				break;
			case 3:
				if(mTCLInfo.mode == 1){
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_selected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
				}else{
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_unselected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_unselected);
				}
				break;
			case 4:
				if(mTCLInfo.mode == 3){
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_selected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_selected);
				}else{
					viewHolder.itemView.setTextColor(context.getResources().getColor(R.color.color_unselected));
					viewHolder.itemView.setBackgroundResource(R.drawable.bg_unselected);
				}
				break;
			// Positions past 4 get their text but keep whatever styling the recycled cell already
			// had.
			default:
				break;
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView itemView;
		}
		
	}
	
}
