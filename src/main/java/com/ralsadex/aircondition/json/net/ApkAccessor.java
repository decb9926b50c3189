package com.ralsadex.aircondition.json.net;

import android.content.Context;

/**
 * Downloads the update APK (see DownloadAccessor).
 */
public class ApkAccessor extends DownloadAccessor {

	public ApkAccessor(Context context) {
		super(context);
	}
}
