/*
 * Shows a list of authors fetched with an authenticated GET request, and opens a post list for the
 * author the user taps. onCreateView sets up the views, adapter, pull-to-refresh and click
 * handling, then calls checkConnectionAndLoad, which shows the no-internet view or calls
 * fetchAuthors. The reply reaches onAuthorsResponse, which shows an error toast or the no-result
 * view, or hands off to parseAuthors to fill the shared authors list and reveal it. Failures go to
 * onAuthorsError. Because parseAuthors appends, onRefresh empties the list before each reload.
 */
package app.feed2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import webui.AppUtils;
import webui.NetworkChecker;
import webui.RecyclerClickListener;

import com.app.blogpress.app.AppController;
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
import com.android.volley.toolbox.JsonObjectRequest;

import app.feed.AuthorPostAdapter;

import models.AuthorPost;

import config.RtlSettings;

import types.ContentType;

/**
 * Fragment listing the blog's authors.
 *
 */
public class AuthorsFragment extends Fragment {

    /**
     * Used both as the log tag and as the screen name passed to logScreenView.
     */
    private static final String logTag = AuthorsFragment.class
            .getSimpleName();

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private TextView noInternetView;
    private TextView noResultView;
    /**
     * The same list is handed to the adapter in onCreateView; parseAuthors and onRefresh change it
     * and then call notifyDataSetChanged so the rows stay in step.
     */
    private List<AuthorPost> authors;
    private AuthorPostAdapter authorsAdapter;

