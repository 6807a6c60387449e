package com.cyvator.yiweike.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.fragment.RecordVedioNewFragment;
import com.cyvator.yiweike.service.PhoneStateListenerService;

/**
 * 录制微课页面: hosts RecordVedioNewFragment and hands every key press to its static onKeyDown.
 * While it is open PhoneStateListenerService runs, whose incoming-call broadcast pauses the fragment.
 */
public class RecordVedioActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_vedio);
        // After a restore the FragmentManager brings the fragment back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_record, new RecordVedioNewFragment()).commit();
        }
        // startService on a running service only delivers another start command, so a recreated
        // activity does not start a second service.
        startService(new Intent(this, PhoneStateListenerService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, PhoneStateListenerService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so the fragment alone decides what every key does, Back
        // included.
        return RecordVedioNewFragment.onKeyDown(keyCode, event);
    }
}
