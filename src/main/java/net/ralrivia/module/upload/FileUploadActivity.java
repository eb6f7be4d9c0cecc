/*
 * Lets the user pick up to maxFileNum files of the intent's filetype into a grid, then hands a
 * copy of the list to UploadManager with the intent's server and port. Upload messages return to
 * this activity's main-thread handler. FTP_ERROR re-enables the button. UPLOAD_COMPLETE counts
 * finished files and closes the screen after the last one. Any other value is a percent for the
 * progress bar. Cancel stops the upload and finishes.
 */
package net.ralrivia.module.upload;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import Bon.player.R;

/** Picks up to maxFileNum files of filetype, shows them in a grid and sends them by FTP. */
public class FileUploadActivity extends Activity {
	/**
	 * Negative, so it never clashes with a percent message of 0 to 100.
	 */
	public static final int FTP_ERROR = -2;
	private static final int PICK_FILE = 1;

	private String filetype;
	private String ftppath;
	private String port;
	private int maxFileNum;
	private ArrayList<String> files = new ArrayList<String>();
	private ArrayList<String> sending;
	private int sent;
	private GridAdapter adapter;
	private View rlProgress;
	private View bUpload;
	private TextView tvUploading;
	private TextView tvProgress;
	private View ivProgress;
	private View ivProgressBackground;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FTP_ERROR) {
				sending.clear();
				UploadManager.getIns().stopUpload();
				tvUploading.setText("上传失败");
				bUpload.setEnabled(true);
				Toast.makeText(FileUploadActivity.this, "上传失败，请检查网络", Toast.LENGTH_SHORT).show();
			} else if (msg.what == UploadManager.UPLOAD_COMPLETE) {
				sent++;
				// With 3 files, the first completion shows "2/3". The third shows "3/3", because
				// min(4, 3) caps the count, and the screen then finishes.
				tvUploading.setText("正在上传 " + Math.min(sent + 1, files.size()) + "/" + files.size());
				if (sent == files.size()) {
					UploadManager.getIns().onFileUploadComplete(true);
					finish();
				}
			} else {
				tvProgress.setText(msg.what + "%");
				ViewGroup.LayoutParams lp = ivProgress.getLayoutParams();
				// The bar's width is the background's width scaled by the percent; a 300 px
				// background at 40 gives 120 px.
				lp.width = ivProgressBackground.getWidth() * msg.what / 100;
				ivProgress.setLayoutParams(lp);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_file);
		Intent intent = getIntent();
		filetype = intent.getStringExtra("filetype");
		ftppath = intent.getStringExtra("ftppath");
		port = intent.getStringExtra("port");
		// Without this extra, only one file can be picked.
		maxFileNum = intent.getIntExtra("maxFileNum", 1);
		rlProgress = findViewById(R.id.rlProgress);
		tvUploading = (TextView) findViewById(R.id.tvUploading);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		ivProgress = findViewById(R.id.ivProgress);
		ivProgressBackground = findViewById(R.id.ivProgressBackground);
		GridView gvMain = (GridView) findViewById(R.id.gvMain);
		adapter = new GridAdapter();
		gvMain.setAdapter(adapter);
		gvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == files.size()) {
					Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
					pick.setType(filetype + "/*");
					startActivityForResult(pick, PICK_FILE);
				}
			}
		});
		findViewById(R.id.bCancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UploadManager.getIns().stopUpload();
				finish();
			}
		});
		bUpload = findViewById(R.id.bUpload);
		bUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (files.isEmpty()) {
					return;
				}
				bUpload.setEnabled(false);
				sent = 0;
				// The upload gets a copy of files, so editing the grid while sending does not
				// change the list being sent.
				sending = new ArrayList<String>(files);
				tvUploading.setText("正在上传 1/" + files.size());
				tvProgress.setText("0%");
				rlProgress.setVisibility(View.VISIBLE);
				UploadManager manager = UploadManager.getIns();
				manager.setFtpServer(ftppath);
				// port must hold a decimal number; a missing or non-numeric extra throws
				// NumberFormatException.
				manager.setFtpPort(Integer.parseInt(port));
				manager.ftpUpload(handler, sending);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String path = getPath(data.getData());
		// Picks beyond maxFileNum are dropped, and so are picks whose path cannot be found.
		if (path != null && files.size() < maxFileNum) {
			files.add(path);
			adapter.notifyDataSetChanged();
		}
	}

	/** The file behind a picked Uri: a file:// path, or the media store's data column. */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Asks the provider for the picked item's DATA column. A null cursor or an empty result
		// leaves the path null.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The extra cell is the add button, shown only below the limit. With a limit of 3, two
			// files give 3 cells and three files also give 3.
			return files.size() < maxFileNum ? files.size() + 1 : files.size();
		}

		@Override
		public Object getItem(int position) {
			return position < files.size() ? files.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.upload_grid_item, parent, false);
			ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
			View ivDelete = view.findViewById(R.id.ivDelete);
			if (position < files.size()) {
				int width = getResources().getDimensionPixelSize(R.dimen.baoliao_upload_img_width);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(files.get(position), opts);
				opts.inJustDecodeBounds = false;
				// The first decode reads only the size. The sample factor then shrinks the image
				// toward the cell width: a 1200 px image with 200 px cells gives 6, which the
				// decoder may round down to a power of two.
				opts.inSampleSize = Math.max(1, opts.outWidth / width);
				ivImage.setImageBitmap(BitmapFactory.decodeFile(files.get(position), opts));
				ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the entry at the position this cell was built with.
						// notifyDataSetChanged rebuilds every cell, so later cells get their new
						// positions.
						files.remove(position);
						notifyDataSetChanged();
					}
				});
			} else {
				ivImage.setImageResource(R.drawable.grid_item_add);
				ivDelete.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
