/*
 * A single instance is made by getInstance, and init installs it as the default handler. On a
 * crash, uncaughtException appends the thread name and stack trace to one log file per day, named
 * with MyDate.getFileName(). Writing errors are only logged, and the exception is always passed on
 * to the previous handler if there was one.
 */
package com.ralsadex.aircondition.common;

import android.content.Context;
import android.util.Log;

import com.norvidor.log.MyDate;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The app's default uncaught-exception handler: writes the stack trace to
 * BASE_PATH/crash/&lt;date&gt;.log, then hands the exception on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler mInstance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		// The check keeps a second init from storing this handler as its own successor, which
		// would make it call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(Settings.BASE_PATH, "crash");
			dir.mkdirs();
			// The file is opened in append mode, so crashes on the same day collect in one file.
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, MyDate.getFileName() + ".log"), true));
			out.println(MyDate.getDateEN() + " " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "crash log not written", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
