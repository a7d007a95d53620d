/*
 * Shows a ranking list read from the "bf_nomi" preference in one of three modes, plus a buy button
 * that opens the store listing and a share button. The "half_size" flag and the "stars" value pick
 * the mode. onCreateView sets "first_top" to true, the buy button sets it to false and stores 5
 * stars, and onResume reads it afterwards. Once it is false, a resume either consumes an "Already
 * created" intent action or launches Base_Ris and finishes the activity. Before a list is bound,
 * hideRanks overwrites locked positions with a label, and each adapter recolors rows by position
 * so the replaced rows stand out.
 */
package com.evtavo.like_counter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class RateFragment extends Fragment {
    /**
     * Application context from FacebookSdk, shared by Prefs, analytics, the list adapters, the
     * toast and the ShowRoom intent.
     */
    Context context;
    Prefs settings;
    View rootView;
    /**
     * Only assigned inside the share click handler of the half_size mode, so it stays null in the
     * other modes.
     */
    Bitmap screenshot;
    Button buyButton, shareButton;
    private com.google.firebase.analytics.FirebaseAnalytics analytics;
    ListView listView;
    View bannerView;

    // Positions of the ranking whose names are shown only after rating or buying
    private static final int[] LOCKED_RANKS = {6, 8, 9, 12, 13, 16, 17, 19, 21, 22, 23};

    // Puts the label in place of the names at the given positions
    private static void hideRanks(ArrayList<String> ranking, String label, int... positions) {
        // The list must hold more than the highest position passed in (23 for LOCKED_RANKS),
        // otherwise ArrayList.set throws IndexOutOfBoundsException.
        for (int position : positions) {
            // Positions are zero-based but the shown rank is one-based, so position 6 becomes "7°
            // - " followed by the label.
            ranking.set(position, (position + 1) + "° - " + label);
        }
    }

    /**
     * Captures the whole window that the given view belongs to, not only the view itself, by
     * reading the root view's drawing cache.
     */
    public static Bitmap captureView(View v) { // create bitmap screen capture
        View v1 = v.getRootView();
        v1.setDrawingCacheEnabled(true);
        // The cache is copied into a new bitmap because disabling the cache on the next line
        // discards it, and the returned image must outlive that.
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab3, container, false);                       //qui gonfio layout (come i layout di app) e view prendendo riferimenti da id
        context = FacebookSdk.getApplicationContext();
        listView = (ListView) rootView.findViewById(R.id.list_bf);
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
        settings = new Prefs(context);
        buyButton = (Button) rootView.findViewById(R.id.b_buy);
        shareButton = (Button) rootView.findViewById(R.id.b_share);
        bannerView = rootView.findViewById(R.id.view_b);
        // Reset to true on every view creation, so onResume only takes the redirect path after the
        // buy button has set it to false.
        settings.putBoolean("first_top", true);

        this.rootView = rootView;

        // Buy button and banner disappear once either half_size is set or 5 stars were stored by
        // an earlier tap on the buy button.
        if (settings.getBoolean("half_size") || settings.getInt("stars") == 5) {
            buyButton.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);
        }

        //RESIZE DA QUI ...
        if (settings.getBoolean("resize") && !settings.getBoolean("half_size")) {
            // Converts 255 dp to pixels for the current density, e.g. 510 px at density 2.0, and
            // fixes the list at that height, only when resize is on without half_size.
            float listHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 255, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            listParams.height = (int) listHeight;
            listView.setLayoutParams(listParams);            //applico layout
        }

        //... A QUI

        buyButton.setOnClickListener(new View.OnClickListener() {   //rate_me
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                analytics.logEvent("rate_me", params);
                // Clearing first_top makes the next onResume, after returning from the store,
                // leave this screen for Base_Ris unless the intent action says otherwise.
                settings.putBoolean("first_top", false);
                settings.putInt("stars", 5);

                try {
                    // The market scheme opens the store app; if no activity can handle it, the
                    // catch retries with the web URL of the same listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evtavo.like_counter")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.evtavo.like_counter")));
                }
                Toast.makeText(context, R.string.rate_n_back, Toast.LENGTH_LONG).show();
            }
        });


        //Logica che ti fa scegliere top in base al valore di half_size

        if (settings.getBoolean("half_size") || settings.getInt("stars") == 5) {
            if (settings.getBoolean("half_size")) {
                // half_size mode binds the stored names unchanged, with no locked rows and no
                // custom coloring.
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.row_bf, R.id.textViewList, settings.getStringList("bf_nomi"));
                listView.setAdapter(adapter);
            }
            else {  //se PV
                ArrayList<String> ranking = settings.getStringList("bf_nomi");
                // 5-star mode without half_size: the LOCKED_RANKS rows get the ratel4 label
                // instead of a name.
                hideRanks(ranking, getString(R.string.ratel4), LOCKED_RANKS);
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.row_bf, R.id.textViewList, ranking) {        //       su tab3 applico la logica.
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView) view.findViewById(R.id.textViewList);
                        // The white positions are exactly the complement of LOCKED_RANKS up to 24,
                        // so the gold rows below are the labelled ones plus any position beyond
                        // 24.
                        if (position == 0 || position == 1 || position == 2 || position == 3 || position == 4 || position == 5 || position == 7 || position == 10 || position == 11 || position == 14 || position == 15 || position == 18 || position == 20 || position == 24) {
                            textView.setTextColor(Color.WHITE);
                        } else {
                            textView.setTextColor(getResources().getColor(R.color.MA_GOLD2));  // testi col nome e cognome dei detentori del record
                        }
                        return view;
                    }
                };
                listView.setAdapter(adapter);
            }

            if (settings.getBoolean("half_size")) {
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        screenshot = captureView(RateFragment.this.rootView); //salvato screenshot in bitmap
                        try {
                            // The PNG goes to the app's private files directory under a fixed
                            // name, so each share overwrites the previous image.
                            File f = new File(context.getFilesDir(), "screen_like.png");
                            FileOutputStream fOut = new FileOutputStream(f);
                            screenshot.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();
                            // Readable by everyone so the app that receives the file URI can open
                            // a file in private storage.
                            f.setReadable(true, false);
                            Intent share;
                            share = new Intent(Intent.ACTION_SEND);
                            // The starting context is the fragment itself, and the share intent
                            // still carries this flag into the chooser target.
                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                            share.setType("image/png");
                            startActivity(share);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else {
                // Outside half_size the share button is relabelled and opens ShowRoom instead of
                // sharing a screenshot.
                shareButton.setText(R.string.full_vers_b);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowRoom.class);
                        startActivity(intent);
                    }
                });
            }
        }
        else {
            ArrayList<String> ranking = settings.getStringList("bf_nomi");
            // Default mode: locked positions get ratel3, then positions 0, 1, 2 and 4 get ratel1;
            // the two sets do not overlap, so neither label overwrites the other.
            hideRanks(ranking, getString(R.string.ratel3), LOCKED_RANKS);

            // For example position 0 becomes "1° - " followed by the ratel1 text.
            hideRanks(ranking, getString(R.string.ratel1), 0, 1, 2, 4);



            //IMPOSTO LE DIMENSIONI DEI CARATTERI
            final float size1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            // 6 dp and 8 dp converted to pixels once, outside getView, so every row reuses the
            // same two sizes.
            final float size2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.row_bf2, R.id.textViewList, ranking) {        //       su tab3 applico la logica.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view.findViewById(R.id.textViewList);
                    // Unlabelled rows are white at the larger size, ratel1 rows green and locked
                    // rows gold, both at the smaller size.
                    if (position == 3 || position == 5 || position == 7 || position == 10 || position == 11 || position == 14 || position == 15 || position == 18 || position == 20 || position == 24) {
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(size2);
                    } else if (position == 0 || position == 1 || position == 2 || position == 4) {
                        textView.setTextColor(getResources().getColor(R.color.MA_GREEN2));  // testi col nome e cognome dei detentori del record
                        textView.setTextSize(size1);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.MA_GOLD2));  // testi col nome e cognome dei detentori del record
                        textView.setTextSize(size1);
                    }
                    return view;
                }
            };
            listView.setAdapter(adapter);
            shareButton.setText(R.string.full_vers_b);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShowRoom.class);
                    startActivity(intent);
                }
            });
        }


        return rootView;
    }

    @Override
    public void onResume() {

        // first_top is false only after the buy button was tapped during this view's life, because
        // onCreateView sets it back to true.
        if (!settings.getBoolean("first_top")) {
            String action = getActivity().getIntent().getAction();
            if (action != null && action.equals("Already created")) {
                // The action is cleared so that it spares only one resume; the next resume with
                // first_top still false goes to Base_Ris.
                getActivity().getIntent().setAction(null);
            } else {
                Intent startPremiumIntent = new Intent(FacebookSdk.getApplicationContext(), Base_Ris.class);
                startActivity(startPremiumIntent);
                // Finishing the host activity removes this screen from the back stack once
                // Base_Ris has been started.
                getActivity().finish();
            }
        } else {
            // Normal resumes keep the flag at true, which is also what onCreateView wrote.
            settings.putBoolean("first_top", true);
        }
        super.onResume();
    }
}
