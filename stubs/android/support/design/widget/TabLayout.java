// Stand-in for the design library's TabLayout: a strip of tabs, one per pager page.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends FrameLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Child 0 is the strip; each tab is a LinearLayout holding a TextView with the page title.
    public void setupWithViewPager(final ViewPager pager) {
        // Each call adds one more page change listener to the pager and never removes the one from
        // an earlier call, unlike the design library, which keeps one listener for the pager.
        removeAllViews();
        final LinearLayout strip = new LinearLayout(getContext());
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip);
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            tab.addView(title);
            tab.setClickable(true);
            tab.setSelected(i == pager.getCurrentItem());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int j = 0; j < strip.getChildCount(); j++) {
                    strip.getChildAt(j).setSelected(j == position);
                }
            }
        });
    }
}
