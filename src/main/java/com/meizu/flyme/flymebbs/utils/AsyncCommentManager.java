/*
 * A single shared poster for thread and album comments. Each call takes a fresh generation from
 * start() and carries it through the image upload chain and the comment request. Every callback
 * checks that generation against mGeneration under the instance lock before acting. post() runs
 * uploadImages() and then sendComment(), while PostPhotographText() goes straight to
 * sendComment().
 */
package com.meizu.flyme.flymebbs.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.b.a.callback.UploadCallback;
import com.b.a.handler.ImageUploadHelper;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one comment at a time. For a thread comment the picked images are uploaded first, one
 * after another, and embedded in the text as [img]url[/img]; then the comment is sent. Results
 * come back on the UI thread through OnCommentComplete. reset() ends the current post: a result
 * that arrives after it is dropped.
 */
public class AsyncCommentManager {
    private static final String TAG = "AsyncCommentManager";

    /** Server code for a comment that was accepted but is held back for review. */
    private static final int CODE_COMMENT_ILLEGAL = 10060;
    /** Server code the presenters show as an image upload error. */
    private static final int CODE_IMAGE_UPLOAD_ERROR = 10041;

    /** The thread actions' host, as the post page's other calls use it. */
    private static final String TOPIC_COMMENT_URL = "https://forumapi.flymeos.com/thread/comment";
    /** The image upload the new-topic screen uses. */
    private static final String UPLOAD_IMAGE_URL = "https://api.forum.example/image/upload";

    /**
     * Created lazily by getInstance() and shared by all callers, so isWorking() reflects whichever
     * screen posted last.
     */
    private static AsyncCommentManager sInstance;

    /**
     * True from start() until reset() runs or the callback of the current generation finishes; a
     * stale result cannot clear it.
     */
    private boolean mWorking = false;
    /** Raised by reset() and by each new post, so results of an older post are ignored. */
    private int mGeneration = 0;

