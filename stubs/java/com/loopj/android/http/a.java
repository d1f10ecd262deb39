// Stand-in for loopj's renamed async client: hands on to the real AsyncHttpClient (loopj 1.4.9).
package com.loopj.android.http;

/**
 * a(url, params, handler) posts the params; upload(url, params, handler) posts them as multipart.
 * The write timeout has no setting of its own in the underlying HttpClient (a blocked write is bounded
 * by the socket timeout), so the socket timeout is the larger of the read and write timeouts.
 */
public class a extends AsyncHttpClient {
    private int mReadTimeout = DEFAULT_SOCKET_TIMEOUT;
    private int mWriteTimeout = DEFAULT_SOCKET_TIMEOUT;

    public RequestHandle a(String url, RequestParams params, c handler) {
        return post(url, params, handler);
    }

    public RequestHandle upload(String url, RequestParams params, c handler) {
        params.setForceMultipartEntityContentType(true);
        return post(url, params, handler);
    }

    public void setReadTimeout(int timeout) {
        mReadTimeout = timeout;
        setResponseTimeout(Math.max(mReadTimeout, mWriteTimeout));
    }

    public void setWriteTimeout(int timeout) {
        mWriteTimeout = timeout;
        setResponseTimeout(Math.max(mReadTimeout, mWriteTimeout));
    }
}
