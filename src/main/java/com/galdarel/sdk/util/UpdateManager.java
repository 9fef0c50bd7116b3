/*
 * Sends an update query through MarketAPI, with itself as the listener. The reply JSON must have
 * code 1 and a versioncode above the installed one. If it does, a dialog appears, and its confirm
 * button starts a DownloadFile download of the reply's url. Replies that are not JSON, including
 * HttpHelper.FAIL text, are only logged.
 */
package com.galdarel.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 版本更新：向服务器查询，有新版本时提示并下载
 */
public class UpdateManager implements ApiAsyncTask.ApiRequestListener {
	private final Activity mActivity;

	public UpdateManager(Activity activity) {
		mActivity = activity;
	}

	public void checkUpdate(int appid, int coopid) throws IOException {
		MarketAPI.checkUpdate(mActivity, this, appid, coopid);
	}

	@Override
	public void onSuccess(int requestCode, Object obj) {
		try {
			JSONObject json = new JSONObject(obj.toString());
			// For example, a reply with code 1, versioncode 12 and a url, against installed
			// version 10, shows the dialog; optInt reads missing keys as 0, so no dialog appears
			// then.
			if (json.optInt("code") == 1 && json.optInt("versioncode") > installedVersion())
				showUpdateDialog(json.getString("url"));
		} catch (Exception e) {
			Utils.E("checkUpdate " + e);
		}
	}

	@Override
	public void onError(int requestCode, int error) {
		Utils.E("checkUpdate error " + error);
	}

	private int installedVersion() {
		try {
			// A lookup failure yields 0, so any positive server versioncode then counts as newer.
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private void showUpdateDialog(final String url) {
		// The reply can arrive after the activity starts finishing, and showing a dialog then
		// would fail for lack of a live window.
		if (mActivity.isFinishing())
			return;
		new AlertDialog.Builder(mActivity).setTitle("发现新版本").setMessage("发现新版本，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// download returns -1 when it could not enqueue, and only that case shows
						// the toast.
						if (DownloadFile.getInstance(mActivity).download(url) == -1)
							ToastUtil.showShortToast(mActivity, "下载失败");
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
