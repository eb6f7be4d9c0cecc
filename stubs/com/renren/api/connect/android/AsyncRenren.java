/* Stand-in for the Renren Connect Android SDK: runs Renren API calls on a worker thread. */
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;

import org.json.JSONObject;

public class AsyncRenren {
    private final Renren renren;

    public AsyncRenren(Renren renren) {
        this.renren = renren;
    }

    public void publishFeed(final FeedPublishRequestParam param,
            final AbstractRequestListener<FeedPublishResponseBean> listener, boolean wantResult) {
        new Thread() {
            public void run() {
                try {
                    JSONObject json = new JSONObject(renren.request(param.getParams()));
                    if (json.has("error_code")) {
                        listener.onRenrenError(new RenrenError(json.getInt("error_code"), json.optString("error_msg")));
                    } else {
                        listener.onComplete(new FeedPublishResponseBean(json.getLong("post_id")));
                    }
                } catch (Exception e) {
                    listener.onFault(e);
                }
            }
        }.start();
    }
}
