/*
 * Drives the secondary screens under Robolectric against the local blog API server that TestHost
 * starts before each test. Each test builds an activity, acts on its views or preferences, and
 * then checks one or more of these: the intent recorded by the activity's shadow, the latest
 * dialog or toast, the stored settings, or what the server received. Results that come over the
 * network reach the main looper only when it is pumped. Checks that depend on them therefore wait
 * through TestHost.waitUntil, which gives up after ten seconds and lets the asserts fail.
 */
package com.app.blogpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.app.blogpress.activities.AboutActivity;
import com.app.blogpress.activities.ContactActivity;
import com.app.blogpress.activities.ImageViewActivity;
import com.app.blogpress.activities.PagesActivity;
import com.app.blogpress.activities.SettingsActivity;
import com.app.blogpress.app.AppController;
import com.app.blogpress.views.PinchZoomImageView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gripxtech.prohacker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import blogapi.BlogApiServer;

/** Contact, settings, about, pages and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * TestHost.start hands back the server object held in a static field, so its message list may
     * already hold entries from earlier tests. The contact test therefore compares counts instead
     * of absolute sizes.
     */
    private BlogApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
    }

    /**
     * Types all four fields and presses send in one step, so every call both runs the form's
     * checks and, when they pass, starts a submission.
     */
    private static void fill(ContactActivity contact, String name, String email, String subject, String message) {
        ((TextView) contact.findViewById(R.id.your_name)).setText(name);
        ((TextView) contact.findViewById(R.id.your_email)).setText(email);
        ((TextView) contact.findViewById(R.id.your_subject)).setText(subject);
        ((TextView) contact.findViewById(R.id.your_message)).setText(message);
        contact.findViewById(R.id.post_message).performClick();
    }

    @Test
    public void contactFormIsCheckedThenSent() {
        // The contact screen is built from the intent that the settings screen's floating button
        // starts, not constructed directly, so the test also depends on that button's route.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.fab).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class, open).setup();
        ContactActivity contact = controller.get();

        // Every field fails here. The email has nothing after the @, "Ann" has 3 of the 5 required
        // characters, "Hello" has 5 of 10 and "Short" has 5 of 30, so all four errors are set by
        // one press.
        fill(contact, "Ann", "ann@", "Hello", "Short");
        assertEquals("Invalid email address", ((TextView) contact.findViewById(R.id.your_email)).getError().toString());
        assertEquals("Must be at least 5 characters", ((TextView) contact.findViewById(R.id.your_name)).getError().toString());
        assertEquals("Must be at least 10 characters", ((TextView) contact.findViewById(R.id.your_subject)).getError().toString());
        assertEquals("Must be at least 30 characters", ((TextView) contact.findViewById(R.id.your_message)).getError().toString());

        // Counted after the failed press and just before the valid one, so the check below sees
        // exactly what this submission adds.
        int before = server.messages.size();
        // Each value now meets its minimum: the name has 10 characters, the subject 10 and the
        // message 33.
        fill(contact, "Ann Reader", "ann@reader.example", "A question", "When does the next post come out?");
        // The wait ends only when the latest dialog is an androidx AlertDialog, which the test
        // takes as the sign that the server has answered.
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(before + 1, server.messages.size());
        assertEquals("A question", server.messages.get(before).get("contact_subject"));
        // TestHost.texts collects only visible TextViews, so the success text must actually be
        // shown in the dialog's window.
        assertTrue(TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your message has been sent"));

        // Leaving while a message is sent closes the progress dialog.
        fill(contact, "Ann Reader", "ann@reader.example", "A second one", "Is there a feed of all the posts?");
        // Read straight after the third press, before the main looper is pumped, so no answer from
        // the server can have replaced the dialog shown for the pending send.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Takes the activity through pause, stop and destroy while that request may still be
        // pending.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void settingsChangeNotificationsFormatDarkModeAndOpenAbout() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // The clicks toggle the preference. The test expects the first to drop the "global" topic
        // subscription and the second to restore it, so it relies on notifications being on at the
        // start.
        Preference notifications = fragment.findPreference("statusNotifications");
        notifications.performClick();
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("global"));
        notifications.performClick();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));

        // callChangeListener runs the preference's listener with the given value without opening
        // the list dialog, so only what the listener itself stores and applies is checked.
        fragment.findPreference("post_display_format").callChangeListener("large");
        assertEquals("large", AppController.getInstance().getSettings().getListStyle());
        // The value "yes" must both switch AppCompat to night mode at once and be stored, which
        // StartAndHomeTest relies on when it reapplies the mode at start.
        fragment.findPreference("dark_mode").callChangeListener("yes");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("yes", AppController.getInstance().getSettings().getDarkMode());

        fragment.findPreference("about_app").performClick();
        // getNextStartedActivity removes the intent from the shadow's queue; nothing else was
        // started in this test, so the About intent is the one read.
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndRatesInTheStoreOrOnTheWeb() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.versionTxt)).getText().toString());
        assertEquals("Version 1.0", about.getSupportActionBar().getSubtitle());
        about.findViewById(R.id.btnRate).performClick();
        // The first press runs with Robolectric's activity checks off, so starting the store URI
        // succeeds even though no activity handles it.
        assertEquals("market://details?id=com.gripxtech.prohacker", shadowOf(about).getNextStartedActivity().getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.gripxtech.prohacker";
        // A made-up browser entry registered for exactly the web URL intent below; its package and
        // class names are arbitrary.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checks on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. Only the web URL resolves now, so the test expects the store
        // intent to fail and the app to open the web page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.btnRate).performClick();
        assertEquals(web, shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageShowsThePostAndRoutesItsLinks() {
        // The extras name the post to fetch and the title to show. The title is checked only after
        // the wait, because the page fills it once the post has loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagesActivity.class)
                .putExtra("post_id", "P101").putExtra("post_title", "Hardening SSH");
        PagesActivity page = Robolectric.buildActivity(PagesActivity.class, intent).setup().get();
        TextView title = page.findViewById(R.id.title);
        TestHost.waitUntil(() -> title.getText().length() > 0);
        assertEquals("Hardening SSH", title.getText().toString());
        WebView content = page.findViewById(R.id.descriptionHTML);
        // Robolectric does not render WebView content, so the body is checked in the HTML last
        // passed to loadDataWithBaseURL.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Use keys, not passwords"));

        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://blog-site.example/images/a.png");
        assertEquals(ImageViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "bp4a://post/108/Cookies");
        assertEquals("P108", shadowOf(page).getNextStartedActivity().getStringExtra("post_id"));
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://owasp.example/");
        assertEquals("https://owasp.example/", shadowOf(page).getNextStartedActivity().getDataString());
    }

    /**
     * Each call builds and fully sets up a fresh viewer, so loading starts at once for the given
     * URL.
     */
    private static ImageViewActivity image(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("image_url", url);
        return Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
    }

    @Test
    public void imageViewerLoadsTheImageIntoThePinchZoomView() {
        // The server answers every /images/ path with a 32x32 single-colour PNG, which is why an
        // intrinsic width of 32 is expected.
        ImageViewActivity viewer = image("http://blog.example/images/post-101-big.png");
        PinchZoomImageView zoom = viewer.findViewById(R.id.pinchZoomImageView);
        // The test treats the view becoming visible as the end of the load.
        TestHost.waitUntil(() -> zoom.getVisibility() == View.VISIBLE);
        assertEquals(32, zoom.getDrawable().getIntrinsicWidth());

        long now = SystemClock.uptimeMillis();
        // One finger goes down at (100,100). A second joins with the two fingers 100 px apart (50
        // each side) and then spreads to 300 and 500 px apart. That five-fold spread leaves a wide
        // margin over the scale of 1.5 asserted below.
        zoom.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // ACTION_POINTER_DOWN with 1 shifted into the pointer-index bits says that the pointer at
        // index 1 has just gone down.
        zoom.onTouchEvent(pinch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        zoom.onTouchEvent(pinch(now + 50, MotionEvent.ACTION_MOVE, 150));
        zoom.onTouchEvent(pinch(now + 100, MotionEvent.ACTION_MOVE, 250));
        float[] values = new float[9];
        zoom.getImageMatrix().getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 1.5f);
    }

    /**
     * Builds a two-pointer event on the line y=100, with pointer 0 spread px left of x=100 and
     * pointer 1 spread px right. The trailing obtain arguments are the meta state, button state, x
     * and y precision (1 each), device id, edge flags, source and flags.
     */
    private static MotionEvent pinch(long time, int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // With spread 150, pointer 0 sits at x=-50 and pointer 1 at x=250; off-screen x values
            // are allowed in a synthetic event.
            coords[i].x = 100 + (i == 0 ? -spread : spread);
            coords[i].y = 100;
        }
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void imageViewerToastsWhenTheImageFails() {
        // The reserved .invalid domain never resolves, so the load fails; only the start of the
        // toast text is checked.
        image("http://nowhere.invalid/x.png");
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to load Image"));
    }
}
