package com.testin.agent.a;

/**
 * Stand-in for the Testin crash SDK: keeps a crash report on the phone, then lets the waiting
 * handler go on.
 */
class e extends Thread {

	private d handler;
	private com.testin.agent.b.a info;

	e(d handler, int priority, String summary, String account) {
		this.handler = handler;
		this.info = new com.testin.agent.b.a(10, priority, summary, account);
	}

	@Override
	public void run() {
		com.testin.agent.e.a.a(handler.d_2, info);
		handler.e = true;
	}
}
