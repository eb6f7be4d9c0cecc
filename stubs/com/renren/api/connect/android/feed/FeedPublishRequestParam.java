/* Stand-in for the Renren Connect Android SDK: the parameters of feed.publishFeed. */
package com.renren.api.connect.android.feed;

import java.util.TreeMap;

public class FeedPublishRequestParam {
    private final String[] values;

    public FeedPublishRequestParam(String name, String description, String url, String imageUrl,
            String caption, String actionName, String actionLink, String message) {
        values = new String[] { name, description, url, imageUrl, caption, actionName, actionLink, message };
    }

    /** The call's parameters by their API names, empty ones left out. */
    public TreeMap<String, String> getParams() {
        String[] names = { "name", "description", "url", "image", "caption", "action_name",
                "action_link", "message" };
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "feed.publishFeed");
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null && values[i].length() > 0) {
                params.put(names[i], values[i]);
            }
        }
        return params;
    }
}
