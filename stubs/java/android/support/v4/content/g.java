// Stand-in for android.support.v4.content.g, the support library's ContextCompat (obfuscated
// name): a(context, permission) = checkSelfPermission over the platform Context.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class g {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
