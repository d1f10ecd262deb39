/*
 * Loads a forum's topic list page by page. Pages come from the server, or from the local post
 * table when offline, and the table is kept in step with what the server returns. Network replies
 * and database reads are both processed in runnables on the AsyncHandler handler, then results are
 * posted to the UI handler for the OnPostListGetListener. Paging state is split: last_post, taken
 * from each non-empty reply, continues the server list, while mPage counts loaded pages and sets
 * the database offset. onDestroy cancels pending requests and nulls the listener and resolver,
 * which later callbacks and writes check before use.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.Post;
import com.meizu.flyme.flymebbs.bean.PostList;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnPermisionListener;
import com.meizu.flyme.flymebbs.interfaces.OnPostListGetListener;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PostListInteractorImpl implements PostListInteractor {

    private static final String TAG = "PostListInteractorImpl";

    private Activity mActivity;
    private Context mContext;
    /**
     * Type code parsePost compares against. 0 selects onSuccessed, and any other value selects
     * onRefreshSuccessed.
     */
    private final int mOnSuccess = 0;

    /**
     * Holds only the most recent page, whether it came from the network or the database.
     * insertIntoDB walks this list, so it must be filled before that call.
     */
    private ArrayList<Post> mPostList;
    private Handler mHandler;
    private String mFid;
    private ContentResolver mContentResolver;
    /**
     * Starts at 1 and grows by one after each non-empty network page and after every database
     * read, empty or not. Only readFromDB reads it, to compute its offset.
     */
    private int mPage = 1;
    /**
     * Rows per page when reading the cache in readFromDB.
     */
    private final int Count = 20;
    private OnPostListGetListener mOnGetListener;//外部实现
    /**
     * Position from the last non-empty reply, sent with the next getTopicList request. Only
     * parsePost changes it, and resetPage leaves it as it is.
     */
    private int last_post = 0;
    /**
     * Read from the default preferences key order, falling back to reply, and re-read before every
     * network request.
     */
    private String mOrder;
    private RequestQueue mRequestQueue;
    private OnPermisionListener mOnPermisionListener;

    public PostListInteractorImpl(Activity activity, OnPostListGetListener onGetListener) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mOnGetListener = onGetListener;
        mPostList = new ArrayList<Post>();
        mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mContentResolver = mContext.getContentResolver();
        mHandler = AsyncHandler.getHandler();

    }

    @Override
    public void getTopicList(String fid, boolean isOnLine,final String token) {
        mFid = fid;
        LogUtils.d("fid:" + mFid);
        if (isOnLine) {
            mOrder = PreferenceManager.getDefaultSharedPreferences(mContext).getString("order","reply");
            // The format takes fid, last_post and order in that sequence. The first call sends 0,
            // and each later call sends the position given by the previous non-empty reply.
            String url = String.format(Constants.getTopicListUrl(), fid,last_post, mOrder);
            if(token != null) {
                url += "&access_token="+token;
            }
            Request<JSONObject> request = new FlymeJsonRequest(url, mOnSuccessListener, mErrorListener);
            request.setTag(TAG);
            mRequestQueue.add(request);
            LogUtils.d("getTopicList url: " + url);
        } else {
            // Offline, the page comes from the post table at the offset mPage points to; last_post
            // is not used.
            readFromDB(fid);
        }
    }

    @Override
    public void getLatestTopicData(String fid,String token) {
        mFid = fid;
        mOrder = PreferenceManager.getDefaultSharedPreferences(mContext).getString("order","reply");
        String url = String.format(Constants.getTopicListUrl(),fid,0, mOrder);
        if(token != null) {
            url += "&access_token="+token;
        }
        Request<JSONObject> request = new FlymeJsonRequest(url, mOnRefreshSuccessListener, mErrorListener);
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    /**
     * Field initializers run before the constructor body, so both listeners exist before any
     * request is queued. They differ only in the type passed to parsePost.
     */
    private Response.Listener<JSONObject> mOnSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            parsePost(response, 0);
        }
    };

    private Response.Listener<JSONObject> mOnRefreshSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            parsePost(response, 1);
        }
    };

    /**
     * Any Volley failure, from either fetch, reports code -1 with no message.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.d("mErrorListener error: " + error);
            if (mOnGetListener != null) {
                mOnGetListener.onFailed(-1, null);
            }
        }
    };

    @Override
    public void resetPage() {
        // Resets only the database offset; last_post keeps its value, so the server path is
        // unaffected.
        mPage = 1;
    }

    /**
     * A null response produces no callback. With code 200, a non-empty page advances mPage and
     * last_post, takes stored read flags, is written to the post table and then delivered. An
     * empty page reports onLoadNoNewData with the permission flag. Any other code reports onFailed
     * with the server's code and message. Each listener call is posted from the AsyncHandler
     * handler to the UI handler.
     */
    private void parsePost(final JSONObject response, final int type) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (response != null) {
                    LogUtils.d("response-->" + response.toString());
                    final PostList postList = new PostList();
                    postList.parse(response);

                    if (postList.getCode() == 200) {
                        //清空之前的缓存
                        mPostList = new ArrayList<Post>();
                        // mPostList holds only the latest page and is replaced even when that page
                        // is empty. The listener receives the list instance of its own response,
                        // which later responses leave untouched.
                        if (postList.postList != null && postList.postList.size() > 0) {
                            // Counted only for pages with posts, so an empty or failed reply
                            // leaves mPage and last_post unchanged.
                            mPage++;
                            //更新帖子已读未读状态
                            updateIsReadStatus(postList.postList);
                            //加载新数据
                            mPostList.addAll(postList.postList);
                            final ArrayList<Post> pageList = mPostList;
                            last_post = postList.last_postion;
                            //更新数据库
                            insertIntoDB();
                            //回调
                            if (type == mOnSuccess) {
                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnGetListener != null) {
                                            // A permission of 1 is passed as true and any other
                                            // value as false; the empty-page branch uses the same
                                            // mapping.
                                            mOnGetListener.onSuccessed(pageList, postList.permission == 1 ? true : false);

                                        }
                                    }
                                });

                            } else {
                                AsyncHandler.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnGetListener != null) {
                                            mOnGetListener.onRefreshSuccessed(pageList, postList.permission == 1 ? true : false);

                                        }
                                    }
                                });
                            }
                        } else {
                            AsyncHandler.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {

                                    if (mOnGetListener != null) {
                                        mOnGetListener.onLoadNoNewData(postList.permission == 1 ? true : false);
                                    }

                                }
                            });
                        }
                    } else {
                        //请求结果失败
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnGetListener != null) {
                                    mOnGetListener.onFailed(postList.getCode(), postList.getMessage());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Writes every post of the current page under the forum id of the request. is_read is not
     * among the values, so updating a stored post does not set that column. A post already stored
     * under the same fid and tid is updated in place rather than inserted again.
     */
    private void insertIntoDB() {
        for (Post post : mPostList) {
            ContentValues values = new ContentValues();
            values.put("fid", mFid);
            values.put("tid", post.getTid());
            values.put("avatar", post.getAvatar());
            values.put("subject", post.getSubject());
            values.put("author", post.getAuthor());
            values.put("created_on", post.getCreated_on());
            values.put("convert_time", post.getConvert_time());
            values.put("view_count", post.getView_count());
            values.put("comment_count", post.getComment_count());
            values.put("is_essential", post.getIs_essential());
            values.put("is_image", post.getIs_image());
            values.put("is_stick", post.getIs_stick());
            values.put("status", post.getStatus());
            values.put("category", post.getCategory());
            values.put("category_color", post.getCategory_color());
            // Thumbnails are stored as one JSON array string in the data column and read back
            // through parseThumbnail in readFromDB.
            values.put("data", post.thumbnailToJsonArray().toString());
            putPost(values, post.getTid(), mFid);

        }
    }

    /**
     * Reads one cached page for the forum on the AsyncHandler handler and replaces mPostList with
     * it. Results reach the listener through the one-argument onSuccessed, with no permission
     * flag.
     */
    private void readFromDB(final String fid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPostList = new ArrayList<Post>();
                // The sort order string also carries limit and offset, so the provider must pass
                // it into the query as is. For example, mPage 3 gives offset 40 and reads rows 41
                // to 60 in _id order.
                String sortOrderString = "_id asc limit " + Count + " offset " + (mPage - 1) * Count;
                // After onDestroy the resolver is null, so the read is skipped and no callback is
                // posted.
                if (mContentResolver != null) {
                    Cursor cursor = mContentResolver.query(FlymebbsDataContract.PostTable.CONTENT_URI, null, "fid=?", new String[]{fid}, sortOrderString);
                    while (cursor.moveToNext()) {
                        Post post = new Post();
                        post.setFid(String.valueOf(cursor.getLong(cursor.getColumnIndex("fid"))));
                        post.setTid(String.valueOf(cursor.getLong(cursor.getColumnIndex("tid"))));
                        post.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                        post.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
                        post.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                        post.setCreated_on(cursor.getString(cursor.getColumnIndex("created_on")));
                        post.setConvert_time(cursor.getString(cursor.getColumnIndex("convert_time")));
                        post.setView_count(cursor.getLong(cursor.getColumnIndex("view_count")));
                        post.setComment_count(cursor.getLong(cursor.getColumnIndex("comment_count")));
                        post.setIs_essential(cursor.getInt(cursor.getColumnIndex("is_essential")));
                        post.setIs_image(cursor.getInt(cursor.getColumnIndex("is_image")));
                        post.setIs_stick(cursor.getInt(cursor.getColumnIndex("is_stick")));
                        post.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        post.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                        post.setCategory_color(cursor.getString(cursor.getColumnIndex("category_color")));
                        post.parseThumbnail(cursor.getString(cursor.getColumnIndex("data")));
                        post.isRead = cursor.getInt(cursor.getColumnIndex("is_read"));
                        mPostList.add(post);

                    }
                    cursor.close();
                    // Advanced even when no rows came back, so repeated offline calls keep moving
                    // the offset forward.
                    mPage++;
                    //回调
                    final ArrayList<Post> cachedList = mPostList;
                    // An empty read reports onLoadNoNewData(false); nothing permission-related is
                    // read from the cache.
                    if (mPostList.size() > 0) {
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.d("cache:" + cachedList.toString());
                                if (mOnGetListener != null) {
                                    mOnGetListener.onSuccessed(cachedList);
                                }
                            }
                        });

                    } else {
                        //NO Cache
                        AsyncHandler.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnGetListener != null) {
                                    mOnGetListener.onLoadNoNewData(false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Update-or-insert for one post: update the rows matching fid and tid, insert when none
     * matched, then notify observers of the post table if a row was written. Returns true on a
     * write. With a null resolver, as after onDestroy, nothing is written and it returns false.
     * Synchronized on this instance, so two calls from this object cannot interleave their update
     * and insert steps.
     */
    private synchronized boolean putPost(ContentValues values, String tid, String fid) {
        int ret = 0;
        if (values != null && mContentResolver != null) {
            ret += mContentResolver.update(FlymebbsDataContract.PostTable.CONTENT_URI,
                    values, "fid=? and tid=?",
                    new String[]{fid, tid});
        }
        // A count of 0 means no stored row matched, so the insert path runs; a null Uri from
        // insert counts as failure.
        if (ret <= 0) {
            if (mContentResolver == null
                    || mContentResolver.insert(FlymebbsDataContract.PostTable.CONTENT_URI,
                    values) == null) {
                ret = 0;
            } else {
                ret = 1;
            }
        }

        if (ret > 0 && mContentResolver != null) {
            // Sent only after a successful write, and without requesting a network sync.
            mContentResolver.notifyChange(FlymebbsDataContract.PostTable.CONTENT_URI, null, false);
        }

        return ret > 0;
    }

    /**
     * Copies each post's stored is_read flag onto the parsed post, matching on fid and tid, after
     * stamping the request's fid onto every post. A post with no stored row keeps whatever isRead
     * it already had, and when several rows match, the last one read wins. It uses mContext's
     * resolver rather than mContentResolver, so these lookups still run after onDestroy.
     */
    private void updateIsReadStatus(List<Post> list) {

        ContentResolver contentResolver = mContext.getContentResolver();
        for (Post post : list) {
            post.setFid(mFid);
            Cursor postCursor = contentResolver.query(FlymebbsDataContract.PostTable.CONTENT_URI, new String[]{"is_read"},
                    "fid=? and tid=?",
                    new String[]{post.getFid(), post.getTid()}, null);
            LogUtils.d("yjm", "fid: " + post.getFid() + " tid: " + post.getTid());
            if (postCursor != null) {
                while (postCursor.moveToNext()) {
                    LogUtils.d("yjm", "invoke: " + post.getTid());
                    post.isRead = postCursor.getInt(0);
                }
                postCursor.close();
            }
        }
    }

    @Override
    public void onDestroy() {
        // TAG is a constant, so requests that other instances added to the same queue under it are
        // cancelled as well.
        mRequestQueue.cancelAll(TAG);
        mActivity = null;
        // UI runnables that are already queued then find no listener and do nothing.
        mOnGetListener = null;
        mOnPermisionListener = null;
        // With the resolver gone, readFromDB skips its query and putPost writes nothing.
        mContentResolver = null;
    }

}
