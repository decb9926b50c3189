package com.testin.agent.a;

/**
 * Stand-in for the Testin crash SDK: keeps a crash report (type 10) on the phone, then lets the
 * waiting handler go on.
 */
class e extends f {

	e(d handler, int priority, String summary, String account) {
		super(handler, 10, priority, summary, account);
	}

	@Override
	public void run() {
		super.run();
		handler.e = true;
	}
}
