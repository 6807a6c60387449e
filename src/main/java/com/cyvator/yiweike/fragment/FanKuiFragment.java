/*
 * Shows a feedback form where the user picks one of three categories, writes feedback and
 * optionally a contact, and sends it to the server. onCreateView inflates the layout, wires the
 * views through Fankuitijiao and initview, and registers two broadcast receivers on the host
 * activity: one hides the contact field and the other shows it. onResume sets that visibility
 * again from whether App.user_id holds a login. The send button validates the input, then
 * sendFeedBack posts the category, text, contact and device id asynchronously and clears the form
 * on success. The category rows share the type field with sendFeedBack, and onDestroy unregisters
 * both receivers.
 */
package com.cyvator.yiweike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.wbtech.ums.UmsAgent;
import com.cyvator.yiweike.Bean.BaseBean;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.base.BaseFragment;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.utils.StringUtil;
import com.cyvator.yiweike.utils.ToastUtil;
import com.cyvator.yiweike.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 反馈fragment
 */
public class FanKuiFragment extends BaseFragment implements View.OnClickListener {
    private EditText fankui = null;
    private View view = null;
    private String idea = null;
    private String token = null;
    /**
     * Device id from TelephonyManager, sent as serial_number; initview replaces null with an empty
     * string so the request map never gets a null value.
     */
    private String szImei = null;
    private Button send = null;
    protected SharedPreferences sp = null;
    private LinearLayout cb_zixun  = null;
    private LinearLayout cb_jianyi = null;
    private LinearLayout cb_qita   = null;
    private CheckBox zixun         = null;
    private CheckBox jianyi        = null;
    private CheckBox qita          = null;
    private EditText edit_lianxifangshi = null;
    /**
     * Category code sent as "type"; it starts at "1", the same code the first row sets, until a
     * row click in onClick changes it to "2" or "3".
     */
    private String type                 = "1";
    /**
     * Both receiver references are kept so onCreateView can drop the previous registration before
     * registering again, and onDestroy can unregister them.
     */
    private UpdateReceiver receiver     = null;
    private String lianxifangshi        = null;
    private boolean isChecked           = false;
    private TextView tv_lxfs            = null;
    private String szImei2              = null;
    private FankuiReceiver fankuireceiver = null;



    /**
     * 初始化
     */
    private void initview() {
        send            = (Button) view.findViewById(R.id.btn_send);
        fankui          = (EditText) view.findViewById(R.id.edit_fankui);
        cb_zixun        = (LinearLayout) view.findViewById(R.id.cb_zixun);
        cb_jianyi       = (LinearLayout) view.findViewById(R.id.cb_jianyi);
        cb_qita         = (LinearLayout) view.findViewById(R.id.cb_qita);
        zixun           = (CheckBox) view.findViewById(R.id.zixun);
        jianyi          = (CheckBox) view.findViewById(R.id.jianyi);
        qita            = (CheckBox) view.findViewById(R.id.qita);
        edit_lianxifangshi = (EditText) view.findViewById(R.id.edit_lianxifangshi);
        tv_lxfs         = (TextView) view.findViewById(R.id.tv_lxfs);
        // Reading the device id needs the phone-state permission at runtime; the result is only
        // used as the serial_number request field.
        TelephonyManager TelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        szImei          = TelephonyMgr.getDeviceId();
        if (szImei == null) {
            // 没有设备号（Android 10 起）时发送空串
            szImei = "";
        }
        // editor, params and http are not declared in this class, so they are fields inherited
        // from BaseFragment.
        sp              = getActivity().getSharedPreferences("yiweike", Context.MODE_PRIVATE);
        editor          = sp.edit();
        params          = new RequestParams();
        http            = new HttpUtils();
        // Only the three category rows use this fragment as their click listener; the send button
        // gets its own listener in Fankuitijiao.
        cb_zixun.setOnClickListener(this);
        cb_jianyi.setOnClickListener(this);
        cb_qita.setOnClickListener(this);
    }

