/*
 * Lets the user edit a text, with an optional image from the "img" extra, and post it to Sina
 * Weibo, Tencent Weibo or Renren, as chosen by the "type" extra. onCreate wires the views through
 * init, registers an "Update_UI" receiver and starts LoadImageTask, which fills the shared pngBM
 * bitmap in the background. onResume fills the text from the "content" extra, reads "url" into
 * urlString and shows the bound state of the chosen service, restoring the saved Sina token when
 * that service is bound. Binding flags and tokens live in per-service SharedPreferences files, and
 * onClick checks them before any post, opening that service's authorization when it is unbound.
 * Posts run off the UI thread in AsyncTasks, plain threads or the Renren async client, and report
 * back through handle, renrenhandler, onPostExecute or runOnUiThread.
 */
package com.ralrivia.micblog.activity;

import Bon.player.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrivia.micblog.renren.units.Util;
import com.ralrivia.micblog.share.Comment;
import com.ralrivia.micblog.share.OauthClientWkHb;
import com.ralrivia.micblog.share.WeiboQQAPIWkHb;
import com.ralrivia.utils.SaveBitmap;
import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.ralrivia.BApp;
import net.ralrivia.BaseActivity;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * init registers this class as the click listener for the submit button and the image view, and
 * onClick routes each tap by view id.
 */
public class SendWeiboActivity extends BaseActivity implements View.OnClickListener {

	EditText edit;
	TextView tv_num;
	TextView statusView;
    
	ImageButton shareSubmit;
	ImageView  shareImageView;
    
	AlertDialog.Builder builder = null;

