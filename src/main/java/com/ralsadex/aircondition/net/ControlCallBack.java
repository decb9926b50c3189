package com.ralsadex.aircondition.net;

/**
 * Outcome of a control command: succCallback when the device answered with code 0,
 * failedCallback otherwise.
 */
public interface ControlCallBack {
	void succCallback();

	void failedCallback();
}
