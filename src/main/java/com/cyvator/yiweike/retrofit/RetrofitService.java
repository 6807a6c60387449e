/*
 * Declares the server calls the app makes through Retrofit. Each path is relative and is resolved
 * against the base URL of the client that creates the proxy. Most are form-encoded POSTs, where
 * each map entry or Field argument becomes one form field. Results come back as Call objects that
 * the caller must execute or enqueue.
 */
package com.cyvator.yiweike.retrofit;

import com.cyvator.yiweike.Bean.BaseBean;
import com.cyvator.yiweike.Bean.CloudBean;
import com.cyvator.yiweike.Bean.WeixinUser;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Two methods reach the same delCloudFile path. deleteCloudVideo returns a Call, while
 * deleteCloudVideos returns an RxJava 1 Observable, which Retrofit only builds when a matching
 * call adapter is registered on its builder. weixinUserinfo is a GET with query parameters, so it
 * works only against a base URL that serves userinfo.
 */
public interface RetrofitService {

    /**
     *  获取验证码
     * @param param 手机号
     * @return
     */
    @POST("Weike/getPhoneCode")
    @FormUrlEncoded
    Call<BaseBean> getVerificationCode(@FieldMap Map<String, String> param);

    /**
     *  获得云端视频列表
     * @param param 获得用户信息
     * @return
     */
    @POST("Weike/getUserVideoList")
    @FormUrlEncoded
    Call<List<CloudBean>> getVideoListFromSever(
            @FieldMap Map<String, String> param);

    /**
     *  发送意见反馈
     * @param param
     * @return
     */
    @POST("Weike/getFeedback")
    @FormUrlEncoded
    Call<BaseBean> sendFeedBack(@FieldMap Map<String, String> param);

    /**
     *  上传视频
     * @param param
     * @return
     */
    @POST("Weike/uploadVideoInfo")
    @FormUrlEncoded
    Call<ResponseBody> uploadVideoInfo(@FieldMap Map<String, Object> param);

    /**
     *  删除云端视频
     * @param param
     * @return
     */
    @POST("Weike/delCloudFile")
    @FormUrlEncoded
    Call<Object> deleteCloudVideo(@FieldMap Map<String, String> param);

    /**
     * 删除云端视频 rxjava 版
     * @param param
     * @return
     */
    @POST("Weike/delCloudFile")
    @FormUrlEncoded
    rx.Observable<ResponseBody> deleteCloudVideos(@FieldMap Map<String, String> param);

    /**
     *  第三方微信、qq登录
     * @param openId
     * @param logo
     * @param touxiang
     * @param nicheng
     * @param from
     * @return
     */
    @POST("Weike/otherLogin")
    @FormUrlEncoded
    Call<ResponseBody> otherLogin(@Field("openId") String openId, @Field("logo") String logo, @Field("touxiang") String touxiang, @Field("nicheng") String nicheng, @Field("from") String from);

    /**
     * 获取微信头像和昵称的接口
     */
    @GET("userinfo")
    Call<WeixinUser> weixinUserinfo(@Query("access_token")String accessToken, @Query("openid")String openId);

}
