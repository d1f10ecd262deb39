/*
 * Shrinks an image file, re-encodes it as JPEG at quality 50 and posts it with an access token
 * through the shared client. Decoding reads the size first, then samples by a whole factor aimed
 * at 1024 by 1024. If the bitmap is null, no request is sent and the failure is reported on the UI
 * thread instead.
 */
package com.b.a.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;

import com.b.a.callback.UploadCallback;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 
 * 描述：图片上传帮助类
 */
public class ImageUploadHelper {
	
	/**
	 * One instance shared by every upload call.
	 */
	public static a client = new a();
	
	/**
	 * 变换、压缩图片并上传
	 * @param url
	 * @param accessToken
	 * @param filePath
	 * @param listener
	 * @param mContext
	 */
	public static void upload(String url,
                              String accessToken,
                              String filePath,
                              final UploadCallback listener,
                              Context mContext) {
		Bitmap bitmap = decodeSampledBitmap(filePath, 1024, 1024);
		Log.d("AsyncHttpUtil", "bitmap =" + bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if(bitmap != null){
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			RequestParams params = new RequestParams();
			params.put("access_token", accessToken);
			params.put("pic", new ByteArrayInputStream(baos.toByteArray()));
			ImageResponseHandler handler = new ImageResponseHandler(Looper.getMainLooper(), listener);
			client.a(url, params, handler);
		}else {
			// mContext must be an Activity here because it is cast; if the listener or context is
			// null, the failure is dropped.
			if(listener != null && mContext != null){
				((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						listener.onFailed("invaild_bitmap");
					}
				});
			}
			
			
		}
		
	}
	
	
	/**
	 * 
	* 描述：变换图片
	* @param pathName
	* @param reqWidth
	* @param reqHeight
	* @return
	 */
	private static Bitmap decodeSampledBitmap(String pathName,
            int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();	//创建解码选项
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight without
        // allocating pixels.
        BitmapFactory.decodeFile(pathName, options);	//只读取图片尺寸
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);	//创建压缩比率
        options.inJustDecodeBounds = false;	
        return BitmapFactory.decodeFile(pathName, options);	//创建新的返回图片
	}
	
	/**
	 * 
	* 描述：计算出合适的比例
	* @param options
	* @param reqWidth
	* @param reqHeight
	* @return
	 */
	private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原图片的高、宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A zero target would divide by zero below, so it means no scaling.
        if (reqWidth == 0 || reqHeight == 0) {
            return inSampleSize;
        }

        if (height > reqHeight || width > reqWidth) {
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // The larger rounded ratio wins: 4000x3000 against 1024 gives ratios 3.91 and 2.93,
            // rounded to 4 and 3, so 4. A 1500x1000 image rounds both to 1 and keeps full size.
            inSampleSize = widthRatio < heightRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

}
