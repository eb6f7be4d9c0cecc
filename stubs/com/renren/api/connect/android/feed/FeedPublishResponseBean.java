/* Stand-in for the Renren Connect Android SDK: the answer of feed.publishFeed (the new feed's id). */
package com.renren.api.connect.android.feed;

public class FeedPublishResponseBean {
    private final long postId;

    public FeedPublishResponseBean(long postId) {
        this.postId = postId;
    }

    public long getPostId() {
        return postId;
    }
}
