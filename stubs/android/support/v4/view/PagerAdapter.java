// Stand-in for the support library's PagerAdapter.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    // Makes the page for a position and puts it in the container
    public abstract Object instantiateItem(ViewGroup container, int position);

    // Takes the page out of the container
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
