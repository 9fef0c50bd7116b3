/*
 * Process-wide singleton that hands a URL to the system DownloadManager and listens for its
 * completion broadcast. Each file is saved in the app's external Downloads folder under the URL's
 * last path segment. Only the most recent download id is remembered, so completion is reported
 * only for that download. When it finishes, the listener receives a progress of 100 and then
 * OnComplet, with no intermediate progress.
 */
package com.galdarel.sdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * 用系统 DownloadManager 下载文件到应用的外部下载目录
 */
public class DownloadFile {

	public interface OnDownloadListener {
		void UpDatePorcess(int traffic);

		void OnComplet();
	}

	private static DownloadFile instance;
	private final Context mContext;
	private OnDownloadListener mListener;
	private BroadcastReceiver mReceiver;
	/**
	 * The value -1 means nothing has been enqueued yet. Each download overwrites it, so completion
	 * of an earlier download no longer matches.
	 */
	private long mDownloadId = -1;

	private DownloadFile(Context context) {
		// The application context keeps the static singleton from holding an Activity, and the
		// receiver registered on it outlives any single screen.
		mContext = context.getApplicationContext();
	}

	/**
	 * The first caller's context is kept; contexts passed by later callers are ignored.
	 */
	public static synchronized DownloadFile getInstance(Context context) {
		if (instance == null)
			instance = new DownloadFile(context);
		return instance;
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		mListener = listener;
	}

	/**
	 * 开始下载，返回下载 id；无法开始时返回 -1
	 */
	public long download(String url) {
		try {
			Uri uri = Uri.parse(url);
			// For a URL ending in /files/game.apk, the file is saved as game.apk.
			String name = uri.getLastPathSegment();
			DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, name);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// Registering before enqueue means a completion broadcast that arrives quickly is not
			// missed.
			registerReceiver();
			mDownloadId = dm.enqueue(request);
			return mDownloadId;
		} catch (Exception e) {
			Utils.E("download " + url + " " + e);
			return -1;
		}
	}

	private void registerReceiver() {
		// Registered at most once per process; later downloads reuse the same receiver.
		if (mReceiver != null)
			return;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Broadcasts for other apps' downloads or for older ids are ignored.
				if (id != -1 && id == mDownloadId && mListener != null) {
					mListener.UpDatePorcess(100);
					mListener.OnComplet();
				}
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// API 33 added the export flag argument, and RECEIVER_EXPORTED lets the broadcast from the
		// download service reach this receiver.
		if (Build.VERSION.SDK_INT >= 33)
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
		else
			mContext.registerReceiver(mReceiver, filter);
	}
}
