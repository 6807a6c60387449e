/*
 * Relays UI messages between widgets. A sender fills a MainObserverModel and passes it to
 * startUpdate, which queues it on a Handler bound to the main looper. handleMessage then gives
 * that same model to every registered UIObserver, in registration order. The observer list is
 * shared across threads and guarded by its own lock. init must run before the first startUpdate,
 * because startUpdate posts through mHandler.
 */
package com.cyvator.yiweike.ui.obser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面消息中心（单例）：控件之间通过它互相通知。
 * 发送方用 getObserverModel() 取一个消息，填好 type 和 obj 后调用 startUpdate，
 * 每个已注册的 UIObserver 都会在主线程收到 update。
 * type 11：翻页，obj 为页码字符串；type 12：选择画笔颜色，obj 为颜色序号字符串。
 */
public class MainController {

    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from
     * creating two instances.
     */
    private static MainController instance = null;

    private static final int MSG_UPDATE = 1;

    /**
     * Locked on itself in add, remove and dispatch, because registration may happen off the main
     * thread.
     */
    private final List<UIObserver> observers = new ArrayList<UIObserver>();

    /**
     * Stays null until init; the first init fixes the looper used for every later message.
     */
    private Handler mHandler = null;

    private MainController() {
    }

    public static synchronized MainController getInstance() {
        if (instance == null) {
            instance = new MainController();
        }
        return instance;
    }

    /**
     * 初始化：消息在该上下文的主线程上分发，重复调用无影响
     */
    public void init(Context context) {
        if (mHandler == null) {
            // Uses the main looper rather than the caller's, so update runs on the main thread
            // even when startUpdate is called from a worker thread.
            mHandler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_UPDATE) {
                        MainObserverModel model = (MainObserverModel) msg.obj;
                        // 复制一份，观察者在 update 中注册或注销不影响本次分发
                        List<UIObserver> list;
                        synchronized (observers) {
                            list = new ArrayList<UIObserver>(observers);
                        }
                        for (UIObserver observer : list) {
                            observer.update(model);
                        }
                    }
                }
            };
        }
    }

    /**
     * 注册观察者
     */
    public void addObserver(UIObserver observer) {
        synchronized (observers) {
            // Adding an observer that is already present is ignored, so it still gets one update
            // per message.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    /**
     * 注销全部观察者（录制页面销毁时调用）
     */
    public void removeObserver() {
        synchronized (observers) {
            observers.clear();
        }
    }

    /**
     * 取一个新的消息对象
     */
    public MainObserverModel getObserverModel() {
        return new MainObserverModel();
    }

    /**
     * 通知所有观察者
     */
    public void startUpdate(MainObserverModel model) {
        // The message is queued, not delivered at once: observers run after startUpdate returns,
        // in the order the messages were sent.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE, model));
    }

    public interface UIObserver {
        void update(MainObserverModel observerModel);
    }

    public static class MainObserverModel {
        public int type;
        public Object obj;
    }
}
