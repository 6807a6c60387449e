/*
 * Offers sign-in through QQ, WeChat or Sina Weibo, or hands off to the phone-number login screen.
 * Each QQ or Weibo SDK callback yields an id (QQ openid or Weibo uid) plus display details.
 * otherLoging sends these with a channel name to the app's server, whose reply supplies the user
 * and class ids; these are stored in App and in ACache, then two update broadcasts go out and the
 * activity closes. The openId field carries the value from the QQ token callback to the later QQ
 * user-info callback, so the two QQ listeners must run in that order. The WeChat button only sends
 * an authorization request through the WeChat API object.
 */
package com.cyvator.yiweike.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cyvator.yiweike.Bean.WeixinUser;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.base.BaseActivity;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.gloable.Constants;
import com.cyvator.yiweike.retrofit.RetrofitService;
import com.cyvator.yiweike.utils.ACache;
import com.cyvator.yiweike.utils.ActivityUtil;
import com.cyvator.yiweike.utils.ToastUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ThirdPartyLoginActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_QQ;
    private Button btn_weixin;
    private Button btn_sina;
    private Button btn_to_yitiku;
    private InfoListener infolistener;
    private IWXAPI api;
    private BaseUiListener mListener;
    Tencent mTencent;
    /**
     * Set by the QQ token callback; InfoListener later reads openId when it calls otherLoging, and
     * the Weibo callback also overwrites accessToken.
     */
    String openId;
    String accessToken;

    /*新浪*/
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;//执行新浪微博客户端单点登录
    /**
     * Public and static, so the last parsed Weibo token stays reachable from other classes after
     * this activity finishes.
     */
    public static Oauth2AccessToken access;//封装获取到的accesstoken

    private ACache mACache;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdparty);
        init();
        initListener();

    }

    private void init() {
        btn_QQ = (Button) findViewById(R.id.btn_QQ);
        btn_weixin = (Button) findViewById(R.id.btn_weixin);
        btn_sina = (Button) findViewById(R.id.btn_sina);
        btn_to_yitiku = (Button) findViewById(R.id.btn_to_yitiku);
        mACache = ACache.get(this);
    }

    private void initListener() {
        mListener = new BaseUiListener();
        // Created once here; WeixinLogin sends every authorization request through this instance.
        api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID);

        infolistener = new InfoListener();

        btn_QQ.setOnClickListener(this);
        btn_weixin.setOnClickListener(this);
        btn_sina.setOnClickListener(this);
        btn_to_yitiku.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_QQ:
                QQLogin();
                break;
            case R.id.btn_weixin:
                // Checks that the WeChat client is installed before building any request;
                // otherwise only a toast is shown.
                if (ActivityUtil.isWeixinAvilible(this)) {
                    WeixinLogin();
                } else {
                    ToastUtil.showToast(ThirdPartyLoginActivity.this, "请先安装微信客户端", Toast.LENGTH_SHORT);
                }

                break;
            case R.id.btn_sina:
                SinaLogin();
                break;
            case R.id.btn_to_yitiku:
                skipToYitikuLogin();
                break;
        }
    }

    private void skipToYitikuLogin() {
        Intent intent = new Intent(this, YiTiKuRegister.class);
        startActivity(intent);
        // Finishing removes this screen, so backing out of the phone login does not come back
        // here.
        finish();
    }

