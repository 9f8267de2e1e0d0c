/*
 * Shows one blog post. The post id and title come from the launching intent, or from saved state
 * after recreation. The post is fetched as JSON with an authenticated Volley GET, and its fields
 * are placed into a raw HTML template shown in a WebView. Every link tapped in the WebView goes
 * through handleUri, which sends post links to PostViewActivity, same-host image links to
 * ImageViewActivity and anything else to a custom tab. The activity is exposed to page script as
 * WebViewResize, and the page's body height is passed to it after each load and configuration
 * change.
 */
package com.app.blogpress.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import webui.AppUtils;

import com.app.blogpress.app.AppController;
import com.gripxtech.prohacker.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.JsonObjectRequest;

public class PagesActivity extends AppCompatActivity {

    /**
     * Used both as the log tag and as the screen name passed to logScreenView.
     */
    private static final String TAG = PagesActivity.class.getSimpleName();


    private TextView titleView;
    private WebView contentView;
    /**
     * Carries a "P" prefix, as built by handleUri; loadPost strips it before building the URL.
     * Saved and restored under the "post_id" key.
     */
    private String postId;
    /**
     * Only saved and restored here; the toolbar title is read straight from the intent extra.
     */
    private String postTitle;


    private void openInBrowser(String url) {
        AppUtils.openCustomTab(this, url);
    }

