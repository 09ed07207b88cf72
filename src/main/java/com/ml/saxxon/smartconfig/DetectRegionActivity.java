package com.ml.saxxon.smartconfig;

import com.ml.saxxon.BaseActivity;

/**
 * Opened from RemoteFunctionActivity; its screen is not part of this code.
 */
public class DetectRegionActivity extends BaseActivity {
}
