/*
 * Checks that, with no purchase the app accepts, the premium buttons on MenuActivity and
 * HomeActivity lead to FreaturesActivity, and that ShowRoom shows a price while a purchase attempt
 * ends unpaid. Each test starts from the graph data, first-login preferences and a signed-in
 * session.
 */
package com.evtavo.like_counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BillingTest extends AppTestBase {

    @Before
    public void signedIn() throws Exception {
        useGraph(graph());
        loggedInPrefs();
        signIn();
    }

    /**
     * Clicks the button, expects FreaturesActivity next and checks the "comefrom" value recorded
     * for that button.
     */
    private void assertLocked(MenuActivity menu, int button, int comeFrom) {
        menu.findViewById(button).performClick();
        assertEquals(FreaturesActivity.class.getName(), nextActivity(menu));
        assertEquals(comeFrom, prefs.getInt("comefrom"));
    }

    @Test
    public void unpaidTheThreePremiumSearchesOpenTheirLockedFeature() {
        MenuActivity menu = start(MenuActivity.class);

        assertTrue(prefs.getBoolean("run"));
        assertFalse(prefs.getBoolean("half_size"));
        // Each locked button stores its own "comefrom": b_menu2 gives 4, b_menu3 gives 5 and
        // b_menu4 gives 3.
        assertLocked(menu, R.id.b_menu2, 4);
        assertLocked(menu, R.id.b_menu3, 5);
        assertLocked(menu, R.id.b_menu4, 3);
    }

    @Test
    public void showRoomShowsThePriceAndAPurchaseFlowEndsNotPaid() {
        ShowRoom room = start(ShowRoom.class);
        assertEquals(string(R.string.unique) + InAppBillingService.PRICE_FULL + "!!!", text(room, R.id.t_mod));

        room.findViewById(R.id.b_buy).performClick();
        settle();

        // The failure shows only as a log line, so the logs are searched for its prefix; no toast
        // is expected.
        boolean failureLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            failureLogged |= item.msg.startsWith("Errore quando stava x comprare");
        }
        assertTrue(failureLogged);
        assertNull(toast());
    }

    @Test
    public void aRecordedPurchaseWhoseSignatureTheKeyDoesNotVerifyIsNotOwned() {
        // The recorded purchase carries a signature the app's key does not verify, so it must not
        // count as owned.
        InAppBillingService.recordPurchase(app, "{\"orderId\":\"GPA.1\",\"packageName\":\"com.evtavo.like_counter\","
                + "\"productId\":\"go_full\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"developerPayload\":\"u1\",\"purchaseToken\":\"tok\"}", "c2lnbmVkIGJ5IG5vYm9keQ==");

        MenuActivity menu = start(MenuActivity.class);
        assertFalse(prefs.getBoolean("half_size"));
        assertLocked(menu, R.id.b_menu4, 3);

        // Home's b_menu2 records 6, not the 4 that the menu's b_menu2 records.
        searchedPrefs();
        HomeActivity home = start(HomeActivity.class);
        assertNull(toast());
        home.findViewById(R.id.b_menu2).performClick();
        assertEquals(FreaturesActivity.class.getName(), nextActivity(home));
        assertEquals(6, prefs.getInt("comefrom"));
    }
}
