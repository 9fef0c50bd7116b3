/*
 * Runs one HttpHelper.requestPost on AsyncTask's shared thread pool. The response text goes to the
 * listener's onSuccess on the main thread, together with the request code. Any network error
 * reaches onSuccess as the HttpHelper.FAIL text, because this class never calls onError.
 */
package com.galdarel.sdk.util;

import android.os.AsyncTask;

/**
 * 在后台线程发一次 POST，结果回到主线程交给监听者
 */
public class ApiAsyncTask extends AsyncTask<Void, Void, String> {

	public interface ApiRequestListener {
		void onSuccess(int requestCode, Object obj);

		void onError(int requestCode, int error);
	}

	private final ApiRequestListener mListener;
	private final int mRequestCode;
	private final String mUrl;
	private final String mBody;

	public ApiAsyncTask(ApiRequestListener listener, int requestCode, String url, String body) {
		mListener = listener;
		mRequestCode = requestCode;
		mUrl = url;
		mBody = body;
	}

	/**
	 * 可在任意线程调用：AsyncTask 总在主线程回调 onPostExecute
	 */
	public void start() {
		// THREAD_POOL_EXECUTOR lets several requests run at once instead of queuing on the serial
		// default. An AsyncTask executes only once, so calling start twice throws
		// IllegalStateException.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected String doInBackground(Void... params) {
		return HttpHelper.requestPost(mUrl, mBody);
	}

	@Override
	protected void onPostExecute(String result) {
		mListener.onSuccess(mRequestCode, result);
	}
}
