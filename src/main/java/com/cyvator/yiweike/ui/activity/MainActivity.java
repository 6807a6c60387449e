/*
 * Runs the main screen: a two-page ViewPager with a local-video fragment at index 0 and a
 * cloud-video fragment at index 1, kept in step with a two-button RadioGroup, under a left sliding
 * navigation menu. onCreate builds or restores the two page fragments, wires the pager adapter,
 * the menu and the click listeners, and creates the app's movie folder on external storage if it
 * is missing. A radio check moves the pager and a page swipe re-checks the radio, so each path
 * ends in the other's listener; currentPosition keeps the last page so onResume can re-check it. A
 * static show flag, switched by the select and delete buttons, tells both fragments whether delete
 * mode is on, and back must be pressed twice within two seconds to finish.
 */
package com.cyvator.yiweike.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.wbtech.ums.UmsAgent;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.adapter.MainFragmentAdapter;
import com.cyvator.yiweike.fragment.CloudNewFragment;
import com.cyvator.yiweike.fragment.LocalNewFragment;
import com.cyvator.yiweike.fragment.NaviFragment;
import com.cyvator.yiweike.manager.LocalCloudManager;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.utils.ActivityUtil;
import com.cyvator.yiweike.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频主页面
 * ClassName:MainActivity <br/>
 */
