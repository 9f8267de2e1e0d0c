/*
 * Shows one blog post: it fetches the post's JSON by its numeric id, renders it into a WebView
 * through an HTML template, and fills the header, comments, related posts and ads around it.
 * onCreate sets up the views, WebView settings, ad loads and the related-post list, then calls
 * loadPost. When offline, loadPost reads a cached copy. Otherwise it sends an authenticated Volley
 * request whose success path caches the JSON and calls showPost. After each page load, the page's
 * script reports its height through the WebViewResize bridge, and the WebView layout is then reset
 * on the UI thread. Between screens the post id travels as "P" plus the number, and the "P" is
 * stripped before any cache, bookmark or API lookup.
 */
package com.app.blogpress.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.transition.Slide;
import android.transition.Transition;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import webui.AppUtils;
import webui.FullScreenChromeClient;
import webui.NetworkChecker;
import webui.RecyclerClickListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.app.blogpress.app.AppController;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gripxtech.prohacker.R;
import com.squareup.picasso.Picasso;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.JsonObjectRequest;

import app.feed.RelatedPostsAdapter;
import app.feed2.CommentFragment;
import feed.TransitionEndListener;

import models.Post;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

public class PostViewActivity extends AppCompatActivity {

    private final static String TAG = "PostViewActivity";
    /**
     * Set in onCreate when a bookmark stored under this post's stripped id already exists. Only
     * onPrepareOptionsMenu reads it, to choose which of the add and remove bookmark items is
     * visible.
     */
    private Boolean bookmarked = false;
    /**
     * The post JSON last passed to showPost, from the network or the cache. It stays null until
     * then, so the add-bookmark action does nothing before the post has loaded.
     */
    JSONObject postJson;
    /**
     * Written into the template's #class# placeholder. onCreate switches it to "dark" when the
     * device is in night mode and the WebView supports the force-dark strategy.
     */
    String themeName = "light";
    private WebView webView;
    /**
     * Post id in its "P"-prefixed form, e.g. "P123". Every lookup removes each "P" to get "123".
     * The value comes from the launching intent or from saved state.
     */
    private String postId;
    private String postTitle;
    private String postName;
    private String postUrl;
    private String imageUrl;
    private ImageView imageView;
    private ImageView profileImageView;
    private TextView titleView;
    private TextView timeView;
    private TextView authorView;
    private FloatingActionButton fab;
    private Toolbar toolbar;
    private NetworkChecker networkChecker;
    private FirebaseAnalytics analytics;
    private MenuItem addBookmarkItem;
    private MenuItem removeBookmarkItem;
    private Context appContext;
    private AdView adView;
    private Activity hostActivity;
    private LinearLayout relatedContainer;
    private RelatedPostsAdapter relatedAdapter;
    /**
     * Backing list shared with relatedAdapter and read by position in the item click listener.
     * showPost appends to it and then notifies the adapter.
     */
    private List<Post> relatedPosts;
    /**
     * Stays null until the interstitial load callback delivers an ad, and is set back to null if
     * loading fails.
     */
    private InterstitialAd interstitialAd;

