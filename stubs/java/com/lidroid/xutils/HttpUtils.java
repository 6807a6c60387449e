// Stand-in for HttpUtils of the xUtils library, which Maven Central does not serve. Written from
// its callers (HttpCommonGetData, DownLoadTask): requests go out with HttpURLConnection on a
// worker thread and every callback is posted to the main thread, in the order onStart,
// onLoading..., then onSuccess or onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;
    /** Least time between two onLoading reports of a download. */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, and so does download. In xUtils, both return an HttpHandler that can cancel
     * the request.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        mainHandler.post(callBack::onStart);
        WORKERS.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = open(url);
                conn.setRequestMethod(method.name());
                byte[] body = (params == null ? "" : params.encodeBody()).getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                int code = conn.getResponseCode();
                if (code >= 300) {
                    fail(callBack, new HttpException(code + " " + conn.getResponseMessage()));
                    return;
                }
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                }
                final ResponseInfo<String> info = new ResponseInfo<>(text.toString("UTF-8"));
                mainHandler.post(() -> callBack.onSuccess(info));
            } catch (IOException | RuntimeException e) {
                fail(callBack, new HttpException(e));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Downloads url into the file target, making its folders. With autoResume an existing part of
     * the file is kept and only the rest is asked for (if the server answers 206). autoRename
     * (name the file after the server's answer) is not used by this app's callers, who pass false.
     * A failed download leaves what was written: the callers delete it.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         boolean autoRename, final RequestCallBack<File> callBack) {
        mainHandler.post(callBack::onStart);
        WORKERS.execute(() -> {
            HttpURLConnection conn = null;
            try {
                File file = new File(target);
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                long have = autoResume && file.isFile() ? file.length() : 0;
                conn = open(url);
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    fail(callBack, new HttpException(code + " " + conn.getResponseMessage()));
                    return;
                }
                boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                long current = append ? have : 0;
                long length = conn.getContentLengthLong();
                final long total = length < 0 ? 0 : length + current;
                long lastReport = Long.MIN_VALUE / 2;
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        long now = System.nanoTime() / 1000000;
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            postLoading(callBack, total, current);
                        }
                    }
                }
                postLoading(callBack, total, current);
                final ResponseInfo<File> info = new ResponseInfo<>(file);
                mainHandler.post(() -> callBack.onSuccess(info));
            } catch (IOException | RuntimeException e) {
                fail(callBack, new HttpException(e));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private void postLoading(final RequestCallBack<File> callBack, final long total, final long current) {
        mainHandler.post(() -> callBack.onLoading(total, current, false));
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error) {
        final String msg = error.getMessage();
        mainHandler.post(() -> callBack.onFailure(error, msg));
    }
}
