package com.norvidor.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 日志帮助类
 */
public class LogcatHelper {
	/**
	 * Gates all file output: start() does nothing and run() writes nothing while this is false.
	 */
	public static boolean APP_DBG = false; // 是否是Debug模式运用
	private static String DIR_FIRST = "LogTest"; // log日志外层文件夹名
	private static String DIR_SECOND = "LogcatHelper"; // log日志内层文件名夹
	private static String FILE_NAME = "MyLog"; // log日志保存文件名

	/**
	 * 日志等级
	 */
	public static String SHOW_LOG_STRING = " *:v *:d *:i *:w *:e *:f "; // 显示所有的log日志过滤字符串,
																		// 默认显示所有级别的日志

	/**
	 * 日志等级使用
	 */
	public static boolean SHOW_ALL_LOG = true; // 是否显示所有的log日志
	/**
	 * 是否按TAG过滤
	 */
	public static boolean USE_FILTER_TAG = false; // true: logcat -s
													// SHOW_LOG_STRING, false:
													// logcat SHOW_LOG_STRING
													// | grep pid_string
	/**
	 * 文件头是否添加空行
	 */
	public static boolean ADD_THREE_BLANK_LINES = true; // 文件头是否添加空行 默认为true

	/**
	 * Built by start() from the external storage directory plus DIR_FIRST and DIR_SECOND; null
	 * until start() runs with APP_DBG true.
	 */
	private static String PATH_LOGCAT; // 保存日志文件的目录路径
	private static LogcatHelper INSTANCE = null;
	private LogDumper mLogDumper = null; // 输出日志的线程
	private int mPId;

	/**
	 * 初始化Debug模式标志
	 * */
	public void init(Context context) {
		if (isApkDebugable(context)) {
			APP_DBG = true;
		}
	}

	/**
	 * 获取实例化
	 * 
	 * @param context
	 * @return LogcatHelper
	 */
	public static LogcatHelper getInstance(Context context) {
		// Only the first caller's context reaches init(); contexts passed in later calls are
		// ignored.
		if (INSTANCE == null) {
			INSTANCE = new LogcatHelper(context);
		}
		return INSTANCE;
	}

	/** 构造函数 */
	private LogcatHelper(Context context) {
		init(context);
		mPId = android.os.Process.myPid();
	}

