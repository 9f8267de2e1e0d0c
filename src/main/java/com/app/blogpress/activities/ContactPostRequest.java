/*
 * A Volley string request that sends the four contact values as a form body. StringRequest encodes
 * the map from getParams() into that body, and getHeaders() declares the form content type and
 * adds a Basic Authorization value taken from AppUtils. The response and any error go to the
 * listeners passed in. The activity argument is not stored.
 */
package com.app.blogpress.activities;

import webui.AppUtils;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

class ContactPostRequest extends StringRequest {
	/**
	 * Set once in the constructor and read only by getParams().
	 */
	final String contactName;
	final String contactEmail;
	final String contactSubject;
	final String contactMessage;

	ContactPostRequest(ContactActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String contactName, String contactEmail, String contactSubject, String contactMessage) {
		super(method, url, listener, errorListener);
		this.contactName = contactName;
		this.contactEmail = contactEmail;
		this.contactSubject = contactSubject;
		this.contactMessage = contactMessage;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		// Declares a form-encoded body to match the field map returned by getParams(). The Authorization
		// value is built again on each call.
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		String authString = AppUtils.getBasicAuthHeader();
		headers.put("Authorization", authString);
		return headers;
	}

	@Override
	protected Map<String, String> getParams() {
		// These keys become the form field names in the encoded POST body.
		Map<String, String> params = new HashMap<>();
		params.put("contact_name", contactName);
		params.put("contact_email", contactEmail);
		params.put("contact_subject", contactSubject);
		params.put("contact_message", contactMessage);
		return params;
	}
}
