/*
 * Keeps the private-message conversation list in a content provider table, one row per sender uid
 * holding an id, an unread count and the message serialized as JSON. A SharedPreferences file
 * holds the new-like count and a map of per-uid drafts. Saving a fetched list deletes the rows for
 * the incoming uids, zeroes every unread count, then inserts the new rows, so the counts sent with
 * the list replace local ones; getMyMessage reads the rows back and rebuilds each message from its
 * JSON. The draft helpers and setLastContent edit stored JSON in place, and clearAllMyMessage
 * wipes both stores. Table access goes through FlymebbsApplication's static context, so the
 * application must have been created first.
 */
package com.meizu.flyme.flymebbs.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.meizu.flyme.flymebbs.bean.MyMessage;
import com.meizu.flyme.flymebbs.bean.MyMessageList;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract.MyMessageTable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;

/**
 * 系统消息的存取
 */
public class AppMessageConfig {

    /**
     * Name of the SharedPreferences file shared by the like count and the draft map;
     * clearAllMyMessage clears the whole file.
     */
    private static final String MY_MESSAGE = "my_message";
    private static final String MY_MESSAGE_NEW_LIKE_COUNT = "my_message_new_like_count";
    /**
     * Preference key whose value is one JSON object mapping each uid to an object holding that
     * conversation's draft, e.g. {"42":{"draft":"hi"}}.
     */
    private static final String MY_MESSAGE_DATA = "my_message_data";
    private static final String MY_MESSAGE_DATA_DRAFT = "draft";
    /**
     * Key written into a table row's data JSON by setLastContent, not into the preferences file.
     */
    private static final String MY_MESSAGE_DATA_LAST_CONTENT = "last_content";

