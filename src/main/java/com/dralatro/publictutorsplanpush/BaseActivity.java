package com.dralatro.publictutorsplanpush;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dralatro.app.MyApplication;
import com.dralatro.dialog.LoginDialog;

/**
 * Base of every screen. It keeps the activity in MyApplication's list and tracks whether it is in
 * front. It sets no content view and no window feature; each subclass does its own.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * True between onResume and onPause.
     */
    public boolean isFront = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        LoginDialog.releaseInstance(this);
    }
}
