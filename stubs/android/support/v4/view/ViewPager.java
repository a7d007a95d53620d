// Stand-in for the support library's ViewPager: shows one page of its adapter at a time.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    // OnPageChangeListener
    public interface f {
        // onPageScrollStateChanged
        void a(int state);

        // onPageScrolled
        void a(int position, float positionOffset, int positionOffsetPixels);

        // onPageSelected
        void b(int position);
    }

    private final List<f> listeners = new ArrayList<>();
    private aa adapter;
    private int currentItem;
    private Object currentPage;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(aa newAdapter) {
        if (adapter != null && currentPage != null) {
            adapter.a(this, currentItem, currentPage);
        }
        adapter = newAdapter;
        currentItem = 0;
        currentPage = null;
        if (adapter != null && adapter.b() > 0) {
            currentPage = adapter.a(this, 0);
        }
    }

    public aa getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.b() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.b() - 1));
        if (item == currentItem && currentPage != null) {
            return;
        }
        if (currentPage != null) {
            adapter.a(this, currentItem, currentPage);
        }
        currentItem = item;
        currentPage = adapter.a(this, item);
        for (f listener : new ArrayList<>(listeners)) {
            listener.b(item);
            listener.a(item, 0f, 0);
        }
    }

    // addOnPageChangeListener
    public void a(f listener) {
        listeners.add(listener);
    }
}
