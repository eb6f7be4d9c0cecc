/*
 * Empty subclass; all behaviour comes from the imported WXCallbackActivity.
 */
package Bon.player.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
	
}
