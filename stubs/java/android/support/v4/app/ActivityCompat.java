// Stand-in for android.support.v4.app.ActivityCompat (Android support library v4): runtime
// permission requests over the platform Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
