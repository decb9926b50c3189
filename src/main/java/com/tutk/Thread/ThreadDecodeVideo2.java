/*
 * Decode loop for one AV channel. It pulls frames from the channel queue and decodes H.264 frames
 * into a shared YUV buffer. It paces output by comparing device timestamps with the wall clock and
 * drops queued frames when it falls more than 3 seconds behind. Each decoded frame goes to every
 * registered listener. Every frame's slot goes back through netBufFree, and non-H.264 frames are
 * freed without decoding. When the run flag clears, it releases the decoder and recycles the
 * bitmap.
 */
package com.tutk.Thread;

import android.graphics.Bitmap;

import com.decoder.util.DecH264;
import com.decoder.util.DecMpeg4;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.TkVersion;

import java.nio.ByteBuffer;

public class ThreadDecodeVideo2 extends SafeThread{
	static final int MAX_FRAMEBUF = 1280 * 720 *2;
	// codec id of H.264 frames
	private static final int CODEC_ID_H264 = 78;
	private Camera mCamera;
    private AVChannel mAVChannel;
	
	public ThreadDecodeVideo2(AVChannel av, Camera camera) {
		    this.mAVChannel = av;
		    this.mCamera = camera;
	}
	
	@Override
	public void run(){
		int videoWidth = 0;
		int videoHeight = 0;
		long loopAvTime = 0;
		long pLastFrameTs = 0;
		long firstAvTime = 0;
		long firstDevTime = 0;
		// DecoderNal fills this array; indices 2 and 3 are read back as width and height.
		int[] frmNo = new int[4];
		ByteBuffer bytBuffer = null;
		Bitmap bmp = null;		

		int[] width = new int[1];
		int[] height = new int[1];
		int[] ret_size = new int[1];
		boolean bInit = false;
		boolean bInitH264 = false;
		boolean bInitMpeg4 = false;
		boolean bLastFram = false;
			
		mAVChannel.VideoFPS = 0;
		// Camera.yuvdata is a static array, so the decoder output and LastFrame are the same
		// shared buffer.
		mAVChannel.LastFrame = Camera.yuvdata;
		byte[] bmpBuff = mAVChannel.LastFrame;
		mAVChannel.VideoWidth = 0;
		mAVChannel.VideoHight = 0;
		
		while (isRunFlag) {

			if (mAVChannel.VideoFrameQueue.getCount() > 0) {
				AVFrame videoFrame = mAVChannel.VideoFrameQueue.removeHead();
				if(videoFrame == null){
					continue;
				}
				int frmSize = videoFrame.getFrmSize();
				
				// After a lag drop, P-frames are discarded until the next I-frame, because they
				// depend on frames that were skipped.
				if(bLastFram == true && videoFrame.isIFrame() == false){
					Camera.videoDataBuffer.netBufFree(videoFrame.bufindex);
    				continue;
    			}
				bLastFram = false;
				// drop queued frames while playback lags more than 3s behind
				while( (mAVChannel.VideoFrameQueue.getCount() > 0)&&(loopAvTime> 3000)){		 				
				 			int skipTotalTime = 0;
		    				int skipTime = 0;
		    				bLastFram = true;
	    				 	// Dropping stops at an I-frame so decoding resumes from a complete
	    				 	// picture; skipTime is 0 here, so loopAvTime is unchanged.
	    				 	if(mAVChannel.VideoFrameQueue.isFirstIFrame()){
	    				 		bLastFram = false;
	    				 		loopAvTime = loopAvTime - skipTime;
	    				 		break;
	    				 	}

	    	    			AVFrame fr = mAVChannel.VideoFrameQueue.removeHead();

	    	    			if(fr == null){
	    	    				break;
	    	    			}
    	    				// Example: with a lag of 3500 ms, dropping a frame 100 ms after the
    	    				// last one leaves a lag of 3400 ms, and dropping continues until the
    	    				// lag is 3000 ms or less.
    	    				skipTime = (int)(fr.getTimeStamp()-pLastFrameTs);
    	    				skipTotalTime += skipTime;
    	    				
    	    				Camera.AoNiLogI("IOTCamera", "low decode performance, drop " + (fr.isIFrame() ? "I" : "P") + " frame, skip time: " + (fr.getTimeStamp()-pLastFrameTs) + ", total skip: " + skipTotalTime);
    	    						    	    				
    	    				pLastFrameTs = fr.getTimeStamp();
						Camera.videoDataBuffer.netBufFree(fr.bufindex);	    				
	    	    			loopAvTime -= skipTime;
			    }	
				if(frmSize > 0){

					ret_size[0] = 0;
					width[0] = 0;
					height[0] = 0;
					if(videoFrame.getCodecId() == CODEC_ID_H264){
						
						if(!bInitH264){
							DecH264.InitDecoder();
							bInitH264 = true;
						}
						
						DecH264.DecoderNal(videoFrame.frmData, frmSize, frmNo, bmpBuff);

						Camera.videoDataBuffer.netBufFree(videoFrame.bufindex);
    					videoFrame.frmData = null;	
					}else{
						Camera.videoDataBuffer.netBufFree(videoFrame.bufindex);
						videoFrame.frmData = null;
					}
					if(videoFrame.getCodecId() == CODEC_ID_H264){
						
						width[0] = frmNo[2];
						height[0] = frmNo[3];

						if (TkVersion.getSdkInt() >= 8){
							// Size of a YUV 4:2:0 frame, for example 640x480 gives 460800 bytes;
							// older SDKs use 2 bytes per pixel.
							ret_size[0] = width[0] * height[0] * 3 / 2;
						}else{
							ret_size[0] = width[0] * height[0] * 2;
						}
					}
					
					// Nothing is delivered or counted when no picture came out; non-H.264 frames
					// always land here because ret_size stays 0.
					if(ret_size[0] <= 0 || width[0] <= 0 || height[0] <= 0){
						
					}
					else {
						
						// A change in resolution clears bInit, and on older SDKs a new RGB565
						// bitmap is made at the new size.
						if(videoWidth != width[0]||
								videoHeight != height[0]){
							videoWidth = width[0];
							videoHeight = height[0];
							if(TkVersion.getSdkInt() < 8){
								
								bytBuffer = ByteBuffer.wrap(bmpBuff); 
								bmp = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
							}
							mAVChannel.VideoWidth = videoWidth;
							mAVChannel.VideoHight = videoHeight;
							bInit = false;
						}
						
						if(!bInit){
							
							if(TkVersion.getSdkInt() < 8){
								bytBuffer.position(0);
								if (bmp != null && !bmp.isRecycled())
								{
									bmp.copyPixelsFromBuffer(bytBuffer);
								}
							}
							bInit = true;
						}
												
						if(videoFrame != null && firstAvTime != 0 && firstDevTime != 0)
						{		    		
							long now = System.currentTimeMillis();
							// Example: with a base of device time 10000 at wall clock 50000, a
							// frame stamped 10500 at 50300 sleeps 200 ms. At 54000 the value is
							// -3500, which sets loopAvTime to 3500 and starts dropping on the next
							// frame.
							long sleepTime = videoFrame.getTimeStamp() - firstDevTime + firstAvTime - now;
							loopAvTime = sleepTime * -1;
	    		    		
							if(sleepTime >= 0)
							{ 
								// A gap of more than 1 s between frames rebases the clock, and a
								// long wait becomes a 33 ms sleep.
								if (videoFrame.getTimeStamp() - pLastFrameTs > 1000)
								{
									firstDevTime = videoFrame.getTimeStamp();
									firstAvTime = now;	
	    		    				
									Camera.AoNiLogI("IOTCamera", "RESET base timestamp");	
	    		    				
									if (sleepTime > 1000)
									{
										sleepTime = 33;
									}
								}
	    		    			
								if(sleepTime > 1000)//control max delay 1000ms
								{
									sleepTime = 1000;
								}

								try {
									Thread.sleep( sleepTime );
								} catch (Exception e) {

								}
							}
							pLastFrameTs = videoFrame.getTimeStamp();
	    		    	}			
	    		    	// The first delivered frame sets the timing base, so it is never delayed.
	    		    	if(firstDevTime == 0 || firstAvTime == 0){
	    		    		pLastFrameTs = videoFrame.getTimeStamp();
	    		    		firstDevTime = pLastFrameTs;
	    		    		firstAvTime = System.currentTimeMillis();
	    		    	}			
		    	    			
	    		    	mAVChannel.VideoFPS ++;	

	    				// Listeners are iterated while holding the list's lock; newer SDKs get the
	    				// YUV buffer, older ones get the bitmap.
	    				synchronized (mCamera.mIOTCListeners) {
	    					for (int i = 0; i < mCamera.mIOTCListeners.size(); i++) {
	    						IRegisterIOTCListener l = (IRegisterIOTCListener)mCamera.mIOTCListeners.get(i);
	    						if(l != null && mCamera != null && bInit == true){
	    							if (TkVersion.getSdkInt() >= 8) {
	    								Camera.AoNiLogI("IOTCamera", " receiveFrameYuvData ");
	    								l.receiveFrameYuvData(mCamera, mAVChannel.getChannel(), bmpBuff, videoWidth, videoHeight);
	    							}
	    							else
	    								l.receiveFrameData(mCamera, mAVChannel.getChannel(), bmp);
	    						}
	    					}
	    				}
	    				// On newer SDKs bmp is never created, so LastBitmap stays null.
	    				mAVChannel.LastBitmap = bmp;	
					}
	    		}	    	
				else{
					Camera.videoDataBuffer.netBufFree(videoFrame.bufindex);
		            videoFrame.frmData = null;
				}
			}
			else {
	    		try {
					// Idle poll while the queue is empty; an interrupt from SafeStop only cuts the
					// wait short.
					Thread.sleep(32);
				} catch (InterruptedException e) {

				}
			}
		}
		// Runs after the loop exits, so the decoder is released on the thread that used it.
		if(bInitH264){
			DecH264.UninitDecoder();		
		}
		if(bInitMpeg4){
			DecMpeg4.UninitDecoder();		
		}
		mAVChannel.LastFrame = null;
		if (bmp != null && !bmp.isRecycled())
		{	
			bmp.recycle();
		}
		System.gc();
    }
}
