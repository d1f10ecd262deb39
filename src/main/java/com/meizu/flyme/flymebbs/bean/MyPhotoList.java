/*
 * Keeps a page of MyPhoto albums and caches them through a ContentResolver. parseInfo(JSONArray)
 * fills list from a server array. insertToDB serializes each album with toJson into a row keyed by
 * album_id. readFromDB queries those rows back 20 at a time, feeds the stored JSON through the
 * same parseInfo and posts the callback to the UI handler. Both database methods run their work on
 * AsyncHandler's background handler and read or replace list there, so list is shared between that
 * thread and any code that reads it after the callback.
 */
package com.meizu.flyme.flymebbs.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册对象列表
 */

public class MyPhotoList extends BaseEntity {
    public List<MyPhoto> list = new ArrayList<>();

    @Override
    protected void parseInfo(JSONArray array) {
        super.parseInfo(array);
        // A null or empty array keeps the previous list, so a page with no results does not wipe
        // albums already held.
        if (array != null && array.length() > 0) {
            list.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                MyPhoto myPhoto = new MyPhoto();
                myPhoto.parse(item);
                list.add(myPhoto);
            }
        }
    }

    /**
     * The loop runs when the posted task runs, not when insertToDB is called, so a parse in
     * between changes which albums are written.
     */
    public void insertToDB(final ContentResolver contentResolver) {
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MyPhoto myPhoto : list) {
                    ContentValues values = new ContentValues();
                    values.put("album_id", myPhoto.getAlbum_id());
                    values.put("data", myPhoto.toJson().toString());
                    // With a null resolver the values are built but nothing is inserted.
                    if (contentResolver != null) {
                        contentResolver.insert(
                                FlymebbsDataContract.MyPhotoTable.CONTENT_URI,
                                values);
                    }
                }
            }
        });
    }

    /**
     * Page size used by both readFromDB queries.
     */
    private int COUNT = 20;
    public void readFromDB(final ContentResolver contentResolver, final int albumId, final UiCallBack uiCallBack) {
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                String sID = null;
                String sortOrder;

                // -1 asks for the first page, the 20 highest album ids. Any other id pages below
                // it: albumId 500 gives selection "album_id < 500" and sort "album_id desc limit
                // 20".
                if (albumId == -1) {
                    sID = null;
                    // The limit and offset ride inside the sortOrder string, so they take effect
                    // only because the provider places that string at the end of its SQL.
                    sortOrder = "album_id desc limit " + COUNT + " offset " + 0;
                } else {
                    sID = "album_id < " + albumId;
                    sortOrder = "album_id desc limit " + COUNT;
                }

                LogUtils.d("readCacheData sortOrder:" + sortOrder);

                // With a null resolver neither the query nor the callback runs.
                if (contentResolver != null) {
                    Cursor cursor = contentResolver.query(
                            FlymebbsDataContract.MyPhotoTable.CONTENT_URI,
                            null,
                            sID,
                            null,
                            sortOrder);
                    JSONArray jsonArray = new JSONArray();
                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            while (cursor.moveToNext()) {
                                JSONObject jsonObject = null;
                                try {
                                    // A row whose stored text fails to parse as JSON is logged and
                                    // left out of the page.
                                    jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
                                    jsonArray.put(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Because parseInfo ignores an empty array, a query with no rows leaves list
                    // as it was, yet the callback below still fires.
                    MyPhotoList.this.parseInfo(jsonArray);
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
}
