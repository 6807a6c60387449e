package com.cyvator.yiweike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.base.BaseFragment;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.ui.activity.ThirdPartyLoginActivity;
import com.cyvator.yiweike.utils.ACache;
import com.cyvator.yiweike.utils.StringUtil;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 侧滑菜单: a header with the login state and the entries 微课列表, 意见反馈 and 设置. Feedback and
 * settings are shown over the lecture list in the main screen's R.id.fl_main_content and
 * switched by show/hide; the lecture list entry hides them again.
 */
public class NaviFragment extends BaseFragment {
    private TextView tv_name;
    private FanKuiFragment fanKuiFragment;
    private AppSetFragment appSetFragment;
    private LoginReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContextView = inflater.inflate(R.layout.fragment_navi, container, false);
        tv_name = getView(R.id.tv_navi_name);
        findViewById(new int[]{R.id.ll_navi_login, R.id.tv_navi_weike, R.id.tv_navi_fankui, R.id.tv_navi_set},
                new boolean[]{true, true, true, true});
        // Shows the state once at start; later changes arrive by broadcast.
        checklogin();
        // Login (phone or third party) and logout send these actions; the header follows them.
        receiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvator.yiweike.action_update_video");
        filter.addAction("com.cyvator.yiweike.action_update_video_addtion");
        // Registered on the activity, so onDestroy must unregister it through the same activity.
        getActivity().registerReceiver(receiver, filter);
        return mContextView;
    }

    /**
     * 显示登录状态: the saved phone number or nickname when logged in, else the login prompt.
     */
    public void checklogin() {
        // checklogin is public and can be called before onCreateView has found the view.
        if (tv_name == null) {
            return;
        }
        // A saved user_id counts as logged in even when isLogin is false.
        if (App.isLogin || !StringUtil.getInstance().isEmpty(App.user_id)) {
            String name = App.phone;
            if (StringUtil.getInstance().isEmpty(name)) {
                // Falls back to the number ACache keeps under "PhoneNumber", the key App reads on
                // start.
                name = ACache.get(getActivity()).getAsString("PhoneNumber");
            }
            tv_name.setText(name);
        } else {
            tv_name.setText(R.string.navi_login);
        }
    }

    /**
     * 回到微课列表
     */
    public void Weikeliebiao() {
        showContent(null);
        checklogin();
    }

    /**
     * Shows the given page over the lecture list and hides the other one; null hides both. The
     * menu then closes over it.
     */
    private void showContent(Fragment page) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // A page is added once and afterwards only shown or hidden, so its state survives
        // switching between entries.
        if (page != null && !page.isAdded()) {
            transaction.add(R.id.fl_main_content, page);
        }
        Fragment[] pages = {fanKuiFragment, appSetFragment};
        for (Fragment f : pages) {
            // Pages never opened are not in the manager and cannot be hidden.
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (f == page) {
                transaction.show(f);
            } else {
                transaction.hide(f);
            }
        }
        // commit applies the change later on the main thread, and it throws if the activity has
        // already saved its state.
        transaction.commit();
        ((SlidingFragmentActivity) getActivity()).getSlidingMenu().showContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_navi_login:
                // The same test as in checklogin, negated, so the header opens the login screen
                // only when nobody is logged in.
                if (!App.isLogin && StringUtil.getInstance().isEmpty(App.user_id)) {
                    startActivity(new Intent(getActivity(), ThirdPartyLoginActivity.class));
                }
                break;
            case R.id.tv_navi_weike:
                Weikeliebiao();
                break;
            case R.id.tv_navi_fankui:
                // Created lazily and then kept, so coming back finds the instance already in
                // R.id.fl_main_content.
                if (fanKuiFragment == null) {
                    fanKuiFragment = new FanKuiFragment();
                }
                showContent(fanKuiFragment);
                break;
            case R.id.tv_navi_set:
                if (appSetFragment == null) {
                    appSetFragment = new AppSetFragment();
                }
                showContent(appSetFragment);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered, so the field is cleared
        // once it has been unregistered.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checklogin();
        }
    }
}
