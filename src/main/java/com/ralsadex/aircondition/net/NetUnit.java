package com.ralsadex.aircondition.net;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.broadlink.blnetwork.BLNetwork;

/**
 * Sends a Broadlink request off the UI thread and hands the reply to the callback on the UI
 * thread.
 */
public class NetUnit {
	private BLNetwork mBlNetwork;

	public NetUnit(Context context) {
		mBlNetwork = BLNetwork.getInstanceBLNetwork(context);
	}

	public void sendData(final String data, final AsyncTaskCallBack callBack) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				callBack.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				return mBlNetwork.requestDispatch(data);
			}

			@Override
			protected void onPostExecute(String result) {
				callBack.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
