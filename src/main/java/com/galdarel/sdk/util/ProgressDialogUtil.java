/*
 * Keeps at most one ProgressDialog in a static field. Starting a new dialog first dismisses the
 * previous one. The outside-touch setting is stored statically and applied at the next start.
 * These methods touch UI, so they belong on the main thread.
 */
package com.galdarel.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载框
 */
public class ProgressDialogUtil {
	private static ProgressDialog sDialog;
	private static boolean sTouchDismiss = true;

	public static void startLoad(Context context, String msg) {
		stopLoad();
		sDialog = new ProgressDialog(context);
		sDialog.setMessage(msg);
		sDialog.setCanceledOnTouchOutside(sTouchDismiss);
		sDialog.show();
	}

	public static void stopLoad() {
		// The isShowing check skips a dialog that is already closed, and the field is cleared in
		// either case.
		if (sDialog != null && sDialog.isShowing())
			sDialog.dismiss();
		sDialog = null;
	}

	/**
	 * 点击框外是否关闭，下次 startLoad 时生效
	 */
	public static void isTouchDismiss(boolean dismiss) {
		sTouchDismiss = dismiss;
	}
}
