/*
 * Shows a Baidu map that follows the phone's position and lets the user pick and store a home
 * coordinate for the device held in AirApplication.mControlDevice. Tapping the map, or a
 * coordinate already saved for that device, goes through displayInfoWindow. It records the point
 * in mHomeLatLng and starts a reverse geocode that fills homeAddress. Pressing save shows a
 * confirmation dialog with homeAddress, and its first button writes the point into the device's
 * database row, found by MAC address. The location client, the geocoder and the map view are
 * released in onDestroy.
 */
package com.ralsadex.aircondition.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.db.dao.ManageDeviceDao;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.view.AlertView2;
import com.ralsadex.aircondition.view.OnSingleClickListener;

import java.sql.SQLException;

public class LocationFilter extends Activity implements View.OnClickListener {

	private MapView mMapView = null;
	private BaiduMap bdMap;
	private LocationClient locClient;
	BDLocationListener locListener;
	private MyLocationConfiguration.LocationMode currentMode; // 标记类型 follow or
															  // compass
	private BitmapDescriptor currentMarker = null;
	private float currentX;
	/**
	 * The first location callback clears this, so the camera is centred and the address toasted
	 * once rather than on every one-second update.
	 */
	private boolean isFirstLoc = true; // 是否首次定位
	/**
	 * The last point chosen through displayInfoWindow; showSave does nothing while this is null.
	 */
	LatLng mHomeLatLng=null;
	/**
	 * Filled asynchronously by the reverse geocode listener, and set to an empty string when a
	 * lookup fails or returns nothing.
	 */
	private String homeAddress="";
	
