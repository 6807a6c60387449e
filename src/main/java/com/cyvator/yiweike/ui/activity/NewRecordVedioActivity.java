/*
 * Runs a lecture-recording screen that switches between a camera preview and a pager of drawing
 * boards, and records the whole screen through ScreenRecorderService once the user grants screen
 * capture. Tool buttons all go through onClick. Start, pause, resume and stop go through
 * changeStatus, pauseTimer, resumeTimer and stopTimer, which post messages to timeHandler so that
 * the recorder service and the time labels are handled on the main thread. A background timer
 * thread counts elapsed seconds in mlCount, blocks on the shared sync lock while isPause is set,
 * and ends its loop when isRunning is cleared. Stopping leads to saveDialog and saveView, which
 * rename the recording, store a thumbnail and a Video row, and may start one cloud upload.
 */
package com.cyvator.yiweike.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.RxBus.RxBus;
import com.cyvator.yiweike.adapter.CustomRecyclerView;
import com.cyvator.yiweike.adapter.RecyclerPageAdapter;
import com.cyvator.yiweike.adapter.ViewpageAdapter;
import com.cyvator.yiweike.base.BaseActivity;
import com.cyvator.yiweike.db.DBManager;
import com.cyvator.yiweike.dialog.NormalDialog;
import com.cyvator.yiweike.dialog.SaveVideoDialog;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.itf.INextPage;
import com.cyvator.yiweike.service.PhoneStateListenerService;
import com.cyvator.yiweike.service.QCloudTask;
import com.cyvator.yiweike.service.ScreenRecorderService;
import com.cyvator.yiweike.utils.BitmapUtil;
import com.cyvator.yiweike.utils.DensityUtil;
import com.cyvator.yiweike.utils.LogUtil;
import com.cyvator.yiweike.utils.NetworkUtil;
import com.cyvator.yiweike.utils.PreferencesUtils;
import com.cyvator.yiweike.utils.TimestampUtil;
import com.cyvator.yiweike.utils.ToastUtil;
import com.cyvator.yiweike.video.Video;
import com.cyvator.yiweike.view.CameraPreview;
import com.cyvator.yiweike.weight.CanvasView;
import com.cyvator.yiweike.weight.CustomViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NewRecordVedioActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public and static, so it is shared across instances of this activity. It is set true when
     * screen capture is granted and false by stopTimer, and phoneReceiver reads it to decide
     * whether an incoming call should pause.
     */
    public static boolean isStart = false;
    /**
     * Request code passed to startActivityForResult for the screen-capture consent screen.
     * onActivityResult starts recording only when a result carries this code together with
     * RESULT_OK.
     */
    private final int REQUEST_CODE_SCREEN_CAPTURE = 1;
    private LinearLayout ll_float_btn;
    private TextView text_tip_more;
    private RelativeLayout relayout_tools;
    private LinearLayout ll_record_cut;
    private LinearLayout ll_addition_picture;
    private LinearLayout ll_record_lighting;
    private LinearLayout ll_record_back;
    private LinearLayout ll_record_stop;
    private LinearLayout ll_record_start;
    private LinearLayout ll_record_draft;
    private LinearLayout ll_record_write;
    private LinearLayout ll_record_picture;
    private FrameLayout main_record;
    /**
     * True while the tool panel is collapsed. expandTools clears it, and closeTools acts only when
     * it is false, so repeated taps on main_record do not replay the close animation.
     */
    private Boolean isShow = true;
    /**
     * Selects what the next cutTools call shows: true switches to the drawing board and false to
     * the camera preview. cutTools flips it after each switch.
     */
    private Boolean cutFlag = true;
    /**
     * Starts true so that the first changeStatus after capture is granted takes the resume branch
     * and the clock starts counting. The timer thread waits on sync while it is true.
     */
    public boolean isPause = true;
    private ImageView image_recoud_cut;
    private ImageView image_draft;
    private ImageView image_lighting;
    private TextView tv_start;
    private ImageView image_start;
    private ImageView image_picture;
    private ImageView image_stop;
    private ImageView image_write;
    private LinearLayout image_backout;

    private ImageView image_red;
    private ImageView image_blue;
    private ImageView image_yellow;
    private ImageView image_black;

    private TextView tv_show_time;
    private TextView tv_tools_show_time;
    /*声明一个计时器的时间线程*/
    private Thread timeThread;
    private int mStrokeColor;
    CanvasView canve;
    private ImageView imageview_backout;

    private CustomViewPager cavancs_vp;
    private Intent intent;
    /**
     * Created on the main thread, so message handling runs there. Work triggered by the timer
     * thread or the pause helpers therefore reaches the views and the recorder service on the main
     * thread. Codes 1, 2 and 3 forward pause, resume and stop to the service, and code 6 refreshes
     * both clocks.
     */
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://暂停
                    pauseRecorder();
                    break;
                case 2://继续
                    ResumeRecorder();
                    break;
                case 3://停止
                    stopservice();
                    break;
                case 6://改变时间
                    //计时，设置计时显示
                    int showMin = (int) mlCount / 60;
                    int showSec = (int) mlCount % 60;
                    tv_show_time.setText(String.format("%1$02d:%2$02d", showMin, showSec));
                    tv_tools_show_time.setVisibility(View.VISIBLE);
                    tv_tools_show_time.setText(String.format("%1$02d:%2$02d", showMin, showSec));
                    break;
            }
        }
    };
    private LinearLayout bubble_color;
    private CameraPreview mPreview = null;
    private boolean isCamera = false;
    private Boolean showColorFlag = false;
    private boolean isCamereBegin;
    /**
     * Passed to every CanvasView made in addNewDraft, so a board can report through update whether
     * undo is available.
     */
    private Watch watch = new Watch();
    /**
     * Millisecond timestamp taken when the screen-capture result arrives. saveView appends it to
     * the thumbnail file names, so saves under the same title at different times get different
     * names.
     */
    private long thumBitmapTime;
    /**
     * Switches the undo and new-draft icons between their enabled and disabled looks from an
     * Integer of 0 or 1. Any other Integer leaves them as they are, and an argument that is not an
     * Integer throws ClassCastException.
     */
    public class Watch implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // 0 greys out both icons and stops image_draft from taking clicks.
            if ((Integer) data == 0) {
                imageview_backout.setBackground(getResources().getDrawable(R.mipmap.icon_backout_unable));

                image_draft.setBackground(getResources().getDrawable(R.mipmap.icon_draft_unable));
                image_draft.setClickable(false);

            }
            if ((Integer) data == 1) {
                imageview_backout.setBackground(getResources().getDrawable(R.mipmap.icon_backout));
                image_draft.setBackground(getResources().getDrawable(R.mipmap.icon_draft));
                image_draft.setClickable(true);
            }


        }
    }

    NormalDialog normalDialog;
    private boolean isFlashOn = false;
    private SaveVideoDialog saveVideoDialog;
    /**
     * Board pages in pager order. The shown page is found with cavancs_vp.getCurrentItem(), so
     * this list and the adapter's data must stay in the same order.
     */
    List<CanvasView> viewLists;
    private ViewpageAdapter viewpagerAdapter;

    private CustomRecyclerView cavancs_recyclerview;
    private RecyclerPageAdapter recyclerPageAdapter;

    private NormalDialog backDialog;
    public boolean isTuYa=false;
    /**
     * Holds isPause as it was when back was pressed, so the cancel button of the back dialog knows
     * whether to resume.
     */
    private boolean pause;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws. The flags
        // give a full-screen window that keeps the screen on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // init runs before initListener because initListener uses the views that init looks up.
        init();
        startPhoneListener();

        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * onDestroy stops this service and unregisters the receiver using the same intent and receiver
     * objects.
     */
    private void startPhoneListener() {

        intent = new Intent(this, PhoneStateListenerService.class);

        startService(intent);
        registerReceiver(phoneReceiver, new IntentFilter("com.yiweike.PhoneStateListenerReceiver"));
    }

    /**
     * 来电广播：正在录制时，像暂停按钮一样暂停
     */
    private BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored when nothing is recording or recording is already paused,
            // so a call only ever pauses and never resumes.
            if (isStart && !isPause) {
                changeStatus();
            }
        }
    };


    @Override
    public void initView() {


    }

    /**
     * Every listed view reports to this activity's onClick, which tells them apart by view id.
     */
    private void initListener() {
        ll_float_btn.setOnClickListener(this);
        main_record.setOnClickListener(this);
        relayout_tools.setOnClickListener(this);

        ll_record_cut.setOnClickListener(this);

        ll_record_start.setOnClickListener(this);
        ll_record_write.setOnClickListener(this);
        ll_record_draft.setOnClickListener(this);
        ll_record_stop.setOnClickListener(this);

        ll_record_back.setOnClickListener(this);

        ll_record_lighting.setOnClickListener(this);
        ll_record_picture.setOnClickListener(this);


        bubble_color.setOnClickListener(this);
        image_red.setOnClickListener(this);
        image_blue.setOnClickListener(this);
        image_yellow.setOnClickListener(this);
        image_black.setOnClickListener(this);

        image_backout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
//展开小工具
            case R.id.ll_float_btn:
                ll_more_detail.setVisibility(View.GONE);
                expandTools();
                break;
//全屏点击
            case R.id.main_record:
                // A tap on the empty recording area collapses the tool panel when it is open.
                closeTools();
                break;
//            撤销
            case R.id.image_backout:
                // Undo acts only on the page the pager is showing, through that page's undoClass.
                viewLists.get(cavancs_vp.getCurrentItem()).undoClass.undoPath();
                break;
            //            切换画笔颜色
            case R.id.image_red:

                // checkPaintColor updates the swatches, the stored index and mStrokeColor for
                // later pages, while setStrokeColor changes the pen of the page on screen.
                checkPaintColor(ColorEnum.red);
                viewLists.get(cavancs_vp.getCurrentItem()).setStrokeColor(Color.RED);

                break;
            case R.id.image_blue:
                checkPaintColor(ColorEnum.blue);
                viewLists.get(cavancs_vp.getCurrentItem()).setStrokeColor(this.getResources().getColor(R.color.color_blue));
                break;
            case R.id.image_yellow:
                checkPaintColor(ColorEnum.yellow);
                viewLists.get(cavancs_vp.getCurrentItem()).setStrokeColor(this.getResources().getColor(R.color.color_cheng));

                break;
            case R.id.image_black:
                checkPaintColor(ColorEnum.black);
                viewLists.get(cavancs_vp.getCurrentItem()).setStrokeColor(Color.BLACK);
                break;

            case R.id.ll_record_back:
                closeActivity();
                break;
            // changeStatus switches the start button and timer state, then stopTimer ends the
            // clock and stops the service through message 3, and saveDialog asks for a name.
            case R.id.ll_record_stop:
                changeStatus();
                stopTimer();
                saveDialog();
                break;
            case R.id.ll_record_start:
                // A first tap asks for screen-capture consent, and recording begins only in
                // onActivityResult. Later taps toggle pause and resume through changeStatus.
                if (!isStart) {
                    // isCamereBegin records that the session began on the camera preview, which
                    // later makes the preview the thumbnail source.
                    if (mPreview.getVisibility() == View.VISIBLE) {
                        isCamereBegin = true;
                        mPreview.isFinish = false;
                    }
                    // MediaProjectionManager exists from API 21 (Lollipop). Older devices only get
                    // a toast, and nothing is recorded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // 检查权限并开始录屏
                        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        Intent permissionIntent = manager.createScreenCaptureIntent();
                        startActivityForResult(permissionIntent,
                                REQUEST_CODE_SCREEN_CAPTURE
                        );

                    } else {

                        ToastUtil.showToast(this, "请先root您的手机", Toast.LENGTH_LONG);
                    }

                } else {
                    changeStatus();
                }
                break;
