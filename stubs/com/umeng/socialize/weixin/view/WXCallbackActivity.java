/*
 * Stand-in for the Umeng share SDK's WeChat callback activity: WeChat returns here after a share;
 * the SDK hands the answer on and closes. The stand-in has no SDK to hand it to: it closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
