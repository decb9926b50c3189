/*
 * Lets the user pick the mode, fan speed, temperature and home distance for the air conditioner in
 * AirApplication.mControlDevice, and saves them to that device's database row. onCreate binds the
 * views, then initView fills them from the in-memory device and from its stored row (looked up by
 * MAC), then setListener wires the controls. Mode, fan and temperature clicks are written at once
 * onto the in-memory device, while the distance is kept in mHomeDistance, which the edit box's
 * text watcher updates. pressOk and excuteBack copy these values onto a freshly loaded row and
 * save it. If that row has no coordinates but at-home mode is on, they open LocationFilter
 * instead.
 */
package com.ralsadex.aircondition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.data.AirConstant;
import com.ralsadex.aircondition.db.dao.ManageDeviceDao;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.Timer;

public class CloseLocationActivity extends BaseActivity {
    private static boolean            mIsAirFlowSelection = false;
    /**
     * Set true in onCreate, and set false by the back arrow, the hardware back key and an OK press
     * that finishes the screen.
     */
    public static boolean             IsOpen              = false;

    private Context                   mContext;
    private ImageView                 mIVAirList;
    private TextView                  mTVTitle;
    private ImageView                 mIVBack;
    private ImageView[]               mIVSwingType;
    private LayoutInflater            mInflater;

    private ImageView                 mIVSub;
    private ImageView                 mIVPlus;
    private TextView                  mTVTemp;
    private Timer                     mTimerTemp;
    private Timer                     mTimerWind;
    private int                       mWindIndex;
    private View                      mView;
    /**
     * The shared control device: the setters here change it in place, and its MAC keys every
     * database lookup in this class.
     */
    private ManageDevice              mManageDevice;
    private View                      mFistLastParent     = null;
    private ImageView                 mSetHomeIV;
    
    private int mLeftRightPanType = -100;
    private int mUpdownPanType = -100;
    private int mtemp  = -1;
    private int mhasHalf  = -1;
    private int mFahrenheit  = -1;
    private float mCurrentTemp = 18.0f;
    
