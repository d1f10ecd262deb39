// Stand-in for loopj's renamed response handler: hands on to the real AsyncHttpResponseHandler (loopj 1.4.9).
package com.loopj.android.http;

import android.os.Looper;

import org.apache.http.message.BasicHeader;

/**
 * a(int,Header[],byte[]) is onSuccess, a(int,Header[],byte[],Throwable) is onFailure, a(long,long)
 * is onProgress and a() is onFinish. Headers are handed on as org.apache.http.Header.
 */
public abstract class c extends AsyncHttpResponseHandler {

    public c(Looper looper) {
        super(looper);
    }

    public abstract void a(int statusCode, org.apache.http.Header[] headers, byte[] responseBody);

    public abstract void a(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error);

    public void a(long bytesWritten, long totalSize) {
    }

    public void a() {
    }

    @Override
    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
        a(statusCode, toApache(headers), responseBody);
    }

    @Override
    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
            Throwable error) {
        a(statusCode, toApache(headers), responseBody, error);
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        a(bytesWritten, totalSize);
    }

    @Override
    public void onFinish() {
        a();
    }

    static org.apache.http.Header[] toApache(cz.msebera.android.httpclient.Header[] headers) {
        if (headers == null) {
            return null;
        }
        org.apache.http.Header[] out = new org.apache.http.Header[headers.length];
        for (int i = 0; i < headers.length; i++) {
            out[i] = new BasicHeader(headers[i].getName(), headers[i].getValue());
        }
        return out;
    }
}
