/*
 * Defines, for each locally cached table, its SQL table name, a content URI, its column-name
 * constants, a ProjectionMap built from those columns and the SQL string that creates the table.
 * Every nested class implements BaseColumns, so each inherits the _id column, and every create
 * statement makes that column an auto-incrementing integer primary key. Each URI is the shared
 * scheme and authority, a slash and the table name, so a URI's path segment and its SQL table name
 * are the same string. The create statements use IF NOT EXISTS and leave existing tables
 * untouched; the two ALTER strings each add one column to a table that lacks it. No code here runs
 * SQL or resolves a URI; these are constants read by whatever opens the database and serves the
 * URIs.
 */
package com.meizu.flyme.flymebbs.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only static constants and nested static classes, with no instance state, so its members
 * are read directly, as in FlymebbsDataContract.Hot.CONTENT_URI.
 */
public class FlymebbsDataContract {

    /**
     * Joined to AUTHORITY with no separator because it already ends in the two slashes a content
     * URI needs.
     */
    public static final String SCHEME = "content://";
    /**
     * A ContentResolver finds a provider by this authority, so it must match the authority the
     * provider is registered under, or no CONTENT_URI below resolves.
     */
    public static final String AUTHORITY = "com.meizu.flyme.flymebbs.db.flymebbsprovider.intl";

    /**
     * Photograph rows carrying an album id, author, image URL, description, display order, counts,
     * creation text, like flag and tags.
     */
    public static final class PhotographChosenTable implements BaseColumns {
        public static final String TABLE_NAME = "photographChosen";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String ALBUM_ID = "album_id";
        public static final String AUTHOR = "author";
        public static final String IMAGE_URL = "image_url";
        public static final String DESCRIPTION = "description";
        public static final String DISPLAY_ORDER = "display_order";
        public static final String LIKE_COUNT = "like_count";
        public static final String PHOTO_COUNT = "photo_count";
        public static final String CREATED_ON = "created_on";
        public static final String IS_LIKE = "is_like";
        public static final String TAGS = "tags";

        /**
         * Built from the same eleven names, _id first, that the create statement below declares,
         * added in the same order.
         */
        public static final ProjectionMap photographChosenColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(ALBUM_ID)
                .add(AUTHOR)
                .add(IMAGE_URL)
                .add(DESCRIPTION)
                .add(DISPLAY_ORDER)
                .add(LIKE_COUNT)
                .add(PHOTO_COUNT)
                .add(CREATED_ON)
                .add(IS_LIKE)
                .add(TAGS)
                .build();

        /**
         * LONG is not a type SQLite names; under SQLite's affinity rules a declared type without
         * INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC affinity, so whole numbers
         * written to these columns are stored as integers. CREATED_ON is TEXT, so ordering by it
         * compares strings, not numbers.
         */
        public static final String PHOTOGRAPH_CHOSEN_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ALBUM_ID + " LONG,"
                        + AUTHOR + " TEXT,"
                        + IMAGE_URL + " TEXT,"
                        + DESCRIPTION + " TEXT,"
                        + DISPLAY_ORDER + " LONG,"
                        + LIKE_COUNT + " LONG,"
                        + PHOTO_COUNT + " LONG,"
                        + CREATED_ON + " TEXT,"
                        + IS_LIKE + " LONG,"
                        + TAGS + " TEXT" + ");";

        /**
         * Adds photo_count to an existing table. The create statement above already declares that
         * column, so this may only run against a table that lacks it; on a table built from the
         * current create statement SQLite rejects the ALTER with a duplicate-column error. Because
         * CREATE TABLE IF NOT EXISTS skips an existing table, a column added to the create string
         * never reaches an existing table without an ALTER like this.
         */
        public static final String PHOTOGRAPH_CHOSEN_TABLE_CHANGE_FORDB9 = "ALTER "
                + "TABLE "
                + TABLE_NAME
                + " ADD "
                + PHOTO_COUNT
                + " LONG;";

    }
    /**
     * Photo rows with an album id, image URL, like count, like flag and numeric width and height.
     */
    public static final class PhotoGraphLatestTable implements BaseColumns {
        public static final String TABLE_NAME = "photographLatest";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String ALBUM_ID = "album_id";
        public static final String IMAGE_URL = "image_url";
        public static final String LIKE_COUNT = "like_count";
        public static final String IS_LIKE = "is_like";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";

