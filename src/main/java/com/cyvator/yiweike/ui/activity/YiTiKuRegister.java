/*
 * Logs a user in with a phone number and a one-time code requested from the server. Pressing the
 * get-code button validates the number, starts a 60-second countdown and requests the code; the
 * server's reply is kept in registercode and its pwd value in pwd. Pressing login validates both
 * fields and refuses once the countdown has ended. Otherwise it compares MD5Util's output for the
 * typed code with pwd, and on a match stores a masked number and the reply's user and class ids in
 * App and ACache. The countdown drives both the button state and the isTimeOut flag that gates
 * login.
 */
package com.cyvator.yiweike.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.wbtech.ums.UmsAgent;
import com.cyvator.yiweike.Bean.BaseBean;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.base.BaseActivity;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.retrofit.RetrofitNetWork;
import com.cyvator.yiweike.retrofit.RetrofitService;
import com.cyvator.yiweike.utils.ACache;
import com.cyvator.yiweike.utils.MD5Util;
import com.cyvator.yiweike.utils.ToastUtil;
import com.cyvator.yiweike.utils.Tools;
import com.cyvator.yiweike.widght.ProgressDialog1;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 一体库登录界面
 */
public class YiTiKuRegister extends BaseActivity implements View.OnClickListener {

    private EditText et_phonenum;
    private EditText et_mima;
    private Button bt_getmima;
    private Button bt_yitikudenglu;
    private ImageView iv_end2;
    private LinearLayout ll_finish;
    protected ProgressDialog1 progressDialog = null;
    private InputMethodManager imm;
    protected static HttpUtils http = null;
    /**
     * Value returned by the last code request; login succeeds only when MD5Util.generatePassword
     * of the typed code equals it, and it is set to empty when the reply is null or its state is
     * not 0.
     */
    private String pwd = "";
    private TimeCount timeCount;
    private String user_phonenum;
    private String mUserPwd;
    /**
     * Latest code-request reply, possibly null; a successful login stores its user and class ids.
     */
    private BaseBean registercode;
    private ACache mACache;
    /**
     * Becomes true when the countdown finishes and is cleared on each get-code click, so a code is
     * accepted only while its countdown runs.
     */
    private boolean isTimeOut = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.yitikuregister);
        super.onCreate(savedInstanceState);
        // Touches outside the window do not finish this activity.
        setFinishOnTouchOutside(false);
        mACache = ACache.get(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        UmsAgent.postClientData(YiTiKuRegister.this);
    }

    @Override
    public void initView() {
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_mima = (EditText) findViewById(R.id.et_mima);
        bt_getmima = (Button) findViewById(R.id.bt_getmima);
        bt_yitikudenglu = (Button) findViewById(R.id.bt_yitikudenglu);
        iv_end2 = (ImageView) findViewById(R.id.iv_end2);
        ll_finish = (LinearLayout) findViewById(R.id.ll_finish);
        bt_getmima.setOnClickListener(this);
        bt_yitikudenglu.setOnClickListener(this);
        et_mima.setOnClickListener(this);
        ll_finish.setOnClickListener(this);
        // 60000 ms in 1000 ms ticks, so the get-code button stays locked for about a minute after
        // each request.
        timeCount = new TimeCount(60000, 1000);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_finish:
                finish();
                break;
            case R.id.bt_yitikudenglu:
                user_phonenum = et_phonenum.getText().toString().trim();
                mUserPwd = et_mima.getText().toString().trim();
                if (!checkInput()) {
                    break;
                }

                // Checked before the code comparison, so even a correct code is rejected once the
                // countdown has ended.
                if (isTimeOut) {
                    ToastUtil.showToast(getApplicationContext(), "登录超时，请重新获取动态密码", Toast.LENGTH_SHORT);
                } else {
                    // The typed code is hashed locally and compared with the stored pwd; login
                    // itself makes no network call.
                    if (MD5Util.generatePassword(mUserPwd).equals(pwd)) {
                        ToastUtil.showToast(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT);
                        // Keeps the first three characters and everything from index 7, e.g.
                        // "12345678901" becomes "123****8901"; substring(7) needs at least 7
                        // characters, and the isMobileNO check in checkInput has already passed
                        // here.
                        String maskNumber = user_phonenum.substring(0, 3) + "****" + user_phonenum.substring(7, user_phonenum.length());
                        App.phone = maskNumber;
                        mACache.put("PhoneNumber", maskNumber);
                        App.isLogin = true;
                        // registercode comes from the latest code request, so the stored ids
                        // belong to that reply.
                        App.user_id = registercode.getUser_id();
                        App.classid = registercode.getClass_id();
                        mACache.put("AppUserId", registercode.getUser_id());
                        mACache.put("AppClassId", registercode.getClass_id());
                        // The same two update actions that ThirdPartyLoginActivity broadcasts
                        // after its login.
                        Intent updateIntent = new Intent();
                        updateIntent.setAction("com.cyvator.yiweike.action_update_video");
                        sendBroadcast(updateIntent);
                        Intent updateVideoIntent = new Intent();
                        updateVideoIntent.setAction("com.cyvator.yiweike.action_update_video_addtion");
                        sendBroadcast(updateVideoIntent);
                        StatService.onEvent(this,"login","label",1);
                        finish();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "登录失败，请重试", Toast.LENGTH_SHORT);
                    }
                }
                break;
            case R.id.bt_getmima:
                user_phonenum = et_phonenum.getText().toString().trim();
                mUserPwd = et_mima.getText().toString().trim();
                if (TextUtils.isEmpty(user_phonenum)) {
                    ToastUtil.showToast(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT);
                    et_phonenum.requestFocus();
                } else if (!Tools.isMobileNO(user_phonenum)) {
                    ToastUtil.showToast(getApplicationContext(), "手机号码不正确", Toast.LENGTH_SHORT);
                } else {
                    // The timer starts before the request is sent, so the button is locked even if
                    // the request fails; onFailure then cancels the timer and restores the button.
                    timeCount.start();
                    getVerificationCode(user_phonenum);
                }
                // Any typed code is cleared on every press, whether or not the number passed
                // validation.
                if (!TextUtils.isEmpty(mUserPwd)) {
                    et_mima.setText("");
                }
                // Reset only after getVerificationCode has already read the flag, and also when
                // validation failed and no code was requested.
                isTimeOut = false;
                break;
        }

    }

    /**
     * Returns true only when the number is non-empty and passes Tools.isMobileNO and the code
     * field is non-empty; each failure shows the toast for the first problem found, and for an
     * empty field moves focus to it.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(user_phonenum)) {
            ToastUtil.showToast(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT);
            et_phonenum.requestFocus();
        } else if (!Tools.isMobileNO(user_phonenum)) {
            ToastUtil.showToast(getApplicationContext(), "手机号码不正确", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(mUserPwd)) {
            ToastUtil.showToast(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
            et_mima.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    public void getVerificationCode(String phoneNum) {
        final Map<String, String> map = new HashMap<>();
        map.put("phone", phoneNum);
        showProgressDialog();
        // isTimeOut still holds the previous countdown's result here because the click handler
        // clears it after this call; if that countdown had ended, the dialog closes at once while
        // the request still goes out.
        if (isTimeOut) {
            closeProgressDialog();
        }
        RetrofitNetWork<RetrofitService> service = App.retrofitService;
        Call<BaseBean> call = service.getApiWork().getVerificationCode(map);

        call.enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                registercode = response.body();
                // State 0 marks a usable reply; any other state or a null body sets pwd to empty,
                // dropping any earlier code's value.
                if (registercode != null && registercode.getState() == 0) {
                    closeProgressDialog();
                    pwd = response.body().getPwd();
                } else {
                    closeProgressDialog();
                    pwd = "";
                }

            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                ToastUtil.showToast(YiTiKuRegister.this, "网络不给力，请重试", Toast.LENGTH_SHORT);
                closeProgressDialog();
                // Cancelling the timer skips onFinish, so isTimeOut keeps its current value while
                // the button is restored by hand.
                timeCount.cancel();
                bt_getmima.setText("获取动态密码");
                bt_getmima.setClickable(true);

            }
        });

    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Locks the button and shows the whole seconds left, e.g. 59400 ms remaining gives 59
            // followed by the retry text.
            bt_getmima.setBackground(getResources().getDrawable(R.drawable.dongtaimima));
            bt_getmima.setClickable(false);
            bt_getmima.setText(l / 1000 + "s后重新获取 ");
        }

        @Override
        public void onFinish() {
            bt_getmima.setBackground(getResources().getDrawable(R.drawable.dongtaimima));
            bt_getmima.setText("获取动态密码");
            bt_getmima.setClickable(true);
            // From here on the last requested code is refused until a new one is requested.
            isTimeOut = true;
        }
    }

    //显示进度dialog
    @Override
    protected void showProgressDialog() {
        // An existing dialog is dismissed and then shown again, so repeated calls reuse one dialog
        // instead of stacking new ones.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog1(this);
            progressDialog.show();
        }
        // Not cancelable, so back does not close it; only closeProgressDialog does.
        progressDialog.setCancelable(false);
    }

    /**
     * 关闭progressDialog
     */
    @Override
    protected void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 点击空白区域隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only for a finger-down that no view consumed, and then hides the keyboard for the
        // focused view's window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (YiTiKuRegister.this.getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(YiTiKuRegister.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so both statistics agents get matching resume and pause calls.
        StatService.onResume(this);
        UmsAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        UmsAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Cancelling the countdown stops later ticks and onFinish from touching the button after
        // the screen closes.
        if (timeCount != null) {
            timeCount.cancel();
        }
        // Closes with no enter animation and modal_out_center as the exit animation.
        overridePendingTransition(0, R.anim.modal_out_center);
    }


}
