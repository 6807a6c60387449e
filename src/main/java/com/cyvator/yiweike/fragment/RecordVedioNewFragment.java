/*
 * Runs a screen-recording screen whose background is either a live camera preview or one of five
 * drawable canvases that can take a picture from the album. Recording starts by asking the system
 * for screen-capture permission, then sends start, pause, resume and stop commands to
 * ScreenRecorderService through one shared static Intent whose action is changed before each send.
 * A background thread counts ticks of mlTimerUnit milliseconds and posts to timeHandler, which
 * redraws the time label; other message codes on the same handler change the record button and
 * pause, resume or stop the service. Broadcasts for phone state, screen off and the home key, and
 * the static onKeyDown, feed that same handler. Saving renames the temporary recording, writes a
 * thumbnail, stores a Video locally and can start an upload whose progress arrives on
 * uploadHandler.
 */
package com.cyvator.yiweike.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.RxBus.RxBus;
import com.cyvator.yiweike.adapter.NoScollorPageAdapter;
import com.cyvator.yiweike.base.BaseFragment;
import com.cyvator.yiweike.dialog.BackVedioDialog;
import com.cyvator.yiweike.dialog.SaveVideoDialog;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.service.QCloudTask;
import com.cyvator.yiweike.service.ScreenRecorderService;
import com.cyvator.yiweike.ui.activity.RecordVedioActivity;
import com.cyvator.yiweike.ui.activity.YiTiKuRegister;
import com.cyvator.yiweike.ui.obser.MainController;
import com.cyvator.yiweike.utils.AdjustLayout;
import com.cyvator.yiweike.utils.BitmapUtil;
import com.cyvator.yiweike.utils.BitmapUtilWang;
import com.cyvator.yiweike.utils.FileUtils;
import com.cyvator.yiweike.utils.LogUtil;
import com.cyvator.yiweike.utils.NetworkUtil;
import com.cyvator.yiweike.utils.TimestampUtil;
import com.cyvator.yiweike.utils.ToastUtil;
import com.cyvator.yiweike.utils.UploadDialogUtil;
import com.cyvator.yiweike.utils.UriUtil;
import com.cyvator.yiweike.video.Video;
import com.cyvator.yiweike.view.CameraPreview;
import com.cyvator.yiweike.weight.CustomViewPager;
import com.cyvator.yiweike.weight.PaintCanvasView;
import com.cyvator.yiweike.weight.PaintView;
import com.cyvator.yiweike.weight.SelectCanvasView;
import com.cyvator.yiweike.widght.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SdCardPath")
public class RecordVedioNewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the screen-capture permission screen; a RESULT_OK answer to it starts the
     * recorder service and the timer thread in onActivityResult.
     */
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 1;
    /**
     * Display mode for one-second ticks, chosen in initView when the stored tick length is 1000
     * ms; the label then shows mm:ss.
     */
    private static final int SETTING_SECOND_ID = 102;
    /**
     * Display mode for 100 ms ticks, chosen when the stored tick length is 100 ms; the label then
     * shows mm:ss plus a tenths digit.
     */
    private static final int SETTING_100MILLISECOND_ID = 103;
    /**
     * Request code for the album picker opened by openAlbum; its result becomes the background of
     * the current canvas.
     */
    private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    // 图涂页面当前显示图片
    private PaintView mPaintView = null;
    private View mLeftViewBg = null;
    private View mRightViewBg = null;
    /**
     * Root of the inflated layout; every view lookup in initView and initPaintFragment goes
     * through it, and onDestroyView clears it.
     */
    private View mView = null;
    private Button mBackBt = null;
    private Button mChangeCavansBgBt = null;
    private SelectCanvasView mSelectCanvasView = null;
    private TextView mRecordTimeTv = null;
    private Button mRecordBt = null;
    private Button mSaveRecordVedioBt = null;
    /**
     * The five canvases in pager order; list index equals ViewPager item, so the observer and
     * setImageView address the shown canvas by getCurrentItem().
     */
    private List<PaintCanvasView> mPaintViewList = null;
    CustomViewPager mViewPager = null;
    private CameraPreview mPreview = null;
    private FrameLayout fl = null;
    /**
     * Name typed in the save dialog; it names both the final mp4 and its thumbnail files.
     */
    private String newName = null;
    /**
     * Static so the static stopservice and onKeyDown can start the service; it holds whatever
     * activity the most recent onAttach received.
     */
    static Context mContext = null;

    /**
     * Ticks counted since recording began; only the timer thread increments it, and only
     * resertTimer clears it, so after stopTimer it still holds the length used for the saved
     * duration.
     */
    private long mlCount = 0;
    /**
     * Tick length in milliseconds; initView replaces this initial value with the stored
     * preference, which defaults to 1000.
     */
    private long mlTimerUnit = 100;
    /**
     * Selects the label format in message 6 and the reset text; it stays at the 100 ms mode unless
     * initView reads 1000.
     */
    private int settingTimerUnitFlg = SETTING_100MILLISECOND_ID;
    /**
     * Static so the static onKeyDown can post to it; each onCreate creates a fresh handler on the
     * main thread.
     */
    private static Handler timeHandler;
    /**
     * True from a granted capture permission until stopservice runs or the save dialog is
     * cancelled; the back key, record button and save button branch on it.
     */
    public static boolean isStart = false;
    private Thread timeThread;
    /**
     * Loop condition of the timer thread; timerCount sets it, stopTimer and onDestroyView clear
     * it.
     */
    private boolean isRunning;
    /**
     * When set, the timer thread waits on sync after its current tick; resumeTimer and stopTimer
     * clear it and wake the thread.
     */
    private boolean pause;
    /**
     * True while the camera preview is the background; set false once an album picture has been
     * applied.
     */
    private boolean isCamera = false;
    private UploadDialogUtil m_pDialog = null;
    /**
     * True while the recording is paused; the record button resumes when it is set and pauses
     * otherwise.
     */
    public boolean isPause = false;
    /**
     * True while a canvas with a picture is shown instead of the camera; the back button then
     * returns to the camera instead of leaving.
     */
    public boolean isTuYa = false;
    /**
     * Cleared on each record-button press and set on each pauseRecorder call.
     */
    public boolean isSWITCH = false;
    /**
     * Temporary recording file under App.FILE_NAME; saveView sets it and the OK button renames it
     * to the chosen name.
     */
    private File file = null;
    /**
     * Creation time of the fragment at whole-second precision, because it is parsed back from a
     * formatted timestamp string.
     */
    Date begin;
    Date end;
    Date end1;
    /**
     * Whole seconds between creation and a back-key press while not recording; message 5 compares
     * it with 2.5.
     */
    private long between1;
    private RecordVedioActivity recodecontex = null;
    /**
     * Whole seconds between creation and the latest click, used by the back button when not
     * recording.
     */
    private long between;
    /**
     * Extra key and the two reason values sent with ACTION_CLOSE_SYSTEM_DIALOGS, used by the
     * receiver to tell a home press from a recent-apps press.
     */
    private String SYSTEM_REASON = "reason";
    private String SYSTEM_HOME_KEY = "homekey";
    private String SYSTEM_HOME_KEY_LONG = "recentapps";
    private String reason = null;
    /**
     * One intent reused for every service command; it carries the capture permission result from
     * startScreenRecorder, so pause, resume and stop only change its action.
     */
    public static Intent intentScreen = null;
    private int showMin;
    private int showSec;
    /**
     * Set when recording starts while the camera preview is visible; the save dialog then takes
     * the thumbnail from the preview instead of resizedBitmap.
     */
    private boolean isCamereBegin;
    /**
     * Upload checkbox state from the save dialog; uploadHandler message 3 also reads it to decide
     * whether to close the screen.
     */
    boolean isCheck;
    Video video;
    /**
     * Two taps within 200 ms count as a double tap that toggles the tool bars and re-hides the
     * navigation bar.
     */
    private final int TIME_INTERRAL = 200;
    // 判断虚拟按键栏是否已经隐藏
    private boolean isNavigationBarHiden = false;
    private Button btnFlashLighting;
    private LinearLayout ll_hide_tool_bar;
    private RelativeLayout rl_left;
    private ImageView image_hide_tool_bar;
    // 判断ToolBar是否已经隐藏
    boolean isToolsBarHide = true;
    // 判断FlashLighting是否已经打开
    private boolean isFlashOn = false;
    /**
     * Feeds display rotation to the camera; enabled in cameraOrientionListener and disabled in
     * onDestroy.
     */
    private OrientationEventListener mOrientationEventListener;
    private WindowManager mWindowManager;
    /**
     * Times of the latest and previous taps, shared by the camera frame and all five canvases, so
     * a tap on one followed quickly by a tap on another also counts as a double tap.
     */
    long currentTime;
    long lastTime;
    private FrameLayout rl_left_bar;
    private RelativeLayout rl_right_bar;
    /**
     * Monitor for the timer thread's wait and the notify calls in resumeTimer and stopTimer.
     */
    private Object sync = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Message codes: 1 pause from pauseTimer, 2 resume from resumeTimer, 3 stop from
        // stopTimer, 4 home key, 5 back key when idle, 6 timer tick, 7 back key while recording.
        // Running on the main thread lets every case touch views directly.
        timeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Shows the idle icon and tells the service to pause; the timer thread is
                        // already held by the pause flag set in pauseTimer.
                        mRecordBt.setBackground(getResources().getDrawable(R.mipmap.lz));
                        pauseRecorder();
                        break;
                    case 2:
                        mRecordBt.setBackground(getResources().getDrawable(R.mipmap.luzhi_zanting));
                        ResumeRecorder();
                        break;
                    case 3:
                        mRecordBt.setBackground(getResources().getDrawable(R.mipmap.lz));
                        stopservice();
                        break;
                    case 4:
                        // Home key: sets pause so the timer thread waits after its current tick;
                        // isAdded guards the resource lookup because the broadcast can arrive
                        // while the fragment is detached.
                        pause = true;
                        if (isAdded()){
                            mRecordBt.setBackground(getResources().getDrawable(R.mipmap.lz));
                        }
                        pauseRecorder();
                        break;
                    // Back key while not recording. between1 is a long of whole seconds, so the
                    // test passes from 3 seconds on: created at 10:00:00 and pressed at 10:00:03
                    // gives 3 and finishes the activity; pressed at 10:00:02 gives 2 and does
                    // nothing.
                    case 5:
                        String endTime = TimestampUtil.getCurrentDateTime();
                        try {
                            end1 = dfs.parse(endTime);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        between1 = (end1.getTime() - begin.getTime()) / 1000;//除以1000是为了转换成秒
                        if (between1 > 2.5) {
                            recodecontex = (RecordVedioActivity) getActivity();
                            recodecontex.finish();
                        }
                        break;
                    // Tick display. In 100 ms mode mlCount 1234 gives totalSec 123, yushu 4, so
                    // 02:03:4; in one-second mode mlCount 75 gives 01:15.
                    case 6:
                        int totalSec = 0;
                        int yushu = 0;
                        if (SETTING_SECOND_ID == settingTimerUnitFlg) {
                            totalSec = (int) mlCount;
                        } else if (SETTING_100MILLISECOND_ID == settingTimerUnitFlg) {
                            totalSec = (int) (mlCount / 10);
                            yushu = (int) (mlCount % 10);
                        }

                        showMin = totalSec / 60;
                        showSec = totalSec % 60;

                        try {
                            if (SETTING_SECOND_ID == settingTimerUnitFlg) {
                                mRecordTimeTv.setText(String.format("%1$02d:%2$02d", showMin, showSec));
                            } else if (SETTING_100MILLISECOND_ID == settingTimerUnitFlg) {
                                mRecordTimeTv.setText(String.format("%1$02d:%2$02d:%3$d", showMin, showSec, yushu));
                            }
                        } catch (Exception e) {
                            // Plain concatenation if formatting throws, without zero padding.
                            mRecordTimeTv.setText(showMin + ":" + showSec + ":" + yushu);
                            e.printStackTrace();
                        }
                        break;
                    // Back key while recording: onKeyDown has already sent the pause action to the
                    // service; this stops the timer after its tick, updates the service and icon,
                    // and asks whether to save, discard or continue.
                    case 7:
                        mRecordBt.setBackground(getResources().getDrawable(R.mipmap.lz));
                        pause = true;
                        pauseRecorder();
                        showBackDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        // Must be created here, before any click or message parses an end time against begin.
        dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String beginTime = TimestampUtil.getCurrentDateTime();
        try {
            begin = dfs.parse(beginTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Listens for the app's phone-state action, screen off and close-system-dialogs; onDestroy
        // unregisters it.
        receiveCustomReceiver = new ReceiveCustomReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yiweike.PhoneStateListenerReceiver");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getActivity().registerReceiver(receiveCustomReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_record, container, false);
        // isNavigationBarHiden starts false, so this first toggle hides the navigation bar.
        setNavigationBarState();
        setNavigationBarColor();
        m_pDialog = new UploadDialogUtil(getActivity());
        // Registers the observer before the views exist; it only reads mViewPager and
        // mPaintViewList when an update arrives.
        ChoosePaintViewColorLisnter();
        // initView must run before initPaintFragment, which hides mPaintView found here.
        initView();
        initPaintFragment();
        cameraOrientionListener();
        return mView;
    }

    /**
     * Observer updates: type 11 selects a canvas by a 1-based page number string, so "3" shows
     * item 2; type 12 sets the current canvas stroke color from index 0 to 4, and other indexes
     * change nothing.
     */
    private void ChoosePaintViewColorLisnter() {
        uIObserver = new MainController.UIObserver() {
            @Override
            public void update(MainController.MainObserverModel observerModel) {
                switch (observerModel.type) {
                    case 11:
                        mViewPager.setCurrentItem(Integer.parseInt((String) observerModel.obj) - 1, false);
                        break;
                    case 12:
                        int selectColor = Integer.parseInt((String) observerModel.obj);
                        switch (selectColor) {
                            case 0:
                                mPaintViewList.get(mViewPager.getCurrentItem()).setStrokeColor(Color.BLACK);
                                break;
                            case 1:
                                mPaintViewList.get(mViewPager.getCurrentItem()).setStrokeColor(Color.WHITE);
                                break;
                            case 2:
                                mPaintViewList.get(mViewPager.getCurrentItem()).setStrokeColor(Color.BLUE);
                                break;
                            case 3:
                                mPaintViewList.get(mViewPager.getCurrentItem()).setStrokeColor(Color.RED);
                                break;
                            case 4:
                                mPaintViewList.get(mViewPager.getCurrentItem()).setStrokeColor(Color.parseColor("#ffb400"));
                                break;
                        }
                        break;

                }
            }
        };
        // 注册UI监听
        MainController.getInstance().init(getActivity());
        // onDestroyView removes this observer again.
        MainController.getInstance().addObserver(uIObserver);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 获取上下文
        this.mContext = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so fl is already bound; the preview is created only once and
        // placed in the camera frame, making the camera the first background.
        super.onActivityCreated(savedInstanceState);
        // 为摄像头分配空间
        if (mPreview == null) {
            mPreview = new CameraPreview(mContext);
        }

        fl.addView(mPreview);
        isCamera = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page-duration statistics for the analytics service, paired with onResume.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiveCustomReceiver != null) {
            getActivity().unregisterReceiver(receiveCustomReceiver);
            receiveCustomReceiver = null;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
            resizedBitmap.recycle();
            resizedBitmap = null;
            System.gc();
        }

        if (timeHandler != null) {
            timeHandler.removeCallbacks(null);
        }
        //关闭OrientationEventListener
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.disable();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Milliseconds of the latest activity result; appended to thumbnail names so saves of the same
     * name get different files.
     */
    private long thumBitmapTime;

    /**
     * Two results are handled: a granted screen capture starts the service and timer, and a picked
     * picture closes the camera, switches to drawing mode and becomes the current canvas
     * background.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        thumBitmapTime = System.currentTimeMillis();
        if (REQUEST_CODE_SCREEN_CAPTURE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Service first, then the tick thread, so both start from the same moment.
                startScreenRecorder(resultCode, data);
                timerCount();
                isStart = true;
                isPause = false;
                mRecordBt.setBackground(getResources().getDrawable(R.mipmap.luzhi_zanting));
                LogUtil.e("开始录屏");
            }
        } else if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Releases the camera before the picture replaces it; isCamera false records that
                // the background is now a picture.
                CameraPreview.closeCamera();
                isCamera = false;
                settingIconsState(false);
                if (data != null) {
                    uri = data.getData();
                    if (uri != null) {
                        // The picture is decoded from its file path and corrected by
                        // BitmapUtilWang; setImageView keeps the scaled result in resizedBitmap,
                        // and the decoded source is recycled right after.
                        bitmap = BitmapUtilWang.revisionImage(uriToRealPathModify(uri));
                        setImageView(bitmap);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                            System.gc();
                        }
                    }
                    // The preview is hidden whenever data is present, even if it has no URI.
                    mPreview.setVisibility(View.GONE);
                }
            } else {
                LogUtil.e("从相册获取图片失败");
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
        MainController.getInstance().removeObserver();
        // Interrupting wakes the timer thread from sleep or wait; with isRunning false it then
        // leaves its loop.
        isRunning = false;
        if (timeThread != null) {
            timeThread.interrupt();
            timeThread = null;
        }
    }

    /**
     * 图涂页面和摄像头显示状态的控制
     */
    private void settingIconsState(boolean tuya) {
        if (tuya) {
            mPaintView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mPreview.setVisibility(View.VISIBLE);
            btnFlashLighting.setVisibility(View.VISIBLE);
            mBackBt.setBackgroundResource(R.mipmap.luzhi_fanhui);
            mPaintView.setVisibility(View.GONE);
            mSelectCanvasView.setVisibility(View.GONE);
            isTuYa = false;
        } else {
            btnFlashLighting.setVisibility(View.GONE);
            mPaintView.setVisibility(View.VISIBLE);
            mBackBt.setBackgroundResource(R.mipmap.gb);
            mSelectCanvasView.setVisibility(View.VISIBLE);
            isTuYa = true;
        }

    }


    /**
     * 隐藏虚拟按键
     */
    private void setNavigationBarState() {
        if (!isNavigationBarHiden) {
            hideNavigationBar();
            isNavigationBarHiden = true;
        } else {
            showNavigationBar();
            isNavigationBarHiden = false;
        }
    }

    /**
     * 隐藏虚拟按键栏
     */
    private void hideNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION      //隐藏虚拟按键栏
                            | View.SYSTEM_UI_FLAG_FULLSCREEN           //隐藏通知栏
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
            );
        }

    }

    /**
     * 显示虚拟按键栏
     */
    private void showNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    /**
     * 设置虚拟按键栏的颜色
     */
    private void setNavigationBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setNavigationBarColor(getResources().getColor(R.color.color_navigation_bar));
        }
    }

    /**
     * 隐藏toolsBar
     */
    private void hideToolsBar() {
        if (isToolsBarHide) {
            rl_right_bar.setVisibility(View.GONE);
            Animation rightOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.video_right_bar_out);
            rl_right_bar.startAnimation(rightOutAnim);
            ObjectAnimator.ofFloat(rl_left, "translationX", rl_left.getTranslationX(), -getDpiToPx(R.dimen.d60)).setDuration(300).start();
            ObjectAnimator.ofFloat(ll_hide_tool_bar, "translationX", ll_hide_tool_bar.getTranslationX(), -getDpiToPx(R.dimen.d60)).setDuration(300).start();
            ObjectAnimator.ofFloat(image_hide_tool_bar, "rotationY", image_hide_tool_bar.getRotationY(), 180).setDuration(300).start();
            ObjectAnimator.ofFloat(mPaintView, "translationX", mPaintView.getTranslationX(), -getDpiToPx(R.dimen.d60)).setDuration(300).start();
            isToolsBarHide = false;
        } else {
            rl_right_bar.setVisibility(View.VISIBLE);
            Animation rightInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.video_right_bar_in);
            rl_right_bar.startAnimation(rightInAnim);
            ObjectAnimator.ofFloat(rl_left, "translationX", rl_left.getTranslationX(), -getDpiToPx(R.dimen.d0)).setDuration(300).start();
            ObjectAnimator.ofFloat(ll_hide_tool_bar, "translationX", ll_hide_tool_bar.getTranslationX(), -getDpiToPx(R.dimen.d0)).setDuration(300).start();
            ObjectAnimator.ofFloat(image_hide_tool_bar, "rotationY", image_hide_tool_bar.getRotationY(), 0).setDuration(300).start();
            ObjectAnimator.ofFloat(mPaintView, "translationX", mPaintView.getTranslationX(), -getDpiToPx(R.dimen.d0)).setDuration(300).start();
            isToolsBarHide = true;

        }
    }

    /**
     * Pixel size of a dimension resource, rounded to whole pixels.
     */
    private float getDpiToPx(int dpiId) {
        return getActivity().getResources().getDimensionPixelSize(dpiId);
    }

    /**
     * Builds five canvases in one pager; list order is one, two, three, five, four, and that order
     * is what page numbers and getCurrentItem refer to. The pager stays hidden until the
     * background button is pressed.
     */
    private void initPaintFragment() {
        mPaintView.setVisibility(View.GONE);
        // 新建一个画布的list
        mPaintViewList = new ArrayList<PaintCanvasView>();
        // 获得ViewPager

        mViewPager = (CustomViewPager) mView.findViewById(R.id.cavancs_vp);
        // 实例化画布
        PaintCanvasView one = new PaintCanvasView(getActivity());
        PaintCanvasView two = new PaintCanvasView(getActivity());
        PaintCanvasView three = new PaintCanvasView(getActivity());
        PaintCanvasView five = new PaintCanvasView(getActivity());
        PaintCanvasView four = new PaintCanvasView(getActivity());
        // 将画布添加到list
        mPaintViewList.add(one);
        mPaintViewList.add(two);
        mPaintViewList.add(three);
        mPaintViewList.add(five);
        mPaintViewList.add(four);
        // 实例化adapter的时候把list传过去
        NoScollorPageAdapter myAdapter = new NoScollorPageAdapter(mPaintViewList);
        // 设置ADAPTER
        mViewPager.setAdapter(myAdapter);
        // 设置当前页面 false不带动画 
        mViewPager.setCurrentItem(0, false);
        mViewPager.setVisibility(View.GONE);
        // Every canvas reports taps to the same double-tap detector.
        setClickListener(one);
        setClickListener(two);
        setClickListener(three);
        setClickListener(five);
        setClickListener(four);
    }

    /**
     * Double-tap check: taps at 1000 ms and 1150 ms differ by 150, below 200, so the tool bars
     * toggle. The first tap compares against 0 and never toggles; three quick taps toggle twice.
     */
    private void setClickListener(PaintCanvasView one) {
        one.setHideListener(new PaintCanvasView.HideListener() {
            @Override
            public void hide() {
                lastTime = currentTime;
                currentTime = System.currentTimeMillis();
                if (currentTime - lastTime < TIME_INTERRAL) {
                    hideToolsBar();
                    hideNavigationBar();
                }
            }
        });
    }

    /**
     * Binds the views, routes their clicks to onClick, and sets the tick length and label from the
     * stored timer unit; stored values other than 1000 and 100 leave the flag and label as
     * initialized.
     */
    private void initView() {
        rl_left_bar = (FrameLayout) mView.findViewById(R.id.rl_left_bar);
        rl_right_bar = (RelativeLayout) mView.findViewById(R.id.rl_right_bar);
        mBackBt = (Button) mView.findViewById(R.id.back);
        mChangeCavansBgBt = (Button) mView.findViewById(R.id.change_cavans_bg_bt);
        mSelectCanvasView = (SelectCanvasView) mView.findViewById(R.id.select_canvas_view);
        mRecordTimeTv = (TextView) mView.findViewById(R.id.record_time_tv);
        mRecordBt = (Button) mView.findViewById(R.id.record_bt);
        mSaveRecordVedioBt = (Button) mView.findViewById(R.id.save_record_vedio_bt);
        mPaintView = (PaintView) mView.findViewById(R.id.paint_layout);
        fl = (FrameLayout) mView.findViewById(R.id.fl);
        btnFlashLighting = (Button) mView.findViewById(R.id.btn_flash_lighting);
        ll_hide_tool_bar = (LinearLayout) mView.findViewById(R.id.ll_hide_tool_bar);
        rl_left = (RelativeLayout) mView.findViewById(R.id.rl_left);
        image_hide_tool_bar = (ImageView) mView.findViewById(R.id.image_hide_tool_bar);

        mBackBt.setOnClickListener(this);
        mChangeCavansBgBt.setOnClickListener(this);
        mSelectCanvasView.setOnClickListener(this);
        mRecordTimeTv.setOnClickListener(this);
        mRecordBt.setOnClickListener(this);
        mSaveRecordVedioBt.setOnClickListener(this);
        mPaintView.setOnClickListener(this);
        btnFlashLighting.setOnClickListener(this);
        ll_hide_tool_bar.setOnClickListener(this);
        AdjustLayout.adjustViewCustom(mPaintView, mChangeCavansBgBt, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0x1110, 0, 0);
        mPaintView.setColorCount(5);
        SharedPreferences shared = mContext.getSharedPreferences("mytimer_unit", Activity.MODE_PRIVATE);
        mlTimerUnit = shared.getLong("time_unit", 1000);
        if (1000 == mlTimerUnit) {
            settingTimerUnitFlg = SETTING_SECOND_ID;
            mRecordTimeTv.setText(R.string.init_time_second);
        } else if (100 == mlTimerUnit) {
            settingTimerUnitFlg = SETTING_100MILLISECOND_ID;
            mRecordTimeTv.setText(R.string.init_time_100millisecond);
        }
        // Taps on the camera frame feed the same double-tap detector as the canvases.
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTime = currentTime;
                currentTime = System.currentTimeMillis();
                if (currentTime - lastTime < TIME_INTERRAL) {
                    hideToolsBar();
                    hideNavigationBar();
                }
            }
        });
    }


    /**
     * Sends resume to the service when a recording intent exists; the toast and isPause change
     * happen either way.
     */
    private void ResumeRecorder() {
        if (intentScreen != null) {
            intentScreen.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
            mContext.startService(intentScreen);
        }
        ToastUtil.showToast(mContext, "继续", Toast.LENGTH_SHORT);
        isPause = false;
    }

    /**
     * Sends pause to the service when a recording intent exists, then marks the recording paused.
     */
    private void pauseRecorder() {
        if (intentScreen != null) {
            intentScreen.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
            mContext.startService(intentScreen);
        }
        ToastUtil.showToast(mContext, "暂停录屏", Toast.LENGTH_SHORT);
        isSWITCH = true;
        isPause = true;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        mPaintView.judgePaintColor();
        String endTime = TimestampUtil.getCurrentDateTime();
        try {
            end = dfs.parse(endTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        between = (end.getTime() - begin.getTime()) / 1000;//除以1000是为了转换成秒
        switch (v.getId()) {
            case R.id.back:
                // Recording in camera mode pauses and offers the save dialog; in drawing mode the
                // back button only returns to the camera.
                if (isStart&&!isTuYa) {
                    pauseTimer(false);
                    showBackDialog();
                }
                if (isTuYa) {
                    isCamera = true;
                    settingIconsState(isTuYa);
                    break;
                }
                // Scans the first file FileUtils has listed so the gallery sees it before the
                // screen may close.
                if (FileUtils.ListFile.size() > 0) {
                    updateGallery(FileUtils.ListFile.get(0));
                }
                if (isStart) {
                    pauseTimer(false);
                }else{
                    // Same 3-second rule as message 5: whole seconds must exceed 2.5 before an
                    // idle screen closes.
                    if (between > 2.5) {
                        recodecontex = (RecordVedioActivity) getActivity();
                        recodecontex.finish();
                    }
                }
                break;
            case R.id.change_cavans_bg_bt:
                // The pager is shown first so the picked picture lands on a visible canvas; both
                // branches open the album.
                mViewPager.setVisibility(View.VISIBLE);
                if (isCamera) {
                    openAlbum();
                } else {
                    openAlbum();
                }
                break;
            case R.id.btn_flash_lighting:
                controlLighting();
                break;
            case R.id.record_bt:
                isSWITCH = false;
                // Not recording: asks the system for capture permission, and onActivityResult
                // continues; recording: toggles between pause and resume.
                if (!isStart) {
                    // Recording that starts on the camera view takes its thumbnail from the
                    // preview rather than from the canvas background.
                    if (mPreview.getVisibility() == View.VISIBLE) {
                        isCamereBegin = true;
                        mPreview.isFinish = false;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        MediaProjectionManager manager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        Intent permissionIntent = manager.createScreenCaptureIntent();
                        startActivityForResult(permissionIntent, REQUEST_CODE_SCREEN_CAPTURE);
                    } else {
                        // Below Lollipop no recording starts; only the toast is shown.
                        ToastUtil.showToast(getActivity(), "请先root您的手机", Toast.LENGTH_LONG);
                    }

                } else {
                    if (isPause) {
                        resumeTimer();
                    } else {
                        pauseTimer(false);
                    }
                }
                break;
            case R.id.save_record_vedio_bt:
                saveView();
                break;
        }
    }

    /**
     * 控制Flash
     */
    private void controlLighting() {
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (isFlashOn) {
                isFlashOn = false;
                btnFlashLighting.setSelected(false);
                // 关闭 Flash
                CameraPreview.getMyParam().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                isFlashOn = true;
                btnFlashLighting.setSelected(true);
                // 开启 Flash
                CameraPreview.getMyParam().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            CameraPreview.getmCamera().setParameters(CameraPreview.getMyParam());
        }
    }

    /**
     * 检测rotation角度
     */
    private void cameraOrientionListener() {
        mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mOrientationEventListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                Display display = mWindowManager.getDefaultDisplay();
                int rotation = display.getRotation();
                Log.i("iouhn", "orroo:" + rotation);
                cameraPreviewOriention(rotation);
            }
        };
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    /**
     * 检测rotation角度枚举
     *
     * @param oriention
     */
    private void cameraPreviewOriention(int oriention) {
        int temp = -1;
        if (temp != oriention) {
            // ROTATION_90 and ROTATION_270 are the two landscape display
            // rotations; the preview is turned 0 or 180 degrees to match, and portrait rotations
            // leave it unchanged. temp is always -1, so the outer check passes for every value
            // getRotation returns.
            if (oriention == Surface.ROTATION_90) {
                CameraPreview.getmCamera().setDisplayOrientation(0);
            }
            if (oriention == Surface.ROTATION_270) {
                CameraPreview.getmCamera().setDisplayOrientation(180);
            }
        }
    }

    /**
     * 保存录屏视频
     */
    private void saveView() {
        file = new File(App.FILE_NAME + "###.mp4");
        if (isStart) {
            stopTimer();
            updateGallery(file.toString());
            saveVideoDialog = new SaveVideoDialog.Builder(getActivity())
                    .setCancelBtn(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveVideoDialog.dismiss();
                            // Cancel path: removes the temporary recording, returns to the camera
                            // if a canvas was shown, and clears count and label for a new
                            // recording.
                            deleteFile(App.FILE_NAME + "###.mp4");
                            stopservice();
                            if (isTuYa) {
                                isCamera = true;
                                settingIconsState(isTuYa);
                            }
                            mRecordBt.setBackground(getResources().getDrawable(R.mipmap.lz));
                            resertTimer();
                            if (SETTING_SECOND_ID == settingTimerUnitFlg) {
                                mRecordTimeTv.setText(R.string.init_time_second);
                            } else if (SETTING_100MILLISECOND_ID == settingTimerUnitFlg) {
                                mRecordTimeTv.setText(R.string.init_time_100millisecond);
                            }
                            isStart = false;
                        }
                    })
                    .setOkBtn(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            newName = saveVideoDialog.getName();
                            // An empty name keeps the dialog open and saves nothing.
                            if (newName.isEmpty()) {
                                ToastUtil.showToast(getActivity(), "名称不能为空", Toast.LENGTH_SHORT);
                                return;
                            }
                            saveVideoDialog.dismiss();
                            isCheck = saveVideoDialog.isChecked();
                            // finish() does not stop this callback, so renaming, thumbnail and
                            // database steps below still run when upload was not chosen.
                            if (!isCheck) {
                                getActivity().finish();
                            }
                            String newPath = App.FILE_NAME + newName + ".mp4";
                            file.renameTo(new File(newPath));
                            Bitmap imageBitmap = null;
                            // Thumbnail source: the camera preview if recording began on it,
                            // otherwise the scaled album picture.
                            if (isCamereBegin) {
                                imageBitmap = mPreview.getBitmap();
                            } else {
                                imageBitmap = resizedBitmap;
                            }
                            try {
                                // Writes a full thumbnail, then a copy with height 200 under
                                // Thum/phone; if either step fails, imagePath keeps whatever it
                                // held before.
                                String path = BitmapUtil.saveToSD(imageBitmap, App.FILE_NAME + "Thum/", newName + "_" + thumBitmapTime + ".jpg");
                                if (path != null) {
                                    imagePath = BitmapUtil.saveIamgeBySpecilHeight(path, 0, 200, App.FILE_NAME + "Thum/phone/", newName + "_" + thumBitmapTime + ".jpg");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.i("VKTESTTAG", "add vedio to db");
                            video = new Video();
                            video.setTitle(newName);
                            video.setPath(App.FILE_NAME + newName + ".mp4");
                            video.setThumbPath(imagePath);
                            video.setDayTime(TimestampUtil.getCurrentDate());
                            // mlCount counts ticks of mlTimerUnit ms; in 100 ms mode 125 ticks give 12500.
                            video.setDuration(mlCount * mlTimerUnit);
                            addToDB(video);
                            if (isCheck) {
                                Log.i("VKTESTTAG", "update is checked");
                                // -1 shows a toast and returns before the upload and the RxBus
                                // event; 1 to 3 show the mobile-data warning when App.allow_play
                                // is false, and the upload still starts because that dialog only
                                // dismisses.
                                int netOrError = NetworkUtil.getNetworkClass(getActivity());
                                switch (netOrError) {
                                    case -1:
                                        ToastUtil.showToast(getActivity(), "网络较差，请稍候再试", Toast.LENGTH_SHORT);
                                        return;
                                    case 1:
                                    case 2:
                                    case 3:
                                        if (App.allow_play == false) {
                                            showNetErrorDialog(getActivity());
                                        }
                                        break;
                                }

                                // Only one upload runs at a time: a new task is created only when
                                // no task is registered, and it reports to uploadHandler.
                                if (QCloudTask.getqCloudTask() == null) {
                                    QCloudTask qCloudTasksf = QCloudTask.getInstance();
                                    qCloudTasksf.init(video, getActivity(), uploadHandler, true);
                                    qCloudTasksf.execute("start");
                                } else {
                                    ToastUtil.showToast(getActivity(), "已有视频在后台上传中，请稍后", Toast.LENGTH_LONG);
                                }

                            } else {
                                App.isyunpan = false;
                            }
                            // Tells RxBus subscribers that the video list changed.
                            RxBus.getInstance().send("update");
                        }
                    })
                    .show();
        } else {
            ToastUtil.showToast(mContext, "尚未录制,无内容保存", Toast.LENGTH_SHORT);

        }
    }

    /**
     * 通知媒体库扫描文件
     */
    private void updateGallery(String filename)//filename是我们的文件全名，包括后缀哦
    {
        MediaScannerConnection.scanFile(getActivity(),
                new String[]{filename}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }


    /**
     * 暂停计时
     */
    private void pauseTimer(boolean isSave) {
        pause = true;
        if (!isSave) {
            timeHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 开始计时
     */
    private void timerCount() {
        // Counts one tick per mlTimerUnit ms; on every tick mlCount is incremented and message 6
        // redraws the time.
        isRunning = true;
        // A pause from before this recording (a call, screen off, home) must not hold the new timer.
        pause = false;
        timeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    try {
                        // An interrupt only ends the sleep early; the loop still counts this tick
                        // before it checks isRunning again.
                        Thread.sleep(mlTimerUnit);
                    } catch (InterruptedException e) {
                    }
                    mlCount++;
                    timeHandler.sendEmptyMessage(6);
                    // Pause is checked after each tick, so a pause 50 ms into a 100 ms tick lets
                    // that tick finish and be counted before the thread waits.
                    synchronized (sync) {
                        if (pause) {
                            try {
                                // Released by notify in resumeTimer or stopTimer, or by the
                                // interrupt in onDestroyView.
                                sync.wait();
                            } catch (InterruptedException ex) {
                            }
                        }
                    }
                }
            }
        });
        timeThread.start();
    }

    /**
     * The thread cannot test pause until this lock is released, so notifying before clearing the
     * flag still leaves it running; if it was not waiting yet, the cleared flag keeps it from
     * waiting. Message 2 resumes the service and icon.
     */
    private void resumeTimer() {
        synchronized (sync) {
            sync.notify();
            pause = false;
            timeHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Stops counting and, through message 3, the recorder service as well.
     */
    private void stopTimer() {
        // The thread leaves its loop after its current sleep, or at once when it waits paused;
        // mlCount is kept for the saved duration and cleared separately in resertTimer.
        isRunning = false;
        pause = false;
        synchronized (sync) {
            sync.notify();
        }
        timeHandler.sendEmptyMessage(3);
    }

    /**
     * Clears the count; only the save dialog's cancel path calls it.
     */
    private void resertTimer() {
        mlCount = 0;
    }


    /**
     * 点击Back键显示的dialog，提醒保存视频
     */
    private BackVedioDialog backVedioDialog;
    /**
     * Kept as a field because its own button callbacks dismiss it and read its name and checkbox.
     */
    SaveVideoDialog saveVideoDialog;

    private void showBackDialog() {
        backVedioDialog = new BackVedioDialog.Builder(getActivity())
                .setCancelBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backVedioDialog.dismiss();
                        resumeTimer();
                    }
                })
                .setOkBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backVedioDialog.dismiss();
                        stopTimer();
                        deleteFile(App.FILE_NAME + "###.mp4");
                        if (SETTING_SECOND_ID == settingTimerUnitFlg) {
                            mRecordTimeTv.setText(R.string.init_time_second);
                        } else if (SETTING_100MILLISECOND_ID == settingTimerUnitFlg) {
                            mRecordTimeTv.setText(R.string.init_time_100millisecond);
                        }
                        getActivity().finish();
                    }
                })
                .setSave(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backVedioDialog.dismiss();
                        saveView();
                    }
                }).show();
    }

    /**
     * 添加视频到DB
     */
    private void addToDB(Video video) {
        // Stores the saved recording in the local video database.
        LocalVideoManager manager = LocalVideoManager.getInstance(getActivity());
        manager.add(video);
    }

    private Uri uri = null;
    private Bitmap bitmap = null;
    /**
     * Scaled album picture, used as the canvas background and as the thumbnail when recording
     * began on a canvas; onDestroy recycles it.
     */
    private Bitmap resizedBitmap = null;
    private BitmapFactory.Options options = null;
    private ContentResolver cr = null;
    /**
     * Path of the height-200 thumbnail, stored on the saved Video.
     */
    String imagePath;
    private Intent intentImage;

    /**
     * 开启telecast录屏服务
     *
     * @param resultCode
     * @param data
     */
    private void startScreenRecorder(int resultCode, Intent data) {
        intentScreen = new Intent(mContext, ScreenRecorderService.class);
        intentScreen.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
        intentScreen.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
        intentScreen.putExtras(data);
        mContext.startService(intentScreen);
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        intentImage = new Intent();
        intentImage.setType("image/*");
        intentImage.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentImage, PICK_IMAGE_ACTIVITY_REQUEST_CODE);

    }

    /**
     * 不使用WiFi时的提示
     *
     * @param context
     */
    private void showNetErrorDialog(Context context) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage("正在使用2G/3G/4G网络，上传微课会产生超额流量费。");
        builder.setTitle("提示");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * 从相册获得的图片日过比较大的话，就缩放
     *
     * @param
     */
    private void setImageView(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int newWidth = mViewPager.getMeasuredWidth();
        int newHeight = mViewPager.getMeasuredHeight();
        float scaleWidth;
        float scaleHeight;
        Matrix matrix;
        if (newWidth <= newHeight) {
            scaleWidth = ((float) newHeight) / width;
            scaleHeight = ((float) newWidth) / height;
        } else {
            scaleWidth = ((float) newWidth) / width;
            scaleHeight = ((float) newHeight) / height;
        }

        matrix = new Matrix();
        matrix.postScale(getMin(scaleWidth, scaleHeight), getMin(scaleWidth, scaleHeight));
        resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        // The scaled picture becomes the background of the canvas currently shown.
        mPaintViewList.get(mViewPager.getCurrentItem()).setBkBitmap(resizedBitmap);
    }

    /**
     * The smaller factor keeps both sides within the target.
     */
    private float getMin(float scaleWidth, float scaleHeight) {
        return scaleHeight < scaleWidth ? scaleHeight : scaleWidth;
    }

    /**
     * 关闭telecast录屏服务
     */
    public static void stopservice() {
        intentScreen.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
        mContext.startService(intentScreen);
        isStart = false;
    }

    /**
     * 新建一个UI监听器
     */
    MainController.UIObserver uIObserver = null;

    /**
     * Back while recording pauses the service at once, then message 7 pauses the timer and opens
     * the back dialog; back while idle goes to message 5. It returns true for every key code.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isStart) {
                if (intentScreen != null) {
                    intentScreen.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
                    mContext.startService(intentScreen);
                }
                timeHandler.sendEmptyMessage(7);
            } else {
                timeHandler.sendEmptyMessage(5);
            }
        }
        return true;
    }

    /**
     * 处理接收到的广播
     */
    public class ReceiveCustomReceiver extends BroadcastReceiver {
        public ReceiveCustomReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.yiweike.PhoneStateListenerReceiver".equals(action)) {
                pauseTimer(false);
            }
            // 监听息屏
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                pauseTimer(false);
            }
            // Home键监听
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序直接进入到后台
                    timeHandler.sendEmptyMessage(4);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,show systemDialog
                }
            }
        }
    }

    private ReceiveCustomReceiver receiveCustomReceiver = null;

    /**
     * 之前版本的uri_path
     *
     * @param uri
     * @return
     */
    public String uriToRealPathModify(Uri uri) {
        String imgPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            imgPath = UriUtil.getImageAbsolutePath(getActivity(), uri);
        } else {
            imgPath = getRealPathFromURIModify(uri);
        }
        return imgPath;
    }

    /**
     * Returns the file path from the first row, or null when the query returns no rows.
     */
    public String getRealPathFromURIModify(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * Queries the image's orientation column; returns null when the query gives no cursor or no
     * rows.
     */
    public String getPathOriention(Uri contentUri) {
        String res = null;
        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        Cursor cur = getActivity().getContentResolver().query(contentUri, orientationColumn, null, null, null);
        if (cur != null && cur.moveToFirst()) {
            int orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
            int column_index = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cur.getString(column_index);
        }
        return res;
    }

    //上传加载dialog
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (!m_pDialog.isShow()) {
                        m_pDialog.showSizeDialog();
                    }
                    break;
                case 3:
                    ToastUtil.showToast(mContext, "上传完成", Toast.LENGTH_SHORT);
                    // After a successful upload the screen closes only if upload was chosen at
                    // save time and the activity is still there and alive.
                    if (isCheck) {
                        if (getActivity() != null && getActivity().isDestroyed()==false) {
                            getActivity().finish();
                        }
                    }
                    m_pDialog.dismiss();
                    break;
                case 4:
                    ToastUtil.showToast(mContext, "网络不稳定，请稍后再试", Toast.LENGTH_SHORT);
                    m_pDialog.dismiss();
                    break;
                case 5:
                    Intent intent = new Intent(getActivity(), YiTiKuRegister.class);
                    getActivity().startActivity(intent);
                    break;
            }
        }

    };
    private Cursor cursor = null;
    private String path = null;

    // 时间格式化
    private SimpleDateFormat dfs = null;

    /**
     * Deletes only an existing regular file; a missing path or a directory returns false.
     */
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }


}
