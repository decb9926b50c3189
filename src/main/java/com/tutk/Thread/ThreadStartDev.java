/*
 * Opens the AV client on one channel of a camera session, retrying until it starts, fails for
 * good, or the thread is stopped. run polls every 100 ms until mCamera.mSID is non-negative, tells
 * every registered listener state 1, then calls avClientStart. Success stores the AV index and
 * service type, reports state 2 and ends the thread. Codes -20016 and -20011 report state 6 and
 * retry at once, -20009 reports state 5 and ends, and any other failure waits up to one second on
 * mWaitObject before retrying. SafeStop wakes that wait.
 */
package com.tutk.Thread;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class ThreadStartDev extends SafeThread
{
	/**
	 * Used only for the one-second pause between generic retries, so SafeStop can cut that pause
	 * short.
	 */
	private Object mWaitObject = new Object();

	private AVChannel mAVChannel;
	private Camera mCamera;

	public ThreadStartDev(AVChannel avChannel, Camera camera)
	{
		mAVChannel = avChannel;
		mCamera = camera;
	}

	@Override
	public void SafeStop()
	{
		// avClientExit is skipped while no session exists, because a negative session id means
		// there is nothing to exit.
		if(mCamera.mSID >= 0)
		{
			// 先发送avClientExit
			Camera.AoNiLogI("IOTCamera", "avClientExit(" + mCamera.mSID + ", " + mAVChannel.getChannel() + ")");
			AVAPIs.avClientExit(mCamera.mSID, mAVChannel.getChannel());
		}
		synchronized (mWaitObject)
		{
			// Wakes a pending mWaitObject.wait(1000) so the loop re-checks isRunFlag without
			// waiting out the full second.
			mWaitObject.notify();
		}

		super.SafeStop();
	}

	@Override
	public void run()
	{
		int i = 0;
		int nRetryForAVClientStart = 0;

		while(isRunFlag)
		{
			// Wait until the session is connected
			if(mCamera.mSID < 0)
			{
				try
				{
					synchronized (mCamera.mWaitObjectForConnected)
					{
						// The timed wait bounds each check at 100 ms even if no one notifies, so a
						// stop request is noticed quickly.
						mCamera.mWaitObjectForConnected.wait(100);
					}
				}
				catch (Exception e)
				{
				}
				continue;
			}

			// 返回状态：Connect to the server
			synchronized (mCamera.mIOTCListeners)
			{
				for(i = 0; i < mCamera.mIOTCListeners.size(); i++)
				{
					IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
					listener.receiveChannelInfo(mCamera, mAVChannel.getChannel(), 1);
				}
			}

			// The one-element array is an out-parameter that avClientStart fills with the service
			// type; it stays -1 if the call leaves it untouched.
			int[] nServType = new int[1];
			nServType[0] = -1;
			int avIndex = AVAPIs.avClientStart(mCamera.mSID,
					mAVChannel.getViewAcc(),
					mAVChannel.getViewPwd(),
					30,
					nServType,
					mAVChannel.getChannel());

			long servType = nServType[0];
			if(avIndex >= 0)
			{
				mAVChannel.setAVIndex(avIndex);
				mAVChannel.setServiceType(servType);
				for(i = 0; i < mCamera.mIOTCListeners.size(); i++)
				{
					IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
					listener.receiveChannelInfo(mCamera, mAVChannel.getChannel(), 2);
				}
				// A started channel ends the thread; no further monitoring happens here.
				break;
			}
			else
			{
				if(avIndex == -20016
						|| avIndex == -20011)
				{
					// Report the state, then try again
					for(i = 0; i < mCamera.mIOTCListeners.size(); i++)
					{
						IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
						listener.receiveChannelInfo(mCamera, mAVChannel.getChannel(), 6);
					}
					continue;
				}
				else if(avIndex == -20009)
                {
                    // wrong view account or password
                    for(i = 0; i < mCamera.mIOTCListeners.size(); i++)
                    {
                        IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
                        listener.receiveChannelInfo(mCamera,
                                mAVChannel.getChannel(),
                                5);
                    }
                    break;
                }
                else
                {
					// retry step c)
					if(nRetryForAVClientStart == 3)
					{
						break;
					}

					nRetryForAVClientStart++;
					try {
						synchronized (mWaitObject) {
							mWaitObject.wait(1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		Camera.AoNiLogI("IOTCamera", "===ThreadStartDev exit===");
 	}
}