    /**
     * Loads the post from the offline cache or from the API. Example: postId "P123" gives the
     * cache key ending in post/123/ and a request URL ending in post/123/?t= plus the current
     * millis. Each network URL is unique, while the cache key stays fixed for the offline lookup.
     */
    private void loadPost() {
        String requestUrl = "https://blog.example/wp-json/bp4a-api/v2/" + "post/_STORY_ID_/";
        requestUrl = requestUrl.replace("_STORY_ID_", postId.replace("P", ""));
        String requestUrlRead = requestUrl + "?t=" + System.currentTimeMillis();
        final String finalRequestUrl = requestUrl;
        // Offline, a stored copy is shown only if one exists under the timestamp-free URL and
        // parses as JSON. Otherwise the user is told and the screen closes.
        if (!networkChecker.isNetworkAvailable()) {
            String data = AppUtils.getStoredValue(this, finalRequestUrl, "cache");
            if (!data.isEmpty()) {
                try {
                    JSONObject response = new JSONObject(data);
                    showPost(response);
                } catch (JSONException e) {
                    showNoInternetAndExit();
                }
            } else {
                showNoInternetAndExit();
            }
        } else {
            // The success handler gets the timestamp-free URL, so the response is cached under the
            // same key the offline path reads.
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, requestUrlRead, null,
                    response -> handlePostResponse(finalRequestUrl, response),
                    error -> handlePostError(error)) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    // Every request carries a JSON content type and a Basic authorization value
                    // built by AppUtils.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", AppUtils.getBasicAuthHeader());
                    return headers;
                }

            };
            AppController.getInstance().addToRequestQueue(postRequest);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupTransitions() {

        // The same slide is used for entering and returning. The status bar background is
        // excluded, so it isn't animated with the content. Below Lollipop no transition is set.
        if (AppUtils.isLollipopOrLater()) {
            Slide slide = new Slide();
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);
            getWindow().setReturnTransition(slide);
        }
    }

    /**
     * Handles a successful fetch. A body with an "error" key is shown as a toast, and nothing is
     * cached or rendered. Otherwise, if the post is already bookmarked, the stored bookmark is
     * refreshed with the new JSON. The body is then cached under requestUrl for offline use, and
     * showPost renders it.
     */
    private void handlePostResponse(String requestUrl, JSONObject response) {
        VolleyLog.d(TAG, "Response: " + response.toString());
        try {
            if (response.has("error")) {
                String error = response.getString("error");
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            } else {
                if (AppUtils.loadItem(this.appContext, this.postId.replace("P", "")) != null) {
                    AppUtils.updateItem(this.appContext, this.postId.replace("P", ""), response);
                }
                AppUtils.saveSetting(appContext, requestUrl, response.toString(), "cache");
                showPost(response);
            }
        } catch (JSONException e) {
            // A JSON failure here is printed and shown as a toast, and the post is not rendered.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a failed request into a single toast chosen by what came back. A JSON error body shows
     * "code: message", any other response shows its HTTP status and the error message, and no
     * response at all shows the server-unavailable text. Example: a 404 with an HTML body gives
     * "Status Code: 404" and the message on the next line.
     */
    private void handlePostError(VolleyError error) {
        String error_message = "";
        NetworkResponse errorRes = error.networkResponse;
        String streamData = "";
        String contentType = "";
        // contentType stays empty when there is no response or no Content-Type header, so the JSON
        // branch below is skipped.
        if (errorRes != null && errorRes.headers.size() > 0 && errorRes.headers.containsKey("Content-Type")) {
            contentType = errorRes.headers.get("Content-Type");
        }
        // contains is used rather than equals, so a value with a charset suffix such as
        // application/json; charset=UTF-8 still matches.
        if (errorRes != null && errorRes.data != null && contentType.contains("application/json")) {
            streamData = new String(errorRes.data);
            Log.d(TAG, streamData);
            // If a body labelled as JSON fails to parse, or lacks code or message, it is only
            // printed and no toast appears.
            try {
                JSONObject response = new JSONObject(streamData);
                Toast.makeText(
                        getApplicationContext(),
                        response.getString("code") + ": " + response.getString("message"),
                        Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (errorRes != null) {
                error_message = "Status Code: " + error.networkResponse.statusCode + "\n" + error.getMessage();
                Toast.makeText(
                        getApplicationContext(),
                        error_message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.server_unavailable),
                        Toast.LENGTH_LONG).show();
            }
        }

        VolleyLog.d(TAG, "Error: " + error.getMessage());
    }

    /**
     * Toolbar navigation goes through onBackPressed, so WebView history, the toolbar reset and the
     * interstitial apply just as they do for the back key.
     */
    private void onNavigateUpClick(View view) {
        onBackPressed();
    }

    /**
     * Shares the post name together with a fixed link to the app's store listing, not the post's
     * own URL.
     */
    private void onShareClick(View view) {
        AppUtils.shareText(this, postName, "https://play.google.com/store/apps/details?id=com.example.reader");
    }

    /**
     * Exposed to page script as window.WebViewResize.processHeight. Bridge calls arrive on a
     * WebView background thread, so the layout change is posted to the UI thread. showPost also
     * calls it directly, with 1, before loading the template.
     */
    @JavascriptInterface
    public void processHeight(final float bodyHeight) {
        // called from the page's JavaScript with the body height
        Log.d(TAG, String.valueOf(bodyHeight));

        // the height itself is not used; the layout is reset on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateWebViewLayout();
            }
        });
    }

    /**
     * New MATCH_PARENT by WRAP_CONTENT params make the WebView re-measure to the height of its
     * current content, rather than keep a height from an earlier page.
     */
    private void updateWebViewLayout() {
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(lparams);
    }

    /**
     * With an image URL from showPost, the view gets the transition name "post_image" so a
     * shared-element transition with that name can target it. The Picasso callback does nothing on
     * success or error. With no URL, the image view is removed from the layout.
     */
    private void loadPostImage() {
        if (imageUrl != null) {
            ViewCompat.setTransitionName(imageView, "post_image");
            Picasso.get().load(imageUrl).into(imageView, new Callback() {
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onSuccess() {
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Used when the post can't be shown offline. finish closes this screen right after the toast.
     */
    private void showNoInternetAndExit() {
        Toast.makeText(appContext, R.string.no_internet_message,
                Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * When the return transition ends, this restores white title and subtitle text and a fully
     * opaque toolbar background (alpha 255). Both the back path and the home item call it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void resetToolbarOnReturn() {
        if (AppUtils.isLollipopOrLater()) {
            getWindow().getReturnTransition().addListener(new TransitionEndListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    toolbar.setTitleTextColor(Color.WHITE);
                    toolbar.setSubtitleTextColor(Color.WHITE);
                    toolbar.getBackground().setAlpha(255);
                }
            });
        }
    }

    /**
     * Renders a post JSON into every part of the screen. It reads name, comments, can_comment,
     * story_content, author, image, url, timeStamp and profilePic with throwing getters. If any of
     * these is missing, one JSONException skips everything after that point, including the related
     * list and the header image.
     */
    private void showPost(JSONObject response) {
        try {
            postJson = response;
            postName = response.getString("name");
            titleView.setText(AppUtils.fromHtml(postName));
            int commentsCount = response.getInt("comments");
            String canComment = response.getString("can_comment");
            // A new comment fragment replaces whatever the container held. commentsOpen is true
            // only when can_comment is the text "true", in any letter case, as
            // Boolean.parseBoolean reads it.
            CommentFragment commentFragment = new CommentFragment();
            commentFragment.postId = postId;
            commentFragment.commentsOpen = Boolean.parseBoolean(canComment);
            // commitAllowingStateLoss avoids an IllegalStateException when the response arrives
            // after the activity has saved its state.
            getSupportFragmentManager().beginTransaction().replace(R.id.commentsContainer, commentFragment).commitAllowingStateLoss();

            webView.setVisibility(View.VISIBLE);
            processHeight(1);// just to reset height

            String html = "";
            // Reads the raw post_format template into a buffer sized by available(). On any
            // failure html stays empty, and the replacements below work on an empty string.
            try (InputStream fs = getResources().openRawResource(R.raw.post_format)) {
                byte[] buffer = new byte[fs.available()];
                int st = fs.read(buffer);
                Log.d(TAG, String.valueOf(st));
                html = new String(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each replace swaps every occurrence: #title# and #content# get the raw name and
            // story_content strings, and #class# gets the theme name.
            html = html.replace("#title#", response.getString("name"));
            html = html.replace("#content#", response.getString("story_content"));
            html = html.replace("#class#", themeName);
            // When load_external_view is true, the built template is not used and the WebView
            // loads load_url instead.
            if (response.has("load_external_view") && response.getBoolean("load_external_view")) {
                // the post asks to be shown from its own URL
                webView.loadUrl(response.getString("load_url"));
            } else {
                // With a null base URL the page loads as about:blank, so relative links in the
                // template don't resolve against the site.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }

            // An empty story_content hides the WebView; this check runs after the load call was
            // already made.
            if (response.getString("story_content").length() <= 0) {
                webView.setVisibility(View.GONE);
            }

            authorView.setText(response.getString("author"));
            // The action bar exists here because onCreate set the toolbar as the support action
            // bar and checked it for null.
            getSupportActionBar().setSubtitle("By " + response.getString("author"));

            // imageUrl is used by loadPostImage at the end of this method. postUrl goes to both
            // tracking calls below.
            imageUrl = response.getString("image");
            postUrl = response.getString("url");
            // Tracking
            AppController.getInstance().getAppHelper().logActionEvent("Post View", postName, postUrl);
            Bundle bundle = new Bundle();
            bundle.putString("PostTitle", postName);
            bundle.putString("PostURL", postUrl);
            analytics.logEvent("PostView", bundle);

            // Sharing is wired only after a post loads, so the button does nothing before then and
            // postName is always set when it fires.
            fab.setOnClickListener(this::onShareClick);
            // timeStamp holds epoch milliseconds as text and is shown relative to now, with
            // seconds as the smallest unit. A value from two hours ago reads like "2 hours ago".
            CharSequence timeStamp = DateUtils.getRelativeTimeSpanString(Long.parseLong(response.getString("timeStamp")), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            timeView.setText(timeStamp);

            // If the profile picture fails to load, its view is hidden instead of leaving an empty
            // slot.
            Picasso.get().load(response.getString("profilePic")).into(profileImageView, new Callback() {
                @Override
                public void onError(Exception e) {
                    profileImageView.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                }
            });

            // Related posts are optional. The container stays hidden unless the array has at least
            // one entry.
            if(response.has("related")) {
                JSONArray posts = response.getJSONArray("related");
                Log.d("PostView","Total: "+posts.length());
                if(posts.length() >0){

                    this.relatedContainer.setVisibility(View.VISIBLE);

                    // collect the related posts
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject postObject = (JSONObject) posts.get(i);
                        Post post = new Post();
                        post.setId(postObject.getInt("id"));
                        post.setName(postObject.getString("name"));
                        Log.d("PostView","Name: "+postObject.getString("name"));

                        post.setCategory(postObject.getString("category"));
                        String imageUrl = null;
                        // Image choice follows the list style setting. "large" and "title-overlay"
                        // use image_big, and "small" uses image. Any other style, or a JSON null,
                        // leaves the image null.
                        switch(AppController.getInstance().getSettings().getListStyle()) {
                            case "large":
                            case "title-overlay":
                                if(!postObject.isNull("image_big"))
                                    imageUrl = postObject.getString("image_big");
                                break;

                            case "small":
                                if(!postObject.isNull("image"))
                                    imageUrl = postObject.getString("image");
                                break;
                        }

                        post.setImage(imageUrl);
                        post.setProfilePic(postObject.getString("profilePic"));
                        post.setTimeStamp(postObject.getString("timeStamp"));
                        post.setDescription(postObject.getString("description"));
                        // A JSON null url is stored as null rather than as the text "null" that
                        // getString would return.
                        post.setUrl(postObject.isNull("url")?null:postObject.getString("url"));
                        post.setProtected(postObject.getBoolean("is_protected"));
                        post.setPassword(postObject.getString("post_password"));
                        relatedPosts.add(post);
                    }

                    // A single notify after the loop refreshes the whole list at once.
                    relatedAdapter.notifyDataSetChanged();
                }
            }

            loadPostImage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void handleUri(Uri uri) {
        String url = uri.toString();
        String path = uri.getPath();

        // contains, not endsWith, is used, so an extension anywhere in the path matches, e.g.
        // /files/a.jpg/view.
        if(path != null && (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png") || path.contains(".gif") || path.contains(".webp"))) {
            ImageViewActivity.open(this,uri.toString());
        } else if ("bp4a".equals(uri.getScheme())) {
            // If there is no second segment, get(1) throws inside the try and the title stays
            // empty. The id still comes from the first segment.
            if("post".equals(uri.getHost()) && !uri.getPathSegments().isEmpty()) {
                List<String> segments = uri.getPathSegments();
                String postTitle = "";
                try {
                    postTitle = URLDecoder.decode(segments.get(1), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), PostViewActivity.class);
                intent.putExtra("post_id", "P" + segments.get(0));
                intent.putExtra("post_title", postTitle);
                // The current screen finishes before the new one starts, so moving from post to
                // post replaces this activity instead of stacking it.
                finish();
                startActivity(intent);
            }
        } else {
            // The same post handling applies to other schemes, so an http link whose host is
            // exactly "post" is also treated as a post link.
            if ("post".equals(uri.getHost()) && !uri.getPathSegments().isEmpty()) {
                List<String> segments = uri.getPathSegments();
                String postTitle = "";
                try {
                    postTitle = URLDecoder.decode(segments.get(1), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), PostViewActivity.class);
                intent.putExtra("post_id", "P" + segments.get(0));
                intent.putExtra("post_title", postTitle);
                finish();
                startActivity(intent);
            } else {

                AppUtils.openCustomTab(this, url);
            }
        }
    }

    /**
     * Both overrides send every navigation to handleUri and return true, so the WebView itself
     * never follows a link. The String overload serves older platforms, where the
     * WebResourceRequest version isn't called.
     */
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bridge name in this script must match the name passed to
                // addJavascriptInterface in onCreate, or the height report never arrives.
                webView.loadUrl("javascript:window.WebViewResize.processHeight(document.body.getBoundingClientRect().height);");
                // The script above reports the body height back through processHeight
                super.onPageFinished(view, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                Uri uri = request.getUrl();
                handleUri(uri);
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                handleUri(uri);
                return true;
            }
        };
    }

    /**
     * Shows the interstitial only after its load callback has stored it. Before that, or after a
     * failed load, it only logs.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Back first steps through the WebView's own history. Only when there is none does it reset
     * the toolbar, show the interstitial if one is loaded, and leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            resetToolbarOnReturn();
            showInterstitialAd();
            super.onBackPressed();
        }
    }


    /**
     * Asks the page for its height again after a configuration change, which ends in processHeight
     * resetting the WebView layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        webView.loadUrl("javascript:window.WebViewResize.processHeight(document.body.getBoundingClientRect().height)");
    }


    @SuppressLint({"SetJavaScriptEnabled", "RequiresFeature"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadPost runs at the very end, after every view, WebView setting and the related list
        // exist, because showPost writes into all of them.
        super.onCreate(savedInstanceState);
        this.hostActivity = this;

        setupTransitions();
        setContentView(R.layout.activity_post_view);
        LinearLayout fixNavLayout = findViewById(R.id.fixNavLayout);
        this.analytics = FirebaseAnalytics.getInstance(this);
        AppUtils.applyRtlLocale(this);
        this.networkChecker = new NetworkChecker(this);
        this.appContext = this;

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this::onNavigateUpClick);
        setTitle(AppUtils.fromHtml(getIntent().getStringExtra("post_title")));
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.TransparentText);
        // A fresh launch reads the id and title from the intent extras. A launch with no extras
        // leaves postId null and uses a placeholder title. A recreation reads both values from the
        // state written by onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getIntent().getExtras() == null) {
                postId = null;
                this.postTitle = "Unknown Error";
            } else {
                this.postId = getIntent().getExtras().getString("post_id");
                this.postTitle = getIntent().getExtras().getString("post_title");
            }
        } else {
            Log.d(TAG, "Resume: " + savedInstanceState.toString());
            this.postId = savedInstanceState.getString("post_id");
            this.postTitle = savedInstanceState.getString("post_title");
        }

        // On Android N and later, the fixNavLayout spacer is sized to the system navigation bar
        // height, looked up by resource name. If that resource isn't found, the spacer gets height
        // 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            int resourceId = appContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int padding = 0;
            if (resourceId > 0) {
                padding = appContext.getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, padding);
            fixNavLayout.setLayoutParams(params);
        }

        this.fab = findViewById(R.id.fab);
        this.titleView = findViewById(R.id.title);
        this.timeView = findViewById(R.id.timestamp);

        this.webView = findViewById(R.id.post_content);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(createWebViewClient());
        FullScreenChromeClient chromeClient = new FullScreenChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        WebSettings settings = webView.getSettings();

        settings.setDefaultFontSize(16);

        // uiMode is masked to its night bits. The page gets the dark class and background color
        // only when the night flag is set and the feature is supported.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY) && ((getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
            themeName="dark";
            // Prefers the page's own dark styling over automatic darkening by the WebView.
            WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING);

            webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground));
        }


        // Expose processHeight to the page's JavaScript
        webView.addJavascriptInterface(this, "WebViewResize");
        // JavaScript must be on for the height script in onPageFinished and for the bridge call to
        // run.
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        // Pages are never served from the WebView's HTTP cache, so each load goes back to the
        // network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // A wide viewport with overview mode fits wide content to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        this.authorView = findViewById(R.id.post_author);
        this.imageView = findViewById(R.id.image);
        this.profileImageView = findViewById(R.id.profilePic);
        this.adView = findViewById(R.id.adView);

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load an ad with the ad request.
        InterstitialAd.load(
                this, getString(R.string.unit_id_interstitial), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(TAG, "onAdLoaded");
                    }
                });
        // Create ad request.
        AdRequest bannerAdRequest = new AdRequest.Builder().build();

        // Show the ad when it's done loading.
        adView.loadAd(bannerAdRequest);
        // The banner is made visible only once an ad has actually loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        Log.i(TAG, "PostID:" + this.postId.replace("P", ""));
        Log.i(TAG, String.valueOf(bookmarked));
        // The bookmark store is keyed by the stripped id, e.g. "123" for "P123".
        JSONObject jsonObject = AppUtils.loadItem(this, this.postId.replace("P", ""));
        if (jsonObject != null) {
            bookmarked = true;
        }
        Log.i(TAG, String.valueOf(bookmarked));

        this.relatedContainer = findViewById(R.id.relatedPostsContainer);
        RecyclerView relatedView = findViewById(R.id.relatedPosts);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        relatedView.setLayoutManager(layoutManager);

        // Hidden until showPost finds at least one related post.
        this.relatedContainer.setVisibility(View.GONE);

        this.relatedPosts = new ArrayList<>();
        this.relatedAdapter = new RelatedPostsAdapter(this.relatedPosts);
        relatedView.setAdapter(this.relatedAdapter);
        relatedView.setHasFixedSize(true);

        // Opening a related post builds the same "P"-prefixed id. A locked post shows a password
        // dialog that receives the intent; otherwise this screen is replaced by the new post.
        RecyclerClickListener.ItemClickListener itemClickListener = new RecyclerClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Post post = relatedPosts.get(position);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
                Intent intent = new Intent();
                intent.setClass(hostActivity, PostViewActivity.class);
                intent.putExtra("post_id", "P" + post.getId());
                intent.putExtra("post_title", post.getTitle());

                // The condition compares two different constants, so it is always false and
                // MainActivity is the parent that gets added.
                stackBuilder.addParentStack(Boolean.TRUE.equals(Boolean.FALSE) ? MainTabModeActivity.class : MainActivity.class);
                stackBuilder.addNextIntent(intent);
                if (post.isLocked()) {
                    AppUtils.showPasswordDialog(hostActivity, post.getPassword(), intent);
                } else {
                    finish();
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };
        relatedView.addOnItemTouchListener(new RecyclerClickListener(this, itemClickListener));
        // Starts the fetch only now that the views, adapter and click handling are all in place.
        loadPost();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.post_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clear and release the WebView
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        // The current page is replaced with an empty one before the WebView is released, and the
        // WebView must not be touched after destroy.
        webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Bookmark actions check the store first, so adding twice or removing a missing bookmark
        // does nothing. Adding also needs postJson, so it is ignored until a post has loaded. Both
        // actions use the menu item fields stored by onPrepareOptionsMenu.
        if (item.getItemId() == android.R.id.home) {
            resetToolbarOnReturn();
        }else if (item.getItemId() == R.id.add_bookmark) {
            JSONObject bookmarkedItem = AppUtils.loadItem(this, this.postId.replace("P", ""));
            if (bookmarkedItem == null && postJson != null) {
                AppUtils.saveItem(this, postJson);
                addBookmarkItem.setVisible(false);
                removeBookmarkItem.setVisible(true);
                Toast.makeText(this, getString(R.string.add_bookmark_confirm),
                        Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.remove_bookmark) {
            JSONObject bookmarkedItem = AppUtils.loadItem(this, this.postId.replace("P", ""));
            if (bookmarkedItem != null) {
                AppUtils.deleteItem(this, this.postId.replace("P", ""));
                addBookmarkItem.setVisible(true);
                removeBookmarkItem.setVisible(false);
                Toast.makeText(this, getString(R.string.remove_bookmark_confirm),
                        Toast.LENGTH_LONG).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown. It stores the two items for onOptionsItemSelected and
        // shows exactly one of them, based on bookmarked.
        this.addBookmarkItem = menu.findItem(R.id.add_bookmark);
        this.removeBookmarkItem = menu.findItem(R.id.remove_bookmark);
        if (this.bookmarked) {
            addBookmarkItem.setVisible(false);
            removeBookmarkItem.setVisible(true);
        } else {
            addBookmarkItem.setVisible(true);
            removeBookmarkItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "Restored: " + savedInstanceState.toString());
        // Reads the same keys onCreate already read from this bundle, before the base class
        // restores view state.
        this.postId = savedInstanceState.getString("post_id");
        this.postTitle = savedInstanceState.getString("post_title");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed together with the activity, and a screen view is logged under the
        // TAG name.
        webView.onResume();
        AppController.getInstance().getAppHelper().logScreenView(this, TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // To handle config changes and save
        // the state of the activity we can use this method

        outState.putString("post_id", this.postId);
        // These keys match the ones read in onCreate and onRestoreInstanceState. postJson and the
        // related posts are not saved, so a recreated screen fetches the post again through
        // loadPost.
        outState.putString("post_title", this.postTitle);
        Log.d(TAG, outState.toString());
        super.onSaveInstanceState(outState);
    }

}
