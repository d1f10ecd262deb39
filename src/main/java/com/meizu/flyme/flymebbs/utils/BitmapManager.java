/*
 * Loads remote images into ImageViews through three tiers: a process-wide LruCache of bitmaps
 * weighed by pixel bytes, one disk file per URL, and an HTTP download that fills that file.
 * loadBitmap tags the view with its URL and shows a cached bitmap at once; otherwise it registers
 * the view and hands a Task to a shared pool of five threads, or to a bounded stack while paused.
 * The task reads or downloads the file, may cache the bitmap, and posts it back through a Handler
 * that sets it only if the view's tag still matches, then updates other waiting views and the
 * listener. The cache, waiting views, loading URLs and pool are static and shared by every
 * instance; pause state, task stack, size limit and listener belong to one instance.
 */
package com.meizu.flyme.flymebbs.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meizu.flyme.flymebbs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 图片管理器
 *
 */

public class BitmapManager {

    /**
     * Adds a bitmap under its URL only when no entry exists yet, so an existing bitmap is never
     * replaced; null keys or bitmaps are logged and ignored.
     */
    public static void putCache(String url, Bitmap bitmap) {
        if (url == null) {
            LogUtils.d("--->key is null!");
            return;
        }
        if (bitmap == null) {
            LogUtils.d("bitmap is null! key= " + url);
            return;
        }
        synchronized (MEMORY_CACHE) {
            Bitmap temp = MEMORY_CACHE.get(url);
            if (temp == null) {
                MEMORY_CACHE.put(url, bitmap);
            }
        }
    }

    /**
     * Returns the cached bitmap, but a bitmap that has since been recycled is dropped from the
     * cache and reported as a miss (null).
     */
    private static Bitmap getCache(String url) {
        synchronized (MEMORY_CACHE) {
            Bitmap bitmap = MEMORY_CACHE.get(url);
            if (bitmap != null) {
                if (bitmap.isRecycled()) {
                    LogUtils.d("bitmap is recycled!");
                    MEMORY_CACHE.remove(url);
                    return null;
                }
            }
            return bitmap;
        }
    }

    /**
     * Like getCache(url), except a recycled entry is only removed when freeup is true; either way
     * a recycled bitmap comes back as null.
     */
    private static Bitmap getCache(String url, boolean freeup) {
        synchronized (MEMORY_CACHE) {
            Bitmap bitmap = MEMORY_CACHE.get(url);
            if (bitmap != null) {
                if (bitmap.isRecycled()) {
                    LogUtils.d("bitmap is recycled!");
                    if (freeup) {
                        MEMORY_CACHE.remove(url);
                    }
                    return null;
                }
                return bitmap;
            }
            return bitmap;
        }
    }

    static void removeCache(String url) {
        synchronized (MEMORY_CACHE) {
            MEMORY_CACHE.remove(url);
        }
    }

    /**
     * 最大内存缓存 15M
     */
    private static final int MAX_CACHE_SIZE = 15 * 1024 * 1024;

    /**
     * 最大线程数量
     */
    private static final int THREAD_POOL_SIZE = 5;

    /**
     * 任务栈的容量
     */
    private static final int MAX_TASK_CACHE_SIZE = 10;

    /**
     * Shared by all instances; created lazily in init and recreated there after close() shuts it
     * down.
     */
    private static ExecutorService THREAD_POOL;

    /**
     * Second argument for BitmapUtil.getBitmap, set in init from the screen area.
     */
    private int mMaxSize;

    /**
     * 内存缓存
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE;

    static {
        // The cache uses 15 MB unless an eighth of the heap is no more than that, i.e. a heap of
        // at most 120 MB, when it takes a fifth of the heap instead. Example: a 64 MB heap gives 8
        // MB ≤ 15 MB, so the cache is 64/5 ≈ 12.8 MB; a 256 MB heap gives 32 MB, so it stays at 15
        // MB.
        int cacheSize = MAX_CACHE_SIZE;
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        if (maxMemory / 8 <= MAX_CACHE_SIZE) {
            cacheSize = maxMemory / 5;
        }
        LogUtils.d("缓存大小:" + (cacheSize / 1024) + " 最大缓存:" + (maxMemory / 1024));
        MEMORY_CACHE = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }

            // Weighs each entry by its pixel memory so the cache limit is in bytes, not entry
            // count; e.g. a 100×200 ARGB_8888 bitmap has 400 row bytes × 200 rows = 80,000.
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value == null ? 0 : value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * 等待加载图片的ImageView
     */
    private static final Vector<ImageView> IMAGEVIEWS = new Vector<ImageView>();

