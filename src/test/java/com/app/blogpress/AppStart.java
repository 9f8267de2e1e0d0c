/*
 * Drives the real launch path under Robolectric. It resolves the MAIN/LAUNCHER activity from the
 * package manager, builds it, then builds whichever activity that one started. Any screen with a
 * btn_next is clicked through until a screen without one is reached, and that screen's feed is
 * then printed row by row. Both launches run in the same test, so whatever the first one stores is
 * still there for the second.
 */
package com.app.blogpress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.gripxtech.prohacker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, against the blog API stand-in, and prints what the main screen
 * shows: first for a new user, who goes through the intro, then for a returning one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.start();
        System.out.println("== First launch");
        show(launch());
        System.out.println("== Returning user");
        show(launch());
    }

    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity returns the activity that the manifest marks as this package's launcher.
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name)
                .asSubclass(Activity.class), launcher).setup().get();
        // peekNextStartedActivity reads the started intent without consuming it, so
        // getNextStartedActivity on the next line still receives it.
        System.out.println("Launcher " + activity.getClass().getSimpleName() + " opens "
                + shadowOf(activity).peekNextStartedActivity().getComponent().getShortClassName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // A click may move the intro to its next page in place, which leaves no started intent. It
        // may instead start the next activity, which then becomes the screen the loop checks.
        while (screen.findViewById(R.id.btn_next) != null) {
            System.out.println("Intro: " + TestHost.texts(screen.getWindow().getDecorView()));
            screen.findViewById(R.id.btn_next).performClick();
            TestHost.idle();
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) {
                screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get();
            }
        }
        return screen;
    }

    private static void show(Activity main) {
        RecyclerView feed = main.findViewById(R.id.recyclerView);
        // More than one item and more than one laid-out child mean content has loaded and rows are
        // on screen.
        TestHost.waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1 && feed.getChildCount() > 1);
        System.out.println(main.getClass().getSimpleName() + ", toolbar: "
                + ((AppCompatActivity) main).getSupportActionBar().getTitle());
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            // Scrolling and idling first lays the row out, because
            // findViewHolderForAdapterPosition gives null for rows that are not laid out.
            feed.scrollToPosition(i);
            TestHost.idle();
            System.out.println("  row " + i + ": " + TestHost.texts(feed.findViewHolderForAdapterPosition(i).itemView));
        }
    }
}
