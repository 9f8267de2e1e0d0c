/*
 * Exercises MainActivity's post lists, authors list and search against a local BlogApiServer,
 * which TestHost.start brings up again before each test. open starts the screen with category
 * extras. loaded waits until the RecyclerView has an adapter with enough rows and at least one
 * laid-out child. rowText scrolls a row into view and joins its texts. Between steps, tests flip
 * the server's unavailable flag and TestHost's online state to reach error toasts, the retry
 * snackbar, cached lists and the no-internet view. Search is driven through the toolbar's
 * SearchView.
 */
package com.app.blogpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.activities.PostViewActivity;
import com.app.blogpress.activities.SettingsActivity;
import com.app.blogpress.app.AppController;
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

import java.util.List;

import blogapi.BlogApiServer;

/** Post lists, authors and search on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * The running server. Setting its unavailable field makes later requests fail with the
     * maintenance error that tests expect in toasts.
     */
    private BlogApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
    }

    /**
     * Starts MainActivity with the category id and name extras. Passing null for both gives the
     * screen's default content, which the menu, authors and search tests start from.
     */
    private static MainActivity open(String categoryId, String categoryName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("intent_cat_id", categoryId).putExtra("intent_cat_name", categoryName);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Waiting for a laid-out child as well as the item count means the rows have been bound, so
     * later findViewHolderForAdapterPosition calls on visible rows can find them.
     */
    private static RecyclerView loaded(MainActivity main, int rows) {
        RecyclerView list = main.findViewById(R.id.list_view);
        TestHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows
                && list.getChildCount() > 0);
        return list;
    }

    /**
     * Scrolling and idling first lets the RecyclerView bind the row, since a row off screen has no
     * view holder. The texts are joined with " | ", so a row with a name and a count reads "name |
     * count".
     */
    private static String rowText(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestHost.idle();
        return String.join(" | ", TestHost.texts(list.findViewHolderForAdapterPosition(position).itemView));
    }

    @Test
    public void recentPostsPageWithAdSlotAndTheNextPageOnScroll() {
        // The first load gives at least eleven rows, and position 10 has view type 2, the row
        // holding the ad card. The observer records whether the adapter was notified when more
        // rows arrive.
        MainActivity main = open("-1", "Recently Added");
        RecyclerView list = loaded(main, 11);
        assertEquals("Recently Added", main.getSupportActionBar().getTitle());
        assertTrue(rowText(list, 0).startsWith("Hardening SSH"));
        assertEquals(2, list.getAdapter().getItemViewType(10));
        boolean[] notified = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified[0] = true;
            }
        });
        // Scrolling to the last row starts the next page and shows that the ad card stays GONE.
        // The next page raises the count from 11 to 16, and row 11, its first row, reads "Page 2".
        list.scrollToPosition(10);
        TestHost.idle();
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(10).itemView
                .findViewById(R.id.adCardView).getVisibility());
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 16);
        assertTrue(notified[0]);
        assertEquals("Page 2", rowText(list, 11));
        assertTrue(rowText(list, 15).startsWith("Clean code habits"));
    }

    @Test
    public void failedPageStopsTheSpinnerAndLoadsOnTheNextScroll() {
        MainActivity main = open("-1", "Recently Added");
        RecyclerView list = loaded(main, 11);
        // With the server down, the next-page request fails. The error body is shown as a toast,
        // and the pull-to-refresh spinner must not be left running.
        server.unavailable = true;
        list.scrollToPosition(10);
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("service_unavailable: The blog is down for maintenance.", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        // Scrolling back to the top and down again retries the page. The earlier failure must not
        // block a second load, which again grows the list to 16 rows.
        server.unavailable = false;
        list.scrollToPosition(0);
        TestHost.idle();
        list.scrollToPosition(10);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 16);
        assertEquals("Page 2", rowText(list, 11));
    }

    @Test
    public void retryAfterAnOfflinePageLoadsThatPageOnce() {
        MainActivity main = open("-1", "Recently Added");
        RecyclerView list = loaded(main, 11);
        // Offline, scrolling to the end offers the snackbar instead of loading. Its action is
        // clicked after going back online and must load page two once: a second load would make
        // the count 21, and the wait for exactly 16 would never end.
        TestHost.online(false);
        list.scrollToPosition(10);
        TestHost.idle();
        TestHost.online(true);
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 16);
        assertEquals("Page 2", rowText(list, 11));
    }

    @Test
    public void screensLeftBeforeTheirAnswerDoNotCrash() {
        // This activity is destroyed right after setup while its feed request is still pending.
        // That answer must be dropped without touching the destroyed screen.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // The left home feed's answer arrives while this list loads.
        loaded(open("-1", "Recently Added"), 11);

        // With the server down, both the destroyed search and the newly opened list fail. Exactly
        // one toast means only the live screen reports its error.
        server.unavailable = true;
        ActivityController<MainActivity> searching = Robolectric.buildActivity(MainActivity.class).setup();
        submitSearch(searching.get(), "password");
        // Runs any pending fragment transactions, so the search is under way before the activity
        // is torn down.
        searching.get().getSupportFragmentManager().executePendingTransactions();
        searching.pause().stop().destroy();
        open("-1", "Recently Added");
        TestHost.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        TestHost.idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void menuOpensTheRecentPostsAndSettings() {
        // The format is set before the screen opens, so its list is built in the "title-overlay"
        // style, where the row must still begin with the post title.
        AppController.getInstance().getSettings().setPostDisplayFormat("title-overlay");
        MainActivity main = open(null, null);
        // From a screen opened without extras, the recent-posts menu item must switch to the
        // "Recently Added" list.
        shadowOf(main).clickMenuItem(R.id.action_recent);
        TestHost.idle();
        RecyclerView list = loaded(main, 11);
        assertEquals("Recently Added", main.getSupportActionBar().getTitle());
        assertTrue(rowText(list, 0).startsWith("Hardening SSH"));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void largeListStyleShowsEachPostsDescription() {
        // In the "large" format, each row ends with the post's description text.
        AppController.getInstance().getSettings().setPostDisplayFormat("large");
        RecyclerView list = loaded(open("-1", "Recently Added"), 11);
        assertTrue(rowText(list, 0).endsWith("Use keys, not passwords, for SSH on linux servers."));
    }

    @Test
    public void categoryListOpensItsPostsAndSubcategories() {
        MainActivity main = open("1", "Security");
        RecyclerView list = loaded(main, 11);
        // In a category list, row 0 has view type 3 and holds the subcategories, so posts start at
        // row 1. Tapping row 1 opens post "P101".
        assertEquals(3, list.getAdapter().getItemViewType(0));
        assertEquals("Web Security", rowText(list, 0));

        TestHost.tap(list, 1);
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PostViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("P101", post.getStringExtra("post_id"));

        // Forcing a rebind and idling gives row 0 a fresh view holder, whose nested
        // categoriesRecyclerView is then tapped.
        list.getAdapter().notifyDataSetChanged();
        TestHost.idle();
        RecyclerView subcategories = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.categoriesRecyclerView);
        TestHost.tap(subcategories, 0);
        TestHost.idle();
        // Opening a subcategory adds exactly one back-stack entry, and its list holds exactly
        // three posts.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        RecyclerView subcategoryList = loaded(main, 3);
        assertTrue(rowText(subcategoryList, 0).startsWith("Cross-site scripting"));
        assertEquals(3, subcategoryList.getAdapter().getItemCount());
    }

    @Test
    public void protectedPostAsksForThePassword() {
        MainActivity main = open("1", "Security");
        RecyclerView list = loaded(main, 11);
        // Row 5 is a protected post. Tapping it must show the password dialog and start no
        // activity.
        assertTrue(rowText(list, 5).startsWith("Members only"));
        TestHost.tap(list, 5);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtPassword));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void offlineListComesFromTheCacheElseTheRetrySnackbar() {
        // The first online load lets the same list be shown again offline with its posts. Category
        // 3, never loaded, has nothing to fall back on, so its screen shows the no-internet view.
        loaded(open("-1", "Recently Added"), 11);
        TestHost.online(false);
        MainActivity cached = open("-1", "Recently Added");
        assertTrue(rowText(loaded(cached, 11), 0).startsWith("Hardening SSH"));

        MainActivity uncached = open("3", "Programming");
        TestHost.idle();
        assertTrue(TestHost.texts(uncached.findViewById(R.id.lv)).contains("No internet connection"));
    }

    @Test
    public void serverErrorBodyIsShownAsAToast() {
        // An unknown category id makes the server answer with an error body, and the toast joins
        // its code and message as "code: message".
        open("999", "Unknown");
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("rest_post_invalid_id: Invalid ID.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authorsListOpensTheAuthorsPosts() {
        MainActivity main = open(null, null);
        shadowOf(main).clickMenuItem(R.id.action_authors);
        TestHost.idle();
        RecyclerView authors = loaded(main, 2);
        assertEquals("Authors", main.getSupportActionBar().getTitle());
        // Only the first 22 characters are compared, covering the author's name and post count,
        // because the row text continues after them.
        assertEquals("Alice Moreau | 7 posts", rowText(authors, 0).substring(0, 22));

        // Tapping the second author opens that author's posts. Every row laid out at that moment
        // must carry the same byline; rows not laid out are not checked.
        TestHost.tap(authors, 1);
        TestHost.idle();
        RecyclerView list = loaded(main, 7);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(TestHost.texts(list.getChildAt(i)).contains("By Bram Okafor"));
        }
    }

    @Test
    public void authorsErrorOrOfflineRefreshStopsTheLoaderAndSpinner() throws Exception {
        // The authors request fails, and the loader must be hidden afterwards. Then an offline
        // pull-to-refresh must show the no-internet view and stop the spinner.
        server.unavailable = true;
        MainActivity main = open(null, null);
        shadowOf(main).clickMenuItem(R.id.action_authors);
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, main.findViewById(R.id.pbLoader).getVisibility());

        TestHost.online(false);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        TestHost.pull(swipe);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pbNoInternet).getVisibility());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void searchListsMatchingPostsOrTheNoResultView() {
        MainActivity main = open(null, null);
        TestHost.idle();
        // A matching query lists three results and is shown as the toolbar subtitle. A query with
        // no matches hides the list and shows the no-result view.
        search(main, "password");
        RecyclerView results = loaded(main, 3);
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("password", main.getSupportActionBar().getSubtitle());

        search(main, "zzz");
        TestHost.waitUntil(() -> main.findViewById(R.id.pbNoResult).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.list_view).getVisibility());
    }

    @Test
    public void searchErrorOrOfflineRefreshStopsTheLoaderAndSpinner() throws Exception {
        MainActivity main = open(null, null);
        TestHost.idle();
        // Follows the authors case for search, then brings the server and network back. A third
        // pull must reload the three results, stop the spinner and hide the no-internet view.
        server.unavailable = true;
        search(main, "password");
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, main.findViewById(R.id.pbLoader).getVisibility());

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        TestHost.online(false);
        TestHost.pull(swipe);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pbNoInternet).getVisibility());
        assertFalse(swipe.isRefreshing());

        server.unavailable = false;
        TestHost.online(true);
        TestHost.pull(swipe);
        loaded(main, 3);
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, main.findViewById(R.id.pbNoInternet).getVisibility());
    }

    /**
     * Submits the query and then runs TestHost.idle. The screen-teardown test calls submitSearch
     * alone because it drives the activity itself.
     */
    private static void search(MainActivity main, String query) {
        submitSearch(main, query);
        TestHost.idle();
    }

    /**
     * The SearchView is the action view of the toolbar's search menu item. setQuery with submit
     * set to true triggers a submit, the same as pressing search on the keyboard.
     */
    private static void submitSearch(MainActivity main, String query) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery(query, true);
    }
}
