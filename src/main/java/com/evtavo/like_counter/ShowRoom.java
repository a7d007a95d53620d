/*
 * A screen that sells a single in-app product with the SKU "go_full". On creation it builds a
 * BillingHelper from a key derived from stored preferences and resource strings, then starts
 * setup. Once setup succeeds it queries the product's price and shows it. The buy button launches
 * the purchase flow, tagged with the stored "fid" preference as payload; the result is checked
 * against that same value. The billing helper is released in onDestroy, and its callbacks stop
 * once the field is null.
 */
package com.evtavo.like_counter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavo.like_counter.billing.BillingHelper;
import com.evtavo.like_counter.billing.BillingResult;
import com.evtavo.like_counter.billing.Inventory;
import com.evtavo.like_counter.billing.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

public class ShowRoom extends AppCompatActivity {

	private FirebaseAnalytics analytics;
	ImageView proImage;
	Button buyButton;
	Button homeButton;
	TextView unlockText;
	TextView modText;
	BillingHelper billing;
	BillingHelper.PurchaseFinishedListener purchaseListener;
	Activity activity;
	Prefs settings;

	int seed;

	/**
	 * Runs after the inventory query from setup. A missing SKU or empty details throws inside the
	 * try and is only logged, so the price text simply stays unchanged.
	 */
	BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
			if (!result.isFailure()) {
				try {
					String price = inv.getSkuDetails("go_full").getPrice();
					modText.setText(getString(R.string.unique) + price + "!!!");
				} catch (Exception e) {
					Log.i("", e.getMessage());
				}
			}
		}
	};

	/**
	 * XORs every char with the key; the compound assignment keeps only the low 16 bits of the key.
	 * Applying the same key twice restores the input, e.g. 'A' (65) ^ 3 gives 'B' (66), and 'B' ^
	 * 3 gives 'A' again.
	 */
	static String xorWithKey(String a, int key) {
		char[] crypted = a.toCharArray();
		for (int i = 0; i < crypted.length; i++) {
			crypted[i] ^= key;
		}
		return String.valueOf(crypted);
	}


	/**
	 * Must use the same expression as the payload built in the buy handler. Through the +""
	 * concatenation, a missing "fid" preference becomes the text "null" on both sides, so the two
	 * values still match.
	 */
	boolean isPayloadValid(Purchase purchase) {
		return purchase.getDeveloperPayload().equalsIgnoreCase(settings.getString("fid")+"");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (billing != null && !billing.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper, so pass it on
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onBackPressed() {


		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		this.finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_room);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		settings = new Prefs(this);


		analytics = FirebaseAnalytics.getInstance(this);
		activity = this;
		// Stored text that is decoded below into the billing key.
		String ended = settings.getString("reset")+"";

		seed = 99;

		String marked = getString(R.string.user_choice) + getString(R.string.user_settings) + getString(R.string.value_empty);
		proImage = (ImageView) findViewById(R.id.img_pro);
		buyButton = (Button) findViewById(R.id.b_buy);
		unlockText = (TextView) findViewById(R.id.t_unlock);
		modText = (TextView) findViewById(R.id.t_mod);
		homeButton = (Button) findViewById(R.id.b_home);


		// The key used below is 2 + the parsed number + 99 + the "def" preference.
		seed +=settings.getInt("def");
		Bundle bundle = new Bundle();
		analytics.logEvent("showroom_start", bundle);
		billing = new BillingHelper(this, xorWithKey(ended, 2+Integer.parseInt(marked)+seed));

		if (settings.getBoolean("resize")) {
			Resources r = getResources();
			// Converts 180dp to pixels for the current screen density; at density 2.0 this gives
			// 360px.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, r.getDisplayMetrics());
			proImage.getLayoutParams().height = (int) px;
			proImage.requestLayout();
		}
		billing.startSetup(new BillingHelper.OnSetupListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Toast.makeText(getApplicationContext(), "Problem setting up In-app Billing", Toast.LENGTH_LONG).show();
					FirebaseCrash.log("Errore inizializzazione purchase (showroom): " + result);
					return;
				}
				// Setup completes asynchronously, so the activity may already have been destroyed
				// and the field nulled.
				if (billing != null) {
					List<String> t = new ArrayList<>();
					t.add("go_full");
					try {
						billing.queryInventoryAsync(true, t, inventoryListener);
					} catch (Exception e) {
						FirebaseCrash.log("Fail while asking the price: " + e);
					}
				}
			}
		});
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

				finish();
			}
		});
		// The click reads the purchaseListener field at click time. The listener is therefore
		// assigned below, before any click can happen, and is not null when used.
		buyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String payload = settings.getString("fid") + "";
					// The number 9966 is the request code that handleActivityResult uses to
					// recognise this flow's result.
					billing.launchPurchaseFlow(activity, "go_full", 9966, purchaseListener, payload);
				} catch (Exception e) {
					FirebaseCrash.log("Error launching purchase flow. Another async operation in progress: " + e);
				}
			}
		});
		purchaseListener = new BillingHelper.PurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(BillingResult result, Purchase purchase) {
				if (billing == null) return;
				if (result.isFailure()) { // Handle error
					FirebaseCrash.log("Errore quando stava x comprare: " + result);
					return;
				}
				// A payload that differs from the current "fid" means the preference changed since
				// purchase, so no thanks is shown.
				if (!isPayloadValid(purchase)) {
					Toast.makeText(getApplicationContext(), R.string.fb_changed, Toast.LENGTH_LONG).show();
					return;
				}
				if (purchase.getSku().equals("go_full")) {
					Toast.makeText(getApplicationContext(), R.string.thx, Toast.LENGTH_LONG).show();
				}
			}
		};

	}

	@Override
	public void onDestroy() {
		if (billing != null) billing.dispose();
		// Nulling the field makes any late setup or purchase callback return early.
		billing = null;
		super.onDestroy();
	}
}
