/*
 * Static helpers used across the app: dialogs, sharing, a browser tab launcher, locale and number
 * formatting, hashing, and thin wrappers over DatabaseHelper. Item and setting writes are upserts:
 * they count the existing rows for a key, then update or insert. Setting keys are never stored
 * raw, because buildKey turns each one into a prefix plus the MD5 of the key. The same md5 helper
 * checks passwords typed into the password dialog against stored hashes. Each database method
 * creates its own DatabaseHelper, so nothing is cached between calls.
 */
package webui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.gripxtech.prohacker.R;

import androidx.appcompat.app.AppCompatDialog;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import config.RtlSettings;
import database.DatabaseHelper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
  /**
   * Shows a password prompt; the intent starts only after checkPassword accepts the typed text,
   * and Cancel just dismisses the prompt.
   */
  public static void showPasswordDialog(
      Context context, String post_password, Intent intent) {
    AppCompatDialog dialog = new AppCompatDialog(context, R.style.PasswordDialogStyle);
    dialog.setContentView(R.layout.dialog_password);
    dialog.setTitle(context.getString(R.string.app_name)); // Set the title

    TextView password = dialog.findViewById(R.id.txtPassword);
    Button login = dialog.findViewById(R.id.btnLogin);
    Button cancel = dialog.findViewById(R.id.btnCancel);

    login.setOnClickListener(
        (v) -> checkPassword(password, post_password, dialog, context, intent, v));

    cancel.setOnClickListener((v) -> dismissDialog(dialog, v));

    dialog.show(); // Display the dialog
  }

  /**
   * Builds an HTTP Basic Authorization value: "Basic " followed by the Base64 of
   * username:password. NO_WRAP keeps the encoding on one line, since a line break would split the
   * header.
   */
  public static String getBasicAuthHeader() {
    String username = "bpapi_user";
    String password = "YOUR_API_PASSWORD";
    return "Basic "
      + Base64.encodeToString((username+":"+password).getBytes() , Base64.NO_WRAP).trim();
  }

    public static String fromHtml(String param) {
      // Legacy mode parses the markup, then toString keeps only the text with entities decoded, so
      // "<b>A&amp;B</b>" becomes "A&B".
      Spanned fromHtml = HtmlCompat.fromHtml(param, HtmlCompat.FROM_HTML_MODE_LEGACY);
      return fromHtml.toString(); // This will remove the HTML tags from the input string
    }

  /**
   * Inserts the item when no row has its id and otherwise hands off to updateItem. A missing or
   * mistyped JSON field throws JSONException, which is swallowed, so nothing is written and the
   * caller is not told.
   */
  public static void saveItem(Context context, JSONObject data) {
    DatabaseHelper dbHelper = new DatabaseHelper(context);
    try {
      int isExist = dbHelper.getItemCount(String.valueOf(data.getInt("id")));
      if (isExist <= 0) {
        // is_protected is stored as the int 1 or 0 rather than as a boolean.
        dbHelper.insertItem(
            data.getInt("id"),
            data.getString("name"),
            data.getString("category"),
            data.getString("thumbnail"),
            data.getString("description"),
            data.getString("url"),
            data.getString("timeStamp"),
            data.getString("author"),
            data.getBoolean("is_protected") ? 1 : 0,
            data.getString("post_password"));
      } else {
        updateItem(context, String.valueOf(data.getInt("id")), data);
      }
    } catch (JSONException ignored) {
    }
  }

  public static void deleteItem(Context context, String id) {
    DatabaseHelper dbHelper = new DatabaseHelper(context);
    dbHelper.deleteItem(id);
  }

  @TargetApi(17)
  public static void applyRtlLocale(Activity activity) {
    // Runs only when the flag holds Boolean.TRUE; otherwise the activity keeps its current locale.
    if (RtlSettings.enabled == Boolean.TRUE) {
      Locale locale = new Locale("ar");
      Locale.setDefault(locale);
      Resources resources = activity.getResources();
      Configuration config = resources.getConfiguration();
      config.setLocale(locale);
      // Setting the layout direction from an Arabic locale makes layouts right-to-left, on top of
      // the Arabic resources chosen by setLocale.
      config.setLayoutDirection(locale);
      // Changes the process default locale and this activity's resources in place; views that are
      // already inflated are not updated by this call.
      resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
  }

  public static String formatNumber(Integer number) {
    // Formats with the default locale's grouping; for example, 1234567 becomes "1,234,567" under
    // an English locale.
    return NumberFormat.getInstance().format(number);
  }

  public static JSONObject loadItem(Context context, String id) {
    DatabaseHelper dbHelper = new DatabaseHelper(context);
    return dbHelper.getItem(id);
  }

  public static Cursor getAllItems(Context context) {
    DatabaseHelper dbHelper = new DatabaseHelper(context);
    return dbHelper.getAllItems();
  }

  /**
   * Looks up the value stored under the derived key. An empty value returns an empty string, and
   * defaultValue serves only as the key prefix, not as a fallback.
   */
  public static String getStoredValue(Context context, String key, String defaultValue) {
    key = buildKey(key, defaultValue);
    DatabaseHelper dbHelper = new DatabaseHelper(context);
    String value = dbHelper.getSetting(key);
    if (!value.equals("") && !value.isEmpty()) {
      return value;
    }
    return "";
  }

  private static String buildKey(String key, String defaultValue) {
    // For example, key "theme" with defaultValue "app" becomes "app_" followed by the 32 hex
    // digits of md5("theme"). saveSetting and getStoredValue must receive the same pair to reach
    // the same row.
    return defaultValue + "_" + md5(key);
  }

  public static int getColor(int colorId, Context context) {
    return ContextCompat.getColor(context, colorId);
  }

  public static List<String> getTestDeviceIds() {
    return Collections.singletonList("93725BCE6464386AFECB8D12724A9FB5");
  }

  public static void openCustomTab(Context context, String url) {
    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
    // Use the primary color for the toolbars

    builder.setDefaultColorSchemeParams(
        new CustomTabColorSchemeParams.Builder()
            .setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setNavigationBarColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .build());

    // Slide animations
    builder.setStartAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    builder.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    CustomTabsIntent customTabsIntent = builder.build();
    // Pins the tab to one browser package. If that package is not installed, launchUrl throws
    // ActivityNotFoundException and the catch opens the URL with any app that handles ACTION_VIEW.
    customTabsIntent.intent.setPackage("com.android.chrome");
    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    try {
      customTabsIntent.launchUrl(context, Uri.parse(url));
    } catch (ActivityNotFoundException ignored) {
      Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
      launchBrowser.setData(Uri.parse(url));
      context.startActivity(launchBrowser);
    }
  }

  public static boolean isLollipopOrLater() {
    // Checks if the device or emulator is running Android 5.0 Lollipop or later
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  private static void cancelDialog(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  private static void checkPassword(
      TextView password,
      String post_password,
      AppCompatDialog dialog,
      Context context,
      Intent intent,
      View v) {
    // Compares the stored hash with the md5 of the typed text, so post_password must hold 32
    // lowercase hex digits to ever match. An empty field is still hashed and compared like any
    // other input.
    if (post_password.equals(md5(password.getText().toString()))) {
      dialog.dismiss();
      context.startActivity(intent);
    } else {
      Toast.makeText(context, "Invalid Password", Toast.LENGTH_LONG).show();
    }
  }

  private static void dismissDialog(AppCompatDialog dialog, View v) {
    dialog.dismiss();
  }

  public static String md5(String s) {
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("MD5");
      // getBytes uses the platform default charset, so non-ASCII input is hashed according to that
      // charset.
      byte[] bytes = s.getBytes();
      digest.update(bytes, 0, bytes.length);
      // Signum 1 makes the digest a positive number, and %032x pads it back to 32 hex digits, so a
      // digest with leading zero bytes keeps its full length.
      return String.format("%032x", new BigInteger(1, digest.digest()));
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    // Reached only when MD5 is unavailable; callers then get an empty string instead of an
    // exception.
    return "";
  }

  /**
   * Returns the dialog without showing it; the caller decides when to show and dismiss it.
   */
  public static AppCompatDialog createProgressDialog(Context context, String title, String msg) {
    AppCompatDialog dialog = new AppCompatDialog(context, R.style.PasswordDialogStyle);
    dialog.setContentView(R.layout.dialog_progress);
    dialog.setTitle(title); // Set the title
    TextView txtMessage = dialog.findViewById(R.id.message);
    txtMessage.setText(msg);
    return dialog;
  }

  public static void saveSetting(Context context, String key, String value, String defaultValue) {
    key = buildKey(key, defaultValue);
    DatabaseHelper dbHelper = new DatabaseHelper(context);
    int isExist = dbHelper.getSettingCount(key);

    // A second save with the same key and prefix replaces the value through updateSetting instead
    // of inserting another row.
    if (isExist > 0) {
      dbHelper.updateSetting(key, value);
    } else {
      dbHelper.insertSetting(key, value);
    }
  }

  public static void showAlert(Activity activity, String title, String message) {
    final AlertDialog.Builder builder =
        new AlertDialog.Builder(activity, R.style.AlertDialogCustom_Destructive);

    builder
        .setPositiveButton(
            "OK",
            (dialog, which) -> {
              // The OK button closes the alert through cancel rather than dismiss.
              cancelDialog(dialog, which);
            })
        .setTitle(title)
        .setMessage(message);

    AlertDialog alert = builder.create();
    alert.show();
  }

  public static void shareText(Activity activity, String subject, String text) {
    // Share intent
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");

    // Add data to the intent
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    shareIntent.putExtra(Intent.EXTRA_TEXT, text);

    String title = "Share Using";
    // Create intent to show the chooser dialog
    Intent chooser = Intent.createChooser(shareIntent, title);

    // The chooser makes the user pick an app each time instead of using a saved default.
    activity.startActivity(chooser);
  }

  public static void updateItem(Context context, String id, JSONObject data) {
    DatabaseHelper dbHelper = new DatabaseHelper(context);
    try {
      // Existence is checked with the id inside data, but the row updated is the one named by the
      // id parameter; saveItem passes the same id for both.
      int isExist = dbHelper.getItemCount(String.valueOf(data.getInt("id")));
      if (isExist > 0) {
        dbHelper.updateItem(
            Integer.valueOf(id),
            data.getString("name"),
            data.getString("category"),
            data.getString("thumbnail"),
            data.getString("description"),
            data.getString("url"),
            data.getString("timeStamp"),
            data.getString("author"),
            data.getBoolean("is_protected") ? 1 : 0,
            data.getString("post_password"));
      }
    } catch (JSONException ignored) {
    }
  }
}
