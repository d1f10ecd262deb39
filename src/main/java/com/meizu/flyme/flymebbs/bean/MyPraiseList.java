/*
 * Holds MyPraise entries and caches them through a ContentResolver. parseInfo(JSONArray) fills
 * list from a server array after the base parsing, while parseInfo(JSONObject) adds nothing to the
 * base version. insertToDB writes each entry as a row holding its id and its toJson string.
 * readFromDB reads up to 20 such rows back, parses each stored string into a MyPraise and posts
 * the callback on the UI handler. Both database methods run on AsyncHandler's background handler
 * and work on the shared list.
 */
package com.meizu.flyme.flymebbs.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被赞过的人列表
 */

public class MyPraiseList extends BaseEntity {
    public List<MyPraise> list = new ArrayList<>();

    @Override
    protected void parseInfo(JSONObject info) {
        super.parseInfo(info);
    }

    @Override
    protected void parseInfo(JSONArray array) {
        super.parseInfo(array);
        // A null or empty array keeps the entries already in list.
        if (array != null && array.length() > 0) {
            list.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                MyPraise myPraise = new MyPraise();
                myPraise.parse(item);
                list.add(myPraise);
            }
        }
    }

    /**
     * lastPosition "0" requests the first page. Any other value reads rows with id below it. Rows
     * arrive newest first (descending id), at most 20, as the server lists them.
     */
    public void readFromDB(final ContentResolver contentResolver, final String lastPosition, final UiCallBack uiCallBack) {
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // list is cleared before the resolver check, so a null resolver or an empty query
                // leaves list empty. With a null resolver the callback is never posted.
                MyPraiseList.this.list.clear();
                if (contentResolver != null) {
                    Cursor cursor = null;
                    if (TextUtils.equals(lastPosition, "0")) {
                        cursor = contentResolver.query(
                                FlymebbsDataContract.MyPraiseTable.CONTENT_URI,
                                null,
                                null,
                                null,
                                "id desc limit 20");
                    } else {
                        // lastPosition is bound as a selection argument, not pasted into the SQL.
                        // For example, "120" selects rows whose id is below 120, and the sort
                        // order keeps the 20 highest of them.
                        String sID = " id < ?";

                        cursor = contentResolver.query(
                                FlymebbsDataContract.MyPraiseTable.CONTENT_URI,
                                null,
                                sID,
                                new String[]{lastPosition},
                                "id desc limit 20");
                    }
                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            while (cursor.moveToNext()) {
                                MyPraise myPraise = new MyPraise();
                                try {
                                    // A row whose stored text is not valid JSON is logged, and the
                                    // unfilled MyPraise is still added, so list keeps one entry
                                    // per row.
                                    myPraise.parse(new JSONObject(cursor.getString(cursor.getColumnIndex("data"))));
                                } catch (JSONException e) {
                                    LogUtils.d(e.getMessage());
                                }
                                MyPraiseList.this.list.add(myPraise);
                            }
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // The callback runs on the UI thread after list has been rebuilt, whether or
                    // not any rows came back.
                    AsyncHandler.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            uiCallBack.run();
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes whatever list holds when the task runs; each entry becomes one insert, and nothing is
     * written when the resolver is null.
     */
    public void insertToDB(final ContentResolver contentResolver) {
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MyPraise myPraise : list) {
                    ContentValues values = new ContentValues();
                    values.put("id", myPraise.getId());
                    values.put("data", myPraise.toJson().toString());
                    if (contentResolver != null) {
                        contentResolver.insert(
                                FlymebbsDataContract.MyPraiseTable.CONTENT_URI,
                                values);
                    }
                }
            }
        });
    }
}
