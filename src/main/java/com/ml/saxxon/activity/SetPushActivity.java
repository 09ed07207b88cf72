package com.ml.saxxon.activity;

import com.ml.saxxon.BaseActivity;

/**
 * Opened from LoginActivity or RemoteFunctionActivity; its screen is not part of this code.
 */
public class SetPushActivity extends BaseActivity {
}
