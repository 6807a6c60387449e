/*
 * Process-wide event bus over one PublishSubject, wrapped in SerializedSubject so that several
 * threads can call send: each object goes to every subscriber that toObservable has handed out.
 */
package com.cyvator.yiweike.RxBus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus: every subscriber of toObservable() gets what is sent after it subscribed.
 */
public class RxBus {
    private static volatile RxBus instance;
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                // Checked again under the lock so two racing callers build one bus; volatile makes
                // the finished instance visible to other threads.
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void send(Object o) {
        bus.onNext(o);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
