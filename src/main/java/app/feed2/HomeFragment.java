/*
 * Builds a home screen of post sections: one featured section, then one section per featured
 * category, all read from a remote JSON endpoint or, when offline, from the copy last stored in
 * the "cache" store. onCreateView binds CategoryFeedAdapter to the sections list and defers
 * refresh until after the view is returned. refresh either shows a retry snackbar or calls
 * loadFeatured, which parses the cache or sends a Volley GET whose response is cached and then
 * parsed. The parse methods append to sections and notify the adapter, and tapping a section
 * replaces the container with a PostListFragment for that category.
 */
package app.feed2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import webui.AppUtils;
import webui.NetworkChecker;
import webui.ItemClickListener;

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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.JsonObjectRequest;

import types.ContentType;

import models.Post;
import models.PostCategory;

import app.feed.CategoryFeedAdapter;

import androidx.appcompat.app.AppCompatActivity;

public class HomeFragment extends Fragment {

    /**
     * Used as the log tag and as the screen name reported in onResume.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    View rootView;
    RecyclerView recyclerView;
    private CategoryFeedAdapter adapter;
    /**
     * The adapter shares this list by reference: the parse methods append to it and notify, and
     * the click handler indexes into it, so all three see the same rows.
     */
    private List<PostCategory> sections;

    RecyclerView.LayoutManager layoutManager;
    private NetworkChecker connectionChecker;

    /**
     * A new, empty sections list and a new adapter are built on every view creation, so a
     * recreated view always loads its sections again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        AppUtils.applyRtlLocale(getActivity());
        sections = new ArrayList<>();

        final FragmentActivity activity = getActivity();

        //Initializing HostActivity Context
        final AppCompatActivity host = (AppCompatActivity) activity;

        //Initializing RecyclerView and Adapter
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(
                activity);
        adapter = new CategoryFeedAdapter(
                activity, sections,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The adapter position is used directly as an index into sections, so the
                        // adapter must show exactly one row per section.
                        PostCategory section = sections.get(position);
                        host.getSupportActionBar().setTitle(section.getName());
                        // The numeric section id is passed as text, e.g. 12 becomes "12", and
                        // PostListFragment puts it into its category URL.
                        PostListFragment postListFragment = PostListFragment.newInstance(
                                ContentType.CATEGORY, String.valueOf(section.getId()),
                                section.getName());
                        // The list replaces this fragment in frame_container, and the transaction
                        // adds no back stack entry.
                        FragmentTransaction transaction = getParentFragmentManager()
                                .beginTransaction();
                        transaction.replace(
                                R.id.frame_container, postListFragment).commit();
                    }
                });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //Initializing Feed and Parsing
        connectionChecker = new NetworkChecker(getActivity());
        // Posting refresh runs it after onCreateView has returned and rootView is attached, so the
        // Snackbar in refresh can find a parent layout through rootView.
        rootView.post(this::refresh);

        // Set Default Title
        host.getSupportActionBar().setTitle(R.string.home);
        // Setting an empty subtitle clears any subtitle left by the previous screen.
        host.getSupportActionBar().setSubtitle("");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notify Tracker of View
        final FragmentActivity activity = getActivity();
        // Logged on every resume, so returning to this screen counts as a new view.
        AppController.getInstance().getAppHelper().logScreenView(activity, TAG);
    }

    private void loadContent() {
        loadFeatured();
    }

    /**
     * The snackbar appears only when offline with no cached feed; offline with a cache still goes
     * to loadContent, where loadFeatured takes its cache branch.
     */
    private void refresh() {
        //Loading Feed

        if(!connectionChecker.isNetworkAvailable() && !hasCachedFeatured(getActivity())) {
            // No Internet Message
            Snackbar.make(rootView, R.string.no_internet, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.recheck, view -> HomeFragment.this.onRetryClicked(view)).show();
        } else {
            // Online, or offline with a cached feed; loadFeatured checks the network again to pick
            // between the two.
            loadContent();
        }
    }

