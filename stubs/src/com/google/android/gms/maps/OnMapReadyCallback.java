// Stand-in for Google Maps (com.google.android.gms.maps), which is not served here; only what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
