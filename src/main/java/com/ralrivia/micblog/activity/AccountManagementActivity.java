/*
 * Lists the three sharing accounts with an icon, a name and a button whose background shows
 * whether the account is bound. Binding state is an int flag per account in its own preferences
 * file. It is read afresh for every row, so the list is redrawn on resume and after each change
 * made here. Tapping a bound row clears its flag. Tapping an unbound row starts that service's
 * authorization: inline for Sina, through AuthorActivity for Tencent or through WebViewActivity
 * for Renren.
 */
package com.ralrivia.micblog.activity;

import Bon.player.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

/**
 * 账号管理：新浪微博、腾讯微博、人人网的绑定状态。未绑定的点击按钮进入该平台的授权，已绑定的点击按钮取消绑定。
 * 状态有变化时发出 Update_UI 广播。
 */
public class AccountManagementActivity extends Activity {

	/** 绑定状态保存的文件名和键，与 SendWeiboActivity 读取的一致 */
	static final String[] PREFS = { "sinabangding", "tencentbangding", "renrenbangding" };
	/**
	 * The arrays are indexed by list position 0 to 2 and must keep the same length and order. The
	 * keys must match what the authorization screens write; for example, WebViewActivity writes
	 * renrensatus.
	 */
	static final String[] KEYS = { "sinastatus", "tencentstatus", "renrensatus" };
	static final String[] NAMES = { "新浪微博", "腾讯微博", "人人网" };
	static final int[] ICONS = { R.drawable.png_sina_coin, R.drawable.png_qq_coin, R.drawable.png_renrenweb };

	AccountAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_management_activity);
		adapter = new AccountAdapter();
		((ListView) findViewById(R.id.lvaccount_management)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The other two authorizations run in their own activities and write their flags there, so
		// coming back re-reads every row.
		adapter.notifyDataSetChanged();
	}

	boolean isBound(int position) {
		// A missing file or key reads as 0, meaning unbound; only the exact value 1 counts as
		// bound.
		return getSharedPreferences(PREFS[position], Context.MODE_PRIVATE).getInt(KEYS[position], 0) == 1;
	}

	/** 状态改变：刷新列表并通知分享页面 */
	void changed() {
		adapter.notifyDataSetChanged();
		sendBroadcast(new Intent("Update_UI"));
	}

	void onButton(int position) {
		if (isBound(position)) {
			// Unbinding only sets the flag to 0; stored values such as the sinavalues token are
			// left as they are.
			getSharedPreferences(PREFS[position], Context.MODE_PRIVATE).edit().putInt(KEYS[position], 0).commit();
			changed();
		} else if (position == 0) {
			Weibo weibo = Weibo.getInstance();
			weibo.setupConsumerConfig("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
			weibo.setRedirectUrl("http://www.sina.com");
			weibo.authorize(this, new SinaAuthListener());
		} else if (position == 1) {
			startActivity(new Intent(this, AuthorActivity.class));
		} else {
			startActivity(new Intent(this, WebViewActivity.class));
		}
	}

	/** 新浪授权完成：与 SendWeiboActivity 一样保存 token、有效期和绑定状态 */
	class SinaAuthListener implements WeiboDialogListener {
		public void onComplete(Bundle values) {
			SharedPreferences.Editor editor = getSharedPreferences("sinavalues", Context.MODE_PRIVATE).edit();
			editor.putString("token", values.getString("access_token"));
			editor.putString("expires_in", values.getString("expires_in"));
			editor.commit();
			// This is the same file and key as PREFS[0] and KEYS[0], so isBound(0) becomes true
			// before the list refreshes.
			getSharedPreferences("sinabangding", Context.MODE_PRIVATE).edit().putInt("sinastatus", 1).commit();
			changed();
		}

		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		public void onCancel() {
		}

		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	class AccountAdapter extends BaseAdapter {
		public int getCount() {
			return NAMES.length;
		}

		public Object getItem(int position) {
			return NAMES[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				// Rows are reused, so the icon, name, button look and click handler are all set on
				// every call, giving a reused row its new position.
				view = getLayoutInflater().inflate(R.layout.account_management_item, parent, false);
			}
			((ImageView) view.findViewById(R.id.ivaccounticon)).setImageResource(ICONS[position]);
			((TextView) view.findViewById(R.id.tvaccountweibo)).setText(NAMES[position]);
			View button = view.findViewById(R.id.btnaccountweibo);
			// Bound rows show the cancel-binding look and unbound rows show the bind look.
			button.setBackgroundResource(isBound(position) ? R.xml.png_quxiaobangding_click
					: R.xml.png_weibobangding_click);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onButton(position);
				}
			});
			return view;
		}
	}
}