        /**
         * Seven names, _id first, matching the create statement column for column and in the same
         * order.
         */
        public static final ProjectionMap photographLatestColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(ALBUM_ID)
                .add(IMAGE_URL)
                .add(LIKE_COUNT)
                .add(IS_LIKE)
                .add(WIDTH)
                .add(HEIGHT)
                .build();

        /**
         * No UNIQUE constraint is declared, so inserting the same album_id twice yields two rows
         * with different _id values; deleting old rows first is the caller's job.
         */
        public static final String PHOTOGRAPH_LATEST_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ALBUM_ID + " LONG,"
                        + IMAGE_URL + " TEXT,"
                        + LIKE_COUNT + " LONG,"
                        + IS_LIKE + " LONG,"
                        + WIDTH + " LONG,"
                        + HEIGHT + " LONG" + ");";

    }
    /**
     * Each row carries a tag's fields and one photo's fields together, the photo part matching
     * PhotoGraphLatestTable column for column.
     */
    public static final class PhotoGraphTagTable implements BaseColumns {
        public static final String TABLE_NAME = "photographTag";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        /**
         * Constant names and stored strings differ for the last two: TAG_CONTENT is the column
         * tag_description and TAG_URL is the column tag_photo, so SQL text and cursor lookups must
         * use the string values.
         */
        public static final String TAG_ID = "tag_id";
        public static final String TAG_NAME = "tag_name";
        public static final String TAG_CONTENT = "tag_description";
        public static final String TAG_URL = "tag_photo";

        /**
         * Same strings as in PhotoGraphLatestTable, so a helper that reads those photo columns by
         * name from a cursor works on rows from either table.
         */
        public static final String ALBUM_ID = "album_id";
        public static final String IMAGE_URL = "image_url";
        public static final String LIKE_COUNT = "like_count";
        public static final String IS_LIKE = "is_like";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";

        /**
         * Eleven names, _id first, in the same order as the create statement.
         */
        public static final ProjectionMap photographTagColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(TAG_ID)
                .add(TAG_NAME)
                .add(TAG_CONTENT)
                .add(TAG_URL)
                .add(ALBUM_ID)
                .add(IMAGE_URL)
                .add(LIKE_COUNT)
                .add(IS_LIKE)
                .add(WIDTH)
                .add(HEIGHT)
                .build();

        /**
         * TAG_ID is declared LONG, so it takes NUMERIC affinity like the other id columns; the
         * tag's name, description and photo are TEXT.
         */
        public static final String PHOTOGRAPH_TAG_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + TAG_ID + " LONG,"
                        + TAG_NAME + " TEXT,"
                        + TAG_CONTENT + " TEXT,"
                        + TAG_URL + " TEXT,"
                        + ALBUM_ID + " LONG,"
                        + IMAGE_URL + " TEXT,"
                        + LIKE_COUNT + " LONG,"
                        + IS_LIKE + " LONG,"
                        + WIDTH + " LONG,"
                        + HEIGHT + " LONG" + ");";

    }
    /**
     * One album's detail: counts, author, author id, creation text, description, images, favour
     * flag and tags.
     */
    public static final class PhotoGraphDetailTable implements BaseColumns {
        /**
         * Uses an underscore, unlike the camel-case photograph table names above, so the URI path
         * is /photograph_detail and matching code must use that exact string.
         */
        public static final String TABLE_NAME = "photograph_detail";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String ALBUM_ID = "album_id";
        public static final String COMMENT_COUNT = "comment_count";
        public static final String FAVOUR_COUNT = "favour_count";
        public static final String AUTHOR = "author";
        public static final String AUTHORID = "authorid";
        public static final String CREATE_ON = "create_on";
        public static final String DESCRIPTION = "description";
        public static final String IMAGES = "images";
        public static final String IS_FAVOUR = "is_favour";
        public static final String TAGS = "tags";

        /**
         * Eleven names, _id first, in the same order as the create statement.
         */
        public static final ProjectionMap photographDetailColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(ALBUM_ID)
                .add(COMMENT_COUNT)
                .add(FAVOUR_COUNT)
                .add(AUTHOR)
                .add(AUTHORID)
                .add(CREATE_ON)
                .add(DESCRIPTION)
                .add(IMAGES)
                .add(IS_FAVOUR)
                .add(TAGS)
                .build();

