/*
 * Lets the user change their password. onCreate reads the email passed in the launching intent and
 * wires both buttons to onClick. onClick checks the three fields and hands a JSON body to
 * VolleyHelper. The VolleyHelperInterface callback onVolleyJsonRequestComplete reads the reply's
 * msg field, shows a toast, and on success returns to LoginActivity. The email stored in onCreate
 * is the state shared by these steps, so onCreate must run before any click.
 */
package com.pelrevan.tasm2m.wind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrevan.tasm2m.wind.callbacks.VolleyHelperInterface;
import com.pelrevan.tasm2m.wind.utility.AeSimpleSHA1;
import com.pelrevan.tasm2m.wind.utility.VolleyHelper;

import org.json.JSONObject;

public class ResetPasswordActivity extends ActionBarActivity implements
		View.OnClickListener, VolleyHelperInterface {
	private EditText mResetOldPasswordEditText, mResetNewPasswordEditText,
			mResetConfirmPasswordEditText;
	private Button mResetPasswordButton;
	private ImageView backButton;
	private VolleyHelper volleyHelper;
	private String mEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		backButton = (ImageView) findViewById(R.id.back_button);
		mResetPasswordButton = (Button) findViewById(R.id.resetPasswordButton);
		mResetOldPasswordEditText = (EditText) findViewById(R.id.resetOldPasswordEditText);
		mResetNewPasswordEditText = (EditText) findViewById(R.id.resetNewPasswordEditText);
		mResetConfirmPasswordEditText = (EditText) findViewById(R.id.resetConfirmPasswordEditText);

		// Throws if the launching intent has no extras or no "email" entry, since both lookups are
		// dereferenced, so every launcher must put the email extra.
		mEmail = getIntent().getExtras().get("email").toString();

		backButton.setOnClickListener(this);
		mResetPasswordButton.setOnClickListener(this);

		// The helper is given this activity, which also implements VolleyHelperInterface, so it
		// has a receiver for onVolleyJsonRequestComplete.
		volleyHelper = new VolleyHelper(ResetPasswordActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		case R.id.resetPasswordButton:
			// Any exception in this branch is only printed, so the user sees no message for it.
			try {
				String mOldPassword = mResetOldPasswordEditText.getText()
						.toString().trim();
				String mNewPassword = mResetNewPasswordEditText.getText()
						.toString().trim();
				String mConfirmPassword = mResetConfirmPasswordEditText
						.getText().toString().trim();
				// All three trimmed fields must be non-empty. For example, a field holding only
				// spaces trims to "" and leads to the mandatory-fields toast.
				if (!mOldPassword.equalsIgnoreCase("")
						&& !mNewPassword.equalsIgnoreCase("")
						&& !mConfirmPassword.equalsIgnoreCase("")) {
					// Unlike the emptiness checks, this comparison is case-sensitive, so "Abc" and
					// "abc" count as a mismatch and put an error on the confirm field.
					if (mNewPassword.equals(mConfirmPassword)) {
						JSONObject passwordjsonObj = new JSONObject();
						passwordjsonObj.put("email", mEmail);

						// Only the old password goes through AeSimpleSHA1.SHA1. The new one is
						// sent as typed, taken from the confirm field, which equals the
						// new-password field once this branch is reached.
						passwordjsonObj.put("password",
								AeSimpleSHA1.SHA1(mOldPassword));
						passwordjsonObj.put("newpassword", mConfirmPassword);

						// The call returns without waiting for the reply, which is handled in
						// onVolleyJsonRequestComplete.
						volleyHelper.getJsonResponse(
								"http://192.168.1.123:8888/resetPassword".trim(),
								passwordjsonObj);

					} else {
						mResetConfirmPasswordEditText
								.setError("Password not matched");
					}

				} else {
					Toast.makeText(getApplicationContext(),
							"All fields are mandatory", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onVolleyJsonRequestComplete(JSONObject response) {

		try {
			// A reply without "msg", or with a msg other than the three handled values, is ignored
			// with no feedback.
			if (response.has("msg")) {

				if (response.getString("msg").equals("failed")) {
					// On "failed" the server's "reason" string is shown. getString throws if
					// reason is absent, and the catch below only prints that.
					Toast.makeText(getApplicationContext(),
							response.getString("reason").toString(),
							Toast.LENGTH_SHORT).show();
				} else if (response.getString("msg").equals("error")) {
					Toast.makeText(
							getApplicationContext(),
							"Not able to connect system. PLease try again later",
							Toast.LENGTH_SHORT).show();
				} else if (response.getString("msg").equals("success")) {
					Toast.makeText(
							getApplicationContext(),
							"Your Password successfully changed. Please login with your new password ",
							Toast.LENGTH_SHORT).show();
					Intent login_intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					// CLEAR_TOP with NEW_TASK brings an existing LoginActivity to the front and
					// drops screens above it. NO_HISTORY keeps the login screen off the back stack
					// once the user leaves it.
					login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					login_intent
							.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(login_intent);
					// Finishing here stops Back from returning to the reset form after a
					// successful change.
					finish();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
