package com.ml.saxxon;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ml.saxxon.application.CloudEyeAPP;

/**
 * Every screen registers with the application while it lives, so CloudEyeAPP.finishActivitys can
 * close them all.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudEyeAPP.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        CloudEyeAPP.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
