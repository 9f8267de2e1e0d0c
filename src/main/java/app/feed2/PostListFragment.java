/*
 * Shows a paged, swipe-to-refresh list of posts for one content type (recent, author, taxonomy,
 * tag or category) set by the fragment arguments. loadPage builds the page URL and either sends a
 * Volley GET or, when offline, parses the copy stored under that URL without its timestamp.
 * onFeedResponse caches good responses and hands them to parseFeed, which appends rows to the
 * posts list that the adapter shares: a one-time subcategory row, a header for each page after the
 * first, the posts, and an ad row after every tenth post. Scrolling to the last row loads the next
 * page while pages remain; isLoading blocks overlapping loads, and a failed page rolls currentPage
 * back.
 */
package app.feed2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import webui.AppUtils;
import webui.NetworkChecker;
import webui.RecyclerClickListener;

import com.app.blogpress.activities.PostViewActivity;
import com.app.blogpress.app.AppController;
import com.google.android.material.snackbar.Snackbar;
import com.gripxtech.prohacker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import app.feed.PostAdapter;

import types.ContentType;

import models.Category;
import models.Post;

import com.android.volley.toolbox.JsonObjectRequest;

import androidx.appcompat.app.AppCompatActivity;

public class PostListFragment extends Fragment {

    private static final String TAG = PostListFragment.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts true so the scroll listener does nothing before the first page is handled; loadPage
     * sets it, and responses, cached parses and errors clear it.
     */
    private boolean isLoading = true;
    private ContentType pageType;
    /**
     * For every type but RECENT this id is put into the URL, so it must be present for those
     * types.
     */
    private String categoryId;
    private String categoryName;
    /**
     * The page URL without the timestamp; it is the cache key, so the same page maps to the same
     * key each time.
     */
    private String currentUrl;
    private LinearLayoutManager layoutManager;
    private CoordinatorLayout coordinatorLayout;
    private List<Post> posts;
    /**
     * currentPage is 1-based and is raised by the scroll listener before a load; totalPages comes
     * from the response's "total_pages".
     */
    private int totalPages, currentPage;
    private PostAdapter adapter;
    Context context;
    /**
     * Keeps the subcategory row to a single row per refresh even though every page may carry
     * "categories"; onRefresh resets it.
     */
    private boolean hasCategories = false;
    private NetworkChecker connectionChecker;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;

    /**
     * Counts posts across all loaded pages, so ads keep their spacing over page breaks: 15 posts
     * on page 1 put an ad after post 10, and page 2 puts the next after its 5th post, which is 20
     * overall.
     */
    private int adCounter = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PostListFragment.
     */
    public static PostListFragment newInstance(ContentType pageType, String categoryId,
                                               String categoryName) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putSerializable("pageType", pageType);
        args.putString("categoryId", categoryId);
        args.putString("categoryName", categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);
        coordinatorLayout = rootView.findViewById(R.id.lv);
        // Kept for the click handler, which builds intents and password dialogs from it.
        context = getActivity();

        AppUtils.applyRtlLocale(getActivity());

        recyclerView = rootView.findViewById(R.id.list_view);
        // The list stays hidden until parseFeed has added rows; the empty view shows only when a
        // response has no feed.
        recyclerView.setVisibility(View.GONE);
        // Initializing No Content View
        emptyView = rootView.findViewById(R.id.no_result);
        emptyView.setVisibility(View.GONE);

        totalPages = 1;
        currentPage = 1;

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        posts = new ArrayList<>();
        adapter = new PostAdapter(getActivity(), posts);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Read Arguments
        pageType = (ContentType) getArguments().getSerializable("pageType");
        // No page type in the arguments means the recent posts feed.
        if (pageType == null) pageType = ContentType.RECENT;

        if (getArguments().getString("categoryId") != null) {
            categoryId = getArguments().getString("categoryId");
        } else {
            categoryId = null;
        }
        if (getArguments().getString("categoryName") != null) {
            categoryName = getArguments().getString("categoryName");
        } else {
            categoryName = null;
        }

        // Load Feed
        loadInitialPage();