    /**
     * 正在缓存图片的URL
     */
    private static final Vector<String> LOADINGURLS = new Vector<String>();

    /**
     * Tags the view with the URL it now wants and registers it once in the shared waiting list so
     * notifyImage can later fill it.
     */
    private static void putImage(String url, ImageView imageView) {
        synchronized (IMAGEVIEWS) {
            imageView.setTag(R.id.flymebbs_image_url_tag, url);
            if (!IMAGEVIEWS.contains(imageView)) {
                IMAGEVIEWS.add(imageView);
            }
        }
    }

    private static void removeImage(ImageView imageView) {
        synchronized (IMAGEVIEWS) {
            IMAGEVIEWS.remove(imageView);
        }
    }

    /**
     * Called after every load attempt: clears the URL from the in-progress list, then walks every
     * waiting view, dropping and blanking views of finishing Activities and giving the bitmap
     * (which may be null) to each view whose tag equals this URL; views waiting for other URLs
     * stay registered.
     */
    private static void notifyImage(String url, Bitmap bitmap) {
        if (url == null) {
            return;
        }
        LOADINGURLS.remove(url);
        synchronized (IMAGEVIEWS) {
            for (Iterator<ImageView> it = IMAGEVIEWS.iterator(); it.hasNext(); ) {
                ImageView imageView = it.next();
                Context context = imageView.getContext();
                if (context instanceof Activity
                        && ((Activity) context).isFinishing()) {
                    imageView.setImageBitmap(null);
                    it.remove();
                    LogUtils.d("移除已经关闭的ImageView");
                } else if (url.equals((String) imageView.getTag(R.id.flymebbs_image_url_tag))) {
                    imageView.setImageBitmap(bitmap);
                    it.remove();
                }
            }
        }
        LogUtils.d("缓存中的ImageView:" + LOADINGURLS.size()
                + "  MEMORY_CACHE:" + MEMORY_CACHE.size());
    }

    /**
     * Static and process-wide: clears all waiting views, empties the bitmap cache and interrupts
     * the pool, so every BitmapManager instance is affected; the next constructor call builds a
     * new pool.
     */
    public static void close() {
        synchronized (IMAGEVIEWS) {
            IMAGEVIEWS.clear();
        }
        synchronized (MEMORY_CACHE) {
            MEMORY_CACHE.evictAll();
        }
        synchronized (BitmapManager.class) {
            if (THREAD_POOL != null) {
                THREAD_POOL.shutdownNow();
            }
        }
    }

    /**
     * While true with stack loading enabled, queueJob parks tasks in mTaskStack instead of running
     * them.
     */
    private boolean isPause = false;

    /**
     * One load of one URL for one view. Its Handler is built with the no-argument constructor, so
     * it binds to the Looper of the thread that creates the task, normally the thread calling
     * loadBitmap.
     */
    private class Task implements TaskRunnalbe {
        private Context mContext;
        private ImageView mImageView;

        private String mUrl;

        /**
         * 保存图片的高宽
         */
        private int mWidth;
        private int mHeight;

        /**
         * mAutoFit asks setImageBitmap to resize the view's height to the bitmap's aspect ratio;
         * mMemoryCache decides whether the result goes into MEMORY_CACHE.
         */
        private boolean mAutoFit;
        private boolean mMemoryCache;

