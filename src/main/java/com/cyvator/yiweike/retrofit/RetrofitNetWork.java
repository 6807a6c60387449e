/*
 * Keeps one process-wide Retrofit client and the proxy it builds for a service interface. The
 * first getInstance call builds it from that call's class and base URL. Later calls return the
 * same object and leave their arguments unused. Callers then take the proxy from getApiWork.
 */
package com.cyvator.yiweike.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 联网单例类，懒加载单例，懒加载线程安全单例
 *
 */
public class RetrofitNetWork<RetrofitService> {

    private RetrofitService apiwork;//网络接口工作者

    public static volatile RetrofitNetWork mInstance;

    /**
     * 单例
     * @param cls 获取联网接口类型
     * @param url 联网rootURL
     * @param <RetrofitService> 更具provider获取服务对象
     * @return 返回联网工具单例
     */
    public static <RetrofitService> RetrofitNetWork getInstance(Class<RetrofitService> cls,String url) {
        // Double-checked locking on the volatile field: the unlocked check skips the lock once the
        // instance exists, and the inner check stops two racing first callers from each building a
        // client.
        if (mInstance == null) {
            synchronized (RetrofitNetWork.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitNetWork<RetrofitService>(cls,url);
                }
            }
        } else {
            Log.i("header", "mInstance != null");
        }
        return mInstance;
    }

    /**
     * @return 联网工具 获取联网接口
     */
    public RetrofitService getApiWork() {
        return apiwork;
    }

    /**
     * 构造方法,私有
     *
     * @param cls 获取联网接口类型
     * @param url 联网rootURL
     */
    private RetrofitNetWork(Class<RetrofitService> cls,String url) {
        // Gson parses response bodies, and callbacks are posted to a Handler on the main Looper,
        // so enqueued calls report back on the UI thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        apiwork = retrofit.create(cls);
    }

}