        /**
         * AUTHORID is TEXT here, unlike MyCorrelationTable's LONG authorid, so values read back
         * from this table are strings. IMAGES is one TEXT column, so a list of images has to be
         * packed into one string before it is stored.
         */
        public static final String PHOTOGRAPH_DETAIL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ALBUM_ID + " LONG,"
                        + COMMENT_COUNT + " LONG,"
                        + FAVOUR_COUNT + " LONG,"
                        + AUTHOR + " TEXT,"
                        + AUTHORID + " TEXT,"
                        + CREATE_ON + " TEXT,"
                        + DESCRIPTION + " TEXT,"
                        + IMAGES + " TEXT,"
                        + IS_FAVOUR + " INTEGER,"
                        + TAGS + " TEXT" + ");";

    }
    /**
     * A minimal table: each row pairs an album id with one text column.
     */
    public static final class MyPhotoTable implements BaseColumns {
        public static final String TABLE_NAME = "my_photo";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        /**
         * The constant is DATA_JSON but the stored column is named data; several other tables
         * below also use a column named data.
         */
        public static final String ALBUM_ID = "album_id";
        public static final String DATA_JSON = "data";

        public static final ProjectionMap myPhotoColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(ALBUM_ID)
                .add(DATA_JSON)
                .build();

        /**
         * No UNIQUE constraint on album_id, so repeated inserts for one album add rows rather than
         * replace them.
         */
        public static final String MY_PHOTO_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ALBUM_ID + " LONG,"
                        + DATA_JSON + " TEXT" + ");";

    }
    /**
     * Rows with a numeric id, an ownership string and one data text column.
     */
    public static final class MyWhisperTable implements BaseColumns {
        public static final String TABLE_NAME = "my_whisper";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        /**
         * A separate column named id, distinct from the inherited _id; _id is the table's row key
         * and id is an ordinary LONG column with no uniqueness constraint.
         */
        public static final String ID = "id";
        public static final String OWNERSHIP = "ownership";
        public static final String DATA_JSON = "data";

        /**
         * Four names, _id first, in create-statement order.
         */
        public static final ProjectionMap whisperColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(ID)
                .add(OWNERSHIP)
                .add(DATA_JSON)
                .build();

        /**
         * OWNERSHIP is TEXT, so any filter on it compares strings.
         */
        public static final String WHISPER_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ID + " LONG,"
                        + OWNERSHIP + " TEXT,"
                        + DATA_JSON + " TEXT" + ");";

    }
    /**
     * Rows with a numeric id and one data text column, the same shape as MyPhotoTable with id in
     * place of album_id.
     */
    public static final class MyPraiseTable implements BaseColumns {
        public static final String TABLE_NAME = "my_praise";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String ID = "id";
        public static final String DATA_JSON = "data";

        /**
         * Three names, _id first, in create-statement order.
         */
        public static final ProjectionMap myPraiseColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(ID)
                .add(DATA_JSON)
                .build();

        /**
         * id has no uniqueness constraint here, so the same id may appear in many rows.
         */
        public static final String MY_PRAISE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ID + " LONG,"
                        + DATA_JSON + " TEXT" + ");";

    }
    /**
     * Rows with an id, an unread value, a uid and one data text column.
     */
    public static final class MyMessageTable implements BaseColumns {
        public static final String TABLE_NAME = "my_message";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String ID = "id";
        public static final String UNREAD = "unread";
        /**
         * The only column of this table with a UNIQUE constraint, declared in the create statement
         * below.
         */
        public static final String UID = "uid";
        public static final String DATA_JSON = "data";

        /**
         * Five names, _id first, in create-statement order.
         */
        public static final ProjectionMap myMessageColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(ID)
                .add(UNREAD)
                .add(UID)
                .add(DATA_JSON)
                .build();

