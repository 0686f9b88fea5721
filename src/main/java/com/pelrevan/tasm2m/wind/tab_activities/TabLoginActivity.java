/*
 * Shows a login screen with an image flipper and an animated logo, checks the typed email and
 * password, and sends them to a login service through VolleyHelper. The sign-in click calls
 * attemptLogin, which fires the request. The reply arrives later in onVolleyJsonRequestComplete,
 * which decides where to go next. Both the demo link and a successful "active" login write to the
 * shared "PelreVan" preferences before opening TabMainActivity, which reads the same keys
 * ("demo_access", "email", "token") to decide what to load.
 */
package com.pelrevan.tasm2m.wind.tab_activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelrevan.tasm2m.wind.ForgotPasswordActivity;
import com.pelrevan.tasm2m.wind.R;
import com.pelrevan.tasm2m.wind.ResetPasswordActivity;
import com.pelrevan.tasm2m.wind.callbacks.VolleyHelperInterface;
import com.pelrevan.tasm2m.wind.utility.AeSimpleSHA1;
import com.pelrevan.tasm2m.wind.utility.ConnectionDetector;
import com.pelrevan.tasm2m.wind.utility.VolleyHelper;

import org.json.JSONObject;

public class TabLoginActivity extends Activity implements View.OnClickListener, VolleyHelperInterface {

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private Button mEmailSignInButton;
    private TextView mDemoAccessButton;

    /**
     * A single editor is made in onCreate and reused for every write, so values reach storage only
     * when commit is called.
     */
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

    private ViewFlipper viewFlipper;
    private AnimationDrawable logo_frameAnimation;
    private ImageView logoImageView;

    /**
     * Each drawable becomes its own child ImageView of the flipper, in this order.
     */
    int[] gallery_grid_Images = {R.drawable.plant1, R.drawable.plant3,
            R.drawable.plant2, R.drawable.plant4};

