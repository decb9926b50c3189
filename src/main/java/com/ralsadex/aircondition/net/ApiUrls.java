/*
 * Builds each account endpoint by appending the call's name to one base address, and hashes text
 * for the password fields.
 */
package com.ralsadex.aircondition.net;

import com.ralsadex.aircondition.common.CommonUnit;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Addresses of the account API, and the hash its passwords travel as.
 */
public class ApiUrls {
	private static final String BASE_URL = "http://cloud.example/account/";

	public static String loginString() {
		return BASE_URL + "login";
	}

	public static String getFlagString() {
		return BASE_URL + "getFlag";
	}

	public static String findPwdString() {
		return BASE_URL + "findPwd";
	}

	public static String changePwdString() {
		return BASE_URL + "changePwd";
	}

	public static String changeQuestionString() {
		return BASE_URL + "changeQuestion";
	}

	public static String uploadString() {
		return BASE_URL + "upload";
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text.
	 */
	public static String getMD5Str(String str) {
		try {
			return CommonUnit.toHexString(MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 in MessageDigest, so this is not expected to
			// run; it turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
