package com.tutk.P2PCam264;

/**
 * One alarm picture record from a push message: camera UID, event type, the picture server's URL
 * and the event time (decimal epoch milliseconds).
 */
public class ImageInfoBean {
	private String uid;
	private int event_type;
	private String file_url;
	private String time;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getEvent_type() {
		return event_type;
	}

	public void setEvent_type(int event_type) {
		this.event_type = event_type;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
