package com.tutk.Http;

import android.os.Handler;

import com.tutk.System.AoNiApplication;
import com.tutk.Thread.SafeThread;
import com.tutk.Ui.Toolkit.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stores the account's message notice mode (0 off, 1 sound, 2 vibrate, 3 both) on the camera
 * cloud. Reports to the handler: MSG_IN_PROGRESS, then MSG_CONNECT_SUCCESS with arg1 = the mode,
 * or MSG_CONNECT_FAIL.
 */
public class SetMessageNoticeThread extends SafeThread
{
	private Handler mHandler;
	private int mSelect;

	public SetMessageNoticeThread(Handler handler, int select) {
		mHandler = handler;
		mSelect = select;
	}

	private boolean setMessageNotice() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			String httpUrl = AoNiApplication.getInstance().getHttpUrl() + "/UserAccount/msgNotice.php?notice=" + mSelect;
			httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(5, true));
			httpClient.setCookieStore(AoNiApplication.getInstance().getSessionCookieStore());
			HttpResponse httpResponse = httpClient.execute(new HttpGet(httpUrl));
			if (httpResponse.getStatusLine().getStatusCode() != 200)
				return false;
			BufferedReader buffer = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			String inputLine;
			int ret = -1;
			// every line of the response is its own XML document
			while ((inputLine = buffer.readLine()) != null) {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(inputLine.getBytes())).getDocumentElement();
				NodeList notice = root.getElementsByTagName("noticeRetValue");
				ret = Integer.valueOf(((Element) notice.item(0)).getFirstChild().getNodeValue());
			}
			buffer.close();
			return ret == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void run() {
		mHandler.sendEmptyMessage(Utils.MSG_IN_PROGRESS);
		if (setMessageNotice())
			mHandler.obtainMessage(Utils.MSG_CONNECT_SUCCESS, mSelect, 0).sendToTarget();
		else
			mHandler.sendEmptyMessage(Utils.MSG_CONNECT_FAIL);
	}
}
