/*
 * Reports whether the device has a usable connection right now. From Android Q on it checks
 * network capabilities, and on older versions it uses the NetworkInfo API. A missing
 * ConnectivityManager, no active network or any other transport yields false.
 */
package webui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

public class NetworkChecker {

  private final Context context;

  public NetworkChecker(Context context) {
    this.context = context;
  }

  public boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectivityManager != null) {

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {   //for Q and newer Android devices.
        // Use Network Capabilities instead of deprecated NetworkInfo
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities activeNetwork =
            connectivityManager.getNetworkCapabilities(network);

        // cellular, wifi or ethernet counts as connected
        if (activeNetwork != null) {
          // Only cellular, Wi-Fi and ethernet count; an active network with some other transport,
          // such as Bluetooth alone, returns false.
          if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return true;
          } else if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return true;
          } else return activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        }
      } else { //for older Android devices
        try {
          // Any exception from the legacy calls is swallowed and treated as offline.
          if ((connectivityManager.getActiveNetworkInfo() != null) &&
              connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
          }
        } catch (Exception ignored) {
        }
      }
    }
    return false;
  }
}