    /**
     * Offline, an empty stored string means nothing is cached, and the method returns without any
     * message or change to the list.
     */
    private void loadFeatured() {

        if(!connectionChecker.isNetworkAvailable()) {

            // Check Cache
            String cacheJson = AppUtils.getStoredValue(getActivity(),
                    "cache_featured_posts", "cache");
            if(!cacheJson.isEmpty()) {
                // Parse Cached Feed
                try {
                    // A malformed cached value is only printed, so the list stays empty.
                    parseFeatured(new JSONObject(cacheJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            //Fetching Featured Posts
            String extraUrl = "featured/?t=";
            // The current time in milliseconds makes each request URL different from the one
            // before.
            String baseUrl = "https://tutorials.example/wp-json/bp4a-api/v2/" + extraUrl + System.currentTimeMillis();


            Log.d(TAG, baseUrl);

            // Success goes to onFeaturedResponse; failures go to onFeaturedError, which only logs
            // and shows the user nothing.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                    baseUrl, null,
                    response -> HomeFragment.this.onFeaturedResponse(response),
                    e -> HomeFragment.onFeaturedError(e)) {
                // Volley calls getHeaders when it sends the request, so every fetch carries the
                // JSON content type and the Basic auth header from AppUtils.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", AppUtils.getBasicAuthHeader());
                    return headers;
                }
            };

            // The request goes to the app-wide queue; Volley delivers its listeners on the main
            // thread, so they may touch views.
            AppController.getInstance().addToRequestQueue(jsonRequest);
        }
    }

    /**
     * Reads the same "cache_featured_posts" key that onFeaturedResponse writes; any non-empty
     * stored value counts as a cached feed.
     */
    private static Boolean hasCachedFeatured(Context context) {

        // get Featured Cache
        String cachedFeatured = AppUtils.getStoredValue(context,
                "cache_featured_posts", "cache");

        return !cachedFeatured.isEmpty();
    }

    private void onRetryClicked(View view) {
        refresh();
    }

    /**
     * The fragment may be detached by the time a response arrives, so the guard skips the cache
     * write and parsing that need an activity.
     */
    private void onFeaturedResponse(JSONObject response) {
        // The whole body is stored before parsing, even one that holds an "error" key, and later
        // offline loads parse this copy.
        if (!isAdded()) return;
        // Saving Cache
        AppUtils.saveSetting(getActivity(), "cache_featured_posts",
                response.toString(), "cache");

        Log.d(TAG, response.toString());
        parseFeatured(response);
    }

    /**
     * Static and log-only: a failed featured request leaves the list as it was.
     */
    private static void onFeaturedError(VolleyError error) {
        Log.d(TAG, error.toString());
        VolleyLog.e(TAG, "Error: " + error.getMessage());
    }

    /**
     * An "error" key shows its text and stops. Otherwise a non-null "feed" becomes the first
     * section and each "featured_categories" entry becomes one more. A JSONException in the
     * featured feed skips the rest, but sections added before it stay.
     */
    private void parseFeatured(JSONObject response) {
        if (response != null) {
            List<Post> feedItems;
            PostCategory section;

            try {
                if (response.has("error")) {
                    String errorMsg = response.getString("error");
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    Log.d(TAG, errorMsg);
                } else {
                    if (!response.isNull("feed")) {
                        JSONArray feedArray = response.getJSONArray("feed");
                        feedItems = new ArrayList<>();
                        for (int i = 0; i < feedArray.length(); i++) {
                            // Each featured entry must carry id, name, category, timeStamp,
                            // author, is_protected and post_password; only image_big and url may
                            // be null.
                            JSONObject feedObj = (JSONObject) feedArray.get(i);

                            Post item = new Post();
                            item.setId(feedObj.getInt("id"));
                            item.setName(feedObj.getString("name"));
                            item.setCategory(feedObj.getString("category"));

                            // Featured posts always take the large image, whatever the list style
                            // setting, unlike category sections.
                            item.setImage(feedObj.isNull("image_big") ? null : feedObj.getString("image_big"));
                            item.setTimeStamp(feedObj.getString("timeStamp"));

                            item.setAuthor(feedObj.getString("author"));

                            item.setUrl(feedObj.isNull("url") ? null : feedObj.getString("url"));

                            // Get Password Protected Status
                            item.setProtected(feedObj.getBoolean("is_protected"));
                            item.setPassword(feedObj.getString("post_password"));

                            feedItems.add(item);
                        }

                        // Adding Featured Posts
                        section = new PostCategory(0, getString(R.string.featured), Boolean.TRUE, feedItems);
                        sections.add(section);
                        // The featured section is shown before any category is parsed.
                        adapter.notifyDataSetChanged();
                    }

                    if (response.has("featured_categories")) {
                        Log.d(TAG, "Loading Featured Categories");
                        JSONArray catArray = response.getJSONArray("featured_categories");
                        if(catArray.length() > 0) {
                            for (int i = 0; i < catArray.length(); i++) {
                                // parseFeaturedCategory catches its own JSON errors, so a bad
                                // category shows a toast while the others still load.
                                parseFeaturedCategory((JSONObject) catArray.get(i));
                            }
                        }
                    } else {
                        Log.d(TAG, "Error");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Featured: " + getString(R.string.unknown_error),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * A category with a null "feed" only logs and adds no section, so it is left out of the
     * screen.
     */
    private void parseFeaturedCategory(JSONObject response) {
        Post item;
        List<Post> feedItems;
        PostCategory section;
        String catName;
        Integer catId;

        if (response != null) {
            try {
                if (response.isNull("feed")) {
                    Log.d(TAG, "No Feed");
                } else {
                    Log.d(TAG, "Parsing");
                    // The category needs a name and a term_id; the term_id becomes the section id
                    // that a tap passes to PostListFragment.
                    catName = response.getString("name");
                    catId = response.getInt("term_id");
                    feedItems = new ArrayList<>();
                    JSONArray feedArray = response.getJSONArray("feed");
                    for (int i = 0; i < feedArray.length(); i++) {
                        JSONObject feedObj = (JSONObject) feedArray.get(i);

                        item = new Post();
                        item.setId(feedObj.getInt("id"));
                        item.setName(feedObj.getString("name"));
                        item.setCategory(feedObj.getString("category"));

                        // Pick the image size for the configured list layout
                        String imageUrl = null;
                        // "large" and "title-overlay" use image_big and "small" uses image; any
                        // other style, or a null field, leaves the image null, e.g. style "small"
                        // with a null image gives no picture.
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
                        item.setImage(imageUrl);
                        item.setProfilePic(feedObj.getString("profilePic"));
                        item.setTimeStamp(feedObj.getString("timeStamp"));

                        item.setDescription(feedObj.getString("description"));

                        item.setUrl(feedObj.isNull("url") ? null : feedObj.getString("url"));

                        // Get Password Protected Status
                        item.setProtected(feedObj.getBoolean("is_protected"));
                        item.setPassword(feedObj.getString("post_password"));

                        feedItems.add(item);
                    }

                    // Adding Category Posts
                    section = new PostCategory(catId, catName, false, feedItems);
                    sections.add(section);

                    // Notifying after each category makes sections appear one by one as they are
                    // parsed.
                    adapter.notifyDataSetChanged();

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // The same generic message is shown for every malformed category.
                Toast.makeText(getContext(),
                        getString(R.string.unknown_error),
                        Toast.LENGTH_LONG).show();
            }

        }
    }
}
