/*
 * Checks Welcome's first onboarding page, and that a b object built with "#likes" is read back
 * from a Parcel with the same value.
 */
package com.evtavo.like_counter;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.c.b.b;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheFirstOnboardingPageWithThreeDotsSkipAndNext() {
        Welcome welcome = start(Welcome.class);

        ViewPager pager = (ViewPager) welcome.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.layoutDots);
        assertEquals(3, dots.getChildCount());
        // The dot for the current page is black and the others are white, so on page 0 dot 0 is
        // black and dot 1 is white.
        assertEquals(Color.BLACK, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_next).getVisibility());
    }

    @Test
    public void hashtagComesBackEqualFromAParcel() {
        b tag = new b.a_2().a("#likes").a();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(tag, 0);
        // Rewinds the parcel to its start so readParcelable reads what was just written; without
        // this, reading would begin after the written data.
        parcel.setDataPosition(0);

        b back = parcel.readParcelable(b.class.getClassLoader());
        assertEquals("#likes", back.a());
        parcel.recycle();
    }
}
