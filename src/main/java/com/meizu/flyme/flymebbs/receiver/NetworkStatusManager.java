/*
 * Keeps a lazily created singleton that sorts the active connection into one of the type
 * constants. The type is read from ConnectivityManager on demand, or on each connectivity
 * broadcast while the receiver is registered. initContext has to run first: with no context every
 * read gives NETWORK_NONE and registration does nothing. The getters re-read the state themselves
 * whenever no receiver is registered, so the value is current either way.
 */
package com.meizu.flyme.flymebbs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Keeps the current network state, updated by a connectivity receiver while registered.
 * Network types: NETWORK_NONE, NETWORK_WIFI (same value as ConnectivityManager.TYPE_WIFI),
 * NETWORK_2G, NETWORK_3G, NETWORK_4G.
 */
public class NetworkStatusManager {

    public static final int NETWORK_NONE = 0;
    /**
     * ConnectivityManager.TYPE_WIFI is 1, so the five constants 0 to 4 stay distinct.
     */
    public static final int NETWORK_WIFI = ConnectivityManager.TYPE_WIFI;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;

    /**
     * Static so that readNetworkType can use it without an instance.
     */
    private static Context sContext;
    private static NetworkStatusManager sInstance;

    /**
     * Set in the constructor, so it holds a real reading from the moment the instance exists.
     */
    private int mNetworkType = NETWORK_NONE;
    /**
     * Decides whether readers trust mNetworkType or query the system again.
     */
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast re-reads the whole state instead of parsing the intent extras.
            updateNetworkState();
        }
    };

    public static synchronized void initContext(Context context) {
        // The application context is kept in preference to the given one, so a static field does
        // not hold on to a screen; the given context is used only if that returns null.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // a new application: its state is read, and its receiver registered, anew
        sInstance = null;
    }

    public static synchronized NetworkStatusManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkStatusManager();
        }
        return sInstance;
    }

    private NetworkStatusManager() {
        // The first reading is taken at creation, so the type is valid before any receiver runs.
        updateNetworkState();
    }

    public synchronized void registerReceiver() {
        // A repeat call returns early instead of registering the same receiver twice.
        if (sContext == null || mRegistered) {
            return;
        }
        sContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mRegistered = true;
        // A fresh reading right after registering covers any change made before the first
        // broadcast arrives.
        updateNetworkState();
    }

    public synchronized void unregisterReceiver() {
        if (sContext == null || !mRegistered) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver the system does not
        // hold; catching it lets the flag reset anyway.
        try {
            sContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // already gone
        }
        mRegistered = false;
    }

    /** The type last seen; read afresh when no receiver keeps it current. */
    public int getNetworkType() {
        if (!mRegistered) {
            updateNetworkState();
        }
        return mNetworkType;
    }

    /**
     * @param refresh read the state from the system now instead of the last broadcast
     */
    public boolean isNetworkAvailable(boolean refresh) {
        // Registered with refresh false, the value from the last broadcast is returned; refresh
        // true, or no receiver, queries the system first.
        if (refresh || !mRegistered) {
            updateNetworkState();
        }
        return mNetworkType != NETWORK_NONE;
    }

    public boolean isMobileNetwork() {
        int type = getNetworkType();
        // Any connected type other than Wi-Fi counts as mobile, so NETWORK_3G gives true and
        // NETWORK_NONE gives false.
        return type != NETWORK_NONE && type != NETWORK_WIFI;
    }

    private void updateNetworkState() {
        mNetworkType = readNetworkType();
    }

    private static int readNetworkType() {
        if (sContext == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end as NETWORK_NONE below.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Ethernet is reported as NETWORK_WIFI, so isMobileNetwork is false for wired links.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        // Only non-Wi-Fi, non-Ethernet links reach here, and the subtype picks the generation:
        // GPRS, EDGE, CDMA, 1xRTT and iDEN give 2G, and LTE gives 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            // Every other subtype, unknown ones included, counts as 3G; NETWORK_TYPE_UMTS, for
            // example, gives NETWORK_3G.
            default:
                return NETWORK_3G;
        }
    }
}