//切换批注工具状态
            case R.id.ll_record_write:

                showColor();
                break;
//增加草稿
            case R.id.ll_record_draft:
               // Each tap adds a blank page at the end and shows it.
               addNewDraft();

                break;
//            切换Flash_light状态
            case R.id.ll_record_lighting:
                controlLighting();
                break;
            // Switching between camera and board also hides the color bubble.
            case R.id.ll_record_cut:
                cutTools();
                closeColor();
                break;

            default:
                break;


        }

    }

    /**
     * Resets all four swatches to 25 dp with the plain circle, then enlarges the chosen one to 30
     * dp with the checked circle. It stores the choice under "color" as 0 red, 1 blue, 2 yellow or
     * 3 black, and sets mStrokeColor, which addNewDraft hands to new pages.
     */
    private void checkPaintColor(ColorEnum colorEnum) {
        image_red.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 25)));
        image_red.setBackground(getResources().getDrawable(R.drawable.red_circle));
        image_blue.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 25)));
        image_blue.setBackground(getResources().getDrawable(R.drawable.blue_circle));
        image_yellow.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 25)));
        image_yellow.setBackground(getResources().getDrawable(R.drawable.yellow_circle));
        image_black.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 25)));
        image_black.setBackground(getResources().getDrawable(R.drawable.black_circle));
        switch (colorEnum) {
            case red:
                image_red.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 30)));
                image_red.setBackground(getResources().getDrawable(R.drawable.circle_red_checked));
                PreferencesUtils.putInt(this, "color", 0);
                mStrokeColor = Color.RED;

                break;
            case blue:
                image_blue.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 30)));
                image_blue.setBackground(getResources().getDrawable(R.drawable.circle_blue_checked));
                PreferencesUtils.putInt(this, "color", 1);
                mStrokeColor = getResources().getColor(R.color.color_blue);
                break;
            case yellow:
                image_yellow.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 30)));
                image_yellow.setBackground(getResources().getDrawable(R.drawable.circle_yellow_checked));
                PreferencesUtils.putInt(this, "color", 2);
                mStrokeColor = getResources().getColor(R.color.color_cheng);
                break;

            case black:
                image_black.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 30)));
                image_black.setBackground(getResources().getDrawable(R.drawable.circle_black_checked));
                PreferencesUtils.putInt(this, "color", 3);
                mStrokeColor = Color.BLACK;
                break;
            default:
                break;
        }
    }

    private void initPenColor()

    {
        // Reads the index stored by checkPaintColor, or 3 (black) when nothing is stored. An
        // unknown value leaves mStrokeColor at its field default of 0.
        int color = PreferencesUtils.getInt(this, "color", 3);
        switch (color) {
            case 0:
                mStrokeColor = Color.RED;

                break;
            case 1:
                mStrokeColor = getResources().getColor(R.color.color_blue);
                break;
            case 2:
                mStrokeColor = getResources().getColor(R.color.color_cheng);
                break;
            case 3:
                mStrokeColor = Color.BLACK;
                break;
            default:
                break;
        }

    }

    /**
     * Toggles the color bubble. Opening first re-selects the stored color so the swatches match
     * it. Closing sets the bubble to GONE only when scale_in ends, because setFillAfter keeps the
     * last frame but leaves the view visible.
     */
    private void showColor() {
        if (!showColorFlag) {
            int color = PreferencesUtils.getInt(this, "color", 3);
            showCleckedColor(color);

            bubble_color.setVisibility(View.VISIBLE);
            showColorFlag = true;
            Animation scaleOut = AnimationUtils.loadAnimation(this, R.anim.scale_out);

            scaleOut.setFillAfter(true);
            bubble_color.startAnimation(scaleOut);
        } else {
            showColorFlag = false;
            Animation scaleIn = AnimationUtils.loadAnimation(this, R.anim.scale_in);

            scaleIn.setFillAfter(true);
            bubble_color.startAnimation(scaleIn);
            scaleIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bubble_color.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Maps a stored index back to its ColorEnum. Values outside 0..3 change nothing.
     */
    private void showCleckedColor(int color) {
        switch (color) {
            case 0:
                checkPaintColor(ColorEnum.red);
                break;
            case 1:
                checkPaintColor(ColorEnum.blue);
                break;
            case 2:
                checkPaintColor(ColorEnum.yellow);
                break;
            case 3:
                checkPaintColor(ColorEnum.black);
                break;
        }
    }

    /**
     * Builds a page of width by height with the current pen color and the shared watch, appends
     * it, hands the whole list to the adapter and moves the pager to the new last item. With two
     * pages already present, the new page sits at index 2.
     */
    private void addNewDraft() {
        canve = new CanvasView(this, width, height, mStrokeColor
                , watch);
        viewLists.add(canve);

        viewpagerAdapter.setData(viewLists);
        cavancs_vp.setCurrentItem(viewLists.size() - 1);
        LogUtil.e("size:" + viewLists.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Set for every result, before the request code is checked.
        thumBitmapTime = System.currentTimeMillis();
        if (REQUEST_CODE_SCREEN_CAPTURE == requestCode && resultCode == RESULT_OK) { // 开始录制
            // Order matters here. The service gets its start intent, then timerCount starts the
            // thread while isPause is still true. After that, changeStatus sees isStart and
            // isPause both true, clears isPause and sends message 2, so the service is also told
            // to resume.
            startScreenRecorder(resultCode, data);

            timerCount();
            ll_record_stop.setVisibility(View.VISIBLE);
            isStart = true;
            changeStatus();
            LogUtil.e("开始录屏");


        }
    }

    /**
     * Kept in the static intentScreen. Later pause, resume and stop calls reuse it with only the
     * action changed, so the result code and projection extras added here travel with every later
     * call.
     */
    private void startScreenRecorder(int resultCode, Intent data) {

        intentScreen = new Intent(this, ScreenRecorderService.class);
        intentScreen.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
        intentScreen.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
        intentScreen.putExtras(data);
        startService(intentScreen);


    }

    /**
     * Acts as a toggle. When recording has started and is paused, it shows pause on the button and
     * resumes. In every other case it shows start and pauses, and message 1 goes out even when
     * nothing is recording; pauseRecorder then skips the service if intentScreen is null.
     */
    private void changeStatus() {
        if (isStart && isPause) {
            tv_start.setText(getString(R.string.pause));
            image_start.setBackground(getResources().getDrawable(R.mipmap.icon_pause));
            isPause = false;
            resumeTimer();


        } else {
            tv_start.setText(getString(R.string.start));
            image_start.setBackground(getResources().getDrawable(R.mipmap.icon_recording));
            pauseTimer();
        }
    }

    /**
     * While the timer runs, back pauses and asks for confirmation. Otherwise the activity closes
     * at once.
     */
    private void closeActivity() {
        if (isRunning) {
            pause = isPause;
            pauseTimer();
            showBackDialog();
        } else {
            finish();
        }
    }

    /**
     * Looks up the views, then builds viewLists and the adapter before cutTools runs, because
     * cutTools may call addNewDraft, which needs both. The camera preview is added to main_record
     * before cutTools sets its visibility.
     */
    private void init() {

        ll_float_btn = (LinearLayout) findViewById(R.id.ll_float_btn);

        main_record = (FrameLayout) findViewById(R.id.main_record);
        text_tip_more = (TextView) findViewById(R.id.text_tip_more);
        text_tip_more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        relayout_tools = (RelativeLayout) findViewById(R.id.relayout_tools);
        ll_record_cut = (LinearLayout) findViewById(R.id.ll_record_cut);
        ll_addition_picture = (LinearLayout) findViewById(R.id.ll_addition_picture);
        ll_record_lighting = (LinearLayout) findViewById(R.id.ll_record_lighting);
        ll_record_back = (LinearLayout) findViewById(R.id.ll_record_back);
        ll_record_stop = (LinearLayout) findViewById(R.id.ll_record_stop);
        ll_record_start = (LinearLayout) findViewById(R.id.ll_record_start);
        ll_record_draft = (LinearLayout) findViewById(R.id.ll_record_draft);
        ll_record_write = (LinearLayout) findViewById(R.id.ll_record_write);
        ll_record_picture = (LinearLayout) findViewById(R.id.ll_record_picture);

        ll_more_detail = (LinearLayout) findViewById(R.id.ll_more_detail);
        bubble_color = (LinearLayout) findViewById(R.id.bubble_color);

        tv_start = (TextView) findViewById(R.id.tv_start);
        image_start = (ImageView) findViewById(R.id.image_start);
        image_recoud_cut = (ImageView) findViewById(R.id.image_recoud_cut);
        image_draft = (ImageView) findViewById(R.id.image_draft);
        image_lighting = (ImageView) findViewById(R.id.image_lighting);
        image_picture = (ImageView) findViewById(R.id.image_picture);
        image_stop = (ImageView) findViewById(R.id.image_stop);
        image_write = (ImageView) findViewById(R.id.image_write);
        image_red = (ImageView) findViewById(R.id.image_red);
        image_blue = (ImageView) findViewById(R.id.image_blue);
        image_yellow = (ImageView) findViewById(R.id.image_yellow);
        image_black = (ImageView) findViewById(R.id.image_black);

        imageview_backout = (ImageView) findViewById(R.id.imageview_backout);

        image_backout = (LinearLayout) findViewById(R.id.image_backout);
        tv_show_time = (TextView) findViewById(R.id.tv_show_time);
        tv_tools_show_time = (TextView) findViewById(R.id.tv_tools_show_time);
        viewLists = new ArrayList<>();
        cavancs_vp = (CustomViewPager) findViewById(R.id.cavancs_vp);
        viewpagerAdapter = new ViewpageAdapter();
        cavancs_vp.setAdapter(viewpagerAdapter);

        // Stored in the static nextPage field so that code outside this instance can reach it.
        nextPage = new NextPage();
        initPenColor();


        if (mPreview == null) {

            mPreview = new CameraPreview(this);


        }
        main_record.addView(mPreview);
        isCamera = true;

        // cutTools saves the flag before flipping it, so the stored value is the flag that picked
        // the last mode. A stored true reopens the board, and the default false opens the camera.
        cutFlag = PreferencesUtils.getBoolean(this, "cutFlag", false);
        cutTools();

    }

    private LinearLayout ll_more_detail;

    /**
     * Does the same hiding as the closing branch of showColor, for actions that should also
     * dismiss the bubble. It does nothing when the bubble is not showing.
     */
    private void closeColor() {
        if (showColorFlag) {
            showColorFlag = false;
            Animation scaleIn = AnimationUtils.loadAnimation(this, R.anim.scale_in);
            scaleIn.setFillAfter(true);
            bubble_color.setAnimation(scaleIn);
            scaleIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bubble_color.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * The board branch turns the torch off through controlLighting if it is on, closes the camera,
     * hides the preview and adds a fresh page, so each switch to the board adds one page. The
     * camera branch hides the board pager and shows the preview.
     */
    private void cutTools() {

        if (cutFlag) {

            ll_addition_picture.setVisibility(View.VISIBLE);
            ll_record_lighting.setVisibility(View.GONE);
            image_recoud_cut.setBackground(getResources().getDrawable(R.mipmap.icon_cut_video));
            PreferencesUtils.putBoolean(this, "cutFlag", cutFlag);
            cutFlag = false;


            if (isFlashOn) {
                controlLighting();
            }
            cavancs_vp.setVisibility(View.VISIBLE);
            if (isCamera) {
                CameraPreview.closeCamera();
            }

            mPreview.setVisibility(View.GONE);
            addNewDraft();



        } else {
            ll_addition_picture.setVisibility(View.GONE);
            ll_record_lighting.setVisibility(View.VISIBLE);
            image_recoud_cut.setBackground(getResources().getDrawable(R.mipmap.icon_cut_camera));
            PreferencesUtils.putBoolean(this, "cutFlag", cutFlag);
            cutFlag = true;
            cavancs_vp.setVisibility(View.GONE);

            mPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only while the panel is open (isShow false). It closes the color bubble, brings the
     * floating button back and makes it clickable, and hides relayout_tools when tools_close ends
     * so the panel stops catching taps.
     */
    private void closeTools() {

        if (!isShow) {
            isShow = true;
            closeColor();
            Animation scaleOut = AnimationUtils.loadAnimation(this, R.anim.scale_out);
            scaleOut.setFillAfter(true);
            ll_float_btn.startAnimation(scaleOut);
            ll_float_btn.setClickable(true);

            Animation toolsclose = AnimationUtils.loadAnimation(this, R.anim.tools_close);
            toolsclose.setFillAfter(true);
            toolsclose.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    relayout_tools.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            relayout_tools.startAnimation(toolsclose);
        }
    }

    /**
     * Reverses closeTools. The panel becomes visible before its animation starts, and the floating
     * button shrinks away and stops taking clicks so it cannot be pressed while the panel is open.
     */
    private void expandTools() {

        isShow = false;
        relayout_tools.setVisibility(View.VISIBLE);

        Animation scaleIn = AnimationUtils.loadAnimation(this, R.anim.scale_in);
        scaleIn.setFillAfter(true);
        ll_float_btn.startAnimation(scaleIn);
        ll_float_btn.setClickable(false);
        Animation toolsexpand = AnimationUtils.loadAnimation(this, R.anim.tools_expand);
        toolsexpand.setFillAfter(true);
        relayout_tools.startAnimation(toolsexpand);
    }


    /**
     * Sends ACTION_PAUSE through the reused intentScreen. The null check covers a pause before any
     * recording began, and the toast shows either way.
     */
    private void pauseRecorder() {

        if (intentScreen != null) {
            intentScreen.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
            startService(intentScreen);
        }
        ToastUtil.showToast(this, "暂停录屏", Toast.LENGTH_SHORT);
    }

    /**
     * Same pattern as pauseRecorder, but with ACTION_RESUME.
     */
    private void ResumeRecorder() {

        if (intentScreen != null) {
            intentScreen.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
            startService(intentScreen);
        }
        ToastUtil.showToast(this, "继续", Toast.LENGTH_SHORT);
    }

    /**
     * Set true by timerCount and cleared under sync by stopservice and onDestroy. The timer loop
     * runs while it holds.
     */
    private boolean isRunning;

    public void stopservice() {

        // Sends ACTION_STOP only once. isRunning is cleared first, under sync and with a notify, so
        // the timer thread leaves its wait, or does not start one, and its loop ends.
        if (isRunning) {
            synchronized (sync) {
                isRunning = false;
                sync.notify();
            }
            intentScreen.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            startService(intentScreen);
        }
    }


    /*控制闪光灯*/
    private void controlLighting() {
        // On devices without a flash the call does nothing, and isFlashOn stays false.
        if (!getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

        } else {
            // Changes the parameters held by CameraPreview, then applies them with setParameters
            // so the new torch mode takes effect.
            if (isFlashOn) {
                isFlashOn = false;

                image_lighting.setBackground(getResources().getDrawable(R.mipmap.light_off));
                CameraPreview.getMyParam().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                isFlashOn = true;
                image_lighting.setBackground(getResources().getDrawable(R.mipmap.icon_light_on));
                CameraPreview.getMyParam().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            CameraPreview.getMyParam();
            CameraPreview.getmCamera().setParameters(CameraPreview.getMyParam());
            CameraPreview.getmCamera();
            Log.d("fesfstgea", CameraPreview.getmCamera().toString());
        }

    }

    /**
     * Seconds recorded, advanced once per loop of the timer thread. saveView stores it multiplied
     * by 1000 as milliseconds.
     */
    private long mlCount = 0;

    /**
     * 录制计时
     */
    private void timerCount() {
        // isRunning is set before the thread starts, so the first loop check sees true.
        isRunning = true;
        timeThread = new Thread(new Runnable() {
            public void run() {
                while (isRunning) {
                    try {
                        // Each loop sleeps about a second, adds one to mlCount and posts message
                        // 6. A pause set during the sleep is seen only after that tick, when the
                        // thread waits on sync until resumeTimer, stopservice or onDestroy calls
                        // notify.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    mlCount++;
                    timeHandler.sendEmptyMessage(6);
                    synchronized (sync) {
                        if (isPause && isRunning) {
                            try {
                                sync.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }
        });
        //启动线程
        timeThread.start();
    }

    /**
     * The flag is set before message 1 goes out. The thread checks the flag at its next loop, and
     * the service is paused when the handler runs message 1.
     */
    private void pauseTimer() {
        isPause = true;
        timeHandler.sendEmptyMessage(1);
    }

    /**
     * notify and the flag change happen under the same lock. The woken thread can only go on once
     * this block releases sync, so by then it sees isPause false and keeps counting.
     */
    private void resumeTimer() {
        synchronized (sync) {
            sync.notify();//同步锁
            isPause = false;
            timeHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Lock shared by the timer thread and the methods that pause, resume or end it.
     */
    private Object sync = new Object();

    private void stopTimer() {
        // isPause is set to true; message 3 runs stopservice, which clears isRunning and wakes a
        // timer thread waiting on sync, so the thread ends.
        isPause = true;
        isStart = false;
        timeHandler.sendEmptyMessage(3);

    }

    /**
     * Built on each back press. backDialog is read inside its own button listeners, so it is
     * assigned before either button can be tapped.
     */
    private void showBackDialog() {

        backDialog = new NormalDialog.Builder(this)
                .setText("确定退出微课录制？")
                .setCancelBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backDialog.dismiss();
                        // Only a recording that ran before back goes on; a paused one stays paused.
                        if (!pause) {
                            resumeTimer();
                        }
                    }
                }).setOkBtn("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                // Confirming ends the recording and goes straight to the save dialog.
                stopTimer();
                saveDialog();
            }
        }).show();
    }

    /**
     * Asks the media scanner to index one file so it appears in gallery apps. The callback only
     * logs the path and uri.
     */
    private void updateGallery(String filename) {

        MediaScannerConnection.scanFile(
                this,
                new String[]{
                        filename
                },
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /**
     * Cancel closes the activity without calling saveView, so no database row or thumbnail is
     * made. OK runs saveView, which leaves this dialog open when the name is empty.
     */
    public void saveDialog() {

        saveVideoDialog = new SaveVideoDialog.Builder(this)

                .setCancelBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveVideoDialog.dismiss();
                        finish();

                    }
                }).setOkBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveView();

            }
        }).show();
    }

    private Bitmap resizedBitmap = null;
    private File file = null;

    /**
     * Runs its steps in order: stop the clock if still recording, check the name, rename the
     * recording file, save a thumbnail, write the Video row, then decide on upload. An empty name
     * only shows a toast, and the dialog stays open.
     */
    private void saveView() {

        // Path the finished recording is taken from before it is renamed.
        file = new File(App.FILE_NAME + "###.mp4");
        if (isStart) {
            stopTimer();
        }
        String newName = saveVideoDialog.getName();
        if (newName.isEmpty()) {
            ToastUtil.showToast(this, "名称不能为空", Toast.LENGTH_SHORT);
        } else {
            isCheck = saveVideoDialog.isChecked();
            // For the name "lesson" the file becomes App.FILE_NAME + "lesson.mp4", the same path
            // stored in the Video below.
            String newPath = App.FILE_NAME + newName + ".mp4";

            file.renameTo(new File(newPath));

            Bitmap imageBitmap;
            // A recording that began with the camera preview visible takes its thumbnail from the
            // preview. Otherwise resizedBitmap takes the board's shown page.
            if (isCamereBegin){
                imageBitmap=   mPreview.getBitmap();
            }else {
                CanvasView page = viewLists.get(cavancs_vp.getCurrentItem());
                // The page is drawn into a new RGB_565 bitmap the size of the page view, so the
                // thumbnail shows the page as drawn, without alpha.
                resizedBitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.RGB_565);
                page.draw(new Canvas(resizedBitmap));
                imageBitmap=resizedBitmap;
            }

            try {
                // The full bitmap goes to Thum/, then saveIamgeBySpecilHeight builds a second copy
                // under Thum/phone/, and that copy's path becomes imagePath. If saving fails,
                // imagePath keeps its earlier value, which is null in a fresh activity.
                String path = BitmapUtil.saveToSD(imageBitmap, App.FILE_NAME + "Thum/", newName +"_"+thumBitmapTime+".jpg");
                if (path != null) {
                    imagePath =BitmapUtil.saveIamgeBySpecilHeight(path, 0, 200, App.FILE_NAME + "Thum/phone/", newName + "_"+thumBitmapTime+".jpg");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            final Video video = new Video();
            video.setTitle(newName);
            video.setPath(App.FILE_NAME + newName + ".mp4");
            video.setThumbPath(imagePath);
            video.setDayTime(TimestampUtil.getCurrentDate());
            // mlCount is in seconds, so 75 gives a duration of 75000 ms.
            video.setDuration(mlCount * 1000);
            // The row is written before the upload choice, so the video is listed whether or not
            // it is uploaded.
            DBManager.addToDB(video, this);
            // The upload is attempted only when the dialog box is checked. Wifi (-101) uploads
            // right away. Mobile classes 1 to 3 upload the same way when App.allow_play is set, and
            // otherwise show a cost warning whose continue button uploads. -1 returns before the
            // "update" event is sent.
            if (isCheck) {
                switch (NetworkUtil.getNetworkClass(this)) {
                    case 1:
                        //2G
                    case 2:
                        //3G
                    case 3:
                        //4G
                        if (!App.allow_play) {
                            showNetErrorDialog(this, video);
                            break;
                        }
                    case -101:
                        //Wifi
                        saveVideoDialog.dismiss();
                        updateVideo(video);
                        break;
                    case -1:
                        ToastUtil.showToast(this, "请检查网络", Toast.LENGTH_SHORT);
                        return;
                    default:
                        break;
                }


            } else {
                saveVideoDialog.dismiss();
                App.isyunpan = false;
                finish();
            }
            // Sent after the upload has been started, offered or skipped, so listeners can
            // refresh.
            RxBus.getInstance().send("update");
        }
    }

    /**
     * Only one upload runs at a time. A new QCloudTask starts only when QCloudTask.getqCloudTask()
     * returns null; otherwise a toast says an upload is already running. The task is given
     * uploadHandler.
     */
    private void updateVideo(Video video) {
        if (QCloudTask.getqCloudTask() == null) {
            QCloudTask qCloudTask = QCloudTask.getInstance();
            qCloudTask.init(video, this, uploadHandler, true);
            qCloudTask.execute("start");
        } else {
            ToastUtil.showToast(this, "已有视频在后台上传中，请稍后", Toast.LENGTH_LONG);
        }

    }

    /**
     * Shown on mobile data when App.allow_play is false. Continue dismisses both dialogs and
     * uploads.
     */
    private void showNetErrorDialog(Context context, final Video video) {
        normalDialog = new NormalDialog.Builder(context)
                .setText("正在使用2G/3G/4G网络，上传微课会产生超额流量费。")
                .setCancelBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lecture is saved already: it stays local, as with the box unchecked.
                        normalDialog.dismiss();
                        saveVideoDialog.dismiss();
                        finish();
                    }
                }).setOkBtn("继续", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalDialog.dismiss();
                saveVideoDialog.dismiss();
                updateVideo(video);
            }
        }).show();

    }


    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen's resume to StatService, paired with StatService.onPause in onPause.
        StatService.onResume(this);


    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Undoes the setup done in onCreate. It stops the phone listener service, unregisters its
     * receiver, then ends the timer thread so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(intent);
        unregisterReceiver(phoneReceiver);

        if (timeHandler != null){
            // Drops every pending message, so none reaches the views of a destroyed activity.
            timeHandler.removeCallbacksAndMessages(null);
        }
        // Does the same ending step as stopservice but sends no ACTION_STOP, so leaving the screen
        // ends the clock without commanding the recorder service here.
        synchronized (sync) {
            isRunning = false;
            sync.notify();
        }
    }

    /**
     * Names the four pen colors for checkPaintColor. The stored indices 0..3 are written there
     * case by case, in this same order.
     */
    public enum ColorEnum {
        red, blue, yellow, black
    }

    /**
     * Navigation for the board pager. nextPage mirrors each move in location and scrolls the
     * pager, and closeToolsBar collapses the tool panel.
     */
    public class NextPage implements INextPage {

        @Override
        public void nextPage(int order) {
            // order is View.FOCUS_LEFT or View.FOCUS_RIGHT, which arrowScroll
            // receives as a direction. location is kept within 0..viewLists.size()-1 before the
            // pager scrolls the same way. With three drafts, location stays at 2 on a further
            // FOCUS_RIGHT.
            if (order == View.FOCUS_LEFT && location > 0) {
                location--;
            }
            if (order == View.FOCUS_RIGHT && location < viewLists.size() - 1) {
                location++;
            }
            Log.d("fesfsa", "location:" + location);
            cavancs_vp.arrowScroll(order);
        }

        @Override
        public void closeToolsBar() {
            closeTools();

        }
    }

    /**
     * Static so the page moves can be called without an instance. It holds the NextPage of the
     * most recently created activity.
     */
    public static NextPage nextPage;
    /**
     * Page index kept by NextPage next to the pager's own current item. It starts at 0.
     */
    int location;

    String imagePath;

    public boolean isSWITCH = false;
    /**
     * Static, so it outlives this instance. It is set by startScreenRecorder and reused for every
     * later command to the recorder service.
     */
    public static Intent intentScreen;

}
