// Stand-in for the support library's FragmentManager (android.support.v4.b.t):
// a wrapper over the platform FragmentManager.
package android.support.v4.b;

import android.app.FragmentManager;

public class t {

    private final FragmentManager manager;

    public t(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentManager getFragmentManager() {
        return manager;
    }
}
