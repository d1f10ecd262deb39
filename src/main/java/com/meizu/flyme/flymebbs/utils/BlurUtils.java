/*
 * Builds a darkened, heavily downscaled copy of a bitmap as a cheap frosted-glass background: the
 * source is scaled to a twentieth of the screen size in each dimension and covered with a
 * translucent black layer. A 1080×1920 screen gives a 54×96 result. The synchronous method uses
 * overlay alpha 50 of 255; the Observable version uses 160 of 255, so its result is darker, and it
 * does the work on the io scheduler while delivering the bitmap on the Android main thread. A null
 * source yields null from the first and an onError with NullPointerException from the second.
 */
package com.meizu.flyme.flymebbs.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BlurUtils {

    //模拟实现毛玻璃效果,参数为传入的activity和原始图片
    public static Bitmap createProcessedBackground(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else {
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, ViewUtils.getScreenWidth(activity) / 20, ViewUtils.getScreenHeight(activity) / 20, true);
            Drawable mask = new ColorDrawable(0xFF000000);
            mask.setAlpha(50);//根据效果调整透明度
            mask.setBounds(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
            // Draws the overlay straight onto the scaled bitmap through a Canvas, so the returned
            // bitmap itself holds the darkened pixels.
            mask.draw(new Canvas(newBitmap));
            return newBitmap;
        }
    }

    /**
     * 使用RxJava异步模拟毛玻璃
     */
    public static Observable<Bitmap> getCreateProcessedBackgroundObservable(final Activity activity, final Bitmap srcBitmap) {
        // Nothing runs until subscription; each subscriber triggers its own scaling and drawing.
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                if (srcBitmap == null) {
                    subscriber.onError(new NullPointerException());
                    return;
                }
                Bitmap dstBitmap = Bitmap.createScaledBitmap(srcBitmap, ViewUtils.getScreenWidth(activity) / 20, ViewUtils.getScreenHeight(activity) / 20, true);
                Drawable mask = new ColorDrawable(0xFF000000);
                mask.setAlpha(160);//根据效果调整透明度
                mask.setBounds(0, 0, dstBitmap.getWidth(), dstBitmap.getHeight());
                mask.draw(new Canvas(dstBitmap));
                subscriber.onNext(dstBitmap);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
