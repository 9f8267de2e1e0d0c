/*
 * Shows web page video in true fullscreen by moving the page's custom view onto the activity's
 * decor view. onShowCustomView saves the current system UI flags, adds the view at full size,
 * hides the system bars and forces landscape. A visibility listener reapplies the fullscreen
 * layout whenever the bars come back. onHideCustomView undoes these steps, notifies the WebView
 * through the saved callback and returns orientation to the user's setting. customView and
 * customViewCallback hold the view and callback from a show until the next hide.
 */
package webui;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public class FullScreenChromeClient extends WebChromeClient {

    /**
     * Static, so every instance shares it and the most recently constructed instance decides the
     * flags.
     */
    private static int systemUiFlags;
    private final AppCompatActivity host;
    private int originalSystemUiVisibility;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public FullScreenChromeClient(AppCompatActivity host) {
        this.host = host;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive is added only from KitKat on. With it, a swipe from the edge reveals the
            // bars, and the visibility listener then hides them again.
            systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
    }

    private void onSystemUiVisibilityChange(int visibility) {
        this.applyFullscreenLayout();
    }

    void applyFullscreenLayout() {
        // The cast holds because onShowCustomView adds the view to the decor FrameLayout with
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.customView.getLayoutParams();

        lp.bottomMargin = 0;
        lp.topMargin = 0;
        lp.leftMargin = 0;
        lp.rightMargin = 0;

        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        this.customView.setLayoutParams(lp);

        this.host.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Supplies a blank 10x10 bitmap as the poster shown before a video plays.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onHideCustomView() {
        FrameLayout decorView = ((FrameLayout) this.host.getWindow().getDecorView());

        decorView.removeView(this.customView);

        this.customView = null;

        this.host.getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);

        // Notifies the WebView only after the view is removed and the original flags are restored.
        this.customViewCallback.onCustomViewHidden();
        this.customViewCallback = null;

        this.host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
     }

    @Override
     public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second show while one is active hides the current view and returns, so the new view is
        // not shown and its callback is not stored.
        if (this.customView != null) {
            this.onHideCustomView();
            return;
        }

        this.customView = view;
        // Saved before the flags change, so onHideCustomView can restore exactly what was there.
        this.originalSystemUiVisibility = this.host.getWindow().getDecorView().getSystemUiVisibility();

        this.host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        this.customViewCallback = callback;

        FrameLayout decorView = ((FrameLayout) this.host.getWindow().getDecorView());

        decorView.addView(this.customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.host.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
        // Landscape is requested first, then sensor landscape, which lets the device use either
        // landscape side.
        this.host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // When the user reveals the bars, this listener reapplies the full-size layout and the
        // hidden-bar flags.
        this.customView.setOnSystemUiVisibilityChangeListener((visibility) -> this.onSystemUiVisibilityChange(visibility));
    }
}
