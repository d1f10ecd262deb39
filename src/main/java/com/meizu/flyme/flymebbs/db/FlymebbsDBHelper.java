/*
 * Opens the app's local cache database, flymebbs.db, at schema version 11 through
 * SQLiteOpenHelper. onCreate builds every table with CREATE TABLE IF NOT EXISTS and then calls
 * onUpgrade from version 10 to add the columns introduced later. onUpgrade runs its version steps
 * cumulatively, oldest first. Older schemas are handled by dropping tables and calling onCreate
 * again, newer ones by ALTER TABLE statements whose failures are logged and skipped. The two
 * methods call each other, but the nesting stops after one level, because the version-10 pass runs
 * only the ALTER step, which never calls onCreate.
 */
package com.meizu.flyme.flymebbs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meizu.flyme.flymebbs.utils.LogUtils;

public class FlymebbsDBHelper extends SQLiteOpenHelper {
    private final static String TAG = "FlymebbsDBHelper";
    /**
     * Raising this requires a new oldVersion < N branch in onUpgrade. Because onCreate replays
     * from version 10, any branch above 10 also runs on fresh installs.
     */
    private static final int DATABASE_VERSION = 11;
    private static final String DATABASE_NAME = "flymebbs.db";
    /**
     * The name and version arguments are ignored, so the file is always flymebbs.db at version 11.
     */
    public FlymebbsDBHelper(Context context , String name , SQLiteDatabase.CursorFactory factory , int version ) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }
    public FlymebbsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //当第一次创建的时候这个方法会被调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.d(TAG + " onCreate:");
        // IF NOT EXISTS lets onUpgrade rerun this method after dropping only some tables. Tables
        // that survive keep their rows and their old columns, and only the dropped or missing ones
        // are rebuilt.
        db.execSQL("CREATE TABLE IF NOT EXISTS banner (_id INTEGER PRIMARY KEY AUTOINCREMENT,imageurl TEXT,postid LONG,link_url TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS post (_id INTEGER PRIMARY KEY AUTOINCREMENT,tid LONG,author TEXT,authorid TEXT,avatar TEXT,subject TEXT,post_forum TEXT,view_count LONG,comment_count LONG,collect_count LONG,favour_count LONG,created_on TEXT,convert_time TEXT,is_favour INTEGER,is_collected INTEGER,content TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS forum (_id INTEGER PRIMARY KEY AUTOINCREMENT,forum_content TEXT);");
        // Because of the UNIQUE NOT NULL constraint on tid, this table and the two hot tables
        // reject a second row with the same tid, or a row with no tid at all.
        db.execSQL("CREATE TABLE IF NOT EXISTS recommend (_id INTEGER PRIMARY KEY AUTOINCREMENT,tid LONG UNIQUE NOT NULL,subject TEXT,big_image TEXT,description TEXT,author TEXT,view_count LONG,created_on TEXT,convert_time TEXT,display_order LONG ,image_position INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS hot (_id INTEGER PRIMARY KEY AUTOINCREMENT,tid LONG UNIQUE NOT NULL,subject TEXT,big_image TEXT,description TEXT,author TEXT,view_count LONG,created_on TEXT,image_position INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS hot_more (_id INTEGER PRIMARY KEY AUTOINCREMENT,tid LONG UNIQUE NOT NULL,subject TEXT,big_image TEXT,description TEXT,author TEXT,view_count LONG,created_on TEXT,image_position INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS mz_post (_id INTEGER PRIMARY KEY AUTOINCREMENT,fid LONG,tid LONG,avatar TEXT,subject TEXT,author TEXT,created_on TEXT,convert_time TEXT,view_count LONG,comment_count LONG,is_essential INTEGER,is_image INTEGER,is_stick INTEGER,status INTEGER,category_color TEXT,category TEXT,data TEXT,is_read INTEGER);");
        // my_post is created here without its data column; that column comes from the oldVersion <
        // 11 step, which onCreate runs at its end.
        db.execSQL("CREATE TABLE IF NOT EXISTS my_post (_id INTEGER PRIMARY KEY AUTOINCREMENT,fid LONG,tid LONG,subject TEXT,created_on TEXT,convert_time TEXT,forum_color TEXT,view_count LONG,forum_name TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS my_reply (_id INTEGER PRIMARY KEY AUTOINCREMENT,pid LONG,tid LONG,created_on TEXT,convert_time TEXT,content TEXT,subject TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS my_collection (_id INTEGER PRIMARY KEY AUTOINCREMENT,id LONG,tid LONG,author TEXT,author_id LONG,author_avatar TEXT,subject TEXT,data TEXT,convert_time TEXT,created_on TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS my_correlation (_id INTEGER PRIMARY KEY AUTOINCREMENT,id LONG,author TEXT,authorid LONG,author_avatar TEXT,created_on TEXT,convert_time TEXT,is_unread LONG,subject TEXT,quote TEXT,tid LONG,reply TEXT,extra_json TEXT,type TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS recommend_forum (_id INTEGER PRIMARY KEY AUTOINCREMENT,forum_id TEXT,name TEXT,icon_url TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS photographChosen (_id INTEGER PRIMARY KEY AUTOINCREMENT,album_id LONG,author TEXT,image_url TEXT,description TEXT,display_order LONG,like_count LONG,photo_count LONG,created_on TEXT,is_like LONG,tags TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS photographLatest (_id INTEGER PRIMARY KEY AUTOINCREMENT,album_id LONG,image_url TEXT,like_count LONG,is_like LONG,width LONG,height LONG);");
        db.execSQL("CREATE TABLE IF NOT EXISTS photographTag (_id INTEGER PRIMARY KEY AUTOINCREMENT,tag_id LONG,tag_name TEXT,tag_description TEXT,tag_photo TEXT,album_id LONG,image_url TEXT,like_count LONG,is_like LONG,width LONG,height LONG);");
        db.execSQL("CREATE TABLE IF NOT EXISTS photograph_detail (_id INTEGER PRIMARY KEY AUTOINCREMENT,album_id LONG,comment_count LONG,favour_count LONG,author TEXT,authorid TEXT,create_on TEXT,description TEXT,images TEXT,is_favour INTEGER,tags TEXT);");

        db.execSQL("CREATE TABLE IF NOT EXISTS my_photo (_id INTEGER PRIMARY KEY AUTOINCREMENT,album_id LONG,data TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS my_whisper (_id INTEGER PRIMARY KEY AUTOINCREMENT,id LONG,ownership TEXT,data TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS my_praise (_id INTEGER PRIMARY KEY AUTOINCREMENT,id LONG,data TEXT);");
        // uid is UNIQUE, so each uid can appear in at most one my_message row.
        db.execSQL("CREATE TABLE IF NOT EXISTS my_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,id LONG,unread LONG,uid LONG UNIQUE,data TEXT);");
        // the columns added after version 10
        onUpgrade(db, 10, DATABASE_VERSION);
    }

    //当数据库需要修改的时候执行这个方法
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        LogUtils.d("onUpgrade oldVersion:" + oldVersion
                        + " newVersion:" + newVersion);
        // The branches are deliberately not else-if, so every branch whose bound exceeds
        // oldVersion runs in order. For example, oldVersion 4 runs the steps from < 5 through <
        // 11.
        if(oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS my_correlation");
            db.execSQL("DROP TABLE IF EXISTS my_reply");
            // Recreates the dropped tables and adds any missing ones. The nested onUpgrade(10, 11)
            // also adds my_post.data, so the later ALTER of that column fails and is caught.
            onCreate(db);
        }
        if(oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS mz_post");
            onCreate(db);
        }
        if(oldVersion < 4) {
            db.execSQL("DROP TABLE IF EXISTS recommend");
            db.execSQL("DROP TABLE IF EXISTS banner");
            onCreate(db);
        }
        if(oldVersion < 5) {
            db.execSQL("DROP TABLE IF EXISTS mz_post");
            onCreate(db);
        }
        if(oldVersion < 6) {
            // No tables are dropped here; the call only creates tables that an older schema
            // lacked.
            onCreate(db);
        }
        if(oldVersion < 7) {
            onCreate(db);
        }
        if(oldVersion < 8) {
            // the column already exists when the table was recreated above
            try {
                db.execSQL("ALTER TABLE my_correlation ADD extra_json TEXT;");
            } catch (Exception ex){
                // A failed ALTER is only logged, and the remaining upgrade steps still run.
                LogUtils.d(TAG + " ex="+ex);
            }
        }
        if(oldVersion < 9) {
            try {
                // If photographChosen was built by an onCreate call earlier in this same upgrade,
                // photo_count already exists and this fails harmlessly. An older surviving table
                // gains the column here.
                db.execSQL("ALTER TABLE photographChosen ADD photo_count LONG;");
            } catch (Exception ex){
                LogUtils.d(TAG + " ex="+ex);
            }
            // Needed for databases at version 7 or 8, which skip every onCreate call and so would
            // otherwise never get hot_more.
            db.execSQL("CREATE TABLE IF NOT EXISTS hot_more (_id INTEGER PRIMARY KEY AUTOINCREMENT,tid LONG UNIQUE NOT NULL,subject TEXT,big_image TEXT,description TEXT,author TEXT,view_count LONG,created_on TEXT,image_position INTEGER);");
        }
        if(oldVersion < 10) {
            try{
                db.execSQL("CREATE TABLE IF NOT EXISTS my_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,id LONG,unread LONG,uid LONG UNIQUE,data TEXT);");
            }catch (Exception ex){
                LogUtils.d(TAG + " ex="+ex);
            }
        }
        // This step is also reached from onCreate on fresh installs. For upgrades from below 8,
        // the nested onCreate has already added the column, so this ALTER fails and is only
        // logged.
        if(oldVersion < 11) {
            try {
                // the thumbnails of the own-posts cache (MyPostsInteractorImpl)
                db.execSQL("ALTER TABLE my_post ADD data TEXT;");
            } catch (Exception ex){
                LogUtils.d(TAG + " ex="+ex);
            }
        }
    }
}