    /**
     * 创建fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fankui, container, false);
        // Runs before any receiver is registered, so the views the receivers and onResume change
        // already exist when a broadcast arrives.
        Fankuitijiao();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvator.yiweike.action_update_video");
        // Registered on the activity, not the fragment, so it stays live until onDestroy
        // unregisters it even while the view is gone; a new view drops the last one's.
        getActivity().registerReceiver(receiver,filter);

        // Same replace-then-register steps as above, here for the broadcast that makes the contact
        // field visible again.
        if (fankuireceiver != null) {
            getActivity().unregisterReceiver(fankuireceiver);
        }
        fankuireceiver = new FankuiReceiver();
        IntentFilter fankuifilter = new IntentFilter();
        fankuifilter.addAction("com.cyvator.yiweike.action_fankui_yincang");
        getActivity().registerReceiver(fankuireceiver,fankuifilter);
        return view;
    }

    /**
     * 注销广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting each reference to null after unregistering keeps a later onCreateView or a
        // second onDestroy from unregistering the same receiver twice.
        if (receiver != null){
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        if (fankuireceiver != null){
            getActivity().unregisterReceiver(fankuireceiver);
            fankuireceiver = null;
        }
    }

    /**
     * 初始化并设置发送按钮的点击事件
     */
    private void Fankuitijiao() {
        initview();
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are read at click time into fields, because sendFeedBack builds its
                // request from lianxifangshi and idea rather than from the views.
                lianxifangshi   = edit_lianxifangshi.getText().toString();
                idea = fankui.getText().toString();
                // Empty feedback is rejected first. The contact may be empty; otherwise Tools must
                // accept it as a mobile number, an email or a QQ number. For example, "abc" fails
                // all three checks, so the format toast is shown and nothing is sent.
                if (StringUtil.getInstance().isEmpty(idea)) {
                    ToastUtil.showToast(getActivity(), "请先输入内容", Toast.LENGTH_SHORT);
                } else if (!(Tools.isMobileNO(lianxifangshi)) && !(Tools.isEmail(lianxifangshi)) && !(lianxifangshi.isEmpty()) && !(Tools.isQQ(lianxifangshi))) {
                    ToastUtil.showToast(getActivity(), "联系方式输入格式错误", Toast.LENGTH_SHORT);
                } else {
                    // The progress dialog opened here is closed in every branch of both callbacks
                    // in sendFeedBack.
                    showProgressDialog();
                    sendFeedBack();
                }
            }
        });
    }

    /**
     * 发送反馈到服务器
     */
    public void sendFeedBack() {
        StatService.onEvent(getActivity(), "feedback", "feedback", 1);         //百度统计
        UmsAgent.onEvent(getActivity(), "feedback");

        // Field names are the server's form keys; type holds the category chosen by the last row
        // click.
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("idea", idea);
        map.put("information", lianxifangshi);
        map.put("serial_number", szImei);
        Call<BaseBean> call = App.retrofitService.getApiWork().sendFeedBack(map);
        // enqueue runs the request off the calling thread and reports back through onResponse or
        // onFailure.
        call.enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                // Success needs a parsed body with state 0. A missing body, an HTTP error or any
                // other state shows "发送失败".
                if (response.body() != null && response.body().getState() == 0) {
                    closeProgressDialog();
                    ToastUtil.showToast(getActivity(), "发送成功", Toast.LENGTH_SHORT);
                    // Only the text fields are cleared; the chosen category and type stay as they
                    // were for the next submission.
                    fankui.setText("");
                    fankui.setFocusable(true);
                    edit_lianxifangshi.setText("");
                    edit_lianxifangshi.setFocusable(true);
                } else {
                    ToastUtil.showToast(getActivity(), "发送失败", Toast.LENGTH_SHORT);
                    closeProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                ToastUtil.showToast(getActivity(), "请连接网络", Toast.LENGTH_SHORT);
                closeProgressDialog();
            }
        });
    }

    /**
     * 三个checkbox的点击事件
     */
    @Override
    public void onClick(View v) {
        // The rows act like radio buttons: each click checks only its own box and sets the
        // matching code, so one row click leaves exactly one box checked.
        switch (v.getId()){
            case R.id.cb_zixun:
                zixun.setChecked(true);
                jianyi.setChecked(false);
                qita.setChecked(false);
                type = "1";
                break;
            case R.id.cb_jianyi:
                zixun.setChecked(false);
                jianyi.setChecked(true);
                qita.setChecked(false);
                type = "2";
                break;
            case R.id.cb_qita:
                zixun.setChecked(false);
                jianyi.setChecked(false);
                qita.setChecked(true);
                type = "3";
                break;
            default:
                break;
        }
    }

    /**
     * 自定义广播，收到后隐藏联系方式
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cyvator.yiweike.action_update_video")) {
                tv_lxfs.setVisibility(View.GONE);
                edit_lianxifangshi.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 自定义广播，收到后显示联系方式
     */
    class FankuiReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cyvator.yiweike.action_fankui_yincang")){
                tv_lxfs.setVisibility(View.VISIBLE);
                edit_lianxifangshi.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // A non-null, non-empty App.user_id counts as logged in and hides the contact field;
        // otherwise it is shown. This runs on every resume, so it overrides whatever the two
        // broadcasts last set.
        if (App.user_id != null && !"".equals(App.user_id)){
            tv_lxfs.setVisibility(View.GONE);
            edit_lianxifangshi.setVisibility(View.GONE);
        }else {
            tv_lxfs.setVisibility(View.VISIBLE);
            edit_lianxifangshi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
