// Stand-in for the support library's FragmentPagerAdapter (android.support.v4.b.x):
// each page is a fragment added to the pager's container.
package android.support.v4.b;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.aa;
import android.view.View;
import android.view.ViewGroup;

public abstract class x extends aa {

    private final t fragmentManager;

    public x(t fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    // getItem: the fragment for a position
    public abstract Fragment a(int position);

    @Override
    public Object a(ViewGroup container, int position) {
        FragmentManager fm = fragmentManager.getFragmentManager();
        String tag = "android:switcher:" + container.getId() + ":" + position;
        android.app.Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = a(position);
            fm.beginTransaction().add(container.getId(), fragment, tag).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        FragmentManager fm = fragmentManager.getFragmentManager();
        fm.beginTransaction().remove((android.app.Fragment) object).commitNowAllowingStateLoss();
    }

    @Override
    public boolean a(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }
}
