package com.testin.agent.a;

/**
 * Stand-in for the Testin crash SDK: keeps a caught exception report on the phone.
 */
class f extends Thread {

	private d handler;
	private com.testin.agent.b.a info;

	f(d handler, int priority, String summary, String account) {
		this.handler = handler;
		this.info = new com.testin.agent.b.a(11, priority, summary, account);
	}

	@Override
	public void run() {
		com.testin.agent.e.a.a(handler.d_2, info);
	}
}
