package com.ralsadex.aircondition.net;

/**
 * Reply of the account API: code 0 is ok; msg carries the data of a successful call (the
 * question index, the password token) or the error text.
 */
public class BaseResult {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
