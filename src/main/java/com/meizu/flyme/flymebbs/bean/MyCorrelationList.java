/*
 * Holds a parsed list of related-activity items and caches it through a ContentResolver. parseInfo
 * fills the list from an array-form "data" and raises hasUnread. insertToDB writes each entry on
 * AsyncHandler's background handler. readFromDB refills the list with one 20-row page on that
 * handler and then posts the callback to the UI handler. The list is shared between the thread
 * that parses and the background handler.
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

public class MyCorrelationList extends BaseEntity {


    /**
     * Cleared by both parseInfo and readFromDB, and read later by insertToDB on the background
     * handler.
     */
    public List<MyCorrelation> mCorrelationList = new ArrayList<MyCorrelation>();
    /**
     * Set to true once any parsed entry has is_unread equal to 1. Nothing in this class resets it
     * to false.
     */
    public boolean hasUnread = false;

    /**
     * Only array-form "data" is handled here; object-form data reaches the base no-op. An empty
     * array keeps the previous list and flag, and elements that are not objects are skipped.
     */
    @Override
    protected void parseInfo(JSONArray json) {
        super.parseInfo(json);
        if (json != null && json.length() > 0) {
            mCorrelationList.clear();
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.optJSONObject(i);
                if (obj != null) {
                    MyCorrelation myCorrelation = new MyCorrelation();
                    myCorrelation.parse(obj);
                    // Logs the raw JSON of each entry.
                    LogUtils.d("correlation", obj.toString());
                    if(myCorrelation.getIs_unread() == 1){
                        hasUnread = true;
                    }
                    mCorrelationList.add(myCorrelation);
                }
            }

        }
    }

    /**
     * The work runs later on the background handler and iterates the list as it is at that moment.
     * Each entry is inserted as a new row, and no check for existing rows is made here.
     */
    public void insertToDB(final ContentResolver contentResolver) {
        AsyncHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MyCorrelation myCorrelation : mCorrelationList) {
                    ContentValues values = new ContentValues();
                    //《相关》
                    values.put("id", myCorrelation.getId());
                    values.put("author", myCorrelation.getAuthor());
                    values.put("authorid", myCorrelation.getAuthorid());
                    values.put("author_avatar", myCorrelation.getAvatar_url());
                    values.put("created_on", myCorrelation.getCreated_on());
                    values.put("convert_time", myCorrelation.getConvert_time());
                    values.put("is_unread", myCorrelation.getIs_unread());
                    values.put("subject", myCorrelation.getSubject());
                    values.put("quote", myCorrelation.getQuote());
                    values.put("tid", myCorrelation.getTid());
                    values.put("reply", myCorrelation.getReply());
                    values.put("type", myCorrelation.getType());
                    // Only album types store extra_json. For other types that column is not set in
                    // the values.
                    if (TextUtils.equals(myCorrelation.getType(), "album") || TextUtils.equals(myCorrelation.getType(), "album_comment")) {
                        values.put("extra_json", myCorrelation.extrasToJson().toString());
                    }
                    // A null resolver skips every insert, but the loop still runs.
                    if (contentResolver != null) {
                        contentResolver.insert(FlymebbsDataContract.MyCorrelationTable.CONTENT_URI, values);
                    }
                }
            }
        });

    }

    /**
     * page starts at 1. The LIMIT/OFFSET clause travels inside the sort-order argument. Page 3,
     * for example, gives offset 40, which is rows 41 to 60 by ascending _id.
     */
    public void readFromDB(final ContentResolver contentResolver, final int page, final UiCallBack uiCallBack) {
        AsyncHandler.getHandler().post(new Runnable() {

            @Override
            public void run() {
                // pages of 20 rows
                String sort = "_id asc limit 20 offset " + (page - 1) * 20;
                // The list is cleared before the query, even when the resolver is null.
                mCorrelationList.clear();
                // The callback is posted only inside this branch, so a null resolver leaves the
                // list empty and uiCallBack is never run.
                if (contentResolver != null) {
                    Cursor c = contentResolver.query(FlymebbsDataContract.MyCorrelationTable.CONTENT_URI, null, null, null, sort);
                    // An empty cursor adds nothing, but the cursor is still closed and the
                    // callback is still posted.
                    if (c != null && c.getCount() != 0) {
                        while (c.moveToNext()) {
                            MyCorrelation myCorrelation = new MyCorrelation();
                            myCorrelation.setId(c.getLong(c.getColumnIndex("id")));
                            myCorrelation.setAuthor(c.getString(c.getColumnIndex("author")));
                            myCorrelation.setAuthorid(c.getLong(c.getColumnIndex("authorid")));
                            myCorrelation.setAvatar_url(c.getString(c.getColumnIndex("author_avatar")));
                            myCorrelation.setCreated_on(c.getString(c.getColumnIndex("created_on")));
                            myCorrelation.setConvert_time(c.getString(c.getColumnIndex("convert_time")));
                            myCorrelation.setIs_unread(c.getLong(c.getColumnIndex("is_unread")));
                            myCorrelation.setSubject(c.getString(c.getColumnIndex("subject")));
                            myCorrelation.setQuote(c.getString(c.getColumnIndex("quote")));
                            myCorrelation.setTid(c.getLong(c.getColumnIndex("tid")));
                            myCorrelation.setReply(c.getString(c.getColumnIndex("reply")));
                            myCorrelation.setType(c.getString(c.getColumnIndex("type")));
                            if (TextUtils.equals(myCorrelation.getType(), "album") || TextUtils.equals(myCorrelation.getType(), "album_comment")) {
                                try {
                                    // Album rows rebuild description, album_id and photos from the
                                    // stored extras JSON.
                                    JSONObject jsonObject = new JSONObject(c.getString(c.getColumnIndex("extra_json")));
                                    myCorrelation.parseExtras(jsonObject);
                                } catch (JSONException e) {
                                    // Bad extras are only logged, and the entry is still added
                                    // without its extras.
                                    LogUtils.d(e.getMessage());
                                }
                            }
                            mCorrelationList.add(myCorrelation);
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                    // Posted after the cursor is closed, so the callback sees the full page in
                    // mCorrelationList.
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
