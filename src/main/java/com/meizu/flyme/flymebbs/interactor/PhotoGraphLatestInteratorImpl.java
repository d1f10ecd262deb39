/*
 * Loads photo album lists from the forum's HTTP API, either the newest albums or the albums under
 * one tag, and keeps a copy of each list in two content-provider tables so the same pages can be
 * served from cache. Each load method takes an isCache flag. When it is false, the method queues a
 * Volley JSON request, parses the reply into a PhotoGraphList and reports through the
 * OnGetPhotoListener. When it is true, the method reads up to 20 cached rows on the mHandler
 * thread and hands them back through the UI handler. All cache writes and reads are posted to the
 * one mHandler, so within an instance they run one at a time in posting order. mPhotoGraphList and
 * the three tag fields are shared state: cache reads replace them on the UI thread, and tag cache
 * writes update the tag fields that later tag rows and cached tag pages reuse.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meizu.flyme.flymebbs.bean.BaseEntity;
import com.meizu.flyme.flymebbs.bean.PhotoGraph;
import com.meizu.flyme.flymebbs.bean.PhotoGraphList;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.interfaces.OnGetPhotoListener;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.FlymeJsonRequest;
import com.meizu.flyme.flymebbs.utils.FlymeStringRequest;
import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every album list path treats only code 200 in the parsed reply as success; any other code goes
 * to a fail callback with the server message, and Volley errors report -1 with a null message. The
 * like methods post a like or cancel a like for one album and report the outcome together with
 * that album id.
 */
public class PhotoGraphLatestInteratorImpl implements PhotoGraphLatestInterator {
	/**
	 * Set on every album list request so the shared queue can cancel them as a group with
	 * RequestQueue.cancelAll and this tag; the like requests are added without it.
	 */
	private static final String REQUEST_GET_PHOTOGRAPH_TAG = "request_photograph_tag";

	private Context mContext;
	private static String TAG = PhotoGraphLatestInteratorImpl.class.getSimpleName();

	private Activity mActivity;
	
	/**
	 * Holds the result of the latest cache read, and the cache callbacks read it instead of taking
	 * a parameter. Each read replaces the reference with a new list rather than filling this one,
	 * so a list already handed to the listener is not changed by a later read.
	 */
	private List<PhotoGraph> mPhotoGraphList;
	
	private OnGetPhotoListener mOnGetPhotoListener;

	/**
	 * Application-wide Volley queue from FlymebbsApplication; every request built in this class is
	 * added to it.
	 */
	private RequestQueue mRequestQueue;
	
	/**
	 * Single handler for all database work, so inserts and queries posted through it run one at a
	 * time in the order they were posted.
	 */
	private Handler mHandler = null;

    private ContentResolver mContentResolver;
	
    /**
     * The name, description and image url of the tag that was last stored or read.
     * insertCacheForTag writes them into tag rows when a page arrives without tag data, and a
     * cached tag page only reports success when all three are non-null.
     */
    private String mTagName;
    
    private String mTagContent;
    
    private String mTagImgUrl; 

	public PhotoGraphLatestInteratorImpl(OnGetPhotoListener listener, Activity activity){
		this.mActivity = activity;
		// The content resolver is taken from the application context, not from the activity.
		mContext = activity.getApplicationContext();
		this.mOnGetPhotoListener = listener;
		mPhotoGraphList = new ArrayList<PhotoGraph>();
		mContentResolver = mContext.getContentResolver();
		// The queue and handler come from static accessors and are shared, not created for each
		// instance.
		mRequestQueue = FlymebbsApplication.getHttpRequestQueue();
        mHandler = AsyncHandler.getHandler();
	}

	@Override
	public void onDestory() {
		
	}

