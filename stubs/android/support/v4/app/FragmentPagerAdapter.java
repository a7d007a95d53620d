// Stand-in for the support library's FragmentPagerAdapter: each page is a fragment added to the pager's container.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    // The fragment for a position
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        android.app.FragmentManager fm = fragmentManager.getFragmentManager();
        String tag = "android:switcher:" + container.getId() + ":" + position;
        android.app.Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            fm.beginTransaction().add(container.getId(), fragment, tag).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        android.app.FragmentManager fm = fragmentManager.getFragmentManager();
        // Removes the fragment and commits at once, where the support library only detaches it and
        // commits in finishUpdate; here a page that returns gets a new fragment from getItem.
        fm.beginTransaction().remove((android.app.Fragment) object).commitNowAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }
}
