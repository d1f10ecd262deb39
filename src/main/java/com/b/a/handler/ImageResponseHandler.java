/*
 * Maps its overrides of a(...) to UploadCallback calls for image uploads, and ImageUploadHelper
 * creates one per request with the main looper. Each override checks the listener for null first.
 * The no-argument override clears the listener, so nothing reaches the callback through this
 * handler after that call.
 */
package com.b.a.handler;

import android.os.Looper;
import android.util.Log;

import com.b.a.callback.UploadCallback;
import com.loopj.android.http.c;

import org.apache.http.Header;

/**
 * 
 * 描述：上传图片响应处理器
 */
public class ImageResponseHandler extends c {
	
	private UploadCallback listener;
	
	public ImageResponseHandler(Looper mLooper, UploadCallback listener){
		super(mLooper);
		this.listener = listener;
	}
	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody) {
		Log.d("ImageResponseHandler", "ImageResponseHandler-->OnSuccess!!!");
		// Decodes the body with the platform default charset.
		String result = new String(responseBody);
		Log.d("ImageResponseHandler", "result = " +result);
		if(listener != null){
			listener.onSuccessed(result);
		}
	}

	@Override
	public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Log.d("ImageResponseHandler", "Can not connect to the Server statusCode :" + statusCode);
		if(listener != null){
			// Callers get an empty string, and the status code is only logged.
			listener.onFailed("");
		}
	}
	
	@Override
	public void a(long bytesWritten, long totalSize) {
		super.a(bytesWritten, totalSize);
		int percent = (int) ((bytesWritten * 1.0 / totalSize) * 100);
		if(listener != null){
			listener.onProgress(bytesWritten, totalSize);
		}
	}
	
	@Override
	public void a() {
		super.a();
		listener = null;
	}
	
}
