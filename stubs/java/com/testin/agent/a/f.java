package com.testin.agent.a;

/**
 * Stand-in for the Testin crash SDK: keeps a caught exception report (type 11) on the phone.
 */
class f extends Thread {

	protected d handler;
	private com.testin.agent.b.a info;

	f(d handler, int priority, String summary, String account) {
		this(handler, 11, priority, summary, account);
	}

	f(d handler, int type, int priority, String summary, String account) {
		this.handler = handler;
		this.info = new com.testin.agent.b.a(type, priority, summary, account);
	}

	@Override
	public void run() {
		com.testin.agent.e.a.a(handler.mContext, info);
	}
}
