/*
 * Keeps a list of chosen photograph albums that can be filled from a JSON array, written to a
 * content provider table, or read back from it. Both database methods run on the background
 * handler from AsyncHandler and share the list field with parseInfo. insertToDB reads the list,
 * while readFromDB clears and refills it and then posts the caller's callback to the UI handler
 * once the list is ready. After a load, callers should read the list from that callback.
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
import org.json.JSONObject;

public class PhotographChosenList  extends BaseEntity {
    public List<PhotographChosen> list = new ArrayList<PhotographChosen>();

    /**
     * Page size for readFromDB, used as the SQL limit.
     */
    private final int COUNT = 20;

    @Override
    protected void parseInfo(JSONArray jsonArray) {
        super.parseInfo(jsonArray);
        if (jsonArray != null && jsonArray.length() > 0) {
            list.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject temp = jsonArray.optJSONObject(i);
                PhotographChosen item = new PhotographChosen();
                item.parse(temp);
                list.add(item);
            }
        }
    }

    /**
     * Inserts one row per item in the list, with tags stored as JSON text. The work is queued, so
     * the rows written are the list's contents when the task runs. Without a resolver the loop
     * still runs but nothing is inserted.
     */
    public void insertToDB(final ContentResolver contentResolver){
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ContentValues cv;
                for (PhotographChosen item : list) {
                    cv = new ContentValues();
                    cv.put("album_id", item.getAlbumId());
                    cv.put("author", item.getAuthor());
                    cv.put("created_on", item.getCreated_on());
                    cv.put("description", item.getDescription());
                    cv.put("display_order", item.getDisplayOrder());
                    cv.put("image_url", item.getImageUrl());
                    cv.put("is_like", item.getIsLike());
                    cv.put("like_count", item.getLikeCount());
                    cv.put("photo_count", item.getPhotoCount());
                    cv.put("tags", item.convertTagsToJson().toString());
                    if (contentResolver != null) {
                        contentResolver.insert(FlymebbsDataContract.PhotographChosenTable.CONTENT_URI, cv);
                    }
                }
            }
        });

    }

    public void readFromDB(final long displayorder, final ContentResolver contentResolver, final UiCallBack uiCallBack){
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Pages backwards by display order. For example, with displayorder 100 the query
                // returns at most 20 rows whose display_order is below 100, highest first.
                String selectionString = " display_order < " + displayorder;
                String sortOrder = "display_order desc limit " + COUNT;
                LogUtils.d("readCacheData sortOrder:" + sortOrder);
                Cursor cursor = contentResolver.query(FlymebbsDataContract.PhotographChosenTable.CONTENT_URI, null,
                        selectionString, null, sortOrder);
                LogUtils.d("readCacheData cursor.getcount:" + (cursor != null ? cursor.getCount() : 0));
                // The list is cleared even when the query returns nothing, so an empty page yields
                // an empty list.
                list.clear();
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()){
                        final PhotographChosen photographChosen = new PhotographChosen(cursor);
                        list.add(photographChosen);
                        cursor.moveToNext();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // The callback is posted to the UI handler only after the list is filled and the
                // cursor closed.
                AsyncHandler.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        uiCallBack.run();
                    }
                });
            }
        });

    }

}
