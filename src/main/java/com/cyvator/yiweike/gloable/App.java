package com.cyvator.yiweike.gloable;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.retrofit.RetrofitNetWork;
import com.cyvator.yiweike.retrofit.RetrofitService;
import com.cyvator.yiweike.utils.ACache;
import com.cyvator.yiweike.utils.HttpActionUtil;

/**
 * The application: holds the login state and settings shared by all screens, and the Retrofit
 * client of the app's server. The login that ACache keeps is restored on start.
 */
public class App extends Application {
    /** Folder of the recorded lectures, with a trailing slash. */
    public static String FILE_NAME;
    public static String user_id;
    public static String classid;
    public static String phone;
    public static boolean isLogin;
    /** Whether lectures may be uploaded or played over mobile data without a warning. */
    public static boolean allow_play;
    public static boolean isyunpan;
    public static RetrofitNetWork<RetrofitService> retrofitService;
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Built from the external storage root; ScreenRecorderService writes its recordings here.
        FILE_NAME = Environment.getExternalStorageDirectory() + "/Movies/YiWeiKe/";
        // Same server as HttpActionUtil: its feedback address minus the path gives the root URL.
        String root = HttpActionUtil.getInstance().getFankui().replace("Weike/getFeedback", "");
        // One client for the whole app, built before any screen can call it.
        retrofitService = RetrofitNetWork.getInstance(RetrofitService.class, root);
        ACache cache = ACache.get(this);
        // Each value is null when nothing was saved under its key.
        user_id = cache.getAsString("AppUserId");
        classid = cache.getAsString("AppClassId");
        phone = cache.getAsString("PhoneNumber");
        // Only a non-empty user_id counts as logged in.
        isLogin = user_id != null && !"".equals(user_id);
    }

    /**
     * 通知栏提示
     */
    public static void notication(Context context, int resId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder = new Notification.Builder(context);
        // From Android O a notification needs a channel, and creating one with an existing id
        // again is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("yiweike", label, NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("yiweike");
        }
        builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(label)
                .setContentText(context.getString(resId)).setAutoCancel(true);
        // The string id is also the notification id, so a second notice with the same text
        // replaces the first.
        manager.notify(resId, builder.build());
    }
}
