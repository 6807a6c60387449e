/*
 * onStartCommand dispatches on the intent's action. Starting builds a MediaProjection, a
 * MediaRecorder fed from a surface, and a virtual display that mirrors the screen onto that
 * surface. Stopping tears these down in reverse order and lists the finished file in
 * FileUtils.ListFile. The service stops itself after any command that leaves no recorder running,
 * so it lives only while a recording exists.
 */
package com.cyvator.yiweike.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.util.DisplayMetrics;

import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.utils.FileUtils;
import com.cyvator.yiweike.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录屏服务: records the screen through MediaProjection into App.FILE_NAME + "###.mp4", the file the
 * save dialogs rename. The recorders send ACTION_START (with EXTRA_RESULT_CODE and the capture
 * permission's extras), then ACTION_PAUSE, ACTION_RESUME and ACTION_STOP; ACTION_QUERY_STATUS is
 * answered with the broadcast ACTION_QUERY_STATUS_RESULT.
 */
public class ScreenRecorderService extends Service {
    private static final String BASE = "com.serenegiant.service.ScreenRecorderService.";
    public static final String ACTION_START = BASE + "ACTION_START";
    public static final String ACTION_STOP = BASE + "ACTION_STOP";
    public static final String ACTION_PAUSE = BASE + "ACTION_PAUSE";
    public static final String ACTION_RESUME = BASE + "ACTION_RESUME";
    public static final String ACTION_QUERY_STATUS = BASE + "ACTION_QUERY_STATUS";
    public static final String ACTION_QUERY_STATUS_RESULT = BASE + "ACTION_QUERY_STATUS_RESULT";
    public static final String EXTRA_RESULT_CODE = BASE + "EXTRA_RESULT_CODE";
    public static final String EXTRA_QUERY_RESULT_RECORDING = BASE + "EXTRA_QUERY_RESULT_RECORDING";
    public static final String EXTRA_QUERY_RESULT_PAUSING = BASE + "EXTRA_QUERY_RESULT_PAUSING";

    private MediaProjection mProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mRecorder;
    private String mFile;
    /**
     * True only between a successful pause and the next resume or stop.
     */
    private boolean mPaused;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action and only reaches the stop check below.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START.equals(action)) {
            startRecording(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            // MediaRecorder.pause and resume exist only from API 24 (N); on older devices these
            // actions do nothing and the recording goes on.
            if (mRecorder != null && !mPaused && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mRecorder.pause();
                mPaused = true;
            }
        } else if (ACTION_RESUME.equals(action)) {
            if (mRecorder != null && mPaused && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mRecorder.resume();
                mPaused = false;
            }
        } else if (ACTION_STOP.equals(action)) {
            stopRecording();
        } else if (ACTION_QUERY_STATUS.equals(action)) {
            Intent result = new Intent(ACTION_QUERY_STATUS_RESULT);
            // Recording means that a recorder exists, so a paused recording reports true for both
            // extras.
            result.putExtra(EXTRA_QUERY_RESULT_RECORDING, mRecorder != null);
            result.putExtra(EXTRA_QUERY_RESULT_PAUSING, mPaused);
            sendBroadcast(result);
        }
        // The service lives only while it records.
        if (mRecorder == null) {
            // stopSelf(startId) stops the service only if no newer start request has arrived
            // since.
            stopSelf(startId);
        }
        // The system does not recreate the service after its process is killed.
        return START_NOT_STICKY;
    }

    private void startRecording(Intent intent) {
        if (mRecorder != null) {
            // A second ACTION_START while recording is ignored and keeps the first capture.
            return;
        }
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // A missing code defaults to 0, which is not RESULT_OK, and then no projection is
        // returned.
        mProjection = projectionManager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), intent);
        if (mProjection == null) {
            LogUtil.e("ScreenRecorderService", "no MediaProjection for this permission result");
            stopRecording();
            return;
        }
        // new Handler() uses the main looper, because onStartCommand runs on the main thread.
        mProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // The system or the user ended the capture.
                stopRecording();
            }
        }, new Handler());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The encoder wants even sizes.
        int width = metrics.widthPixels / 2 * 2;
        int height = metrics.heightPixels / 2 * 2;
        new File(App.FILE_NAME).mkdirs();
        // Every recording writes to this same path; the file keeps it until a save dialog renames
        // it.
        mFile = App.FILE_NAME + "###.mp4";
        // Without the microphone permission the recording is video only, and both the audio source
        // and the audio encoder are skipped.
        boolean withVoice = checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
        mRecorder = new MediaRecorder();
        try {
            if (withVoice) {
                // MediaRecorder needs its sources before the output format and its encoders after
                // it; other orders throw IllegalStateException.
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(mFile);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (withVoice) {
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mRecorder.setVideoSize(width, height);
            mRecorder.setVideoFrameRate(25);
            // Four bits per pixel: a 1080x1920 screen gives 1080 * 1920 * 4 = 8,294,400 bit/s.
            mRecorder.setVideoEncodingBitRate(width * height * 4);
            mRecorder.prepare();
            // Created after prepare(), because the recorder's input surface exists only from then
            // on.
            mVirtualDisplay = mProjection.createVirtualDisplay("ScreenRecorder", width, height,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mRecorder.getSurface(), null, null);
            mRecorder.start();
            mPaused = false;
        } catch (IOException | RuntimeException e) {
            LogUtil.e("ScreenRecorderService", "start failed: " + e);
            // Tears down whatever was built so far and leaves mRecorder null, so onStartCommand
            // then stops the service.
            stopRecording();
        }
    }

    private void stopRecording() {
        MediaRecorder recorder = mRecorder;
        // Cleared first so that the onStop callback fired by projection.stop() below finds no
        // recorder and does nothing a second time.
        mRecorder = null;
        if (recorder != null) {
            try {
                recorder.stop();
                // Only a file that stopped without an exception is listed, and it is listed once
                // even if the path is recorded again.
                if (!FileUtils.ListFile.contains(mFile)) {
                    FileUtils.ListFile.add(mFile);
                }
            } catch (RuntimeException e) {
                // Nothing usable was recorded.
                new File(mFile).delete();
            }
            // Runs in both branches, so the recorder is released even after a failed stop.
            recorder.release();
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        MediaProjection projection = mProjection;
        mProjection = null;
        if (projection != null) {
            projection.stop();
        }
        mPaused = false;
    }

    @Override
    public void onDestroy() {
        // Ends a capture that is still running when the service is destroyed; with nothing
        // running, every step is skipped.
        stopRecording();
        super.onDestroy();
    }
}
