package Bon.player;

import com.umeng.socialize.media.WBShareCallBackActivity;

/*该类为微博回调Activity */
public class WBShareActivity extends WBShareCallBackActivity {
}
