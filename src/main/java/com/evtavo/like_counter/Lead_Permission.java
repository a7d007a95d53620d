/*
 * Requests the Facebook publish_actions permission on the way to the leaderboard. One button
 * returns to HomeActivity, and the other starts a publish login that opens Leaderboard on success.
 * Login results come back through onActivityResult, which forwards them to the CallbackManager
 * built in requestPublishPermission, so nothing is handled unless a request was made. Back also
 * returns home with a reverse slide.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class Lead_Permission extends AppCompatActivity {
    /**
     * Created on each request and null until the first one.
     */
    CallbackManager facebookCallbackManager;

    //Back button
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),HomeActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * The callback is registered after the login starts, which still works because the result
     * arrives later through onActivityResult. On success Leaderboard opens without finishing this
     * activity; cancel or error shows a toast and the user stays here.
     */
    void requestPublishPermission(){
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Intent intent = new Intent(getApplicationContext(),Leaderboard.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            @Override
            public void onCancel() {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.permission1, Toast.LENGTH_LONG);
                toast.show();
            }
            @Override
            public void onError(FacebookException e) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.perm_error, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookCallbackManager != null) //null when the screen was recreated since the request
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead__permission);
        Button b_buy = (Button) findViewById(R.id.b_buy);
        Button b_next = (Button) findViewById(R.id.b_next);

        //Redirect
        b_buy.setOnClickListener(new View.OnClickListener() {
            // The b_buy button only returns to HomeActivity with the reverse slide and finishes
            // this screen.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();

            }
        });

        b_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPublishPermission();
            }
        });
    }

}
