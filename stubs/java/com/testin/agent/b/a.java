package com.testin.agent.b;

/**
 * Stand-in for the Testin crash SDK: one report, a crash (type 10) or a caught exception
 * (type 11), with its priority, summary and account.
 */
public class a {

	public final int type;
	public final int priority;
	public final String summary;
	public final String account;

	public a(int type, int priority, String summary, String account) {
		this.type = type;
		this.priority = priority;
		this.summary = summary;
		this.account = account;
	}

	public int c() {
		return type;
	}
}
