// Stand-in for the support library's PagerAdapter (android.support.v4.view.aa).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class aa {

    // instantiateItem: makes the page for a position and puts it in the container
    public abstract Object a(ViewGroup container, int position);

    // destroyItem: takes the page out of the container
    public abstract void a(ViewGroup container, int position, Object object);

    // isViewFromObject
    public abstract boolean a(View view, Object object);

    // getCount
    public abstract int b();

    // getPageTitle
    public CharSequence c(int position) {
        return null;
    }
}
