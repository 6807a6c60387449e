/*
 * Watches call state for as long as the service runs and turns each incoming ring into a
 * broadcast. onCreate registers an inner listener with the TelephonyManager, and onDestroy
 * unregisters that same instance. Both fields must therefore stay set between those two calls.
 */
package com.cyvator.yiweike.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/*
 *
 * 电话监听  Service
 * 来电时发送广播
 */
public class PhoneStateListenerService extends Service {
    // 电话状态改变监听
    private MyPhoneStateListener myPhoneStateListener;
    private TelephonyManager tel;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null refuses binding, so the service runs only when it is started.
        return null;
    }

    @Override
    public void onCreate() {
        //监听电话
        tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneStateListener = new MyPhoneStateListener();
        // The listener stays registered until the service is stopped (onDestroy).
        tel.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Passing LISTEN_NONE with the same listener object is what stops the callbacks; a new
        // instance would not unregister the old one.
        tel.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    // 电话事件监听接口
    private class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // Off-hook and idle send nothing. The broadcast carries a fixed name extra and not the
            // caller's number.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:		// 空闲(没有广播)
                    break;
                case TelephonyManager.CALL_STATE_RINGING:	// 来电(发送广播)
                    Intent intent = new Intent();
                    intent.setAction("com.yiweike.PhoneStateListenerReceiver");
                    intent.putExtra("name", "dianhuazhuangtaijianting");
                    sendBroadcast(intent);
                    break;
            }
        }
    }

}
