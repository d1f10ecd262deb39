/*
 * Parses a server response envelope: the top-level "code" and "message" go into fields, then the
 * "data" member is handed to a parseInfo hook. The object form of "data" is tried before the array
 * form, and subclasses override the hooks to read their own payload. Three ways to drive this are
 * offered: a plain synchronous parse, an Rx Observable that parses on a new thread and emits on
 * the Android main thread, and a callback form that parses on AsyncHandler's background handler
 * and then posts the callback to its UI handler.
 */
package com.meizu.flyme.flymebbs.bean;

import android.util.Log;

import com.meizu.flyme.flymebbs.utils.AsyncHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseEntity {

    private int code;
    private String message;

    public interface UiCallBack {
        void run();
    }

    /**
     * If the text is not valid JSON, obj stays null. The callback is still posted, and code and
     * message keep their previous values.
     */
    public void parse(String json, UiCallBack runnable) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parse(obj, runnable);
    }

    /**
     * Invalid JSON gives a null object, so parse(JSONObject) returns without changing any field.
     */
    public void parse(String json) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parse(obj);
    }

    public void parse(JSONObject object) {
        if (object == null)
            return;
        parseBase(object);
        // optJSONObject returns null when "data" is an array, so the array branch is reached. When
        // "data" is missing or of another type, only a warning is logged, but code and message
        // have already been set.
        if (object.optJSONObject("data") != null)
            parseInfo(object.optJSONObject("data"));
        else if (object.optJSONArray("data") != null)
            parseInfo(object.optJSONArray("data"));
        else
            Log.w("[http]", "error json format");
    }

    protected void parseBase(JSONObject json) {
        code = json.optInt("code");
        message = json.optString("message");
    }

    /**
     * The parse runs again for each subscription. When json is null, call returns without onNext
     * or onCompleted, so the subscriber gets neither. The emitted 1 only signals that parsing
     * finished.
     */
    public Observable<Integer> getParsed(final JSONObject json) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                if (json == null)
                    return;
                parseBase(json);
                if (json.optJSONObject("data") != null)
                    parseInfo(json.optJSONObject("data"));
                else if (json.optJSONArray("data") != null)
                    parseInfo(json.optJSONArray("data"));
                else
                    Log.w("[http]", "error json format");
                subscriber.onNext(1);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Parsing runs on the background handler and the callback is then posted to the UI handler, so
     * fields are filled before uiRun runs. uiRun is posted even when json is null and must be
     * non-null.
     */
    public void parse(final JSONObject json, final UiCallBack uiRun) {
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (json != null) {
                    parseBase(json);
                    if (json.optJSONObject("data") != null)
                        parseInfo(json.optJSONObject("data"));
                    else if (json.optJSONArray("data") != null)
                        parseInfo(json.optJSONArray("data"));
                    else
                        Log.w("[http]", "error json format");
                }
                AsyncHandler.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        uiRun.run();
                    }
                });
            }
        });
    }

    /**
     * The base hooks do nothing, so an entity that overrides only one form ignores the other.
     */
    protected void parseInfo(JSONObject json) {
    }

    protected void parseInfo(JSONArray json) {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
