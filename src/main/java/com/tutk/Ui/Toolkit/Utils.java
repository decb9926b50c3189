/*
 * Static helpers for one Android app cover push registration driven by stored preferences, short
 * toasts, debug-gated logging, a full-width dialog, dp/sp conversion and activity transition
 * animations. The storage helpers pick and check a storage location from the "storagepath"
 * preference. getSystemPath and isSDCardValid both use the primary storage when that preference is
 * 0. Otherwise they probe secondary storage, using the app's external files directories on API 19
 * and later, and the mount table read by getExterPath on older releases. getDialog sizes its
 * window through getDeviceWH, which reads getDidplayMatric.
 */
package com.tutk.Ui.Toolkit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tordetix.R;
import com.tutk.System.AoNiApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	public static final int MSG_IN_PROGRESS		= 0x01;
	public static final int MSG_CONNECT_FAIL 	= 0x02;
	public static final int MSG_CONNECT_SUCCESS = 0x03;
	private static String Tag = "Utils";
	public static boolean DEBUG = true;
	public static int NTF_TYPE_ONGOING  = 0;
	public static int NTF_TYPE_ALARM 	= 1;
	public static int NTF_TYPE_UPDATE 	= 2;
	

	/**
	 * Push stays stopped unless "msgnotice" is between 0 and 3 and an "email" is stored. Otherwise
	 * push is resumed if it was stopped and initialised, and the alias becomes the Base64 of the
	 * email's UTF-8 bytes, e.g. "ab" gives "YWI=" and then "YWI".
	 */
	public static void initJPush(){
		final int select = AoNiApplication.getInstance().getPreference().getPreferenceIntValue("msgnotice", 0);
		final String email= AoNiApplication.getInstance().getPreference().getPreferenceStringValue("email", null);
		System.out.println("initJPush select=" +select+",email="+email);
		if(select < 0 || select >3 || email ==null){
			JPushInterface.stopPush(AoNiApplication.getInstance().getContext());
			System.out.println("initJPush Fail.");
			return;
		}
		if(JPushInterface.isPushStopped(AoNiApplication.getInstance().getContext())){
			JPushInterface.resumePush(AoNiApplication.getInstance().getContext());
		}
		JPushInterface.setDebugMode(false);	 	//设置开启日志,发布时请关闭日志
		JPushInterface.init(AoNiApplication.getInstance().getContext());     		// 初始化 JPush
		try {    
			byte[] encryptData = email.getBytes("UTF-8"); 
			String base64Str = new String(Base64.encode(encryptData,Base64.NO_WRAP),"UTF-8");
			// Padding is dropped, so the alias holds only Base64 letters, digits, '+' and '/'.
			base64Str = base64Str.replace("=", "");
			JPushInterface.setAlias(AoNiApplication.getInstance().getApplicationContext(), base64Str, callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only response code 0 is logged; every other alias result is silently ignored.
	 */
	private static TagAliasCallback callback = new TagAliasCallback() {
		@Override
		public void gotResult(int responseCode, String alias, Set<String> tag) {
			switch (responseCode) {
			case 0:
				log("MainActivity set Jpush Alias OK:"+alias);
			}
		}
	};
	
	public static void toast(Context context, String tips) {
		Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Nothing is printed once DEBUG is false, so all log calls in this class depend on that flag.
	 */
	public static void log(String log) {
		if (DEBUG)
			System.out.println(log);
	}

	/**
	 * The dialog is already showing when returned, so callers keep the reference only to dismiss
	 * or update it. Touching outside it cancels it.
	 */
	public static Dialog getDialog(Context context, View contentView) {
		Dialog d = new Dialog(context, R.style.myDialog);
		Window window = d.getWindow();
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

		int[] wh = getDeviceWH(context);
		windowParams.x = 0;
		// The y offset is set to the display height in pixels taken from getDeviceWH.
		windowParams.y = wh[1];

		window.setAttributes(windowParams);
		d.setCanceledOnTouchOutside(true);

		d.setContentView(contentView);
		d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		d.show();
		return d;
	}

	/**
	 * Index 0 holds the display width and index 1 the height, both in pixels.
	 */
	private static int[] getDeviceWH(Context context) {
		int[] wh = new int[2];
		DisplayMetrics dm = getDidplayMatric(context);
		wh[0] = dm.widthPixels;
		wh[1] = dm.heightPixels;
		return wh;
	}

	/**
	 * Reads /proc/mounts line by line. For any line containing "sdcard", the second
	 * space-separated field, minus "/.android_secure", replaces the result when it differs from
	 * the primary path. The last such line wins.
	 */
	public static String getExterPath(){		
		String cmd = "cat /proc/mounts";
		String format = "sdcard";
		String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
		String external_SDCard = sdCard;
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		BufferedReader read = null;
		try {
			process = runtime.exec(cmd);
			read = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while((line = read.readLine())!= null) {
				if(line.toLowerCase().contains(format)||line.toLowerCase().contains("extSdCard")) {
					String [] array = line.split(" ");
					// Requires at least five fields, e.g. "/dev/block/vold/179:97 /storage/sdcard1
					// vfat rw 0 0" yields "/storage/sdcard1".
					if(array != null && array.length >= 5) {
						String temp = array[1].replace("/.android_secure","");
						if(!sdCard.equals(temp)) external_SDCard = temp;
					}
				}
			}
			read.close();
		} catch (Exception e) {
		   	external_SDCard = sdCard;
			e.printStackTrace();
		} finally {
			if (read != null) {
				try {
					read.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Destroying the shell process in finally ends it even when reading fails.
			if (process != null) {
				process.destroy();
			}
		}		
		// The returned value is therefore only ever "/storage/sdcard1", in whatever case was
		// found, or "/storage/extSdCard".
		if(!external_SDCard.equalsIgnoreCase("/storage/sdcard1"))
			external_SDCard = "/storage/extSdCard";
		return external_SDCard;
	}
	
	
	/**
	 * 字符串是否包含特殊字符串
	 * @param content
	 * @return  true为包含，false不包含
	 */
	public static boolean checkContainSpecialSymbols(String content) {	  
	    // find() returns true on the first single ASCII or full-width punctuation character in the
	    // class, e.g. "a.b" is true, while "a_b-c" and spaces are false.
	    String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";  
	    Pattern p = Pattern.compile(regEx);  
	    Matcher m = p.matcher(content);  
	    return m.find();  
	}  
	
	//dp转换为像素
	public static int DipToPixels(Context context, int dip) {  
		final float SCALE = context.getResources().getDisplayMetrics().density;  
		float valueDips = dip;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dip at density 1.5
		// gives 4.5 + 0.5 = 5.
		int valuePixels = (int) (valueDips * SCALE + 0.5f);  
		return valuePixels;  
	}
	
	//返回转换的值
	public static int SpToPixles(Context context,float spValue){
		// scaledDensity includes the user's font size setting, so the result changes with that
		// setting.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int)(spValue*fontScale + 0.5f);
	}
	
	 public static String getSystemPath() {
		String Path;
		if (AoNiApplication.getInstance().getPreference().getPreferenceIntValue("storagepath", 0) == 0){
			Path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else{
			
			// On API 19 and later this returns an app-specific directory, preferring the second
			// entry (secondary storage) when it exists and falling back to the first.
			if(Build.VERSION.SDK_INT >= 19){
				File[] files = AoNiApplication.getInstance().getExternalFilesDirs(null);
				if (files.length > 1 && files[1] != null) {
					Path = files[1].getAbsolutePath();
				} else {
					Path = files[0].getAbsolutePath();
				}
			}else{
				Path = getExterPath();
				File Folder = new File(Path);
				if(!Folder.exists()) {
					Path = Environment.getExternalStorageDirectory().getAbsolutePath();
				}
			}
		}
		return Path;         
     }
	
	/**
	 * With preference 0 this only checks that primary storage is mounted. Otherwise the
	 * getExterPath folder must exist. On API 19 and later, a non-null app external files dir then
	 * suffices. Older releases must be able to create and delete a "test" folder.
	 */
	public static boolean isSDCardValid()   {  
		boolean result = true;
		if (AoNiApplication.getInstance().getPreference().getPreferenceIntValue("storagepath", 0) == 0){
			result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);		
        }else{
			String Path = getExterPath();
        	Log.e(Tag, "Path = "+Path);
        	File Folder = new File(Path);
        	Utils.log(Folder.getAbsolutePath());
        	if(Folder.exists()) {       		
        		if(Build.VERSION.SDK_INT >= 19){
        			if(AoNiApplication.getInstance().getExternalFilesDir(null) != null){
        				return true;
        			}
        		}else{
					File testFile = new File(Folder.getAbsoluteFile() + "/test");
					Utils.log(testFile.getAbsolutePath());
					// mkdirs returns false when "test" already exists, so a leftover folder makes
					// this check fail.
					boolean result2 = testFile.mkdirs();
					Utils.log("result:" + result2);
					Utils.log(Build.MODEL);
					if(result2){
						Utils.log("222");
						testFile.delete();
						return true;
					}
            	}
			}
			result = false;
        }
		return result;
    }  
	

	
	/**
	 * Call this right after startActivity or finish, so it applies to that transition.
	 */
	public static void overridePendingTransitionEnter(Activity activity){
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_righttoleft);
	}
	
	public static void overridePendingTransitionExit(Activity activity){
		activity.overridePendingTransition(R.anim.in_lefttoright, R.anim.out_to_left); 
	}
	
	public static DisplayMetrics getDidplayMatric(Context context){
		WindowManager manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
