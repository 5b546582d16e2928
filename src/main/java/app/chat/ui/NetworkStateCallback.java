/*
 * Forwards connectivity changes to the main activity. Availability, loss and capability changes
 * each trigger the same static updateNetworkState call. The callback arguments are null-checked
 * but not passed on, so the activity recomputes its network state itself.
 */
package app.chat.ui;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import kotlin.jvm.internal.Intrinsics;

import com.lorvito.chat.MainActivity;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkStateCallback(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        MainActivity.updateNetworkState(this.activity);
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        MainActivity.updateNetworkState(this.activity);
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(networkCapabilities, "networkCapabilities");
        // A capability change, such as a network gaining or losing validated internet access, is
        // treated the same as availability or loss.
        MainActivity.updateNetworkState(this.activity);
    }
}