    /**
     * 获得列表请求后保存到数据库
     * 清除未读消息数目
     * 保存点赞数
     */
    public static Observable<Integer> getSetMyMessageObservable(final MyMessageList myMessageList, final Context context) {
        // Does the same work as setMyMessage(MyMessageList, Context) on a new thread and delivers
        // results on the main thread, but fails fast. A null argument or resolver gives
        // onError(NullPointerException), and the first failed insert ends with onError, leaving
        // the deletions and earlier inserts in place. On success it emits the number of messages
        // saved.
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                ContentResolver contentResolver = FlymebbsApplication.getContext().getContentResolver();
                if (contentResolver != null && myMessageList != null && context != null) {
                    // Builds one placeholder per message so the uids go in as bind arguments: for
                    // three messages the clause is "uid in(?,?,?)".
                    String where = "uid in(";
                    String[] uids = new String[myMessageList.list.size()];
                    for (int i = 0; i < myMessageList.list.size(); i++) {
                        where += (i == 0? "" : ",") + "?";
                        uids[i] = String.valueOf(myMessageList.list.get(i).getFrom_uid());
                    }
                    where += ")";
                    contentResolver.delete(MyMessageTable.CONTENT_URI, where, uids);

                    //统一调整未读的消息
                    ContentValues cv = new ContentValues();
                    // Every row's unread count is reset before inserting, so rows for senders not
                    // in this list end up read, while the incoming rows take the count sent with
                    // them.
                    cv.put("unread", "0");
                    contentResolver.update(MyMessageTable.CONTENT_URI, cv, "unread" + " > ?", new String[] {"0"});

                    for (MyMessage myMessage: myMessageList.list) {
                        ContentValues values = new ContentValues();
                        values.put("id", myMessage.getId());
                        values.put("uid", myMessage.getFrom_uid());
                        values.put("unread", myMessage.getUnread_count());
                        values.put("data", myMessage.convertToJson().toString());
                        try {
                            contentResolver.insert(MyMessageTable.CONTENT_URI, values);
                        } catch (SQLException e) {
                            subscriber.onError(e);
                            return;
                        }
                    }
                    SharedPreferences pref = context.getSharedPreferences(MY_MESSAGE, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    //暂时还没有点赞数目，不能直接移除，如果原先有了的话
                    if (pref.getInt(MY_MESSAGE_NEW_LIKE_COUNT, -1) != -1 || myMessageList.getNew_like_count() != 0) {
                        editor.putInt(MY_MESSAGE_NEW_LIKE_COUNT, myMessageList.getNew_like_count());
                    }
                    editor.apply();
                    subscriber.onNext(myMessageList.list.size());
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new NullPointerException());
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获得列表请求后保存到数据库
     * 清除未读消息数目
     * 保存点赞数
     */
    public static void setMyMessage(MyMessageList myMessageList, Context context) {
        // Unlike the Observable version, a failed insert is only logged and the loop goes on with
        // the next message, and nothing reports completion.
        ContentResolver contentResolver = FlymebbsApplication.getContext().getContentResolver();
        if (contentResolver != null) {
            String where = "uid in(";
            String[] uids = new String[myMessageList.list.size()];
            for (int i = 0; i < myMessageList.list.size(); i++) {
                where += (i == 0? "" : ",") + "?";
                uids[i] = String.valueOf(myMessageList.list.get(i).getFrom_uid());
            }
            where += ")";
            contentResolver.delete(MyMessageTable.CONTENT_URI, where, uids);

            //统一调整未读的消息
            ContentValues cv = new ContentValues();
            cv.put("unread", "0");
            contentResolver.update(MyMessageTable.CONTENT_URI, cv, "unread" + " > ?", new String[] {"0"});

            for (MyMessage myMessage: myMessageList.list) {
                ContentValues values = new ContentValues();
                values.put("id", myMessage.getId());
                values.put("uid", myMessage.getFrom_uid());
                values.put("unread", myMessage.getUnread_count());
                values.put("data", myMessage.convertToJson().toString());
                try {
                    contentResolver.insert(MyMessageTable.CONTENT_URI, values);
                } catch (SQLException e) {
                    Log.d("AppMessageConfig", "sqlException", e);
                }
            }
            SharedPreferences pref = context.getSharedPreferences(MY_MESSAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            //暂时还没有点赞数目，不能直接移除，如果原先有了的话
            if (pref.getInt(MY_MESSAGE_NEW_LIKE_COUNT, -1) != -1 || myMessageList.getNew_like_count() != 0) {
                editor.putInt(MY_MESSAGE_NEW_LIKE_COUNT, myMessageList.getNew_like_count());
            }
            editor.apply();
        }
    }

    /**
     * Applies only the like-count rule of the list save and leaves the table untouched.
     */
    public static void setMyPraiseCount(MyMessageList myMessageList, Context context) {
        SharedPreferences pref = context.getSharedPreferences(MY_MESSAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        //暂时还没有点赞数目，不能直接移除，如果原先有了的话
        if (pref.getInt(MY_MESSAGE_NEW_LIKE_COUNT, -1) != -1 || myMessageList.getNew_like_count() != 0) {
            editor.putInt(MY_MESSAGE_NEW_LIKE_COUNT, myMessageList.getNew_like_count());
        }
        editor.apply();
    }

    /**
     * Replaces the row for one sender; deleting by uid first keeps a single row per uid. It does
     * nothing if any argument or the resolver is null.
     */
    public static void setMyMessage(MyMessage myMessage, Context context) {
        ContentResolver contentResolver = FlymebbsApplication.getContext().getContentResolver();
        if (contentResolver != null && myMessage != null && context != null) {
            //把对应的内容直接删除掉，数据库只有一份
            String where = "uid = ?";
            contentResolver.delete(MyMessageTable.CONTENT_URI, where,
                    new String[] {String.valueOf(myMessage.getFrom_uid())});

            ContentValues values = new ContentValues();
            values.put("id", myMessage.getId());
            values.put("uid", myMessage.getFrom_uid());
            values.put("unread", myMessage.getUnread_count());
            values.put("data", myMessage.convertToJson().toString());
            try {
                contentResolver.insert(MyMessageTable.CONTENT_URI, values);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds each message by parsing its stored JSON, then overrides its unread count with the
     * column value, since list saves and clearMyMessageUnreadCount change only the column. Rows
     * come in whatever order the provider returns, as no sort order is given. The like count is -1
     * when never stored; if the query throws SQLException, the list is returned as read so far
     * without the like count set.
     */
    public static MyMessageList getMyMessage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(MY_MESSAGE, Context.MODE_PRIVATE);
        MyMessageList myMessageList = new MyMessageList();

        ContentResolver contentResolver = FlymebbsApplication.getContext().getContentResolver();
        Cursor cursor;
        try {
            cursor = contentResolver.query(MyMessageTable.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        String data = cursor.getString(cursor.getColumnIndex("data"));
                        long unread = cursor.getLong(cursor.getColumnIndex("unread"));
                        MyMessage myMessage = new MyMessage();
                        myMessage.parse(data);
                        myMessage.setUnread_count("" + unread);
                        myMessageList.list.add(myMessage);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            myMessageList.setNew_like_count(pref.getInt(MY_MESSAGE_NEW_LIKE_COUNT, -1));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return myMessageList;
    }

    /**
     * 点进消息界面，【清除】未读消息数目
     */
    public static void clearMyMessageUnreadCount(Context context, String uid) {
        // Only the unread column of rows with this uid changes; the row's JSON data is not
        // touched.
        ContentValues cv = new ContentValues();
        cv.put("unread", "0");
        FlymebbsApplication.getContext().getContentResolver()
                .update(MyMessageTable.CONTENT_URI, cv, "uid" + " = ?", new String[] {uid});
    }

    /**
     * Read-modify-write of the draft map: parses it (an empty object when absent), gets or creates
     * this uid's entry and sets its draft. putOpt ignores a null content, so any old draft stays.
     * If the stored map does not parse, myMessageData stays null and nothing is written.
     */
    public static void saveDraft(Context context, String uid, String content) {
        SharedPreferences pref = context.getSharedPreferences(MY_MESSAGE, Context.MODE_PRIVATE);
        JSONObject myMessageData = null;
        try {
            myMessageData = new JSONObject(pref.getString(MY_MESSAGE_DATA, "{}"));
            JSONObject draftData = myMessageData.optJSONObject(uid);
            if (draftData == null) {
                draftData = new JSONObject();
            }
            draftData.putOpt(MY_MESSAGE_DATA_DRAFT, content);
            myMessageData.putOpt(uid, draftData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_MESSAGE, Context.MODE_PRIVATE).edit();
        if (myMessageData != null) {
            editor.putString(MY_MESSAGE_DATA, myMessageData.toString());
        }
        editor.apply();
    }

    /**
     * Returns "" when the uid's entry has no draft, and null when there is no entry or the map
     * does not parse; after clearDraft it returns "".
     */
    public static String getDraft(Context context, String uid) {
        SharedPreferences pref = context.getSharedPreferences(MY_MESSAGE, Context.MODE_PRIVATE);
        try {
            JSONObject myMessageData = new JSONObject(pref.getString(MY_MESSAGE_DATA, "{}"));
            JSONObject draftData = myMessageData.optJSONObject(uid);
            if (draftData != null) {
                return draftData.optString(MY_MESSAGE_DATA_DRAFT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores an empty draft rather than removing the uid's entry.
     */
    public static void clearDraft(Context context, String uid) {
        saveDraft(context, uid, "");
    }

    /**
     * Removes every table row and every key in the preferences file, drafts and like count
     * included.
     */
    public static void clearAllMyMessage(Context context) {
        context.getContentResolver().delete(MyMessageTable.CONTENT_URI, null, null);
        context.getSharedPreferences(MY_MESSAGE, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * 设置消息客户端的最后一次聊天预览内容
     */
    public static void setLastContent(Context context, String uid, String content) {
        // Merges the content into the sender's row JSON. If several rows match, the last one read
        // wins; if none match, the update touches nothing, so a row for the uid must already
        // exist. If the stored data does not parse, the row's data is replaced by an empty object.
        ContentResolver contentResolver = FlymebbsApplication.getContext().getContentResolver();
        String where = "uid" + " = ?";
        Cursor cursor = contentResolver.query(MyMessageTable.CONTENT_URI, null, where, new String[] {uid}, null, null);
        String data = "{}";
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    data = cursor.getString(cursor.getColumnIndex("data"));
                }
            }
        }
        JSONObject object = new JSONObject();
        try {
            object = new JSONObject(data);
            object.putOpt(MY_MESSAGE_DATA_LAST_CONTENT, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put("data", object.toString());
        contentResolver.update(MyMessageTable.CONTENT_URI, values, "uid" + " = ?", new String[] {uid});
        if (cursor != null) {
            cursor.close();
        }
    }

}
