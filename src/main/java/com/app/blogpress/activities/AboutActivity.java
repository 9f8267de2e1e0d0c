/*
 * Shows the about screen: a toolbar with back navigation, the app's version name read from the
 * package manager (in a text view and as the toolbar subtitle), and a rate button that opens the
 * app's store listing. If no app handles the market link, the button opens the web listing
 * instead. A screen view is logged on every resume.
 */
package com.app.blogpress.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import webui.AppUtils;

import com.app.blogpress.app.AppController;
import com.google.android.material.button.MaterialButton;
import com.gripxtech.prohacker.R;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {
	private static final String TAG = "AboutActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		AppUtils.applyRtlLocale(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Only the up arrow is shown here; its clicks are handled by the navigation listener set
		// below, which calls onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.about_title));
		toolbar.setNavigationOnClickListener(this::onBackClicked);
		TextView versionTxt = findViewById(R.id.versionTxt);
		try {
			// Looking up the app's own package; if it throws, both the version text and the
			// subtitle are left unset.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			versionTxt.setText(version);
			getSupportActionBar().setSubtitle(getString(R.string.version, version));
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		MaterialButton rateBtn = findViewById(R.id.btnRate);
		rateBtn.setOnClickListener(this::openPlayStore);
	}

	private void onBackClicked(View v) {
		onBackPressed();
	}

	private void openPlayStore(View v) {
		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store screen out of the back stack once the user leaves it. On API
		// 21 and above, NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK : Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		goToMarket.addFlags(flags);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// Runs only when nothing resolves the market: scheme; the https listing is started
			// without the flags set above.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppController.getInstance().getAppHelper().logScreenView(this, TAG);
	}
}
