// Replaces the androidx.core ContextCompat class (the reachable registries don't serve androidx.core):
// a small working checkSelfPermission that asks the Context.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