public class MainActivity extends SlidingFragmentActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    // 创建ViewPager
    private ViewPager mViewPager = null;
    // 创建RadioGroup、RadioButton
    private RadioGroup mRadioGroup = null;
    private RadioButton LocavideoList = null;
    private RadioButton ClodvideoList = null;
    /**
     * Holds dimen rdo1 when the local button is checked, rdo2 when the cloud button is checked,
     * and 0 when neither is; it is the start point of the next translate animation and the base
     * for the strip's scroll position.
     */
    private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
    private HorizontalScrollView mHorizontalScrollView = null;// 上面的水平滚动控件
    // 创建Fragment集合
    private List<Fragment> mFragmentList = null;

    private MainFragmentAdapter adapter = null;
    private LocalNewFragment localfragment = null;
    private CloudNewFragment clodfragment = null;

    private LinearLayout left = null;
    private LinearLayout right = null;
    private ImageView sousuo = null;
    private ImageView shanchu = null;// 删除按钮
    /**
     * Static so fragments can read it without a reference to this activity; true while delete mode
     * is on. Because a static value outlives the activity, onCreate sets it back to false.
     */
    public static Boolean show = false;// 是否显示删除按钮 全展示到删除界面
    Timer t = null;
    private SlidingMenu slidemenu = null;
    private NaviFragment naviFragment;
    private Button left_button = null;
    private TextView tv_select=null;
    private String time = null;
    protected int height;
    private String updatemessage;
    /**
     * Static flag for the double-back exit: the first press sets it and a timer clears it 2000 ms
     * later.
     */
    private static Boolean isExit = false;
    /**
     * Index of the page last selected in the pager (0 local, 1 cloud), written in onPageSelected
     * and read in onResume.
     */
    private int currentPosition;
    // The same preferences, editor and context that BaseActivity gives its subclasses.
    protected SharedPreferences sp = null;
    protected SharedPreferences.Editor editor = null;
    protected Context context = this;


    /**
     * Stores both page fragments in the bundle under their class names, so onCreate can get the
     * same instances back after the activity is recreated instead of making new ones.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存 localfragment & clodfragment 以便恢复
       getSupportFragmentManager().putFragment(outState, LocalNewFragment.class.getName(), localfragment);
       getSupportFragmentManager().putFragment(outState, CloudNewFragment.class.getName(), clodfragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_activity_main);
        Log.i("mainlog","main");
        initSp();
        updateSilence();
        // On a fresh start both page fragments are created. On recreation they are looked up by
        // the class-name keys that onSaveInstanceState wrote, and those same instances go into the
        // adapter's list.
        if (savedInstanceState == null) {
            localfragment = (LocalNewFragment) Fragment.instantiate(MainActivity.this, LocalNewFragment.class.getName());
            clodfragment = (CloudNewFragment) Fragment.instantiate(MainActivity.this, CloudNewFragment.class.getName());
        } else {
            clodfragment=(CloudNewFragment) this.getSupportFragmentManager().getFragment(savedInstanceState,CloudNewFragment.class.getName());
            localfragment=(LocalNewFragment) this.getSupportFragmentManager().getFragment(savedInstanceState,LocalNewFragment.class.getName());
        }
        // Calls getInstance on both managers with this activity so they exist before the fragments
        // use them; the returned instances are not kept here.
        LocalCloudManager.getInstance(MainActivity.this);
        LocalVideoManager.getInstance(MainActivity.this);

        // List order fixes the page index: local is 0 and cloud is 1, the same indices that
        // onCheckedChanged, onPageSelected and onResume use.
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(localfragment);
        mFragmentList.add(clodfragment);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio);
        LocavideoList = (RadioButton) findViewById(R.id.local_video);
        ClodvideoList = (RadioButton) findViewById(R.id.cloud_video);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        adapter = new MainFragmentAdapter(getSupportFragmentManager(),
                mFragmentList);
        mViewPager.setAdapter(adapter);
        /**
         * 设置默认选中本地视频
         */
        LocavideoList.setChecked(true);
        // Read after the default check, so it starts as rdo1. The radio listener is only
        // registered later in initListener, so this first check does not move the pager.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        left = (LinearLayout) findViewById(R.id.YTK_left_button);
        left_button = (Button) findViewById(R.id.left_button);
        right = (LinearLayout) findViewById(R.id.YTK_right_button);
        sousuo = (ImageView) findViewById(R.id.sousuo);
        sousuo.setVisibility(View.GONE);
        shanchu = (ImageView) findViewById(R.id.shanchu);
        tv_select=(TextView)findViewById(R.id.tv_select);
        tv_select.setOnClickListener(this);
        left.setOnClickListener(this);
        shanchu.setOnClickListener(this);
        left.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        left_button.setClickable(false);
        // Resets the static delete-mode flag, which may still be true from an earlier instance.
        MainActivity.show = false;
        initFragment();
        initListener();
        // The folder path is built from the external storage root, and mkdir runs only when the
        // folder is absent.
        File file = new File(Environment
                .getExternalStorageDirectory() + "/Movies/YiWeiKe/");
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Opens the private preferences file "yiweike" and takes one editor, which update() reuses.
     * onCreate calls it before anything reads sp.
     */
    public void initSp() {
        sp = this.getSharedPreferences("yiweike", MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Hands the finishing of this activity to the ActivityUtil singleton; the forced-update dialog
     * listener calls it.
     */
    protected void finishActivity() {
        ActivityUtil.getInstance().finishThisActivity(this);
    }

    // 检查百度更新
    private void updateSilence() {
        BDAutoUpdateSDK.silenceUpdateAction(MainActivity.this);
    }

    /**
     * Limits the online-config check to one run per day-of-month value. getTime sets time to, for
     * example, "15日". If that differs from the stored "updatetime", including null on the first
     * run, the check runs and the new value is saved. Only the day is compared, so the 15th of one
     * month and the 15th of the next give the same key.
     */
    private void update() {
        String lasttime = sp.getString("updatetime", null);
        getTime();
        if (time.equals(sp.getString("updatetime", null))) {
        } else {
            OnlineConfigAgent();
            editor.putString("updatetime", time);
            editor.commit();
        }
    }

    // OnlineConfig在线参数-友盟 检查更新
    private void OnlineConfigAgent() {
        //在线参数
        OnlineConfigAgent.getInstance().updateOnlineConfig(context);
        updatemessage = OnlineConfigAgent.getInstance().getConfigParams(context, "update_message");

        // When the online parameter equals "1", both update and forceUpdate run, and a dialog
        // listener closes the activity on every button status except 5. Any other value runs only
        // a normal update check.
        if ("1".equals(updatemessage)) {
            UmengUpdateAgent.setUpdateOnlyWifi(false);     // 目前我们默认在Wi-Fi接入情况下才进行自动提示更新
            UmengUpdateAgent.update(context);
            UmengUpdateAgent.forceUpdate(context);

            UmengDialogButtonListener listener = null;
            UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

                @Override
                public void onClick(int status) {
                    switch (status) {
                        // Status 5 is the only case that keeps the activity open; every other
                        // status shows the toast and calls finishActivity.
                        case 5:
                            break;
                        default:
                            ToastUtil.showToast(context, "抱歉，您需要更新才能使用应用", Toast.LENGTH_LONG);
                            finishActivity();
                            break;
                    }
                }
            });

        } else {
            UmengUpdateAgent.update(context);
        }
        // Clears the parameter after use, so the field only holds a value while this method runs.
        updatemessage = null;
    }

    /**
     * 获取系统时间
     */
    void getTime() {
        Time t = new Time();
        t.setToNow();
        // Only the day of the month is used; on day 7 the result is "7日", with no month or year.
        time = t.monthDay + "日";
    }


    /**
     * Registers the radio listener and the page listener once the initial default check in
     * onCreate is already done.
     */
    private void initListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
                // Kept so onResume can restore this page after the activity returns to the
                // foreground.
                currentPosition = position;
                // Position 0 colours the local button blue1 and the cloud button gray; any other
                // position does the reverse.
                if (position == 0) {
                    LocavideoList.setTextColor(getResources().getColor(R.color.blue1));
                    ClodvideoList.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    ClodvideoList.setTextColor(getResources().getColor(R.color.blue1));
                    LocavideoList.setTextColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Maps the checked button to a page index and an animation target. setCurrentItem then fires
     * onPageSelected, which checks the same button again; that button is already checked, so this
     * listener does not run twice. Finally the strip scrolls to the new offset minus rdo2: with
     * cloud checked that is rdo2 - rdo2 = 0.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.local_video:
                // The animation must start before mCurrentCheckedRadioLeft is updated below,
                // because it reads the old offset as its start point.
                imageTranslateAnimation(getResources().getDimension(R.dimen.rdo1));
                mViewPager.setCurrentItem(0);
                break;
            case R.id.cloud_video:
                imageTranslateAnimation(getResources().getDimension(R.dimen.rdo2));
                mViewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
    }

    /**
     * 指定偏移动画
     *
     * @param toX 目标X坐标
     */
    public void imageTranslateAnimation(float toX) {
        AnimationSet animationSet = new AnimationSet(true);
        // Moves only along x, from the previous checked offset to toX; the y values are both 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, toX, 0, 0);
        animationSet.addAnimation(translateAnimation);
        // With fillAfter true and fillBefore false, the view stays at its end position after the
        // animation.
        animationSet.setFillBefore(false);
        animationSet.setFillAfter(true);
        //动画时间
        animationSet.setDuration(100);

    }

    /**
     * Works out the offset from the current check state rather than from a stored value, so it
     * follows any setChecked call.
     */
    private float getCurrentCheckedRadioLeft() {
        if (LocavideoList.isChecked()) {
            return getResources().getDimension(R.dimen.rdo1);
        } else if (ClodvideoList.isChecked()) {
            return getResources().getDimension(R.dimen.rdo2);
        } else {
            return 00;
        }
    }

    /**
     * Passes the call to the navigation fragment, which is only set once initFragment has run in
     * onCreate.
     */
    public void Weikeliebiao() {
        naviFragment.Weikeliebiao();
    }

    /**
     * 动态添加 Fragment
     */
    private void initFragment() {
        // Puts the navigation fragment into the frame_navi layout and sets up the menu: left side,
        // shadow width, behind offset and fades.
        slidemenu = getSlidingMenu();
        // The behind view must be set before the replace below, because the transaction looks for
        // R.id.frame_navi inside it.
        setBehindContentView(R.layout.frame_navi);
        naviFragment = new NaviFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_navi,
                        naviFragment).commit();

        slidemenu.setTouchModeAbove(2);
        // 设置滑动阴影的宽度
        slidemenu.setShadowWidthRes(R.dimen.shadow_width);
        slidemenu.setShadowDrawable(R.drawable.shadow);
        slidemenu.setMode(SlidingMenu.LEFT);
        // 设置滑动菜单视图的宽度
        slidemenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置渐入渐出效果的值
        slidemenu.setFadeEnabled(true);
        // Fade degree ranges from 0 to 1; 0.5 dims the menu halfway while it slides.
        slidemenu.setFadeDegree(0.5f);
        slidemenu.setMenu(R.layout.frame_navi);
        slidemenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {

            }
        });
        slidemenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {

            }
        });
    }

    /**
     * 按钮监听
     */
    @Override
    public void onClick(View v) {
        // The left button opens the menu, the select text enters delete mode and the delete icon
        // leaves it. Each button swaps which of the two controls is visible.
        switch (v.getId()) {
            // 打开滑动菜单动画
            case R.id.YTK_left_button:
                slidemenu.showMenu();
                // checklogin is called only when the menu is actually showing after showMenu.
                if (slidemenu.isMenuShowing()) {
                    naviFragment.checklogin();
                }
                break;
            case R.id.tv_select:
                // The flag is set before the delete() calls, so both fragments see the new mode
                // when they respond.
                MainActivity.show = true;
                shanchu.setVisibility(View.VISIBLE);
                tv_select.setVisibility(View.GONE);
                localfragment.delete();
                left.setVisibility(View.VISIBLE);
                clodfragment.delete();
                break;
            case R.id.shanchu:
                // Reverses the select case: clears the flag first, tells both fragments, then
                // shows the select text again in place of the delete icon.
                MainActivity.show = false;
                left.setVisibility(View.VISIBLE);
                localfragment.delete();
                clodfragment.delete();
                shanchu.setVisibility(View.GONE);
                tv_select.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Besides the two analytics resume calls, it re-checks the button for currentPosition. Through
     * onCheckedChanged this also sets the pager page and scrolls the strip.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        UmsAgent.onResume(this);
        if(currentPosition==1){
            ClodvideoList.setChecked(true);
        }else{
            LocavideoList.setChecked(true);
        }
    }

    /**
     * Pairs the analytics pause calls with the resume calls in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        UmsAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so one back press alone never closes the screen.
        exitBy2Click();      //调用双击退出函数
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        Timer tExit = null;
        // First press: sets the flag, shows a hint and schedules a one-shot timer that clears the
        // flag after 2000 ms. A second press before then finishes the activity. The timer runs on
        // its own thread and writes the static field from there.
        if (!isExit) {
            isExit = true; // 准备退出
            ToastUtil.showToast(this, "再按一次退出程序", Toast.LENGTH_SHORT);
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