	/** 判断是否Debug模式 */
	@SuppressLint("NewApi")
	public static boolean isApkDebugable(Context context) {
		// Any exception while reading the application flags counts as not debuggable.
		try {
			ApplicationInfo info = context.getApplicationInfo();
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 删除旧文件
	 * 
	 * @param newsDir
	 *            文件夹
	 * */
	public void deleteOldFile(File newsDir) {
		// Recurses depth first; only files are checked and deleted, directories are kept even when
		// empty.
		if (newsDir.isDirectory()) {
			File[] files = newsDir.listFiles();
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				deleteOldFile(files[i]);
				if (files[i].isFile()) {
					String name = files[i].getName();
					// The first ten characters of the name are taken as the date prefix that
					// LogDumper writes with MyDate.getFileName().
					name = name.substring(0, 10);
					if (MyDate.beforeThreeDays(name)) {
						files[i].delete();
					}
				}
			}
		}
	}

	/**
	 * 按日志等级类型输出日志 dir1日志（外层）文件夹名称 dir2日志（内层）文件夹名称 filename 输出日志文件名
	 * saveFileDays 输出日志文件保存时间 showLevel 输出日志等级类型
	 */
	public void startByLogLevel(String dir1, String dir2, String filename,
			int saveFileDays, String showLevel) {
		// The flags must be set before start(), because the LogDumper constructor reads them when
		// it builds the command.
		USE_FILTER_TAG = false;
		SHOW_ALL_LOG = false;
		SHOW_LOG_STRING = showLevel;
		start(dir1, dir2, filename, saveFileDays);
	}

	/**
	 * 指定输出TAG日志 dir1日志（外层）文件夹名称 dir2日志（内层）文件夹名称 filename 输出日志文件名
	 * saveFileDays 输出日志文件保存时间 showLevelTag 输出日志TAG
	 */
	public void startByLogTag(String dir1, String dir2, String filename,
			int saveFileDays, String showLevelTag) {
		// SHOW_ALL_LOG is left as it is; it is not consulted while USE_FILTER_TAG is true.
		USE_FILTER_TAG = true;
		SHOW_LOG_STRING = showLevelTag;
		start(dir1, dir2, filename, saveFileDays);
	}

	/**
	 * 输出日志 dir1日志（外层）文件夹名称 dir2日志（内层）文件夹名称 filename 输出日志文件名 saveFileDays
	 * 输出日志文件保存时间
	 * */
	public void start(String dir1, String dir2, String filename,
			int saveFileDays) {
		// These are statics, so they change the settings seen by every user of this singleton.
		DIR_FIRST = dir1;
		DIR_SECOND = dir2;
		FILE_NAME = filename;
		MyDate.SAVE_FILE_DAYS = saveFileDays;
		if (APP_DBG) {
			// Reset so that the dumper writes its start banner before the first logged line.
			ADD_THREE_BLANK_LINES = true;
			PATH_LOGCAT = Environment.getExternalStorageDirectory() + "/"
					+ DIR_FIRST + "/" + DIR_SECOND;
			File file = new File(PATH_LOGCAT);
			// A new directory has nothing to prune; an existing one is cleared of old files first.
			if (!file.exists()) {
				file.mkdirs();
			} else {
				deleteOldFile(file); // 删除旧文件
			}
			// A dumper is built only when none exists or the last one has ended (a thread runs
			// once), so its file name and command stay fixed until stop() clears it; one that is
			// still capturing goes on.
			if (mLogDumper == null || mLogDumper.getState() == Thread.State.TERMINATED)
				mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
			if (mLogDumper.getState() == Thread.State.NEW)
				mLogDumper.start();
		}
	}

	/**
	 * 关闭日志
	 * */
	public void stop() {
		// The logcat process is ended so the thread stops reading, though it may keep running
		// briefly.
		if (mLogDumper != null) {
			mLogDumper.stopLogs();
			mLogDumper = null;
		}
	}

	/**
	 * 内部类输出日志
	 * */
	private class LogDumper extends Thread {
		private Process logcatProc;
		private BufferedReader mReader = null;
		private boolean mRunning = true;
		String cmds = null;
		private String mPID;
		private FileOutputStream out = null;

		@SuppressLint("SimpleDateFormat")
		public LogDumper(String pid, String dir) {
			mPID = pid;
			try {
				// Opened in append mode, so a restart with the same file name adds to it; on
				// failure out stays null and nothing is written.
				out = new FileOutputStream(new File(dir, MyDate.getFileName()
						+ "-" + FILE_NAME + ".log"), true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			/** 日志等级： * = v,d,i,w,e,f v = verbose low d = debug i = info w = warn e = error f = fatal */
			if (!USE_FILTER_TAG) {
				if (SHOW_ALL_LOG) {
					cmds = "logcat | grep \"" + mPID + "\""; // 显示专属应用的信息
				} else {
					cmds = "logcat " + SHOW_LOG_STRING + " | grep \"" + mPID
							+ "\""; // 显示mPID对应的应用的信息
				}
			} else {
				cmds = "logcat -s " + SHOW_LOG_STRING; // 显示指定TAG的信息
			}
		}

		public void stopLogs() {
			mRunning = false;
			Process proc = logcatProc;
			if (proc != null) {
				proc.destroy();
			}
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
			try {
				logcatProc = Runtime.getRuntime().exec(new String[] { "sh", "-c", cmds });
				mReader = new BufferedReader(new InputStreamReader(
						logcatProc.getInputStream()), 1024);
				String line = null;
				while (mRunning && (line = mReader.readLine()) != null) {
					if (!mRunning) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}
					// Every written line must contain the pid text, in tag mode as well.
					if (out != null && line.contains(mPID)) {
						if (APP_DBG) {
							// The banner is written once per start(), since start() sets the flag
							// again.
							if (ADD_THREE_BLANK_LINES) {
								ADD_THREE_BLANK_LINES = false;
								out.write("\n\n***********************************************************************************************\n"
										.getBytes());
								out.write(("Start time : " + MyDate.getDateEN() + "\n")
										.getBytes());
								out.write("***********************************************************************************************\n"
										.getBytes());
							}
							out.write((MyDate.getDateEN() + "  " + line + "\n")
									.getBytes());
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on stop, end of stream or IOException: ends the logcat process, then closes
				// the reader and the file.
				if (logcatProc != null) {
					logcatProc.destroy();
					logcatProc = null;
				}
				if (mReader != null) {
					try {
						mReader.close();
						mReader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					out = null;
				}
			}
		}
	}
}
