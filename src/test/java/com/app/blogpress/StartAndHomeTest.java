/*
 * Covers the entry path and the home screens under Robolectric: the launcher activity found from
 * the manifest, the first-launch intro, start-up settings, locale switching, the home feed online
 * and offline, and the tab-mode screen. Each test first starts the local blog API and a Wi-Fi
 * network through TestHost, then waits on the main looper for network results. Several tests write
 * a setting and read its effect back a few steps later, such as the first-launch flag, dark mode
 * or a cached feed. The order of steps inside those tests therefore matters.
 */
package com.app.blogpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.blogpress.activities.IntroScreen;
import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.activities.MainTabModeActivity;
import com.app.blogpress.app.AppController;
import com.google.android.material.tabs.TabLayout;
import com.gripxtech.prohacker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The start, the intro, the home feed and the tab-mode main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    /**
     * Resolves the MAIN/LAUNCHER activity of the app's package from the manifest, so no splash
     * class is named. It builds that activity, requires it to finish itself and returns the intent
     * it started; the first resolved activity is used.
     */
    private static Intent launched() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheIntroFirstAndTheMainScreenAfter() throws Exception {
        assertEquals(IntroScreen.class.getName(), launched().getComponent().getClassName());
        // Clearing the first-launch flag is what moves the launcher's target from the intro to the
        // main screen.
        AppController.getInstance().getSettings().setFirstTimeLaunch(false);
        assertEquals(MainActivity.class.getName(), launched().getComponent().getClassName());
    }

    @Test
    public void storedDarkModeIsAppliedAtStart() {
        AppController app = AppController.getInstance();
        app.getSettings().setDarkMode("yes");
        // Calling onCreate again on the same application makes it re-read the stored dark mode.
        // Two rounds show that "yes" and "no" each map to their AppCompat mode, not a value left
        // over from the previous round.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        app.getSettings().setDarkMode("no");
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void emptyLocaleFallsBackToTheSystemLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        AppController.setAppLocale(context, "ar");
        assertEquals("ar", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The expected text is AppCompat's own Arabic string, read through a separate Arabic
        // configuration context, so the check does not depend on the app's resources.
        assertEquals(TestHost.arabic(androidx.appcompat.R.string.abc_action_bar_up_description),
                context.getString(androidx.appcompat.R.string.abc_action_bar_up_description));
        // An empty code is expected to return to the JVM's default locale rather than a locale
        // with no language.
        AppController.setAppLocale(context, "");
        assertEquals(Locale.getDefault(), context.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void introWalksFourSlidesAndEndsOnTheMainScreen() {
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) intro.findViewById(R.id.layoutDots)).getChildCount());
        // Three Next presses move the pager from slide 0 to slide 3; idling after each lets the
        // page change and its listener run.
        for (int i = 0; i < 3; i++) {
            intro.findViewById(R.id.btn_next).performClick();
            TestHost.idle();
        }
        assertEquals(3, pager.getCurrentItem());
        // On the last slide the same button reads "Start" and Skip is hidden; a fourth press
        // leaves the intro and clears the first-launch flag.
        assertEquals("Start", TestHost.texts(intro.findViewById(R.id.btn_next)).get(0));
        assertEquals(View.GONE, intro.findViewById(R.id.btn_skip).getVisibility());

        intro.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertFalse(AppController.getInstance().getSettings().isFirstTimeLaunch());
    }

    /**
     * The feed counts as ready once the adapter reports three rows and at least two are laid out,
     * so children 0 and 1 can be inspected.
     */
    private static RecyclerView homeFeed(MainActivity main) {
        RecyclerView feed = main.findViewById(R.id.recyclerView);
        TestHost.waitUntil(() -> feed.getAdapter().getItemCount() == 3 && feed.getChildCount() > 1);
        return feed;
    }

    @Test
    public void homeFeedShowsTheCarouselAndCategoryRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = homeFeed(main);
        assertEquals("Home", main.getSupportActionBar().getTitle());
        assertEquals(3, ((ViewPager) feed.getChildAt(0).findViewById(R.id.view_pager)).getAdapter().getCount());
        // texts lists visible texts in layout order, so the first text of row 1 is its heading.
        assertEquals("Security", TestHost.texts(feed.getChildAt(1)).get(0));

        ((ViewPager) feed.getChildAt(0).findViewById(R.id.view_pager)).getChildAt(0).performClick();
        // The carousel's first page opens P101. TestHost.tap then scrolls the row's horizontal
        // list to position 1 and sends a down/up touch pair at that item's centre, which opens
        // P102.
        assertEquals("P101", shadowOf(main).getNextStartedActivity().getStringExtra("post_id"));
        TestHost.tap(feed.getChildAt(1).findViewById(R.id.postsRecyclerView), 1);
        assertEquals("P102", shadowOf(main).getNextStartedActivity().getStringExtra("post_id"));

        // The category button replaces the feed with that category's list on the same activity;
        // the title switches once more than ten items have arrived.
        feed.getChildAt(1).findViewById(R.id.btnCategory).performClick();
        TestHost.idle();
        RecyclerView list = main.findViewById(R.id.list_view);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() > 10);
        assertEquals("Security", main.getSupportActionBar().getTitle());
    }

    @Test
    public void offlineHomeFeedComesFromTheCacheElseTheRetrySnackbar() {
        // Offline with nothing cached, the screen shows the no-connection message. After one
        // online load, a second offline start is expected to rebuild the same three-row feed from
        // what was cached.
        TestHost.online(false);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
        assertTrue(TestHost.texts(offline.getWindow().getDecorView()).contains("No internet connection"));

        TestHost.online(true);
        homeFeed(Robolectric.buildActivity(MainActivity.class).setup().get());
        TestHost.online(false);
        homeFeed(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void tabModeShowsTheListsAsTitledTabs() {
        MainTabModeActivity main = Robolectric.buildActivity(MainTabModeActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Only the tab count and the first and last titles are checked; the titles of the middle
        // tabs are left free.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText());
        assertEquals("My Bookmarks", tabs.getTabAt(3).getText());
    }
}
