package com.app.blogpress;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import blogapi.BlogApiServer;

/**
 * Does the host's part for the start and the tests: the blog API stand-in, a network, Picasso's
 * provider, and waiting for the main looper.
 */
public final class TestHost {

    public static BlogApiServer start() throws Exception {
        BlogApiServer server = BlogApiServer.start();
        // The server object lives for the whole JVM, so an outage switched on by one test is
        // cleared for the next.
        server.unavailable = false;
        online(true);
        // Picasso takes its context from this provider, so the provider has to exist before any
        // screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    public static void online(boolean online) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is a capabilities object with no transport type; online adds Wi-Fi.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline uses wall time because replies come on real threads. The sleep gives those
        // threads time, and idling runs what they post to the main looper. On timeout it returns
        // quietly, and the caller's assertion fails instead.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // One more pass runs callbacks posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs what the main looper has due within the next tenth of a second. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the list's row at the position as a finger would. */
    public static void tap(RecyclerView list, int position) {
        // Scrolling first makes the row bound; otherwise there may be no view holder at that
        // position.
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's centre in the list's coordinates, where the touch is dispatched.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifting 20 ms after the press keeps the gesture a tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The string in Arabic, from the libraries' translations. */
    public static String arabic(int id) {
        android.content.res.Configuration arabic = new android.content.res.Configuration();
        arabic.setLocale(new java.util.Locale("ar"));
        return RuntimeEnvironment.getApplication().createConfigurationContext(arabic).getString(id);
    }

    /**
     * Refreshes as a user's pull does: the spinner turns and the layout's listener runs. (The
     * layout calls it when its spinner's animation ends, which Robolectric does not draw.)
     */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is private, so it is read by its field name; this breaks if the library
        // renames the field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view adds nothing, not even its children's texts; empty texts are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