    /**
     * Checks internet connectivity.
     */
    private void checkConnectionAndLoad() {
        // The offline branch also stops the refresh indicator, so a pull-to-refresh made without a
        // connection does not keep spinning.
        if (new NetworkChecker(getActivity()).isNetworkAvailable()) {
            fetchAuthors();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result callback on successful retrieval of authors.
     *
     * @param response JSONObject response
     */
    private void onAuthorsResponse(JSONObject response) {
        // The reply arrives asynchronously, so the fragment may already be detached; returning
        // here avoids touching the context or resources when it is.
        if (!isAdded()) return;
        if (response != null) {
            try {
                // The server can report a failure inside a successful reply through an "error"
                // key; the list's visibility is left unchanged in that case.
                if (response.has("error")) {
                    String error = response.getString("error");
                    Toast.makeText(getContext(), error,
                            Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // isNull is true both for a missing "feed" key and for a JSON null, so both
                    // cases show the no-result view.
                    if (response.isNull("feed")) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        parseAuthors(response);
                    }
                    // Placed after both branches so the refresh indicator stops whether or not any
                    // authors were found.
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (JSONException e) {
                // parseAuthors catches its own exceptions, so this handler only covers reading the
                // "error" value.
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        } else {
            // A null reply is treated the same as an empty feed.
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result callback on unsuccessful retrieval of authors.
     *
     * @param error the request error
     */
    private void onAuthorsError(VolleyError error) {
        if (!isAdded()) return;
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // Starts empty so the contains check below is simply false when no Content-Type header
        // came back.
        String contentType = "";
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null
                && networkResponse.headers.size() > 0
                && networkResponse.headers.containsKey("Content-Type")) {
            contentType = networkResponse.headers.get("Content-Type");
        }
        // A JSON error body is expected to carry "code" and "message"; for example
        // {"code":"x","message":"y"} shows the toast "x: y". If either key is missing, getString
        // throws and only a stack trace is printed.
        if (networkResponse != null
                && networkResponse.data != null
                && contentType.contains("application/json")) {
            // Decodes the body bytes with the platform default charset.
            String json = new String(networkResponse.data);
            Log.d(logTag, json);
            try {
                JSONObject responseObject = new JSONObject(json);
                String code = responseObject.getString("code");
                String message = responseObject.getString("message");
                Toast.makeText(getContext(), code + ": " + message,
                        Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (networkResponse != null) {
            // A non-JSON reply shows its status, for example "Status Code: 404" followed by the
            // error message on a new line.
            Toast.makeText(getContext(), "Status Code: " + error.networkResponse.statusCode + "\n" + error.getMessage(),
                    Toast.LENGTH_LONG).show();
        } else {
            // No response at all, such as a timeout or a failed connection, gets the generic
            // server-unavailable text.
            Toast.makeText(getContext(),
                    getString(R.string.server_unavailable),
                    Toast.LENGTH_LONG).show();
        }
        // Logged in every branch, after the user-facing message.
        VolleyLog.e(logTag, "Error: " + error.getMessage());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the post list logs the screen again and
        // restores the action bar title.
        FragmentActivity activity = getActivity();
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        AppController.getInstance().getAppHelper().logScreenView(activity, logTag);
        appCompatActivity.getSupportActionBar().setTitle(R.string.action_authors);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_authors, container, false);
        AppUtils.applyRtlLocale(getActivity());

        recyclerView = rootView.findViewById(R.id.list_view);
        // Starting state: the loader is visible and the list and both message views stay hidden
        // until a load finishes.
        recyclerView.setVisibility(View.GONE);

        progressBar = rootView.findViewById(R.id.pbLoader);
        progressBar.setVisibility(View.VISIBLE);

        noInternetView = rootView.findViewById(R.id.pbNoInternet);
        noInternetView.setVisibility(View.GONE);

        noResultView = rootView.findViewById(R.id.pbNoResult);
        noResultView.setVisibility(View.GONE);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        authors = new ArrayList<>();
        authorsAdapter = new AuthorPostAdapter(getActivity(), authors);
        recyclerView.setAdapter(authorsAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // With the RTL setting on, the layout manager lays the rows out in reverse order.
        if (RtlSettings.enabled == Boolean.TRUE) {
            layoutManager.setReverseLayout(true);
        }
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = rootView
                .findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        RecyclerClickListener.ItemClickListener itemClickListener = new RecyclerClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tap position indexes the authors list directly, which matches the order the
                // adapter shows.
                AuthorPost feedItem = authors.get(position);

                // The numeric author id is passed on as a string, together with the author name.
                PostListFragment postListFragment = PostListFragment.newInstance(
                        ContentType.AUTHOR,
                        feedItem.getId().toString(),
                        feedItem.getAuthor());
                // addToBackStack lets Back return from the post list to this author list.
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, postListFragment)
                        .addToBackStack(null).commit();

                ((AppCompatActivity) getActivity()).getSupportActionBar()
                        .setSubtitle(feedItem.getAuthor() + "'s posts");

            }

            @Override
            public void onItemLongClick(View view, int position) {
                //no implementation
            }
        };

        recyclerView.addOnItemTouchListener(
                new RecyclerClickListener(getActivity(), itemClickListener));

        // Started last because the load callbacks use every view and field set up above.
        checkConnectionAndLoad();

        return rootView;
    }

    /**
     * Clears the list and reloads the authors.
     */
    private void onRefresh() {
        // Cleared first because parseAuthors appends; otherwise a refresh would repeat every
        // author. The immediate notify keeps the adapter from showing stale rows meanwhile.
        authors.clear();
        authorsAdapter.notifyDataSetChanged();
        checkConnectionAndLoad();
    }

    /**
     * Enqueues a request to retrieve the list of authors.
     */
    private void fetchAuthors() {

        // A GET with no body; Volley calls the success and error listeners on the main thread,
        // where the callbacks update views.
        JsonObjectRequest authorsRequest = new JsonObjectRequest(
                Request.Method.GET,
                "https://blog.example/wp-json/bp4a-api/v2/authors/",
                null,
                (response) -> onAuthorsResponse(response),
                (error) -> onAuthorsError(error)) {

            // Adds the JSON content type and the basic-auth header returned by AppUtils to every
            // send of this request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", AppUtils.getBasicAuthHeader());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(authorsRequest);
    }

    /**
     * Parses the authors JSONObject response.
     *
     * @param response The response
     */
    private void parseAuthors(JSONObject response) {
        try {
            JSONArray feedArray = response.getJSONArray("feed");

            for (int i = 0; i < feedArray.length(); i++) {
                // Each array element is expected to be a JSON object holding the fields read
                // below.
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                AuthorPost item = new AuthorPost();
                // ID is read as an int; num_of_posts and the other fields are read as strings.
                item.setId(feedObj.getInt("ID"));
                item.setAuthor(feedObj.getString("author"));
                item.setNumOfPosts(feedObj.getString("num_of_posts"));
                item.setDescription(feedObj.getString("description"));
                item.setRegisterSince(feedObj.getString("register_since"));

                String avatar = null;
                // A missing avatar or a JSON null leaves the avatar null rather than the text
                // "null".
                if (!feedObj.isNull("avatar")) {
                    avatar = feedObj.getString("avatar");
                }
                item.setAvatar(avatar);

                authors.add(item);
            }

            // One notify after the loop covers all the appended rows.
            authorsAdapter.notifyDataSetChanged();

            // Hides every status view, including a no-internet message left from an earlier
            // offline attempt, before showing the list.
            progressBar.setVisibility(View.GONE);
            noInternetView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