	private TextView mTVTitle, mTVSave;
	private ImageView mIVBack;
	private int overlayIndex=0;
	private Marker marker1;
	BitmapDescriptor bitmap = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_home);
	private ManageDevice mManageDevice;


	private final String TAG="LocationFilter";

	/**
	 * The most recent fix stored by the location listener.
	 */
	private double latitude,longitude;

	/**
	 * Only one geocoder exists at a time, because reverseGeoCode destroys the previous one before
	 * creating a new one.
	 */
	private GeoCoder mSearch=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AirApplication application = (AirApplication)getApplication();
		// The device must be set before init runs, because initHome reads its MAC address to look
		// up the stored coordinate.
		mManageDevice = (ManageDevice) AirApplication.mControlDevice;
		// The layout has to be inflated before init looks up the map, title and button views.
		setContentView(R.layout.location_activity);
		init();
		setListener();
	}

	private void init() { // 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
	    // The map starts at zoom level 15 before any location arrives.
	    MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(15.0f);
		bdMap = mMapView.getMap();
		bdMap.setMapStatus(msu);
		mTVTitle = ((TextView) findViewById(R.id.tv_title));
		mTVSave=(TextView)findViewById(R.id.tv_save);
		mIVBack = (ImageView) findViewById(R.id.iv_return);
		currentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// Needed for the map to display the position passed to setMyLocationData in the listener
		// below.
		bdMap.setMyLocationEnabled(true);
		
		// 注册定位监听
		locClient = new LocationClient(this);
		locClient.registerLocationListener(locListener = new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation location) {
						if (location != null && bdMap != null) {
							// The logged values are the ones kept from the previous callback,
							// because the fields are only updated further down.
							Log.w(TAG, "onReceiveLocation........"
									+ "latitude= " + latitude + " longitude=" + longitude);
							// The direction is fixed at 100 rather than taken from the fix, and
							// the accuracy circle uses the fix radius.
							MyLocationData locData = new MyLocationData.Builder()
									.accuracy(location.getRadius())
									.direction(100)
									.latitude(location.getLatitude())
									.longitude(location.getLongitude()).build();
							bdMap.setMyLocationData(locData);
							latitude=location.getLatitude();
							longitude=location.getLongitude();


							// Only the first fix moves the camera and shows its address. Later
							// fixes, one per second, update only the position indicator, so the
							// camera stays where the user panned it.
							if (isFirstLoc) {
								isFirstLoc = false;
								LatLng ll = new LatLng(location.getLatitude(),
										location.getLongitude());
								MapStatusUpdate msu = MapStatusUpdateFactory
										.newLatLng(ll);
								bdMap.animateMapStatus(msu);
								Toast.makeText(getApplicationContext(), location.getAddrStr(),
									    Toast.LENGTH_SHORT).show();
							}
						}
					}

					public void onReceivePoi(BDLocation poiLocation) {
					}
				});

		// Requests GPS, bd09ll coordinates to match the map, full address text (read by getAddrStr
		// in the first-fix toast) and a new fix every 1000 ms.
		LocationClientOption option = new LocationClientOption();
		// 设置是否开启gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置地址信息
		option.setAddrType("all");
		// 设置定位间隔时间
		option.setScanSpan(1000);
		locClient.setLocOption(option);
		locClient.start();
		
		// Shows a previously saved home point, if any, as soon as the map and location client are
		// set up.
		initHome();
		
		Log.w(TAG, "start loclistener");

		bdMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			/**
			 * marker点击时触发
			 */
			public boolean onMarkerClick(final Marker marker) {

				if (marker == marker1) {
					LatLng ll = marker.getPosition();
					Toast.makeText(LocationFilter.this, ll.toString(),
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});

		bdMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			public void onMapClick(LatLng point) {
				// Each tap replaces the chosen home point and its info window, and starts a new
				// address lookup.
				displayInfoWindow(point);
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});

		bdMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

			/**
			 * 拖拽结束时，调用此方法
			 * 
			 * @param marker
			 *            拖拽结束的 marker
			 */
			public void onMarkerDragEnd(Marker marker) {
				Toast.makeText(
						LocationFilter.this,
						"拖拽结束，新位置：" + marker.getPosition().latitude + ", "
								+ marker.getPosition().longitude,
						Toast.LENGTH_LONG).show();
				// Looks up the address of the dragged position and stores it in homeAddress.
				reverseGeoCode(marker.getPosition());
			}

			/**
			 * 拖拽过程中，调用此方法
			 * 
			 * @param marker
			 *            拖拽中的 marker
			 */
			public void onMarkerDrag(Marker marker) {
			}

			/**
			 * 开始拖拽时，调用此方法
			 * 
			 * @param marker
			 *            开始拖拽的 marker
			 */
			public void onMarkerDragStart(Marker marker) {
			}
		});
	
	}
	
	/**
	 * Reads the device row again by MAC and, if it holds a coordinate, shows it as the current
	 * home point. Zero in either field counts as unset, so latitude 31.2 with longitude 0 shows
	 * nothing. A SQLException is only printed, and the map then starts without a home point.
	 */
	void initHome(){
		ManageDevice tempManageDevice=null;
		try {
			ManageDeviceDao manageDeviceDao
			= AirApplication.mDatabaseHelper.getManageDeviceDao();
			tempManageDevice=manageDeviceDao
			.getDeviceByMac(mManageDevice.getDeviceMac());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(tempManageDevice!=null){
			double latitude=tempManageDevice.getLatitude();
			double longitude=tempManageDevice.getLongitude();
			if(latitude!=0&&longitude!=0){
				LatLng point=new LatLng(latitude,longitude);
				displayInfoWindow(point);
			}
		}
	}

	private void setListener() {
		mIVBack.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		
		mTVSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSave();
			}
		});
	}

	/**
	 * The coordinates are copied into finals, so the dialog callback saves the point chosen when
	 * the dialog opened. The dialog text is homeAddress as it stands at this moment; the reverse
	 * geocode started below completes later through its listener. Button 0 saves, toasts and
	 * closes the activity, and button 1 does nothing here.
	 */
	protected void showSave() {
		if(mHomeLatLng!=null){
			final double lon2=mHomeLatLng.longitude;
			final double lat2=mHomeLatLng.latitude;
			reverseGeoCode(mHomeLatLng); 
			String title=getResources().getString(R.string.location_alert_title);
			AlertView2.showAlert(this, title,
					homeAddress, new AlertView2.OnAlertSelectId2() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								if(mHomeLatLng!=null){
								   saveHomeLatlng(lat2, lon2);
								   CommonUnit.toastShow(LocationFilter.this, R.string.location_save_ok);
								   finish();
								}
								break;
							case 1:
								break;

							}
						}
					});
			
		}		
	}
	
	/**
	 * Fetches the current row by MAC instead of using mManageDevice, changes only latitude and
	 * longitude, and writes the row back with createOrUpdate. When the lookup throws or finds no
	 * row, nothing is written.
	 */
	void saveHomeLatlng(double latitude,double longitude) {
		ManageDevice saveManageDevice=null;
		try {
			ManageDeviceDao manageDeviceDao
			= AirApplication.mDatabaseHelper.getManageDeviceDao();
			saveManageDevice=manageDeviceDao
			.getDeviceByMac(mManageDevice.getDeviceMac());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(saveManageDevice!=null){
			saveManageDevice.setLatitude(latitude);
			saveManageDevice.setLongitude(longitude);
			
			try {
				ManageDeviceDao manageDeviceDao
				= AirApplication.mDatabaseHelper.getManageDeviceDao();
				manageDeviceDao.createOrUpdate(saveManageDevice);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Starts an asynchronous reverse geocode of latLng. The listener later overwrites homeAddress
	 * with the address, or with an empty string when the result is null or has an error.
	 */
	private void reverseGeoCode(LatLng latLng) {
		if(mSearch!=null){
			mSearch.destroy();
		}
		mSearch=GeoCoder.newInstance();
		
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					homeAddress="";
					return;
				}
				homeAddress=result.getAddress();
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					homeAddress="";
				}
			}
		};
		mSearch.setOnGetGeoCodeResultListener(listener);
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(latLng));
		
	}

	@Override
	public void onClick(View v) {

	}		


	
	/**
	 * Makes point the current home point, shows the home icon there in an info window that hides
	 * itself when tapped, and starts the address lookup for it.
	 */
	private void displayInfoWindow(LatLng point){
		mHomeLatLng=point;
		Button b = new Button(getApplicationContext());
		b.setBackgroundResource(R.drawable.popup);
		b.setText("点我点我~");
		BitmapDescriptorFactory.fromView(b);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_home);
		InfoWindow.OnInfoWindowClickListener listener = null;

		// 构造InfoWindow
		// point 描述的位置点
		// -47 InfoWindow y轴偏移量
		listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				bdMap.hideInfoWindow();
			}
		};

		InfoWindow mInfoWindow = new InfoWindow(bitmap, point, -47, listener);
		bdMap.showInfoWindow(mInfoWindow);
		reverseGeoCode(point);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs the activity's resume and pause events forwarded to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.w(TAG, "onDestroy.......");
		// Stops the one-second location updates and releases the geocoder before the map view is
		// destroyed and its reference cleared.
		locClient.stop();
		if(mSearch!=null){
			mSearch.destroy();
			mSearch=null;
		}
		bdMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();

		bitmap.recycle();
	}

}
