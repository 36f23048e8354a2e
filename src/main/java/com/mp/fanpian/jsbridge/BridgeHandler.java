package com.mp.fanpian.jsbridge;

/**
 * Handles a message that the page of a BridgeWebView sends; runs on the main thread.
 */
public interface BridgeHandler {

	/** data is the message text (JSON); function sends an answer back to the page. */
	void handler(String data, CallBackFunction function);
}