    private void loadPost() {

        // Every "P" is removed, not only a leading one. For "P123" the URL ends in "post/123/?t="
        // followed by the current milliseconds, which makes each request URL unique.
        String url = "https://blog-site.example/wp-json/bp4a-api/v2/" + "post/_STORY_ID_/".replace("_STORY_ID_", postId.replace("P", "")) + "?t=" + System.currentTimeMillis();

        // Success and failure are passed on to handlePostResponse and handlePostError.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> handlePostResponse(response), error -> handlePostError(error)) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", AppUtils.getBasicAuthHeader());
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * A null response is ignored. A body with an "error" key shows that message instead of the
     * post. A JSONException is shown as a toast.
     */
    private void handlePostResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.has("error")) {
                    String error = response.getString("error");
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                } else {
                    renderPost(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Picks one of three toasts: the server's JSON error, a status code with Volley's message, or
     * only the message when there was no response at all.
     */
    private void handlePostError(VolleyError error) {

        String contentType = "";
        NetworkResponse networkResponse = error.networkResponse;
        // When the header is missing, contentType stays "", so a response with a body still falls
        // to the status-code branch.
        if (networkResponse != null && networkResponse.headers.size() > 0 && networkResponse.headers.containsKey("Content-Type")) {
            contentType = networkResponse.headers.get("Content-Type");
        }
        if (contentType != null) {
            // "application/json; charset=UTF-8" also matches. A body of {"code":"x","message":"y"}
            // then gives the toast "x: y".
            if (networkResponse != null && networkResponse.data != null && contentType.contains("application/json")) {
                String jsonError = new String(networkResponse.data);
                // Parse data here
                try {
                    JSONObject errorObject = new JSONObject(jsonError);
                    // If either key is missing, getString throws and the error is only logged, so
                    // no toast appears.
                    Toast.makeText(getApplicationContext(), errorObject.getString("code") + ": " + errorObject.getString("message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (networkResponse != null) {
                Toast.makeText(getApplicationContext(), "Status Code: " + error.networkResponse.statusCode + "\n" + error.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                // No response at all, e.g. no connection or a timeout
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // Logged whichever branch ran above.
        VolleyLog.d(TAG, "Error: " + error.getMessage());
    }

    /**
     * Matches View.OnClickListener so it can be passed as a method reference to the toolbar's
     * navigation button; the view is ignored.
     */
    private void navigateBack(@SuppressWarnings("unused") View view) {
        onBackPressed();
    }

    /**
     * A missing "name" throws before any view changes. A missing "story_content" throws after the
     * title is already set and the WebView made visible.
     */
    private void renderPost(JSONObject object) {
        try {
            //Set content to the view
            String header = object.getString("name");
            titleView.setText(AppUtils.fromHtml(header));
            contentView.setVisibility(View.VISIBLE);

            String html = "";

            try (InputStream fin = getResources().openRawResource(R.raw.post_format)) {

                // available() is taken as the whole size of the raw resource. The byte count read
                // is only logged.
                byte[] dataBuffer = new byte[fin.available()];
                int result = fin.read(dataBuffer);
                Log.d(TAG, String.valueOf(result));
                html = new String(dataBuffer);

            } catch (Exception ex) {
                // If reading fails, html stays "", so the replacements below do nothing and an
                // empty page is loaded.
                ex.printStackTrace();
            }

            // replace swaps every occurrence of each placeholder, and the values go in as raw
            // HTML.
            html = html.replace("#title#", object.getString("name")).replace("#content#", object.getString("story_content"));
            contentView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void handleUri(Uri uri) {

        String urlString = uri.toString();
        // A URI with no host gives false here, so it is handled as coming from another site.
        if (!Uri.parse("http://blog-site.example/").getHost().equals(uri.getHost())) {
            //Link is from other sites
            if (uri.getScheme() != null && uri.getScheme().equals("bp4a")) {
                // A bp4a link with any other host does nothing at all, because the WebView client
                // has already claimed the navigation.
                if ("post".equals(uri.getHost()) && !uri.getPathSegments().isEmpty()) {
                    List<String> pathSegments = uri.getPathSegments();
                    String title = "";
                    try {
                        title = URLDecoder.decode(pathSegments.get(1), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent newIntent = new Intent();
                    newIntent.setClass(getBaseContext(), PostViewActivity.class);
                    newIntent.putExtra("post_id", "P" + pathSegments.get(0));
                    newIntent.putExtra("post_title", title);
                    // Finishing first takes this page off the back stack, so going back from the
                    // new post skips it.
                    finish();
                    startActivity(newIntent);
                }
            } else if ("post".equals(uri.getHost()) && !uri.getPathSegments().isEmpty()) {
                List<String> pathSegments = uri.getPathSegments();
                String title = "";
                try {
                    title = URLDecoder.decode(pathSegments.get(1), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent newIntent = new Intent();
                newIntent.setClass(getBaseContext(), PostViewActivity.class);
                newIntent.putExtra("post_id", "P" + pathSegments.get(0));
                newIntent.putExtra("post_title", title);
                finish();
                startActivity(newIntent);
            } else {
                openInBrowser(urlString);
            }
        } else {
            String path = uri.getPath();
            // The extension check is on any part of the path and is case-sensitive, so ".JPG"
            // opens in the browser instead.
            if (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png") || path.contains(".gif")) {
                Intent imageViewIntent = new Intent();
                imageViewIntent.setClass(getBaseContext(), ImageViewActivity.class);
                imageViewIntent.putExtra("image_url", uri.toString());
                startActivity(imageViewIntent);
            } else {
                openInBrowser(urlString);
            }
        }
    }


    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("", "Content Height:" + view.getContentHeight());
                // After each load, page script reports the body height through the WebViewResize
                // interface.
                contentView.loadUrl("javascript:window.WebViewResize.processHeight(document.body.getBoundingClientRect().height);");
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true keeps the WebView from navigating itself, so every link goes to
                // handleUri.
                handleUri(request.getUrl());
                return true;
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUri(Uri.parse(url));
                return true;
            }

        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout may change width on rotation, so the height is measured again.
        contentView.loadUrl("javascript:window.WebViewResize.processHeight(document.body.getBoundingClientRect().height)");
    }

    /**
     * Views and the WebView must be set up before loadPost, whose response writes into titleView
     * and contentView.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_page_view);

        AppUtils.applyRtlLocale(this);

        //Setup Action Bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this::navigateBack);
        // Taken from the intent even after recreation, unlike postTitle.
        setTitle(AppUtils.fromHtml(getIntent().getStringExtra("post_title")));
        if (savedInstanceState == null) {
            //New Activity
            //First time to Activity. Have data?
            if (getIntent().getExtras() == null) {
                // With no extras, postId stays null.
                postId = null;
                postTitle = "Unknown Error";
            } else {
                postId = getIntent().getExtras().getString("post_id");
                postTitle = getIntent().getExtras().getString("post_title");
            }

        } else {
            //Activity recreated. Use instance storage
            Log.d(TAG, "Resume: " + savedInstanceState.toString());
            postId = savedInstanceState.getString("post_id");
            postTitle = savedInstanceState.getString("post_title");
        }

        titleView = findViewById(R.id.title);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/GenR102.ttf");
        titleView.setTypeface(font);

        contentView = findViewById(R.id.descriptionHTML);
        contentView.setWebViewClient(createWebViewClient());
        contentView.setWebChromeClient(new WebChromeClient());
        // Gives page script access to this activity under the name WebViewResize, used by the
        // height calls above.
        contentView.addJavascriptInterface(this, "WebViewResize");
        WebSettings webSettings = contentView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        loadPost();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity.
        contentView.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and sets the same values again from the bundle.
        postId = savedInstanceState.getString("post_id");
        postTitle = savedInstanceState.getString("post_title");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because onResume only follows onCreate, which assigns contentView.
        if (contentView != null) {
            contentView.onResume();
        }
        // Reports this screen by its class name.
        AppController.getInstance().getAppHelper().logScreenView(this, TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putString("post_id", postId);
        // Stored under the same keys that onCreate and onRestoreInstanceState read.
        savedInstanceState.putString("post_title", postTitle);
        super.onSaveInstanceState(savedInstanceState);
    }
}
