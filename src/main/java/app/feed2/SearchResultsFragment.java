/*
 * Shows paged search results for one query passed in through newInstance. onCreateView sets up the
 * list and starts loadFeed, which checks connectivity and calls fetchPage. handleSearchResponse
 * and addFeedItems parse the GET response into the shared posts list behind PostAdapter, while
 * handleSearchError reports failures. The loading flag, currentPage and totalPages coordinate
 * paging: scrolling asks for the next page only when no request is pending and pages remain, and
 * swipe-to-refresh empties the list and starts again from page 1. Tapping a row opens
 * PostViewActivity for that post.
 */
package app.feed2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import webui.AppUtils;
import webui.NetworkChecker;
import webui.RecyclerClickListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.blogpress.activities.PostViewActivity;
import com.app.blogpress.app.AppController;
import com.gripxtech.prohacker.R;

import models.Post;

import app.feed.PostAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsFragment extends Fragment {
    private static final String TAG = SearchResultsFragment.class.getSimpleName();

    /**
     * Set to true by fetchPage and back to false by either callback. The scroll listener requests
     * nothing while it is true, so scrolling does not start a second request while one is pending.
     */
    private boolean loading = true;

    private List<Post> posts;
    private PostAdapter adapter;

    /**
     * Both start at 1. totalPages is replaced by the server's total_pages on each response that
     * has a feed, and currentPage is the last page requested.
     */
    private int totalPages, currentPage;
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private ProgressBar progressBar;
    private TextView noInternetView;
    private TextView noResultView;

    private String searchQuery;

    Boolean networkAvailable = false;
    NetworkChecker networkChecker;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * An "error" key produces a toast. A null "feed" means no matches and swaps the list for the
     * no-result view. Otherwise total_pages is stored before addFeedItems appends the page.
     * loading is cleared first on every path, even when parsing fails.
     */
    private void handleSearchResponse(JSONObject response) {
        if (!isAdded()) return;
        VolleyLog.d(TAG, "Response: " + response.toString());
        loading = false;

        try {
            if (response.has("error")) {
                String error = response.getString("error");
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            } else {
                // Parse json
                if (response.isNull("feed")) {
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                } else {
                    totalPages = response.getInt("total_pages");
                    addFeedItems(response);
                }
                swipeRefresh.setRefreshing(false);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
        }
    }

    private void handleSearchError(VolleyError error) {
        if (!isAdded()) return;
        loading = false;
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Steps back so the next scroll asks for the failed page again: if page 3 fails,
        // currentPage returns to 2 and the following scroll requests 3 once more. Page 1 stays at
        // 1.
        if (currentPage > 1) currentPage--;
        String contentType = "";

        if(error.networkResponse != null && error.networkResponse.headers.size() > 0) {
            Map<String, String> responseHeaders = error.networkResponse.headers;
            if(responseHeaders.containsKey("Content-Type")) {
                contentType = responseHeaders.get("Content-Type");
            }
        }

        // The header map can hold a null value for Content-Type. In that case no toast is shown,
        // only the log line below.
        if(contentType != null) {
            if (error.networkResponse != null && error.networkResponse.data != null && contentType.contains("application/json")) {
                String errorStr = new String(error.networkResponse.data);
                Log.d(TAG, errorStr);
                try {
                    JSONObject errorJson = new JSONObject(errorStr);
                    String errorMessage = errorJson.getString("code") + ": " + errorJson.getString("message");
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                } catch(JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            } else {
                String message;
                if(error.networkResponse != null) {
                    message = "Status Code: " + error.networkResponse.statusCode + "\n" + error.getMessage();
                } else {
                    message = getString(R.string.server_unavailable);
                }

                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        VolleyLog.d(TAG, "Error: " + error.getMessage());
    }

    /**
     * Clears the list and notifies the adapter before resetting both counters to 1. loadFeed then
     * starts again from the first page, and the new results do not append to the old ones.
     */
    private void refreshSearch() {
        posts.clear();
        adapter.notifyDataSetChanged();
        totalPages = currentPage = 1;
        loadFeed();
    }

    public SearchResultsFragment() { }

    /**
     * The query travels in the arguments Bundle, which onCreateView reads back. Fragment arguments
     * are kept when the system recreates the fragment.
     */
    public static SearchResultsFragment newInstance(String searchQuery) {
        SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putString("searchQuery", searchQuery);
        searchResultsFragment.setArguments(args);
        return searchResultsFragment;
    }

    private void addFeedItems(JSONObject response) {
        try {
            JSONArray feedArray = response.getJSONArray("feed");
            JSONObject feedObj;
            // image and url are the only fields allowed to be null. Any other missing key throws
            // and ends the loop.
            for (int i = 0; i < feedArray.length(); i++) {
                feedObj = (JSONObject) feedArray.get(i);
                Post p = new Post();
                p.setId(feedObj.getInt("id"));
                Log.d(TAG, "ID: " + feedObj.getInt("id"));
                p.setName(feedObj.getString("name"));
                p.setCategory(feedObj.getString("category"));
                p.setImage(feedObj.isNull("image") ? null : feedObj.getString("image"));
                p.setProfilePic(feedObj.getString("profilePic"));
                p.setTimeStamp(feedObj.getString("timeStamp"));
                p.setDescription(feedObj.getString("description"));
                p.setUrl(feedObj.isNull("url") ? null : feedObj.getString("url"));

                posts.add(p);
            }
            // notify data changes to list adapter
            adapter.notifyDataSetChanged();
            // Showing the list and hiding the loader and the no-internet view here also covers a
            // refresh that follows an offline attempt.
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            noInternetView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // searchQuery is assigned in onCreateView, which the lifecycle runs before onStart, so the
        // subtitle shows the query.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Search Results");
        actionBar.setSubtitle(searchQuery);
    }

    /**
     * A new NetworkChecker is made on each call. When offline, the no-internet view replaces the
     * list instead of a request being made. swipeRefresh is checked for null because the first
     * call, from onCreateView, happens before swipeRefresh is looked up.
     */
    public void loadFeed() {
        networkChecker = new NetworkChecker(getActivity());
        networkAvailable = networkChecker.isNetworkAvailable();

        if (networkAvailable) {
            fetchPage(currentPage);
        } else {
            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    public void fetchPage(int pageNo) {
        // Set before queuing so the scroll listener waits for this page.
        loading = true;

        String searchApiUrl = "https://blog.example/wp-json/bp4a-api/v2/"
                + "search/_PAGE_NO_/?search_term=_SEARCH_KEYWORD_";
        // The query is URI-encoded before it replaces its placeholder, so "red shoes" becomes
        // "red%20shoes". The page number fills the path. The trailing t parameter is the current
        // time in milliseconds, which gives each request a distinct URL.
        searchApiUrl = searchApiUrl.replace("_SEARCH_KEYWORD_", Uri.encode(searchQuery));
        searchApiUrl = searchApiUrl.replace("_PAGE_NO_", "" + pageNo);
        searchApiUrl += ("&t=" + System.currentTimeMillis());

        // Every fetch logs the search through the app helper, including fetches of later pages and
        // refreshes.
        AppController.getInstance().getAppHelper().logSearch(searchQuery);

        JsonObjectRequest apiRequest = new JsonObjectRequest(Request.Method.GET,
                searchApiUrl, null, this::handleSearchResponse, this::handleSearchError) {
            // Each request sends a JSON content type and an Authorization header from AppUtils,
            // built afresh per request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                String basicAuthHeader = AppUtils.getBasicAuthHeader();
                headers.put("Authorization", basicAuthHeader);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(apiRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grid, container, false);

        AppController.getInstance().getAppHelper().logScreenView(getActivity(),
                TAG);
        AppUtils.applyRtlLocale(getActivity());

        // recyclerview
        recyclerView = v.findViewById(R.id.list_view);
        recyclerView.setVisibility(View.GONE);

        progressBar = v.findViewById(R.id.pbLoader);
        progressBar.setVisibility(View.VISIBLE);

        noInternetView = v.findViewById(R.id.pbNoInternet);
        noInternetView.setVisibility(View.GONE);

        noResultView = v.findViewById(R.id.pbNoResult);
        noResultView.setVisibility(View.GONE);

        // The counters and the list are reset here, so a recreated view starts from page 1 with an
        // empty adapter.
        currentPage = totalPages = 1;
        posts = new ArrayList<>();
        adapter = new PostAdapter(getActivity(), posts);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        searchQuery = getArguments().getString("searchQuery");

        loadFeed();

        // Assigned after the first loadFeed call. The response callbacks can use it because Volley
        // delivers them later on the main thread.
        swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this::refreshSearch);

        RecyclerClickListener.ItemClickListener itemClickListener =
                new RecyclerClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent i = new Intent(getActivity(), PostViewActivity.class);
                Post post = posts.get(position);
                // The post id gets a "P" prefix, so id 42 is passed as "P42".
                i.putExtra("post_id", "P" + post.getId());
                i.putExtra("post_title", post.getTitle());
                startActivity(i);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        };

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getActivity(), itemClickListener));

        // onScrolled fires on any scroll, not only near the bottom of the list. With totalPages 3,
        // the first scroll after page 1 arrives requests page 2, the first scroll after page 2
        // arrives requests page 3, and later scrolls request nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // load the next page once the previous one has arrived
                if (!loading) {
                    if (currentPage < totalPages) {
                        currentPage++;
                        fetchPage(currentPage);
                    }
                }
            }
        });
        return v;
    }

}
