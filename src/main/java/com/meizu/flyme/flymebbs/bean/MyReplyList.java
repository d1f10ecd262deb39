/*
 * Holds the MyReply entries of one page and reads cached pages back through a ContentResolver.
 * parseInfo(JSONObject) runs the base parsing, then passes the "list" array, or "lists" when
 * "list" is missing, to parseInfo(JSONArray), which rebuilds list from server JSON. readCache
 * instead clears list on AsyncHandler's background thread, fills it from up to 20 cached rows
 * through the MyReply cursor constructor and then runs the callback on the UI handler.
 */
package com.meizu.flyme.flymebbs.bean;

import android.content.ContentResolver;
import android.database.Cursor;

import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回复我的列表
 */

public class MyReplyList extends BaseEntity {
    public List<MyReply> list = new ArrayList<>();


    @Override
    protected void parseInfo(JSONObject info) {
        super.parseInfo(info);

        if (info.optJSONArray("list") != null) {
            parseInfo(info.optJSONArray("list"));
        } else if (info.optJSONArray("lists") != null) {
            parseInfo(info.optJSONArray("lists"));
        }
    }

    @Override
    protected void parseInfo(JSONArray array) {
        super.parseInfo(array);

        // A null or empty array keeps the replies already in list.
        if (array != null && array.length() > 0) {
            list.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                MyReply myReply = new MyReply();
                myReply.parse(item);
                list.add(myReply);
            }
        }
    }

    /**
     * lastPosition must not be null, since equals is called on it. "-1" asks for the first 20 rows
     * by ascending _id. Any other value selects rows with pid below it; for example "9000" binds
     * 9000 to "pid<?" and still orders by _id.
     */
    public void readCache(final String lastPosition,
                          final ContentResolver contentResolver,
                          final UiCallBack uiRun) {
        LogUtils.d("readCache lastposition:" + lastPosition);
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                // list is cleared before the resolver check. A null resolver therefore leaves list
                // empty, and because the cursor stays null the callback never runs.
                list.clear();
                if (contentResolver != null) {
                    if (lastPosition.equals("-1")) {
                        cursor = contentResolver.query(
                                FlymebbsDataContract.MyReplyTable.CONTENT_URI,
                                null,
                                null,
                                null,
                                "_id asc" + " limit " + 20 + " offset " + 0);
                    } else {
                        String sID = "pid<?";
                        cursor = contentResolver.query(
                                FlymebbsDataContract.MyReplyTable.CONTENT_URI,
                                null,
                                sID,
                                new String[]{lastPosition},
                                "_id asc" + " limit " + 20);
                    }
                }

                if (cursor != null) {
                    // On an empty cursor isAfterLast is true at once, so the loop adds nothing.
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        MyReply myReply = new MyReply(cursor);
                        list.add(myReply);
                    }
                    cursor.close();
                    // The callback fires whenever a cursor came back, including an empty one.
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

    @Override
    public String toString() {
        return "MyReplyList{" +
                "mMyReplyList=" + list +
                '}';
    }
}