/*******************************QQ登陆**********************************/
    private void QQLogin() {
        // A new Tencent instance is made on each click and stored in mTencent, which
        // BaseUiListener then fills with the token, so this assignment must happen before the
        // callback runs.
        mTencent = Tencent.createInstance(Constants.QQ_APP_ID, getApplicationContext());
        mTencent.login(this, "get_simple_userinfo", mListener);
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object o) {
            try {
                // The SDK result is re-parsed from its string form; a missing openid, access_token
                // or expires_in key throws, is caught below, and the flow stops without fetching
                // user info.
                JSONObject jsonObject = new JSONObject(o.toString());
                openId = jsonObject.getString("openid");
                accessToken = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                // The openid and token are set on mTencent before getQQToken is read, because
                // getUserFromQQ builds its UserInfo request from that token.
                mTencent.setOpenId(openId);
                mTencent.setAccessToken(accessToken, expires);
                getUserFromQQ(mTencent.getQQToken());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(UiError e) {
            Log.d("PORKIM", "error:" + e.toString());
        }
    }

    private class InfoListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            try {
                JSONObject jsonObject = new JSONObject(o.toString());
                // The QQ nickname is stored as the displayed phone value, and the avatar URL under
                // figureurl_qq_2 is cached as touxiang.
                App.phone = jsonObject.getString("nickname");
                mACache.put("PhoneNumber",jsonObject.getString("nickname"));
                mACache.put("touxiang",jsonObject.getString("figureurl_qq_2"));
                // Uses the openId field left by BaseUiListener; the channel "qq" tells the server
                // which provider the id comes from.
                otherLoging(openId,jsonObject.getString("nickname"),jsonObject.getString("figureurl_qq_2"),"qq");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

/**********************************微信登陆*************************************/

    private void WeixinLogin() {

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        req.transaction = buildTransaction("text");
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, e.g. type "text" at 1234 ms gives
        // "text1234"; a null type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**************************************新浪登陆**************************************/
    private void SinaLogin() {
        // A fresh AuthInfo is built on every click, but SinaSSOLogin keeps the first SsoHandler,
        // so later clicks reuse the handler built with the first AuthInfo.
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email");
        SinaSSOLogin();
    }

    private void SinaSSOLogin() {
        // The handler is created only on the first call and then reused for every later authorize.
        if (mSsoHandler == null && mAuthInfo != null) {
            mSsoHandler = new SsoHandler(ThirdPartyLoginActivity.this, mAuthInfo);
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorize(new AuthListener());
        }

    }

    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle bundle) {
            // The returned bundle is turned into a token whose uid becomes both the displayed
            // phone value and the id sent to the server, with empty nickname and avatar and the
            // channel "sina".
            access = Oauth2AccessToken.parseAccessToken( bundle) ;
            access.getUid();
            accessToken = access.getToken();
            App.phone = access.getUid();
            mACache.put("PhoneNumber", access.getUid());
            otherLoging(access.getUid(), "", "", "sina");

        }

        @Override
        public void onWeiboException(WeiboException e) {

        }

        @Override
        public void onCancel() {

        }
    }


    /****************
     * 获取qq用户信息
     **********************/
    private void getUserFromQQ(QQToken qqToken) {

        // A null token skips the request, so InfoListener never fires and no server login happens.
        if (qqToken != null) {
            UserInfo userInfo = new UserInfo(getApplicationContext(), qqToken);
            userInfo.getUserInfo(infolistener);
        }
    }

    /******************
     * 从微信获取用户信息
     *********************/
    private void getUserFromWeixin() {
        // Builds its own Retrofit client on each call rather than using App.retrofitService; the
        // request reads the accessToken and openId fields, so they must hold WeChat values when
        // this runs.
        Retrofit weixinRetrofit = new Retrofit.Builder()
                .baseUrl("https://api.weixin.qq.com/sns/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService weixinService = weixinRetrofit.create(RetrofitService.class);

        retrofit2.Call<WeixinUser> call = weixinService.weixinUserinfo(accessToken, openId);
        call.enqueue(new Callback<WeixinUser>() {
            @Override
            public void onResponse(Call<WeixinUser> call, Response<WeixinUser> response) {
            }

            @Override
            public void onFailure(Call<WeixinUser> call, Throwable t) {
                ToastUtil.showToast(ThirdPartyLoginActivity.this, getString(R.string.get_userinfo_failed), Toast.LENGTH_SHORT);
            }
        });

    }


    /************************************* 第三方登陆 ****************************************/
    public void otherLoging(String openid, String nick, String touxiang, String channel){

        // The service call receives touxiang before nick, the reverse of this method's parameter
        // order, plus the fixed argument "ywk".
        Call<ResponseBody> callOther = App.retrofitService.getApiWork()
                .otherLogin(openid, touxiang, nick, channel, "ywk");

        callOther.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (null != response) {
                        // The body is read as raw bytes and parsed as JSON; a null body, an
                        // unparsable reply, or a missing user_id or class_id throws, the catch
                        // below swallows it, and the activity stays open.
                        final String str = new String(response.body().bytes());
                        JSONObject json = new JSONObject(str);
                        App.user_id = json.getString("user_id");
                        App.classid = json.getString("class_id");
                        // Logged in only once the server has given the user and class ids.
                        App.isLogin = true;
                        mACache.put("AppUserId", App.user_id);
                        mACache.put("AppClassId", App.classid);
                        // The broadcasts go out before finish so receivers registered for these
                        // actions learn of the login.
                        sendBroad();
                        closeActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only transport failures reach here; a reply with an HTTP error status still goes
                // to onResponse.
                ToastUtil.showToast(ThirdPartyLoginActivity.this, "登陆失败", Toast.LENGTH_SHORT);
            }
        });
    }

    private void closeActivity() {
        finish();
    }

    void sendBroad(){
        Intent updateIntent = new Intent();
        // Two separate actions are broadcast; YiTiKuRegister sends the same pair after its own
        // login.
        updateIntent.setAction("com.cyvator.yiweike.action_update_video");
        sendBroadcast(updateIntent);

        Intent updateVideoIntent = new Intent();
        updateVideoIntent.setAction("com.cyvator.yiweike.action_update_video_addtion");
        sendBroadcast(updateVideoIntent);
    }
}
