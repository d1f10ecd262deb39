/*
 * Exposes the app's local SQLite tables to content resolvers, with one URI path per table under a
 * single authority. A static block fills two maps keyed by the same integer codes. One maps a code
 * to a table name, the other maps it to a column projection map from FlymebbsDataContract. The
 * block then registers every table name as a path with the UriMatcher. Each of query, insert,
 * delete and update matches the incoming URI to a code and rejects it if either map lacks that
 * code. It then works on the table named by the code through the helper created in onCreate.
 */
package com.meizu.flyme.flymebbs.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FlymebbsProvider extends ContentProvider {
    private static final String TAG = "FlymebbsProvider";
    /**
     * Maps each code to its table name. The values also serve as the URI paths registered with the
     * matcher, so a table's path and its name are the same string.
     */
    private static final Map<Integer, String> MatcherToField = new HashMap<>();
    /**
     * Maps each code to a projection map, which query hands to SQLiteQueryBuilder so requested
     * column names are translated through it.
     */
    private static final Map<Integer, Map<String, String>> MatcherToProjectMap = new HashMap<>();
    /**
     * Declared final without an initializer, so it is assigned in the static block. That happens
     * after MatcherToField is filled, because the registration loop reads that map.
     */
    private static final UriMatcher mUriMatcher;
    /**
     * Match codes: each must have an entry in both maps, or every call on its URI throws
     * IllegalArgumentException.
     */
    private static final int BANNER = 1002;
    private static final int POST = 1003;
    private static final int FORUM = 1004;
    private static final int RECOMMEND = 1005;
    private static final int MZ_POST = 1006;
    private static final int MY_POST = 1007;
    private static final int MY_COLLECTION = 1008;
    private static final int MY_REPLY = 1009;
    private static final int MY_CORRELATION = 1010;
    private static final int RECOMMEND_FORUM = 1011;
    private static final int PHOTOGRAPH_CHOSEN = 1012;
    private static final int PHOTOGRAPH_LATEST = 1013;
    private static final int PHOTOGRAPH_DETAIL = 1014;
    private static final int PHOTOGRAPH_TAG = 1015;
    private static final int MY_PHOTO = 1016;
    private static final int HOT_POST = 1017;
    private static final int MY_WHISPER = 1018;
    private static final int MY_PRAISE = 1019;
    private static final int HOT_POST_MORE = 1020;
    private static final int My_MESSAGE = 1021;
    private FlymebbsDBHelper mFlymebbsDBHelper;

    @Override
    public boolean onCreate() {
        // The helper is kept for the provider's lifetime, and each operation asks it for a
        // database.
        mFlymebbsDBHelper = new FlymebbsDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase sqLiteDatabase = mFlymebbsDBHelper.getReadableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        // UriMatcher.NO_MATCH is -1 and neither map has that key, so an unknown URI yields null
        // and takes the exception below; for example, path "hot" matches 1017 and table "hot".
        int code = mUriMatcher.match(uri);
        if (MatcherToField.get(code) == null || MatcherToProjectMap.get(code) == null) {
            throw new IllegalArgumentException("The uri is not match! uri:" + uri);
        }
        sqLiteQueryBuilder.setTables(MatcherToField.get(code));
        // With a projection map set, SQLiteQueryBuilder translates requested columns through it
        // and rejects names the map lacks; a null projection selects every column in the map.
        sqLiteQueryBuilder.setProjectionMap(MatcherToProjectMap.get(code));
        // Grouping and having are not used; selection, its arguments and sortOrder pass through
        // from the caller unchanged.
        Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, projection, selection,selectionArgs, null, null,sortOrder);
        if (cursor != null) {
            // Ties the cursor to the requested URI, so a notifyChange on that URI, such as the one
            // delete sends, tells observers to re-query.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqLiteDatabase = mFlymebbsDBHelper.getWritableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        int code = mUriMatcher.match(uri);
        if (MatcherToField.get(code) == null || MatcherToProjectMap.get(code) == null) {
            throw new IllegalArgumentException("The uri is not match! uri:" + uri);
        }

        String tableName = MatcherToField.get(code);
        // SQLiteDatabase.insert returns -1 when the row is not inserted, and that value is then
        // appended as the id.
        long rowId = sqLiteDatabase.insert(tableName, null, values);

        return ContentUris.withAppendedId(Uri.parse("content://com.meizu.flyme.flymebbs.db.flymebbsprovider.intl/" + tableName), rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase sqLiteDatabase = mFlymebbsDBHelper.getWritableDatabase();
        int code = mUriMatcher.match(uri);
        if (MatcherToField.get(code) == null || MatcherToProjectMap.get(code) == null) {
            throw new IllegalArgumentException("The uri is not match! uri:" + uri);
        }

        String tableName = MatcherToField.get(code);
        // A null selection removes every row of the table, and the return value counts the rows
        // removed.
        int row = sqLiteDatabase.delete(tableName, selection, selectionArgs);

        // The notified URI is rebuilt from the table name, which equals the matched path, so
        // cursors that query registered on that table's URI are told to reload.
        getContext().getContentResolver().notifyChange(Uri.parse("content://com.meizu.flyme.flymebbs.db.flymebbsprovider.intl/" + tableName), null);

        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase sqLiteDatabase = mFlymebbsDBHelper.getWritableDatabase();
        int code = mUriMatcher.match(uri);
        if (MatcherToField.get(code) == null || MatcherToProjectMap.get(code) == null) {
            throw new IllegalArgumentException("The uri is not match! uri:" + uri);
        }
        // Writes values as given to the rows picked by selection and returns how many rows
        // changed.
        return sqLiteDatabase.update(MatcherToField.get(code), values, selection, selectionArgs);
    }

    static {
        // 0. 准备工作,开始映射关系
        //uri赋值
        MatcherToField.put(BANNER, "banner");
        MatcherToField.put(POST, "post");
        MatcherToField.put(FORUM, "forum");
        MatcherToField.put(RECOMMEND, "recommend");
        MatcherToField.put(MZ_POST, "mz_post");
        MatcherToField.put(MY_POST, "my_post");
        MatcherToField.put(MY_COLLECTION, "my_collection");
        MatcherToField.put(MY_REPLY, "my_reply");
        MatcherToField.put(MY_CORRELATION, "my_correlation");
        MatcherToField.put(RECOMMEND_FORUM, "recommend_forum");
        MatcherToField.put(PHOTOGRAPH_CHOSEN, "photographChosen");
        MatcherToField.put(PHOTOGRAPH_LATEST, "photographLatest");
        MatcherToField.put(PHOTOGRAPH_DETAIL, "photograph_detail");
        MatcherToField.put(PHOTOGRAPH_TAG, "photographTag");
        MatcherToField.put(MY_PHOTO, "my_photo");
        MatcherToField.put(HOT_POST, "hot");
        MatcherToField.put(HOT_POST_MORE, "hot_more");
        MatcherToField.put(MY_WHISPER, "my_whisper");
        MatcherToField.put(MY_PRAISE, "my_praise");
        MatcherToField.put(My_MESSAGE, "my_message");
        //contract赋值
        MatcherToProjectMap.put(BANNER, FlymebbsDataContract.Banner.bannerColumns);
        MatcherToProjectMap.put(POST, FlymebbsDataContract.PostDetailTable.postColumns);
        MatcherToProjectMap.put(FORUM, FlymebbsDataContract.Forum.forumColumns);
        MatcherToProjectMap.put(RECOMMEND, FlymebbsDataContract.Recommend.recommendColumns);
        MatcherToProjectMap.put(MZ_POST, FlymebbsDataContract.PostTable.topicColumns);
        MatcherToProjectMap.put(MY_POST, FlymebbsDataContract.MyPostTable.myPostColumns);
        MatcherToProjectMap.put(MY_COLLECTION, FlymebbsDataContract.MyCollectionTable.myCollectionColumns);
        MatcherToProjectMap.put(MY_REPLY, FlymebbsDataContract.MyReplyTable.myReplyColumns);
        MatcherToProjectMap.put(MY_CORRELATION, FlymebbsDataContract.MyCorrelationTable.myCorrelationColumns);
        MatcherToProjectMap.put(RECOMMEND_FORUM, FlymebbsDataContract.RecommendForumTable.recommendForumColumns);
        MatcherToProjectMap.put(PHOTOGRAPH_CHOSEN, FlymebbsDataContract.PhotographChosenTable.photographChosenColumns);
        MatcherToProjectMap.put(PHOTOGRAPH_LATEST, FlymebbsDataContract.PhotoGraphLatestTable.photographLatestColumns);
        MatcherToProjectMap.put(PHOTOGRAPH_DETAIL, FlymebbsDataContract.PhotoGraphDetailTable.photographDetailColumns);
        MatcherToProjectMap.put(PHOTOGRAPH_TAG, FlymebbsDataContract.PhotoGraphTagTable.photographTagColumns);
        MatcherToProjectMap.put(MY_PHOTO, FlymebbsDataContract.MyPhotoTable.myPhotoColumns);
        MatcherToProjectMap.put(HOT_POST, FlymebbsDataContract.Hot.hotColumns);
        MatcherToProjectMap.put(HOT_POST_MORE, FlymebbsDataContract.HotMore.hotColumns);
        MatcherToProjectMap.put(MY_WHISPER, FlymebbsDataContract.MyWhisperTable.whisperColumns);
        MatcherToProjectMap.put(MY_PRAISE, FlymebbsDataContract.MyPraiseTable.myPraiseColumns);
        MatcherToProjectMap.put(My_MESSAGE, FlymebbsDataContract.MyMessageTable.myMessageColumns);
        // 1. 初始化
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // 2. 为mUriMatcher赋值, 开始建立表和code的关系, 代表的uri为AUTHORITY/TABLE_NAME
        for (Map.Entry<Integer, String> entry : MatcherToField.entrySet()) {
            mUriMatcher.addURI("com.meizu.flyme.flymebbs.db.flymebbsprovider.intl", entry.getValue(), entry.getKey());
        }
    }
}
