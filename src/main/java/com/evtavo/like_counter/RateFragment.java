package com.evtavo.like_counter;

import android.app.Activity;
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
    Context context;
    Prefs settings;
    View rootView;
    Bitmap screenshot;
    Button buyButton, shareButton;
    private com.google.firebase.analytics.FirebaseAnalytics analytics;
    Activity activity;
    ListView listView;
    View bannerView;

    public static Bitmap captureView(View v) { // create bitmap screen capture
        View v1 = v.getRootView();
        v1.setDrawingCacheEnabled(true);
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
        settings.putBoolean("first_top", true);

        this.rootView = rootView;

        if (settings.getBoolean("half_size") || settings.getInt("stars") == 5) {
            buyButton.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);
        }

        //RESIZE DA QUI ...
        if (settings.getBoolean("resize") && !settings.getBoolean("half_size")) {
            float aaah = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 255, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params3.height = (int) aaah;
            listView.setLayoutParams(params3);            //applico layout
        }

        //... A QUI

        buyButton.setOnClickListener(new View.OnClickListener() {   //rate_me
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                analytics.logEvent("rate_me", params);
                settings.putBoolean("first_top", false);
                settings.putInt("stars", 5);

                try {
                    a(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evtavo.like_counter")));
                } catch (ActivityNotFoundException anfe) {
                    a(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.evtavo.like_counter")));
                }
                Toast.makeText(context, R.string.rate_n_back, Toast.LENGTH_LONG).show();
            }
        });


        //Logica che ti fa scegliere top in base al valore di half_size

        if (settings.getBoolean("half_size") || settings.getInt("stars") == 5) {
            if (settings.getBoolean("half_size")) {
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.row_bf, R.id.textViewList, settings.getStringList("bf_nomi"));
                listView.setAdapter(adapter);
            }
            else {  //se PV
                ArrayList<String> pippo = settings.getStringList("bf_nomi");
                pippo.remove(6); pippo.add(6, "7° - " + a(R.string.ratel4));
                pippo.remove(8); pippo.add(8, "9° - " + a(R.string.ratel4));
                pippo.remove(9); pippo.add(9, "10° - " + a(R.string.ratel4));
                pippo.remove(12); pippo.add(12, "13° - " + a(R.string.ratel4));
                pippo.remove(13); pippo.add(13, "14° - " + a(R.string.ratel4));
                pippo.remove(16); pippo.add(16, "17° - " + a(R.string.ratel4));
                pippo.remove(17); pippo.add(17, "18° - " + a(R.string.ratel4));
                pippo.remove(19); pippo.add(19, "20° - " + a(R.string.ratel4));
                pippo.remove(21); pippo.add(21, "22° - " + a(R.string.ratel4));
                pippo.remove(22); pippo.add(22, "23° - " + a(R.string.ratel4));
                pippo.remove(23); pippo.add(23, "24° - " + a(R.string.ratel4));
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.row_bf, R.id.textViewList, pippo) {        //       su tab3 applico la logica.
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView) view.findViewById(R.id.textViewList);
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
                            File f = new File(context.getFilesDir(), "screen_like.png");
                            FileOutputStream fOut = new FileOutputStream(f);
                            screenshot.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();
                            f.setReadable(true, false);
                            Intent share;
                            share = new Intent(Intent.ACTION_SEND);
                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                            share.setType("image/png");
                            a(share);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else {
                shareButton.setText(R.string.full_vers_b);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowRoom.class);
                        a(intent);
                    }
                });
            }
        }
        else {
            ArrayList<String> pippo = settings.getStringList("bf_nomi");
            pippo.remove(6); pippo.add(6, "7° - " + a(R.string.ratel3));
            pippo.remove(8); pippo.add(8, "9° - " + a(R.string.ratel3));
            pippo.remove(9); pippo.add(9, "10° - " + a(R.string.ratel3));
            pippo.remove(12); pippo.add(12, "13° - " + a(R.string.ratel3));
            pippo.remove(13); pippo.add(13, "14° - " + a(R.string.ratel3));
            pippo.remove(16); pippo.add(16, "17° - " + a(R.string.ratel3));
            pippo.remove(17); pippo.add(17, "18° - " + a(R.string.ratel3));
            pippo.remove(19); pippo.add(19, "20° - " + a(R.string.ratel3));
            pippo.remove(21); pippo.add(21, "22° - " + a(R.string.ratel3));
            pippo.remove(22); pippo.add(22, "23° - " + a(R.string.ratel3));
            pippo.remove(23); pippo.add(23, "24° - " + a(R.string.ratel3));

            pippo.remove(1); pippo.add(1, "2° - " + a(R.string.ratel1));
            pippo.remove(2); pippo.add(2, "3° - " + a(R.string.ratel1));
            pippo.remove(4); pippo.add(4, "5° - " + a(R.string.ratel1));
            pippo.remove(0); pippo.add(0, "1° - " + a(R.string.ratel1));



            //IMPOSTO LE DIMENSIONI DEI CARATTERI
            final float size1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            final float size2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.row_bf2, R.id.textViewList, pippo) {        //       su tab3 applico la logica.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view.findViewById(R.id.textViewList);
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
                    a(intent);
                }
            });
        }


        return rootView;
    }

    @Override
    public void s() {

        if (!settings.getBoolean("first_top")) {
            String action = i().getIntent().getAction();
            if (action != null && action.equals("Already created")) {
                i().getIntent().setAction(null);
            } else {
                Intent startPremiumIntent = new Intent(FacebookSdk.getApplicationContext(), Base_Ris.class);
                a(startPremiumIntent);
                i().finish();
            }
        } else {
            settings.putBoolean("first_top", true);
        }
        super.s();
    }
}
