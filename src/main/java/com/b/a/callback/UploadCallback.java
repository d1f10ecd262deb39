package com.b.a.callback;

/**
 * 上传文件回调接口
 */
public interface UploadCallback {

    
    /**
     * 上传文件成功回调
     */
    void onSuccessed(String result);
    
    /**
     * 监听上传文件进度
     * @param progress 已上传的字节数
     * @param total 需要上传的总字节数
     */
    void onProgress(long progress,long total);
    
    /**
     * 上传文件异常返回
     * @param error 异常信息
     */
    void onFailed(String error);

}
