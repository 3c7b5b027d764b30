// Stand-in for android.support.v7.app.AppCompatActivity (Android support library v7): runs over
// the platform android.app.Activity; f() gives the (support) fragment manager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {
    private FragmentManager fragmentManager;

    /** getSupportFragmentManager */
    public FragmentManager f() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }
}