    LinearLayout  mll3 ;
    View  mView3 ;
    RelativeLayout  mRl3 ;
    RelativeLayout[]  mMode = new RelativeLayout[5];
    TextView[]   mModeTextView = new TextView[5];
    RelativeLayout[]  mFan =new RelativeLayout[3];
    TextView[]   mFanTextView = new TextView[3];
    ImageView[]  mFanImage = new ImageView[3];
    LinearLayout myLinearLayout ;
    RelativeLayout mOkRelativeLayout;
    ImageView  mOk ;
    /**
     * Both stay -1 until initMode or initFan first runs; after that they hold the index of the
     * highlighted button.
     */
    private int mSelectMode =-1;
    private int mSelectFan =-1;
    private EditText mHomeEditText = null;
    private int  mStatusHeight ;
    private int  mTitleHeight ;
    private int  mHeight ;
    /**
     * Stays 0.5 until initHomeDistance loads the stored value; the text watcher then updates it.
     * It is clamped to the LocationServiceInfo range only on Enter and in pressOk.
     */
    private float mHomeDistance = 0.5f;
    /**
     * Keeps initHomeDistance from running twice, which would attach a second text watcher to the
     * same edit box.
     */
    private boolean isHomeInit = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.close_location_activity);
        mContext = this.getApplicationContext();
        // findView must run first, because initView and setListener both dereference the view
        // fields it fills.
        findView();
        initView();
        setListener();
        IsOpen = true;
    }

    private void findView(){
        //获取控件句柄
        mIVAirList = (ImageView)findViewById(R.id.iv_air_list);
        mTVTitle = (TextView)findViewById(R.id.tv_title);
        mIVBack = (ImageView)findViewById(R.id.iv_back);

        mll3 = (LinearLayout)findViewById(R.id.ll3);
        mView3 = (View)findViewById(R.id.view3);
        mRl3 = (RelativeLayout)findViewById(R.id.rl3);
        mSetHomeIV =  (ImageView)findViewById(R.id.locationhome_iv);
        mTVTemp = (TextView)findViewById(R.id.tv_temp);
        mIVSub = (ImageView)findViewById(R.id.iv_sub);
        mIVPlus = (ImageView)findViewById(R.id.iv_add);
        
        // Array positions are the indices saved as willMode and willFan: modes 0 to 4, and fans 0
        // low, 1 mid, 2 high.
        mMode[0]  = (RelativeLayout)findViewById(R.id.rl_mode1);
        mMode[1]  = (RelativeLayout)findViewById(R.id.rl_mode2);
        mMode[2]  = (RelativeLayout)findViewById(R.id.rl_mode3);
        mMode[3]  = (RelativeLayout)findViewById(R.id.rl_mode4);
        mMode[4]  = (RelativeLayout)findViewById(R.id.rl_mode5);
        mModeTextView[0]  = (TextView)findViewById(R.id.tv_mode1);
        mModeTextView[1]  = (TextView)findViewById(R.id.tv_mode2);
        mModeTextView[2]  = (TextView)findViewById(R.id.tv_mode3);
        mModeTextView[3]  = (TextView)findViewById(R.id.tv_mode4);
        mModeTextView[4]  = (TextView)findViewById(R.id.tv_mode5);
        
        mFan[0] = (RelativeLayout)findViewById(R.id.rl_lowfan);
        mFan[1] = (RelativeLayout)findViewById(R.id.rl_midfan);
        mFan[2] = (RelativeLayout)findViewById(R.id.rl_highfan);
        mFanTextView[0] = (TextView)findViewById(R.id.tv_lowfan);
        mFanTextView[1] = (TextView)findViewById(R.id.tv_midfan);
        mFanTextView[2] = (TextView)findViewById(R.id.tv_highfan);
        mFanImage[0] = (ImageView)findViewById(R.id.iv_lowfan);
        mFanImage[1] = (ImageView)findViewById(R.id.iv_midfan);
        mFanImage[2] = (ImageView)findViewById(R.id.iv_highfan);
        mOkRelativeLayout = (RelativeLayout)findViewById(R.id.rl_ok);
        mOk = (ImageView)findViewById(R.id.rv_ok);
        mHomeEditText = (EditText) findViewById(R.id.edit1);
       
    }	
    
    private void setListener(){
    	mHomeEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// On Enter the distance is clamped to the allowed range and written back. The
				// setText fires the text watcher, which re-parses the clamped text, so the box and
				// mHomeDistance stay in step. Returning false lets the edit box still handle the
				// key itself.
				if(keyCode == KeyEvent.KEYCODE_ENTER)
				{
					if(mHomeDistance < AirConstant.LocationServiceInfo.MinDistance)
					{
						mHomeDistance = AirConstant.LocationServiceInfo.MinDistance;
					}else if(mHomeDistance > AirConstant.LocationServiceInfo.MaxDistance)
					{
						mHomeDistance = AirConstant.LocationServiceInfo.MaxDistance;
					}
					mHomeEditText.setText(String.valueOf(mHomeDistance));
					String s = String.valueOf(mHomeDistance);
					// Moves the cursor to the end of the rewritten number so further typing
					// appends to it.
					mHomeEditText.setSelection(mHomeEditText.getText().toString().length());
				}
				
				return false;
			}
		});
        mIVBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CloseLocationActivity.IsOpen = false;
				back();
				
			}
		});
        
        mSetHomeIV.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toLocationActivity();
				
			}
		});
        
        setTempListener();
       
        int modeid[] = {R.id.iv_mode1,R.id.iv_mode2,R.id.iv_mode3,R.id.iv_mode4,R.id.iv_mode5};
        // Each mode icon captures its own index, which setMode stores as the device's willMode.
        for( int i = 0;i < modeid.length;i++){
        	ImageView mode = (ImageView)findViewById(modeid[i]);
       	   final int index = i;
       	 mode.setOnClickListener(new OnSingleClickListener() {
     			
     			@Override
     			public void doOnClick(View v) {
     				setMode(index);			
     			}
     		});
       }
        
        mFanImage[0].setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				setFan(0);			
			}
		});
        
        mFanImage[1].setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				setFan(1);			
				
			}
		});
        
        mFanImage[2].setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				setFan(2);					
				
			}
		});
        
                  
        if(mOk != null)
        {
        	mOk.setOnClickListener(new OnSingleClickListener() {
    			
    			@Override
    			public void doOnClick(View v) {          
    				 pressOk();
    			}
    		});
        }
    }
    
	/**
	 * Saves the in-memory fan, the displayed temperature and the unclamped mHomeDistance onto a
	 * freshly loaded row, and clears the run-at-home and leave-home flags. A SQLException is only
	 * printed.
	 */
	protected void excuteBack() {
    	
		if(mManageDevice != null)
        {
 			int fan = mManageDevice.getWillFan(); 			
 		    try {
 		    	ManageDeviceDao dao = AirApplication.mDatabaseHelper.getManageDeviceDao();
    			ManageDevice tempManageDevice = dao.getDeviceByMac(mManageDevice.getDeviceMac());
				if(tempManageDevice != null)
				{
			    	tempManageDevice.setWillFan(fan);
			    	tempManageDevice.setWillTemp(Float.parseFloat(mTVTemp.getText().toString()));
			    	tempManageDevice.setRunAtHome(false);
		        	tempManageDevice.setLeavehome(false);
		        	tempManageDevice.setWillHomeDistance(mHomeDistance);
		        	Log.e(" mManageDevice= "," mode= " + mManageDevice.getWillMode() + " mHomeDistance= " + mHomeDistance);
					dao.createOrUpdate(tempManageDevice);
				}   
	    		// If the device has no stored location (latitude and longitude both 0) while
	    		// at-home mode is on, the user is told and sent to set one.
	    		if(tempManageDevice != null && tempManageDevice.getLatitude() == 0 && tempManageDevice.getLongitude() == 0
	    				&& tempManageDevice.isOpenAthome())
	    		{
	    			CommonUnit.toastShow(this, R.string.location_service_notice);
	    			toLocationActivity();
	    		}
			} catch (SQLException e) {
				e.printStackTrace();
			}

        }
 		
	}

	/**
	 * Reads mode and fan from the in-memory device, applies them and the displayed temperature to
	 * a freshly loaded row, clamps and stores the distance, and saves the row. The screen then
	 * either finishes or, when no location is stored, opens LocationFilter and stays open. On
	 * SQLException nothing is saved and the screen stays.
	 */
	protected void pressOk() {
		
		if(mManageDevice != null)
        {
			int willMode =mManageDevice.getWillMode();
		    int fan =	mManageDevice.getWillFan(); 			
 			float temp  = mManageDevice.getWillTemp();
 		    // The displayed temperature also goes onto the in-memory device, not just the saved
 		    // row.
 		    mManageDevice.setWillTemp(Float.parseFloat(mTVTemp.getText().toString()));
 		   float homeDistance =	mManageDevice.getWillHomeDistance();
 		    
 		    String homedistanceString = mHomeEditText.getText().toString();
 		    Log.w("poupwindow ", " homedistanceString = " + homedistanceString);
 		    try {
 		    	ManageDeviceDao dao = AirApplication.mDatabaseHelper.getManageDeviceDao();
    			ManageDevice tempManageDevice = dao.getDeviceByMac(mManageDevice.getDeviceMac());
				if(tempManageDevice != null)
				{
					tempManageDevice.setWillMode(willMode);
			    	tempManageDevice.setWillFan(fan);
			    	tempManageDevice.setWillTemp(Float.parseFloat(mTVTemp.getText().toString()));
			    	tempManageDevice.setRunAtHome(false);
		        	tempManageDevice.setLeavehome(false);
		        	// Clamping here also updates mHomeDistance itself, so a later save through
		        	// excuteBack stores the clamped value.
		        	if(mHomeDistance < AirConstant.LocationServiceInfo.MinDistance)
					{
		        		mHomeDistance = AirConstant.LocationServiceInfo.MinDistance;
					}else if(mHomeDistance > AirConstant.LocationServiceInfo.MaxDistance)
					{
						mHomeDistance = AirConstant.LocationServiceInfo.MaxDistance;
					}
		        	tempManageDevice.setWillHomeDistance(mHomeDistance);
		        	Log.e(" mManageDevice= "," mode= " + mManageDevice.getWillMode() + " mHomeDistance= " + mHomeDistance);
					dao.createOrUpdate(tempManageDevice);
				}   
	    		if(tempManageDevice != null && tempManageDevice.getLatitude() == 0 && tempManageDevice.getLongitude() == 0
	    				&& tempManageDevice.isOpenAthome())
	    		{
	    			CommonUnit.toastShow(this, R.string.location_service_notice);
	    			toLocationActivity();
	    		}else
	    		{
	    			finish();
	    			IsOpen = false;
	    		}
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }

       
        
	}
	
	protected void toLocationActivity() {
		Intent i=new Intent(this,LocationFilter.class);
		startActivity(i);		
	}

	/**
	 * The TCLInfo argument is not read; the OK area always gets the yellow background. NewApi is
	 * suppressed for setBackground.
	 */
	@SuppressLint("NewApi")
	public void initOkButton( TCLInfo info)
	{
		int backid  =R.drawable.shape_relative_yellow;
		if(mOkRelativeLayout != null)
		{
	        mOkRelativeLayout.setBackground(this.getResources().getDrawable(backid));
		}
	}
	
    @SuppressLint("NewApi")
    public void initView(){
    	
    	// Nothing is initialised if no control device is set, and the temperature rows keep their
    	// layout visibility.
    	mManageDevice = (ManageDevice) AirApplication.mControlDevice;
        if(mManageDevice != null){
        	showTemp(false);
        	// This placeholder device name is shown as the localized default name instead.
        	if("_tcl/default/name_".equals(mManageDevice.getDeviceName()))
            {
            	mTVTitle.setText(R.string.device_default_name);
            }else
            {
            	mTVTitle.setText(mManageDevice.getDeviceName());
            }
        	
        	 TCLInfo info = mManageDevice.getTclInfo();
        	 if(!isHomeInit)
        	 {
        		 initHomeDistance();
        		 isHomeInit =true;
        	 }
        	 initOkButton( info) ; 
        	 
        	 // Temperature, mode and fan come from the stored row, not from the shared in-memory
        	 // device.
        	 ManageDevice  tempManageDevice =  getDataBaseManageDevie();
             if(tempManageDevice != null)
             {
               	initTemp(info,tempManageDevice);
               	if(tempManageDevice != null)
                {
                	int modeindex = tempManageDevice.getWillMode();
                	initMode( modeindex);
                	int fanindex = tempManageDevice.getWillFan();
            		// This runs after initMode, which may already have chosen a fan. The stored
            		// fan index is therefore the one finally highlighted and set on the device.
            		setFan(fanindex);
                } 
             }
        }
    }
    void setTempListener()
    {
       mIVSub.setOnClickListener(new OnSingleClickListener() {
		@Override
		public void doOnClick(View v) {

			// Steps down by 0.5 with a floor of 16. For example "16.5" gives 16.0, and "16.0"
			// gives 15.5, which is raised back to 16.0.
			float tempFloat = Float.parseFloat(mTVTemp.getText().toString()) - 0.5f;
			if( tempFloat<16.0f) 
				tempFloat = 16.0f;
			String tempString = String.valueOf(tempFloat);
			mTVTemp.setText(tempString);
			setTemp( tempString);
		}
	 });
       mIVPlus.setOnClickListener(new OnSingleClickListener() {
		@Override
		public void doOnClick(View v) {
			
			float tempFloat =Float.parseFloat( mTVTemp.getText().toString())+0.5f;
			
			// Steps up by 0.5, capped at 31. For example "30.5" gives 31.0, and "31.0" stays 31.0.
			if( tempFloat > 31.0f)
			{
				tempFloat = 31.0f;
			   
			}
			String tempString = String.valueOf(tempFloat);
			mTVTemp.setText(tempString);
			
			setTemp( tempString);
		}
	});
   }
  
   @SuppressLint("NewApi")
   private void initMode( TCLInfo info)
   {
	   for(int i = 0;i < mMode.length;i++)
	   {
		   mMode[i].setBackground(this.getResources().getDrawable(R.drawable.shape_relative_white2));
		   mModeTextView[i].setTextColor(getResources().getColor(R.color.text_white));
	   }
	   if(info.power == 1 )
	   {
		   int index = 0;
		   if(info.mode == 3)
		   {
			   index = 0;
		   }
		   else if(info.mode == 1)
		   {
			   index = 1;
		   }
		   else if(info.mode == 7)
		   {
			   index = 2;
		   }
		   else if(info.mode == 8)
		   {
			   index = 3;
		   }
		   else if(info.mode == 2)
		   {
			   index = 4;
		   }
		   mMode[index].setBackground(mContext.getResources().getDrawable(R.drawable.shape_relative_white));
		   mModeTextView[index].setTextColor(mContext.getResources().getColor(R.color.half_black));
	   }	   
   }
   @SuppressLint("NewApi")
private void initFan(int index)
   {
	   for(int i = 0;i < mFan.length;i++)
	   {
		 int  backid  = R.drawable.shape_relative_white2;
		 int colorid = R.color.text_white;
		 if( i == index)
		 {
			 backid  = R.drawable.shape_relative_white;
			 colorid = R.color.half_black;
		 }
		 mFan[i].setBackground(mContext.getResources().getDrawable(backid));
		 mFanTextView[i].setTextColor(mContext.getResources().getColor(colorid));
		 
	   }
	 mSelectFan = index;
   }
   
    /**
     * Loads the stored distance into the edit box, or 0.5 when no row is found, then places the
     * cursor at its end.
     */
    private void initHomeDistance()
   {
    	 float distance =0.5f;
    	 ManageDevice manageDevice =	getDataBaseManageDevie();
    	 if( manageDevice != null)
    	 {
    		 distance = manageDevice.getWillHomeDistance();
    	 }
    	 if(mHomeEditText != null)
    	 {
    		 mHomeEditText.setText(String.valueOf(distance));
    	 }
    	 
    	 // EditChangedListener
    	 mHomeEditText.addTextChangedListener(new EditChangedListener() );
    	 mHomeEditText.setSelection(String.valueOf(distance).length());
    	 mHomeDistance = distance;
   } 
    
    /**
     * A stored temperature outside 16 to 31, or equal to 0, is ignored and the layout's text
     * stays.
     */
    private void initTemp(TCLInfo info,ManageDevice tempManageDevice)
    {
    	if( tempManageDevice != null)
    	{
    			
			float temp   = tempManageDevice.getWillTemp();
			 if(temp != 0 && temp >= 16.0f && temp <= 31.0f)
			 {
				 mTVTemp.setText(String.valueOf(temp));
			 }
			
    		
    	}
    }
   /**
    * Stores the distance on the in-memory device only; nothing is saved to the database.
    */
   private void setHomeDistance(float distance)
	{
	  if(mManageDevice != null)
	  {
		  mManageDevice.setWillHomeDistance(distance);
	  }
	} 
   
   @SuppressLint("NewApi")
void setFan( int index)
	{
		   if(mManageDevice != null)
		   {
			   mManageDevice.setWillFan(index);
		   }	
           initFan(index);
	}
	
	/**
	 * The argument must parse as a float. The callers pass String.valueOf of a float, so it always
	 * does.
	 */
	void setTemp(String tempfloat)
	{
           		
	if(mManageDevice != null)
	   {
		   mManageDevice.setWillTemp(Float.parseFloat(tempfloat));
	   }	
		        	
	}
    	
   @SuppressLint("NewApi")
   void setMode( int index)
	{
	   if(mManageDevice != null)
	   {
		   mManageDevice.setWillMode(index);
	   }
      initMode(index);
	}
   
   @SuppressLint("NewApi")
   private void initMode( int index)
   {
	   for(int i = 0;i < mMode.length;i++)
	   {
		   int  backid  = R.drawable.shape_relative_white2;
		   int colorid = R.color.text_white;
		   if( i == index)
		   {
			   backid  = R.drawable.shape_relative_white;
			   colorid = R.color.half_black;
		   }
		   mMode[i].setBackground(mContext.getResources().getDrawable(backid));
		   mModeTextView[i].setTextColor(mContext.getResources().getColor(colorid));
		   
	   }
	   mSelectMode  = index;
	   boolean isShow  = false;
	   // Only modes 0 and 1 show the temperature controls. For example, index 1 shows them and
	   // index 2 hides them.
	   if( index < 2 )
	   {
		   isShow = true;
	   }
	   showTemp( isShow);
	   int showFan = 0;
	   // Mode 4 forces the low fan and hides the mid and high buttons. The value 4 passed to
	   // setVisibility is View.INVISIBLE, and 0 is View.VISIBLE.
	   if( index ==  4)
	   {
		   showFan = 4;
		   setFan(0);
	   }else
	   {
		   // For any other mode the fan is reset to the stored one. So a fan picked on this screen
		   // before switching mode is replaced, for example in-memory 2 becomes stored 0.
		   ManageDevice  manageDevice =  getDataBaseManageDevie();
	       if(manageDevice != null)
	       {
	          	int fanindex = manageDevice.getWillFan();
	      		setFan(fanindex);
	       }
	   }
	   findViewById(R.id.rl_midfan).setVisibility(showFan);
	   findViewById(R.id.rl_highfan).setVisibility(showFan);
   }
   
   /**
    * mManageDevice must be non-null, because its MAC is read directly. The method returns null if
    * the lookup throws SQLException.
    */
   ManageDevice getDataBaseManageDevie()
   {
       ManageDevice  tempManageDevice = null;
       try {
           	ManageDeviceDao dao = AirApplication.mDatabaseHelper.getManageDeviceDao();
           	tempManageDevice = dao.getDeviceByMac(mManageDevice.getDeviceMac());
       		} catch (SQLException e) {
       			e.printStackTrace();
    }
       return  tempManageDevice;
   }
    /**
     * Shows or hides the three views that make up the temperature controls together.
     */
    private void showTemp(boolean isShow)
    {
    	int visibleid = View.GONE;
    	if(isShow)
    	{
    		visibleid = View.VISIBLE;
    	}
    	mll3.setVisibility(visibleid);
    	mView3.setVisibility(visibleid);
    	mRl3.setVisibility(visibleid);
    }
   
   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
   	boolean ret = false;

		if(keyCode == KeyEvent.KEYCODE_BACK){
			System.out.println("按下了back键  PopupWindowLocation onKeyDown()");
				back();
				CloseLocationActivity.IsOpen = false;
			
		}else{
			ret = super.onKeyDown(keyCode, event);
		}

   	return ret;
   }
   
     /**
      * Turns the edit box text into mHomeDistance after every change; no range check is applied
      * here.
      */
     class EditChangedListener implements TextWatcher {
    	private CharSequence temp = "";//监听前的文本
    	private int editStart;//光标开始位置
    	private int editEnd;//光标结束位置
    	private final int charMaxNum = 10;

    	boolean DEBUG = false;
    	  /**
    	   * 编辑框的内容发生改变之前的回调方法
    	   */
    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
    		// Keeps the CharSequence passed in, which afterTextChanged later parses.
    		temp = s;
    	}
    	
    	/**
    	   * 编辑框的内容正在发生改变时的回调方法 >>用户正在输入
    	   */
    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    	}
    	
    	/**
    	   * 编辑框的内容改变以后,用户没有继续输入 的回调方法
    	   */
    	@Override
    	public void afterTextChanged(Editable s) {
    		// Empty text leaves mHomeDistance unchanged. Text that does not parse, such as "abc",
    		// sets it to 0.5, because the default is assigned before the parse attempt.
    		if (temp.length() > 0) {
    			mHomeDistance = 0.5f;
    			try
    			{
    			   mHomeDistance = Float.parseFloat(temp.toString());
    			}catch(Exception e)
    			{}
    		}
    	}
    }
}