	ProgressDialog dialog = null;
	/**
	 * Limit shown by the counter. afterTextChanged displays num minus the current length, so 25
	 * typed characters give 115; nothing here truncates the text, so the number goes negative past
	 * the limit.
	 */
	int num = 140;
	/**
	 * Created and registered in onCreate through registerBroadCast, and unregistered in onStop.
	 */
	BroadCaseReceiverUpdateUI broadCaseReceiverUpdateUI;
	/**
	 * This is separate from dialog. showProgress creates it for the Renren feed post, and the feed
	 * listener dismisses or cancels it.
	 */
	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.share_activity);
		
		BApp.getIns().addActivityInstance(this);
		// init must run before onResume because it assigns statusView and edit, which onResume
		// writes into. It also completes Tencent binding when the intent carries the verifier URL.
		init();
		registerBroadCast();

	    edit=(EditText) findViewById(R.id.et_share);
	    // imgUrl drives the later choices: when it is empty, every service gets a text-only post.
	    imgUrl = getIntent().getStringExtra("img");
	    Log.i("MainActivity", "imageUrl  "+imgUrl);
	    if(!TextUtils.isEmpty(imgUrl)){
	    	picNameString = imgUrl.substring(imgUrl.lastIndexOf("/"), imgUrl.length());    	
	    }
	    
		// The task runs even when imgUrl is null. In that case new URL throws
		// MalformedURLException, which the task catches, and pngBM stays null.
		new LoadImageTask(imgUrl, shareImageView).execute();
	}

	/**
	 * Created lazily in sentThreadII and reused for later Renren posts from this activity.
	 */
	private Renren renren;
	@Override
	protected void onResume() {
		/***
		 * 初始化新浪绑定状态
		 *****/
	    SharedPreferences sinbangding=getSharedPreferences("sinabangding", Context.MODE_PRIVATE);
		// A missing key reads as 0, which means unbound. Each service uses its own preferences
		// file and key; Renren's key is "renrensatus", the same string onClick reads.
		int status=sinbangding.getInt("sinastatus", 0);
		
		/***
		 * 初始化腾讯绑定状态
		 *****/
	    SharedPreferences sharedPreferences_tencent = getSharedPreferences("tencentbangding", Context.MODE_PRIVATE);
	    int statustencent=sharedPreferences_tencent.getInt("tencentstatus", 0);
		
		/***
		 * 初始化人人绑定状态
		 *****/
		SharedPreferences sharedPreferences_renren = getSharedPreferences(
				"renrenbangding", Context.MODE_PRIVATE);
		int statusrenren = sharedPreferences_renren.getInt("renrensatus", 0);

		// 初始化分享内容。赋值给edit编辑框
		String shareContent = getIntent().getStringExtra("content");
		
		// 扫描功能。扫描到的网址
		urlString = getIntent().getStringExtra("url");
		
		// This runs on every resume, so any edits are replaced by the intent's content each time
		// the activity returns to the foreground.
		edit.setText(shareContent);

		// 分享类型 sina, tencent or renren
		shareType = getIntent().getStringExtra("type");
		
		if ("renren".equals(shareType)) {
		}
		if ("sina".equals(shareType)) {
		}
		if ("tencent".equals(shareType)) {
		}
		
		if ("renren".equals(shareType)) {
		}
		
		if ("sina".equals(shareType)) {
			if (status == 0) {
				statusView.setText("未绑定");
			} else {
				statusView.setText("已绑定");
				// Only the bound Sina case touches the Weibo singleton here. It reloads the token
				// that AuthDialogListener saved, so that update and sharePic can sign their
				// requests.
				weibo.setupConsumerConfig("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
				
				/*** Restore the saved AccessToken */
				AccessToken _accessToken = new AccessToken(
						getSharedPreferences("sinavalues", Context.MODE_PRIVATE).getString("token",""),
						"YOUR_SINA_APP_SECRET");
				_accessToken.setExpiresIn(getSharedPreferences("sinavalues", Context.MODE_PRIVATE).getString("expires_in", "0"));
				// This call replaces the expiry just parsed from the stored string.
				_accessToken.setExpiresIn(0L);
				
				// The weibo field also comes from Weibo.getInstance(), so the token set here is
				// what weibo.getAccessToken() returns in update and sharePic.
				Weibo.getInstance().setAccessToken(_accessToken);

				weibo.getAccessToken();
				
				Utility.setAuthorization(new Oauth2AccessTokenHeader());
				
			}
		} else if ("tencent".equals(shareType)) {
			if (statustencent == 0) {
				statusView.setText("未绑定");
			} else {
				statusView.setText("已绑定");
			}
		} else if ("renren".equals(shareType)) {
			if (statusrenren == 0) {
				statusView.setText("未绑定");
			} else {
				statusView.setText("已绑定");
			}
		}

		super.onResume();
	}

	/**
	 * Opens Sina's OAuth dialog. The result arrives in AuthDialogListener, which saves the token
	 * and sets the bound flag.
	 */
	public void bangding() {
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig("YOUR_SINA_APP_KEY",
				"YOUR_SINA_APP_SECRET");
		weibo.setRedirectUrl("http://www.sina.com");

		weibo.authorize(this, new AuthDialogListener());
	}
	

    
	/**
	 * In the shown code only onCreate calls this, so the Tencent verifier exchange happens once
	 * per activity creation.
	 */
	public void init() {
		shareSubmit = (ImageButton)findViewById(R.id.share_submit);
		shareSubmit.setOnClickListener(this);
		shareImageView = (ImageView)findViewById(R.id.share_image);
		shareImageView.setOnClickListener(this);
    
		
		/*******************************************        腾讯获取值       ************************************************************/
		
		
		// 获取中转页面传过来的url
		String url = getIntent().getStringExtra("oauth_verifier_url");
		
		// 分享类型 sina, tencent or renren
		String type = getIntent().getStringExtra("type");
		try {
			// Runs only when the activity returns from Tencent authorization with a callback URL.
			// The verifier is that URL's "v" query parameter.
			if ("tencent".equals(type) && !TextUtils.isEmpty(url)) {
				//oauth_verifier
                //用来向服务器请求最后的oauth值的时候使用的。获取到之后保存起来就可以了。
				String oauth_verifier = Uri.parse(url).getQueryParameter("v");
				
				Comment.oauth.oauth_verifier = oauth_verifier;
				// The verifier is exchanged for an access token on the UI thread, and the shared
				// static Comment.oauth is replaced with the result. If the exchange throws, the
				// catch below skips the writes, so tencentstatus is left unchanged.
				Comment.oauth = OauthClientWkHb.accessToken(Comment.oauth, this);
                String oauthoauth_token = Comment.oauth.oauth_token;
                String oauthoauth_token_secret = Comment.oauth.oauth_token_secret;
                	
                // 此处可以把两个值保存起来
                getSharedPreferences("tencentbangding", Context.MODE_PRIVATE).edit().putInt(
    					"tencentstatus", 1).commit();
                
                // 保存腾讯的值
                getSharedPreferences("tencentbangding", Context.MODE_PRIVATE).edit().putString("oauthoauth_token", oauthoauth_token).commit();
                getSharedPreferences("tencentbangding", Context.MODE_PRIVATE).edit().putString("oauthoauth_token_secret", oauthoauth_token_secret).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		/*******************************************        腾讯获取值   END      ************************************************************/

		
		edit = (EditText) findViewById(R.id.et_share);
		tv_num = (TextView) findViewById(R.id.num);
		statusView = (TextView) findViewById(R.id.status);
		dialog = new ProgressDialog(this);
		dialog.setMessage("分享中...");
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog = new ProgressDialog(this);
		dialog.setMessage("分享中...请稍等...");
		tv_num.setText("还可输入140个字");

		// One-shot timer: after 1000 ms it toggles the soft keyboard from the timer thread, then
		// cancels itself so it never repeats.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) SendWeiboActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}

		}, 1000);

		edit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			// Every character counts as one, so 10 characters show 140 - 10 = 130.
			public void afterTextChanged(Editable s) {

				int number = num - s.length();
				tv_num.setText("还可输入" + number + "个字");
			}
		});
	}

	/** 调用Weibo 微博 */
	Weibo weibo = Weibo.getInstance();
	/**
	 * Set from the "type" extra in onResume. If it is "" or any value other than sina, tencent or
	 * renren, the submit button does nothing.
	 */
	String shareType = "";

	/**
	 * LoadImageTask writes this on a background thread, and the Sina and Tencent picture posts
	 * read it. It stays null if loading fails or has not yet finished.
	 */
	Bitmap pngBM = null;
	String picNameString = "";

	/**
	 * 发布新的微博内容， 这里返回值是JSON结构，我们直接使用String 。使用WeiboParamters封装参数
	 * 
	 * @see Weibo#SERVER
	 * @see WeiboParameters
	 * @param weibo
	 * @param content
	 * @param lon
	 * @param lat
	 * @return
	 * @throws WeiboException
	 */
	private String update(Weibo weibo, String content, String lon,
			String lat) throws WeiboException {

		// lon and lat are added only when non-empty. Both callers pass null, so only status is
		// sent.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("status", content);
		// Make sure the longtitude and latitude are not empty.
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}

		String url = Weibo.SERVER + "statuses/update.json";
		return weibo.request(this, url, bundle, "POST", weibo.getAccessToken());
	}
	
	private String sharePic(Weibo weibo, String content, String lon,
			String lat, String imgPathString) throws WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("status", content);
		
		Log.i("MainActivity", picNameString);
		SaveBitmap saveBitmap = new SaveBitmap(this);
		// The bitmap is written to storage under picNameString, and the returned path is sent as
		// "pic". onClick checks SaveBitmap.isSdKar() and a non-null pngBM before starting this
		// path.
		String urlPathString = saveBitmap.savePic(pngBM,picNameString);
		bundle.add("pic", urlPathString);
		// Make sure the longtitude and latitude are not empty.
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
    
		String url = Weibo.SERVER + "statuses/upload.json";
		return weibo.request(this, url, bundle, "POST", weibo.getAccessToken());
	}
	
	
    
	/**
	 * Reads one byte per call until read() returns -1, buffering the whole stream in memory. The
	 * input stream itself is not closed here.
	 */
	public byte[] InputStreamToByte(InputStream iStrm) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = iStrm.read()) != -1) {
			bytestream.write(ch);
        
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	// =======================================
	// 新浪微博code
	class AuthDialogListener implements WeiboDialogListener {
		@Override
		public void onComplete(Bundle values) {
			// The token and expiry are stored as strings in "sinavalues" for onResume to restore.
			// sinastatus 1 marks the account as bound.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			getSharedPreferences("sinavalues", Context.MODE_PRIVATE).edit().putString("token",
					token).commit();
			getSharedPreferences("sinavalues", Context.MODE_PRIVATE).edit().putString(
					"expires_in", expires_in).commit();
			getSharedPreferences("sinabangding", Context.MODE_PRIVATE).edit().putInt(
					"sinastatus", 1).commit();
			
			AccessToken accessToken = new AccessToken(token,
					"YOUR_SINA_APP_SECRET");
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
        
			// Refreshes the bound label right away instead of waiting for the next onResume.
			initsinaStatus();
		}
    
		@Override
		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			// Cancelling the dialog resets the flag to 0, so an account that was bound before now
			// shows as unbound.
			getSharedPreferences("sinabangding", Context.MODE_PRIVATE).edit().putInt(
					"sinastatus", 0).commit();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Used by AuthDialogListener and by the Update_UI receiver. It reads only the Sina flag,
	 * whatever shareType is.
	 */
	public void initsinaStatus() {
		SharedPreferences sinbangding = getSharedPreferences("sinabangding", Context.MODE_PRIVATE);
		int status = sinbangding.getInt("sinastatus", 0);
		if (status == 1) {
			statusView.setText("已绑定");
		} else {
			statusView.setText("未绑定");
		}
    }
	
	/*
	 * 
	 * 广播 用于更新绑定状态 ,注册接收广播
	 */
	class BroadCaseReceiverUpdateUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initsinaStatus();
		}
	}

	/**
	 * Listens for the plain "Update_UI" action, which lets the Sina label be refreshed whenever
	 * that broadcast is sent.
	 */
	public void registerBroadCast() {
		broadCaseReceiverUpdateUI = new BroadCaseReceiverUpdateUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Update_UI");
		registerReceiver(broadCaseReceiverUpdateUI, filter);
	}

	/**
	 * Built with the no-argument constructor while the activity is being constructed on the main
	 * thread. handleMessage therefore runs on the UI thread, even when the Tencent worker threads
	 * send to it.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (dialog != null) {
				dialog.dismiss();
			}
			// The text is cleared for every outcome, including failure. Only what 1 finishes the
			// activity, and codes other than 0, 1 and 3 show no toast.
			edit.setText("");
			if (msg.what == 1) {
				Toast.makeText(SendWeiboActivity.this, "微博分享成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == 0) {
				Toast.makeText(SendWeiboActivity.this,"微博分享失败",Toast.LENGTH_SHORT).show();
			}else if (msg.what == 3) {
				Toast.makeText(SendWeiboActivity.this,"微博分享失败,访问次数太频繁!",Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        
		case R.id.btnmain_left:
			
        	finish();
			break;
		// Tapping the image opens account management; it does not change the picture.
		case R.id.share_image:
			Intent intent=new Intent(this,AccountManagementActivity.class);
			startActivity(intent);
			break;
		// 分享处理
		case R.id.share_submit:
		// 分享至新浪	
		if ("sina".equals(shareType)) {
			SharedPreferences sinbangding=getSharedPreferences("sinabangding", Context.MODE_PRIVATE);
			int status=sinbangding.getInt("sinastatus", 0);
			if(status==1){
				// Sina checks run in this order: bound, non-empty text, image loaded, storage
				// card present. Without a loaded image, text alone is posted.
				if (TextUtils.isEmpty(edit.getText().toString())) {
					Toast.makeText(this, "请输入分享的内容", Toast.LENGTH_LONG).show();
				} else {
					// If the URL is missing, or the bitmap failed to load or has not finished
					// loading, the post falls back to text only.
					if(TextUtils.isEmpty(imgUrl) || pngBM == null){
						new SubMitMyData().execute();	
					}else{
						if(SaveBitmap.isSdKar()){
							new ShareSinaPic().execute();// 分享至新浪	
						}else{
				    		Toast.makeText(this,"检测到您的手机没有安装存储卡，无法完成分享操作，非常抱歉。",
                                 3).show();
				    	}
					}
				}
				
			}else{
				Toast.makeText(this, "您尚未绑定新浪微博账号请先绑定",
						Toast.LENGTH_LONG).show();
				// When unbound, Sina authorization starts. The post is not retried afterwards, so
				// the user must tap submit again.
				bangding();
			}
				
		}
		// 分享至腾讯	
		else if ("tencent".equals(shareType)) {
			
	        SharedPreferences tencentbangding=getSharedPreferences("tencentbangding", Context.MODE_PRIVATE);
			int tenventstatus=tencentbangding.getInt("tencentstatus", 0);
			
			if(tenventstatus==1){
				
				if (TextUtils.isEmpty(edit.getText().toString())) {
					Toast.makeText(this, "请输入分享的内容", Toast.LENGTH_LONG).show();
				} else {
					// Tencent picks the picture path from imgUrl alone. The dialog is shown after
					// the worker thread starts, and handle dismisses it.
					if (TextUtils.isEmpty(imgUrl)) {
						Thread thread = new Thread(
								new UpdateStatusThreadTencent());
						thread.start();
						dialog.show();
					} else {
						if (SaveBitmap.isSdKar()) {
							Thread thread = new Thread(
									new UpdateStatusThreadTencentPic());
							thread.start();
							dialog.show();
						} else {
							Toast.makeText(this, "检测到您的手机没有安装存储卡，无法完成分享操作，非常抱歉。",
									3).show();
						}
					}
				}
				
			}else{
				Toast.makeText(this, "您尚未绑定腾讯微博账号请先绑定", Toast.LENGTH_LONG)
						.show();
				Intent intentTencent = new Intent(this, AuthorActivity.class);
				startActivity(intentTencent);
			}
			
			
		}
		// 分享至人人	
		else if ("renren".equals(shareType)) {
			
			SharedPreferences sharedPreferences_renren = getSharedPreferences("renrenbangding", Context.MODE_PRIVATE);
			int renrenstatus = sharedPreferences_renren.getInt("renrensatus", 0);
			
			if(renrenstatus==1){
				// 分享处理
				if (TextUtils.isEmpty(edit.getText().toString())) {
					Toast.makeText(this, "请输入分享的内容", Toast.LENGTH_LONG).show();
				} else {
					// The dialog is shown for both Renren paths. The REST path hides it in
					// renrenhandler, and the feed path hides it once authorization completes.
					dialog.show();
					if(TextUtils.isEmpty(imgUrl)){
						// 分享
							String parameter = edit.getText().toString()+urlString;
							// 获取签名
							sig = getParams(parameter);
							sentThread(parameter);						
					}else{
						// With an image, the Renren feed API is used instead, and imgUrl is passed
						// as the feed image.
						sentZhuangTai();
					}
					
				}	
				
				
			}else{
				Toast.makeText(this, "您尚未绑定人人账号请先绑定", Toast.LENGTH_LONG)
						.show();
				Intent intentRenren = new Intent(this, WebViewActivity.class);
				startActivity(intentRenren);
			}
		}
        break;
		default:
			break;
		}
	}
	/**
	 * Text plus urlString last built by the Sina AsyncTasks' doInBackground.
	 */
	String str;
	/**
	 * Worker for text-only Tencent posts. It reads edit from this background thread and reports
	 * through handle: 1 on "ok", 3 on "access rate limit", and 0 on any other msg or on an
	 * exception such as a non-JSON response.
	 */
	class UpdateStatusThreadTencent implements Runnable {
		public void run() {
			if (TextUtils.isEmpty(edit.getText().toString())) {
				// 内容为空，不发送
			} else {
				try {
					String content = edit.getText().toString().trim();
					
					String oauthtoken = getSharedPreferences("tencentbangding", Context.MODE_PRIVATE).getString("oauthoauth_token", "");
					String oauthsecret = getSharedPreferences("tencentbangding", Context.MODE_PRIVATE).getString("oauthoauth_token_secret", "");
					
					String result = WeiboQQAPIWkHb.sendMessage(oauthtoken,
							oauthsecret,content+urlString, "", "", "",SendWeiboActivity.this);
					
					Log.i("MainActivity", "指向的结果是:"+result);
					JSONObject jsonObject = new JSONObject(result);
					
					// 获取到msg的值
					String jsonReturnMage = jsonObject.getString("msg");
					//发表微博成功<<<<
					if ("ok".equals(jsonReturnMage)) {
						
						// Success and rate limit both reset "tencentflag" in the "tencent"
						// preferences to 0.
						SharedPreferences tencent = getSharedPreferences("tencent",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = tencent.edit();
						editor.putInt("tencentflag", 0);
						editor.commit();
						handle.sendEmptyMessage(1);
					
					}else if ("access rate limit".equals(jsonReturnMage)){
						SharedPreferences tencent = getSharedPreferences("tencent",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = tencent.edit();
						editor.putInt("tencentflag", 0);
						editor.commit();
						handle.sendEmptyMessage(3);
					}else{
						handle.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handle.sendEmptyMessage(0);
				}
			}
		}
	}
	
	/**
	 * Same flow as UpdateStatusThreadTencent, but it sends pngBM under picNameString through
	 * sendPicMessage.
	 */
	class UpdateStatusThreadTencentPic implements Runnable {
		public void run() {
			if (TextUtils.isEmpty(edit.getText().toString())) {
				// 内容为空，不发送
			} else {
				try {
					String content = edit.getText().toString().trim();
					
					String oauthtoken = getSharedPreferences("tencentbangding", Context.MODE_PRIVATE).getString("oauthoauth_token", "");
					String oauthsecret = getSharedPreferences("tencentbangding", Context.MODE_PRIVATE).getString("oauthoauth_token_secret", "");
					
					String result = WeiboQQAPIWkHb.sendPicMessage(oauthtoken,
							oauthsecret,content+urlString, "", "", "",SendWeiboActivity.this, pngBM,picNameString);
					
					Log.i("MainActivity", "指向的结果是:"+result);
					JSONObject jsonObject = new JSONObject(result);
					
					// 获取到msg的值
					String jsonReturnMage = jsonObject.getString("msg");
					//发表微博成功<<<<
					if ("ok".equals(jsonReturnMage)) {
						
						SharedPreferences tencent = getSharedPreferences("tencent",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = tencent.edit();
						editor.putInt("tencentflag", 0);
						editor.commit();
						handle.sendEmptyMessage(1);
					
					}else if ("access rate limit".equals(jsonReturnMage)){
						SharedPreferences tencent = getSharedPreferences("tencent",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = tencent.edit();
						editor.putInt("tencentflag", 0);
						editor.commit();
						handle.sendEmptyMessage(3);
						
					}else{
						handle.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handle.sendEmptyMessage(0);
				}
			}
		}
	}
	

	/*** 分享至人人网站 */
	public void sentZhuangTai() {
		sentThreadII();
	}

	/**
	 * Authorization runs on every call, even when renren already exists. The feed is published
	 * only from the authorization onComplete callback; the other three callbacks do nothing.
	 */
	public void sentThreadII() {
		// 初始化人人
		if (renren == null) {
			
			renren = new Renren("YOUR_RENREN_API_KEY",
			        "YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID",  this);
			        
			renren.init(this);
			        
		}

		renren.authorize(this, new RenrenAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				// 开始发布feed
				// 该请求被放置在工作线程中，主界面仅给出提示，结果通过listener回调输出
				AsyncRenren asyncRenren = new AsyncRenren(renren);

				// Swaps the generic dialog for progressDialog, which the feed listener dismisses
				// or cancels.
				dialog.hide();

				showProgress();

				String name = edit.getText().toString();
				// The edited text is sent twice, as the feed name and as the message. The
				// description "-" and the empty caption and action name are fixed.
				String description = "-";
				String url = SendWeiboActivity.this.urlString;
				String image = SendWeiboActivity.this.imgUrl;
				String caption = "";
				String actionName = "";
				String actionLink = SendWeiboActivity.this.urlString;
				String message = edit.getText().toString();

				FeedPublishRequestParam param = new FeedPublishRequestParam(
						name, description, url, image, caption, actionName,
						actionLink, message);
				AbstractRequestListener<FeedPublishResponseBean> listener = new AbstractRequestListener<FeedPublishResponseBean>() {
					@Override
					public void onComplete(FeedPublishResponseBean bean) {
						// Listener callbacks can arrive off the UI thread, so each one moves to it
						// before touching dialogs or toasts. Only success finishes the activity.
						runOnUiThread(new Runnable() {
							public void run() {
								showToast("发送成功");
								progressDialog.dismiss();
								finish();
							}
						});

					}

					@Override
					public void onRenrenError(final RenrenError renrenError) {
						Log.d("renren", renrenError.toString());
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.cancel();

								showToast(renrenError.getMessage());
								Log.d("renren", "发送出错");
							}
						});
					}

					@Override
					public void onFault(final Throwable fault) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.cancel();
								Log.d("renren", "发送onFault");
								showToast(fault.getMessage());
							}
						});
					}
				};
				asyncRenren.publishFeed(param, listener, true);

			}

			@Override
			public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
			}

			@Override
			public void onCancelLogin() {
			}

			@Override
			public void onCancelAuth(Bundle values) {
			}
		});

	}
	
	/***   显示进度对话框   */
	protected void showProgress() {
        showProgress("Please wait", "progressing");
    }
    
    /**
     * The new dialog replaces any earlier one held in progressDialog.
     */
    protected void showProgress(String title, String message) {
        progressDialog = ProgressDialog.show(SendWeiboActivity.this, title,
                message);
    }
    private void showToast(String msg) {
    	Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
	
	// ====================================
	
	public void sentThread(final String memo) {
		// Posts to the Renren REST endpoint on a new thread and passes a 1 or -1 outcome to
		// renrenhandler.
		new Thread() {
			public void run() {
				// Prepares a Looper for this worker thread before any other work.
				Looper.prepare();
				String url = "http://api.renren.com/restserver.do";
				String sig = SendWeiboActivity.this.sig;
				String method = "feed.publishFeed";
				String v = "2.0";
				String description = "fenxiang";
				String access_token = Util.access_token;
				String format = "JSON";

				// The form body carries sig, method, v, description, access_token and format,
				// encoded as UTF-8.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sig", sig));
				params.add(new BasicNameValuePair("method", method));
				params.add(new BasicNameValuePair("v", v));
				params.add(new BasicNameValuePair("description", description));
				params.add(new BasicNameValuePair("access_token",
						access_token));
				params.add(new BasicNameValuePair("format", format));
				client = new DefaultHttpClient();
				try {
					HttpPost httpost = new HttpPost(url);
					httpost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = client.execute(httpost);
					int code = response.getStatusLine().getStatusCode();

					// Non-200 statuses and caught exceptions leave non-JSON text in strResult,
					// which makes the JSON parse below fail.
					if (code == 200) {
						strResult = EntityUtils.toString(response.getEntity());
						Log.i("MainActivity", "strResult     " + strResult);
					} else {

						strResult = "Error Response: "
								+ response.getStatusLine().toString();
					}
				} catch (ClientProtocolException e) {
					strResult = String.valueOf(e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					strResult = String.valueOf(e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					strResult = String.valueOf(e.getMessage());
					e.printStackTrace();
				}
				String result = null;
				try {
					JSONObject json = new JSONObject(strResult);
					result = json.getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				int num = -1;
				try {
					// Worked cases: {"result":1} gives num 1. A failed parse leaves result null,
					// so parseInt(null) throws NumberFormatException and num stays -1. Any other
					// number also leaves -1.
					if (Integer.parseInt(result) == 1) {
						num = 1;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					num = -1;
				}
				renrenhandler.sendEmptyMessage(num);
				client.getConnectionManager().shutdown();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	HttpClient client;
	String strResult;
	Handler renrenhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only positive codes count as success, and sentThread sends only 1 or -1. dialog is
			// hidden in both cases.
			if (msg.what > 0) {
				Toast.makeText(SendWeiboActivity.this, "分享成功",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(SendWeiboActivity.this, "分享失败",
						Toast.LENGTH_LONG).show();
			}
			dialog.hide();
		}
	};

	String sig;
	String urlString;
	String imgUrl;

	/**
	 * Builds the signature for a status.set call over memo. The entries are raw name=value strings
	 * and are not URL-encoded.
	 */
	public String getParams(String memo) {
		List<String> paramList = new ArrayList<String>();
		String method = "status.set";
		String v = "1.0";
		String status = memo;
		String access_token = Util.access_token;
		String format = "JSON";
		paramList.add("method=" + method);
		paramList.add("v=" + v);
		paramList.add("status=" + status);		
		paramList.add("access_token=" + access_token);
		paramList.add("format=" + format);
		return getSignature(paramList, "YOUR_RENREN_SECRET");
	}

	public String getSignature(List<String> paramList, String secretKey) {
		// Sorting the "name=value" strings orders them by name: access_token, format, method,
		// status, v. They are joined with no separator, and then the secret is appended.
		Collections.sort(paramList);
		StringBuffer sb = new StringBuffer();
		for (String param : paramList) {
			sb.append(param);
		}
		sb.append(secretKey);
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuffer sbResult = new StringBuffer();
			try {
				for (byte b : md
						.digest(sb.toString().getBytes("UTF-8"))) {
					// Each digest byte becomes two lowercase hex digits, high nibble first, so
					// 0x3A gives "3" then "a". The 16-byte MD5 digest thus yields 32 characters,
					// and masking keeps negative bytes from sign-extending.
					sbResult.append(Integer.toHexString((b & 0xf0) >>> 4));
					sbResult.append(Integer.toHexString(b & 0xf));
				}
				s = sbResult.toString();
			} catch (UnsupportedEncodingException e1) {
				for (byte b : md.digest(sb.toString().getBytes())) {
					sbResult.append(Integer.toHexString((b & 0xf0) >>> 4));
					sbResult.append(Integer.toHexString(b & 0xf));
				}
				s = sbResult.toString();
			}
		} catch (NoSuchAlgorithmException e) {
		}
		return s;
	}
	
	/**
	 * Sina picture post. The result string is "success", the server's "error" field when the
	 * response contains "error_code", or "error" when the request throws or that field cannot be
	 * read.
	 */
	class ShareSinaPic extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			dialog.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			// Reads the EditText from the background thread and keeps the text plus urlString in
			// str.
			str = edit.getText().toString()+urlString;
			try {
				String rlt = sharePic(weibo, str, null, null, imgUrl);
				Log.i("MainActivity", "微博分享的返回结果"+rlt);
				// Success is decided by the raw response lacking the substring "error_code"; the
				// response is not parsed for this.
				if (rlt.contains("error_code"))
					try {
						rlt = (String) new JSONObject(rlt)
								.get("error");
					} catch (JSONException e) {
						e.printStackTrace();
						rlt = "error";
					}
				else
					rlt = "success";
			
				return rlt;
			} catch (WeiboException e) {
				e.printStackTrace();
				return "error";
			}
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.hide();
			// Only "success" finishes the activity. Every other result, including the server's
			// error text, shows the same generic failure toast.
			if ("success".equals(result)) {
				Toast.makeText(SendWeiboActivity.this, "分享成功",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(SendWeiboActivity.this,
						"分享失败,可能次数太频繁或内容与上次一致,请稍后重试!",
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}


	/**
	 * Text-only counterpart of ShareSinaPic. It calls update instead of sharePic and handles the
	 * result the same way.
	 */
	class SubMitMyData extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			str = edit.getText().toString()+urlString;
			try {
				String rlt = update(weibo, str, null, null);
				System.out.println(rlt);
				if (rlt.contains("error_code"))
					try {
						rlt = (String) new JSONObject(rlt).get("error");
					} catch (JSONException e) {
						e.printStackTrace();
						rlt = "error";
					}
				else
					rlt = "success";

				return rlt;
			} catch (WeiboException e) {
				e.printStackTrace();
				return "error";
			}

		}

		@Override
		protected void onPostExecute(String result) {
			dialog.hide();
			if ("success".equals(result)) {
				Toast.makeText(SendWeiboActivity.this, "分享成功",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(SendWeiboActivity.this,
						"分享失败,可能次数太频繁或内容与上次一致,请稍后重试!", Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(result);
		}

	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Removes the receiver registered in onCreate. Any error from unregisterReceiver is
			// caught and only printed.
			if (broadCaseReceiverUpdateUI != null)
				unregisterReceiver(broadCaseReceiverUpdateUI);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads imageurl into the shared pngBM field off the UI thread, then sets it as the image
	 * view's background. doInBackground returns an empty string, which onPostExecute ignores.
	 */
	class LoadImageTask extends AsyncTask<String, Integer, String> {
		String imageurl;
		ImageView imageView;
		public LoadImageTask(String str, ImageView image) {
			imageView = image;
			imageurl = str;
		}
		URL picUrl = null;

		@Override
		protected String doInBackground(String... params) {

			try {
				// A null or malformed URL and any I/O failure are caught, and pngBM is left as it
				// was.
				picUrl = new URL(imageurl);
				InputStream in = picUrl.openStream();
				pngBM = BitmapFactory.decodeStream(in);
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("MainActivity", "加载图片");
			// Skipped when no URL was given, so the view is left as it is.
			if(!TextUtils.isEmpty(imageurl)){
				imageView.setBackgroundDrawable(new BitmapDrawable(pngBM));  
			}
		}
	}

}
