/* Stand-in for the Sina Weibo Android SDK (com.weibo.net): the parameters of an API call, in order. */
package com.weibo.net;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
    final List<String> keys = new ArrayList<String>();
    final List<String> values = new ArrayList<String>();

    public void add(String key, String value) {
        keys.add(key);
        values.add(value);
    }
}
