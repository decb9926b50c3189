package com.testin.agent;

/**
 * Stand-in for the Testin crash SDK (not available here): the app's own step after a crash has
 * been reported.
 */
public interface TestinUncaughtExceptionHandler {
	void testinUncaughtException();
}
