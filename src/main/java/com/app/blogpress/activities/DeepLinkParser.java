/*
 * A screen-less activity that turns an incoming URI's path segments into a synthetic back stack
 * and then finishes. Each recognised segment adds an intent to a TaskStackBuilder, placed after
 * the SplashActivity parent stack. If no segment is recognised, MainActivity with its own parent
 * stack is used. A missing intent or URI simply finishes the activity.
 */
package com.app.blogpress.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.gripxtech.prohacker.R;

import java.util.List;

public class DeepLinkParser extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null || intent.getData() == null) {
			finish();
			return;
		}
		Uri uri = intent.getData();
		handleDeepLink(uri);

		finish();
	}

	private void handleDeepLink(Uri uri) {

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Example: /post/123 gives [post, 123]; "post" adds PostViewActivity with post_id "P123",
		// and "123" matches nothing. Every segment is checked, so /about/home adds both screens.
		List<String> segments = uri.getPathSegments();
		Log.d("TAG", segments.toString());
		for (String aSegment : segments) {
			Intent intent = null;
			if ("preferences".equals(aSegment)) {
				intent = new Intent(getApplicationContext(), SettingsActivity.class);

			} else if ("post".equals(aSegment) && segments.size() > 1) {
				intent = new Intent(getApplicationContext(), PostViewActivity.class);

				// Always reads the second path segment, whatever position "post" matched at.
				intent.putExtra("post_id", "P" + segments.get(1));
				intent.putExtra("post_title", "");

			} else if ("category".equals(aSegment) && segments.size() > 1) {
				Log.d("ParseDeepLinkActivity", "Size:" + segments.size());
				intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra("intent_cat_id", segments.get(1));
				// /category/5/news gives id "5" and name "news"; with two segments, or with four
				// or more, the name is empty.
				intent.putExtra("intent_cat_name", segments.size() == 3 ? segments.get(2) : "");
			} else if ("about".equals(aSegment)) {
				intent = new Intent(getApplicationContext(), AboutActivity.class);
			} else if ("home".equals(aSegment)) {
				intent = new Intent(getApplicationContext(), MainActivity.class);
			} else if ("recent".equals(aSegment)) {
				intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra("intent_cat_id", "-1");
				intent.putExtra("intent_cat_name", this.getString(R.string.recently_added));
			}
			if (intent != null) {
				stackBuilder.addParentStack(SplashActivity.class);
				stackBuilder.addNextIntent(intent);
			}
		}
		// Reached when no segment matched, such as /unknown.
		if (stackBuilder.getIntentCount() == 0) {
			stackBuilder.addNextIntentWithParentStack(new Intent(this, MainActivity.class));
		}
		stackBuilder.startActivities();

	}
}