        /**
         * UNIQUE on uid makes a plain insert of a second row with the same uid fail with a
         * constraint error unless the insert uses a conflict strategy such as replace. SQLite
         * still allows any number of rows whose uid is NULL, since NULLs are not equal for UNIQUE.
         */
        public static final String MY_MESSAGE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ID + " LONG,"
                        + UNREAD + " LONG,"
                        + UID + " LONG UNIQUE,"
                        + DATA_JSON + " TEXT" + ");";

    }
    /**
     * Rows describing an item with author fields, creation and converted time text, an unread
     * value, subject, quote, thread id, reply, type and extra text.
     */
    public static final class MyCorrelationTable implements BaseColumns {
        public static final String TABLE_NAME = "my_correlation";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String ID = "id";
        public static final String AUTHOR = "author";
        /**
         * Declared LONG here, while PhotoGraphDetailTable and PostDetailTable declare their
         * authorid columns TEXT.
         */
        public static final String AUTHORID = "authorid";
        /**
         * The constant is AVATAR but the column is author_avatar, the same string
         * MyCollectionTable uses for AUTHOR_AVATAR.
         */
        public static final String AVATAR = "author_avatar";
        public static final String CREATED_ON = "created_on";
        public static final String CONVERT_TIME = "convert_time";
        public static final String IS_UNREAD = "is_unread";
        public static final String SUBJECT = "subject";
        public static final String QUOTE = "quote";
        public static final String TID = "tid";
        public static final String REPLY = "reply";
        /**
         * Declared both in the create statement and in the ALTER string at the end of this class.
         */
        public static final String EXTRA_JSON = "extra_json";
        public static final String TYPE = "type";

        /**
         * Fourteen names; type is added before extra_json, while the create statement declares
         * extra_json before type, so code that reads columns by position must not assume the two
         * orders agree.
         */
        public static final ProjectionMap myCorrelationColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(ID)
                .add(AUTHOR)
                .add(AUTHORID)
                .add(AVATAR)
                .add(CREATED_ON)
                .add(CONVERT_TIME)
                .add(IS_UNREAD)
                .add(SUBJECT)
                .add(QUOTE)
                .add(TID)
                .add(REPLY)
                .add(TYPE)
                .add(EXTRA_JSON)
                .build();

        /**
         * IS_UNREAD is LONG and so takes NUMERIC affinity; SQLite has no boolean type, so a flag
         * like this is read back as a number.
         */
        public static final String MY_CORRELATION_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ID + " LONG,"
                        + AUTHOR + " TEXT,"
                        + AUTHORID + " LONG,"
                        + AVATAR + " TEXT,"
                        + CREATED_ON + " TEXT,"
                        + CONVERT_TIME + " TEXT,"
                        + IS_UNREAD + " LONG,"
                        + SUBJECT + " TEXT,"
                        + QUOTE + " TEXT,"
                        + TID + " LONG,"
                        + REPLY + " TEXT,"
                        + EXTRA_JSON + " TEXT,"
                        + TYPE + " TEXT" + ");";

        /**
         * Adds extra_json to an existing table; the create statement above already declares it, so
         * on a table created from that statement SQLite rejects this ALTER as a duplicate column,
         * and it may only run where the column is missing.
         */
        public static final String MY_CORRELATION_TABLE_ADD_COLUMN_EXTRA_JSON = "ALTER TABLE " + TABLE_NAME + " ADD " + EXTRA_JSON + " TEXT;";
    }

    /**
     * Post rows with forum id, thread id, subject, creation and converted time text, forum colour,
     * view count and forum name.
     */
    public static final class MyPostTable implements BaseColumns {
        public static final String TABLE_NAME = "my_post";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String FID = "fid";
        public static final String TID = "tid";
        public static final String SUBJECT = "subject";
        public static final String CREATED_ON = "created_on";
        public static final String CONVERT_TIME = "convert_time";
        /**
         * Spelled FORUM_COlOR with a lower-case l in the constant name; the stored column is
         * forum_color.
         */
        public static final String FORUM_COlOR = "forum_color";
        public static final String VIEW_COUNT = "view_count";
        public static final String FORUM_NAME = "forum_name";
        /** The thumbnails as a JSON array. */
        public static final String DATA = "data";


        /**
         * Ten names, _id first, with data added last.
         */
        public static final ProjectionMap myPostColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(FID)
                .add(TID)
                .add(SUBJECT)
                .add(CREATED_ON)
                .add(CONVERT_TIME)
                .add(FORUM_COlOR)
                .add(VIEW_COUNT)
                .add(FORUM_NAME)
                .add(DATA)
                .build();