        /**
         * Shown when the load yields no bitmap, provided the view still wants this URL.
         */
        private Bitmap mDefaultBitmap;

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                BitmapData bitmapData = (BitmapData) msg.obj;
                // The view may have been reused for another URL since the task was queued;
                // comparing its current tag with mUrl keeps a late result from overwriting the
                // newer image.
                String tag = (String) mImageView.getTag(R.id.flymebbs_image_url_tag);
                Bitmap bitmap = null;
                String path = null;
                if (bitmapData != null) {
                    bitmap = bitmapData.bitmap;
                    path = bitmapData.path;
                }
                if (tag != null && tag.equals(mUrl)) {
                    // isFinish ends up true when the context is not an Activity or the Activity is
                    // not finishing, and only then is an image set.
                    boolean isFinish = true;
                    if (mContext instanceof Activity) {
                        Activity activity = (Activity) mContext;
                        isFinish = !activity.isFinishing();
                    }
                    if (isFinish) {
                        if (bitmap != null) {
                            setImageBitmap(mImageView, bitmap, mAutoFit);
                        } else {
                            setImageBitmap(mImageView, mDefaultBitmap, mAutoFit);
                        }
                    } else {
                        mImageView.setImageBitmap(null);
                        LogUtils.d("-->界面已经关闭了，不再处理图片");
                    }
                    // Only the matching view is unregistered here; views that still want another
                    // URL stay in the waiting list.
                    removeImage(mImageView);
                }
                // Runs even when the tag no longer matches, so other views waiting on the same URL
                // and the listener always hear about the result, including a null bitmap.
                notifyImage(mUrl, bitmap);
                onBitmapLoaded(mUrl, bitmap, path);
            }
        };

        /**
         * Captures the view's context now so handleMessage can check later whether its Activity is
         * finishing.
         */
        public Task(String url, ImageView imageView, Bitmap defaultBitmap,
                    boolean autoFit, boolean memoryCache, int width, int height) {
            this.mContext = imageView.getContext();
            this.mImageView = imageView;
            this.mDefaultBitmap = defaultBitmap;
            this.mUrl = url;
            this.mAutoFit = autoFit;
            this.mMemoryCache = memoryCache;
            this.mWidth = width;
            this.mHeight = height;
        }

        /**
         * Runs on a pool thread: disk file first, network second. A second task for a URL already
         * being downloaded returns without posting anything; its view stays registered and is
         * filled by notifyImage when the first download completes.
         */
        @Override
        public void run() {
            BitmapData newImage = null;
            Bitmap newBitmap = BitmapManager.this.getBitmapFromSdcard(mUrl);
            if (newBitmap != null) {
                if (mMemoryCache) {
                    putCache(mUrl, newBitmap);
                }
                newImage = new BitmapData(BitmapManager.this.getCachePath(mUrl), newBitmap);
            } else {
                // Checking and adding under one lock ensures only one task per URL downloads at a
                // time.
                synchronized (LOADINGURLS) {
                    if (LOADINGURLS.contains(mUrl)) {
                        LogUtils.d("已经有线程在加载:" + mUrl);
                        return;
                    }
                    LOADINGURLS.add(mUrl);
                }
                LogUtils.d("加载网络图片:" + mUrl);
                // Returns null when offline or on any failure, which the handler turns into the
                // default bitmap.
                newImage = getBitmapData(mContext, mUrl, mWidth, mHeight);
            }
            Message msg = Message.obtain();
            // For a disk hit this repeats the put above, which does nothing because putCache keeps
            // an existing entry; for a download it is the first put.
            if (newImage != null && mMemoryCache) {
                putCache(mUrl, newImage.bitmap);
            }
            msg.obj = newImage;
            handler.sendMessage(msg);
        }

        @Override
        public String getKey() {
            return mUrl;
        }
    }

    /**
     * Uses a size multiple of 1 for mMaxSize.
     */
    public BitmapManager(Context context) {
        init(context, 1);
    }

    public BitmapManager(Context context, int multiple) {
        init(context, multiple);
    }

    /**
     * The pool check and creation happen under the class lock so concurrent constructors create at
     * most one pool.
     */
    private void init(Context context, int multiple) {
        synchronized (BitmapManager.class) {
            if (THREAD_POOL == null) {
                LogUtils.d("初始化线程池:" + THREAD_POOL);
                THREAD_POOL = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
            } else if (THREAD_POOL.isShutdown()) {
                LogUtils.d("初始化线程池:" + THREAD_POOL);
                THREAD_POOL = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
            }
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int addSize = multiple;
        // A quarter of the screen's pixel count times the multiple; e.g. a 1080×1920 screen with
        // multiple 2 gives 2,073,600 / 4 × 2 = 1,036,800.
        mMaxSize = (dm.widthPixels * dm.heightPixels / 4) * addSize;
    }

    public synchronized void pause() {
        isPause = true;
    }

    /**
     * Clears the pause flag and runs parked tasks newest first, as popAll returns them; if the
     * pool is shut down, the loop stops at that point.
     */
    public synchronized void start() {
        isPause = false;
        if(mTaskStack != null && mTaskStack.size()>0){
            Collection<TaskRunnalbe> popAll = mTaskStack.popAll();
            for (TaskRunnalbe taskRunnalbe : popAll) {
                if (!THREAD_POOL.isShutdown()) {
                    THREAD_POOL.execute(taskRunnalbe);
                }else{
                    break;
                }
            }
        }
    }

    /**
     * Created only by setEnableStackLoad(true) and kept when stack loading is later turned off.
     */
    private TaskSizeStack mTaskStack;
    private boolean isEnableStackLoad = false;

    /**
     * Must be enabled before pausing for tasks to be parked; with it off, pause has no effect on
     * queueJob.
     */
    public void setEnableStackLoad(boolean enable) {
        if (enable && mTaskStack == null) {
            mTaskStack = new TaskSizeStack(MAX_TASK_CACHE_SIZE);
        }
        this.isEnableStackLoad = enable;
    }

    /**
     * The overloads fill in defaults: no default bitmap, autoFit false, memory caching on, and
     * width and height 0, which means no scaling.
     */
    public void loadBitmap(String url, ImageView imageView) {
        loadBitmap(url, imageView, null, false, true);
    }

    public void loadBitmap(String url, ImageView imageView,
                           Bitmap defaultBitmap, boolean autoFit) {
        loadBitmap(url, imageView, defaultBitmap, autoFit, true);
    }

    public void loadBitmap(String url, ImageView imageView, boolean autoFit,
                           boolean memoryCache) {
        loadBitmap(url, imageView, null, autoFit, memoryCache);
    }

    public void loadBitmap(String url, ImageView imageView,
                           Bitmap defaultBitmap) {
        loadBitmap(url, imageView, defaultBitmap, false, true);
    }

    public void loadBitmap(String url, ImageView imageView,
                           Bitmap defaultBitmap, boolean autoFit, boolean memoryCache) {
        loadBitmap(url, imageView, defaultBitmap, autoFit, memoryCache, 0, 0);
    }

    public void loadBitmap(String url, ImageView imageView,
                           Bitmap defaultBitmap, boolean autoFit, boolean memoryCache, int width, int height) {
        // Setting the tag first makes this URL the one the view wants, so any older task still in
        // flight for this view is ignored by its handler.
        imageView.setTag(R.id.flymebbs_image_url_tag, url);
        // A memory-cache hit is shown on the calling thread with no task; a recycled entry counts
        // as a miss.
        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap != null) {
            String tag = (String) imageView.getTag(R.id.flymebbs_image_url_tag);
            if (tag != null && url.equals(tag)) {
                setImageBitmap(imageView, bitmap, autoFit);
            }
        } else {
            // The default image is shown only while loading starts; a null default leaves the
            // view's current image untouched.
            if (defaultBitmap != null) {
                setImageBitmap(imageView, defaultBitmap, autoFit);
            }
            queueJob(url, imageView, defaultBitmap, autoFit, memoryCache, width, height);
        }
    }

    /**
     * A null bitmap never changes the view. With autoFit the layout height is scaled from the
     * current layout width: a 600-wide view and a 400×300 bitmap give 600 × 300 / 400 = 450.
     */
    private void setImageBitmap(ImageView img, Bitmap bm, boolean autoFit) {
        if (bm == null && autoFit) {
            return;
        }
        if (bm != null) {
            img.setImageBitmap(bm);
        }
        if (bm != null && autoFit) {
            ViewGroup.LayoutParams params = img.getLayoutParams();
            params.height = params.width * (bm.getHeight()) / bm.getWidth();
        }
    }

    /**
     * Reads the file cached for the URL; a zero-length file is deleted and treated as missing, so
     * the next task downloads it again.
     */
    public Bitmap getBitmapFromSdcard(String url) {
        LogUtils.d("加载文件缓存 远程地址:" + url);
        String path = getCachePath(url);
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            long length = file.length();
            if (length > 0) {
                LogUtils.d("加载文件缓存 本地文件:" + file.getName());
                bitmap = BitmapUtil.getBitmap(path, mMaxSize);
            } else {
                file.delete();
            }
        }
        return bitmap;
    }

    public String getCachePath(String url) {
        return Constants.getUrlCacheFilePath(url);
    }

    public Bitmap getBitmapFromCache(String url) {
        return getCache(url);
    }

    public Bitmap getBitmapFromCache(String url, boolean autoremove) {
        return getCache(url, autoremove);
    }

    /**
     * Does nothing once the pool is shut down, not even registering the view. Otherwise the view
     * is registered before the task is queued so notifyImage can find it.
     */
    public void queueJob(String url, ImageView imageView,
                         Bitmap defaultBitmap, boolean autoFit, boolean memoryCache, int width, int height) {
        if (!THREAD_POOL.isShutdown()) {
            putImage(url, imageView);
            Task task = new Task(url, imageView, defaultBitmap, autoFit, memoryCache, width, height);
            // Parks the task only when both stack loading is on and the manager is paused; when
            // paused without the stack, tasks still run immediately.
            if (isEnableStackLoad && isPause) {
                mTaskStack.push(task);
                LogUtils.d("栈里存在任务数:" + mTaskStack.size());
            } else if (!THREAD_POOL.isShutdown()) {
                THREAD_POOL.execute(task);
            }
        }
    }

    /**
     * Bounded task stack: pushes append at the end and the oldest entries at index 0 are dropped
     * when the size exceeds the limit. With the limit of 10, pushing an 11th task discards the
     * first one pushed.
     */
    static class TaskSizeStack extends Vector<TaskRunnalbe> {
        private static final long serialVersionUID = 1L;
        private int mMaxTaskSize;

        public TaskSizeStack(int maxSize) {
            if (maxSize < 0) {
                throw new IllegalArgumentException("maxSize < 0");
            }
            this.mMaxTaskSize = maxSize;
        }

        public void setMaxSize(int size) {
            this.mMaxTaskSize = size;
            checkStack();
        }

        /**
         * Empties the stack and returns its tasks newest first: pushing A, B, C yields [C, B, A].
         * The lock is the class object, so it is shared by every stack.
         */
        public Collection<TaskRunnalbe> popAll() {
            synchronized (TaskSizeStack.class) {
                List<TaskRunnalbe> arr = new ArrayList<TaskRunnalbe>();
                for (Iterator<TaskRunnalbe> iterator = iterator(); iterator
                        .hasNext(); ) {
                    TaskRunnalbe obj = iterator.next();
                    arr.add(0, obj);
                    iterator.remove();
                }
                return arr;
            }
        }

        /**
         * Appends the task and then trims the oldest entries down to the limit, under the same
         * class-wide lock as popAll.
         */
        public TaskRunnalbe push(TaskRunnalbe obj) {
            synchronized (TaskSizeStack.class) {
                addElement(obj);
                checkStack();
                return obj;
            }
        }

        /**
         * A limit of 0 empties the stack completely on every push.
         */
        private void checkStack() {
            while (size() > 0 && size() > mMaxTaskSize) {
                removeElementAt(0);
            }
        }
    }

    /**
     * A Runnable that also exposes its key; Task returns its URL.
     */
    interface TaskRunnalbe extends Runnable {
        String getKey();
    }

    /**
     * Downloads the URL into the disk cache and decodes it; returns null when offline, when the
     * rename fails, or on any exception, and shuts the client's connections down in every case.
     */
    private BitmapData getBitmapData(Context context, String url, int width,
                                    int height) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            HttpGet request = new HttpGet(url);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Both connecting and each read wait at most 5000 ms before failing.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            try {
                HttpResponse response = httpClient.execute(request);
                HttpEntity entity = response.getEntity();
                String path = getCachePath(url);
                // The body is written to a ".temp" sibling and only renamed to the cache path once
                // fully copied, so getBitmapFromSdcard never reads a half-written file under the
                // final name.
                File tempFile = new File(path + ".temp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(tempFile);
                try {
                    InputStream is = entity.getContent();
                    try {
                        Utils.copyStream(is, fos);
                    } finally {
                        is.close();
                    }
                } finally {
                    fos.close();
                }
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File dest = new File(path);
                boolean renameTo = tempFile.renameTo(dest);
                if (!renameTo) {
                    LogUtils.d("将文件重命名失败!" + dest.exists());
                    return null;
                }
                Bitmap bitmap = BitmapUtil.getBitmap(path, mMaxSize);
                // Scales only when both sizes are positive; the 0, 0 from most loadBitmap
                // overloads keeps the decoded size.
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height,
                            true);
                }
                return new BitmapData(path, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    /**
     * Pairs a decoded bitmap with the cache file path it came from, so the listener receives both.
     */
    class BitmapData {
        String path;
        Bitmap bitmap;

        public BitmapData(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }
    }

    /**
     * Single listener per instance; setting a new one replaces the old.
     */
    private OnBitmapDownLoadListener mOnBitmapDownLoadListener;

    public interface OnBitmapDownLoadListener {

        /**
         * 下载完毕
         */
        void onBitmapLoaded(String url, Bitmap bitmap, String path);
    }

    public void setOnBitmapLoadListener(OnBitmapDownLoadListener listener) {
        this.mOnBitmapDownLoadListener = listener;
    }

    /**
     * Called on the Handler's thread after every load, with a null bitmap and path on failure.
     */
    protected void onBitmapLoaded(String url, Bitmap bitmap, String path) {
        if (mOnBitmapDownLoadListener != null) {
            mOnBitmapDownLoadListener.onBitmapLoaded(url, bitmap, path);
        }
    }

}
