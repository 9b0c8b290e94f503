package de.ixlavan.sophia.app;

/**
 * Deprecated contract; ConnectivityBroadcastReceiver provides the last known state and the static
 * connection checks.
 */
@Deprecated
public interface ConnectivityNotifier {

	/**
	 * get the last known connection state. Note that this might be outdated
	 * and the real state might have changed.
	 * 
	 * @return true if the last network check returned an active connection,
	 *         false otherwise.
	 */
	public boolean isConnected();
	
	/**
	 * check if the current (active) connection is a WiFi connection.
	 * if this is false, isConnected may still return true.
	 * This method does not have a last known state.
	 * 
	 * @return true if the active connection is WiFi
	 */
	public boolean hasWifiConnection();
	
	/**
	 * get the last known state. a 'state' in ConnectivityNotifier is defined as - has a register listener - has
	 * a connection. if a client registers a listener and the ConnectivityNotifier already knows that the connection
	 * state has changed, it can use this method to get the last known state of the ConnectivityNotifier ... this
	 * does not necessarily reflect the state that {@link #isConnected()} may return.
	 * 
	 * @return the last known state of the ConnectivityNotifier
	 */
	public boolean getLastKnownState();
	
	
	/*
	 * add a listener that will be called following a state change
	 */
	public void addConnectivityListener(final ConnectivityListener listener);
	
	/*
	 * remove a previously added listener
	 */
	public void removeConnectivityListener(final ConnectivityListener listener);
}