        /**
         * forum_color is TEXT, so a colour value is stored and compared as a string.
         */
        public static final String MY_POST_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + FID + " LONG,"
                        + TID + " LONG,"
                        + SUBJECT + " TEXT,"
                        + CREATED_ON + " TEXT,"
                        + CONVERT_TIME + " TEXT,"
                        + FORUM_COlOR + " TEXT,"
                        + VIEW_COUNT + " LONG,"
                        + FORUM_NAME + " TEXT" + ");";

    }
    /**
     * Reply rows with a pid, a tid, creation and converted time text, the reply content and a
     * subject.
     */
    public static final class MyReplyTable implements BaseColumns {
        public static final String TABLE_NAME = "my_reply";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String PID = "pid";
        public static final String TID = "tid";
        public static final String CREATED_ON = "created_on";
        public static final String CONVERT_TIME = "convert_time";
        public static final String CONTENT = "content";
        public static final String SUBJECT = "subject";


        /**
         * Seven names, _id first, in create-statement order.
         */
        public static final ProjectionMap myReplyColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(PID)
                .add(TID)
                .add(CREATED_ON)
                .add(CONVERT_TIME)
                .add(CONTENT)
                .add(SUBJECT)
                .build();

        /**
         * Neither pid nor tid is UNIQUE, so repeated inserts for one reply create duplicate rows.
         */
        public static final String MY_REPLY_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + PID + " LONG,"
                        + TID + " LONG,"
                        + CREATED_ON + " TEXT,"
                        + CONVERT_TIME + " TEXT,"
                        + CONTENT + " TEXT,"
                        + SUBJECT + " TEXT" + ");";

    }
    /**
     * Collected item rows with an id, thread id, author fields, subject, data and creation and
     * converted time text.
     */
    public static final class MyCollectionTable implements BaseColumns {
        public static final String TABLE_NAME = "my_collection";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String ID = "id";
        public static final String TID = "tid";
        public static final String AUTHOR = "author";
        /**
         * The stored name is author_id with an underscore, unlike the authorid columns of
         * MyCorrelationTable, PhotoGraphDetailTable and PostDetailTable.
         */
        public static final String AUTHOR_ID = "author_id";
        public static final String AUTHOR_AVATAR = "author_avatar";
        public static final String CREATED_ON = "created_on";
        public static final String CONVERT_TIME = "convert_time";
        public static final String DATA = "data";
        public static final String SUBJECT = "subject";


        /**
         * Ten names; created_on is added before convert_time, while the create statement declares
         * convert_time before created_on, so the two orders do not line up by position.
         */
        public static final ProjectionMap myCollectionColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(ID)
                .add(TID)
                .add(AUTHOR)
                .add(AUTHOR_ID)
                .add(AUTHOR_AVATAR)
                .add(SUBJECT)
                .add(DATA)
                .add(CREATED_ON)
                .add(CONVERT_TIME)
                .build();

        /**
         * AUTHOR_ID is LONG here; every time column is TEXT.
         */
        public static final String MY_COLLECTION_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ID + " LONG,"
                        + TID + " LONG,"
                        + AUTHOR + " TEXT,"
                        + AUTHOR_ID + " LONG,"
                        + AUTHOR_AVATAR + " TEXT,"
                        + SUBJECT + " TEXT,"
                        + DATA + " TEXT,"
                        + CONVERT_TIME + " TEXT,"
                        + CREATED_ON + " TEXT" + ");";

    }
    /**
     * A single thread's detail, stored in the table named post; PostTable uses a different table,
     * mz_post, so the two never share rows.
     */
    public static final class PostDetailTable implements BaseColumns {
        public static final String TABLE_NAME = "post";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String TID = "tid";
        public static final String AUTHOR = "author";
        /**
         * TEXT here, so an author id written as a number is read back as text.
         */
        public static final String AUTHORID = "authorid";
        public static final String AVATAR = "avatar";
        public static final String SUBJECT = "subject";
        public static final String POST_FORUM = "post_forum";
        public static final String VIEW_COUNT = "view_count";
        public static final String COMMENT_COUNT = "comment_count";
        public static final String COLLECT_COUNT = "collect_count";
        public static final String FAVOUR_COUNT = "favour_count";
        public static final String CREATED_ON = "created_on";
        public static final String CONVERT_TIME = "convert_time";
        public static final String IS_FAVOUR = "is_favour";
        public static final String IS_COLLECTED = "is_collected";
        public static final String CONTENT = "content";

