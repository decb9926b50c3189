/*
 * Records crash and exception reports and posts them to the /cpi/crash endpoint, installed as a
 * process-wide uncaught exception handler. a(Context) lazily creates one shared instance and
 * captures the default handler in force at that moment. On an uncaught exception, a(0, ...) starts
 * a new e with the summary and busy-waits until the volatile flag e turns true. The private
 * a(info) sets that flag after each send or local save. Afterwards control passes to a_3 after a 2
 * s pause, or else to the captured default handler.
 */
package com.testin.agent.a;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.c.n;

import org.json.JSONArray;
import org.json.JSONObject;

public class d implements Thread.UncaughtExceptionHandler {

	/**
	 * Created on the first a(Context) call; later calls return it and ignore their Context
	 * argument.
	 */
	private static d b;
	/**
	 * The handler that was the default when the instance was built; used only when a_3 is null.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	Context mContext;
	/**
	 * Becomes true once a report attempt ends; volatile so the polling loop in a(int, ...) sees
	 * writes from other threads. Nothing in this class resets it.
	 */
	volatile boolean e=false;
	/**
	 * When true, b(...) returns without starting anything; nothing shown here sets it.
	 */
	boolean f=false;

	private d(Context context) {
		this.mContext = context;
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static d a(Context context) {
		if (b == null) {
			b = new d(context);
		}
		return b;
	}

	/**
	 * Posts only when e.c.a(mContext) holds and either e.g.h() holds or the report-only-WiFi
	 * setting is off; otherwise the info is saved through e.a.a. Code 10 is sent as "submit" and
	 * 11 as "exception"; any other code still posts, with data left unset. A cached entry, if
	 * present, becomes the second array element.
	 */
	private void a(com.testin.agent.b.a info) {
		n data = new n();
		com.testin.agent.b.c cacheCrash = new com.testin.agent.b.c(mContext);
		n cacheData = cacheCrash.b();

		if (com.testin.agent.e.c.a(mContext) && (com.testin.agent.e.g.h() || !h.a.isReportOnlyWifi())) {
			switch (Integer.valueOf(info.c())) {
			case 10:
				// 上报崩溃信息
				data.a("submit");
				data.b(com.testin.agent.e.a.a(info));
				break;
			case 11:
				// 上报异常信息
				data.a("exception");
				data.b(com.testin.agent.e.a.b(info));
				break;

			default:
				break;
			}
			JSONArray jArray = new JSONArray();
			jArray.put(data.a());
			if (cacheData != null) {
				jArray.put(cacheData.a());
			}

			try {
				com.testin.agent.e.g.a((Long) null);
				int connTimeOut = com.testin.agent.e.d.f(mContext);
				String responseStr = j.a(
						com.testin.agent.e.c.a("/cpi/crash"), jArray.toString(), "submore",
						connTimeOut);
				if (TextUtils.isEmpty(responseStr)) {
					com.testin.agent.e.a.a(mContext, info);
				} else {
					JSONObject jsonret = new JSONObject(responseStr);
					int en = jsonret.getInt("en");
					// With en 0 the cache is handled with a(-1) when it existed; any other value
					// saves the info locally and calls b(-1) on the cache.
					switch (en) {
					case 0:
						if (cacheData != null) // 有缓存数据
						{
							cacheCrash.a(-1);
						}
						break;
					default:
						// just saved
						com.testin.agent.e.a.a(mContext, info);
						if (cacheData != null) // 有缓存数据
						{
							cacheCrash.b(-1);
						}
						break;
					}

				}
			} catch (Exception ex) {
				// Any failure saves the info locally, then reports the exception itself.
				com.testin.agent.e.a.a(mContext, info);
				a(ex);
			} finally {
				e = true;
			}
		}

		else {
			com.testin.agent.e.a.a(mContext, info);
			e = true;
		}
	}

	/**
	 * 上报异常并发送
	 * 
	 * @param ex
	 */
	public static void a(Exception ex) {
		// Posts under "sdkcatch" with a fixed 30000 timeout and checks h.b instead of an instance
		// context; every error is swallowed, not re-reported.
		try {
			if (com.testin.agent.e.g.h() || !h.a.isReportOnlyWifi()) {
				JSONObject json= new JSONObject();
				json.put("et",com.testin.agent.e.g.a(ex));
				String data=json.toString();
				if(com.testin.agent.e.c.a(h.b) ) {
					j.a(com.testin.agent.e.c.a("/cpi/crash"), data,
							"sdkcatch", 30000);
				}
			}
		} catch (Exception e2) {

		}

	}

	/**
	 * Blocks the caller, sleeping 1 ms per check, until flag e is true; if e never turns true this
	 * call does not return.
	 */
	public void a(int priority, String summary,String account) {
		if (mContext == null) {
			a(new Exception("mContext is null"));
		} else {
			com.testin.agent.e.g.a((Long) null);
			new e(this, priority, summary,account).start();
			while (!e) {
				try {
					Thread.sleep(1);
				} catch (Exception ex) {
					a(ex);
				}
			}
		}
	}
	/**
	 * Returns immediately after starting a new f, without waiting on flag e.
	 */
	public void b(int priority, String summary,String account) {
		if (mContext == null||f) {
			return;
		} else {
			com.testin.agent.e.g.a((Long) null);
			new f(this, priority, summary,account).start();
			
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		// Once a report has completed, a later uncaught exception kills the process instead of
		// reporting again.
		if(e){
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{
			a(0, com.testin.agent.e.g.a(ex),"");
		}
		// a_3 takes precedence; the captured default handler runs only when a_3 is null.
		if(a_3!=null){			
			try {
				Thread.sleep(2000);
			} catch (Exception e2) {
				a(e2);
			}
			a_3.testinUncaughtException();
		}else if(this.mDefaultHandler!=null){
			this.mDefaultHandler.uncaughtException(thread, ex);
		}
		
	}

	public static TestinUncaughtExceptionHandler a_3;

}
