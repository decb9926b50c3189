package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push service SDK: there is no push server here, so it keeps what the app asks
 * for (started or stopped, alias and tags) and answers the alias calls at once. Messages reach the
 * app as the SDK delivers them, a broadcast with ACTION_MESSAGE_RECEIVED and the JSON in
 * EXTRA_EXTRA.
 */
public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** Code for a call made before init or while the service is stopped. */
	private static final int NOT_RUNNING = -1;

	private static boolean debug;
	private static boolean initialised;
	private static boolean stopped;
	private static String alias;
	private static Set<String> tags;

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void init(Context context) {
		initialised = true;
		log("init");
	}

	public static void stopPush(Context context) {
		stopped = true;
		log("stopped");
	}

	public static void resumePush(Context context) {
		stopped = false;
		log("resumed");
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void onResume(Context context) {
		log("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("pause " + context.getClass().getSimpleName());
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		setAliasAndTags(context, newAlias, tags, callback);
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			TagAliasCallback callback) {
		int code = NOT_RUNNING;
		if (initialised && !stopped) {
			alias = newAlias;
			tags = newTags;
			code = 0;
		}
		log("alias " + newAlias + " -> " + code);
		callback.gotResult(code, alias, tags);
	}

	private static void log(String text) {
		if (debug) {
			Log.d("JPush", text);
		}
	}
}
