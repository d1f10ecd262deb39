/*
 * Keeps one list of private messages and moves it between server JSON, the local whisper table and
 * the UI. parseLatest and readFromDB do their work on the AsyncHandler background handler and then
 * post the UiCallBack to the UI handler, so the list is filled before the callback runs.
 * insertToDB writes the current list from the background handler. All of them share
 * mWhisperMessageList, which each parse or read clears before refilling.
 */
package com.meizu.flyme.flymebbs.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhisperMessageList extends BaseEntity {
    /**
     * Shared by every parse and database method here; it is emptied and refilled in place, never
     * reassigned.
     */
    public List<WhisperMessage> mWhisperMessageList = new ArrayList<WhisperMessage>();
    public String to_uid;

    @Override
    protected void parseInfo(JSONArray arr) {
        super.parseInfo(arr);
        // A null or empty array leaves the previous list untouched. Otherwise the list is replaced
        // with the messages in server order.
        if (arr != null && arr.length() > 0) {
            mWhisperMessageList.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                WhisperMessage whisperMessage = new WhisperMessage();
                whisperMessage.parse(obj);
                mWhisperMessageList.add(whisperMessage);
            }
        }
    }

    /**
     * Calls the base parseInfo, then, for a non-empty array, clears the list and refills it with
     * every element in server order.
     */
    protected void parseLatestInfo(JSONArray arr, int lastIndex) {
        super.parseInfo(arr);
        if (arr != null && arr.length() > 0) {
            //处理的时候建议清楚一下历史数据
            mWhisperMessageList.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                WhisperMessage whisperMessage = new WhisperMessage();
                whisperMessage.parse(obj);
                if (whisperMessage.getId() > lastIndex) {

                }
                mWhisperMessageList.add(whisperMessage);
            }
        }
    }

    /**
     * On the background handler it runs parseBase first, then parses the "data" array if present.
     * A missing "data" only logs a warning, and uiRun is still posted. A null json posts nothing,
     * so uiRun never runs.
     */
    public void parseLatest(final JSONObject json, final int lastIndex, final UiCallBack uiRun) {

        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (json != null) {
                    parseBase(json);

                    if (json.optJSONArray("data") != null) {
                        parseLatestInfo(json.optJSONArray("data"), lastIndex);
                    } else {
                        Log.w("[http]", "error json format");
                    }

                    AsyncHandler.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            uiRun.run();
                        }
                    });
                }
            }
        });
    }

    /**
     * A seek of "0" loads the newest page, and any other seek loads messages with an id below it.
     * Both return at most 20 rows of this to_uid by id descending. Example: seek "120" with
     * matching ids 119 down to 90 yields ids 119 to 100.
     */
    public void readFromDB(final ContentResolver resolver, final String to_uid, final String seek, final UiCallBack uiRun) {
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                String selection = "ownership = ?";
                Cursor c = null;
                // The list is cleared even when resolver is null, and in that case no callback is
                // posted.
                mWhisperMessageList.clear();
                if (resolver != null) {
                    if (TextUtils.equals(seek, "0")) {
                        // The row limit is passed inside the sort-order string, after the ordering
                        // column.
                        c = resolver.query(FlymebbsDataContract.MyWhisperTable.CONTENT_URI, null,
                                selection, new String[]{to_uid}, "id desc limit 20");
                    } else {
                        selection += " and id < ?";
                        c = resolver.query(FlymebbsDataContract.MyWhisperTable.CONTENT_URI, null,
                                selection, new String[]{to_uid, seek}, "id desc limit 20");
                    }
                    if (c != null && c.getCount() != 0) {
                        while (c.moveToNext()) {
                            WhisperMessage whisperMessage = new WhisperMessage();
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        c.getString(c.getColumnIndex("data")));
                                whisperMessage.parseFromDB(jsonObject);
                            } catch (JSONException e) {
                                // A row with unreadable stored JSON is still added below, as a
                                // message with default fields.
                                LogUtils.d(e.getMessage());
                            }
                            // Each row is inserted at index 0, so rows read newest first end up
                            // oldest first. For example, 119, 118, 117 becomes 117, 118, 119.
                            mWhisperMessageList.add(0, whisperMessage);
                        }
                    }
                    if (c != null) c.close();

                    AsyncHandler.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            uiRun.run();
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes one row per message, keyed by id and owner to_uid, with the full message JSON in
     * "data", which is the column readFromDB parses back. A null resolver skips every insert.
     */
    public void insertToDB(final ContentResolver resolver, final String to_uid) {
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (WhisperMessage whisperMessage : mWhisperMessageList) {
                    ContentValues cv = new ContentValues();
                    cv.put("id", whisperMessage.getId());
                    cv.put("ownership", to_uid);
                    cv.put("data", whisperMessage.convertToJson().toString());
                    if (resolver != null) {
                        resolver.insert(FlymebbsDataContract.MyWhisperTable.CONTENT_URI, cv);
                    }
                }
            }
        });
    }
}