    private VolleyHelper volleyHelper;
    private TextView mForgotPasswordTextView;
    /**
     * These hold a snapshot of the fields taken at the moment of the login attempt; only the
     * AeSimpleSHA1 form of password goes into the request.
     */
    private String email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the soft keyboard from showing when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.tab_activity_login);

        // The file name must match the one TabMainActivity opens, or that screen will not see the
        // login or demo flags written here.
        mPref = getApplicationContext().getSharedPreferences("PelreVan", MODE_PRIVATE);
        mEditor = mPref.edit();

        viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
        viewFlipper.setInAnimation(this, android.R.anim.slide_in_left);
        viewFlipper.setOutAnimation(this, android.R.anim.slide_out_right);

        // With four drawables the flipper ends up with four children, added in array order.
        for (int i = 0; i < gallery_grid_Images.length; i++) {
            setFlipperImage(gallery_grid_Images[i]);
        }
        logoImageView = (ImageView) findViewById(R.id.logoImageView);
        // The helper is given this activity, which implements VolleyHelperInterface; replies come
        // back through onVolleyJsonRequestComplete.
        volleyHelper = new VolleyHelper(this);
        // initialize the components
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mEmailSignInButton = (Button) findViewById(R.id.emailSignInButton);
        mDemoAccessButton = (TextView) findViewById(R.id.demoAccessButton);
        mForgotPasswordTextView = (TextView) findViewById(R.id.forgotPasswordTextView);

        mEmailSignInButton.setOnClickListener(this);
        mDemoAccessButton.setOnClickListener(this);
        mForgotPasswordTextView.setOnClickListener(this);
        // The span runs from 0 to the full text length, so the whole label is underlined.
        SpannableString content = new SpannableString(mForgotPasswordTextView.getText());
        content.setSpan(new UnderlineSpan(), 0, mForgotPasswordTextView.getText().length(), 0);
        mForgotPasswordTextView.setText(content);

        SpannableString content1 = new SpannableString(mDemoAccessButton.getText());
        content1.setSpan(new UnderlineSpan(), 0, mDemoAccessButton.getText().length(), 0);
        mDemoAccessButton.setText(content1);

        // The background must be set from the animation-list resource first, because the next line
        // casts the background to AnimationDrawable.
        logoImageView.setBackgroundResource(R.drawable.logo_animation_list);
        // Get the background, which has been compiled to an AnimationDrawable object.
        logo_frameAnimation = (AnimationDrawable) logoImageView.getBackground();
        logo_frameAnimation.start();
    }

    private void setFlipperImage(int res) {
        Log.i("Set Filpper Called", res + "");
        // Uses the application context, so the image views are not tied to this activity's
        // context.
        ImageView image = new ImageView(getApplicationContext());
        image.setBackgroundResource(res);
        viewFlipper.addView(image);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.forgotPasswordTextView:
                Intent forgot_intent = new Intent(TabLoginActivity.this, ForgotPasswordActivity.class);
                startActivity(forgot_intent);
                break;
            case R.id.emailSignInButton:
                attemptLogin();
                break;
            case R.id.demoAccessButton:
                // The flag is committed synchronously before TabMainActivity starts, because its
                // onCreate reads it to choose the local demo list instead of a server request.
                mEditor.putBoolean("demo_access", true);
                mEditor.commit();

                Intent login_intent = new Intent(TabLoginActivity.this, TabMainActivity.class);
                startActivity(login_intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Either marks the first invalid field and focuses it, or, when online, posts the credentials;
     * nothing is sent while any check fails.
     */
    public void attemptLogin() {

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.email_error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.email_error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.password_error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }
        if (cancel) {
            // focusView is never null here, because every branch that sets cancel also sets
            // focusView.
            focusView.requestFocus();
        } else {
            try {
                // check internet connection is available or not
                if (new ConnectionDetector(this).isConnectingToInternet()) {

                    JSONObject credentialJsonObj = new JSONObject();
                    credentialJsonObj.put("username", email);
                    // The service receives the AeSimpleSHA1 result in place of the typed password.
                    credentialJsonObj.put("password", AeSimpleSHA1.SHA1(password));
                    volleyHelper.getJsonResponse("http://192.168.1.123:8888/login".trim(), credentialJsonObj);
                } else {
                    Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Failures while building the JSON or hashing appear as a toast with the exception
                // message.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    // Method of return from web service

    @Override
    public void onVolleyJsonRequestComplete(JSONObject response) {
        // Only the status is logged; the full response carries the session token
        Log.e("json response", response.optString("msg"));
        try {
            // A reply with no "msg" key, or with an unknown "msg" value, is ignored with no
            // feedback.
            if (response.has("msg")) {
                if (response.getString("msg").equals("failed")) {
                    Toast.makeText(getApplicationContext(), response.getString("reason").toString(), Toast.LENGTH_SHORT).show();
                } else if (response.getString("msg").equals("error")) {
                    Toast.makeText(getApplicationContext(), "Not able to connect system. PLease try again later", Toast.LENGTH_SHORT).show();
                } else if (response.getString("msg").equals("success")) {
                    JSONObject userInfoObj = response.getJSONObject("userInfo");
                    String status = userInfoObj.getString("status");
                    // Status "forgotPassword" opens the reset screen and passes the user's "_id"
                    // as the "email" extra. This activity stays open underneath.
                    if (status.equalsIgnoreCase("forgotPassword")) {
                        Intent reset_password_intent = new Intent(TabLoginActivity.this, ResetPasswordActivity.class);
                        reset_password_intent.putExtra("email", userInfoObj.getString("_id"));
                        startActivity(reset_password_intent);
                    } else if (status.equalsIgnoreCase("active")) {
                        // "_id" is stored under "email"; TabMainActivity later sends it back as
                        // "_id" together with "token".
                        mEditor.putString("email", userInfoObj.getString("_id"));
                        mEditor.putString("firstName", userInfoObj.getString("firstName"));
                        mEditor.putString("lastName", userInfoObj.getString("lastName"));
                        mEditor.putString("token", userInfoObj.getString("token"));
                        mEditor.putString("timeStamp", userInfoObj.getString("timeStamp"));
                        mEditor.putBoolean("remember", true);
                        // Clearing demo_access makes TabMainActivity request the real navigation
                        // list rather than building the demo one.
                        mEditor.putBoolean("demo_access", false);
                        mEditor.commit();

                        Intent login_intent = new Intent(TabLoginActivity.this, TabMainActivity.class);
                        login_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        login_intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(login_intent);
                        // Finishing removes the login screen, so pressing back from the main
                        // screen does not return to it.
                        finish();
                    }
                }
            }
        } catch (Exception e1) {
            Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // email verification
    private boolean isEmailValid(String email) {
        // Any string that contains "@" passes, e.g. "a@".
        return email.contains("@");
    }

    // password verification
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }
}
