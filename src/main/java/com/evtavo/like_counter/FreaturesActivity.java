/*
 * Shows a feature description screen whose text, image and layout are chosen by the integer saved
 * under Prefs "comefrom". updateLayout, run once from onCreate, picks the string and drawable for
 * values 3 to 7, adjusts image height and text margins, and leaves the inflated layout as it is
 * for any other value. The "resize" flag sets a taller base image height and a smaller text
 * offset. Back navigation, from the button or system back, goes to HomeActivity for 6 and 7 and to
 * MenuActivity otherwise, while b_buy opens ShowRoom. onDestroy recycles the one decoded bitmap.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FreaturesActivity extends android.support.v7.app.AppCompatActivity {

    Prefs prefs;
    ImageView imageView;
    ImageView imageView2;
    TextView descText;
    /**
     * Read once in onCreate and used by updateLayout and both back paths, so all three act on the
     * same value.
     */
    int comeFrom;
    int dimension;
    Button backButton;
    Button buyButton;
    /**
     * Holds the only bitmap updateLayout decodes so onDestroy can recycle it; it stays null for
     * values outside 3 to 7.
     */
    Bitmap bitmap;
    int margin;

    /**
     * Sizes are given in dp and converted to pixels with the current display metrics; the int cast
     * drops any fraction, so 200dp at density 1.5 becomes 300px.
     */
    public void updateLayout() {

        // With "resize" set the image starts at 350dp; cases 3 and 5 then overwrite it with 200dp,
        // so this base height only lasts for the other values.
        if (prefs.getBoolean("resize")) {
            dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());
            imageView.getLayoutParams().height = dimension;
        }

        switch (comeFrom) {
            case 3:
                dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
                imageView.getLayoutParams().height = dimension;
                descText.setText(getString(R.string.fr_3));
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.friend);
                imageView.setImageBitmap(bitmap);

                // The top margin pushes the description below the image: 100dp with "resize" set
                // and 130dp without, plus 16dp on the left and right.
                if (prefs.getBoolean("resize"))
                    dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                else
                    dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());

                margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                // New LinearLayout params replace the text's existing ones, so its width becomes
                // match_parent and its height wrap_content whatever the XML declares.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, dimension, margin, 0);
                descText.setLayoutParams(params);

                break;
            case 4:
                descText.setText(getString(R.string.fr_4));
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.years);
                imageView.setImageBitmap(bitmap);
                break;
            case 5:
                dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
                imageView.getLayoutParams().height = dimension;
                descText.setText(getString(R.string.fr_5));
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.data);
                imageView.setImageBitmap(bitmap);

                // Case 5 repeats case 3's sizing and margins and differs only in its text and
                // drawable.
                if (prefs.getBoolean("resize"))
                    dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                else
                    dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());

                margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(margin, dimension, margin, 0);
                descText.setLayoutParams(params2);
                break;
            case 6:
                descText.setText(getString(R.string.fr_6));
                // Case 6 uses the second ImageView: the bitmap goes there, the first view is
                // hidden and the second is shown.
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.fr_double);
                imageView2.setImageBitmap(bitmap);
                imageView.setVisibility(View.GONE);
                imageView2.setVisibility(View.VISIBLE);
                break;
            case 7:
                descText.setText(getString(R.string.fr_7));
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lead);
                imageView.setImageBitmap(bitmap);
                break;
            // Any other value keeps the text, image and margins as inflated, apart from the resize
            // height set above, and leaves bitmap null.
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent;

        // Values 6 and 7 return to HomeActivity and all others to MenuActivity; the back button
        // below repeats this rule, so both must change together.
        if (comeFrom == 6 || comeFrom == 7)
            intent = new Intent(getApplicationContext(), HomeActivity.class);
        else
            intent = new Intent(getApplicationContext(), MenuActivity.class);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freatures);

        prefs = new Prefs(this);
        imageView = (ImageView) findViewById(R.id.i_desc);
        imageView2 = (ImageView) findViewById(R.id.i_desc2);
        descText = (TextView) findViewById(R.id.t_desc);
        comeFrom = prefs.getInt("comefrom");
        backButton = (Button) findViewById(R.id.b_back);
        buyButton = (Button) findViewById(R.id.b_buy);

        updateLayout();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (comeFrom == 6 || comeFrom == 7)
                    intent = new Intent(getApplicationContext(), HomeActivity.class);
                else
                    intent = new Intent(getApplicationContext(), MenuActivity.class);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ShowRoom with the default transition and closes this screen.
                Intent intent = new Intent(getApplicationContext(), ShowRoom.class);
                startActivity(intent);
                FreaturesActivity.this.finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers values for which no bitmap was decoded.
        if(bitmap != null)
            bitmap.recycle();
    }

}