    public static synchronized AsyncCommentManager getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncCommentManager();
        }
        return sInstance;
    }

    private AsyncCommentManager() {
    }

    public synchronized boolean isWorking() {
        return mWorking;
    }

    public synchronized void reset() {
        mWorking = false;
        mGeneration++;
    }

    /**
     * Starting a post while another is pending makes the older one stale: if post A holds
     * generation 1 and post B takes 2, A's late answer calls finish(1), gets false and A's
     * listener is never told.
     */
    private synchronized int start() {
        mWorking = true;
        return ++mGeneration;
    }

    /**
     * Clears mWorking and also tells the caller whether to notify the listener; false means the
     * post was reset or overtaken, and mWorking stays as the newer post set it.
     */
    private synchronized boolean finish(int generation) {
        if (generation != mGeneration) {
            return false;
        }
        mWorking = false;
        return true;
    }

    /**
     * Comments on a thread, or replies to the comment replyPid when it is not null.
     */
    public void post(final Activity activity, final String tid, final String replyPid, final String text,
                     List<String> images, final String model, final OnCommentComplete listener) {
        // Taken before any upload starts, so a reset() during the upload chain already invalidates
        // this post.
        final int generation = start();
        final String token = AppConfig.getAccessToken(activity);
        // A copy, so the caller changing its list later cannot shift the indices the chain walks;
        // with no images onUploaded runs at once with an empty string.
        final List<String> paths = images == null ? new ArrayList<String>() : new ArrayList<String>(images);
        uploadImages(activity, token, paths, 0, new StringBuilder(), generation, new OnImagesUploaded() {
            @Override
            public void onUploaded(String imageText) {
                Map<String, String> params = new HashMap<String, String>();
                // A missing token is sent as an empty value rather than leaving the key out.
                params.put("access_token", token == null ? "" : token);
                params.put("tid", tid);
                if (!TextUtils.isEmpty(replyPid)) {
                    params.put("reply_id", replyPid);
                }
                // Image tags follow the text in upload order: text "hi" with two uploads gives
                // "hi[img]u1[/img][img]u2[/img]".
                params.put("content", text + imageText);
                params.put("source", model == null ? "" : model);
                sendComment(TOPIC_COMMENT_URL, params, generation, listener);
            }

            @Override
            public void onUploadFailed(String msg) {
                if (finish(generation) && listener != null) {
                    listener.OnCommentFailed(CODE_IMAGE_UPLOAD_ERROR, msg);
                }
            }
        });
    }

    /**
     * Comments on a photo album, or replies to the comment replyId when it is not null.
     */
    public void PostPhotographText(Activity activity, String albumId, String replyId, String text,
                                   String model, int type, OnCommentComplete listener) {
        int generation = start();
        String token = AppConfig.getAccessToken(activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token == null ? "" : token);
        params.put("target_id", albumId);
        params.put("type", String.valueOf(type));
        if (!TextUtils.isEmpty(replyId)) {
            params.put("reply_id", replyId);
        }
        params.put("content", text);
        params.put("source", model == null ? "" : model);
        sendComment(Constants.PHOTOGRAPH_POST_COMMENT_URL, params, generation, listener);
    }

    private interface OnImagesUploaded {
        void onUploaded(String imageText);

        void onUploadFailed(String msg);
    }

    /**
     * Uploads paths[index] and, from the success callback, calls itself with index + 1, so images
     * go one at a time; at the end it hands the collected text on. The first failure stops the
     * chain and later images are not sent.
     */
    private void uploadImages(final Activity activity, final String token, final List<String> paths, final int index,
                              final StringBuilder imageText, final int generation, final OnImagesUploaded callback) {
        if (index >= paths.size()) {
            callback.onUploaded(imageText.toString());
            return;
        }
        ImageUploadHelper.upload(UPLOAD_IMAGE_URL, token, paths.get(index), new UploadCallback() {
            @Override
            public void onSuccessed(String result) {
                // isCurrent() rather than finish(): the post is still running, so mWorking must
                // stay true while the chain goes on.
                if (!isCurrent(generation)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    // An upload counts only with code 200, a data object and a non-empty
                    // image_url; otherwise it fails with the server message, which optString gives
                    // as "" when absent.
                    if (json.optInt("code") == 200 && data != null && !TextUtils.isEmpty(data.optString("image_url"))) {
                        imageText.append(String.format("[img]%s[/img]", data.optString("image_url")));
                        uploadImages(activity, token, paths, index + 1, imageText, generation, callback);
                    } else {
                        callback.onUploadFailed(json.optString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.d(TAG, "upload result: " + e.getMessage());
                    callback.onUploadFailed(null);
                }
            }

            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onFailed(String error) {
                if (isCurrent(generation)) {
                    callback.onUploadFailed(error);
                }
            }
        }, activity);
    }

    private synchronized boolean isCurrent(int generation) {
        return generation == mGeneration;
    }

    /**
     * A form POST; data carries added_credits and, for a comment held for review, extra_message.
     */
    private void sendComment(String url, final Map<String, String> params, final int generation,
                             final OnCommentComplete listener) {
        Request<String> request = new FlymeStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Drops answers of a reset or overtaken post; finish() runs even without a
                // listener, so mWorking is cleared either way.
                if (!finish(generation) || listener == null) {
                    return;
                }
                // Stays -1 when the body is not JSON, so such a reply ends in OnCommentFailed(-1,
                // null).
                int code = -1;
                String message = null;
                JSONObject data = null;
                try {
                    JSONObject json = new JSONObject(response);
                    code = json.optInt("code", -1);
                    message = json.optString("message");
                    data = json.optJSONObject("data");
                } catch (JSONException e) {
                    LogUtils.d(TAG, "comment result: " + e.getMessage());
                }
                // Order of cases: 200 with a non-empty extra_message is held for review; any other
                // 200 succeeds with added_credits, or null when it is empty; CODE_COMMENT_ILLEGAL
                // is held for review with the top-level message; every other code fails.
                if (code == 200) {
                    String extra = data == null ? null : data.optString("extra_message");
                    if (!TextUtils.isEmpty(extra)) {
                        listener.OnCommentSucceedButIllegal(extra);
                    } else {
                        String credits = data == null ? null : data.optString("added_credits");
                        listener.OnCommentSucceed(TextUtils.isEmpty(credits) ? null : credits);
                    }
                } else if (code == CODE_COMMENT_ILLEGAL) {
                    listener.OnCommentSucceedButIllegal(message);
                } else {
                    listener.OnCommentFailed(code, message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d(TAG, "comment error: " + error.getMessage());
                // A transport error has no server code, so -1 and a null message are reported.
                if (finish(generation) && listener != null) {
                    listener.OnCommentFailed(-1, null);
                }
            }
        }) {
            // Volley form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // The tag lets the queue drop every pending comment request at once with cancelAll(TAG).
        request.setTag(TAG);
        FlymebbsApplication.getHttpRequestQueue().add(request);
    }
}