        /**
         * Sixteen names, _id first, in create-statement order.
         */
        public static final ProjectionMap postColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(TID)
                .add(AUTHOR)
                .add(AUTHORID)
                .add(AVATAR)
                .add(SUBJECT)
                .add(POST_FORUM)
                .add(VIEW_COUNT)
                .add(COMMENT_COUNT)
                .add(COLLECT_COUNT)
                .add(FAVOUR_COUNT)
                .add(CREATED_ON)
                .add(CONVERT_TIME)
                .add(IS_FAVOUR)
                .add(IS_COLLECTED)
                .add(CONTENT)
                .build();

        /**
         * IS_FAVOUR and IS_COLLECTED are INTEGER and take integer affinity; the counts are LONG
         * and take NUMERIC affinity, which stores whole numbers as integers too.
         */
        public static final String POST_DETAIL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + TID + " LONG,"
                        + AUTHOR + " TEXT,"
                        + AUTHORID + " TEXT,"
                        + AVATAR + " TEXT,"
                        + SUBJECT + " TEXT,"
                        + POST_FORUM + " TEXT,"
                        + VIEW_COUNT + " LONG,"
                        + COMMENT_COUNT + " LONG,"
                        + COLLECT_COUNT + " LONG,"
                        + FAVOUR_COUNT + " LONG,"
                        + CREATED_ON + " TEXT,"
                        + CONVERT_TIME + " TEXT,"
                        + IS_FAVOUR + " INTEGER,"
                        + IS_COLLECTED + " INTEGER,"
                        + CONTENT + " TEXT" + ");";

    }
    /**
     * Thread list rows for the table mz_post, with forum and thread ids, avatar, subject, author,
     * time text, counts, several INTEGER flags, status, category fields, data and a read flag.
     */
    public static final class PostTable implements BaseColumns {
        public static final String TABLE_NAME = "mz_post";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String FID = "fid";
        public static final String TID = "tid";
        public static final String AVATAR = "avatar";
        public static final String SUBJECT = "subject";
        public static final String AUTHOR = "author";
        public static final String CREATED_ON = "created_on";
        public static final String CONVERT_TIME = "convert_time";
        public static final String VIEW_COUNT = "view_count";
        public static final String COMMENT_COUNT = "comment_count";
        public static final String IS_ESSENTIAL = "is_essential";
        public static final String IS_IMAGE = "is_image";
        public static final String IS_STICK = "is_stick";
        public static final String STATUS = "status";
        public static final String CATEGORY_COLOR = "category_color";
        public static final String CATEGORY = "category";
        public static final String DATA = "data";
        public static final String IS_READ = "is_read";

        /**
         * Named topicColumns rather than after the class, so code refers to it as
         * PostTable.topicColumns; it holds eighteen names in create-statement order.
         */
        public static final ProjectionMap topicColumns = ProjectionMap
                .builder()
                .add(_ID)
                .add(FID)
                .add(TID)
                .add(AVATAR)
                .add(SUBJECT)
                .add(AUTHOR)
                .add(CREATED_ON)
                .add(CONVERT_TIME)
                .add(VIEW_COUNT)
                .add(COMMENT_COUNT)
                .add(IS_ESSENTIAL)
                .add(IS_IMAGE)
                .add(IS_STICK)
                .add(STATUS)
                .add(CATEGORY_COLOR)
                .add(CATEGORY)
                .add(DATA)
                .add(IS_READ)
                .build();

