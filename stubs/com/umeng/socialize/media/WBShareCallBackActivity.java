/*
 * Stand-in for the Umeng share SDK's Sina callback activity: the Weibo client returns here after a
 * share; the SDK hands the answer on and closes. The stand-in has no SDK to hand it to: it closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
