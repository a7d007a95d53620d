// Stand-in for the support library's Fragment (android.support.v4.b.o):
// a platform Fragment plus the short members the app's fragments call.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class Fragment extends android.app.Fragment {

    // getString(int)
    public String a(int resId) {
        return getString(resId);
    }

    // startActivity(Intent)
    public void a(Intent intent) {
        startActivity(intent);
    }

    // getActivity()
    public Activity i() {
        return getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        s();
    }

    // The support library's onResume hook; subclasses override it and call super.s().
    public void s() {
    }
}
