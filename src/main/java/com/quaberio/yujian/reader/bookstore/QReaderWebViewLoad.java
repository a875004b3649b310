/*
 * Callback through which QReaderWebView reports load events; data is a URL or title String, an
 * Integer progress value, or -1 for an error.
 */
package com.quaberio.yujian.reader.bookstore;

public interface QReaderWebViewLoad {
	public static final int EVENT_ON_ERROR= 0;
	public static final int EVENT_ON_START = 1;
	public static final int EVENT_ON_FINISH = 3;
	public static final int EVENT_ON_RECV_TITLE = 4;
	public static final int EVENT_ON_HIDE_ERROR = 6;
	public static final int EVENT_ON_PROGRESS = 5;
	public static final int EVENT_ON_LOAD_URL = 8;

	
	public void loadResult(QReaderWebView view, int event,Object data);
}
