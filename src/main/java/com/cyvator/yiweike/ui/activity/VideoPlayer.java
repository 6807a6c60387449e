/*
 * Full-screen landscape player. onCreate reads the extras, shows the title and the share button,
 * then either starts VideoView on the path or goes straight to the error dialog. Sharing pauses
 * playback and passes the cloud data on to ShareVideoDialog. Player errors lead to the same
 * dialog, whose OK closes the screen while its cancel leaves it open. Playback pauses in onPause
 * and is released in onDestroy.
 */
package com.cyvator.yiweike.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.dialog.MediaPlayerErrorDialog;

import java.io.File;

/**
 * 视频播放页面: plays the file in the "Uri" extra under its "title". A cloud lecture
 * ("isCloud", "fileId", "imageUrl") can be shared from here; a file that is missing or that the
 * player rejects gets MediaPlayerErrorDialog.
 */
public class VideoPlayer extends Activity implements View.OnClickListener, MediaPlayer.OnErrorListener {

    private VideoView videoView;
    private TextView tv_title;
    private Button btn_share;
    private String path;
    private String title;
    private String fileId;
    private String imageUrl;
    private MediaPlayerErrorDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.video_player);
        path = getIntent().getStringExtra("Uri");
        title = getIntent().getStringExtra("title");
        fileId = getIntent().getStringExtra("fileId");
        // fileId and imageUrl are only passed on to the share dialog and stay null when the intent
        // lacks them.
        imageUrl = getIntent().getStringExtra("imageUrl");

        videoView = (VideoView) findViewById(R.id.video_view);
        tv_title = (TextView) findViewById(R.id.tv_player_title);
        btn_share = (Button) findViewById(R.id.btn_player_share);
        findViewById(R.id.btn_player_back).setOnClickListener(this);
        btn_share.setOnClickListener(this);
        tv_title.setText(title);
        // Only a lecture that is in the cloud has a link to share.
        btn_share.setVisibility(getIntent().getBooleanExtra("isCloud", false) ? View.VISIBLE : View.GONE);

        // A null path or a missing file never reaches VideoView, so no media controller is set up
        // for it.
        if (path == null || !new File(path).exists()) {
            showErrorDialog();
        } else {
            videoView.setMediaController(new MediaController(this));
            videoView.setOnErrorListener(this);
            videoView.setVideoPath(path);
            videoView.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_player_back:
                finish();
                break;
            case R.id.btn_player_share:
                // Paused so the lecture stops while the share screen is on top; onResume does not
                // start it again.
                videoView.pause();
                Intent intent = new Intent(this, ShareVideoDialog.class);
                intent.putExtra("fileId", fileId);
                intent.putExtra("image", imageUrl);
                intent.putExtra("videoName", title);
                intent.putExtra("isShow", true);
                intent.putExtra("isPlayer", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showErrorDialog();
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // does not call a completion listener.
        return true;
    }

    private void showErrorDialog() {
        // Keeps a second dialog from stacking up when the player reports several errors in a row.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        errorDialog = new MediaPlayerErrorDialog.Builder(this)
                .setText("抱歉，该视频无法播放")
                .setOkBtn("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // errorDialog is read at tap time, after show() has returned and the field
                        // has been assigned.
                        errorDialog.dismiss();
                        finish();
                    }
                })
                .setCancelBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player stays open with nothing playing.
                        errorDialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Playback stops when the screen is left, and it does not resume by itself on return.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs when no path was ever set, as with a missing file.
        videoView.stopPlayback();
    }
}
