/*
 * SQLite helper for yiweike.db at schema version 1. create hands out one shared instance, and
 * onCreate builds the three tables the first time the file is opened. addToDB only forwards a
 * recorded video to LocalVideoManager.
 */
package com.cyvator.yiweike.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.video.Video;

/**
 * The app's one database: recorded lectures (localvideo), their cloud copies per user
 * (usercloudvideo) and the users' settings (userconfig).
 */
public class DBManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "yiweike.db";
    private static DBManager instance;

    private DBManager(Context context) {
        // The application context lets the shared helper outlive the activity that created it.
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    /**
     * Synchronized so concurrent first calls build one helper; the context passed in later calls
     * is ignored.
     */
    public static synchronized DBManager create(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    /**
     * 添加录制的视频到本地视频表
     */
    public static boolean addToDB(Video video, Context context) {
        return LocalVideoManager.getInstance(context).add(video);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE localvideo (_id INTEGER PRIMARY KEY AUTOINCREMENT, videoName TEXT, imageUrl TEXT,"
                + " duration INTEGER, createTime TEXT, vidoPath TEXT, isCloud INTEGER)");
        // localVideoId holds a localvideo _id, but the schema declares no foreign key, so nothing
        // checks that the row exists.
        db.execSQL("CREATE TABLE usercloudvideo (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT,"
                + " localVideoId INTEGER, isCloud INTEGER, fileId TEXT)");
        db.execSQL("CREATE TABLE userconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, userPhone TEXT,"
                + " isLogin INTEGER, classId TEXT, isCurrent INTEGER,"
                + " goodat TEXT, push_type INTEGER)");
    }

    /**
     * The body is empty, so after a version bump the existing tables stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
