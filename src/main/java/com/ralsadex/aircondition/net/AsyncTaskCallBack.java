package com.ralsadex.aircondition.net;

/**
 * Callbacks of NetUnit.sendData: onPreExecute on the caller's thread before the request,
 * onPostExecute on the UI thread with the Broadlink reply.
 */
public interface AsyncTaskCallBack {
	void onPreExecute();

	void onPostExecute(String result);
}