        /**
         * tid carries no UNIQUE constraint, so the same thread id can appear in many rows, for
         * example under different fid values or from repeated inserts.
         */
        public static final String POST_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + FID + " LONG,"
                        + TID + " LONG,"
                        + AVATAR + " TEXT,"
                        + SUBJECT + " TEXT,"
                        + AUTHOR + " TEXT,"
                        + CREATED_ON + " TEXT,"
                        + CONVERT_TIME + " TEXT,"
                        + VIEW_COUNT + " LONG,"
                        + COMMENT_COUNT + " LONG,"
                        + IS_ESSENTIAL + " INTEGER,"
                        + IS_IMAGE + " INTEGER,"
                        + IS_STICK + " INTEGER,"
                        + STATUS + " INTEGER,"
                        + CATEGORY_COLOR + " TEXT,"
                        + CATEGORY + " TEXT,"
                        + DATA + " TEXT,"
                        + IS_READ + " INTEGER" + ");";

    }

    /**
     * A table with one text column besides _id.
     */
    public static final class Forum implements BaseColumns {
        public static final String TABLE_NAME = "forum";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String FORUM_CONTENT = "forum_content";

        /**
         * Forum._ID is the same inherited _id constant; qualifying it changes nothing.
         */
        public static final ProjectionMap forumColumns = ProjectionMap.builder()
                .add(Forum._ID)
                .add(FORUM_CONTENT)
                .build();

        /**
         * No constraint limits the number of rows, so each insert adds a new row with a fresh _id.
         */
        public static final String FORUM_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + Forum._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + FORUM_CONTENT + " TEXT" + ");";

    }

    /**
     * Forum rows with a forum id, a name and an icon URL.
     */
    public static final class RecommendForumTable implements BaseColumns {
        public static final String TABLE_NAME = "recommend_forum";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        /**
         * forum_id is declared TEXT below, unlike the LONG id columns elsewhere, so comparing it
         * with a number in SQL follows TEXT rules.
         */
        public static final String FORUM_ID = "forum_id";
        public static final String NAME = "name";
        public static final String ICON_URL = "icon_url";

        public static final ProjectionMap recommendForumColumns = ProjectionMap.builder()
                .add(_ID)
                .add(FORUM_ID)
                .add(NAME)
                .add(ICON_URL)
                .build();

        /**
         * No UNIQUE constraint on forum_id, so inserting a forum twice yields two rows.
         */
        public static final String RECOMMEND_FORUM_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + FORUM_ID + " TEXT,"
                        + NAME + " TEXT,"
                        + ICON_URL + " TEXT" + ");";
    }

    /**
     * Banner rows with an image URL, a post id and a link URL.
     */
    public static final class Banner implements BaseColumns {
        public static final String TABLE_NAME = "banner";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String IMAGEURL = "imageurl";
        public static final String POSTID = "postid";
        /**
         * Spelled LINKURl with a lower-case l at the end; the stored column is link_url.
         */
        public static final String LINKURl = "link_url";

        /**
         * Four names, _id first, in create-statement order.
         */
        public static final ProjectionMap bannerColumns = ProjectionMap.builder()
                .add(_ID)
                .add(IMAGEURL)
                .add(POSTID)
                .add(LINKURl)
                .build();

        /**
         * POSTID is LONG while both URL columns are TEXT.
         */
        public static final String BANNER_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + IMAGEURL + " TEXT,"
                        + POSTID + " LONG,"
                        + LINKURl + " TEXT" + ");";

    }

    /**
     * Thread rows with subject, image, description, author, view count, time text, display order
     * and image position.
     */
    public static final class Recommend implements BaseColumns {
        public static final String TABLE_NAME = "recommend";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String TID = "tid";
        public static final String SUBJECT = "subject";
        public static final String BIG_IMAGE = "big_image";
        public static final String DESCRIPTION = "description";
        public static final String AUTHOR = "author";
        public static final String VIEW_COUNT = "view_count";
        public static final String CREATED_ON = "created_on";
        public static final String CONVERT_TIME = "convert_time";
        public static final String DISPLAY_ORDER = "display_order";
        public static final String IMAGE_POSITION = "image_position";

        /**
         * Eleven names, _id first, in create-statement order.
         */
        public static final ProjectionMap recommendColumns = ProjectionMap.builder()
                .add(Recommend._ID)
                .add(TID)
                .add(SUBJECT)
                .add(BIG_IMAGE)
                .add(DESCRIPTION)
                .add(AUTHOR)
                .add(VIEW_COUNT)
                .add(CREATED_ON)
                .add(CONVERT_TIME)
                .add(DISPLAY_ORDER)
                .add(IMAGE_POSITION)
                .build();

