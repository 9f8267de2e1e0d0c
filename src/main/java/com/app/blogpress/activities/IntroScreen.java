/*
 * The first-launch slideshow: four slide layouts in a ViewPager, a row of dots redrawn on each
 * page change, a Next button that becomes Start on the last slide, and a Skip button. Each page
 * change logs a screen view plus an event to the app helper and to Firebase Analytics. Both Skip
 * and Next on the last slide clear the first-time-launch setting, start MainActivity and finish.
 * slideLayouts must be assigned before the first updateDots call, which reads its length.
 */
package com.app.blogpress.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import webui.AppUtils;

import app.feed.LayoutPagerAdapter;

import com.app.blogpress.app.AppController;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gripxtech.prohacker.R;

import androidx.appcompat.app.AppCompatActivity;

public class IntroScreen extends AppCompatActivity {

	private final String screenName = IntroScreen.class.getSimpleName();
	private ViewPager pager;
	private LinearLayout dotsLayout;
	private int[] slideLayouts;
	private Button skipButton;
	private Button nextButton;
	/**
	 * Kept so the anonymous page listener can pass this activity to logScreenView.
	 */
	private AppCompatActivity activity;
	private FirebaseAnalytics analytics;
	/**
	 * Page Change Listener
	 */
	final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			updateDots(position);
			AppController.getInstance().getAppHelper().logScreenView(activity, screenName);
			// The label uses the zero-based position, so the second slide logs "Screen1".
			AppController.getInstance().getAppHelper().logActionEvent("IntroScreen", "Slideshow", "Screen" + position);
			Bundle params = new Bundle();
			params.putString("SlideShow", "Screen" + position);
			analytics.logEvent("IntroScreen", params);
			// changing the next button text 'START' / 'NEXT'
			if (position == slideLayouts.length - 1) {
				// last page. hide the skip button
				nextButton.setText(getString(R.string.start));
				skipButton.setVisibility(View.GONE);
			} else {
				// still pages are left
				nextButton.setText(getString(R.string.next));
				skipButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int position) {

		}
	};

	/**
	 * Rebuilds every dot on each call. All dots first take inactiveColorArray[currentPage], then
	 * the current dot takes activeColorArray[currentPage]. Both color arrays therefore need an
	 * entry for every slide; on page 2, dot 2 uses activeColorArray[2].
	 */
	private void updateDots(int currentPage) {
		int noOfDots = slideLayouts.length;
		TextView[] dots = new TextView[noOfDots];
		dotsLayout.removeAllViews();

		int[] activeColorArray = getResources().getIntArray(R.array.array_dot_active);
		int[] inactiveColorArray = getResources().getIntArray(R.array.array_dot_inactive);
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new TextView(this);
			// Each dot is the HTML bullet entity rendered as text.
			dots[i].setText(AppUtils.fromHtml("&#8226;"));
			dots[i].setTextSize(35);
			dots[i].setTextColor(inactiveColorArray[currentPage]);
			dotsLayout.addView(dots[i]);
		}

		// Guards the indexing when there are no slides.
		if (dots.length > 0)
			dots[currentPage].setTextColor(activeColorArray[currentPage]);
	}

	private void enableEdgeToEdge() {

		// Let the content draw behind the system bars
		Window window = getWindow();

		// API 30 and above let the window draw behind the system bars; API 21 to 29 only enable
		// drawing the bar backgrounds; older versions are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().setDecorFitsSystemWindows(false);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	private int getNextIndex() {
		return pager.getCurrentItem() + 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		analytics = FirebaseAnalytics.getInstance(this);
		AppController.getInstance().getAppHelper().logScreenView(this, screenName);
		setContentView(R.layout.activity_intro_screen);
		pager = findViewById(R.id.view_pager);
		dotsLayout = findViewById(R.id.layoutDots);
		skipButton = findViewById(R.id.btn_skip);
		nextButton = findViewById(R.id.btn_next);

		slideLayouts = new int[]{R.layout.intro_slide1, R.layout.intro_slide2, R.layout.intro_slide3, R.layout.intro_slide4};

		// Called directly because ViewPager does not report the initial page through
		// onPageSelected.
		updateDots(0);

		enableEdgeToEdge();

		LayoutPagerAdapter layoutPagerAdapter = new LayoutPagerAdapter(this, slideLayouts);
		pager.setAdapter(layoutPagerAdapter);
		pager.addOnPageChangeListener(pageChangeListener);

		skipButton.setOnClickListener(this::onSkipClick);
		nextButton.setOnClickListener(this::onNextClick);
	}

	private void onSkipClick(View v) {
		openMainAndFinish();
	}

	private void onNextClick(View v) {
		// checking for last page
		// if last pageable item then open MainActivity
		int current = getNextIndex();
		// On the last slide (index 3) the next index is 4, which is not below 4, so the main
		// screen opens.
		if (current < slideLayouts.length) {
			// move to next screen
			pager.setCurrentItem(current);
		} else {
			openMainAndFinish();
		}
	}

	private void openMainAndFinish() {
		// Saved before leaving so the setting records the intro as seen.
		AppController.getInstance().getSettings().setFirstTimeLaunch(false);

		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);

		// Finishing removes the intro from the back stack, so Back from MainActivity does not
		// return to it.
		finish();
	}

}
