/*
 * Maps its a(...) overrides to TextUploadCallback calls, passing response bodies as strings and
 * byte counts as progress. On failure, the server's body is preferred over the exception message.
 * Unlike ImageResponseHandler, its no-argument override keeps the listener.
 */
package com.b.a.handler;

import android.os.Looper;
import android.util.Log;

import com.b.a.callback.TextUploadCallback;
import com.loopj.android.http.c;

import org.apache.http.Header;

/**
 *  文本、JSON数据接受数据
 */
public class TextResponseHandler extends c {

	private TextUploadCallback listener;

	public TextResponseHandler(Looper mainLooper, TextUploadCallback listener){
		super(mainLooper);
		this.listener = listener;
	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody) {
		if(listener == null) return;
		// The body is decoded with the platform default charset, the same as in the image handler.
		String result = new String(responseBody);
		if(listener != null){
			listener.onSuccessed(result);
		}

	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if(listener == null) return;
		if(listener != null){
			Log.d("TextResponseHandler", "TextResponseHandler onFailure response statusCode :" + statusCode);
			Log.d("TextResponseHandler", "TextResponseHandler onFailure response error :" + error.toString());
			Log.d("TextResponseHandler", "TextResponseHandler onFailure response error msg:" + error.getMessage());
			// An error body from the server is passed on as is; otherwise the Throwable's message
			// is passed, and it may be null.
			if(responseBody != null){
				String response = new String(responseBody);
				listener.onFailed(response);
			}else{
				listener.onFailed(error.getMessage());
			}
		}

	}

	@Override
	public void a(long bytesWritten, long totalSize) {
		super.a(bytesWritten, totalSize);
		int percent = (int) ((bytesWritten * 1.0 / totalSize) * 100);
		if(listener != null){
			listener.onProgress(bytesWritten,totalSize);
		}
	}

	@Override
	public void a() {
		super.a();
	}

}
