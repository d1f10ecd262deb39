/*
 * Callback for text uploads: success result, byte progress and failure message.
 */
package com.b.a.callback;

public interface TextUploadCallback{

	void onSuccessed(String result);

	void onProgress(long progress, long total);

	void onFailed(String error);
	
}
