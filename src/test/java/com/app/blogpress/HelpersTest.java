/*
 * Robolectric tests that call the shared helpers directly, without opening the app's screens. The
 * storage tests go through AppUtils into the database under the application context. The view
 * tests each build a bare activity to host dialogs, intents and adapter rows. The binder test
 * writes parcels by hand in the layout that the Custom Tabs stubs read. Process-wide state changed
 * for the right-to-left check is put back in a finally block, so later tests start from the
 * defaults.
 */
package com.app.blogpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.NoSuchElementException;

import app.callbacks.ItemCallback;
import app.feed.AuthorPostAdapter;
import app.feed.CategoryFeedAdapter;
import app.feed.CommentAdapter;
import app.feed.FragmentsAdapter;
import app.functions.Function2;
import config.RtlSettings;
import customtabs.CustomTabsCallback;
import customtabs.CustomTabsService;
import models.AuthorPost;
import models.Comment;
import models.Post;
import models.PostCategory;
import ui.shadow.ShadowPainter;
import util.ranges.IntProgressionIterator;
import util.ranges.IntRange;
import webui.AppUtils;
import webui.FullScreenChromeClient;
import webui.NetworkChecker;

/** The public helpers the screens rest on, and the parts no screen calls. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bookmarkStoreKeepsListsAndDeletesItems() throws Exception {
        // is_protected goes in as a boolean and is checked below as the string "1", the integer
        // stored for true.
        JSONObject post = new JSONObject().put("id", 7).put("name", "Title").put("category", "Security")
                .put("thumbnail", "http://blog.example/images/7.png").put("description", "Text").put("url", "https://blog.example/?p=7")
                .put("timeStamp", "1700000000000").put("author", "Alice").put("is_protected", true).put("post_password", "abc");
        AppUtils.saveItem(context, post);
        assertEquals("Title", AppUtils.loadItem(context, "7").getString("name"));
        // put changes this same JSONObject and returns it, so the second save carries id 7 again.
        // The single row counted below shows that the save replaced the bookmark rather than
        // adding one.
        AppUtils.saveItem(context, post.put("name", "New title"));
        assertEquals("New title", AppUtils.loadItem(context, "7").getString("name"));

        Cursor cursor = AppUtils.getAllItems(context);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Indexes 1 to 7 follow the CREATE TABLE order: post_id, name, description, time_stamp,
        // thumbnail, author, url. Index 0 is _id.
        assertEquals(7, cursor.getInt(1));
        assertEquals("New title", cursor.getString(2));
        assertEquals("Text", cursor.getString(3));
        assertEquals("1700000000000", cursor.getString(4));
        assertEquals("http://blog.example/images/7.png", cursor.getString(5));
        assertEquals("Alice", cursor.getString(6));
        assertEquals("https://blog.example/?p=7", cursor.getString(7));
        // The boolean true saved above comes back as the integer 1, read here as text.
        assertEquals("1", cursor.getString(cursor.getColumnIndex("is_protected")));
        assertEquals("abc", cursor.getString(cursor.getColumnIndex("post_password")));

        AppUtils.deleteItem(context, "7");
        // After a delete, loadItem gives null, the same as for an id that was never stored.
        assertNull(AppUtils.loadItem(context, "7"));
    }

    @Test
    public void settingsStoreKeepsTheLastValueUnderItsPrefix() {
        // An absent key reads as an empty string, not null.
        assertEquals("", AppUtils.getStoredValue(context, "key", "cache"));
        AppUtils.saveSetting(context, "key", "one", "cache");
        // A second save under the same key and prefix overwrites the value, so "two" is read back.
        AppUtils.saveSetting(context, "key", "two", "cache");
        assertEquals("two", AppUtils.getStoredValue(context, "key", "cache"));
        // Values are scoped by the last argument: a key saved under "cache" is not seen under
        // "other".
        assertEquals("", AppUtils.getStoredValue(context, "key", "other"));
    }

    @Test
    public void md5NumberFormatAndNetworkState() {
        // Expects the digest as 32 lowercase hex digits.
        assertEquals("0d107d09f5bbe40cade3de5c71e9e9b7", AppUtils.md5("letmein"));
        // The expected text groups digits in threes with commas: 1234567 becomes "1,234,567".
        assertEquals("1,234,567", AppUtils.formatNumber(1234567));
        // TestHost.online sets the connectivity the checker sees, and a new NetworkChecker reads
        // it each time.
        TestHost.online(true);
        assertTrue(new NetworkChecker(context).isNetworkAvailable());
        TestHost.online(false);
        assertFalse(new NetworkChecker(context).isNetworkAvailable());
    }

    @Test
    public void shareAlertAndCustomTab() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // shareText wraps the send intent in a chooser, so the text sits in the inner intent under
        // EXTRA_INTENT.
        AppUtils.shareText(activity, "Subject", "Text");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Text", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The custom-tab intent is pinned to one browser package and carries the URL as its data.
        AppUtils.openCustomTab(activity, "https://owasp.example/");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals(Uri.parse("https://owasp.example/"), tab.getData());

        // The default locale and RtlSettings.enabled are process-wide. Both are reset in the
        // finally block so this check does not leak into later tests.
        Locale systemLocale = Locale.getDefault();
        RtlSettings.enabled = true;
        try {
            AppUtils.applyRtlLocale(activity);
            assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getResources().getConfiguration().getLayoutDirection());
            // The up-button string must now resolve in Arabic. This shows that applyRtlLocale
            // switched the resource locale, not only the layout direction.
            assertEquals(TestHost.arabic(androidx.appcompat.R.string.abc_action_bar_up_description),
                    activity.getString(androidx.appcompat.R.string.abc_action_bar_up_description));
        } finally {
            RtlSettings.enabled = false;
            Locale.setDefault(systemLocale);
        }

        // The dialog is built from the activity's theme, so the app theme is set before showAlert.
        activity.setTheme(com.gripxtech.prohacker.R.style.AppTheme);
        AppUtils.showAlert(activity, "Title", "Message");
        // getLatestDialog returns the most recently shown dialog, whose view text must include the
        // message.
        assertTrue(TestHost.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Message"));
    }

    @Test
    public void fullScreenChromeClientShowsAndHidesTheCustomView() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FullScreenChromeClient client = new FullScreenChromeClient(activity);
        View video = new View(activity);
        // A one-element array lets the lambda record that the hide callback ran.
        boolean[] hidden = {false};
        client.onShowCustomView(video, () -> hidden[0] = true);
        // onShowCustomView adds the view straight to the decor view at full width.
        assertEquals(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        // Hiding removes the view, calls the callback passed at show time, and sets the requested
        // orientation to SCREEN_ORIENTATION_USER.
        client.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
    }

    @Test
    public void intRangeAndItsIterator() {
        // The range includes both ends: 3..5 contains 3 and 5 but not 6.
        IntRange range = new IntRange(3, 5);
        assertTrue(range.contains(3) && range.contains(5) && !range.contains(6));
        assertEquals("3..5", range.toString());
        // A start above the end gives an empty range.
        assertTrue(new IntRange(5, 1).isEmpty());
        // All empty ranges count as equal whatever their bounds, and each hashes to -1.
        assertEquals(new IntRange(5, 1), new IntRange(1, 0));
        assertEquals(-1, new IntRange(5, 1).hashCode());
        assertNotEquals(new IntRange(1, 2), new IntRange(1, 3));

        // From 1 to 7 in steps of 3, the iterator yields 1, 4 and 7, then has nothing left.
        IntProgressionIterator iterator = new IntProgressionIterator(1, 7, 3);
        assertEquals(1, iterator.nextInt());
        assertEquals(4, iterator.nextInt());
        assertEquals(7, iterator.nextInt());
        assertFalse(iterator.hasNext());
        // A first value above the last with a positive step yields nothing.
        assertFalse(new IntProgressionIterator(5, 1, 1).hasNext());
        try {
            new IntProgressionIterator(5, 1, 1).nextInt();
            // This line is reached only if nextInt did not throw NoSuchElementException, and it
            // fails the test.
            throw new AssertionError("no element");
        } catch (NoSuchElementException expected) {
        }
    }

    /**
     * NATIVE graphics mode makes the canvas really draw into the bitmap's pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shadowPainterDrawsADarkeningEdge() {
        Bitmap bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        ShadowPainter painter = new ShadowPainter(Color.BLACK);
        painter.drawEdge(new Canvas(bitmap), new Matrix(), new RectF(0, 0, 10, 20), 0);
        // The edge fills the whole 10 by 20 rect and is more opaque near the bottom (y 18) than
        // near the top (y 1).
        assertTrue(Color.alpha(bitmap.getPixel(5, 1)) < Color.alpha(bitmap.getPixel(5, 18)));
        // The fill paint made from Color.BLACK carries alpha 68 out of 255.
        assertEquals(68, Color.alpha(painter.getFillPaint().getColor()));
    }

    @Test
    public void customTabsBinderStubsCarryTheirCalls() throws Exception {
        // Holds the three arguments that onNavigationEvent receives, for the checks below.
        Object[] event = new Object[3];
        CustomTabsCallback.CallbackStub callback = new CustomTabsCallback.CallbackStub() {
            public void onExtraCallback(String name, Bundle args) { }
            public Bundle onExtraCallbackWithResult(String name, Bundle args) { return null; }
            public void onMessageChannelReady(int i, Bundle bundle) { }
            public void onNavigationEvent(int navigationEvent, Uri uri, boolean flag, Bundle args) {
                event[0] = navigationEvent;
                event[1] = uri;
                event[2] = flag;
            }
            public void onPostMessage(String message, Bundle bundle) { }
            public void onRelationshipValidationResult(Bundle bundle) { }
        };
        // Fields go in the order the stub reads them after the interface token: navigationEvent 2;
        // a 1 marking the Uri as present, then the Uri; 1 for the boolean true; and 0 for an
        // absent Bundle.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
        data.writeInt(2);
        data.writeInt(1);
        Uri.writeToParcel(data, Uri.parse("https://blog.example/"));
        data.writeInt(1);
        data.writeInt(0);
        // Writing left the position at the end, so it is rewound for the stub to read from the
        // start.
        data.setDataPosition(0);
        // Code 6 is the transaction the stub sends to onNavigationEvent, as the checks below
        // confirm.
        assertTrue(callback.transact(6, data, Parcel.obtain(), 0));
        assertEquals(2, event[0]);
        assertEquals(Uri.parse("https://blog.example/"), event[1]);
        assertEquals(true, event[2]);

        long[] warmedUp = {0};
        IBinder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) {
                // The proxy sends this interface token first, and enforceInterface throws if it
                // does not match.
                in.enforceInterface("android.support.customtabs.ICustomTabsService");
                warmedUp[0] = in.readLong();
                reply.writeNoException();
                // After writeNoException the proxy reads this int as the boolean result, so 1
                // makes warmup return true.
                reply.writeInt(1);
                return true;
            }
        };
        assertTrue(CustomTabsService.ServiceStub.asInterface(service).warmup(42));
        assertEquals(42, warmedUp[0]);
    }

    @Test
    public void reboundRowsShowTheirOwnImageAndIndicators() {
        // Registers the Picasso provider so that image loading can start inside the test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout parent = activity.findViewById(android.R.id.content);
        String now = String.valueOf(System.currentTimeMillis());
        CommentAdapter comments = new CommentAdapter(activity, Arrays.asList(new Comment("Ann", "Hi", now, null),
                new Comment("Bob", "Hi", now, "http://blog.example/images/author-1.png")));
        // One holder is bound twice, first to a comment without an image and then to one with an
        // image. The check shows that a reused row shows the picture of the comment now bound to
        // it.
        CommentAdapter.CommentViewHolder comment = comments.createViewHolder(parent, 0);
        comments.bindViewHolder(comment, 0);
        comments.bindViewHolder(comment, 1);
        assertEquals(View.VISIBLE, comment.itemView.findViewById(com.gripxtech.prohacker.R.id.profilePic).getVisibility());

        AuthorPost plain = new AuthorPost();
        plain.setAuthor("Ann");
        plain.setRegisterSince(now);
        AuthorPost pictured = new AuthorPost();
        pictured.setAuthor("Bob");
        pictured.setRegisterSince(now);
        pictured.setAvatar("http://blog.example/images/author-1.png");
        AuthorPostAdapter authors = new AuthorPostAdapter(activity, Arrays.asList(plain, pictured));
        AuthorPostAdapter.AuthorViewHolder author = authors.createViewHolder(parent, 0);
        authors.bindViewHolder(author, 0);
        // Same pattern for authors: the holder last bound to the author with an avatar shows its
        // image.
        authors.bindViewHolder(author, 1);
        assertEquals(View.VISIBLE, author.itemView.findViewById(com.gripxtech.prohacker.R.id.author_image).getVisibility());

        // Two carousel sections, one with 2 posts and one with 3; holders of view type 1 are built
        // for both.
        CategoryFeedAdapter feed = new CategoryFeedAdapter(activity, Arrays.asList(
                new PostCategory(0, "Featured", true, Arrays.asList(new Post(), new Post())),
                new PostCategory(1, "Picks", true, Arrays.asList(new Post(), new Post(), new Post()))), position -> { });
        CategoryFeedAdapter.ClickableHolder small = feed.createViewHolder(parent, 1);
        CategoryFeedAdapter.ClickableHolder large = feed.createViewHolder(parent, 1);
        feed.bindViewHolder(small, 0);
        feed.bindViewHolder(large, 1);
        ((androidx.viewpager.widget.ViewPager) small.itemView.findViewById(com.gripxtech.prohacker.R.id.view_pager)).setCurrentItem(1);
        // After the first section's pager moves to page 1, there is one dot per post (2). The
        // second dot takes the viewpager_active colour.
        ViewGroup dots = small.itemView.findViewById(com.gripxtech.prohacker.R.id.layout_dots);
        assertEquals(2, dots.getChildCount());
        assertEquals(AppUtils.getColor(com.gripxtech.prohacker.R.color.viewpager_active, activity),
                ((TextView) dots.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void adaptersFunctionsAndCallbacksNoScreenCalls() {
        // A FragmentActivity supplies the fragment manager and lifecycle that FragmentsAdapter
        // needs.
        Activity activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new CommentAdapter(activity, Collections.singletonList(
                new Comment("Ann", "Nice <b>post</b>", String.valueOf(System.currentTimeMillis()), null))));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(list);
        // Idling lets the RecyclerView lay out, so that getChildAt(0) exists.
        TestHost.idle();
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(com.gripxtech.prohacker.R.id.author)).getText().toString());
        // Markup in the content is dropped from the shown text: "Nice <b>post</b>" becomes "Nice
        // post".
        assertEquals("Nice post", ((TextView) list.getChildAt(0).findViewById(com.gripxtech.prohacker.R.id.content)).getText().toString());

        androidx.fragment.app.FragmentActivity host = (androidx.fragment.app.FragmentActivity) activity;
        FragmentsAdapter fragments = new FragmentsAdapter(host.getSupportFragmentManager(), host.getLifecycle());
        Fragment page = new Fragment();
        fragments.addFragment(page, "Page");
        assertEquals(1, fragments.getItemCount());
        // createFragment returns the very instance that was added, not a new one.
        assertEquals(page, fragments.createFragment(0));

        // Function2 is a functional interface, so Integer::sum fits it: applying it to 2 and 3
        // gives 5.
        Function2<Integer, Integer, Integer> add = Integer::sum;
        assertEquals(Integer.valueOf(5), add.apply(2, 3));
        // An empty anonymous ItemCallback compiles, so onSelect needs no override, and calling it
        // must not throw.
        new ItemCallback() { }.onSelect(new selection.SelectedItem());
    }
}
