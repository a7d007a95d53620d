/*
 * Builds the best-results tab entirely from values already saved in Prefs: the like counts of the
 * best post and best photo, the post's text and name, and two images read from PNG files under the
 * saved "path". Nothing is fetched here; the tab only reflects what earlier steps stored, and a
 * missing photo file or an unset post picture falls back to a built-in drawable.
 */
package com.evtavo.like_counter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BestPostFragment extends Fragment {
    /**
     * Filled from Prefs in onCreateView and only used there to set the matching text views.
     */
    int bestFotoLikes = 0;
    int bestPostLikes = 0;
    String postMessage;
    String postName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab1, container, false);
        TextView bestPhotoLikesText = (TextView) rootView.findViewById(R.id.t_best_foto_like);
        TextView bestPostLikesText = (TextView) rootView.findViewById(R.id.t_best_post_like);
        TextView postNameText = (TextView) rootView.findViewById(R.id.t_post_name);
        TextView postMessageText = (TextView) rootView.findViewById(R.id.t_post_msg);
        TextView t_title2 = (TextView) rootView.findViewById(R.id.t_title2);
        ImageView bestPhotoImage = (ImageView) rootView.findViewById(R.id.imagebest);
        ImageView img_post = (ImageView) rootView.findViewById(R.id.img_post);
        Prefs prefs = new Prefs(FacebookSdk.getApplicationContext());

        // The extra top margin on the second title is added only when "resize" is on and
        // "half_size" is off; in every other case the layout's own params stay.
        if (prefs.getBoolean("resize") && !prefs.getBoolean("half_size")) {

            // applyDimension turns 20dp into pixels for this screen, e.g. 40 px at density 2.0,
            // which is then truncated to int for setMargins.
            float pixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, (int) pixels, 0, 0);
            t_title2.setLayoutParams(params);

        }


        bestPostLikes = prefs.getInt("like_miglior_post");
        bestPostLikesText.setText("" + bestPostLikes);

        Bitmap bitmap;
        // The best-photo file name carries the size of the saved "date" list, so with three saved
        // dates it reads best3.png from the saved path.
        int date_len = prefs.getStringList("date").size();
        try {

            File f = new File(prefs.getString("path"), "best" + date_len + ".png");
            try (FileInputStream in = new FileInputStream(f)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            bestPhotoImage.setImageBitmap(bitmap);


        } catch (IOException e) {
            // A missing or unreadable file throws (FileNotFoundException is an IOException), and
            // the blank square picture is shown instead.
            bestPhotoImage.setImageDrawable(getResources().getDrawable(R.drawable.com_facebook_profile_picture_blank_square));
        }

        bestFotoLikes = prefs.getInt("n_like_miglior_foto");
        postMessage = prefs.getString("post_msg");
        postName = prefs.getString("post_name");
        postMessageText.setText(postMessage);
        // A stored name equal to the text "null", in any letter case, is shown as empty rather
        // than printed.
        if (!postName.equalsIgnoreCase("null"))
            postNameText.setText(postName);
        else
            postNameText.setText("");
        bestPhotoLikesText.setText("" + bestFotoLikes);
        // The same "null" text check decides the post picture: when set, best_post.png is loaded,
        // and on a read failure only the trace is printed; when unset, an edit icon drawn at half
        // scale stands in.
        if (!prefs.getString("post_pic").equalsIgnoreCase("null")) {
            try {
                File f = new File(prefs.getString("path"), "best_post.png");
                try (FileInputStream in = new FileInputStream(f)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                img_post.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            img_post.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_edit));

            img_post.setScaleX(0.5f);
            img_post.setScaleY(0.5f);
        }
        Button b3 = (Button) rootView.findViewById(R.id.b_buy);
        assert b3 != null;

        Button b4 = (Button) rootView.findViewById(R.id.b_home);
        assert b4 != null;

        return rootView;

    }

}
