// Stand-in for the support library's AppCompatActivity (android.support.v7.app.c):
// a plain Activity whose e() gives its fragment manager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.b.t;

public class AppCompatActivity extends Activity {

    private t fragmentManager;

    // getSupportFragmentManager()
    public t e() {
        if (fragmentManager == null) {
            fragmentManager = new t(getFragmentManager());
        }
        return fragmentManager;
    }
}
