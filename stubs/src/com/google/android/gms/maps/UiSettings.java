// Stand-in for Google Maps (com.google.android.gms.maps), which is not served here; only what the app calls.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