        /**
         * tid is UNIQUE NOT NULL: a row without a tid is rejected, and inserting tid 42 twice with
         * a plain insert fails on the second call. With a replace conflict strategy SQLite deletes
         * the old tid 42 row and inserts the new one, which under AUTOINCREMENT gets a new, larger
         * _id than any used before.
         */
        public static final String RECOMMEND_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + Recommend._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + TID + " LONG UNIQUE NOT NULL,"
                        + SUBJECT + " TEXT,"
                        + BIG_IMAGE + " TEXT,"
                        + DESCRIPTION + " TEXT,"
                        + AUTHOR + " TEXT,"
                        + VIEW_COUNT + " LONG,"
                        + CREATED_ON + " TEXT,"
                        + CONVERT_TIME + " TEXT,"
                        + DISPLAY_ORDER + " LONG ,"
                        + IMAGE_POSITION + " INTEGER" + ");";
    }

    /**
     * Same columns, types and constraints as Hot, kept in the separate table hot_more with its own
     * URI, so rows in one never appear in the other.
     */
    public static final class HotMore implements BaseColumns {
        public static final String TABLE_NAME = "hot_more";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String TID = "tid";
        public static final String SUBJECT = "subject";
        public static final String BIG_IMAGE = "big_image";
        public static final String DESCRIPTION = "description";
        public static final String AUTHOR = "author";
        public static final String VIEW_COUNT = "view_count";
        public static final String CREATED_ON = "created_on";
        public static final String IMAGE_POSITION = "image_position";

        /**
         * Shares the field name hotColumns with Hot, so code that uses both must qualify it with
         * the class name.
         */
        public static final ProjectionMap hotColumns = ProjectionMap.builder()
                .add(HotMore._ID)
                .add(TID)
                .add(SUBJECT)
                .add(BIG_IMAGE)
                .add(DESCRIPTION)
                .add(AUTHOR)
                .add(VIEW_COUNT)
                .add(CREATED_ON)
                .add(IMAGE_POSITION)
                .build();

        /**
         * tid is UNIQUE NOT NULL, so one thread id appears at most once in this table, and a
         * duplicate insert fails unless a conflict strategy is used.
         */
        public static final String HOT_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + HotMore._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + TID + " LONG UNIQUE NOT NULL,"
                        + SUBJECT + " TEXT,"
                        + BIG_IMAGE + " TEXT,"
                        + DESCRIPTION + " TEXT,"
                        + AUTHOR + " TEXT,"
                        + VIEW_COUNT + " LONG,"
                        + CREATED_ON + " TEXT,"
                        + IMAGE_POSITION + " INTEGER" + ");";
    }

    /**
     * Thread rows for the table hot, with the same column set as HotMore.
     */
    public static final class Hot implements BaseColumns {
        public static final String TABLE_NAME = "hot";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String TID = "tid";
        public static final String SUBJECT = "subject";
        public static final String BIG_IMAGE = "big_image";
        public static final String DESCRIPTION = "description";
        public static final String AUTHOR = "author";
        public static final String VIEW_COUNT = "view_count";
        public static final String CREATED_ON = "created_on";
        public static final String IMAGE_POSITION = "image_position";

        /**
         * Nine names, _id first, in create-statement order.
         */
        public static final ProjectionMap hotColumns = ProjectionMap.builder()
                .add(Hot._ID)
                .add(TID)
                .add(SUBJECT)
                .add(BIG_IMAGE)
                .add(DESCRIPTION)
                .add(AUTHOR)
                .add(VIEW_COUNT)
                .add(CREATED_ON)
                .add(IMAGE_POSITION)
                .build();

        /**
         * As in HotMore, tid is UNIQUE NOT NULL, and image_position is INTEGER while view_count is
         * LONG.
         */
        public static final String HOT_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + Hot._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + TID + " LONG UNIQUE NOT NULL,"
                        + SUBJECT + " TEXT,"
                        + BIG_IMAGE + " TEXT,"
                        + DESCRIPTION + " TEXT,"
                        + AUTHOR + " TEXT,"
                        + VIEW_COUNT + " LONG,"
                        + CREATED_ON + " TEXT,"
                        + IMAGE_POSITION + " INTEGER" + ");";
    }

}