        // Setup RefreshLayout
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        RecyclerClickListener.ItemClickListener itemListener = new RecyclerClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Positions cover header, ad and subcategory rows as well as posts, matching the
                // rows the adapter shows.
                Post post = posts.get(position);

                // Only real posts open anything; the other row types ignore taps.
                if (post.isPageHeader() || post.isAd() || post.isCategoryRow()) {
                    Log.d(TAG, "AdClicked");
                } else {
                    Intent intent = new Intent(context, PostViewActivity.class);
                    // The id is sent with a "P" prefix, e.g. post 42 becomes "P42".
                    intent.putExtra("post_id", "P" + post.getId());
                    intent.putExtra("post_title", post.getTitle());
                    // Locked posts open only through the password dialog, which is given the
                    // prepared intent.
                    if (post.isLocked()) {
                        // Show Dialog
                        AppUtils.showPasswordDialog(context, post.getPassword(), intent);
                    } else {
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getActivity(), itemListener));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, final int dx, final int dy) {
                super.onScrolled(rv, dx, dy);
                int viewItem = layoutManager.getItemCount();
                int positionItem = layoutManager.findLastVisibleItemPosition();

                // Checked after reading the positions but before any change, so no scroll event
                // can start a second load while one is pending.
                if (isLoading)
                    return;
                // Fires when the last row is visible: with totalPages 3 and currentPage 1,
                // currentPage becomes 2 and page 2 loads; at 3 of 3 nothing happens.
                if (positionItem == (viewItem - 1)) {
                    Log.d(TAG, currentPage + "<" + totalPages);
                    if (currentPage < totalPages) {
                        currentPage++;
                        setRefreshing(Boolean.TRUE);
                        loadPage(currentPage);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Creates the NetworkChecker that loadPage needs, so this must run before any loadPage call;
     * onRefresh calls it again.
     */
    private void loadInitialPage() {
        connectionChecker = new NetworkChecker(getActivity());
        loadPage(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        final FragmentActivity activity = getActivity();

        // Notify Tracker of View
        AppCompatActivity host = (AppCompatActivity) activity;
        AppController.getInstance().getAppHelper().logScreenView(activity, TAG);
        // The title is categoryName, which stays null when none was passed.
        host.getSupportActionBar().setTitle(categoryName);
        host.getSupportActionBar().setSubtitle("");
    }

    /**
     * Each type swaps its placeholders for categoryId and the page number, e.g. CATEGORY with id
     * "12" and page 3 gives category/12/3 after the base URL; a type not listed leaves only the
     * base URL.
     */
    private void loadPage(final int page) {
        isLoading = true;
        String baseUrl = "https://tutorials.example/wp-json/bp4a-api/v2/";
        String catUrl = baseUrl;
        if (pageType == ContentType.RECENT) {
            // Load Recents
            baseUrl = baseUrl + "latest/_PAGE_NO_";
            catUrl = baseUrl.replace("_PAGE_NO_", "" + page);
            AppController.getInstance().getAppHelper().logActionEvent("Recent View", getString(R.string.recently_added), "");
        } else if (pageType == ContentType.AUTHOR) {
            baseUrl = baseUrl + "author/_AUTHOR_ID_/_PAGE_NO_";
            catUrl = baseUrl.replace("_AUTHOR_ID_", categoryId)
                    .replace("_PAGE_NO_", "" + page);
            AppController.getInstance().getAppHelper().logActionEvent("Author View",
                    categoryName, categoryId);
        } else if (pageType == ContentType.TAXONOMY) {
            baseUrl = baseUrl + "taxonomy/_TAX_ID_/_PAGE_NO_";
            catUrl = baseUrl.replace("_TAX_ID_", categoryId)
                    .replace("_PAGE_NO_", "" + page);
            AppController.getInstance().getAppHelper().logActionEvent("Taxonomy View",
                    categoryName, categoryId);
        } else if (pageType == ContentType.POST_TAG) {
            baseUrl = baseUrl + "post_tag/_TAG_ID_/_PAGE_NO_";
            catUrl = baseUrl.replace("_TAG_ID_", categoryId)
                    .replace("_PAGE_NO_", "" + page);
            AppController.getInstance().getAppHelper().logActionEvent("Tag View", categoryName,
                    "View");
        } else if (pageType == ContentType.CATEGORY) {
            // Load Category
            baseUrl = baseUrl + "category/_CAT_ID_/_PAGE_NO_";
            catUrl = baseUrl.replace("_CAT_ID_", categoryId)
                    .replace("_PAGE_NO_", "" + page);
            AppController.getInstance().getAppHelper().logActionEvent("Category View",
                    categoryName, "View");
        }

        // Stored before the timestamp is added, so the cache key stays the same from one request
        // to the next.
        currentUrl = catUrl;

        catUrl = catUrl + "?t=" + System.currentTimeMillis();
        Log.d(TAG, catUrl);

        // Check Network Availability
        if(!connectionChecker.isNetworkAvailable()) {

            // Check Cache Feed
            String cacheVal = AppUtils.getStoredValue(getActivity(), currentUrl, "cache");
            // With no cache, a later page's increment is undone so the next attempt asks for the
            // same page; page 1 is never lowered.
            if(cacheVal.isEmpty()) {
                if(page > 1)
                    currentPage--;

                // isLoading stays true in this branch, so scrolling cannot start a load; only the
                // snackbar's retry does.
                setRefreshing(false);
                showRetrySnackbar(page);
            } else {
                setRefreshing(false);
                try {
                    // Cleared before parsing because a cached page finishes at once and no
                    // response callback will follow.
                    isLoading = false;
                    parseFeed(new JSONObject(cacheVal));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Make Request
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                    catUrl, null,
                    response -> PostListFragment.this.onFeedResponse(response),
                    e -> PostListFragment.this.onErrorResponse(e)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", AppUtils.getBasicAuthHeader());
                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(jsonRequest);
        }
    }

    /**
     * Resets all paging state before reloading page 1, so the subcategory row, page headers and ad
     * spacing start over.
     */
    private void onRefresh() {
        posts.clear();
        adapter.notifyDataSetChanged();
        totalPages = 1;
        currentPage = 1;
        hasCategories = false;
        adCounter = 0;
        loadInitialPage();
    }

    /**
     * Sets currentPage back to the failed page so the page header and the next scroll step match
     * what is loaded.
     */
    private void onRetryClicked(int page, View view) {
        currentPage = page;
        loadPage(page);
    }

    private void showRetrySnackbar(final int page) {
        // The snackbar stays until tapped and holds the page that failed.
        Snackbar.make(coordinatorLayout, R.string.no_internet, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.recheck, view -> PostListFragment.this.onRetryClicked(page, view)).show();
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Guarded because the response may come after the fragment is detached. Only responses with a
     * non-null feed are cached, so a cached copy always has a feed to parse.
     */
    private void onFeedResponse(JSONObject response) {
        if (!isAdded()) return;
        setRefreshing(false);
        if (response != null) {
            isLoading = false;
            try {
                if (response.has("error")) {
                    String errorMsg = response.getString("error");
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                } else if (response.isNull("feed")) {
                    // A null feed on any page hides the list and shows the empty view.
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Save Cache
                    AppUtils.saveSetting(getActivity(), currentUrl, response.toString(), "cache");

                    // parse feed
                    parseFeed(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * total_pages is read first, so the scroll listener sees the new limit. A JSONException stops
     * the loop, rows added before it stay, and the list is still notified and shown.
     */
    private void parseFeed(JSONObject response) {
        Post post;

        try {
            totalPages = response.getInt("total_pages");
            Log.d(TAG, "No Of Pages: " + totalPages);
            JSONArray feedArray = response.getJSONArray("feed");

            // Get SubCategories
            if(response.has("categories") && !hasCategories) {
                hasCategories = true;
                JSONArray catgArray = response.getJSONArray("categories");
                if(catgArray.length() > 0) {
                    Log.d(TAG, "SubCategories has " + catgArray.length());
                    List<Category> categories = new ArrayList<>();
                    for (int i = 0; i < catgArray.length(); i++) {
                        JSONObject catObj = (JSONObject) catgArray.get(i);
                        Category category = new Category();
                        // Ids come as numbers and are kept as text with the fixed type "category".
                        category.setId(String.valueOf(catObj.getInt("id")));
                        category.setName(catObj.getString("name"));
                        category.setType("category");
                        categories.add(category);
                    }
                    post = new Post();
                    post.setCategoryRow(Boolean.TRUE);
                    post.setCategories(categories);
                    posts.add(post);
                }
            }

            // Pages after the first get a header row such as "Page 2"; a page with no posts gets
            // none.
            if(feedArray.length() > 0 && currentPage > 1) {
                Post page = new Post();
                page.setPageHeader(Boolean.TRUE);
                page.setPageTitle("Page " + currentPage);
                posts.add(page);
            }

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);
                adCounter++;
                post = new Post();

                post.setId(feedObj.getInt("id"));
                post.setName(feedObj.getString("name"));
                post.setCategory(feedObj.getString("category"));

                post.setAuthor(feedObj.getString("author"));

                // Pick the image size for the configured list layout
                String imageUrl = null;
                switch (AppController.getInstance().getSettings().getListStyle()) {
                    case "large":
                    case "title-overlay":
                        if(!feedObj.isNull("image_big"))
                            imageUrl = feedObj.getString("image_big");
                        break;
                    case "small":
                        if (!feedObj.isNull("image"))
                            imageUrl = feedObj.getString("image");
                        break;
                }

                post.setImage(imageUrl);
                post.setProfilePic(feedObj.getString("profilePic"));
                post.setTimeStamp(feedObj.getString("timeStamp"));

                post.setDescription(feedObj.getString("description"));

                post.setUrl(feedObj.isNull("url") ? null : feedObj.getString("url"));

                // Get Password Protected Status
                post.setProtected(feedObj.getBoolean("is_protected"));
                post.setPassword(feedObj.getString("post_password"));

                posts.add(post);

                // Show Ad after every 10 Items
                if (adCounter % 10 == 0) {
                    Log.d("AdView", "Counter = " + adCounter);
                    post = new Post();
                    post.setAd(Boolean.TRUE);
                    posts.add(post);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list is shown even when parsing failed, with whatever rows were added.
        notifyAdapterChanged();
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes the scroll listener's page step, then shows the clearest message it can: a JSON error
     * body as "code: message", another response as its status code and error text, and no response
     * as server unavailable.
     */
    private void onErrorResponse(VolleyError error) {
        if (!isAdded()) return;
        setRefreshing(false);
        isLoading = false;
        if (currentPage > 1)
            currentPage--;
        NetworkResponse response = error.networkResponse;
        String contentType = "";

        // The content type is read only when the header map is non-empty and holds the exact key
        // "Content-Type"; otherwise it stays empty and the body is not treated as JSON.
        if (response != null && response.headers.size() > 0) {
            if (response.headers.containsKey("Content-Type"))
                contentType = response.headers.get("Content-Type");
        }

        if(response != null && response.data != null && contentType.contains("application/json")) {
            // Try Parsing it
            String content = new String(response.data);
            Log.d(TAG, content);
            try {
                JSONObject json = new JSONObject(content);
                // A JSON body without "code" or "message" throws here, and then no toast is shown.
                Toast.makeText(getActivity(), json.getString("code") + ": " + json.getString("message"),
                        Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if(response != null) {
                Toast.makeText(getActivity(), "Status Code: " + error.networkResponse.statusCode +
                        "\n" + error.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.server_unavailable), Toast.LENGTH_LONG).show();
            }

        }
        VolleyLog.e(TAG, "Error: " + error.getMessage());
    }

    /**
     * The catch lets loadPage call this during onCreateView, before swipeRefreshLayout is
     * assigned, without the null layout stopping the load.
     */
    private void setRefreshing(Boolean refresh) {
        try {
            swipeRefreshLayout.setRefreshing(refresh);
        } catch(Exception e) {
        }
    }
}
