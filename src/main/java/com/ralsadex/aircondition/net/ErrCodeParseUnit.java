package com.ralsadex.aircondition.net;

import android.content.Context;

import com.ralsadex.aircondition.R;

/**
 * Text for a Broadlink result code: -2 (no such device) and -3 (device offline) read as "not
 * accessible"; any other failure as a network error with its code.
 */
public class ErrCodeParseUnit {

	public static String parser(Context context, int code) {
		if (code == -2 || code == -3) {
			return context.getString(R.string.err_not_access);
		}
		return context.getString(R.string.err_network) + " (" + code + ")";
	}
}
