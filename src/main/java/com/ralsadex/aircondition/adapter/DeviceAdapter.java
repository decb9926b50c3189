/*
 * Backs a device list screen whose one Object list mixes three kinds of entry: ManageDevice
 * records, live TCLDevice connections (a UDPDevice counts as local, anything else is treated as an
 * XmppDevice), and any other entry, which is cast to TclOwnDevice and shown as offline. getView
 * binds each row's name, connection icon and lock icon, and wires the row, delete and lock taps.
 * Edit mode shows the delete icon and makes a row tap open EditDeviceActivity; otherwise a row tap
 * queries the device and opens a control page. Network and database work runs on plain threads or
 * AsyncTasks, which update shared AirApplication state and the list on the UI thread. For a device
 * reporting cameraType 1, CheckUpdateTask runs first and may show an update popup instead of
 * opening the page.
 */
package com.ralsadex.aircondition.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.parse.tclac.BLTclAcParse;
import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.DeviceListActivity;
import com.ralsadex.aircondition.activity.EasyPageActivity;
import com.ralsadex.aircondition.activity.EditDeviceActivity;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.activity.TclOwnHomePageActivity;
import com.ralsadex.aircondition.activity.UpdatePopwindow;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.common.UserSettingUnit;
import com.ralsadex.aircondition.data.UpdateInfo;
import com.ralsadex.aircondition.db.dao.ManageDeviceDao;
import com.ralsadex.aircondition.db.dao.TclOwnDeviceDao;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.db.data.TclOwnDevice;
import com.ralsadex.aircondition.json.net.JSONAccessor;
import com.ralsadex.aircondition.net.AsyncTaskCallBack;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.net.ErrCodeParseUnit;
import com.ralsadex.aircondition.net.TclDeviceSendTool;
import com.ralsadex.aircondition.net.data.ByteResult;
import com.ralsadex.aircondition.tools.TCLSendUnit;
import com.ralsadex.aircondition.tools.TCLXmppCommHelper;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;
import com.ralsadex.smart_home.communication_lib.impl.UDPDevice;
import com.ralsadex.smart_home.communication_lib.impl.XmppDevice;
import com.ralsadex.smart_home.communication_lib.interfaces.CommFac;
import com.ralsadex.smart_home.communication_lib.interfaces.TCLDevice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DeviceAdapter extends BaseAdapter
{

    /**
     * Held as the concrete activity so the adapter can call runOnUiThread, startActivity and
     * getWindow; the constructor's cast throws ClassCastException for any other Context.
     */
    private final DeviceListActivity mContext;
    private LayoutInflater mInflater;
    /**
     * Read in getView to choose which icon to show, and again when a row is tapped, so a change
     * only shows on screen after the list redraws.
     */
    private boolean mIsEditMode;
    /**
     * True while a CheckUpdateTask started here is still running; a second qualifying tap in that
     * time only toasts str_checkupdate, and CheckUpdateTask.onPostExecute clears it.
     */
    private boolean isCheckUpdate=false;
    /**
     * The adapter's own copy of the entries; freshDevice replaces its contents and the delete
     * handlers remove from it directly.
     */
    private List<Object> mListDevice;
    /**
     * Singleton used by queryData both to build the outgoing AC info bytes and to parse the
     * device's reply.
     */
    private BLTclAcParse mBLTclAcParse;
    private UserSettingUnit mSettingUnit;
    
    public DeviceAdapter(Context context)
    {
        
        mContext = (DeviceListActivity) context;
        mInflater = LayoutInflater.from(context);
        mListDevice = new ArrayList<Object>();
        mBLTclAcParse = BLTclAcParse.getInstance();
        mSettingUnit=new UserSettingUnit(mContext);
        
    }
    
    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list do
     * not reach the adapter; it does not call notifyDataSetChanged, so the rows only change once
     * that is called.
     */
    public void freshDevice(List<Object> listDevice)
    {
        
        mListDevice.clear();
        mListDevice.addAll(listDevice);
        
    }
    
    @Override
    public int getCount()
    {
        
        return mListDevice.size();
        
    }
    
    @Override
    public Object getItem(int position)
    {
        
        return mListDevice.get(position);
        
    }
    
    @Override
    public long getItemId(int position)
    {
        
        // The position doubles as the id, so ids shift whenever an entry before it is removed.
        return position;
        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        
        // View holder: child views are looked up once per inflated row and kept in the row's tag
        // for reuse when the ListView recycles it.
        Hander hander;
        if (convertView == null)
        {
            // Inflating with a null parent means the root's layout attributes are not resolved
            // against the ListView.
            convertView = mInflater.inflate(R.layout.item_device_layout, null);
            hander = new Hander();
            hander.name = (TextView) convertView.findViewById(R.id.tv_devicename);
            hander.state = (ImageView) convertView.findViewById(R.id.iv_state);
            hander.device = (RelativeLayout) convertView.findViewById(R.id.layout_device);
            hander.delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            hander.lock = (ImageView) convertView.findViewById(R.id.iv_lock);
            convertView.setTag(hander);
        }
        else
        {
            hander = (Hander) convertView.getTag();
        }
        
        Object object = mListDevice.get(position);
        // Tags the state icon with the entry this row now shows; the background status callback
        // below compares against it because a recycled row may show another device by the time the
        // reply arrives.
        hander.state.setTag(object);
        
        // Edit mode swaps the lock icon for the delete icon; both stay bound to the same entry.
        if (mIsEditMode)
        {
            hander.delete.setVisibility(View.VISIBLE);
            hander.lock.setVisibility(View.GONE);
        }
        else
        {
            hander.delete.setVisibility(View.GONE);
            hander.lock.setVisibility(View.VISIBLE);
        }
        
        // Type dispatch: any entry that is neither a ManageDevice nor a TCLDevice falls to the
        // last branch and is cast to TclOwnDevice, which throws for any other type.
        if (object instanceof ManageDevice)
        {
            final ManageDevice device = (ManageDevice) object;
            // placeholder name stored for devices the user never renamed
            if ("_tcl/default/name_".equals(device.getDeviceName())){
                hander.name.setText(R.string.device_default_name);
            }else {
                hander.name.setText(device.getDeviceName());
            }

            // With no network object the state icon is not set here, so it keeps whatever image
            // the reused row last showed.
            if (AirApplication.mBlNetwork != null)
            {
                
                // Each bind of this row starts a new thread and a new status request, so scrolling
                // past the row repeatedly sends repeated requests.
                new Thread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        
                        String sendData = BLNetworkParser.getDeviceState(device.getDeviceMac());
                        String returnMSG = AirApplication.mBlNetwork.requestDispatch(sendData);
                        // "LOCAL" and "REMOTE" pick their icons; any other value, including a
                        // missing status, shows the offline icon.
                        final String sState = BLNetworkParser.getStringParam("status", returnMSG);
                        
                        mContext.runOnUiThread(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                
                                // Reference comparison: if the row was rebound to device B before
                                // device A's status came back, the tag is B and A's result is
                                // dropped.
                                if (hander.state.getTag() != device)
                                {
                                    return;
                                }
                                if ("LOCAL".equals(sState))
                                {
                                    hander.state.setImageResource(R.drawable.local);
                                }
                                else if ("REMOTE".equals(sState))
                                {
                                    hander.state.setImageResource(R.drawable.remote);
                                }
                                else
                                {
                                    hander.state.setImageResource(R.drawable.offline2);
                                }
                                
                            }
                        });
                        
                    }
                }).start();
            }
            
            // A lock value of 1 means locked; any other value shows as unlocked.
            if (device.getDeviceLock() == 1)
            {
                
                hander.lock.setImageResource(R.drawable.lock);
                
            }
            else
            {
                
                hander.lock.setImageResource(R.drawable.unlock);
                
            }
            
            hander.device.setOnClickListener(new OnSingleClickListener()
            {
                
                @Override
                public void doOnClick(View v)
                {
                    
                    if (mIsEditMode)
                    {
                        // The target device is passed to the edit screen through the shared
                        // AirApplication field, not through the Intent.
                        AirApplication.mControlDevice = device;
                        Intent intent = new Intent(mContext, EditDeviceActivity.class);
                        mContext.startActivity(intent);
                    }
                    else
                    {
                        queryData(device);

                    }
                    
                }
            });
            
            hander.delete.setOnClickListener(new OnSingleClickListener()
            {
                
                @Override
                public void doOnClick(View v)
                {
                    
                    // Database and remote deletion run on a background thread while the entry
                    // leaves the shared list and this adapter at once, so the row disappears even
                    // if the background delete later fails and toasts.
                    new DeleteDeviceThread(device).start();
                    
                    AirApplication.allDeviceList.remove(device);
                    mListDevice.remove(device);
                    notifyDataSetChanged();
                    
                }
            });
            
            hander.lock.setOnClickListener(new OnSingleClickListener()
            {
                
                @Override
                public void doOnClick(View v)
                {
                    
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        
                        // The task receives the wanted state: a current lock of 0 gives true, so 1
                        // is sent; any other value gives false, so 0 is sent.
                        new EditDeviceLockTask(device, (device.getDeviceLock() == 0) ? true : false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        
                    }
                    else
                    {
                        
                        new EditDeviceLockTask(device, (device.getDeviceLock() == 0) ? true : false).execute();
                        
                    }
                    
                }
            });
        }
        else if (object instanceof TCLDevice)
        {
            final TCLDevice device = (TCLDevice) object;
            hander.name.setText(device.getDeviceName());
            
            if (device instanceof UDPDevice)
            {

                // UDP connections count as local; every other TCLDevice is cast to XmppDevice and
                // shown as remote or offline by its online flag.
                hander.state.setImageResource(R.drawable.local);
                
            }

            else
            {
                // Unlike the ManageDevice branch, the icon comes from the device object at bind
                // time with no network request.
                if (((XmppDevice)device).isOnline())
                {
                    
                    hander.state.setImageResource(R.drawable.remote);
                    
                }
                else
                {
                    
                    hander.state.setImageResource(R.drawable.offline2);
                    
                }
                
            }
            
            if (device.isDeviceLock())
            {
                
                hander.lock.setImageResource(R.drawable.lock);
                
            }
            else
            {
                
                hander.lock.setImageResource(R.drawable.unlock);
                
            }
            
            hander.device.setOnClickListener(new OnSingleClickListener()
            {
                
                @Override
                public void doOnClick(View v)
                {
                    
                    if (mIsEditMode)
                    {
                        AirApplication.mControlDevice = device;
                        Intent intent = new Intent(mContext, EditDeviceActivity.class);
                        mContext.startActivity(intent);
                    }
                    else
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        {

                            // From Honeycomb on, plain execute() runs AsyncTasks one at a time, so
                            // the thread pool executor keeps this query from waiting behind other
                            // tasks; older versions fall back to execute().
                            new QueryTCLDeviceTask(device).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                        else
                        {

                            new QueryTCLDeviceTask(device).execute();

                        }

                    }

                }
            });
            hander.delete.setOnClickListener(new OnSingleClickListener()
            {

                @Override
                public void doOnClick(View v)
                {
                    // Builds the key used for mMapTclOwnDevice: UDP ids are just lowercased, XMPP
                    // ids are lowercased and cut at '@', so "AbC@host" becomes "abc".
                    String deviceId = "";
                    if (device instanceof UDPDevice)
                    {
                        deviceId = device.getDeviceId().toLowerCase();
                    }
                    else
                    {
                        // XMPP ids carry a domain part after '@'
                        deviceId = device.getDeviceId().toLowerCase().split("@")[0];
                        //delete from server
                        new DeleteServerDeviceThread(deviceId).start();
                    }
                    // Looked up before the map entry is removed two lines below, because
                    // afterwards the stored record could no longer be found for the database
                    // delete.
                    TclOwnDevice ownDevice = AirApplication.mMapTclOwnDevice.get(deviceId);
                    //delete from adapter
                    mListDevice.remove(device);
                    //delete from map
                    AirApplication.mMapTclOwnDevice.remove(deviceId);
                    //delete from db
                    new DeleteDeviceThread(ownDevice).start();
                    // Only XMPP devices are also unbound on the server; both kinds are removed
                    // from this adapter, the map and the database.
                    notifyDataSetChanged();
                }
            });

            hander.lock.setOnClickListener(new OnSingleClickListener()
            {

                @Override
                public void doOnClick(View v)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {

                        new EditTCLDeviceLockTask(device).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                    else
                    {

                        new EditTCLDeviceLockTask(device).execute();

                    }
                }
            });
        }
        else
        {
            // Stored records without a live connection: always drawn offline, and both the row tap
            // and the lock tap only show the not-accessible toast.
            final TclOwnDevice device = (TclOwnDevice) object;
            hander.name.setText(device.getDeviceName());
            hander.state.setImageResource(R.drawable.offline2);
            if (device.isDeviceLock())
            {
                hander.lock.setImageResource(R.drawable.lock);
            }
            else{
                hander.lock.setImageResource(R.drawable.unlock);
            }
            hander.device.setOnClickListener(new OnSingleClickListener(){

                @Override
                public void doOnClick(View v) {
                    CommonUnit.toastShow(mContext, R.string.err_not_access);
                }
            });

            hander.delete.setOnClickListener(new OnSingleClickListener()
            {

                @Override
                public void doOnClick(View v)
                {

                    new DeleteDeviceThread(device).start();
                    // The map entry is removed with the stored id as it is, with no lowercasing or
                    // '@' split.
                    AirApplication.mMapTclOwnDevice.remove(device.getDeviceId());
                    mListDevice.remove(device);
                    notifyDataSetChanged();

                }
            });

            hander.lock.setOnClickListener(new OnSingleClickListener()
            {
                @Override
                public void doOnClick(View v)
                {
                    CommonUnit.toastShow(mContext, R.string.err_not_access);
                }
            });

        }
        return convertView;
        
    }
    
    /**
     * Row view holder, stored in each inflated row's tag by getView.
     */
    class Hander
    {
        
        TextView name;
        ImageView state;
        RelativeLayout device;
        ImageView delete;
        ImageView lock;
        
    }
    
    /**
     * Deletes one stored record off the UI thread; the two constructors limit mDevice to a
     * ManageDevice or a TclOwnDevice, and run picks its branch by type.
     */
    class DeleteDeviceThread extends Thread
    {
        
        Object mDevice;
        
        DeleteDeviceThread(ManageDevice device)
        {
            
            mDevice = device;
            
        }
        DeleteDeviceThread(TclOwnDevice device){
            mDevice = device;
        }

        @Override
        public void run()
        {
            
            // No Runnable was passed to Thread, so super.run() does nothing.
            super.run();
            try
            {
                // The local row is deleted first and the remote delete request is sent only after
                // it, so a database exception skips the network request.
                if (mDevice instanceof ManageDevice){
                    ManageDeviceDao dao = AirApplication.mDatabaseHelper.getManageDeviceDao();
                    dao.deleteDevice((ManageDevice) mDevice);

                    String sendData = BLNetworkParser.deleteDevice(((ManageDevice) mDevice).getDeviceMac());
                    Log.i("_broadlink", "del_send:" + sendData);
                    String result = AirApplication.mBlNetwork.requestDispatch(sendData);
                    Log.i("_broadlink", "del_rec:" + result);
                }
                else{
                    // TclOwnDevice records are removed by id with no network call here; a server
                    // unbind, where needed, is done separately by DeleteServerDeviceThread.
                    TclOwnDeviceDao dao = AirApplication.mDatabaseHelper.getTclOwnDeviceDao();
                    dao.deleteById(((TclOwnDevice) mDevice).getDeviceId());
                }
            }
            catch (Exception e)
            {
                // Any failure in either branch, whether from the database or the network, is
                // reported as the same network error toast on the UI thread.
                e.printStackTrace();
                mContext.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CommonUnit.toastShow(mContext, R.string.err_network);
                    }
                });
            }
            
        }
        
    }
    
    /**
     * Sets the shared control device, builds a request that carries the parser's current AC info
     * bytes, and sends it through mNetUnit; the callback shows a progress dialog before sending
     * and, on the reply, stores the parsed state and navigates or toasts.
     */
    private void queryData(final ManageDevice device){
        AirApplication.mControlDevice = device;
        String sendData = BLNetworkParser.setData((ManageDevice) device, mBLTclAcParse.getAcInfoBytes());
        AirApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack()
        {


            MyProgressDialog mMyProgressDialog;
            
            @Override
            public void onPreExecute()
            {
                
                mMyProgressDialog = MyProgressDialog.createDialog(mContext);
                mMyProgressDialog.setMessage(R.string.waiting);
                mMyProgressDialog.show();
                
            }
            
            @Override
            public void onPostExecute(String returnMSG)
            {
                
                mMyProgressDialog.dismiss();
                // The reply is parsed against AirApplication.mControlDevice, the value set when
                // this query started, not against the captured device.
                ByteResult result = BLNetworkParser.getByteResult((ManageDevice) AirApplication.mControlDevice, returnMSG);
                // Code 0 is success; a non-null result with any other code is turned into a
                // message by ErrCodeParseUnit, and a null result shows the generic network error.
                if (result != null && result.getCode() == 0)
                {
                    
                    ((ManageDevice) AirApplication.mControlDevice).setAcInfo(mBLTclAcParse.parseAcinfo(result.getData()));
                    
                    // Converts the parsed AC info into a TCLInfo so the device carries both forms
                    // for later screens.
                    TCLInfo tclInfo = new TCLInfo();
                    TCLDataParse.copyTCLInfoFromAcInfo(tclInfo, ((ManageDevice) AirApplication.mControlDevice).getAcInfo());
                    ((ManageDevice) AirApplication.mControlDevice).setTclInfo(tclInfo);
                    
                    // Cleared before any navigation so the next screen does not see version info
                    // left over from a previous device.
                    AirApplication.mControlVersionInfo = null;
                    // cameraType 1 routes through CheckUpdateTask with type 0, which later opens
                    // the same pages as the else branch; a tap while a check is running only
                    // toasts.
                    if (tclInfo.cameraType == 1)
                    {
                        if(isCheckUpdate==false) {
                            isCheckUpdate=true;
                            new CheckUpdateTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            CommonUnit.toastShow(mContext, R.string.str_checkupdate);
                        }

                    }
                    else
                    {
                        Intent intent=new Intent();
                        // A UI setting of 1 selects EasyPageActivity; any other value selects
                        // HomePageActivity. CheckUpdateTask repeats this choice for type 0.
                        if(mSettingUnit.getUi()==1){
                            intent.setClass(mContext, EasyPageActivity.class);
                        }
                        else{
                            intent.setClass(mContext, HomePageActivity.class);
                        }
                        mContext.startActivity(intent);

                    }
                    
                }
                else if (result != null)
                {
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
                }
                else
                {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }
                
            }
        });

    }
    /**
     * The constructor runs on the UI thread when the task is created, setting CommFac.currDevice
     * and building the dialog before the query is sent in the background and parsed in
     * onPostExecute.
     */
    private class QueryTCLDeviceTask extends AsyncTask<Void, Void, String>
    {

        private TCLDevice mDevice;
        private MyProgressDialog mMyProgressDialog;
        public QueryTCLDeviceTask(TCLDevice device){
            mDevice = device;
            // The shared current device is set here, before execute, rather than in
            // doInBackground.
            CommFac.currDevice = mDevice;
            mMyProgressDialog = MyProgressDialog.createDialog(mContext);
            mMyProgressDialog.setMessage(R.string.querying);
        }

        @Override
        protected void onPreExecute()
        {
            mMyProgressDialog.show();

        }

        @Override
        protected String doInBackground(Void... params)
        {
            String jsonStr = TclDeviceSendTool.queryStatus(1);
            String result = TCLSendUnit.send(mDevice, jsonStr);
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            mMyProgressDialog.dismiss();
            try
            {
                TclDeviceSendTool.getMsg(result);
                // The parsed status is kept in AirApplication.mControlInfo for the control page
                // opened below.
                AirApplication.mControlInfo = TclDeviceSendTool.getQueryStatus(new TCLInfo(), result);
                TCLInfo tclInfo = AirApplication.mControlInfo;
                // A null parse falls through to opening TclOwnHomePageActivity, the same as any
                // cameraType other than 1; cameraType 1 starts CheckUpdateTask with type 1.
                if(tclInfo != null && tclInfo.cameraType == 1) {
                    if(isCheckUpdate==false) {
                        isCheckUpdate=true;
                        new CheckUpdateTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                        CommonUnit.toastShow(mContext, R.string.str_checkupdate);
                    }
                }else{
                    Intent intent = new Intent(mContext, TclOwnHomePageActivity.class);
                    mContext.startActivity(intent);
                }
            }catch(Exception e){
                CommonUnit.toastShow(mContext, R.string.err_network);
            }
        }
    }
    
    /**
     * Sends the device's name and the wanted lock value in the background; only a result code of 0
     * changes the in-memory device and saves it, and the list is redrawn either way, so a failed
     * request leaves the old icon.
     */
    private class EditDeviceLockTask extends AsyncTask<Void, Void, Void>
    {
        
        private ManageDevice mDevice;
        private MyProgressDialog mMyProgressDialog;
        private boolean mLock = false;
        
        public EditDeviceLockTask(ManageDevice device, boolean lock)
        {
            
            mDevice = device;
            mLock = lock;
            
        }
        
        @Override
        protected void onPreExecute()
        {
            
            super.onPreExecute();
            mMyProgressDialog = MyProgressDialog.createDialog(mContext);
            mMyProgressDialog.setMessage(R.string.waiting);
            mMyProgressDialog.show();
            
        }
        
        @Override
        protected Void doInBackground(Void... params)
        {
            
            // The lock travels as 1 or 0 together with the existing name, so the update also
            // resends the name unchanged.
            String sendData = BLNetworkParser.updateDevice(mDevice.getDeviceMac(), mDevice.getDeviceName(), mLock ? 1 : 0);
            String returnMSG = AirApplication.mBlNetwork.requestDispatch(sendData);
            
            if (BLNetworkParser.getResultCode(returnMSG) == 0)
            {
                
                mDevice.setDeviceLock(mLock ? 1 : 0);
                try
                {
                    
                    ManageDeviceDao dao = AirApplication.mDatabaseHelper.getManageDeviceDao();
                    // A SQLException is only printed; by then the in-memory lock has already
                    // changed, so the row shows the new state even if saving failed.
                    dao.createOrUpdate(mDevice);
                    
                }
                catch (SQLException e)
                {
                    
                    e.printStackTrace();
                    
                }
                
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void v)
        {
            
            super.onPostExecute(v);
            mMyProgressDialog.dismiss();
            notifyDataSetChanged();
            
        }
        
    }
    
    /**
     * Asks the device to flip its lock, then on success flips the live device, mirrors the new
     * value into the stored TclOwnDevice from the map, redraws and saves the record.
     */
    private class EditTCLDeviceLockTask extends AsyncTask<Void, Void, String>
    {
        
        private TCLDevice mDevice;
        private MyProgressDialog mMyProgressDialog;
        
        public EditTCLDeviceLockTask(TCLDevice device)
        {
            
            mDevice = device;
            // Like QueryTCLDeviceTask, it sets the shared current device when the task is created,
            // before anything is sent.
            CommFac.currDevice = mDevice;
            mMyProgressDialog = MyProgressDialog.createDialog(mContext);
            mMyProgressDialog.setMessage(R.string.waiting);

        }
        
        @Override
        protected void onPreExecute()
        {
            
            mMyProgressDialog.show();
            
        }
        
        @Override
        protected String doInBackground(Void... params)
        {

            // Requests the opposite of the current state: a locked device (true) gets a request
            // for false.
            String jsonStr = TclDeviceSendTool.editDeviceLock(!mDevice.isDeviceLock());
            String result = TCLSendUnit.send(mDevice, jsonStr);
            return result;
            
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            
            super.onPostExecute(result);
            mMyProgressDialog.dismiss();
            
            try
            {
                
                String r = TclDeviceSendTool.getSetMessageResult(result);
                // Only the reply value "ok" changes anything; any other value leaves every state
                // unchanged with no message.
                if ("ok".equals(r))
                {
                    // Flipped only after the device confirms, so the value here matches the
                    // request as long as nothing else changed the lock in between.
                    mDevice.setDeviceLock(!mDevice.isDeviceLock());
                    String deviceId = "";
                    if (mDevice instanceof UDPDevice)
                    {
                        deviceId = mDevice.getDeviceId().toLowerCase();
                    }
                    else
                    {
                        // Same key rule as the delete handler, so both find the same map entry.
                        deviceId = mDevice.getDeviceId().toLowerCase().split("@")[0];
                    }
                    TclOwnDevice ownDevice = AirApplication.mMapTclOwnDevice.get(deviceId);
                    ownDevice.setDeviceLock(mDevice.isDeviceLock());
                    // The list is redrawn before the record is saved, so the new icon shows even
                    // if the save then throws and the network error toast appears.
                    notifyDataSetChanged();
                    TclOwnDeviceDao dao = AirApplication.mDatabaseHelper.getTclOwnDeviceDao();
                    dao.createOrUpdate(ownDevice);

                }

            }
            catch (Exception e)
            {
                CommonUnit.toastShow(mContext, R.string.err_network);


            }
            
        }
        
    }
    
    /**
     * Fetches UpdateInfo in the background; if camera_version is above 0 it shows an update popup
     * and opens no page, otherwise, or when the fetch returns null, it opens the control page
     * chosen by toActivityType.
     */
    private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo>
    {
        
        MyProgressDialog mMyProgressDialog;
        /**
         * 0 means the ManageDevice pages (EasyPage or HomePage by UI setting), and any other value
         * means TclOwnHomePageActivity; queryData passes 0 and QueryTCLDeviceTask passes 1.
         */
        private int toActivityType=0;
        public CheckUpdateTask(int type){
            toActivityType = type;
        }
        @Override
        public void onPreExecute()
        {
            mMyProgressDialog = MyProgressDialog.createDialog(mContext);
            mMyProgressDialog.setMessage(R.string.waiting);
            mMyProgressDialog.show();
            
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected UpdateInfo doInBackground(Void... params)
        {
            
            JSONAccessor jsonAccessor = new JSONAccessor(mContext, 2);
            jsonAccessor.enableJsonLog(true);
            UpdateInfo result = (UpdateInfo) jsonAccessor.execute("http://updates.example/soft/AirConditionVersion.html", null, UpdateInfo.class);
            return result;
            
        }
        
        @Override
        protected void onPostExecute(final UpdateInfo result)
        {
            mMyProgressDialog.dismiss();
            // Cleared here, on the UI thread, so the next qualifying tap can start a new check.
            isCheckUpdate=false;
            if (result != null)
            {

                // A positive camera version shows the popup; its confirm button hands the result's
                // URL to AirApplication.updateApk and closes the window, and no control page opens
                // on this path.
                if (result.getCamera_version() > 0)
                {
                    final UpdatePopwindow updatewindow = new UpdatePopwindow(mContext);
                    updatewindow.showWindow(mContext.getWindow().getDecorView());
                    updatewindow.setInfo(result.getUpdates());
                    updatewindow.setSurcBtlicklistener(new View.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(View v)
                        {
                            AirApplication mApplication = (AirApplication) mContext.getApplication();
                            mApplication.updateApk(result.getUrl());
                            updatewindow.dismissWindow();
                            
                        }
                    });

                }
                else{
                    if(toActivityType==0) {
                        Intent intent=new Intent();
                        if(mSettingUnit.getUi()==1){
                            intent.setClass(mContext, EasyPageActivity.class);
                        }
                        else{
                            intent.setClass(mContext, HomePageActivity.class);
                        }
                        mContext.startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(mContext, TclOwnHomePageActivity.class);
                        mContext.startActivity(intent);
                    }
                }

            }
            else{
                // A null result is handled exactly like no available update, so a failed check
                // still opens the control page.
                if(toActivityType==0) {
                    Intent intent=new Intent();
                    if(mSettingUnit.getUi()==1){
                        intent.setClass(mContext, EasyPageActivity.class);
                    }
                    else{
                        intent.setClass(mContext, HomePageActivity.class);
                    }
                    mContext.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(mContext, TclOwnHomePageActivity.class);
                    mContext.startActivity(intent);
                }
            }

            
        }
        
    }

    public boolean ismIsEditMode()
    {
        return mIsEditMode;
    }

    /**
     * Only stores the flag; the delete and lock icons change once the list redraws.
     */
    public void setmIsEditMode(boolean mIsEditMode)
    {
        this.mIsEditMode = mIsEditMode;
    }

    /**
     * Unbinds a device from the signed-in user on the server; callers pass the lowercased id cut
     * at '@', not a MAC, and nothing is sent when the user name is empty.
     */
    private class DeleteServerDeviceThread extends Thread{

        private String mDeviceMac;
        public DeleteServerDeviceThread(String deviceMac){
            mDeviceMac = deviceMac;
        }
        @Override
        public void run(){
            super.run();
            String userName = AirApplication.mUserName;
            if(!TextUtils.isEmpty(userName)){
                String jsonStr = TclDeviceSendTool.unbindDevice(userName,mDeviceMac);
                // The reply is only logged; a failed unbind is not reported to the user and the
                // local deletion still goes ahead.
                String deleteResult = TCLXmppCommHelper.getInstance().sendMessageForResult(jsonStr, null);
                Log.d("_broadlink","deleteResult:"+deleteResult);
            }
        }
    }
}
