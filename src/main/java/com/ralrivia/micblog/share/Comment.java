/*
 * A single static credential set, written by each OAuth step and read by the next.
 */
package com.ralrivia.micblog.share;

import com.ralrivia.micblog.units.DataResours;

/**
 * 授权过程中共用的腾讯凭证：AuthorActivity 放入请求令牌，SendWeiboActivity 用它换取访问令牌
 */
public class Comment {
	public static OauthWkhb oauth = new OauthWkhb(
			DataResours.TENCENT_CONSUMER_KEY,
			DataResours.TENCENT_CONSUMER_SECRET);
}
