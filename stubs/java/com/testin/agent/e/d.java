package com.testin.agent.e;

import android.content.Context;

/**
 * Stand-in for the Testin crash SDK: the upload's connect timeout in ms.
 */
public class d {

	public static int f(Context context) {
		return 30000;
	}
}
