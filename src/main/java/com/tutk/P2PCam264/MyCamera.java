/*
 * Camera subclass that keeps the name, UID, account and password, and registers itself as its own
 * IOTC listener with empty callbacks. It decodes two sets of feature bits. The first is the base
 * class's per-channel service type, where a cleared bit means supported. The second is a server
 * mask stored through setServMask, where a set bit means supported.
 */
package com.tutk.P2PCam264;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.UUID;

public class MyCamera extends Camera implements IRegisterIOTCListener {

    private String  device_name;
    private String  device_id;
    private String  device_account;
    private String  device_pwd;
    /**
     * -1 has every bit set, so each getDevice*Support method returns true until setServMask stores
     * a real mask.
     */
    private int     serverMask = -1;
    private int     mEventCount = 0;
    /**
     * A fresh random UUID for each instance; getUUID returns its string form.
     */
    private UUID mUUID = UUID.randomUUID();
	public  int	    LastAudioMode;
    
    public MyCamera(String name, String uid, String acc, String pwd){

    	this.device_name = name;
        this.device_id = uid;
        this.device_account = acc;
        this.device_pwd = pwd;

        // Self-registration adds this object to the listeners that frame and IO-control events are
        // sent to, so those events reach the empty methods below.
        this.registerIOTCListener(this);
    }

    @Override
    public void connect(String uid) {
    	super.connect(uid);
    	
    	// Set after super.connect, so getUID reports the uid last connected to.
    	this.device_id = uid;
    }
    
    @Override
    public void disconnect() {
    	super.disconnect();
    }
    
    public String getUUID(){
    	
    	return mUUID.toString();
    }

    public String getName(){

        return this.device_name;
    }
    
    public void setName(String name){

        this.device_name = name;
    }

    public String getUID(){
    	
    	return this.device_id;
    }

    public String getPassword(){

        return this.device_pwd;
    }
    
    public void setPassword(String pwd) {
    	
        this.device_pwd = pwd;
    }

    public void resetEventCount() {
    	
    	this.mEventCount = 0;
    }
    
    public int getEventCount() {
        
    	return this.mEventCount;
    }
    
    public String getAcc() {

        return this.device_account;
    }
    
    public boolean getAudioInSupported(int avChannel) {
    	
    	// Inverted sense: a 0 bit means supported. Example: a service type of 0x05 makes audio-in
    	// and pan-tilt unsupported while audio-out stays supported.
    	return (getChannelServiceType(avChannel) & 0x01) == 0;
    }
    
    public boolean getAudioOutSupported(int avChannel) {
    	
    	return (getChannelServiceType(avChannel) & 0x02) == 0;
    }
    
    public boolean getPanTiltSupported(int avChannel) {
    	
    	return (getChannelServiceType(avChannel) & 0x04) == 0;
    }
    
    public boolean getEventListSupported(int avChannel) {
    	
    	return (getChannelServiceType(avChannel) & 0x08) == 0;
    }
    
    public boolean getPlaybackSupported(int avChannel) {
    	
    	return (getChannelServiceType(avChannel) & 0x10) == 0;
    }
    
    public boolean getWiFiSettingSupported(int avChannel) {
    	
    	return (getChannelServiceType(avChannel) & 0x20) == 0;
    }
    
    public boolean getEventSettingSupported(int avChannel) {
    	
    	return (getChannelServiceType(avChannel) & 0x40) == 0;
    }
    
    public boolean getRecordSettingSupported(int avChannel) {
    	
    	return (getChannelServiceType(avChannel) & 0x80) == 0;
    }
    
    public boolean getSDCardFormatSupported(int avChannel) {
    	
    	return (getChannelServiceType(avChannel) & 0x100) == 0;
    }
    
    public boolean getVideoFlipSupported(int avChannel) {
    	
    	return (getChannelServiceType(avChannel) & 0x200) == 0;
    }
    
    public boolean getEnvironmentModeSupported(int avChannel) {
    	
    	return (getChannelServiceType(avChannel) & 0x400) == 0;
    }
    public boolean getMultiStreamSupported(int avChannel) {
    	
    	return (getChannelServiceType(avChannel) & 0x800) == 0;
    }
    
    /**
     * Returns 141 when the bit is clear and 139 when it is set.
     */
    public int getAudioOutEncodingFormat(int avChannel) {
    	
    	// audio codec id chosen by the 0x1000 service bit
    	return (getChannelServiceType(avChannel) & 0x1000) == 0 ? 
    			141 : 139;
    }
    
    public boolean getVideoQualitySettingSupport(int avChannel) {

    	return (getChannelServiceType(avChannel) & 0x2000) == 0;
    }
    
    public boolean getDeviceInfoSupport(int avChannel) {

    	return (getChannelServiceType(avChannel) & 0x4000) == 0;
    }

//-------------- ServMask ------------------
    public void setServMask(int servmask) {
        
    	this.serverMask = servmask;
    }

    public int getServMask() {
        
    	return this.serverMask;
    }

    public boolean getDeviceMicSupport() {

        // Opposite sense to the channel service bits: a set bit means supported. Example: a mask
        // of 0x03 reports mic and speaker but no wifi.
        return (this.serverMask & 0x01) == 0x01;
    }

    public boolean getDeviceSpeakerSupport() {

        return (this.serverMask & 0x02) == 0x02;
    }

    public boolean getDeviceWifiSupport() {

        return (this.serverMask & 0x04) == 0x04;
    }

    public boolean getDeviceIOAlarmSupport() {

        return (this.serverMask & 0x08) == 0x08;
    }

    public boolean getDeviceSDRecordSupport() {

        return (this.serverMask & 0x10) == 0x10;
    }

    public boolean getDeviceRotateSupport() {

        return (this.serverMask & 0x20) == 0x20;
    }
    
// -------------- IRegisterIOTCListener ---------------
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
    }
    
    /**
     * The decode thread calls this for each registered listener with every YUV frame; for this
     * self-registration the frames are discarded.
     */
    @Override
    public void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuv, int width, int height) {
		
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    	
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

    }
}
