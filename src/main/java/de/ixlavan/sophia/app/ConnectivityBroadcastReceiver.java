/*
 * Abstract receiver that reduces connectivity broadcasts to one boolean and calls the subclass's
 * onConnectionStateChanged only when that boolean flips. A broadcast flagged as having no
 * connectivity counts as disconnected. Any other broadcast re-queries the active network through
 * hasConnection, which counts only WiFi, mobile or WiMAX. The static helpers can also be used
 * without a receiver instance.
 */
package de.ixlavan.sophia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class ConnectivityBroadcastReceiver
                                    extends BroadcastReceiver {
	
	/**
	 * volatile so a read from another thread sees the latest value; starting at false means a
	 * first broadcast reporting a connection fires a callback, while one reporting none does not.
	 */
	private volatile boolean connected = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if(noConnectivity) {
			setConnected(false);
		} else {
			// the broadcast itself is not trusted to say which network is up, so the system is
			// queried again.
			setConnected(hasConnection(context));
		}
	}

	/**
	 * 
	 * @return the last known state of the connectivity
	 */
	public boolean getLastKnownConnectionState() {
		return connected;
	}
	
	/**
	 * check if a local network connection or cellular/mobile/wan connection exists.
	 * 
	 * @return true if an active network connection exists
	 */
	public static boolean hasConnection(final Context ctx) {
		// stays false when there is no ConnectivityManager or no active network.
		boolean hasNetConnection = false;
		
		 ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		 if(connectivityManager != null) {
			 NetworkInfo netInf = connectivityManager.getActiveNetworkInfo();
			 
			 if(netInf != null) {
				 // an active network of any other type, such as Ethernet, counts as not connected.
				 if(netInf.isConnected()
						 && ((netInf.getType() == ConnectivityManager.TYPE_WIFI)
						 || (netInf.getType() == ConnectivityManager.TYPE_MOBILE)
						 || (netInf.getType() == ConnectivityManager.TYPE_WIMAX))) {
					 hasNetConnection = true;
				 } else {
					 hasNetConnection = false;
				 }
			 }
		 }
		return hasNetConnection;
	}
	
	/**
	 * check if a local network WiFi connection exists.
	 * 
	 * @return true if an active WiFi connection exists
	 */
	public static boolean hasWifiConnection(final Context ctx) {
		boolean hasNetConnection = false;
		
		 ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		 if(connectivityManager != null) {
			 NetworkInfo netInf = connectivityManager.getActiveNetworkInfo();
			 
			 if(netInf != null) {
				 if(netInf.isConnected()
						 && (netInf.getType() == ConnectivityManager.TYPE_WIFI)) {
					 hasNetConnection = true;
				 } else {
					 hasNetConnection = false;
				 }
			 }
		 }
		return hasNetConnection;
	}
	
	private void setConnected(final boolean connected) {
		// repeated broadcasts with the same result are swallowed, e.g. two connected broadcasts in
		// a row give one callback.
		if(this.connected != connected) {
			this.connected = connected;
			this.onConnectionStateChanged(connected);
		}
	}
	
	/**
	 * receives the new state, called from within onReceive.
	 */
	public abstract void onConnectionStateChanged(final boolean connected);
}
