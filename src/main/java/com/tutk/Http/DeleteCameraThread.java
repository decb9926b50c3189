/*
 * Asks the account server to delete a camera by UID through an HTTP GET to deviceEdit.php with
 * cmd=delete, carrying the session cookies. Outcomes go to a UI Handler as empty messages: 4 for
 * success and 5 for failure. Each response line is parsed as a separate XML document whose first
 * deleteRetValue picks the message, so a reply of several lines can post several messages. A
 * non-200 status, parse errors and I/O errors each post 5. The reader and the client are released
 * in the finally block.
 */
package com.tutk.Http;

import android.os.Handler;

import com.tutk.System.AoNiApplication;
import com.tutk.Thread.SafeThread;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DeleteCameraThread extends SafeThread 
{
	private String mUid;
	/**
	 * Must be non-null, since every outcome path posts a message to it.
	 */
	private Handler uihandler;
	
	public DeleteCameraThread(String uid,Handler handler){
		mUid = uid;	
		uihandler = handler;
	}
	private void deleteCamera(){
		String httpUrl = null;
		HttpGet httpRequest = null;
		HttpResponse httpResponse = null;
		InputStreamReader in = null;
		BufferedReader buffer;
		String inputLine;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			String myUrl = AoNiApplication.getInstance().getHttpUrl();
			// The UID is appended to the query without URL encoding.
			httpUrl = (new StringBuilder(String.valueOf(myUrl))).append("/UserAccount/deviceEdit.php?cmd=delete&deviceUID=").append(mUid).toString();
			// Up to 5 retries, including requests that were already sent.
			DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(5, true);
			httpRequest = new HttpGet(httpUrl);
            httpClient.setHttpRequestRetryHandler(retryHandler);
			httpClient.setCookieStore(AoNiApplication.getInstance().getSessionCookieStore());
			httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == 200)
			{
				in = new InputStreamReader(httpResponse.getEntity().getContent());
				buffer = new BufferedReader(in);
				String TAG = "deleteRetValue";
				Document document = null;
				// Unlike the insert and update threads, there is no early return or sleep; every
				// parsed line posts its own message.
				while( (inputLine = buffer.readLine()) != null )
				{
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder;
 					try {
						builder = dbf.newDocumentBuilder();
						InputStream stream = new ByteArrayInputStream(inputLine.getBytes()); 
						document = builder.parse(stream);  
					} catch (SAXException e) {
						e.printStackTrace();
						uihandler.sendEmptyMessage(5);
						continue;
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						uihandler.sendEmptyMessage(5);
						continue;
					}
					Element root = document.getDocumentElement();
					NodeList delete = root.getElementsByTagName(TAG);
					// For example, deleteRetValue 0 posts 4; any other integer, such as 1, posts
					// 5.
					int ret = Integer.valueOf(((Element)delete.item(0)).getFirstChild().getNodeValue());
					if(ret != 0)
					{
						System.out.println( "delete fail" );
						uihandler.sendEmptyMessage(5);
						continue;
					}else{
						System.out.println("delete success");
						uihandler.sendEmptyMessage(4);
					}
				}
			}
			else
			{
				uihandler.sendEmptyMessage(5);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			uihandler.sendEmptyMessage(5);
		} catch (IOException e) {
			e.printStackTrace();
			uihandler.sendEmptyMessage(5);
		} finally {
			// in stays null when the status is not 200 or execute throws, hence the null check.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public void run(){
		deleteCamera();
	}
}
