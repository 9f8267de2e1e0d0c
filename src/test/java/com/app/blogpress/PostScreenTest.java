/*
 * Checks PostViewActivity against the local BlogApiServer: the post and its related list, how
 * links inside the WebView are routed, protected related posts, bookmarks stored through AppUtils,
 * the comment form and the offline copy. controller builds and starts the activity with a post id
 * extra, and open returns it at once. loaded waits until the title view has text, which marks the
 * post as shown. Tests toggle the server's unavailable flag and TestHost's online state, then read
 * back the server's stored comments and AppUtils' saved items to confirm side effects.
 */
package com.app.blogpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.blogpress.activities.ImageViewActivity;
import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.activities.PostViewActivity;
import com.gripxtech.prohacker.R;

import org.json.JSONObject;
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
import webui.AppUtils;

/** The post screen: the post, its links, related posts, bookmarks, comments, offline copy. */
@RunWith(RobolectricTestRunner.class)
public class PostScreenTest {
    /**
     * The running server. Tests read its comments map, keyed by numeric post id, and set
     * unavailable to make requests fail.
     */
    private BlogApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
    }

    private static PostViewActivity open(String postId) {
        return controller(postId).get();
    }

    /**
     * The title extra is left empty, so any title text must come from the loaded post. loaded
     * relies on this when it waits for non-empty title text.
     */
    private static ActivityController<PostViewActivity> controller(String postId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostViewActivity.class)
                .putExtra("post_id", postId).putExtra("post_title", "");
        return Robolectric.buildActivity(PostViewActivity.class, intent).setup();
    }

    private static PostViewActivity loaded(String postId) {
        return loaded(controller(postId));
    }

    /**
     * This overload lets a test keep the controller, so it can later pause and destroy the same
     * activity.
     */
    private static PostViewActivity loaded(ActivityController<PostViewActivity> controller) {
        PostViewActivity post = controller.get();
        TextView title = post.findViewById(R.id.title);
        TestHost.waitUntil(() -> title.getText().length() > 0);
        return post;
    }

    @Test
    public void postShowsItsContentAuthorAndRelatedPosts() {
        PostViewActivity post = loaded("P104");
        assertEquals("Cross-site scripting", ((TextView) post.findViewById(R.id.title)).getText().toString());
        assertEquals("Alice Moreau", ((TextView) post.findViewById(R.id.post_author)).getText().toString());
        // The HTML given to the WebView must include the post body, and the template's #content#
        // placeholder must be gone.
        String html = shadowOf((WebView) post.findViewById(R.id.post_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Escape output") && !html.contains("#content#"));
        RecyclerView related = post.findViewById(R.id.relatedPosts);
        assertEquals(View.VISIBLE, post.findViewById(R.id.relatedPostsContainer).getVisibility());
        assertEquals(2, related.getAdapter().getItemCount());

        // The share button starts a chooser, so the ACTION_SEND intent itself is the one stored
        // under EXTRA_INTENT.
        post.findViewById(R.id.fab).performClick();
        Intent share = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void linksOpenImagesPostsOrACustomTab() {
        PostViewActivity post = loaded("P104");
        WebView webView = post.findViewById(R.id.post_content);
        // An image URL inside the post opens ImageViewActivity instead of loading in the WebView.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://blog.example/images/xss.png");
        assertEquals(ImageViewActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "bp4a://post/108/Cookies%20and%20sessions");
        Intent next = shadowOf(post).getNextStartedActivity();
        assertEquals("P108", next.getStringExtra("post_id"));
        assertEquals("Cookies and sessions", next.getStringExtra("post_title"));

        // Any other web link becomes an ACTION_VIEW intent for the same URL, and a mailto link is
        // passed on with its address unchanged.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://owasp.example/xss");
        Intent tab = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://owasp.example/xss", tab.getDataString());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:editor@blog.example");
        assertEquals("mailto:editor@blog.example", shadowOf(post).getNextStartedActivity().getDataString());
    }

    @Test
    public void protectedRelatedPostOpensOnlyWithItsPassword() {
        PostViewActivity post = loaded("P101");
        RecyclerView related = post.findViewById(R.id.relatedPosts);
        // Row 2 of P101's related posts is protected. A wrong password shows "Invalid Password"
        // and opens nothing, while the right one, entered in the same dialog, opens "P105".
        assertTrue(TestHost.texts(related.getChildAt(2)).contains("Members only: incident report"));
        TestHost.tap(related, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtPassword)).setText("guess");
        dialog.findViewById(R.id.btnLogin).performClick();
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(post).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.txtPassword)).setText("letmein");
        dialog.findViewById(R.id.btnLogin).performClick();
        assertEquals("P105", shadowOf(post).getNextStartedActivity().getStringExtra("post_id"));
    }

    @Test
    public void bookmarkIsAddedListedAndRemoved() throws Exception {
        PostViewActivity post = loaded("P102");
        // The bookmark is stored under the post number without the "P" prefix, so "P102" is saved
        // and looked up as "102".
        shadowOf(post).clickMenuItem(R.id.add_bookmark);
        assertNotNull(AppUtils.loadItem(post, "102"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_bookmarks);
        TestHost.idle();
        RecyclerView bookmarks = main.findViewById(R.id.list_view);
        // The bookmarks list holds exactly the one saved post, and tapping it opens "P102".
        // Pulling to refresh must still stop the spinner.
        TestHost.waitUntil(() -> bookmarks.getChildCount() == 1);
        assertEquals("My Bookmarks", main.getSupportActionBar().getTitle());
        assertTrue(TestHost.texts(bookmarks.getChildAt(0)).contains("Firewalls explained"));
        TestHost.tap(bookmarks, 0);
        assertEquals("P102", shadowOf(main).getNextStartedActivity().getStringExtra("post_id"));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        TestHost.pull(swipe);
        assertFalse(swipe.isRefreshing());

        // Removal goes through the same post screen, which is still open, and deletes the stored
        // item.
        shadowOf(post).clickMenuItem(R.id.remove_bookmark);
        assertNull(AppUtils.loadItem(post, "102"));
    }

    @Test
    public void storedBookmarkIsRefreshedWhenThePostLoads() throws Exception {
        // A stored item for post 103 with an old name must be overwritten with the server's title
        // once P103 loads.
        JSONObject stale = new JSONObject().put("id", 103).put("name", "Old title").put("category", "Security")
                .put("thumbnail", "").put("description", "").put("url", "").put("timeStamp", "1")
                .put("author", "").put("is_protected", false).put("post_password", "");
        AppUtils.saveItem(RuntimeEnvironment.getApplication(), stale);
        loaded("P103");
        assertEquals("Password managers", AppUtils.loadItem(RuntimeEnvironment.getApplication(), "103").getString("name"));
    }

    /**
     * Fills in the name, email and comment fields of the form, then presses its send button.
     */
    private static void comment(PostViewActivity post, String name, String email, String text) {
        View form = post.findViewById(R.id.commentsContainer);
        ((TextView) form.findViewById(R.id.your_name)).setText(name);
        ((TextView) form.findViewById(R.id.your_email)).setText(email);
        ((TextView) form.findViewById(R.id.your_comment)).setText(text);
        form.findViewById(R.id.post_comment).performClick();
    }

    @Test
    public void commentIsCheckedThenPosted() {
        PostViewActivity post = loaded("P102");
        TestHost.idle();
        // Each invalid field gets its own error, and nothing reaches the server. By the messages,
        // the name needs at least 10 characters and the comment at least 40.
        comment(post, "Ann", "not-an-email", "Too short");
        View form = post.findViewById(R.id.commentsContainer);
        assertEquals("Invalid email address", ((TextView) form.findViewById(R.id.your_email)).getError().toString());
        assertEquals("Must be at least 10 characters", ((TextView) form.findViewById(R.id.your_name)).getError().toString());
        assertEquals("Must be at least 40 characters", ((TextView) form.findViewById(R.id.your_comment)).getError().toString());
        assertNull(server.comments.get(102));

        // Exactly the minimum lengths are long enough.
        comment(post, "Ann Reader", "ann@reader.example", "This comment has exactly forty letters..");
        // Success is shown in an AppCompat AlertDialog. The server then holds the comment under
        // post 102, and the form fields are cleared.
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals("Ann Reader", server.comments.get(102).get(0).get("comment_name"));
        assertTrue(TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your comment has been posted"));
        assertEquals("", ((TextView) form.findViewById(R.id.your_name)).getText().toString());
    }

    @Test
    public void leavingWhileACommentIsSentDoesNotCrash() {
        ActivityController<PostViewActivity> controller = controller("P102");
        loaded(controller);
        TestHost.idle();
        // With the server down, both the comment and the next screen's load fail. The destroyed
        // screen must handle its answer without crashing, and the last toast must be the server's
        // error text.
        server.unavailable = true;
        comment(controller.get(), "Ann Reader", "ann@reader.example", "This comment has exactly forty letters..");
        controller.pause().stop().destroy();
        // The left screen's failed answer arrives before this one's.
        open("P103");
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        TestHost.idle();
        assertEquals("service_unavailable: The blog is down for maintenance.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedCommentsAreRefused() {
        // Comments on P110 are closed, so even a valid comment is refused with a toast.
        PostViewActivity post = loaded("P110");
        TestHost.idle();
        comment(post, "Ann Reader", "ann@reader.example", "This comment has exactly forty letters..");
        assertEquals("Comments are closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlinePostComesFromTheCacheElseTheScreenCloses() {
        // Loading P102 online lets it open offline with its title. P113 was never loaded, so
        // offline its screen finishes and shows a toast.
        loaded("P102");
        TestHost.online(false);
        assertEquals("Firewalls explained", ((TextView) open("P102").findViewById(R.id.title)).getText().toString());

        PostViewActivity uncached = open("P113");
        assertTrue(uncached.isFinishing());
        assertEquals("No internet connection and no saved copy of this post", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPostShowsTheServersError() {
        // The server's error code and message reach the toast joined as "code: message".
        open("P999");
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("rest_post_invalid_id: Invalid ID.", ShadowToast.getTextOfLatestToast());
    }
}