	/**
	 * First page of newest albums. On the network path a code 200 reply with a non-empty list
	 * clears the whole newest table, queues the new rows and reports the server list; an empty
	 * list is reported as no new data. On the cache path the first 20 cached rows are read and
	 * reported.
	 */
	@Override
	public void getPhotoGraphLatestData(final String accessToken, boolean isCache) {
		if(!isCache){
			//网络拉取
			String url = "https://api.forum.example/album/newest";
			// The token is only appended when non-empty, and it is the only query parameter on
			// this path.
			if(!TextUtils.isEmpty(accessToken)){
				url = "https://api.forum.example/album/newest?access_token=" + accessToken;
			}
			// The logged URL has the token replaced, so a token "abc" shows as "access_token=***";
			// without a token the URL is logged unchanged.
			LogUtils.d(TAG + "-->url:" + (TextUtils.isEmpty(accessToken) ? url : url.replace(accessToken, "***")));
			FlymeJsonRequest jsonRequest = new FlymeJsonRequest(url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(response != null){
						LogUtils.d("getPhotoGraphLatestData-->response:" + response.toString());
						//成功获取到了数据
						final PhotoGraphList photoGraphList  = new PhotoGraphList();
						// parse fills photoGraphList from the JSON and then runs this callback, so
						// the code, the list and the message are only read inside it.
						photoGraphList.parse(response, new BaseEntity.UiCallBack() {

							@Override
							public void run() {
								// Nothing is written to the cache or reported when no listener was
								// given to the constructor.
								if(mOnGetPhotoListener == null || mContentResolver == null){
				                    return;
				                }
								if(photoGraphList.getCode() == 200){
									if(photoGraphList.photoList != null && !photoGraphList.photoList.isEmpty()){
										//清除之前的缓存，并插入新数据
										mContentResolver.delete(FlymebbsDataContract.PhotoGraphLatestTable.CONTENT_URI, null, null);
										// The delete just above runs right here, while insertCache
										// only queues its inserts on mHandler, so the table is
										// emptied before any of the new rows land.
										insertCache(photoGraphList.photoList);
										
										// The listener gets the parsed list directly, before the
										// queued inserts have run.
										mOnGetPhotoListener.onGetPhotoGraphSuccess(photoGraphList.photoList);
									}else{
										//无新数据
										mOnGetPhotoListener.onLoadNoNewData();
									}
								}else{
									// A server-side failure passes the parsed code and message to
									// the listener unchanged.
									mOnGetPhotoListener.onGetPhotoGraphFail(photoGraphList.getCode(), photoGraphList.getMessage());
								}
							}
						});
					}else{
						// A null reply is reported as a failure with code -1 and no message.
						if(mOnGetPhotoListener != null){
							//获取失败
							mOnGetPhotoListener.onGetPhotoGraphFail(-1, null);
						}
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Any Volley error, such as a timeout or a failed HTTP status, ends here and
					// is reported as -1 with no message.
					LogUtils.d("getMyTopicLastData onErrorResponse:" + error.getMessage());
					if(mOnGetPhotoListener != null){
						//获取失败
						mOnGetPhotoListener.onGetPhotoGraphFail(-1, null);
					}
				}
			});
			jsonRequest.setTag(REQUEST_GET_PHOTOGRAPH_TAG);
			mRequestQueue.add(jsonRequest);
		}else{
			//从数据库读取最新20条数据
			//对于最新拉取的情况，拉取所有缓存的数据中的最新20条
			readCache("-1", new BaseEntity.UiCallBack(){

				@Override
				public void run() {
					// Runs through the UI handler after readCache has pointed mPhotoGraphList at
					// the rows it just read; an empty cache is reported as no new data.
					if(mOnGetPhotoListener != null){
						if(mPhotoGraphList != null && !mPhotoGraphList.isEmpty()){
							mOnGetPhotoListener.onGetPhotoGraphSuccess(mPhotoGraphList);
						}else{
							//没有缓存数据
							mOnGetPhotoListener.onLoadNoNewData();
						}
					}
				}
				
			});
		}
	}

	/**
	 * First page of albums for one tag. For tag 7 with token "abc" the query becomes
	 * "tag_id=7&access_token=abc". On success only the rows of this tag are deleted before the new
	 * ones are queued, so the cached pages of other tags stay. The cache path reads the first 20
	 * rows stored for this tag.
	 */
	@Override
	public void getTagPhotoGraphData(String accessToken, final int tagId,
			boolean isCache) {
		if(!isCache){
			//网络拉取
			String url = "https://api.forum.example/album/tagAlbums?tag_id=" + tagId;
			if(!TextUtils.isEmpty(accessToken)){
				url += "&access_token=" + accessToken;
			}
			LogUtils.d("PhotoGraphInteratorImpl-->tag-->url:" + (TextUtils.isEmpty(accessToken) ? url : url.replace(accessToken, "***")));
			FlymeJsonRequest jsonRequest = new FlymeJsonRequest(url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(response != null){
						LogUtils.d("getPhotoGraphLatestData-->response:" + response.toString());
						//成功获取到了数据
						final PhotoGraphList photoGraphList  = new PhotoGraphList();
						photoGraphList.parse(response, new BaseEntity.UiCallBack() {

							@Override
							public void run() {
								if(mOnGetPhotoListener == null || mContentResolver == null){
				                    return;
				                }
								if(photoGraphList.getCode() == 200){
									if(photoGraphList.photoList != null && !photoGraphList.photoList.isEmpty()){
										//清除之前的缓存，并插入新数据
										mContentResolver.delete(FlymebbsDataContract.PhotoGraphTagTable.CONTENT_URI, 
												"tag_id=?", new String[]{String.valueOf(tagId)});
										// The reply's tag name, description and image url go into
										// the shared tag fields when the name is non-empty, and
										// the new rows are queued carrying them.
										insertCacheForTag(photoGraphList.photoList, tagId, photoGraphList.tagName, 
												photoGraphList.tagContent, photoGraphList.tagImgUrl);
										
										// Unlike the newest path, this success callback also
										// carries the tag's name, description and image url.
										mOnGetPhotoListener.onGetPhotoGraphForTagSuccess(photoGraphList.photoList,
												photoGraphList.tagName, photoGraphList.tagContent, photoGraphList.tagImgUrl);
									}else{
										//无新数据
										mOnGetPhotoListener.onLoadNoNewData();
									}
								}else{
									mOnGetPhotoListener.onGetPhotoGraphForTagFail(photoGraphList.getCode(), photoGraphList.getMessage());
								}
							}
						});
					}else{
						if(mOnGetPhotoListener != null){
							//获取失败
							mOnGetPhotoListener.onGetPhotoGraphForTagFail(-1, null);
						}
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.d("getMyTopicLastData onErrorResponse:" + error.getMessage());
					if(mOnGetPhotoListener != null){
						//获取失败
						mOnGetPhotoListener.onGetPhotoGraphForTagFail(-1, null);
					}
				}
			});
			jsonRequest.setTag(REQUEST_GET_PHOTOGRAPH_TAG);
			mRequestQueue.add(jsonRequest);
		}else{
			//从数据库读取最新20条数据
			//对于最新拉取的情况，拉取所有缓存的数据中的最新20条
			readCacheForTag("-1", String.valueOf(tagId), new BaseEntity.UiCallBack(){

				@Override
				public void run() {
					// Called once readCacheForTag has set mPhotoGraphList and, when rows were
					// found, the tag fields from the last row read.
					if(mOnGetPhotoListener != null){
						if(mPhotoGraphList != null && !mPhotoGraphList.isEmpty()){
							// Success needs all three tag fields non-null. When rows were found
							// but any of these fields is null, no listener method is called for
							// this load.
							if(mTagName != null && mTagContent != null && mTagImgUrl != null) {
								LogUtils.d("YYAndroid", "readcache success...readcache mTagName" + mTagName + 
										"mTagContent " + mTagContent + 
										"mTagImgUrl " + mTagImgUrl);
								mOnGetPhotoListener.onGetPhotoGraphForTagSuccess(mPhotoGraphList, mTagName, mTagContent, mTagImgUrl);
							}
						}else{
							//没有缓存数据
							mOnGetPhotoListener.onLoadNoNewData();
						}
					}
				}
				
			});
		}
	}

	/**
	 * Next page for one tag. For tid 7, lastPosition "350" and token "abc" the query becomes
	 * "tag_id=7&last_position=350&access_token=abc"; an empty lastPosition leaves that parameter
	 * out. New rows are appended to the tag cache without deleting anything.
	 */
	@Override
	public void loadMoreTagPhotoGraphData(final int tid, String accessToken, final String lastPosition,
			boolean isCache) {
		if(!isCache){
			LogUtils.d("YYWaterFall-->lastposition:" + lastPosition);
			// The token itself is never logged: a null or empty token is logged as it is, and any
			// other token as "***".
			LogUtils.d("YYWaterFall-->access+token:" + (TextUtils.isEmpty(accessToken) ? accessToken : "***"));
			LogUtils.d("YYWaterFall-->tid:" + tid);
			String url = "https://api.forum.example/album/tagAlbums?tag_id=" + tid;
			if(!TextUtils.isEmpty(lastPosition)){
				url += "&last_position=" + lastPosition;
			}
			if(!TextUtils.isEmpty(accessToken)){
				url += "&access_token=" + accessToken;
			}
			LogUtils.d("url:" + (TextUtils.isEmpty(accessToken) ? url : url.replace(accessToken, "***")));
			FlymeJsonRequest request = new FlymeJsonRequest(url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(response != null){	
						LogUtils.d("YYWaterFall-->response:" + response.toString());
						final PhotoGraphList photoGraphList = new PhotoGraphList();
						photoGraphList.parse(response, new BaseEntity.UiCallBack() {
							
							@Override
							public void run() {
								if(mOnGetPhotoListener != null){
									if(photoGraphList.getCode() == 200){
										if(photoGraphList.photoList != null && !photoGraphList.photoList.isEmpty()){
											// The listener hears of the page before the rows are
											// queued. Passing null tag values makes
											// insertCacheForTag keep the tag fields it already
											// holds, so the new rows get the tag values last
											// stored with a name or last read from a non-empty tag
											// cache.
											mOnGetPhotoListener.onLoadMorePhotoGraphSuccess(photoGraphList.photoList);
											//写缓存 需要补齐tag字段
											insertCacheForTag(photoGraphList.photoList, tid, null, null, null);
										}else{
											mOnGetPhotoListener.onLoadNoNewData();
										}
									}else{
										// Failures on this path use the tag fail callback, like
										// the first tag page.
										mOnGetPhotoListener.onGetPhotoGraphForTagFail(photoGraphList.getCode(), photoGraphList.getMessage());
									}
								}
							}
						});
					}else{
						if(mOnGetPhotoListener != null) {
							mOnGetPhotoListener.onGetPhotoGraphForTagFail(-1, null);
						}
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.d("getMyPostMoreData onErrorResponse:" + error.getMessage());
					if(mOnGetPhotoListener != null){
						mOnGetPhotoListener.onGetPhotoGraphForTagFail(-1, null);
					}
				}
			});
			request.setTag(REQUEST_GET_PHOTOGRAPH_TAG);
			mRequestQueue.add(request);
		
		}else{
			//从缓存取20条数据
			readCacheForTag(lastPosition, String.valueOf(tid), new BaseEntity.UiCallBack(){

				@Override
				public void run() {
					// Cached next page: readCacheForTag returns up to 20 rows of this tag whose
					// album_id is below lastPosition.
					if(mOnGetPhotoListener != null){
						if(mPhotoGraphList != null && !mPhotoGraphList.isEmpty()){
							mOnGetPhotoListener.onLoadMorePhotoGraphSuccess(mPhotoGraphList);
						}else{
							//没有缓存数据
							mOnGetPhotoListener.onLoadNoNewData();
						}
					}
				}
				
			});
		}
	}

	/**
	 * Next page of newest albums. With lastPosition "500" and token "abc" the query becomes
	 * "last_position=500&access_token=abc"; with no lastPosition it is only "access_token=abc".
	 * New rows are appended to the newest cache without clearing it.
	 */
	@Override
	public void loadMorePhotoGraphData(String accessToken, String lastPosition,
			boolean isCache) {
		if(!isCache){
			String url = "https://api.forum.example/album/newest";
			if(!TextUtils.isEmpty(lastPosition)){
				url = "https://api.forum.example/album/newest?last_position=" + lastPosition;
			}
			if(!TextUtils.isEmpty(accessToken)){
				// The separator depends on whether a query string already exists: "?" when
				// last_position was left out, "&" after it.
				url += (url.contains("?") ? "&" : "?") + "access_token=" + accessToken;
			}
			LogUtils.d("url:" + (TextUtils.isEmpty(accessToken) ? url : url.replace(accessToken, "***")));
			FlymeJsonRequest request = new FlymeJsonRequest(url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(response != null){	
						LogUtils.d("YYWaterFall-->response:" + response.toString());
						final PhotoGraphList photoGraphList = new PhotoGraphList();
						photoGraphList.parse(response, new BaseEntity.UiCallBack() {
							
							@Override
							public void run() {
								if(mOnGetPhotoListener != null){
									if(photoGraphList.getCode() == 200){
										if(photoGraphList.photoList != null && !photoGraphList.photoList.isEmpty()){
											// The listener is told first, then the rows are
											// queued; unlike the first page, nothing is deleted
											// before they are inserted.
											mOnGetPhotoListener.onLoadMorePhotoGraphSuccess(photoGraphList.photoList);
											//写缓存
											insertCache(photoGraphList.photoList);
										}else{
											mOnGetPhotoListener.onLoadNoNewData();
										}
									}else{
										mOnGetPhotoListener.onGetPhotoGraphFail(photoGraphList.getCode(), photoGraphList.getMessage());
									}
								}
							}
						});
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.d("getMyPostMoreData onErrorResponse:" + error.getMessage());
					if(mOnGetPhotoListener != null){
						mOnGetPhotoListener.onGetPhotoGraphFail(-1, null);
					}
				}
			});
			request.setTag(REQUEST_GET_PHOTOGRAPH_TAG);
			mRequestQueue.add(request);
		}else{
			//从缓存取20条数据
			readCache(lastPosition, new BaseEntity.UiCallBack(){

				@Override
				public void run() {
					// Cached next page: readCache returns up to 20 rows whose album_id is below
					// lastPosition.
					if(mOnGetPhotoListener != null){
						if(mPhotoGraphList != null && !mPhotoGraphList.isEmpty()){
							mOnGetPhotoListener.onLoadMorePhotoGraphSuccess(mPhotoGraphList);
						}else{
							//没有缓存数据
							mOnGetPhotoListener.onLoadNoNewData();
						}
					}
				}
				
			});
		}
	}

	/**
	 * Sends a like for albumId as a form POST and reports the result with the same album id, so
	 * the caller can match the reply to the album it tapped.
	 */
	@Override
	public void postFavour(final String accessToken, final String albumId, final OnGetPhotoListener listener) {
		FlymeStringRequest request = new FlymeStringRequest(Request.Method.POST, "https://api.forum.example/like/index", 
				new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if(response != null){
					final BaseEntity baseEntity = new BaseEntity();
					// BaseEntity parses the string reply and then runs this callback, where only
					// code 200 counts as a successful like.
					baseEntity.parse(response, new BaseEntity.UiCallBack() {
						
						@Override
						public void run() {
							if(mOnGetPhotoListener != null){
								if(baseEntity.getCode() == 200){
									mOnGetPhotoListener.onFavourSuccessed(albumId);
								}else{
									mOnGetPhotoListener.onFavourFailed(albumId, baseEntity.getCode(), baseEntity.getMessage());
								}
							}
						}
					});
				}else{
					mOnGetPhotoListener.onFavourFailed(albumId, -1, null);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.d("onErrorResponse: " + error.getMessage());
				if(mOnGetPhotoListener != null){
					mOnGetPhotoListener.onFavourFailed(albumId, -1, null);
				}
			}
		}){
            // Volley sends this map as the form body of the POST. The cancel request sends the
            // same three fields, with the same type value "1", to its own endpoint.
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {  
                Map<String,String> map = new HashMap<String, String>();  
                map.put("access_token", accessToken);  
                map.put("target_id", albumId);  
                map.put("type", "1");
                return  map;               
            } 
		};
		mRequestQueue.add(request);
	}

	/**
	 * Sends a cancel of a like for albumId as a form POST, with the same body as postFavour, and
	 * reports through the cancel callbacks with the album id.
	 */
	@Override
	public void cancelPostFavour(final String accessToken,
			final String albumId, final OnGetPhotoListener onGetPhotoListener) {
		FlymeStringRequest request = new FlymeStringRequest(Request.Method.POST, "https://api.forum.example/like/cancel",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if(response != null){
							final BaseEntity baseEntity = new BaseEntity();
							baseEntity.parse(response, new BaseEntity.UiCallBack() {
								
								@Override
								public void run() {
									if(mOnGetPhotoListener != null){
										// Only code 200 counts as a successful cancel; any other
										// code is passed on with the server message.
										if(baseEntity.getCode() == 200){
											mOnGetPhotoListener.onFavourCancelSuccessed(albumId);
										}else{
											mOnGetPhotoListener.onFavourCancelFailed(albumId, baseEntity.getCode(), baseEntity.getMessage());
										}
									}
								}
							});
						}else{
							mOnGetPhotoListener.onFavourCancelFailed(albumId, -1, null);
						}
					}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.d("onErrorResponse: " + error.getMessage());
				if(onGetPhotoListener != null){
					onGetPhotoListener.onFavourCancelFailed(albumId, -1, null);
				}
			}
		}){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {  
                Map<String,String> map = new HashMap<String, String>();  
                map.put("access_token", accessToken);  
                map.put("target_id", albumId);  
                map.put("type", "1");
                return  map;               
            } 
		};
		mRequestQueue.add(request);
	}


    /**
     * Queues one insert per photo into the newest table on mHandler. The list is iterated later on
     * the handler thread. Rows carry album id, image url, like count, like flag, width and height,
     * but no tag columns.
     */
    private void insertCache(final List<PhotoGraph> photoList) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PhotoGraph photo : photoList) {
                    ContentValues value = new ContentValues();
                    
                    value.put("album_id", photo.getAlbumId());
                    value.put("image_url", photo.getImgUrl());
                    value.put("like_count", photo.getLikeCount());
                    value.put("is_like", photo.getIsLike());
                    value.put("width", photo.getWidth());
                    value.put("height", photo.getHeight());
                    
                    // The resolver is checked for each row, and a row is skipped when it is null.
                    if (mContentResolver != null) {
                        mContentResolver.insert(FlymebbsDataContract.PhotoGraphLatestTable.CONTENT_URI, value);
                    }
                    
                }
            }

        });
    }
    
    /**
     * The caller's thread logs, updates the tag fields and takes their values for the rows. All
     * inserts run later on the AsyncHandler thread, in the order they were posted.
     */
    private void insertCacheForTag(final List<PhotoGraph> photoList, final int tagId, final String tagName, final String tagContent, final String tagImgUrl) {
    	LogUtils.d("YYAndroid ", "name = " + tagName + "content = " + tagContent + "url = " + tagImgUrl);
    	// The tag fields are only replaced when a non-empty name is given, so load-more calls that
    	// pass null keep the current values. Description and url are copied together with the name
    	// even if they are null.
    	if(tagName != null && !tagName.isEmpty()) {
    		mTagName = tagName;
			mTagContent = tagContent;
			mTagImgUrl = tagImgUrl;
    	}
    	// Copied into locals on the calling thread, so a change to the fields before the runnable
    	// runs does not alter these rows.
    	final String rowTagName = mTagName;
    	final String rowTagContent = mTagContent;
    	final String rowTagImgUrl = mTagImgUrl;
    	mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PhotoGraph photo : photoList) {
                    ContentValues value = new ContentValues();
                    value.put("tag_id", tagId);
                    value.put("tag_name", rowTagName);
                    value.put("tag_description", rowTagContent);
                    value.put("tag_photo", rowTagImgUrl);
                    value.put("album_id", photo.getAlbumId());
                    value.put("image_url", photo.getImgUrl());
                    value.put("like_count", photo.getLikeCount());
                    value.put("is_like", photo.getIsLike());
                    value.put("width", photo.getWidth());
                    value.put("height", photo.getHeight());
                  
                    
                    if (mContentResolver != null) {
                        mContentResolver.insert(FlymebbsDataContract.PhotoGraphTagTable.CONTENT_URI, value);
                    }
                    
                }
            }

        });
    }
    
   /**
    * Reads one page of up to 20 newest rows in _id order on mHandler and hands it to uiRun through
    * the UI handler. lastPosition "-1" reads from the start of the table; any other value is bound
    * as the album_id upper bound.
    */
   protected void readCache(final String lastPosition, final BaseEntity.UiCallBack uiRun) {
        
       mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (mContentResolver == null) {
                    return;
                }
                // Each cache read fills its own list here on the handler thread. mPhotoGraphList is
                // pointed at that list on the UI thread just before the UI callback runs.
                final List<PhotoGraph> photoList = new ArrayList<PhotoGraph>();
                Cursor cursor;
                // For example, lastPosition "500" selects rows whose album_id is below 500, and
                // the first 20 of them in _id order are returned.
                if(lastPosition.equals("-1")) {
                	cursor = mContentResolver.query(FlymebbsDataContract.PhotoGraphLatestTable.CONTENT_URI, null, 
                            null, null, "_id asc limit 20 offset 0");
                    
                }else {
                	cursor = mContentResolver.query(FlymebbsDataContract.PhotoGraphLatestTable.CONTENT_URI, null, 
                            "album_id<?", new String[] {lastPosition}, 
                            "_id asc limit 20");
                }
                // When the query returns null, no UI runnable is posted, so uiRun never runs for
                // this read.
                if (cursor != null) {
                    // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
                    // skipped and an empty list is delivered, which the callbacks report as no new
                    // data.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        PhotoGraph photoGraph = new PhotoGraph();
                        // album_id is read as a long and stored back in PhotoGraph as its decimal
                        // string.
                        photoGraph.setAlbumId(String.valueOf(cursor.getLong(cursor.getColumnIndex("album_id"))));
                        photoGraph.setImgUrl(String.valueOf(cursor.getString(cursor.getColumnIndex("image_url"))));
                        photoGraph.setLikeCount(cursor.getLong(cursor.getColumnIndex("like_count")));
                        photoGraph.setIsLike(cursor.getInt(cursor.getColumnIndex("is_like")));
                        photoGraph.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
                        photoGraph.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
                        
                        photoList.add(photoGraph);
                        
                        cursor.moveToNext();
                    }
                    cursor.close();
                    
                    // The list is published to mPhotoGraphList only on the UI handler and
                    // immediately before uiRun, so the callback sees the rows of this read.
                    AsyncHandler.getUiHandler().post(new Runnable() {
                        
                        @Override
                        public void run() {
                            mPhotoGraphList = photoList;
                            uiRun.run();
                        }
                    });
                }                
            }
        });
    }
   
   /**
    * Reads one page of up to 20 rows for one tag in _id order, with the same "-1" rule as
    * readCache, and also recovers the tag's name, description and image url from the rows for the
    * cached tag callbacks.
    */
   protected void readCacheForTag(final String lastPosition, final String tagId, final BaseEntity.UiCallBack uiRun) {
       
       mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (mContentResolver == null) {
                    return;
                }
                final List<PhotoGraph> photoList = new ArrayList<PhotoGraph>();
                // A final array lets the UI runnable read values that the loop assigns on the
                // handler thread.
                final String[] tag = new String[3];
                Cursor cursor;
                if(lastPosition.equals("-1")) {
                	cursor = mContentResolver.query(FlymebbsDataContract.PhotoGraphTagTable.CONTENT_URI, null, 
                            "tag_id=?", new String[] {tagId}, 
                            "_id asc limit 20 offset 0");

                }else {
                	// For tag 7 and lastPosition "350", only rows with tag_id 7 and album_id below
                	// 350 are selected.
                	cursor = mContentResolver.query(FlymebbsDataContract.PhotoGraphTagTable.CONTENT_URI, null, 
                            "tag_id=? and album_id<?",
                            new String[] {tagId, lastPosition }, 
                            "_id asc limit 20");
                }
                // A null cursor posts nothing, so neither the list nor the tag fields change and
                // uiRun does not run.
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        PhotoGraph photoGraph = new PhotoGraph();  
                        photoGraph.setAlbumId(String.valueOf(cursor.getLong(cursor.getColumnIndex("album_id"))));
                        photoGraph.setImgUrl(String.valueOf(cursor.getString(cursor.getColumnIndex("image_url"))));
                        photoGraph.setLikeCount(cursor.getLong(cursor.getColumnIndex("like_count")));
                        photoGraph.setIsLike(cursor.getInt(cursor.getColumnIndex("is_like")));
                        photoGraph.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
                        photoGraph.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
                        
                        photoList.add(photoGraph);
                        // The tag values are overwritten on every row, so after the loop they hold
                        // the values of the last row read. An empty result leaves the previous
                        // tag fields in place.
                        tag[0] = cursor.getString(cursor.getColumnIndex("tag_name"));
                        tag[1] = cursor.getString(cursor.getColumnIndex("tag_description"));
                        tag[2] = cursor.getString(cursor.getColumnIndex("tag_photo"));
                        cursor.moveToNext();
                    }
                    cursor.close();
                    
                    AsyncHandler.getUiHandler().post(new Runnable() {
                        
                        @Override
                        public void run() {
                            mPhotoGraphList = photoList;
                            if (!photoList.isEmpty()) {
                                mTagName = tag[0];
                                mTagContent = tag[1];
                                mTagImgUrl = tag[2];
                            }
                            uiRun.run();
                        }
                    });
                }                
            }
        });
    }
}
