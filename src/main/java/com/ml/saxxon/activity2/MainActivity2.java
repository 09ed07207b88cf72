package com.ml.saxxon.activity2;

import com.ml.saxxon.BaseActivity;

/**
 * Opened from LoginActivity; its screen is not part of this code.
 */
public class MainActivity2 extends BaseActivity {
}
