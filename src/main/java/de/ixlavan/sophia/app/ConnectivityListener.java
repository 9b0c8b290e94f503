/*
 * Callback interface that receives the new connectivity state as a boolean.
 */
package de.ixlavan.sophia.app;

@Deprecated
public interface ConnectivityListener {

	public void onConnectivityStateChanged(final boolean connected);
}
