/*
 * A settings screen holds a playback switch bound to App.allow_play and a logout button. The
 * button is shown only while App.user_id and App.classid are both non-empty, and that check runs
 * in onResume and whenever the fragment is unhidden. Logout removes three cached keys and resets
 * the App login fields. It then sends two broadcasts, the first of which CloudNewFragment answers
 * by reloading or showing its login panel, and finally calls MainActivity.Weikeliebiao().
 */
package com.cyvator.yiweike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.base.BaseFragment;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.cyvator.yiweike.utils.ACache;
import com.cyvator.yiweike.utils.ToastUtil;
import com.cyvator.yiweike.widght.SwitchButton;

public class AppSetFragment extends BaseFragment {
    private View view;
    private SwitchButton switch_bofang;
    private Button setbutton;
    private MainActivity mainactivity;
    private ACache mACache;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.app_set, container, false);
        // init() looks up views inside view, so view must be inflated first.
        init();
        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment shown again by a hide/show transaction gets no onResume, so login state is
        // rechecked here as well.
        if (!hidden) {
            checklogin();
        }
        super.onHiddenChanged(hidden);
    }

    private void checklogin() {
        if (App.user_id != null && App.classid != null && !"".equals(App.user_id) && !"".equals(App.classid)) {
            setbutton.setVisibility(View.VISIBLE);
        } else {
            setbutton.setVisibility(View.GONE);
        }
    }

    private void init() {
        mACache = ACache.get(getActivity());
        switch_bofang = (SwitchButton) view.findViewById(R.id.switch_bofang);
        setbutton = (Button) view.findViewById(R.id.app_button);
        setbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(getActivity(), "已退出", Toast.LENGTH_SHORT);
                // Both the cached keys and the App fields are reset, so checklogin also hides the
                // button on its next run.
                mACache.remove("AppUserId");
                mACache.remove("AppClassId");
                mACache.remove("PhoneNumber");
                App.isLogin = false;
                App.classid = "";
                App.user_id = "";
                setbutton.setVisibility(View.GONE);

                Intent updateIntent = new Intent();
                updateIntent.setAction("com.cyvator.yiweike.action_update_video");
                getActivity().sendBroadcast(updateIntent);
                Intent updateIntent2 = new Intent();
                updateIntent2.setAction("com.cyvator.yiweike.action_fankui_yincang");
                getActivity().sendBroadcast(updateIntent2);
                mainactivity.Weikeliebiao();
            }
        });
        // This is assigned before any click can reach the logout handler, which calls
        // Weikeliebiao() on it; the cast requires the host activity to be MainActivity.
        mainactivity = (MainActivity) getActivity();
        // The switch starts from App.allow_play, and the listener below copies each change back
        // into it.
        switch_bofang.setState(App.allow_play);

        switch_bofang.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                if (!state) {
                    App.allow_play = false;
                } else {
                    App.allow_play = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        checklogin();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
