/* Stand-in for the Sina Weibo Android SDK (com.weibo.net): callbacks of the authorize dialog. */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onError(DialogError e);

    void onCancel();
}
