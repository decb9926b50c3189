package com.ralsadex.aircondition.net;

import android.content.Context;

import com.ralsadex.aircondition.json.net.JSONAccessor;

/**
 * Calls of the account API: the param object's fields go as a form body (POST, the default) or
 * as a query string (method GET), and the reply is read as a BaseResult. Null when the call
 * fails.
 */
public class ApiAccessor extends JSONAccessor {

	public ApiAccessor(Context context) {
		super(context, METHOD_POST);
	}

	public ApiAccessor(Context context, int method) {
		super(context, method);
	}

	public BaseResult execute(String url, Object param) {
		return execute(url, param, BaseResult.class);
	}
}
