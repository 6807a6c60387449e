/*
 * Shows a full-screen panel of share targets for one video; the caller passes the file id, an
 * image URL or path, the video name and display flags in the intent. onCreate builds the share
 * link from the file id, can lock the screen to landscape, and initViews picks the share image and
 * shows or hides the top header. Each target click builds a ShareAction with the same text, title,
 * image and link. One shared listener shows the result, logs an event tagged with the platform
 * name from sharedFrom to both stats agents, and closes the activity. onActivityResult passes
 * results on to UMShareAPI so these callbacks can arrive.
 */
package com.cyvator.yiweike.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.wbtech.ums.UmsAgent;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.utils.BitmapUtil;
import com.cyvator.yiweike.utils.StringUtil;
import com.cyvator.yiweike.utils.ToastUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ShareVideoDialog extends Activity implements View.OnClickListener {

    private ImageView backIv;
    private TextView qqSahreTv;
    private TextView friendsShareTv;
    private TextView qzonShareTv;
    private TextView weboShareTv;
    private TextView wechatShareTv;
    private LinearLayout ll_share_back;

    private UMImage umImage;
    private ImageView shareTopImg;
    private TextView shareTopMsg;
    private View lineView;
    private String fileId;
    private String videoUrl;
    private String videoName;
    private String imageUrl;
    /**
     * Read from the "isShow" extra (default false); controls whether the header icon, message and
     * divider are shown.
     */
    private boolean isShow;
    /**
     * Set in onClick just before share(), so the callbacks tag their events with the platform that
     * was chosen.
     */
    private String sharedFrom;
    //友盟分享回调
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showToast(ShareVideoDialog.this, "分享成功", Toast.LENGTH_SHORT);
            StatService.onEvent(ShareVideoDialog.this, "shareSuccess", sharedFrom, 1);
            UmsAgent.onEvent(ShareVideoDialog.this, "shareSuccess", sharedFrom, 1);
            closeActivity();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showToast(ShareVideoDialog.this, "分享失败", Toast.LENGTH_SHORT);
            StatService.onEvent(ShareVideoDialog.this, "shareFailed", sharedFrom, 1);
            UmsAgent.onEvent(ShareVideoDialog.this, "shareFailed", sharedFrom, 1);
            closeActivity();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showToast(ShareVideoDialog.this, "分享取消", Toast.LENGTH_SHORT);
            StatService.onEvent(ShareVideoDialog.this, "shareCancel", sharedFrom, 1);
            UmsAgent.onEvent(ShareVideoDialog.this, "shareCancel", sharedFrom, 1);
            closeActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.share_video_dialog);
        fileId = getIntent().getStringExtra("fileId");
        imageUrl = getIntent().getStringExtra("image");
        videoUrl ="http://video.example/play/"+fileId;
        videoName = getIntent().getStringExtra("videoName");
        // Defaults to false when the extra is absent, which hides the header.
        isShow = getIntent().getBooleanExtra("isShow", false);
        // Only a true "isPlayer" extra locks the activity to landscape; otherwise the orientation
        // is not changed.
        if (getIntent().getBooleanExtra("isPlayer", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Must come after the intent fields are read, because initViews uses isShow and imageUrl.
        initViews();

    }

    private void initViews() {
        shareTopImg = (ImageView) findViewById(R.id.share_top_icon);
        shareTopMsg = (TextView) findViewById(R.id.share_top_msg);
        lineView = findViewById(R.id.share_top_line);
        qqSahreTv = (TextView) findViewById(R.id.share_qq_tv);// QQ
        qzonShareTv = (TextView) findViewById(R.id.share_qzon_tv);// QQ空间
        friendsShareTv = (TextView) findViewById(R.id.share_friends_tv);// 朋友圈
        weboShareTv = (TextView) findViewById(R.id.share_weibo_tv);// 新浪微博
        wechatShareTv = (TextView) findViewById(R.id.share_wx_tv);// 微信

        backIv = (ImageView) findViewById(R.id.back_iv);// 返回dialog
        ll_share_back = (LinearLayout) findViewById(R.id.ll_share_back);

        ll_share_back.setOnClickListener(this);
        qqSahreTv.setOnClickListener(this);
        qzonShareTv.setOnClickListener(this);
        friendsShareTv.setOnClickListener(this);
        weboShareTv.setOnClickListener(this);
        wechatShareTv.setOnClickListener(this);
        if (isShow) {
            shareTopImg.setVisibility(View.VISIBLE);
            shareTopMsg.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            shareTopImg.setVisibility(View.GONE);
            shareTopMsg.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        // The checks run in this order: an empty value uses the launcher icon; a value containing
        // "http" is used as a remote URL; otherwise one containing "mp4" gets a thumbnail taken
        // from the video file; anything else is decoded as a local image file. A value containing
        // both "http" and "mp4" takes the URL branch.
        if(!StringUtil.getInstance().isEmpty(imageUrl)){
            if(imageUrl.contains("http")){
                umImage = new UMImage(this, imageUrl);//网络图片
            }else if(imageUrl.contains("mp4")){
                umImage = new UMImage(this,BitmapUtil.getVideoThumbnail(imageUrl));//本地缩略图
            }else{
                // getLoacalBitmap returns null when the path cannot be opened or decoded.
                umImage = new UMImage(this, getLoacalBitmap(imageUrl));
            }
        }else{
            umImage = new UMImage(this, R.mipmap.ic_launcher);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share_back:
                closeActivity();
                break;
            case R.id.share_wx_tv: // 微信
                // Only the two WeChat targets check for an installed client first; the QQ, Qzone
                // and Weibo cases go straight to share().
                if (isWeixinAvilible(ShareVideoDialog.this)) {
                    // Set before share() so the listener tags its event with this platform.
                    sharedFrom = "WEIXIN";
                    new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener)
                            .withText("快来看我用《易微课》在手机上录制的微课视频！")
                            .withTitle(videoName)
                            .withMedia(umImage)
                            .withTargetUrl(videoUrl)
                            .share();
                } else {
                    ToastUtil.showToast(ShareVideoDialog.this, "请安装微信客户端", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.share_friends_tv:// 朋友圈
                if (isWeixinAvilible(ShareVideoDialog.this)) {
                    sharedFrom = "WEIXIN_CIRCLE";
                    new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener)
                            .withText("快来看我用《易微课》在手机上录制的微课视频！")
                            .withTitle(videoName)
                            .withMedia(umImage)
                            .withTargetUrl(videoUrl)
                            .share();
                } else {
                    ToastUtil.showToast(ShareVideoDialog.this, "请安装微信客户端", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.share_qq_tv: // qq
                sharedFrom = "QQ";
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withText("快来看我用《易微课》在手机上录制的微课视频！")
                        .withTitle(videoName)
                        .withMedia(umImage)
                        .withTargetUrl(videoUrl)
                        .share();
                break;
            case R.id.share_qzon_tv: // qq空间
                sharedFrom = "QZONE";
                new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withText("快来看我用《易微课》在手机上录制的微课视频！")
                        .withTitle(videoName)
                        .withMedia(umImage)
                        .withTargetUrl(videoUrl)
                        .share();
                break;
            case R.id.share_weibo_tv: // 新浪微博
                sharedFrom = "SINA";
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener)
                        .withText("快来看我用《易微课》在手机上录制的微课视频！")
                        .withTitle(videoName)
                        .withMedia(umImage)
                        .withTargetUrl(videoUrl)
                        .share();
                break;
            default:
                break;
        }

    }

    /**
     * Goes through every installed package, looking for an exact match on the package name.
     * Returns false when the list is null or nothing matches.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to UMShareAPI, which reports the outcome of a share through the
        // listener given to setCallback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //从本地路径读取图片
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        // A null path returns null at once. try-with-resources closes the stream; an IOException,
        // including a missing file, is printed and null is returned. decodeStream also returns
        // null for data it cannot decode.
        if (url != null) {
            try (FileInputStream fis = new FileInputStream(url)) {
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the pause calls so both analytics agents record the time this screen is
        // shown.
        StatService.onResume(this);
        UmsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        UmsAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeActivity();
    }

    public void closeActivity() {
        // overridePendingTransition comes right after finish so it applies to this close: no enter
        // animation (0) and modal_out_center as the exit.
        finish();
        overridePendingTransition(0, R.anim.modal_out_center);
    }
}
