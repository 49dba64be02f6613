package wizz.taxi.wizzcustomer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import wizz.taxi.wizzcustomer.activity.MapsActivity;

/**
 * Receives CONNECTIVITY_ACTION, which Android delivers only to receivers registered at runtime.
 * MapsActivity registers it while it exists. When connectivity comes back after being lost,
 * MapsActivity.onNetworkChanged runs once.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface OnNetworkChanged {
        void onNetworkChanged();
    }

    /**
     * Starts false, so a first broadcast that reports a connection counts as a change.
     */
    private boolean wasConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        boolean connected = networkInfo != null && networkInfo.isConnected();
        // The sticky broadcast delivered on registration only reports the current state; it is
        // not a change.
        if (!isInitialStickyBroadcast() && connected && !wasConnected && MapsActivity.onNetworkChanged != null) {
            MapsActivity.onNetworkChanged.onNetworkChanged();
        }
        wasConnected = connected;
    }
}
