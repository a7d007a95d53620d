// Stand-in for the support library's FragmentManager: a wrapper over the platform FragmentManager.
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * The support library has no such method.
     */
    public android.app.FragmentManager getFragmentManager() {
        return manager;
    }
}
