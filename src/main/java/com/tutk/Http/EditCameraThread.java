/*
 * Updates a camera's stored name and password on the account server through an HTTP GET to
 * deviceEdit.php with cmd=update, run on its own thread. It follows the same request and response
 * flow as the insert thread but reads updateRetValue. The name and password are URL-encoded as
 * UTF-8, the UID is appended as given and the session cookie store is attached. Only a 200 reply
 * is read. Each line is parsed as its own XML document: a nonzero result returns at once,
 * otherwise a 2 s sleep follows the read. No status or result is passed back to the caller.
 */
package com.tutk.Http;

import com.tutk.System.AoNiApplication;
import com.tutk.Thread.SafeThread;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;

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

public class EditCameraThread extends SafeThread {
    /**
     * Values sent to the server; the name and password fields are overwritten with their encoded
     * forms when editCamera runs.
     */
    private String mDeviceUID;
    private String mDeviceName;
    private String mDevicePwd;

    public EditCameraThread(String UID, String Name, String Pwd) {
        mDeviceUID = UID;
        mDeviceName = Name;
        mDevicePwd = Pwd;
    }

    private void editCamera() {
        String httpUrl = null;
        HttpGet httpRequest = null;
        HttpResponse httpResponse = null;
        InputStreamReader in;
        BufferedReader buffer;
        String inputLine;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // URLEncoder turns spaces into '+', so the name "Front door" is sent as Front+door.
            mDeviceName = URLEncoder.encode(mDeviceName, "UTF-8");
            mDevicePwd = URLEncoder.encode(mDevicePwd, "UTF-8");
            String myUrl = AoNiApplication.getInstance().getHttpUrl();
            httpUrl = (new StringBuilder(String.valueOf(myUrl))).append("/UserAccount/deviceEdit.php?").append("cmd=update&").append("deviceName=").append(mDeviceName).append("&deviceUID=").append(mDeviceUID).append("&devicePwd=").append(mDevicePwd).toString();
            // Up to 5 retries, including requests that were already sent.
            DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(5, true);
            httpRequest = new HttpGet(httpUrl);
            httpClient.setHttpRequestRetryHandler(retryHandler);
            // The shared session cookie store makes the request carry the current session's
            // cookies.
            httpClient.setCookieStore(AoNiApplication.getInstance().getSessionCookieStore());
            httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                in = new InputStreamReader(httpResponse.getEntity().getContent());
                buffer = new BufferedReader(in);
                try {
                String TAG = "updateRetValue";
                Document document = null;
                // readLine strips line ends, so each line must be a complete XML document on its
                // own.
                while ((inputLine = buffer.readLine()) != null) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = dbf.newDocumentBuilder();
                        InputStream stream = new ByteArrayInputStream(inputLine.getBytes());
                        document = builder.parse(stream);
                    } catch (SAXException e) {
                        e.printStackTrace();
                        continue;
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                        // A parser configuration failure also skips to the next line instead of
                        // using a stale document.
                        continue;
                    }
                    Element root = document.getDocumentElement();
                    NodeList insert = root.getElementsByTagName(TAG);
                    // For example, <r><updateRetValue>0</updateRetValue></r> gives 0 and reading
                    // goes on; a value of 1 would end the method.
                    int ret = Integer.valueOf(((Element) insert.item(0)).getFirstChild().getNodeValue());
                    if (ret != 0) {
                        // The finally blocks still close the reader and shut down the client; only
                        // the sleep is skipped.
                        return;
                    }
                }
                } finally {
                    // Closes the response stream whether the loop ends normally, returns early or
                    // throws.
                    in.close();
                }
                Thread.sleep(2000);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
        } finally {
            // Runs on every path, so the connections are released even when execute throws.
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    public void run() {
        editCamera();
    }
}
