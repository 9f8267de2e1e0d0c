/*
 * Contact form screen: checks the email, name, subject and message fields locally, and only when
 * all four pass does it show a progress dialog and queue a form-encoded POST built by
 * ContactPostRequest. A successful HTTP reply is parsed as JSON: an "error" key is shown as a
 * toast, otherwise the fields are cleared and a confirmation alert is shown. Network errors show
 * either the JSON code and message or the status code. The dialog and the last request are kept in
 * fields so onDestroy can dismiss and cancel them.
 */
package com.app.blogpress.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import webui.AppUtils;

import com.app.blogpress.app.AppController;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.gripxtech.prohacker.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

public class ContactActivity extends AppCompatActivity {
	private static final String TAG = "ContactActivity";
	private AppCompatDialog progressDialog;
	/**
	 * Refers to this activity; the toasts and alerts in the response handlers use it.
	 */
	private Activity activity;
	/**
	 * Only the latest submission is kept, so a second submit replaces it, and onDestroy cancels
	 * only that one.
	 */
	private ContactPostRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		activity = this;
		// Created once and hidden after each response so it can be shown again; dismissed at destroy.
		progressDialog = AppUtils.createProgressDialog(this, getString(R.string.contact_form), getString(R.string.contact_form_post_message));

		TextInputEditText authorEditText = findViewById(R.id.your_name);
		TextInputEditText emailEditText = findViewById(R.id.your_email);
		TextInputEditText subjectEditText = findViewById(R.id.your_subject);
		TextInputEditText messageEditText = findViewById(R.id.your_message);
		AppUtils.applyRtlLocale(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(getString(R.string.contact_form));
		toolbar.setNavigationOnClickListener(this::onBackClicked);

		MaterialButton buttonPostMessage = findViewById(R.id.post_message);

		buttonPostMessage.setOnClickListener(v -> {
			submitContactForm(emailEditText, authorEditText, subjectEditText, messageEditText, v);
		});
	}

	// Check whether the given email address is valid
	private boolean isValidEmail(String email) {
		String regExp = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*"
				+ "@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*"
				+ "(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(regExp);
		Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}

	// Check whether given string length is smaller than defined number
	private boolean isTooShort(String s, int len) {
		// A null string counts as too short; length is counted in UTF-16 chars.
		return s == null || s.length() < len;
	}

	private void onBackClicked(View v) {
		onBackPressed();
	}

	private void handleSuccessResponse(TextInputEditText messageEditText, TextInputEditText authorEditText, TextInputEditText emailEditText, TextInputEditText subjectEditText, String response) {
		// hide() rather than dismiss() keeps the single dialog reusable for the next submit.
		progressDialog.hide();
		try {
			JSONObject jObj = new JSONObject(response);
			// The server can report a failure inside a successful HTTP reply by including an
			// "error" key.
			if (jObj.has("error")) {
				String errorMessage = jObj.getString("error");
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			} else {
				messageEditText.setText("");
				authorEditText.setText("");
				emailEditText.setText("");
				subjectEditText.setText("");
				AppUtils.showAlert(activity, getString(R.string.contact_form), getString(R.string.contact_posted));
			}
		} catch (Throwable e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	private void handleErrorResponse(VolleyError error) {
		// networkResponse is null when no HTTP reply arrived, for example on a timeout.
		NetworkResponse response = error.networkResponse;
		String contentType = "";
		// The inner if belongs to this unbraced outer if. contentType stays "" when there is no
		// reply, no headers, or no exact "Content-Type" key.
		if (response != null && response.headers.size() > 0)
			if (response.headers.containsKey("Content-Type")) {
				contentType = response.headers.get("Content-Type");
			}
		if (contentType != null) {
			// A JSON error body must carry both "code" and "message"; if either is missing, the
			// JSONException is only logged and no toast appears.
			if (response != null && response.data != null && contentType.contains("application/json")) {
				String str = new String(response.data);
				Log.d(TAG, str);
				try {
					JSONObject jError = new JSONObject(str);

					Toast.makeText(getApplicationContext(),
							jError.getString("code") + ": " + jError.getString("message"),
							Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Without a reply only the error message is shown, and String.valueOf turns a null
				// message into "null".
				String message = response != null
						? "Status Code: " + response.statusCode + "\n" + error.getMessage()
						: String.valueOf(error.getMessage());
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}
		// Reached on every error path, so the dialog is hidden even when no toast was shown.
		progressDialog.hide();
	}

	// Perform validation on the given fields. In case of errors, set errors to those fields
	private void submitContactForm(TextInputEditText emailEditText, TextInputEditText authorEditText, TextInputEditText subjectEditText, TextInputEditText messageEditText, View view) {
		// All four checks run even after one fails, so every invalid field gets its own error at
		// once.
		boolean isError = false;
		// Check for a valid email address
		if (!isValidEmail(emailEditText.getText().toString())) {
			emailEditText.setError(getString(R.string.error_invalid_email));
			isError = true;
		}
		// Check for a author length
		int min_chars_author = 5;
		if (isTooShort(authorEditText.getText().toString(), min_chars_author)) {
			authorEditText
					.setError(getResources().getQuantityString(R.plurals.error_length, min_chars_author, min_chars_author));
			isError = true;
		}
		// Check for a subject length
		int min_chars_subject = 10;
		if (isTooShort(subjectEditText.getText().toString(), min_chars_subject)) {
			subjectEditText
					.setError(getResources().getQuantityString(R.plurals.error_length, min_chars_subject, min_chars_subject));
			isError = true;
		}
		// Check for a message length
		int min_chars_message = 30;
		if (isTooShort(messageEditText.getText().toString(), min_chars_message)) {
			messageEditText
					.setError(getResources().getQuantityString(R.plurals.error_length, min_chars_message, min_chars_message));
			isError = true;
		}
		if (!isError) {
			progressDialog.show();
			// Appending the current time gives each submission a distinct URL.
			String url = "https://blog.example/wp-json/bp4a-api/v2/send_message/?t=" + System.currentTimeMillis();
			String name = authorEditText.getText().toString();
			String email = emailEditText.getText().toString();
			String subject = subjectEditText.getText().toString();
			String message = messageEditText.getText().toString();
			// The success callback captures the four field views so it can clear them after a post
			// is accepted.
			request = new ContactPostRequest(this, Request.Method.POST, url, response -> handleSuccessResponse(messageEditText, authorEditText, emailEditText, subjectEditText, response), error -> handleErrorResponse(error), name, email, subject, message);
			AppController.getInstance().addToRequestQueue(request);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dismiss() releases the dialog window. Cancelling tells Volley not to deliver callbacks
		// to this destroyed activity.
		progressDialog.dismiss();
		if (request != null) request.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppController.getInstance().getAppHelper().logScreenView(this, TAG);
	}
}
